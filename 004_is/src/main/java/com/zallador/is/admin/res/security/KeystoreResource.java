/*
 * Exposes keystore administration as REST operations (get, list, create, reload, replace, update,
 * delete), each delegating to services under the wm.server.security.keystore folder through
 * Service.doInvoke. Most operations first call getKeystore and treat the presence of a "keyStore"
 * entry in its result as proof that the named store exists. Create, replace and update all go
 * through createKeystore, which validates input and rewrites it into the flat comma-joined form
 * the createStore service reads, with a mode flag telling add from edit. Returned records are
 * trimmed by removePostFields. On failure, the write operations empty the caller's input map
 * before rethrowing.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Strings;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class encapsulates CRUD operations for Keystore and Keystore Aliases
 */
@Resource(name="Keystore", tags="keystore")
public class KeystoreResource
{

  /**
   * Security Folder
   */
  final static String SECURITY_FOLDER = "wm.server.security.keystore";

  /**
   * Service to create Keystore.
   */
  final static String SVC_KEYSTORE_CREATE = "createStore";

  /**
   * Service to delete a Keystore.
   */
  final static String SVC_KEYSTORE_DELETE = "deleteStore";
  
  /**
   * Service to get a keystore
   */
  final static String SVC_KEYSTORE_GET = "getKeyStore";
  
  /**
   * Service to list all KeyStore aliases
   */
  final static String SVC_KEYALIASES_LIST = "listKeyAliases";

  /**
   * Service to refresh a Keystore
   */
  final static String SVC_KEYSTORE_REFRESH = "refreshStore";

  /**
   * Service to list all keystores
   */
  private static final String SVC_KEYSTORE_LIST = "listKeyStores";

  /**
   * configuredKeyAliases, method of a record type
   */
  final static String CONFIGURED_KEY_ALIAS_NAMES = "configuredKeyAliases";
  
  /**
   * keyAliases, method of a record type
   */
  final static String KEY_ALIAS_NAMES = "keyAliases";

  /**
   * nonConfiguredKeyAliases, method of a record type
   */
  final static String PARAM_NON_CONFIG_ALIASES = "nonConfiguredKeyAliases";

  /**
   * certficateAliases, method of a record type
   */
  final static String PARAM_CERT_ALIASES = "certficateAliases";

  /**
   * Property containing keystores
   */
  final static String PARAM_KEYSTORES = "keyStores";

  /**
   * Property containing action (eg:- reload)
   */
  final static String ACTION_RELOAD = "reload";

  /**
   * Get a Keystore specified by keyStoreName
   * 
   * @param IDataMap
   *          in
   * @return IDataMap Key Store
   * @throws AdminAPIException
   */
  @ResourceOperation(in = "", out = "com.zallador.is.admin.rec.keystore.KeystoreOut", url = "/admin/keystore/{keyStoreName}", method="GET", description = "Retrieves the requested keystore alias.")
  public IDataMap get(IDataMap in) throws AdminAPIException
  {
    // The name comes from the {keyStoreName} path segment and must be present.
    String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");

    try
    {
      // The getKeyStore service wraps the record under "keyStore"; a result without that key means
      // no store by this name.
      IData outData = getKeystore(keystoreName);
      IDataMap outKeystore = new IDataMap(outData);
      if (outKeystore.containsKey("keyStore"))
      {
        outKeystore = outKeystore.getAsIDataMap("keyStore");
      }
      else
      {
        String errorMsg = AdminAPIUtils.formatMessage("30.192", keystoreName);
        // This 404 is thrown inside the try, so it reaches the caller through
        // AdminAPIUtils.newAdminAPIException in the catch below.
        throw new AdminAPIException(errorMsg, 404);
      }

      // Internal fields such as acl and handle are stripped before the record is returned.
      outKeystore = removePostFields(outKeystore);
      return outKeystore;

    } catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Gets All Keystore aliases
   * 
   * @param IDataMap
   *          in
   * @return IDataMap
   * @throws AdminAPIException
   */
  @ResourceOperation(in = "", out = "com.zallador.is.admin.rec.keystore.Keystores", url = "/admin/keystore/", method="GET", description = "Retrieves all keystore aliases.")
  public IDataMap list(IDataMap in) throws AdminAPIException
  {
    // With expand set, full keystore records are returned; otherwise only one link per keystore.
    boolean expand = in.getAsBoolean("expand");
    
    try
    {
      List<IData> keystoreList = new ArrayList<IData>();
      IData keyData = getAllKeystores();
      IDataMap outKeystore = new IDataMap(keyData);
      // The listKeyStores service returns every keystore as an IData array under "keyStores".
      IData[] keyStoreArray = outKeystore.getAsIDataArray(PARAM_KEYSTORES);
      
      if (expand)
      {
        for (IData keystore : keyStoreArray)
        {
          // Each record is trimmed the same way as in get, so expanded and single results carry
          // the same fields.
          IDataMap trimmedStoreMap = removePostFields(new IDataMap(keystore));
          keystoreList.add(trimmedStoreMap.getIData());
        }
      }
      else
      {
        // return only a link to each keystore
        for (IData keystore : keyStoreArray)
        {
          IDataMap keyMap = new IDataMap(keystore);
          String keystoreName = keyMap.getAsNonEmptyString("keyStoreName");
          // Builds a link from the name plus the path parts "admin" and "keystore", e.g. a store
          // "ks1" yields a link for admin/keystore/ks1.
          IData keyLink = AdminAPIUtils.makeLink(keystoreName, "admin", "keystore", keystoreName);
          keystoreList.add(keyLink);
        }
      }
     
      // The array is sized to the list, so toArray fills it in place; the result reuses the
      // "keyStores" key of the service output.
      IData keyArray[] = new IData[keystoreList.size()];  
      keyArray = keystoreList.toArray(keyArray);
      return new IDataMap(PARAM_KEYSTORES, keyArray);
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Creates a new Keystore
   * 
   * @param IDataMap
   *          in
   * @return IDataMap
   * @throws AdminAPIException
   */
  @ResourceOperation(in = "com.zallador.is.admin.rec.keystore.KeystoreIn", out = "com.zallador.is.admin.rec.keystore.KeystoreOut", url = "/admin/keystore/", method="POST", description = "Creates a keystore alias.")
  public IDataMap post(IDataMap in) throws AdminAPIException
  {
    // A missing or empty name is not rejected here; validateKeystoreInputs inside createKeystore
    // requires it.
    String keystoreName = in.getAsNonEmptyString("keyStoreName");
    
    try
    {
      IDataMap getStoreMap = new IDataMap(getKeystore(keystoreName));
      // An existing store with this name blocks creation with 400 and message 30.198 before
      // anything is written.
      if (getStoreMap.containsKey("keyStore"))
      {
        throw new AdminAPIException(AdminAPIUtils.formatMessage("30.198", keystoreName), 400);
      }      
      // create=true selects mode edit_add and marks the store password as changed;
      // validateAllFields=true runs the full input checks first.
      IDataMap createDataMap = new IDataMap(createKeystore(in, true, true));
      // The service reports failure through an "isError" string rather than an exception; the
      // comparison ignores case, so "TRUE" also counts.
      if ("true".equalsIgnoreCase(createDataMap.getAsString("isError")))
      {
        String errorMsg = null;
        // "message" is preferred over "errorMessage" when the service sets both.
        if (createDataMap.containsKey("message"))
        {
          errorMsg = createDataMap.getAsString("message");
        }
        else
        {
          errorMsg = createDataMap.getAsString("errorMessage");
        }
        throw new AdminAPIException(errorMsg, 400);
      }
      else
      {
        // Only the service message is returned, not the new keystore record.
        IDataMap outMap = new IDataMap();
        outMap.put("message", createDataMap.get("message"));
        return outMap;
      }
    }
    catch (Exception e)
    {
      // The input map, which can hold the keystore and alias passwords, is emptied before the
      // exception is wrapped.
      in.clear();
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Actions on Keystores like reload
   * 
   * @param IDataMap
   *          in
   * @return IDataMap
   * @throws AdminAPIException
   */
  @ResourceOperation(in = "", out = "com.zallador.is.admin.rec.keystore.KeystoreOut", url = "/admin/keystore/{keyStoreName}", method="POST", description = "Reloads a keystore.")
  @Parameter(name = "action", description = "The action to be taken on the keystore.",
    values = "reload", defaultValue = "reload")
  public IDataMap action(IDataMap in) throws AdminAPIException
  {
    // The keystore name is required from the path; the action comes from the "action" parameter.
    String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
    
    // A missing action leaves this null; equalsIgnoreCase then returns false and the request fails
    // with "Invalid action 'null'".
    String action = in.getAsString("action");
    
    try
    {
      IDataMap getStoreMap = new IDataMap(getKeystore(keystoreName));
      // Unlike get and patch, an unknown keystore here is reported with status 400, not 404.
      if (!getStoreMap.containsKey("keyStore"))
      {
        throw new AdminAPIException(AdminAPIUtils.formatMessage("30.192", keystoreName), 400);
      }

      IData out = null;
      // Only "reload" is accepted, in any letter case, and it calls the refreshStore service.
      if (ACTION_RELOAD.equalsIgnoreCase(action))
        out = refreshKeystore(keystoreName);
      else
        throw new AdminAPIException(
          "Invalid action '" + action + "'; should be '" + ACTION_RELOAD + "'.", 400);

      IDataMap outMap = new IDataMap(out);
      // The "type" field of the refresh result is dropped before returning.
      outMap.remove("type");
      return outMap;
    }
    catch (Exception e)
    {
      in.clear();
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Replace the keystore with what is present in the input
   * 
   * @param IDataMap
   *          in
   * @return IDataMap
   * @throws AdminAPIException
   */
  @ResourceOperation(in = "com.zallador.is.admin.rec.keystore.KeystoreInUpdate", out = "com.zallador.is.admin.rec.keystore.KeystoreOut", url = "/admin/keystore/{keyStoreName}", method="PUT", description = "Replaces a keystore alias.")
  public IDataMap put(IDataMap in) throws AdminAPIException
  {
    String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
    
    try
    {
      IData getKeyData = getKeystore(keystoreName);
      IDataMap getKeyMap = new IDataMap(getKeyData);
      
      // Replacement only runs for an existing store; createKeystore is called with create=false
      // and full validation.
      if (getKeyMap.containsKey("keyStore"))
      {
        // Because all fields are validated, a PUT needs name, type, provider, password, an
        // existing keystore file and at least one configured alias, unlike PATCH.
        IDataMap createStoreMap = new IDataMap(createKeystore(in, false, true));
        if ("true".equalsIgnoreCase(createStoreMap.getAsString("isError")))
        {
          String errorMsg = createStoreMap.containsKey("message") ? createStoreMap.getAsString("message")
              : createStoreMap.getAsString("errorMessage");
          throw new AdminAPIException(errorMsg, 400);
        }
        // The store is read again after the write so the response shows the saved state, with the
        // service message added.
        IData keyStoreData = getKeystore(keystoreName);
        IDataMap keyDataMap = new IDataMap(keyStoreData);
        
        IDataMap storeMap = removePostFields(keyDataMap.getAsIDataMap("keyStore"));
        storeMap.put("message", createStoreMap.get("message"));
        return storeMap;
      }
      else
      {
        // For an unknown store no exception is raised; the lookup result is returned with an
        // errorMessage added.
        getKeyMap.put("errorMessage", AdminAPIUtils.formatMessage("30.192", keystoreName));
      }
      return getKeyMap;
    }
    catch (Exception e)
    {
      in.clear();
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Updates keystore with what is present in the input
   * 
   * @param IDataMap
   *          in
   * @return IDataMap
   * @throws AdminAPIException
   */
  @ResourceOperation(in = "com.zallador.is.admin.rec.keystore.KeystoreInUpdate", out = "com.zallador.is.admin.rec.keystore.KeystoreOut", url = "/admin/keystore/{keyStoreName}", method="PATCH", description = "Updates a keystore alias.")
  public IDataMap patch(IDataMap in) throws AdminAPIException
  {
    String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");

    // An empty name is reported as an unknown keystore with status 404 and message 30.192.
    if(Strings.isEmpty(keystoreName))
    {
      String cause = AdminAPIUtils.formatMessage("30.192", keystoreName);
      throw new AdminAPIException(cause, 404);
    }
    
    // The path parameter alone gives size 1, e.g. {keyStoreName: "ks1"}. In that case nothing is
    // sent to the service and only message 30.482 is returned.
    if (in.size() <= 1)
    {
      IDataMap keyDataMap = new IDataMap();
      String msg = AdminAPIUtils.formatMessage("30.482", keystoreName);
      keyDataMap.put("message", msg);
      return keyDataMap;
    } 
    
    try
    {
      // The store must exist before any write; otherwise 404 with message 30.192.
      IDataMap getKeyMap = new IDataMap(getKeystore(keystoreName));
      if (!getKeyMap.containsKey("keyStore"))
      {
        String cause = AdminAPIUtils.formatMessage("30.192", keystoreName);
        throw new AdminAPIException(cause, 404);
      }
      // create=false and validateAllFields=false: no field checks run, and
      // preprocessKeystoreFields reads the currently configured aliases to build the edit request.
      IDataMap createStoreMap = new IDataMap(createKeystore(in, false, false));
      if ("true".equalsIgnoreCase(createStoreMap.getAsString("isError")))
      {
        String errorMsg = createStoreMap.containsKey("message") ? createStoreMap.getAsString("message")
            : createStoreMap.getAsString("errorMessage");
        throw new AdminAPIException(errorMsg, 400);
      }
      // The record is re-read after the write so the response reflects the update, with the
      // service message added.
      IData keyStoreData = getKeystore(keystoreName);
      IDataMap keyDataMap = new IDataMap(keyStoreData);
      
      IDataMap storeMap = removePostFields(keyDataMap.getAsIDataMap("keyStore"));
      storeMap.put("message", createStoreMap.get("message"));
      return storeMap;
    }
    catch (Exception e)
    {
      in.clear();
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Delete a Keystore
   * 
   * @param IDataMap
   *          in
   * @return IDataMap
   * @throws AdminAPIException
   */
  @ResourceOperation(in = "", out = "", url = "/admin/keystore/{keyStoreName}", method="DELETE", description = "Deletes a keystore alias.")
  public IDataMap delete(IDataMap in) throws AdminAPIException
  {
    String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
    try
    {
      // Existence is checked first so an unknown name gives 404 instead of whatever deleteStore
      // would return.
      IDataMap getKeyDataMap = new IDataMap(getKeystore(keystoreName));
      if (!getKeyDataMap.containsKey("keyStore"))
      {
        String cause = AdminAPIUtils.formatMessage("30.192", keystoreName);
        throw new AdminAPIException(cause, 404);
      }
      // The deleteStore result is ignored; success is always an empty map.
      deleteKeystore(in);
      return new IDataMap();
    }
    catch (AdminAPIException e)
    {
      // This AdminAPIException, including the 404 above, is rethrown unchanged after the input map
      // is emptied.
      in.clear();
      throw e;
    }
    catch (Exception e)
    {
      in.clear();
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Create a new keystore, or update an existing keystore, from the input map.
   * 
   * @param inputMap keystore input.
   * @param create create a new Keystore.
   * @param validateAllFields validate fields.
   * @throws Exception
   */
  private IData createKeystore(IDataMap inputMap, boolean create, boolean validateAllFields) throws Exception
  {
    // validate
    if (validateAllFields)
      validateKeystoreInputs(inputMap);
    
    // convert input to format understood by IS
    inputMap = preprocessKeystoreFields(inputMap, create);

    // The service name is createStore for both adding and editing; the "mode" field set by
    // preprocessKeystoreFields tells them apart.
    return Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_CREATE,
        inputMap.getIData());
  }

  /**
   * Process and return IS native input map
   * 
   * @param inputMap
   * @return IDataMap
   * @throws Exception
   */
  private IDataMap preprocessKeystoreFields(IDataMap inputMap, boolean create) throws Exception
  {
    // A new map is built, so only the fields copied below reach the service; other input keys are
    // dropped.
    IDataMap outMap = new IDataMap();

    outMap.put("type", "key");

    outMap.put("keyStoreName", inputMap.get("keyStoreName"));
    outMap.put("keyStoreType", inputMap.get("keyStoreType"));
    outMap.put("keyStoreProvider", inputMap.get("keyStoreProvider"));
    outMap.put("keyStoreLocation", inputMap.get("keyStoreLocation"));
    outMap.put("keyStoreDescription", inputMap.get("keyStoreDescription"));
    outMap.put("keyStorePassword", inputMap.get("keyStorePassword"));
    
    // isHsm defaults to the string "false" when the request omits it.
    if (inputMap.containsKey("isHsm"))
    {
      outMap.put("isHsm", inputMap.get("isHsm"));
    }
    else
    {
      outMap.put("isHsm", "false");
    }

    String[] configuredKeyAliasNames = null;

    // for add keystore
    if (create)
    {
      // On create the password is always marked changed, so the service takes keyStorePassword as
      // new.
      outMap.put("mode", "edit_add");
      outMap.put("keyStorePasswordChanged", "true");
    }
    else
    // for edit keystore
    {
      outMap.put("mode", "edit_edit");
      // On edit the service is asked for the aliases already configured for this store; their
      // names feed both the PATCH fallback below and the configuredAliases match.
      IData output = getConfiguredAliases(inputMap.getAsString("keyStoreName"));
      IDataCursor outputCursor = output.getCursor();
      configuredKeyAliasNames = IDataUtil.getStringArray(outputCursor, CONFIGURED_KEY_ALIAS_NAMES);
      outputCursor.destroy();
      outMap.put("keyStorePasswordChanged", "false");
    }

    IData[] keyAliasesArray = inputMap.getAsIDataArray("configuredKeyAliases");
    // A PATCH without configuredKeyAliases keeps the configured aliases, each with its stored
    // password.
    if (keyAliasesArray == null && configuredKeyAliasNames != null)
    {
      keyAliasesArray = new IData[configuredKeyAliasNames.length];
      for (int i = 0; i < configuredKeyAliasNames.length; i++)
        keyAliasesArray[i] = IDataFactory.create(new Object[][] { { "keyAlias", configuredKeyAliasNames[i] } });
    }
    // An empty or absent alias array, with no fallback, leaves out configuredAliases, bitarray,
    // nullPKpasswds, pkAliases and pkPasswords entirely.
    if (keyAliasesArray != null && keyAliasesArray.length > 0)
    {
      List<String> configuredAliasList = new ArrayList<String>();
      List<String> passwordChangedList = new ArrayList<String>();
      List<String> nullPasswordList = new ArrayList<String>();
      // These two arrays keep the input order, so position i of pkAliases pairs with position i of
      // pkPasswords.
      String[] pkAliasesList = new String[keyAliasesArray.length];
      String[] pkPasswordsList = new String[keyAliasesArray.length];

      int index = 0;
      for (IData key : keyAliasesArray)
      {
        IDataMap keyMap = new IDataMap(key);
        String alias = keyMap.getAsString("keyAlias");
        String pw = keyMap.getAsString("password");

        pkAliasesList[index] = alias;
        pkPasswordsList[index] = pw;

        // check null passwords for pk, case-0
        if (pw == null || ((pw != null) && pw.trim().length() == 0))
        {
          // A null or whitespace-only password is an error on create (30.498). On edit it is
          // recorded as "true" in nullPKpasswds.
          if (create)
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.498"), 400);
          else
            nullPasswordList.add("true");
        }
        else
        {
          // nullPKpasswds holds one "true" or "false" per alias, in input order.
          nullPasswordList.add("false");
        }

        // The alias is checked after the password, so on create a missing password reports 30.498
        // before an empty alias reports 30.354.
        if (Strings.isEmpty(alias))
        {
          String message = AdminAPIUtils.formatMessage("30.354");
          throw new AdminAPIException(message, 400);
        }
        else
        {
          // Only on edit: an input alias is listed in configuredAliases when it matches a stored
          // configured name exactly.
          if (configuredKeyAliasNames != null)
          {
            // for edit keystore
            for (int i = 0; i < configuredKeyAliasNames.length; i++)
            {
              if (alias.equals(configuredKeyAliasNames[i]))
              {
                configuredAliasList.add(alias);
              }
            }
          }
        }

        // bitarray gets "1" for any non-empty password, even whitespace; e.g. a password of two
        // spaces on edit gives nullPKpasswds "true" yet bitarray "1".
        if (pw != null && pw.length() > 0)
        {
          passwordChangedList.add("1");
        }
        else
        {
          passwordChangedList.add("0");
        }
        index++;
      }

      // Example on edit: aliases [a with password p, b without] and stored names [a, c] give
      // configuredAliases "a", bitarray "1,0", nullPKpasswds "false,true" and pkAliases "a,b".
      String s = getTokenizedStringFromList(configuredAliasList);
      outMap.put("configuredAliases", s);

      s = getTokenizedStringFromList(passwordChangedList);
      outMap.put("bitarray", s);

      s = getTokenizedStringFromList(nullPasswordList);
      outMap.put("nullPKpasswds", s);

      // Only the first entry decides whether pkAliases and pkPasswords are sent at all.
      if (pkAliasesList[0] != null)
      {     
        outMap.put("pkAliases", getTokenizedStringFromArray(pkAliasesList));
      }
      if (pkPasswordsList[0] != null)
      {
        outMap.put("pkPasswords", getTokenizedStringFromArray(pkPasswordsList));
      }
    }
    return outMap;
  }

  private static String getTokenizedStringFromList(List<String> list)
  {
    // Joins the items with commas; ["a","b"] becomes "a,b" and an empty list gives "".
    StringBuffer sb = new StringBuffer();
    for (String s : list)
    {
      sb.append(s);
      sb.append(",");
    }
    // The last comma is the trailing separator, so removing it leaves the items joined; with no
    // items no comma is found and nothing is removed.
    int index = sb.lastIndexOf(",");
    if (index >= 0)
      sb.deleteCharAt(index);
    return sb.toString();
  }

  private static String getTokenizedStringFromArray(String[] list)
  {
    // Same joining as getTokenizedStringFromList, for an array.
    StringBuffer sb = new StringBuffer();
    for (String s : list)
    {
      sb.append(s);
      sb.append(",");
    }
    int index = sb.lastIndexOf(",");
    if (index >= 0)
      sb.deleteCharAt(index);
    return sb.toString();
  }

  /**
   * Delete a keystore
   * 
   * @param inputMap keystore input.
   * @throws Exception
   */
  private IData deleteKeystore(IDataMap inputMap) throws Exception
  {
    // The caller's map is changed in place: "type" is set to "key" and the whole map, path
    // parameters included, is passed to deleteStore.
    inputMap.put("type", "key");
    return Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_DELETE,
        inputMap.getIData());
  }

  /**
   * Get information about a specific key store
   * 
   * @param keystoreName keystore's name.
   * @return IData
   * @throws Exception
   */
  private IData getKeystore(String keystoreName) throws Exception
  {
    // type "key" selects key stores in the service; only the name is sent.
    IData inData = IDataFactory.create(new Object[][] {
        { "type", "key" },
        { "keyStoreName", keystoreName }
    });

    return Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_GET, inData);
  }

  /**
   * Gets all the configured keystore aliases for a given keystore
   * 
   * @param keystoreName keystore's name.
   * @return IData
   * @throws Exception
   */
  private IData getConfiguredAliases(String keystoreName) throws Exception
  {
    IData inData = IDataFactory.create(new Object[][] {
        { "type", "key" },
        { "keyStoreName", keystoreName }
    });
    
    // The listKeyAliases result holds the configured alias names under "configuredKeyAliases".
    return Service.doInvoke(SECURITY_FOLDER, SVC_KEYALIASES_LIST, inData);
  }

  /**
   * Returns a list of all keystores
   * 
   * @return IData
   * @throws Exception
   */
  private IData getAllKeystores() throws Exception
  {
    // listKeyStores takes no parameters, so an empty IData is passed.
    return Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_LIST, IDataFactory.create());
  }

  /**
   * Refresh the keystore
   * @param keystoreName
   * @return IData
   * @throws Exception
   */
  private IData refreshKeystore(String keystoreName) throws Exception
  {
    IDataMap in = new IDataMap("type", "key");
    in.put("keyStoreName", keystoreName);
    
    // refreshStore gets the same two fields as getKeyStore: type "key" and the store name.
    return Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_REFRESH, in.getIData());
  }

  /**
   * Validation of keystore fields
   * 
   * @param keystore
   * @throws AdminAPIException
   */
  void validateKeystoreInputs(IDataMap keystore) throws AdminAPIException
  {
    // All five fields are required; each missing one fails through getRequiredStrParam before the
    // other checks run.
    String keystoreName = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreName");
    String keystoreProvider = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreProvider");
    String keystoreLocation = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreLocation");
    AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreType");
    AdminAPIUtils.getRequiredStrParam(keystore, "keyStorePassword");
    
    // for keystore creation
    if (nameContainsSpecialChars(keystoreName))
    {
      // The name must consist only of letters, digits and underscores, so "my-ks" fails here and
      // "ks_1" passes.
      String msg = AdminAPIUtils.formatMessage("30.189", keystoreName);
      throw new AdminAPIException(msg, 400);
    }
    else
    {
      // The provider must match the name of a provider installed in this JVM.
      if (getJavaSecurityProvider(keystoreProvider) == null)
      {
        String msg = AdminAPIUtils.formatMessage("30.190", keystoreProvider);
        throw new AdminAPIException(msg, 400);
      }
    }
    
    // The keyStoreLocation must be an existing regular file, not a directory.
    File f = new File(keystoreLocation);
    // A relative path is resolved against the server's working directory, as File does.
    if (!f.exists() || f.isDirectory())
    {
      String msg = AdminAPIUtils.formatMessage("30.191", keystoreLocation);
      throw new AdminAPIException(msg, 400);
    }
        
    // At least one configured key alias is required; an empty array fails the same as an absent
    // one.
    IData[] keyAliases = keystore.getAsIDataArray("configuredKeyAliases");
    if (keyAliases == null || keyAliases.length == 0)
    {
      String msg = AdminAPIUtils.formatMessage("30.325");
      throw new AdminAPIException(msg, 400);
    }
  }

  /**
   * Get security providers
   * @param providerName
   * @return String
   */
  private String getJavaSecurityProvider(String providerName)
  {
    // Security.getProviders lists the installed providers in preference order; the first one whose
    // name matches exactly, with case, wins.
    Provider[] providers = Security.getProviders();
    if (providers != null && providers.length > 0)
    {
      for (int i = 0; i < providers.length; i++)
      {
        if (providers[i].getName().equals(providerName))
        {
          // The class name is returned, but callers here only test the result against null.
          return providers[i].getClass().getName();
        }
      }
    }
    return null;
  }

  private boolean nameContainsSpecialChars(String keystoreName)
  {
    // matches() needs the whole name to fit, so an empty name also counts as containing special
    // characters.
    Pattern p = Pattern.compile("[a-zA-Z_0-9]+");
    boolean match = p.matcher(keystoreName).matches();
    if (!match)
      return true;
    else
      return false;
  }
  
  /**  
   * Remove internal fields (acl, handle, isLoaded, nullKSPassword,
   * non-configured and certificate aliases) from IDataMap
   * @param dataMap
   * @return IDataMap
  */ 
  private IDataMap removePostFields(IDataMap dataMap)
  {
    // The passed map is changed in place and the same instance is returned; absent keys are
    // skipped.
    if (dataMap.containsKey("acl"))
    {
      dataMap.remove("acl");
    }  
    if (dataMap.containsKey("handle"))
    {
      dataMap.remove("handle");
    }
    if (dataMap.containsKey("isLoaded"))
    {
      dataMap.remove("isLoaded");
    }
    if (dataMap.containsKey("nullKSPassword"))
    {
      dataMap.remove("nullKSPassword");
    }
    if (dataMap.containsKey(PARAM_NON_CONFIG_ALIASES))
    {
      dataMap.remove(PARAM_NON_CONFIG_ALIASES);
    }
    if (dataMap.containsKey(PARAM_CERT_ALIASES))
    {
      dataMap.remove(PARAM_CERT_ALIASES);
    }
    
    return dataMap;
  }
}
