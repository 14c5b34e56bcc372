/*
 * Exposes REST-style admin operations (list, get, create, replace, patch, delete) over SFTP server
 * aliases by calling the server's `wm.server.sftpclient` services through `Service.doInvoke`. On
 * writes, string-array fields are turned into de-duplicated comma-separated strings and numeric
 * fields into Integers before the create or update service is called. On reads, the same fields
 * are split back into arrays and the port becomes an Integer. Every write ends by calling `get`
 * with the service result, so the response always has the same shape as a read. Lookups through
 * `aliasExists` guard create (the alias must be new) and update or delete (the alias must exist).
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

@Resource(name="SFTP server alias", tags={"sftpserver"})
public final class SFTPServerAliasResource
extends BaseResource
{
  // Service folder and service names; they hold the same values as the string literals passed to
  // `Service.doInvoke` below.
  static final String SFTP_FOLDER = "wm.server.sftpclient";
  
  static final String SVC_SERVER_ALIAS_LIST = "listServerAliases";
  
  static final String SVC_SERVER_ALIAS_GET = "getServerAliasInfo";
  
  static final String SVC_SERVER_ALIAS_CREATE = "createServerAlias";
  
  static final String SVC_SERVER_ALIAS_UPDATE = "updateServerAlias";
  
  static final String SVC_SERVER_ALIAS_DELETE = "deleteServerAlias";
  
  static final String SVC_GET_SERVER_HOSTKEY = "getServerHostKey";
  
  static final String STR_COMMA = ",";
  
  static final String PARAM_ALIASES = "sftpServerAliases";
  
  private static final String NL = ",";
  
  @ResourceOperation(description="Retrieves all SFTP server aliases.", method="GET", url="/admin/sftpserver", out="com.zallador.is.admin.rec.sftp.SFTPServerAliases")
  public final IDataMap list(IDataMap in)
  throws AdminAPIException
  {
    // Only a non-empty input without an `expand` key is rejected: {} passes, {foo:1} fails with
    // 400, and {expand:true, foo:1} passes.
    if ((in.size() > 0) && (!in.containsKey("expand"))) {
      throw new AdminAPIException("30.513", new Object[0], 400);
    }
    
    boolean expand = in.getAsBoolean("expand");
    try
    {
      List<IData> serverAliasList = new ArrayList();
      IData outData = Service.doInvoke("wm.server.sftpclient", "listServerAliases", IDataFactory.create());
      
      IDataMap outDataMap = new IDataMap(outData);
      
      IData[] serverAliasArray = outDataMap.getAsIDataArray("SFTPServerAliases");
      IDataMap output = new IDataMap();
      // When the service returns no alias array, the response is an empty map with no
      // `sftpServerAliases` key.
      if (serverAliasArray != null)
      {
        IData[] aliasArray = createServerAliasOutputArray(serverAliasArray, expand);
        output.put("sftpServerAliases", aliasArray);
      }
      return output;
    }
    catch (AdminAPIException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, false);
    }
  }
  
  // Builds one entry per alias: either a link to the alias resource or, when expanding, the full
  // record from `get`.
  private IData[] createServerAliasOutputArray(IData[] serverAliasArray, boolean expand)
  throws AdminAPIException
  {
    List<IData> serverAliasList = new ArrayList();
    for (IData serverAlias : serverAliasArray)
    {
      IDataMap aliasMap = new IDataMap(serverAlias);
      String serverAliasName = aliasMap.getAsNonEmptyString("alias");
      if (expand)
      {
        // The `expand` flag passed here is not read by `get`, which only uses `alias`; each
        // expanded alias costs one more service call.
        IData inData = IDataFactory.create(new Object[][] {
          { "alias", serverAliasName }, 
          { "expand", Boolean.valueOf(true) } });
        IDataMap outMap = get(new IDataMap(inData));
        serverAliasList.add(outMap.getIData());
      }
      else
      {
        // Produces a link whose path segments are admin, sftpserver and the alias name, matching
        // the URL of the `get` operation.
        IData aliasLink = AdminAPIUtils.makeLink(serverAliasName, new String[] { "admin", "sftpserver", serverAliasName });
        serverAliasList.add(aliasLink);
      }
    }
    IData[] aliasArray = new IData[serverAliasList.size()];
    return serverAliasList.toArray(aliasArray);
  }
  
  @ResourceOperation(description="Retrieves a specific SFTP server alias.", method="GET", url="/admin/sftpserver/{alias}", out="com.zallador.is.admin.rec.sftp.SFTPServerAliasOut")
  public final IDataMap get(IDataMap in)
  throws AdminAPIException
  {
    String serverAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
    IData inData = IDataFactory.create(new Object[][] { { "alias", serverAliasName } });
    try
    {
      IData outData = Service.doInvoke("wm.server.sftpclient", "getServerAliasInfo", inData);
      // A null service result is reported as 400 with the alias name as the message argument.
      if (outData == null) {
        throw new AdminAPIException("30.515", new Object[] { serverAliasName }, 400);
      }
      IDataMap outDataMap = new IDataMap(outData);
      
      convertToInt(outDataMap, "port");
      // Stored comma-separated lists are split into arrays, reversing what `setValueFor` does on
      // write; for example "a,b" becomes ["a","b"].
      outDataMap.put("preferredKeyExchangeAlgorithm", 
        getArrayFromCsvString(outDataMap.getAsString("preferredKeyExchangeAlgorithm")));
      outDataMap.put("preferredCiphersS2C", 
        getArrayFromCsvString(outDataMap.getAsString("preferredCiphersS2C")));
      outDataMap.put("preferredCiphersC2S", 
        getArrayFromCsvString(outDataMap.getAsString("preferredCiphersC2S")));
      outDataMap.put("preferredMACC2S", 
        getArrayFromCsvString(outDataMap.getAsString("preferredMACC2S")));
      outDataMap.put("preferredMACS2C", 
        getArrayFromCsvString(outDataMap.getAsString("preferredMACS2C")));
      return outDataMap;
    }
    catch (AdminAPIException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, false);
    }
  }
  
  @ResourceOperation(description="Creates an SFTP server alias.", method="POST", url="/admin/sftpserver", in="com.zallador.is.admin.rec.sftp.SFTPServerAliasPostIn", out="com.zallador.is.admin.rec.sftp.SFTPServerAliasOut")
  public IDataMap post(IDataMap in)
  throws AdminAPIException
  {
    try
    {
      checkEmptyPayload(in);
      String serverAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
      // An alias that is already known is rejected with 400 before any defaults or validation are
      // applied.
      if (aliasExists(serverAliasName)) {
        throw new AdminAPIException("30.516", new Object[] { serverAliasName }, 400);
      }
      injectDefaultValues(in);
      validateInput(in);
      // Each algorithm list given as an array is stored as a comma-separated string; a field left
      // out is set to null.
      setValueFor(in, "preferredCiphersC2S", null);
      setValueFor(in, "preferredCiphersS2C", null);
      setValueFor(in, "preferredMACC2S", null);
      setValueFor(in, "preferredMACS2C", null);
      setValueFor(in, "preferredKeyExchangeAlgorithm", null);
      convertToInt(in, "port");
      convertToInt(in, "maxDHKeySize");
      convertToInt(in, "minDHKeySize");
      
      String hostKeyLocation = in.getAsNonEmptyString("hostKeyLocation");
      // When no host key location is supplied, `getServerHostKey` is invoked with the same
      // pipeline before creation; its return value is not read here.
      if (hostKeyLocation == null) {
        Service.doInvoke("wm.server.sftpclient", "getServerHostKey", in.getIData());
      }
      IData result = Service.doInvoke("wm.server.sftpclient", "createServerAlias", in.getIData());
      
      IDataMap indata = new IDataMap(result);
      
      // `get` reads `alias` from the create result, so that result must carry the alias name.
      return get(indata);
    }
    catch (AdminAPIException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Failures other than AdminAPIException, including a NumberFormatException from
      // `convertToInt`, become status 500 carrying the exception message.
      throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
    }
  }
  
  @ResourceOperation(description="Replaces an SFTP server alias.", method="PUT", url="/admin/sftpserver/{alias}", in="com.zallador.is.admin.rec.sftp.SFTPServerAliasPutIn", out="com.zallador.is.admin.rec.sftp.SFTPServerAliasOut")
  public final IDataMap put(IDataMap in)
  throws AdminAPIException
  {
    checkEmptyPayload(in);
    String serverAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
    try
    {
      // Replacing needs an existing alias; an unknown name gives 400 with code 30.515.
      if (!aliasExists(serverAliasName)) {
        throw new AdminAPIException("30.515", new Object[] { serverAliasName }, 400);
      }
      injectDefaultValues(in);
      validateInput(in);
      setValueFor(in, "preferredCiphersC2S", null);
      setValueFor(in, "preferredCiphersS2C", null);
      setValueFor(in, "preferredMACC2S", null);
      setValueFor(in, "preferredMACS2C", null);
      setValueFor(in, "preferredKeyExchangeAlgorithm", null);
      convertToInt(in, "port");
      convertToInt(in, "maxDHKeySize");
      convertToInt(in, "minDHKeySize");
      
      String hostKeyLocation = in.getAsNonEmptyString("hostKeyLocation");
      if (hostKeyLocation == null) {
        Service.doInvoke("wm.server.sftpclient", "getServerHostKey", in.getIData());
      }
      IData result = Service.doInvoke("wm.server.sftpclient", "updateServerAlias", in.getIData());
      
      IDataMap indata = new IDataMap(result);
      
      return get(indata);
    }
    catch (AdminAPIException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
    }
  }
  
  @ResourceOperation(description="Updates an SFTP server alias.", method="PATCH", url="/admin/sftpserver/{alias}", in="com.zallador.is.admin.rec.sftp.SFTPServerAliasPatchIn", out="com.zallador.is.admin.rec.sftp.SFTPServerAliasOut")
  public final IDataMap patch(IDataMap in)
  throws AdminAPIException
  {
    checkEmptyPayload(in);
    String serverAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
    try
    {
      if (!aliasExists(serverAliasName)) {
        throw new AdminAPIException("30.515", new Object[] { serverAliasName }, 400);
      }
      injectDefaultValues(in);
      validateInput(in);
      // Loads the stored alias through `get`, which returns its lists as arrays; the `setValueFor`
      // calls below turn them back into comma-separated strings, or into null for empty arrays.
      IDataMap outData = get(in);
      setValueFor(outData, "preferredCiphersC2S", null);
      setValueFor(outData, "preferredCiphersS2C", null);
      setValueFor(outData, "preferredMACC2S", null);
      setValueFor(outData, "preferredMACS2C", null);
      setValueFor(outData, "preferredKeyExchangeAlgorithm", null);
      // The patch input was not passed through `setValueFor`, so its arrays are still arrays here
      // and `preparePatchData` joins them itself.
      IDataMap patchInputIData = preparePatchData(in, outData);
      convertToInt(patchInputIData, "port");
      convertToInt(patchInputIData, "maxDHKeySize");
      convertToInt(patchInputIData, "minDHKeySize");
      
      // The check reads the patch input, not the merged data, so a patch without `hostKeyLocation`
      // triggers `getServerHostKey` even if the stored alias has one.
      String hostKeyLocation = in.getAsNonEmptyString("hostKeyLocation");
      if (hostKeyLocation == null) {
        Service.doInvoke("wm.server.sftpclient", "getServerHostKey", patchInputIData.getIData());
      }
      IData result = Service.doInvoke("wm.server.sftpclient", "updateServerAlias", patchInputIData.getIData());
      
      IDataMap indata = new IDataMap(result);
      
      return get(indata);
    }
    catch (AdminAPIException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
    }
  }
  
  // Overlays the non-null patch values onto the current alias data; arrays become comma-separated strings.
  private IDataMap preparePatchData(IDataMap patchInputMap, IDataMap currentInputMap)
  throws Exception
  {
    // Changes `currentInputMap` in place and returns it. A null value or an empty array in the
    // patch leaves the stored value as it was.
    Set<Map.Entry<String, Object>> keys = patchInputMap.entrySet();
    for (Map.Entry<String, Object> entry : keys) {
      if ((entry.getValue() == null) || (!(entry.getValue() instanceof Object[])))
      {
        if (entry.getValue() != null) {
          currentInputMap.put(entry.getKey(), entry.getValue());
        }
      }
      else if (((Object[])entry.getValue()).length > 0)
      {
        // The cast needs a String array; any other array type throws ClassCastException. For
        // example ["a","b","a"] becomes "a,b", keeping first-seen order.
        String[] value = (String[])entry.getValue();
        Set<String> set = new LinkedHashSet(Arrays.asList(value));
        currentInputMap.put(entry.getKey(), 
          String.join(",", set));
      }
    }
    return currentInputMap;
  }
  
  @ResourceOperation(description="Deletes an SFTP server alias.", method="DELETE", url="/admin/sftpserver/{alias}")
  public final IDataMap delete(IDataMap in)
  throws AdminAPIException
  {
    // Both the alias lookup and its failure happen outside the try block, so an unknown alias
    // gives 400 rather than 500.
    String serverAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
    if (!aliasExists(serverAliasName)) {
      throw new AdminAPIException("30.515", new Object[] { serverAliasName }, 400);
    }
    IData inData = IDataFactory.create(new Object[][] { { "alias", serverAliasName } });
    try
    {
      Service.doInvoke("wm.server.sftpclient", "deleteServerAlias", inData);
    }
    catch (AdminAPIException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
    }
    // Success returns an empty map.
    return new IDataMap();
  }
  
  // Any exception from the lookup counts as "not found". True only when some value in the returned
  // data equals the requested name.
  private boolean aliasExists(String serverAliasName)
  {
    IData inData = IDataFactory.create(new Object[][] { { "alias", serverAliasName } });
    try
    {
      IData outData = Service.doInvoke("wm.server.sftpclient", "getServerAliasInfo", inData);
      IDataMap aliasDataMap = new IDataMap(outData);
      if (aliasDataMap == null) {
        return false;
      }
      return aliasDataMap.containsValue(serverAliasName);
    }
    catch (Exception e) {}
    return false;
  }
  
  public static String[] getArrayFromCsvString(String csv)
  {
    if (isEmpty(csv)) {
      return new String[0];
    }
    List<String> list = new LinkedList();
    // StringTokenizer skips empty tokens and keeps spaces: "a,,b" gives ["a","b"], "," gives an
    // empty array, and "a, b" gives ["a"," b"].
    StringTokenizer tokenizer = new StringTokenizer(csv, ",");
    while (tokenizer.hasMoreTokens()) {
      list.add(tokenizer.nextToken());
    }
    return list.toArray(new String[0]);
  }
  
  public static boolean isEmpty(String value)
  {
    return (value == null) || (value.length() == 0);
  }
  
  private void convertToInt(IDataMap inDataMap, String key)
  throws AdminAPIException
  {
    // Only a present, non-empty value is converted; "22" becomes the Integer 22, while a
    // non-numeric value throws NumberFormatException to the caller.
    if (inDataMap.containsKey(key))
    {
      String value = inDataMap.getAsNonEmptyString(key);
      if (!isEmpty(value)) {
        inDataMap.put(key, Integer.valueOf(Integer.parseInt(value)));
      }
    }
  }
  
  private void validatePort(IDataMap in)
  throws AdminAPIException
  {
    // The port is checked only when supplied, and must fall within 0 to 65535 inclusive.
    if (in.containsKey("port"))
    {
      String port = AdminAPIUtils.getRequiredStrParam(in, "port");
      Validator.validateIntegerInRange(port, "port", 0, 65535);
    }
  }
  
  private void checkEmptyPayload(IDataMap in)
  throws AdminAPIException
  {
    // Rejects {} and a map holding only `alias`, for example {alias:"x"}; at least one other field
    // must be sent.
    if ((in.size() == 0) || ((in.size() == 1) && (in.containsKey("alias")))) {
      throw new AdminAPIException("30.183", new Object[0], 400);
    }
  }
  
  // Replaces a string array value by its de-duplicated comma-separated form; otherwise sets the default.
  private void setValueFor(IDataMap inDataMap, String key, String defaultValue)
  throws AdminAPIException
  {
    // After this call the key is always present: it holds null, a joined string or the default.
    boolean keyPresent = inDataMap.containsKey(key);
    Object obj = inDataMap.get(key);
    Set<String> set = null;
    // An explicit null is kept as null, without any type check.
    if ((keyPresent) && (obj == null)) {
      inDataMap.put(key, null);
    } else if ((obj instanceof Object[])) {
      if (((Object[])obj).length > 0)
      {
        // The type check runs only for a non-empty array, before the cast to String[].
        Validator.validateFieldType(inDataMap, key, AdminAPIUtils.SUPPORTED_TYPE.STRING_ARRAY);
        String[] value = (String[])obj;
        set = new LinkedHashSet(Arrays.asList(value));
        inDataMap.put(key, String.join(",", set));
      }
      else
      {
        inDataMap.put(key, null);
      }
    }
    else
    {
      if (keyPresent) {
        // A present value that is not an array goes through the string-array type check before
        // being overwritten by the default.
        Validator.validateFieldType(inDataMap, key, AdminAPIUtils.SUPPORTED_TYPE.STRING_ARRAY);
      }
      inDataMap.put(key, defaultValue);
    }
  }
}
