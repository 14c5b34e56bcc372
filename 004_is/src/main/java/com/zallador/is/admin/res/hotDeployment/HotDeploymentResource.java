/*
 * Exposes the server's hot deployment settings as a REST resource. get calls the
 * wm.server.hotdeployment settings service and turns its "Yes"/"No" strings into booleans. patch
 * validates a partial request, reads the current values through get, and overlays the fields that
 * were sent. It then writes all three values back in service form and returns a fresh get. Any
 * exception from these steps is wrapped by AdminAPIUtils.newAdminAPIException.
 */
package com.zallador.is.admin.res.hotDeployment;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.util.validator.InputValidator;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

@Resource(name = "Hot deployment")
@SuppressWarnings({ "unused" })
public class HotDeploymentResource
{
  /**
   * Retrieves the hot deployment configuration.
   */
  @ResourceOperation(description = "Retrieves the hot deployment configuration.", 
                     method = "GET",
                     url = "/admin/hotdeployment/",
                     out = "com.zallador.is.admin.rec.hotDeployment.HotDeploymentData")
  public IDataMap get(IDataMap in) throws AdminAPIException
  {
    try
    {
      IData input = IDataFactory.create();
      // Invoke service and map its "Yes"/"No" settings to booleans
      IData outData = Service.doInvoke("wm.server.hotdeployment", "getHotDeploymentSettings", input);
      IDataMap outDataMap = new IDataMap(outData);
      // The comparison ignores case, so "yes" or "YES" gives true and any other string gives
      // false; get never reads its own argument.
      IData output = IDataFactory.create(new Object[][] {
          {"enable", outDataMap.getAsNonEmptyString("Enable").equalsIgnoreCase("Yes")},
          {"timeout", outDataMap.getAsInteger("Timeout")},
          {"autoRecover", outDataMap.getAsNonEmptyString("AutoRecover").equalsIgnoreCase("Yes")}});
      IDataMap hotDeploymentData = new IDataMap(output);
      return hotDeploymentData;
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Updates the hot deployment configuration.
   */
  @ResourceOperation(description = "Updates the hot deployment configuration.", 
                     method = "PATCH",
                     url = "/admin/hotdeployment/",
                     in = "com.zallador.is.admin.rec.hotDeployment.HotDeploymentData",
                     out = "com.zallador.is.admin.rec.hotDeployment.HotDeploymentData")
  public IDataMap patch(IDataMap in) throws AdminAPIException 
  {
    try
    {
      //Validate inputs
      validateInput(in);
      
      //Retrieve current settings as we allow users to update only one or two properties
      
      IDataMap getInput = get(in);
      // The current values act as defaults for fields absent from the request, e.g. a body of
      // {timeout: 30} keeps enable and autoRecover as they are stored.
      boolean enable = getInput.getAsBoolean("enable");
      int timeout = getInput.getAsInteger("timeout");
      boolean autoRecover = getInput.getAsBoolean("autoRecover");
      
      //Overwrite with infos from in
      if(in.containsKey("enable"))
        enable = in.getAsBoolean("enable");
      if(in.containsKey("timeout"))
        timeout = in.getAsInteger("timeout");
      if(in.containsKey("autoRecover"))
        autoRecover = in.getAsBoolean("autoRecover");
      
      //Update hot deployment properties with new infos
      IData input = IDataFactory.create(new Object[][] {
          {"Enable", enable ? "Yes" : "No"},
          {"Timeout", timeout},
          {"AutoRecover", autoRecover ? "Yes" : "No"}});

      IData outData = Service.doInvoke("wm.server.hotdeployment", "editHotDeploymentSettings", input); 
      IDataMap outDataMap = new IDataMap(outData);
      
      // The settings are read again, so the response shows what the service stored rather than
      // echoing the request.
      return get(in);       
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e);
    }   
  }
  
  private void validateInput(IDataMap input) throws AdminAPIException
  {
    // An empty body gets a 400 before any service call is made.
    if(input.size() == 0)
      throw new AdminAPIException("30.245", new Object[] {"enable, timeout, autoRecover"}, 400); // 30.245=At least 1 of the following fields [{0}] must be specified.
    
    if(input.containsKey("enable"))
    {
      Object enableVal = input.get("enable");
      // Only an actual Boolean passes; the string "true" is rejected.
      if(enableVal == null || !(enableVal instanceof Boolean))
        throw new AdminAPIException("30.291", new Object[] {"enable"}, 400); // 30.291=The {0} property must be specified as a boolean.
    }
    
    if(input.containsKey("timeout"))
    {
      Object timeout = input.get("timeout");
      // Strings are rejected even when numeric, e.g. "30". Other values are converted to a string
      // and must be an integer of at least 0, so -1 makes the validator return null and fails with
      // 30.170.
      if (timeout == null || ((timeout instanceof String)))
        throw new AdminAPIException("30.170", new Object[] {"timeout"}, 400); // 30.170={0} field must be an integer value.
      InputValidator inputValidator = InputValidator.getInstance();
      String timeoutAsStr = input.getAsNonEmptyString("timeout");
      String hotDeploymentTimeout = inputValidator.validateIntegerGreaterEqualThan(timeoutAsStr, 0);
      if(hotDeploymentTimeout == null)
        throw new AdminAPIException("30.170", new Object[] {"timeout"}, 400); // 30.170={0} field must be an integer value.
    }
    
    if(input.containsKey("autoRecover"))
    {
      Object autoRecoverVal = input.get("autoRecover");
      if(autoRecoverVal == null || !(autoRecoverVal instanceof Boolean))
        throw new AdminAPIException("30.291", new Object[] {"autoRecover"}, 400); // 30.291=The {0} property must be specified as a boolean.
    }  
  }
}
