/*
 * Serves create, read, replace, update and delete for JDBC driver aliases by calling services in
 * the wm.server.jdbcpool folder. After each call, handleDriverAliasServiceError turns a "failed"
 * status or a stray message into a 400. get renames the service's "driver."-prefixed keys to API
 * names, and writes send "classname" back in the service's spelling. put reads the current alias,
 * overlays the request, updates and re-reads it, then prepends a success message; patch merges the
 * request with the current data and delegates to put. AdminAPIExceptions pass through unchanged,
 * and any other exception is wrapped as a 400.
 */
package com.zallador.is.admin.res.jdbc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

@Resource(name = "JDBC driver")
@SuppressWarnings({ "unused" })
public class JDBCDriverAliasResource
{
  protected static final String JDBC_FOLDER = "wm.server.jdbcpool";

  @ResourceOperation(description = "Retrieves a JDBC driver alias.", 
                     method = "GET",
                     url = "/admin/jdbc/driver/{driverAliasName}",
                     out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias")
  public IDataMap get(IDataMap in) throws AdminAPIException
  {
    // The alias name comes from the URL path parameter and is sent to the service under the key
    // "driver".
    String alias = AdminAPIUtils.getRequiredStrParam(in, "driverAliasName");
    try 
    {
      IData inData = IDataFactory.create(new Object[][] { { "driver", alias } });
      IData outData = Service.doInvoke(JDBC_FOLDER, "getDriverAlias", inData);
      handleDriverAliasServiceError(outData);
      // The response uses API key names, e.g. "driver.class" becomes "className", and omits the
      // "name" and "driver" fields.
      IDataMap outFuncAlias = new IDataMap(fixGetIDataKeys(outData));
      return outFuncAlias;
    }
    catch(AdminAPIException aae)
    {
      throw aae;
    }
    catch(Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, 400, false);
    }
  }

  @ResourceOperation(description = "Retrieves all JDBC driver aliases.", 
                     method = "GET",
                     url = "/admin/jdbc/driver/",
                     out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAliasOut",
                     expandable = true)
  public IDataMap list(IDataMap in) throws AdminAPIException 
  {
    boolean expand = in.getAsBoolean("expand");

    IData result = null;
    try
    {
      result = Service.doInvoke(JDBC_FOLDER, "getDriverDefinitions", IDataFactory.create());
      handleDriverAliasServiceError(result);
    }
    catch(AdminAPIException aae)
    {
      throw aae;
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, 400, false);
    }

    IDataMap resultMap = new IDataMap(result);
    IData[] drivers = resultMap.getAsIDataArray("drivers");

    IDataMap output = new IDataMap();
    // When the service returns no "drivers" array, the output is an empty map with no
    // driverAliases key.
    if (drivers != null)
    {
      IData[] pubArray = createPoolAliasOutputArray(drivers, expand);
      output.put("driverAliases", pubArray);
    }
    return output;
  }

  private IData[] createPoolAliasOutputArray(IData[] drivers, boolean expand) throws AdminAPIException
  {
    List<IData> driverList = new ArrayList<>();
    for (IData f : drivers)
    {
      IDataMap driverMap = new IDataMap(f);
      // Each driver definition carries its alias under the key "driver.name".
      String aliasName = driverMap.getAsNonEmptyString("driver.name");
      if (expand)
      {
        // Expanding costs one extra service call per driver, because each full record is fetched
        // through get; without expand, only a link built from the alias name is added.
        IData inData = IDataFactory.create(new Object[][] { { "driverAliasName", aliasName }, {"expand", true}} );
        IDataMap expandedfunc = get(new IDataMap(inData));
        driverList.add(expandedfunc.getIData());
      }
      else
      {
        IData funcLink = AdminAPIUtils.makeLink(aliasName, "admin", "jdbc", "driver", aliasName);
        driverList.add(funcLink);
      }
    }

    IData[] driverArray = new IData[driverList.size()];
    return driverList.toArray(driverArray);
  }

  @ResourceOperation(description = "Creates a JDBC driver alias.", 
                     method = "POST",
                     url = "/admin/jdbc/driver/",
                     in = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias",
                     out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias")
  public IDataMap post(IDataMap in) throws AdminAPIException
  {
    // This rejects an empty body, or one holding only the path parameter, before validation.
    checkEmptyPayload(in);

    validateDriverAliasInput(in, "post");
    
    // The trimmed name, e.g. " myDrv " becoming "myDrv", is stored under "driver", which is the
    // key the add service reads.
    String driverAlias = in.getAsString("name").trim();
    in.put("driver", driverAlias);

    try
    {
      // This runs before the add, so an existing alias yields 30.178 rather than a service error.
      checkDuplicateAlias(in);

      // Afterwards the map holds both "className" and "classname", and the whole map is passed to
      // the service.
      revertIDataKeyToLower(in);//use lower cap value for wm service

      IData result = Service.doInvoke(JDBC_FOLDER, "addDriverAlias", in.getIData());
      handleDriverAliasServiceError(result);

      IDataMap getInput = new IDataMap("driverAliasName", driverAlias);
      return get(getInput);
    }
    catch (AdminAPIException aae)
    {
      throw aae;
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, 400, false);
    }
  }

  @ResourceOperation(description = "Replaces a JDBC driver alias.", 
                     method = "PUT",
                     url = "/admin/jdbc/driver/{driverAliasName}",
                     in = "com.zallador.is.admin.rec.jdbc.JDBCDriverAliasPutIn",
                     out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAliasUpdateOut")
  public IDataMap put(IDataMap in) throws AdminAPIException
  {
    checkEmptyPayload(in);

    // For put, "name" is not required, but description and className must both be present.
    validateDriverAliasInput(in, "put");
    
    String driverAlias = in.getAsNonEmptyString("driverAliasName");
    try
    {
      IDataMap getInput = new IDataMap("driverAliasName", driverAlias);
      IDataMap getData = get(getInput);
      // Every request field, including driverAliasName itself, overwrites the matching field of
      // the current alias data.
      IDataMap input = fixUpdateKeys(getData, in);
      input.put("driver", driverAlias);

      IData result = Service.doInvoke(JDBC_FOLDER, "updateDriverAlias", input.getIData());
      handleDriverAliasServiceError(result);

      IDataMap output = get(getInput);

      String msg = AdminAPIUtils.formatMessage("30.275", driverAlias); // Successfully updated driver alias "{0}".
      IData outIData = output.getIData();
      // The cursor is moved to the start so that "message" becomes the first field of the
      // response.
      IDataCursor icur = outIData.getCursor();
      icur.first();
      icur.insertBefore("message", msg);
      return output;
    }
    catch (AdminAPIException aae)
    {
      throw aae;
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, 400, false);
    }
  }

  @ResourceOperation(description = "Updates a JDBC driver alias.", 
                     method = "PATCH",
                     url = "/admin/jdbc/driver/{driverAliasName}",
                     in = "com.zallador.is.admin.rec.jdbc.JDBCDriverAliasIn",
                     out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAliasUpdateOut")
  public IDataMap patch(IDataMap in) throws AdminAPIException
  {
    checkEmptyPayload(in);

    String driverAlias = in.getAsNonEmptyString("driverAliasName");

    // The current alias is fetched first; if it does not exist, get throws and no update is
    // attempted.
    IData inData = IDataFactory.create(new Object[][] { { "driverAliasName", driverAlias }, {"expand", true}} );
    IDataMap expandedfunc = get(new IDataMap(inData));

    // The merged map goes through put, so a PATCH passes the same validation and update path as a
    // full replacement.
    return put(AdminAPIUtils.mergeInputs(in, expandedfunc, new String[] { "alias" }));
  }

  @ResourceOperation(description = "Deletes a JDBC driver alias.", 
                     method = "DELETE",
                     url = "/admin/jdbc/driver/{driverAliasName}")
  public IDataMap delete(IDataMap in) throws AdminAPIException
  {
    String driverAlias = in.getAsNonEmptyString("driverAliasName");

    try
    {
      IData inData = IDataFactory.create(new Object[][] { { "driver", driverAlias } });
      IData result = Service.doInvoke(JDBC_FOLDER, "deleteDriverAlias", inData);
      handleDriverAliasServiceError(result);
      // A successful delete returns an empty map.
      return new IDataMap();
    }
    catch (AdminAPIException aae)
    {
      throw aae;
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, 400, false);
    }
  }

  /**
   * Copies every field of the request onto the current alias data,
   * renaming "className" to "classname" for the wm service.
   * 
   * @param get
   * @param in
   */
  private IDataMap fixUpdateKeys(IDataMap get, IDataMap in)
  {
    // Keys are copied as given, apart from the single "className" rename, so a later request value
    // replaces the current one.
    IData d = in.getIData();
    IDataCursor c = d.getCursor();
    while (c.next())
    {
      String key = c.getKey();
      if ("className".equals(key))//get the className and use it for wm service
        key = "classname";

      Object value = c.getValue();
      get.put(key, value);
    }
    return get;
  }

  /**
   * Drops the "name" and "driver" fields and removes the "driver." prefix
   * from the remaining keys ("driver.class" becomes "className").
   * 
   * @param in
   * @return
   */
  private IData fixGetIDataKeys(IData in)
  {
    IData out = IDataFactory.create();
    IDataCursor inCursor = in.getCursor();
    IDataCursor outCursor = out.getCursor();
    while (inCursor.next())
    {
      String key = inCursor.getKey();
      // contentEquals on a String argument behaves the same as equals here.
      if (key.equals("name") || key.contentEquals("driver"))//remove name and driver field from result
        continue;
      
      // Only prefixed keys are renamed, e.g. "driver.description" becomes "description"; keys
      // without the prefix are kept as they are.
      if (key.startsWith("driver."))
      {
        key = key.substring("driver.".length());//remove driver. prefix
        if(key.equals("class"))//turn class to className
          key = "className";
      }

      // insertAfter leaves the cursor on the new element, so the output keeps the input order.
      outCursor.insertAfter(key, inCursor.getValue());

    }
    inCursor.destroy();
    outCursor.destroy();
    return out;
  }
  
  private void handleDriverAliasServiceError(IData result) throws AdminAPIException
  {
    IDataMap resultMap = new IDataMap(result);
    String msg = resultMap.getAsString("message");

    // A status of "failed" throws with the message and the status joined; "success" returns even
    // if a message is present. With any other status, or with no status, a non-null message is
    // treated as an error.
    if (resultMap.containsKey("status"))
    {
      String status = resultMap.getAsNonEmptyString("status");
      if (status.equals("failed"))
        throw new AdminAPIException(msg + " " + status, 400);
      else
        if(status.equals("success"))
          return;
    }
    
    if(msg == null)
      return;
    
    throw new AdminAPIException(msg, 400);//throw the error message in the result    
  }

  private void validateDriverAliasInput(IDataMap input, String operation) throws AdminAPIException
  {
    if ("post".equalsIgnoreCase(operation))
    {
      // "name" is required only on create and must be non-empty.
      if (!input.containsKey("name") || input.getAsNonEmptyString("name") == null)
        throw new AdminAPIException("30.157", new Object[] { "name" }, 400); //30.157={0} field must be specified.

      if (!(input.get("name") instanceof String))
        throw new AdminAPIException("30.293", new Object[] { "name" }, 400); //30.293={0} property must be specified as string.
    }

    if (input.containsKey("description"))
    {
      // A description that getAsNonEmptyString gives as null is replaced by "", so the type check
      // below then passes.
      if(input.getAsNonEmptyString("description") == null)
        input.put("description", "");
      
      if (!(input.get("description") instanceof String))//not a string
        throw new AdminAPIException("30.293", new Object[] { "description" }, 400); //30.293={0} property must be specified as string.
    }
    else
      throw new AdminAPIException("30.157", new Object[] { "description" }, 400); //30.157={0} field must be specified.

    // className is required for both create and replace, and only its type is checked, not whether
    // it is empty.
    if (input.containsKey("className"))
    {
      if (!(input.get("className") instanceof String))//not a string
        throw new AdminAPIException("30.293", new Object[] { "className" }, 400); //30.293={0} property must be specified as string.
    }
    else
      throw new AdminAPIException("30.157", new Object[] { "className" }, 400); //30.157={0} field must be specified.
    
  }

  private void checkDuplicateAlias(IDataMap input) throws AdminAPIException
  {
    String driver = input.getAsString("name").trim();
    IData inData = IDataFactory.create(new Object[][] { { "driverAliasName", driver }, {"expand", false}} );
    try 
    {
      get(new IDataMap(inData));
    }
    catch(Exception e)
    {
      return;//alias not found, so no duplicate
    }
    throw new AdminAPIException("30.178", new Object[]{driver}, 400);//30.178={0} driver already exists.
  }
  
  /**
   * Copies "className" to "classname", the key expected by the wm service.
   * 
   * @param in
   */
  private void revertIDataKeyToLower(IDataMap in)
  {
    // The camel-case key stays in the map; the lowercase copy is added alongside it for the
    // service.
    Object value = in.get("className");
    in.put("classname",value);    
  }
  
  private void checkEmptyPayload(IDataMap in) throws AdminAPIException
  {
    // Passes only when the body holds something other than the path parameter, e.g. a PUT that
    // carries just driverAliasName fails with 30.183.
    if(in.size() != 0 && (in.size() != 1 || !in.containsKey("driverAliasName")))
      return;
    throw new AdminAPIException("30.183", new Object[]{}, 400); // 30.183=No data found.
  }
}
