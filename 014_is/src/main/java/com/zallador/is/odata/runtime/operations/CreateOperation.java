/*
 * Inserts one entity by invoking an Integration Server service. execute checks that the request is
 * POST, resolves the service node for the target entity set, puts the posted property map under
 * the entity name and invokes the service. The order matters because constructService sets
 * entityName, which prepareRequestData reads as the key for the record.
 */
package com.zallador.is.odata.runtime.operations;

import com.zallador.is.odata.runtime.services.InsertOdataService;
import com.zallador.is.odata.runtime.services.ODataService;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;

public class CreateOperation
    extends ODataRuntimeOperation {

  public static final String HTTP_POST = "POST";

  private Map<String, Object> postData;

  /**
   * Supplies the node lookup used by constructService; the base class keeps the node it finds in
   * ns.
   */
  private ODataService svc = new InsertOdataService();

  /**
   * @param oDataContext
   * @param targetentitySet
   * @param postData
   */
  public CreateOperation(ODataContext oDataContext, EdmEntitySet targetentitySet, Map<String, Object> postData) {

    super(oDataContext, targetentitySet);
    this.postData = postData;
  }

  /**
   * @throws ODataException
   * 
   * @see com.zallador.is.odata.runtime.operations.ODataRuntimeOperation#execute()
   */
  @Override
  public CrudServiceResult execute()
      throws ODataException {

    checkHttpMethod();
    constructService();
    IData pipeline = prepareRequestData();
    runservice(pipeline);

    // The insert service's output is not read, so callers always get null rather than a result.
    return null;
  }

  /**
   * Creates IData of record to be inserted.
   * 
   * @return
   */
  private IData prepareRequestData() {

    IData pipeline = IDataFactory.create();

    // With no posted data the pipeline is sent empty, so the service gets no record under the
    // entity name.
    if (null != postData) {
      IData entityData = IDataFactory.create();
      getIData(postData, entityData);
      IDataUtil.put(pipeline.getCursor(), entityName, entityData);

    }

    return pipeline;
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

    super.checkHttpMethod(HTTP_POST);
  }

}
