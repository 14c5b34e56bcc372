/*
 * Updates one entity. execute accepts PUT or MERGE, resolves the update service for the target
 * entity set, then invokes it with a pipeline holding the key group, the changed properties under
 * the entity name and an optional user filter. It returns null, so the service output is not read.
 * The base class builds the key group from primaryKey, and getIData builds the record, nesting
 * sub-maps as IData.
 */
package com.zallador.is.odata.runtime.operations;

import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.runtime.services.ODataService;
import com.zallador.is.odata.runtime.services.UpdateOdataService;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;

public class UpdateOperation
    extends ODataRuntimeOperation {

  private Map<String, Object> updateData;

  private String userfilter;

  public static final String HTTP_PUT = "PUT";

  private ODataService svc = new UpdateOdataService();

  /**
   * @param context
   * @param targetentitySet
   * @param updateData
   * @param primaryKey
   * @param userFilter
   */
  public UpdateOperation(ODataContext context, EdmEntitySet targetentitySet, Map<String, Object> updateData,
      Map<String, String> primaryKey, String userFilter) {

    super(context, targetentitySet);
    this.updateData = updateData;
    this.userfilter = userFilter;
    // Set directly because the two-argument base constructor leaves primaryKey null.
    this.primaryKey = primaryKey;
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
    // Must come before prepareRequestData, which uses the entityName set here as the record's key.
    constructService();
    IData pipeline = prepareRequestData();
    runservice(pipeline);

    return null;
  }

  /**
   * Creates IData of record to be updated.
   * 
   * @return
   */
  private IData prepareRequestData() {

    IData pipeline = IDataFactory.create();
    setTargetEntityKeys(pipeline);

    // With null update data only the keys and filter are sent; with an empty map an empty record
    // is put under the entity name.
    if (null != updateData) {
      IData entityData = IDataFactory.create();
      getIData(updateData, entityData);
      IDataUtil.put(pipeline.getCursor(), entityName, entityData);

    }

    if (userfilter != null) {
      IDataUtil.put(pipeline.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.USERFILTER.toString(), userfilter);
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

    // MERGE (OData V2) updates through the same service, with the properties it sends
    if (!"MERGE".equals(getContext().getHttpMethod().trim()))
      super.checkHttpMethod(HTTP_PUT);
  }
}
