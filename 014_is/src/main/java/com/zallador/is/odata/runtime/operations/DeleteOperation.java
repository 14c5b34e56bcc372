/*
 * Deletes one entity by key. execute checks that the request is DELETE, resolves the delete
 * service for the target entity set, puts the key values into the pipeline, invokes the service
 * and returns null.
 */
package com.zallador.is.odata.runtime.operations;

import com.zallador.is.odata.runtime.services.DeleteODataService;
import com.zallador.is.odata.runtime.services.ODataService;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;

public class DeleteOperation
    extends ODataRuntimeOperation {

  public static final String HTTP_DELETE = "DELETE";

  private ODataService svc = new DeleteODataService();

  /**
   * @param context
   * @param targetentitySet
   * @param primaryKey
   */
  public DeleteOperation(ODataContext context, EdmEntitySet targetentitySet, Map<String, String> primaryKey) {

    super(context, targetentitySet);
    // Set directly because this constructor calls the two-argument base constructor, which leaves
    // primaryKey null; setTargetEntityKeys reads it later.
    this.primaryKey = primaryKey;
  }

  /**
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

    return null;
  }

  /**
   * Prepares IData for Delete service.
   * 
   * @return
   */
  private IData prepareRequestData() {

    IData pipeline = IDataFactory.create();
    // Only the key group goes in; with a null primaryKey the service is invoked with an empty
    // pipeline.
    setTargetEntityKeys(pipeline);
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

    super.checkHttpMethod(HTTP_DELETE);
  }

}
