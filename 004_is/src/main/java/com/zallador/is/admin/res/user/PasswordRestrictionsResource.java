/*
 * Exposes the server's password restriction settings as a resource with a GET and a PATCH
 * operation, translating between server parameter names and API field names through two static
 * maps built once in the static initializer. GET invokes the query service, drops ignored
 * parameters and converts each value to a Boolean, String or Integer by its field. PATCH reads the
 * current settings through the GET path, overlays the request fields, validates the merged result,
 * maps fields back to parameter names, calls the admin service, then reads the settings again to
 * return them.
 */
package com.zallador.is.admin.res.user;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Resource(name = "Password restriction")
public class PasswordRestrictionsResource
{
  protected static final String QUERY_FOLDER = "wm.server.query";
  protected static final String ADMIN_FOLDER = "wm.server.admin";
  private static final String CHANGE_ENABLED_KEY = "changeEnabled";
  private static final String HISTORY_LENGTH_KEY = "passwordHistoryLength";
  private static final String MAX_IDENTICAL_KEY = "maxIdenticalChars";
  private static final String MAX_LENGTH_KEY = "maxLength";
  private static final String MIN_DIGITS_KEY = "minDigits";
  private static final String MIN_LENGTH_KEY = "minLength";
  private static final String MIN_LOWERCASE_KEY = "minLowercaseChars";
  private static final String MIN_SPECIAL_KEY = "minSpecialChars";
  private static final String MIN_UPPERCASE_KEY = "minUppercaseChars";
  private static final String ENFORCEMENT_MODE_KEY = "enforcementMode";
  /**
   * Parameters the query service returns that have no API field; they must be filtered out before
   * lookup, because an unmapped key resolves to null and switching on a null String throws
   * NullPointerException.
   */
  private static List<String> ignoreParams = new ArrayList<>();
  private static Map<String, String> paramsToApiMap = new HashMap<>();
  /**
   * Field-to-parameter lookup used by PATCH; it is derived from paramsToApiMap, so each field name
   * must stay unique there.
   */
  private static Map<String, String> apiToParamsMap;

  static
  {
    ignoreParams.add("watt.server.maxLoginFailures");
    paramsToApiMap.put("watt.server.enablePasswordChange", CHANGE_ENABLED_KEY);
    paramsToApiMap.put("watt.server.password.mode", ENFORCEMENT_MODE_KEY);
    paramsToApiMap.put("watt.server.password.minLength", MIN_LENGTH_KEY);
    paramsToApiMap.put("watt.server.password.maxLength", MAX_LENGTH_KEY);
    paramsToApiMap.put("watt.server.password.minUpperChars", MIN_UPPERCASE_KEY);
    paramsToApiMap.put("watt.server.password.minLowerChars", MIN_LOWERCASE_KEY);
    paramsToApiMap.put("watt.server.password.minDigits", MIN_DIGITS_KEY);
    paramsToApiMap.put("watt.server.password.minSpecialChars", MIN_SPECIAL_KEY);
    paramsToApiMap.put("watt.server.password.maxIdenticalCharsInARow", MAX_IDENTICAL_KEY);
    paramsToApiMap.put("watt.server.password.historyLength", HISTORY_LENGTH_KEY);

    // Must run after every put above, because invertMap copies the entries at this moment and
    // later additions to paramsToApiMap would not appear here.
    apiToParamsMap = invertMap(paramsToApiMap);
  }

  /* ********************************************************
   * Operations
   ***********************************************************/

  @ResourceOperation(description = "Retrieves password restriction settings.", method = "GET", url = "/admin/account/password/restriction", out = "com.zallador.is.admin.rec.user.PasswordRestriction", expandable = false)
  public IDataMap passwordRestrictionDetails(IDataMap in) throws AdminAPIException
  {
    // Call the getPasswordSettings service in the Admin APIs.
    IData inData = IDataFactory.create(new Object[][] {});

    try
    {
      // The query service takes an empty input; its output is keyed by server parameter names,
      // which resolveParamsToFields turns into API fields.
      IData outData = Service.doInvoke(QUERY_FOLDER, "getPasswordSettings", inData);
      IDataMap passwordSettings = new IDataMap(outData);

      return resolveParamsToFields(passwordSettings);
    }
    catch (Exception e)
    {
      // Exceptions from the invoke or from value conversion, such as a non-numeric setting, are
      // wrapped here.
      throw AdminAPIUtils.newAdminAPIException(e, false);
    }
  }

  @ResourceOperation(description = "Updates password restriction settings.", method = "PATCH", url = "/admin/account/password/restriction", out = "com.zallador.is.admin.rec.user.PasswordRestriction")
  public IDataMap passwordRestrictionPatch(IDataMap in) throws AdminAPIException
  {
    try
    {
      //get the existing values and merge with the passed in values
      IDataMap existingValues = passwordRestrictionDetails(new IDataMap());
      // The request fields overwrite the stored ones, so a partial PATCH keeps every setting it
      // does not name.
      IDataMap updatedValues = mergeValues(existingValues, in);


      // Validation runs on the merged map so that cross-field limits see stored values for omitted
      // fields; for example, a stored maxLength of 8 with a request minLength of 10 is rejected.
      validateInput(updatedValues);
      // Call the setPasswordSettings service in the Admin APIs.
      Service.doInvoke(ADMIN_FOLDER, "setPasswordSettings", resolveFieldsToParams(updatedValues).getIData());

      // return the updated content.
      return passwordRestrictionDetails(new IDataMap());
    }
    catch (Exception e)
    {
      throw AdminAPIUtils.newAdminAPIException(e, false);
    }
  }


  private IDataMap resolveParamsToFields(IDataMap inData)
  {
    IDataMap transformedData = new IDataMap();

    inData.entrySet().stream()
    .filter(e -> !ignoreParams.contains(e.getKey()))
    .forEach(e -> {
      // Each remaining key is assumed to be in paramsToApiMap; ignoreParams is what keeps an
      // unmapped key from reaching the switch.
      String resolvedKey = paramsToApiMap.get(e.getKey());
      switch (resolvedKey)
      {
      case CHANGE_ENABLED_KEY:
        // Boolean.valueOf yields true only for "true" in any case; any other text, including null,
        // becomes false.
        transformedData.put(resolvedKey, Boolean.valueOf((String) e.getValue()));
        break;
      case ENFORCEMENT_MODE_KEY:
        transformedData.put(resolvedKey, e.getValue());
        break;
      default:
        // All other fields are counts or lengths, so the value must be a numeric String, or
        // Integer.valueOf throws NumberFormatException.
        transformedData.put(resolvedKey, Integer.valueOf((String) e.getValue()));
        break;
      }
    });

    return transformedData;
  }

  private IDataMap resolveFieldsToParams(IDataMap inData)
  {
    IDataMap transformedData = new IDataMap();

    // Values are passed on unchanged; only the keys are translated back to server parameter names.
    inData.entrySet().stream()
    .forEach(e -> transformedData.put(apiToParamsMap.get(e.getKey()), e.getValue()));

    return transformedData;
  }

  private void validateInput(IDataMap inData) throws AdminAPIException
  {
    //check validation of adminApi param inputs
    if(inData.containsKey(CHANGE_ENABLED_KEY))
    {
      String changeEnabled = inData.getAsString("changeEnabled");
      // Any casing of true or false is accepted; anything else is a 400 error.
      if(!"true".equalsIgnoreCase(changeEnabled) && !"false".equalsIgnoreCase(changeEnabled)){
        throw new AdminAPIException("30.291", new Object[] { CHANGE_ENABLED_KEY }, 400);
      }
    }


    if(inData.containsKey(HISTORY_LENGTH_KEY))
    {
      // The count fields are checked first as integers and then for being non-negative, while
      // maxLength and minLength only get validateOptionalInteger, with the flag set to true.
      Validator.validateOptionalInteger(inData, "passwordHistoryLength", false);
      Validator.validateNonNegativeInteger(inData.getAsNonEmptyString("passwordHistoryLength"), "passwordHistoryLength");
    }
    
   

    if(inData.containsKey(MAX_IDENTICAL_KEY))
    {
      Validator.validateOptionalInteger(inData, MAX_IDENTICAL_KEY, false);
      Validator.validateNonNegativeInteger(inData.getAsNonEmptyString(MAX_IDENTICAL_KEY), MAX_IDENTICAL_KEY);
    }

    if(inData.containsKey(MAX_LENGTH_KEY)) {
      Validator.validateOptionalInteger(inData, MAX_LENGTH_KEY, true);
    }

    if(inData.containsKey(MIN_DIGITS_KEY))
    {
      Validator.validateOptionalInteger(inData, MIN_DIGITS_KEY, false);
      Validator.validateNonNegativeInteger(inData.getAsNonEmptyString(MIN_DIGITS_KEY), MIN_DIGITS_KEY);
    }

    if(inData.containsKey(MIN_LENGTH_KEY)) {
      Validator.validateOptionalInteger(inData, MIN_LENGTH_KEY, true);
    }

    if(inData.containsKey(MIN_LOWERCASE_KEY))
    {
      Validator.validateOptionalInteger(inData, MIN_LOWERCASE_KEY, false);
      Validator.validateNonNegativeInteger(inData.getAsNonEmptyString(MIN_LOWERCASE_KEY), MIN_LOWERCASE_KEY);
    }

    if(inData.containsKey(MIN_SPECIAL_KEY))
    {
      Validator.validateOptionalInteger(inData, MIN_SPECIAL_KEY, false);
      Validator.validateNonNegativeInteger(inData.getAsNonEmptyString(MIN_SPECIAL_KEY), MIN_SPECIAL_KEY);
    }
    
    if(inData.containsKey(MIN_UPPERCASE_KEY))
    {
      Validator.validateOptionalInteger(inData, MIN_UPPERCASE_KEY, false);
      Validator.validateNonNegativeInteger(inData.getAsNonEmptyString(MIN_UPPERCASE_KEY), MIN_UPPERCASE_KEY);
    }

    if(inData.containsKey(ENFORCEMENT_MODE_KEY))
    {
      String enforcementMode = inData.getAsNonEmptyString(ENFORCEMENT_MODE_KEY);
      // A null mode passes; a non-null value must be lax or strict in any case.
      if(enforcementMode != null && !"lax".equalsIgnoreCase(enforcementMode) && !"strict".equalsIgnoreCase(enforcementMode))
      {
        throw new AdminAPIException("30.456", new Object[] {"lax or strict"}, 400);
      }
    }

    // check for constraints
    if((inData.getAsInteger(MIN_LENGTH_KEY, 0) > inData.getAsInteger(MAX_LENGTH_KEY, 0)))
    {
      // Raised when minLength exceeds maxLength, with a missing value counting as 0; for example,
      // min 10 and max 8 fails.
      throw new AdminAPIException("30.457", new Object[] {}, 400);
    }

    // Sums the four per-class minimums; with maxLength 8, the minimums 2+2+2+2=8 pass, but
    // 3+2+2+2=9 is rejected below.
    int totalOfMinRequirements = inData.getAsInteger(MIN_UPPERCASE_KEY, 0) 
        + inData.getAsInteger(MIN_DIGITS_KEY, 0)
        + inData.getAsInteger(MIN_LOWERCASE_KEY, 0)
        + inData.getAsInteger(MIN_SPECIAL_KEY, 0);

    if(totalOfMinRequirements > inData.getAsInteger(MAX_LENGTH_KEY, 0))
    {
      throw new AdminAPIException("30.458", new Object[] {}, 400);
    }
  }

  /**
   * Mutates and returns existingValues itself; on a shared key the updated value wins.
   */
  private IDataMap mergeValues(IDataMap existingValues, IDataMap updatedValues)
  {
    //combine all the values into existingValues
    updatedValues.entrySet().stream()
    .forEach(e -> existingValues.put(e.getKey(), e.getValue()));

    return existingValues;
  }

  private static <V, K> Map<V, K> invertMap(Map<K, V> sourceMap)
  {
    // Collectors.toMap throws IllegalStateException if two keys share a value, since the values
    // become the new keys.
    return sourceMap.entrySet()
        .stream()
        .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
  }

}
