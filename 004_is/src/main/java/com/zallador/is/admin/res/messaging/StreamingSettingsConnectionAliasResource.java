/*
 * Exposes admin REST operations on streaming connection aliases, with each method taking the
 * request as an IDataMap and delegating to the runtime configuration obtained from
 * StreamingSubsystem. Listing reads the alias data array from that configuration and maps each
 * entry to either a link or, when expand is set, the full record fetched through
 * getConnectionAliasFor. Create and update first check any named package through
 * validateRequestData. Delete looks the alias up through getConnectionAliasFor and refuses one
 * that is enabled. Exceptions raised inside each try block are rethrown as AdminAPIException with
 * status 400 and the localized message.
 */
package com.zallador.is.admin.res.messaging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.streaming.StreamingSubsystem;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

@Resource(name = "Streaming connection alias.", tags = {"streaming", "connection alias streaming" })
public class StreamingSettingsConnectionAliasResource {

  public static final String ALIAS_LIST = "aliasList";
  public static final String MESSAGE = "message";
  public static final String ENABLED = "enabled";
  public static final String ENABLE = "enable";
  public static final String NAME = "name";
  public static final String ACTION = "action";
  public static final String STREAMING = "streaming";
  // Reference map pairing the "enabled" and "connected" fields with BOOLEAN, passed to
  // fixDataTypeUsingAReferenceMap when a single alias is returned.
  private static final IDataMap connectionAliasDesiredDataTypeMap = new IDataMap(new Object[][] {
      { ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN},
      { "connected", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN} });
  public static final String DISABLE = "disable";
  public static final String EXPAND = "expand";


  @ResourceOperation(description = "Retrieves all streaming connection aliases.", method = "GET", url = "/admin/streaming/connectionAlias", out = "com.zallador.is.admin.rec.messaging.StreamingConnectionAliases", expandable = true)
  public IDataMap getConnectionAliases(IDataMap in) throws AdminAPIException {

    // When true, each listed alias is replaced by its full record instead of a link.
    boolean expand = in.getAsBoolean(EXPAND);
    try {
      IDataMap resultMap = new IDataMap(StreamingSubsystem.getInstance().getRuntimeConfiguration().getAsData());
      IDataMap output = new IDataMap();

      // If this key is missing and the array is null, the enhanced for loop in
      // createAliasListOutputArray throws, and the catch below turns that into a 400.
      IData[] aliasDataList = resultMap.getAsIDataArray("aliasDataList");

      IData[] modifiedAliasArr = createAliasListOutputArray(aliasDataList, expand);

      output.put("aliases",modifiedAliasArr);

      return output;
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  @ResourceOperation(description = "Retrieves a streaming connection alias.", method = "GET", url = "/admin/streaming/connectionAlias/{name}", out = "com.zallador.is.admin.rec.messaging.StreamingConnectionAliasOut")
  public IDataMap getConnectionAliasFor(IDataMap in) throws AdminAPIException {

    String connectionAliasName = AdminAPIUtils.getRequiredStrParam(in, NAME);

    try {
      // The alias is looked up by the name taken from the request path, and its data form is
      // wrapped for editing before it is returned.
      IDataMap serviceResponseMap = new IDataMap(StreamingSubsystem.getInstance().getRuntimeConfiguration().getConnectionAlias(connectionAliasName).getAsData( true));

      // The "status_display" field is dropped from the response before the field types are
      // adjusted.
      serviceResponseMap.remove("status_display");

      AdminAPIUtils.fixDataTypeUsingAReferenceMap( serviceResponseMap, connectionAliasDesiredDataTypeMap);

      return serviceResponseMap;
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  /*
   * This function creates a new connection alias, it takes an IDataMap as an
   * input and based on that it creates a connection alias
   */

  @ResourceOperation(description = "Creates a streaming connection alias." , method = "POST", url = "/admin/streaming/connectionAlias/", in = "com.zallador.is.admin.rec.messaging.StreamingConnectionAliasIn", out = "com.zallador.is.admin.rec.messaging.StreamingConnectionAliasOut")
  public IDataMap createConnectionAlias(IDataMap in) throws AdminAPIException {

    // The type is read separately because createConnectionAlias takes it as its own argument
    // alongside the whole request IData.
    String connectionAliasType = in.getAsNonEmptyString("type");

    // Runs outside the try, so a missing-package error reaches the caller with its own message
    // rather than being rewrapped.
    validateRequestData(in);

    String message;

    try {

      StreamingSubsystem.getInstance().getRuntimeConfiguration().createConnectionAlias(in.getIData(),connectionAliasType);

      // The name is read only after creation succeeds, and it is used just to build the 30.932
      // confirmation message.
      String connectionAliasName = AdminAPIUtils.getRequiredStrParam(in, NAME);
      message = AdminAPIUtils.formatMessage("30.932", connectionAliasName);

    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }

    Object[][] out = {
        { MESSAGE, message }
    };
    return new IDataMap(out);
  }

  // The package is optional: the check runs only when a non-null value is present, and it fails
  // with message 30.946 and status 400 when PackageManager returns no package of that name.
  private void validateRequestData(IDataMap in) throws AdminAPIException {
    String pkg = in.getAsNonEmptyString( "package");
    if ((pkg != null) && (PackageManager.getPackage(pkg) == null)) {
      String msg = AdminAPIUtils.formatMessage("30.946", pkg);
      throw new AdminAPIException(msg, 400);
    }
  }

  /*
   * Delete a connection alias, it takes one connection alias as an input and
   * returns an empty map if the connection alias is deleted successfully, otherwise
   * throws an error
   */
  @ResourceOperation(description = "Deletes a streaming connection alias.", method = "DELETE", url = "/admin/streaming/connectionAlias/{name}")
  public IDataMap deleteConnectionAlias(IDataMap in) throws AdminAPIException {

    String connectionAliasName = in.getAsNonEmptyString(NAME);

    try {
      // Reuses the single-alias lookup with the same input, so an unknown alias fails here.
      // Boolean.TRUE.equals treats a missing "enabled" value as not enabled. The 30.931 exception
      // thrown here is caught by the catch below and rethrown with status 400.
      if (Boolean.TRUE.equals(getConnectionAliasFor(in).getAsBoolean( ENABLED))) {
        throw new AdminAPIException("30.931", new Object[] { connectionAliasName }, 400);
      }
      StreamingSubsystem.getInstance().getRuntimeConfiguration().deleteConnectionAlias(connectionAliasName);
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
    return new IDataMap();
  }

  /**
   * This function is used to update a streaming connection alias,
   *
   * @param in
   *          IdataMap object which holds the input of connection alias name and
   *          IData object
   * @return a message if the connection alias is updated successfully other
   *         wise it throws an exception
   * @throws AdminAPIException
   */

  @ResourceOperation(description = "Updates a streaming connection alias.", method= "PATCH", url= "/admin/streaming/connectionAlias/{name}", in ="com.zallador.is.admin.rec.messaging.StreamingConnectionAliasIn", out ="com.zallador.is.admin.rec.messaging.StreamingConnectionAliasOut")
  public IDataMap updateConnectionAliasFor(IDataMap in) throws AdminAPIException {

    String connectionAliasName = in.getAsNonEmptyString(NAME);

    // The same package check as create runs before any change is made.
    validateRequestData(in);

    String message;

    try {

      // The whole request, including the name, is passed as the update data.
      StreamingSubsystem.getInstance().getRuntimeConfiguration().updateConnectionAlias(connectionAliasName ,in.getIData());
      message = AdminAPIUtils.formatMessage("30.934", connectionAliasName);
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
    Object[][] out = {
        { MESSAGE, message }
    };
    return new IDataMap(out);
  }
  /*
   * This function takes a connection alias in and enables or disables based on
   * the action input it receives
   */
  @ResourceOperation(description = "Performs administrative actions on a streaming connection alias.", method = "POST", url = "/admin/streaming/connectionAlias/{name}", out = "com.zallador.is.admin.rec.messaging.StreamingConnectionAliasOut")
  @Parameter(description = "The action to take on a streaming connection alias.", name = ACTION, values = { ENABLE, DISABLE })
  public IDataMap performAction(IDataMap in) throws AdminAPIException {

    String action = AdminAPIUtils.getRequiredStrParam(in, ACTION);

    // The match is exact and case-sensitive. For example, "Enable" fails with message 30.930,
    // which lists the two allowed values.
    if (!ENABLE.equals(action) && !DISABLE.equals(action)) {
      throw new AdminAPIException("30.930", new Object[] { action, ENABLE, DISABLE }, 400);
    }

    // The name is not validated here and is passed as read to the enable or disable call.
    String connectionAliasName = in.getAsString(NAME);
    String message = "";
    try {
      if (ENABLE.equals(action)) {
        // Enabling also starts the alias, and disabling in the other branch also stops it.
        StreamingSubsystem.getInstance().getRuntimeConfiguration().enableAndStartConnectionAlias(connectionAliasName);
        message = AdminAPIUtils.formatMessage("30.935", connectionAliasName);
      }
      else {
        StreamingSubsystem.getInstance().getRuntimeConfiguration().disableAndStopConnectionAlias(connectionAliasName);
        message = AdminAPIUtils.formatMessage("30.936", connectionAliasName);
      }
      Object[][] out = {
          { MESSAGE, message }
      };
      return new IDataMap(out);
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }


  // Builds the list output in the same order as the input. With expand, each alias is fetched
  // again through getConnectionAliasFor using a fresh input of name and expand=true. Without
  // expand, each alias becomes a link with path segments admin, streaming, connectionAlias and the
  // alias name, so alias "a1" gives a link titled "a1" over admin/streaming/connectionAlias/a1.
  private IData[] createAliasListOutputArray(IData[] aliasDataList, boolean expand) throws AdminAPIException {

    List<IData> newAliasList = new ArrayList<IData>();

    for (IData alias : aliasDataList) {

      IDataMap aliasMap = new IDataMap(alias);

      String aliasName = aliasMap.getAsNonEmptyString(NAME);
      if (expand) {
        IData inData = IDataFactory.create(new Object[][] {
            { NAME, aliasName },
            { EXPAND, true } });

        IDataMap expandedAlias = getConnectionAliasFor(new IDataMap(inData));
        newAliasList.add(expandedAlias.getIData());
      }
      else {
        IData aliasLink = AdminAPIUtils.makeLink(aliasName, "admin",
          STREAMING, "connectionAlias", aliasName);
        newAliasList.add(aliasLink);
      }
    }
    // Sizing the array to the list lets toArray fill it in place and return it.
    IData[] aliasArray = new IData[newAliasList.size()];
    return newAliasList.toArray(aliasArray);
  }
}
