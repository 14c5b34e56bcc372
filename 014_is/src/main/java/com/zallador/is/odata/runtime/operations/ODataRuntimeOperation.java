/*
 * Holds the steps shared by the create, retrieve, update and delete operations, each of which runs
 * them from execute in a fixed order. First checkHttpMethod runs, then constructService derives
 * entityName and stores the looked-up service node in ns, then a pipeline is built, and last
 * runservice invokes the node. entityName and ns are state set by constructService and read by the
 * later steps, so request data must be built after the service is constructed. Posted maps become
 * nested IData through getIData, and key values go in as a separate group through
 * setTargetEntityKeys.
 */
package com.zallador.is.odata.runtime.operations;

import com.zallador.is.odata.core.WmDefaultODataServiceFactory;
import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.runtime.services.ODataService;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;

import java.util.Map;
import java.util.Set;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;
import org.apache.olingo.odata2.api.processor.ODataContext;

public abstract class ODataRuntimeOperation {

  protected ODataContext context;

  protected EdmEntitySet targetentitySet;

  protected String entityName;

  protected NSNode ns;

  /**
   * Maps key property names to values for the addressed entity; when null, no key group is added
   * to the pipeline.
   */
  protected Map<String, String> primaryKey;
  private boolean isExternalEntity = false;

  /**
   * @param context
   * @param targetentitySet
   */
  public ODataRuntimeOperation(ODataContext context, EdmEntitySet targetentitySet) {

    this.context = context;
    this.targetentitySet = targetentitySet;

  }

  /**
   * @param context
   * @param targetentitySet
   * @param primaryKey
   */
  public ODataRuntimeOperation(ODataContext context, EdmEntitySet targetentitySet, Map<String, String> primaryKey) {

    this.context = context;
    this.targetentitySet = targetentitySet;
    this.primaryKey = primaryKey;
  }

  public abstract CrudServiceResult execute()
      throws ODataException;

  /**
   * Executes underlying webMethods CRUD service.
   * 
   * @param pipeline
   * @return
   * @throws ODataException
   */
  protected IData runservice(IData pipeline)
      throws ODataException {

    // ns is set only by constructService, so that must run first; the instanceof check there makes
    // this cast hold.
    NSService nsService = (NSService) ns;

    try {
      return nsService.invoke(pipeline);

    } catch (Exception e) {
      ODataLogger.logError(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD, e);
      throw new ODataException(e);
    }

  }

  /**
   * 
   * Method to check HTTP method used for this request. If it doesn't match with method sent as arg, then throws exception.
   * 
   * @param method
   * @throws ODataException
   */
  protected void checkHttpMethod(String method)
      throws ODataException {

    // The request method is trimmed but compared case-sensitively, so " POST " matches "POST"
    // while "post" does not.
    if (!getContext().getHttpMethod().trim().equals(method)) {
      throw new ODataException(method + " HTTP call is expected for this request");
    }

  }

  /**
   * Constructs underlying webMethods IS CRUD service using passed service implementation.
   * 
   * @param svc
   * @throws ODataException
   * @throws EdmException
   * @throws ODataNotFoundException
   */
  protected void constructService(ODataService svc)
      throws ODataException, EdmException, ODataNotFoundException {

    String path = getContext().getPathInfo().getServiceRoot().getPath();
    String SERVICE_NAME = WmDefaultODataServiceFactory.getServiceName(path);
    // Each colon becomes "._", so a resolved name "a:b" gives "a._b", and the node looked up is
    // then "a._b." followed by the entity name.
    String serviceName = SERVICE_NAME.replaceAll(":", "._");
    // Drops the last character of the entity set name, so "Products" gives "Product"; an empty set
    // name makes substring throw.
    entityName = targetentitySet.getName().substring(0, targetentitySet.getName().length() - 1);
    ns = svc.getNode(serviceName + "." + entityName);

    // A missing node and a node that is not a service both end as a not-found error for the
    // entity.
    if (!(ns instanceof NSService)) {
      throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
    }

  }

  /**
   * Prepares IData object for entity's insert or update operation.
   * 
   * @param data
   * @param pipeline
   * @return
   */
  protected IData getIData(Map<String, Object> data, IData pipeline) {

    Set<String> keys = data.keySet();
    if (keys != null) {

      for (String key : keys) {

        Object val = data.get(key);
        // Nested maps become nested IData built recursively; every other value, lists included, is
        // put as it is.
        if (val instanceof Map) {

          IData nestedData = IDataFactory.create();
          IData res = getIData((Map<String, Object>) val, nestedData);

          IDataUtil.put(pipeline.getCursor(), key, res);
        } else {

          IDataUtil.put(pipeline.getCursor(), key, val);

        }
      }
    }

    return pipeline;
  }

  public ODataContext getContext() {

    return context;
  }

  public void setContext(ODataContext context) {

    this.context = context;
  }

  /**
   * @param pipeline
   */
  protected void setTargetEntityKeys(IData pipeline) {

    if (null != primaryKey) {
      IData idata = IDataFactory.create();
      for (String key : primaryKey.keySet()) {

        IDataUtil.put(idata.getCursor(), key, primaryKey.get(key));
      }

      // The keys sit in their own child IData under the KEY name, so {ID=5} becomes KEY -> {ID=5}
      // in the pipeline.
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.KEY.toString(), idata);

    }
  }

  public boolean isExternalEntity() {

    return isExternalEntity;
  }

  public void setExternalEntity(boolean externalEntity) {

    isExternalEntity = externalEntity;
  }
}
