package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Exposes the Integration Server Kerberos settings at /admin/kerberos/ by calling the services in
 * the wm.server.kerberossettings folder.
 */
@Resource(name="Kerberos")
public class KerberosResource extends BaseResource
{

  /**
   * Kerberos folder
   */
  private static final String KERBEROS_FOLDER = "wm.server.kerberossettings";

  /**
   * Admin API Parameter for realm.
   */
  private static final String ADMIN_API_KERBEROS_REALM = "realm";
  
  /**
   * Admin API Parameter for Key Distribution Center host
   */
  private static final String ADMIN_API_KERBEROS_KDCHOST = "KeyDistributionCenterHost";

  /**
   * Admin API Parameter for Kerberos configuration file.
   */
  private static final String ADMIN_API_KERBEROS_KRBCONFIG = "KerberosConfigurationFile"; 

  /**
   * Admin API Parameter for use subject credentials only.
   */
  private static final String ADMIN_API_KERBEROS_USESUBCRED = "UseSubjectCredentialsOnly";
  
  /**
   * GET method to retrieve Kerberos settings for the IS.
   * @param in input map
   * @return IDataMap - Kerberos configuration.
   * @throws AdminAPIException in case of errors
   */
  @ResourceOperation(in = "", out = "com.zallador.is.admin.rec.kerberos.KerberosData", url = "/admin/kerberos/", method = "GET", description = "Retrieves the Kerberos configuration.")
  public IDataMap get(IDataMap in) throws AdminAPIException
  {
    IData inData = IDataFactory.create();    
    try
    {
      // The read service always gets an empty input, so nothing from the request affects what is
      // returned.
      IData outData = Service.doInvoke(KERBEROS_FOLDER, "readKerberosSettings", inData);
      IDataMap kerberosData = new IDataMap(outData);
      return kerberosData;
    }
    catch (Exception e)
    {
      // Every failure, including one raised by the invoked service, reaches the caller as an
      // AdminAPIException.
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * PATCH method to update Kerberos settings for the IS.
   * @param in input map
   * @return IDataMap - Kerberos configuration.
   * @throws AdminAPIException in case of errors
   */
  @ResourceOperation(in = "com.zallador.is.admin.rec.kerberos.KerberosData", out = "com.zallador.is.admin.rec.kerberos.KerberosData", url = "/admin/kerberos/", method = "PATCH", description = "Updates the Kerberos configuration.")
  public IDataMap patch(IDataMap in) throws AdminAPIException {
    // The current settings are read first and combined with the request, so the merged map is what
    // gets written.
    IDataMap existingKerberos = get(in);
    IDataMap newKerberos = new IDataMap(in);
    IDataMap mergeData =
      AdminAPIUtils.mergeInputs(newKerberos, existingKerberos, new String[] { null });
    try
    {
      /* for invalid data detection */
      validateInput(in);

      // An empty request or a wrongly typed field is rejected with 400 before anything is written.
      validateField(in);

      IData outData = Service.doInvoke("wm.server.kerberossettings", "writeKerberosSettings", mergeData.getIData());
      IDataMap outDataMap = new IDataMap(outData);      
      String msg = outDataMap.getAsString("message");
      // The write service reports its result as a message rather than by throwing.
      handlekerberosmessage(msg);
      /* get kerberos settings post update*/
      return get(in);
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }
  
  /**
   * Display exception based on returned message
   * @param message
   * @throws AdminAPIException
   */
  private void handlekerberosmessage(String message) throws AdminAPIException
  {
      String kerberosmessage = AdminAPIUtils.getBundle().getString("30.252");  
      // Only an exact match with the bundle text for 30.252 counts as success. Any other message
      // goes back to the caller as a 400.
      if(!message.equals(kerberosmessage))
      {
          throw new AdminAPIException(message, 400);
      }
  }
  
  /**
   * Validate input for valid data
   * @param input
   * @throws AdminAPIException
   */
  private void validateField(IDataMap input) throws AdminAPIException
  {
    if (input.size() == 0)
    {
      throw new AdminAPIException("30.245", new Object[] {"kerberosRealm, kerberosKDC, kerberosConfig, useSubjectCredentialsOnly"}, 400);        
    }
    
    if (input.containsKey("kerberosRealm"))
    {
      Object realmVal = input.get("kerberosRealm");
      // A key that is present must hold a String. A key mapped to null fails the same way.
      if ((realmVal == null) || !(realmVal instanceof String))
      {
        throw new AdminAPIException("30.293", new Object[] {"kerberosRealm"}, 400);   
      }
    }
    
    if (input.containsKey("kerberosKDC"))
    {
      Object KDCHostValue = input.get("kerberosKDC");
      if ((KDCHostValue == null) || !(KDCHostValue instanceof String))
      {
        throw new AdminAPIException("30.293", new Object[] {"kerberosKDC"}, 400);   
      }
    }
    
    if (input.containsKey("kerberosConfig"))
    {
      Object KrbConfigtValue = input.get("kerberosConfig");
      if ((KrbConfigtValue == null) || !(KrbConfigtValue instanceof String))
      {
        throw new AdminAPIException("30.293", new Object[] {"kerberosConfig"}, 400);   
      }
    }
    
    if (input.containsKey("useSubjectCreds"))
    {
      Object CredValue = input.get("useSubjectCreds");
      // Only a Boolean object is accepted here, so the string "true" is rejected with 30.291.
      if ((CredValue == null) || !(CredValue instanceof Boolean))
      {
        throw new AdminAPIException("30.291", new Object[] {"useSubjectCreds"}, 400);   
      }

    }  
  }  
}
