/*
 * Reads entities through an Integration Server retrieve service and turns the returned records
 * into maps. Callers set optional query options through the setters before calling execute.
 * execute checks that the request is GET unless that check was turned off, resolves the service
 * node, and builds a pipeline of target keys, navigation keys, filter and query options. It then
 * invokes the service and converts its output. The service is expected to return the records under
 * the entity name as an IData array, plus optional count and inline count strings, all of which
 * end up in a CrudServiceResult.
 */
package com.zallador.is.odata.runtime.operations;

import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.runtime.services.ODataService;
import com.zallador.is.odata.runtime.services.RetrieveODataService;
import com.zallador.is.odata.runtime.utils.DataExtractor;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.IDataWmPathProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;

public class RetrieveOperation
    extends ODataRuntimeOperation {

  public static final String HTTP_GET = "GET";

  /**
   * Key values of the entity the navigation starts from; they go into the pipeline under that
   * start entity type's name.
   */
  private Map<String, String> navKeys;

  private EdmEntitySet startEntitySet;

  private String userFilter;

  private String select;

  /**
   * Query options are held and passed on as raw strings; no parsing or range check happens here.
   */
  private String top;

  private String skip;

  private String count;

  private String orderBy;

  private String inlineCount;

  /**
   * When false, execute skips the GET check, so the retrieve runs whatever the request's HTTP
   * method is.
   */
  private boolean checkHTTP = true;

  private ODataService svc = new RetrieveODataService();

  /**
   * @param context
   * @param targetentitySet
   * @param primaryKey
   * @param navKeys
   * @param startEntitySet
   * @param userFilter
   */
  public RetrieveOperation(ODataContext context, EdmEntitySet targetentitySet, Map<String, String> primaryKey,
      Map<String, String> navKeys, EdmEntitySet startEntitySet, String userFilter) {

    super(context, targetentitySet, primaryKey);

    this.navKeys = navKeys;
    this.startEntitySet = startEntitySet;
    this.userFilter = userFilter;
  }

  /**
   * @param context
   * @param targetEntitySet
   * @param primaryKeys
   * @param navKeys
   * @param startEntitySet
   * @param userFilter
   * @param check
   */
  public RetrieveOperation(ODataContext context, EdmEntitySet targetEntitySet, Map<String, String> primaryKeys,
      Map<String, String> navKeys, EdmEntitySet startEntitySet, String userFilter, boolean check) {

    this(context, targetEntitySet, primaryKeys, navKeys, startEntitySet, userFilter);
    // Only this constructor can turn the HTTP method check off; the other one leaves it on.
    this.checkHTTP = check;
  }

  /**
   * @throws ODataException
   * 
   * @see com.zallador.is.odata.runtime.operations.ODataRuntimeOperation#execute()
   */
  @Override
  public CrudServiceResult execute()
      throws ODataException {

    if (checkHTTP)
      checkHttpMethod();

    // Sets entityName, which prepareResultset uses to find the records in the response.
    constructService();
    IData pipeline = prepareRequestData();
    // The response is what prepareResultset reads; if invoke fails, runservice has already wrapped
    // the error.
    IData response = runservice(pipeline);

    try {

      return prepareResultset(response);

    } catch (Exception e) {
      ODataLogger.logError(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD, e);
      throw new ODataException(e);
    }

  }

  /**
   * Prepares input IData for retrieve operation.
   * 
   * @return
   * @throws EdmException
   */
  private IData prepareRequestData()
      throws EdmException {

    IData pipeline = IDataFactory.create();

    setTargetEntityKeys(pipeline);
    setNavigationalKeys(pipeline);

    // Each option is added only when set, so a null option leaves its key out of the pipeline
    // entirely rather than sending a null.
    if (userFilter != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.USERFILTER.toString(), userFilter);
    }

    if (select != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.SELECT.toString(), select);
    }

    if (top != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.TOP.toString(), top);
    }

    if (skip != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.SKIP.toString(), skip);
    }

    if (count != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.COUNT.toString(), count);
    }

    if (orderBy != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.ORDERBY.toString(), orderBy);
    }

    if (inlineCount != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.INLINECOUNT.toString(), inlineCount);
    }

    return pipeline;
  }

  /**
   * Prepares Resultset returned by underlying WebMethods CRUD service
   * 
   * @param response
   * @return
   * @throws Exception
   */
  private CrudServiceResult prepareResultset(IData response)
      throws Exception {

    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    DataExtractor extract = new DataExtractor();

    // The records are read by path using the entity name, so for entity set "Products" the service
    // must return them under "Product".
    Object entries = IDataWmPathProcessor.getNode(response, entityName);
    String countOutput =
        IDataUtil.getString(response.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.COUNT_OUTPUT.toString());
    String inlineCountOutput =
        IDataUtil.getString(response.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.INLINECOUNT_OUTPUT.toString());
    // If the node is missing or is not an IData array, such as a single IData, the result holds an
    // empty list while the counts are still copied.
    if (entries instanceof IData[]) {

      IData dataEntries[] = (IData[]) entries;
      for (IData iData : dataEntries) {
        // Each record is converted using the target entity set's metadata and the external-entity
        // flag from the base class.
        Map<String, Object> pair = extract.populateEntry(iData, targetentitySet, isExternalEntity());

        list.add(pair);
      }
    }

    CrudServiceResult crudServiceResult = new CrudServiceResult();
    crudServiceResult.setData(list);
    // Either count stays null when the service returns no such output.
    crudServiceResult.setCountValue(countOutput);
    crudServiceResult.setInlineCountValue(inlineCountOutput);

    return crudServiceResult;
  }

  /**
   * Prepares input IData with navigational keys or Foreign keys.
   * 
   * @param pipeline
   * @throws EdmException
   */
  private void setNavigationalKeys(IData pipeline)
      throws EdmException {

    if (null != navKeys) {
      IData idata = IDataFactory.create();
      for (String key : navKeys.keySet()) {

        IDataUtil.put(idata.getCursor(), key, navKeys.get(key));
      }

      // Requires startEntitySet to be set whenever navKeys is not null, since its entity type name
      // is the key for this group.
      IDataUtil.put(pipeline.getCursor(), startEntitySet.getEntityType().getName(), idata);

    }

  }

  /**
   * @throws ODataException
   */
  private void constructService()
      throws ODataException {

    super.constructService(svc);
  }

  /**
   * @throws ODataException
   */
  private void checkHttpMethod()
      throws ODataException {

    super.checkHttpMethod(HTTP_GET);
  }

  /**
   * @return the select
   */
  public String getSelect() {

    return select;
  }

  /**
   * @param select the select to set
   */
  public void setSelect(String select) {

    this.select = select;
  }

  /**
   * @return the top
   */
  public String getTop() {

    return top;
  }

  /**
   * @param top the top to set
   */
  public void setTop(String top) {

    this.top = top;
  }

  /**
   * @return the skip
   */
  public String getSkip() {

    return skip;
  }

  /**
   * @param skip the skip to set
   */
  public void setSkip(String skip) {

    this.skip = skip;
  }

  /**
   * @return the count
   */
  public String getCount() {

    return count;
  }

  /**
   * @param count the count to set
   */
  public void setCount(String count) {

    this.count = count;
  }

  /**
   * @param string
   */
  public void setOrderBy(String string) {

    orderBy = string;

  }

  /**
   * @param string
   */
  public void setInlineCount(String string) {

    inlineCount = string;

  }

  /**
   * @param userFilter
   */
  public void setFilter(String userFilter) {

    this.userFilter = userFilter;
  }

}
