package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.runtime.operations.UpdateOperation;
import com.zallador.is.odata.validator.ResultValidator;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.GetComplexPropertyUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntityComplexPropertyProcessor;

/**
 * The Class EntityComplexPropertyProcessorImpl is used to read and update complex properties of an entity.
 */
public class EntityComplexPropertyProcessorImpl extends ProcessorImpl implements EntityComplexPropertyProcessor {

  public EntityComplexPropertyProcessorImpl(ODataContext oDataContext) {
    super(oDataContext);
  }

  /**
   * Retrieves the content of a complex property identified by the URI path of the OData request.
   *
   * @param {@link GetComplexPropertyUriInfo}, content-type
   * @return data as {@link ODataResponse}
   */
  @Override
  public ODataResponse readEntityComplexProperty(GetComplexPropertyUriInfo uriInfo, String contentType)
      throws ODataException {

    // URI path: /<Entity-Set-Name>(<primary-key>)/<Property-Name>
    EdmEntitySet entitySet = uriInfo.getTargetEntitySet();
    WmEntityType wmEntityType = odataService.getODataSchema().getEntityType(entitySet.getEntityType().getName());
    // No filter is passed here, so the entry is chosen by the key predicates alone. The schema
    // type is looked up by the EDM entity type name, so both must use the same name.
    List<Map<String, Object>> entityList = retrieveData(entitySet, uriInfo.getKeyPredicates(),
        uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(), null, wmEntityType.isExternal());

    // check if the entity list is empty. then the entry doesnt exist for key and throw exception
    ResultValidator.checkInvalidResult(entitySet, entityList);

    Map<String, Object> data = new LinkedHashMap<String, Object>();
    // Relies on the check above having dealt with an empty list. If several entries match, only
    // the first is used.
    data = entityList.get(0);

    // get the complex property name that is specified in URI to read and write the result
    List<EdmProperty> edmProperty = uriInfo.getPropertyPath();
    // Only the first segment of the property path is used. The value is looked up in the entry's
    // top-level map, and get returns null when the entry has no such key.
    String complexProperty = edmProperty.get(0).getName();
    Object value = data.get(complexProperty);

    ODataLogger.logDebug(ODataMsgBundle.ODATA_COMPLEXPROPERTY_READ, new Object[] { entitySet });

    // returns the ODataResponse of the ComplexProperty
    return EntityProvider.writeProperty(contentType, edmProperty.get(0), value);
  }

  /**
   * Reads the request and handles the PUT operation on a complex property of an entity.
   *
   * @param {@link PutMergePatchUriInfo}, request content, request-content type, merge flag, content-type
   * @return the representation updated as {@link ODataResponse}
   */
  @Override
  public ODataResponse updateEntityComplexProperty(final PutMergePatchUriInfo uriInfo, final InputStream content,
      final String requestContentType, final boolean merge, final String contentType) throws ODataException {

    final EdmEntitySet entitySet = uriInfo.getTargetEntitySet();
    // get the complex property name that is specified in URI to update properties
    final List<EdmProperty> propertyPath = uriInfo.getPropertyPath();
    // The last segment of the path is the property being written. For a path Address/City that is
    // City.
    final EdmProperty property = propertyPath.get(propertyPath.size() - 1);

    final Map<String, String> primaryKey = extractKeys(uriInfo.getKeyPredicates());

    // read the existing entry and the new property value from the request
    final Map<String, Object> updateData = readDataToUpdate(entitySet, uriInfo.getKeyPredicates(), uriInfo.getFilter());
    // walk down to the map that holds the last segment of the property path
    Map<String, Object> target = updateData;
    for (int i = 0; i < propertyPath.size() - 1; i++) {
      Map<String, Object> next = (Map<String, Object>) target.get(propertyPath.get(i).getName());
      if (next == null) {
        next = new LinkedHashMap<String, Object>();
        target.put(propertyPath.get(i).getName(), next);
      }
      target = next;
    }
    Map<String, Object> newData = readDataForUpdate(propertyPath, content, requestContentType, false);

    // newData holds the requested property value, updateData the whole existing entry
    // if the request wraps the value under the property name, unwrap it
    if (newData.containsKey(property.getName())) {
      // Assumes the wrapped value is a map of the complex type's members, since it is stored as
      // the new property value.
      newData = (Map<String, Object>)newData.get(property.getName());
      // put the result of newData into updateData
      target.put(property.getName(), newData);
    } else if (!newData.isEmpty()) {
      // Without a wrapper, the whole map is the property value. An empty map leaves the existing
      // value in place, and the update below still runs with the unchanged entry.
      target.put(property.getName(), newData);
    }
    // using the updateData it updates into database and returns ODataResponse
    new UpdateOperation(getContext(), entitySet, updateData, primaryKey, null).execute();
    ODataLogger.logDebug(ODataMsgBundle.ODATA_COMPLEXPROPERTY_READ, new Object[] { entitySet });

    // No body is returned, so contentType is not used.
    return ODataResponse.status(HttpStatusCodes.NO_CONTENT).build();

  }
}
