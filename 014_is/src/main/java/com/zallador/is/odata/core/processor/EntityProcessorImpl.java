package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.runtime.operations.DeleteOperation;
import com.zallador.is.odata.runtime.operations.UpdateOperation;
import com.zallador.is.odata.validator.ResultValidator;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.UriParser;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;
import org.apache.olingo.odata2.api.uri.info.DeleteUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntityProcessor;

/**
 * The Class EntityProcessorImpl handles single entity requests.
 */
public class EntityProcessorImpl extends ProcessorImpl implements EntityProcessor {

  public EntityProcessorImpl(ODataContext oDataContext) {
    super(oDataContext);
  }

  /**
   * Reads the requested entry from the entity set. The result is filtered if a filter exists and expanded if an expand
   * condition exists.
   * 
   * @param {@link GetEntityUriInfo}, content-type
   * @return one entry as {@link ODataResponse}
   */
  @Override
  public ODataResponse readEntity(GetEntityUriInfo uriInfo, String contentType) throws ODataException {

    ODataResponse response = null;

    // get the EdmEntity set from uriInfo and retrieve the data from that Entity set
    EdmEntitySet entitySet = uriInfo.getTargetEntitySet();

    Map<String, Object> data = new LinkedHashMap<String, Object>();
    // set the service root for the written entry
    EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder properties = EntityProviderWriteProperties
        .serviceRoot(getContext().getPathInfo().getServiceRoot());

    // The schema type is looked up by the EDM entity type name, so both must use the same name.
    // Its isExternal flag is passed on to the data read.
    WmEntityType wmEntityType = odataService.getODataSchema().getEntityType(
        entitySet.getEntityType().getName());

    // Data read
    List<Map<String, Object>> entityList = retrieveData(entitySet, uriInfo.getKeyPredicates(),
        uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(), uriInfo.getFilter(), wmEntityType.isExternal());

    // Must run before get(0) below, which needs a non-empty list.
    ResultValidator.checkInvalidResult(entitySet, entityList);

    // Only the first matching entry is written, even if the key and filter match more than one.
    data = entityList.get(0);

    // Filter the data based on filter string and writes the data into response
    response = filterHandler.applyFilter(uriInfo.getFilter(), contentType, entitySet, properties, data,
        getOdataService());
    // A response from the filter handler is returned as is, so $select and $expand are not applied
    // to it.
    if (response != null) {
      return response;
    }

    // $select Property expansion
    if (uriInfo.getSelect().size() > 0) {
      // create the select tree which contains the Select items
      properties.serviceRoot(getContext().getPathInfo().getServiceRoot()).expandSelectTree(
          UriParser.createExpandSelectTree(uriInfo.getSelect(), uriInfo.getExpand()));
    }

    // $expand usage
    if (uriInfo.getExpand().size() > 0) {
      // get the entity type from EdmEntitySet and expands the data using getCallBacks() method
      EdmEntityType entityType = uriInfo.getTargetEntitySet().getEntityType();
      // Building the tree again here covers $expand without $select. When both are given, it
      // replaces the identical tree set above and adds the callbacks.
      properties.expandSelectTree(UriParser.createExpandSelectTree(uriInfo.getSelect(), uriInfo.getExpand()))
          .callbacks(getCallbacks(entityType));
    }

    // The service root set in the builder is the base for the links written in the entry.
    return EntityProvider.writeEntry(contentType, entitySet, data, properties.build());

  }

  /**
   * Tells whether the requested single entity exists.
   * 
   * @param {@link GetEntityCountUriInfo}, content-type
   * @return exists value as {@link ODataResponse}
   */
  @Override
  public ODataResponse existsEntity(GetEntityCountUriInfo uriInfo, String contentType) throws ODataException {

    ODataResponse response = null;
    // get the EdmEntity set from uriInfo and retrieve the data from that Entity set
    EdmEntitySet targetEntitySet = uriInfo.getTargetEntitySet();

    Map<String, Object> data = new LinkedHashMap<String, Object>();
    // set the service root for the written entry
    EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder properties = EntityProviderWriteProperties
        .serviceRoot(getContext().getPathInfo().getServiceRoot());

    WmEntityType wmEntityType = odataService.getODataSchema().getEntityType(
        targetEntitySet.getEntityType().getName());

    // if the entity is not found return 0 as an exists value
    List<Map<String, Object>> entityList = retrieveData(targetEntitySet, uriInfo.getKeyPredicates(),
        uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(), uriInfo.getFilter(), wmEntityType.isExternal());

    // A missing entry is answered with the text "0" rather than NOT_FOUND.
    if (entityList.isEmpty()) {
      return ODataResponse.fromResponse(EntityProvider.writeText("0")).build();
    }
    // Data read
    data = entityList.get(0);

    // Filter the data based on filter string and writes the data into response
    response = filterHandler.applyFilter(uriInfo.getFilter(), contentType, targetEntitySet, properties, data,
        getOdataService());
    // A response from the filter handler takes the place of the plain "1".
    if (response != null) {
      return response;
    }

    return ODataResponse.fromResponse(EntityProvider.writeText("1")).build();
  }

  /**
   * Reads the request and handles the PUT operation
   * 
   * @param {@link PutMergePatchUriInfo}, request content, request-content type, merge flag, content-type
   * @return the representation updated as {@link ODataResponse}
   */
  @Override
  public ODataResponse updateEntity(final PutMergePatchUriInfo uriInfo, final InputStream content,
      final String requestContentType, final boolean merge, final String contentType) throws ODataException {

    String userfilter = null;

    // The payload is read with merge semantics when the merge flag passed in is set.
    EntityProviderReadProperties properties = EntityProviderReadProperties.init().mergeSemantic(merge).build();
    // Reading consumes the request stream, so it is read only once here.
    ODataEntry entry = EntityProvider.readEntry(requestContentType, uriInfo.getTargetEntitySet(), content, properties);

    // pass the $filter expression on only if a custom filter service is used
    FilterExpression filterExp = uriInfo.getFilter();
    // userfilter stays null unless a $filter is given and the schema uses a custom filter service.
    // Both conditions must hold.
    userfilter = ((filterExp != null) && getOdataService().getODataSchema().isUseCustomFilterService()) ? filterExp
        .getExpressionString() : null;

    // The row to update is chosen by the key predicates in the URI.
    final Map<String, String> primaryKey = extractKeys(uriInfo.getKeyPredicates());

    // properties of the entry sent in the request
    Map<String, Object> data = entry.getProperties();

    // The start entity set is used for both the existence check and the update.
    EdmEntitySet entitySet = uriInfo.getStartEntitySet();

    // check whether the given entry exists
    Map<String, Object> retrievedData = readDataToUpdate(entitySet, uriInfo.getKeyPredicates(), null);
    // A missing entry gives NOT_FOUND and no update is attempted.
    if (retrievedData.isEmpty()) {
      return ODataResponse.status(HttpStatusCodes.NOT_FOUND).build();
    } else {
      // update the entry with the request data
      new UpdateOperation(getContext(), entitySet, data, primaryKey, userfilter).execute();
    }

    // No body is returned, so contentType is not used.
    return ODataResponse.status(HttpStatusCodes.NO_CONTENT).build();
  }

  /**
   * Reads the request and handles the delete operation
   * 
   * @param {@link DeleteUriInfo}, content-type
   * @return the representation deleted as {@link ODataResponse}
   */
  @Override
  public ODataResponse deleteEntity(DeleteUriInfo uriInfo, String contentType) throws ODataException {
    // get the map of key predicates. ex: key predicate of foodId[1] will be
    // {foodId=1}
    final Map<String, String> primaryKey = extractKeys(uriInfo.getKeyPredicates());

    // As in updateEntity, the start entity set is used for both the existence check and the
    // delete.
    EdmEntitySet entitySet = uriInfo.getStartEntitySet();

    // check whether the given entry exists
    Map<String, Object> retrievedData = readDataToUpdate(entitySet, uriInfo.getKeyPredicates(), null);
    // A missing entry gives NOT_FOUND and no delete is attempted.
    if (retrievedData.isEmpty()) {
      return ODataResponse.status(HttpStatusCodes.NOT_FOUND).build();
    } else {
      // delete the entry identified by the primary key
      new DeleteOperation(getContext(), entitySet, primaryKey).execute();
    }

    // NO_CONTENT with an empty body after a delete.
    return ODataResponse.status(HttpStatusCodes.NO_CONTENT).build();
  }

}
