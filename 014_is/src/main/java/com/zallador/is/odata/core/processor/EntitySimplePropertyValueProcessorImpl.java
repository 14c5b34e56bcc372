/*
 * Reads, replaces and clears the raw $value of an entity's simple property. Each method loads the
 * stored entity as a map and reads or changes one entry. Each write sends the whole map back
 * through an UpdateOperation keyed by the URI's key predicates and answers 204 with no body.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.runtime.operations.CrudServiceResult;
import com.zallador.is.odata.runtime.operations.RetrieveOperation;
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
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.DeleteUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetSimplePropertyUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntitySimplePropertyValueProcessor;

public class EntitySimplePropertyValueProcessorImpl extends ProcessorImpl implements EntitySimplePropertyValueProcessor {

	public EntitySimplePropertyValueProcessorImpl(ODataContext oDataContext) {
		super(oDataContext);
	}

	/**
	 * Exactly one row must come back, otherwise the result is not found. The path walk goes down
	 * through complex properties into nested maps until it reaches a simple property, whose value
	 * is written raw.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ODataResponse readEntitySimplePropertyValue(
			final GetSimplePropertyUriInfo uriInfo, final String contentType)
					throws ODataException {

		EdmEntitySet entitySet = uriInfo.getTargetEntitySet();

		WmEntityType wmEntityType = odataService.getODataSchema().getEntityType(
				entitySet.getEntityType().getName());

		List<Map<String, Object>> entityList = retrieveData(entitySet,
				uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(),
				uriInfo.getNavigationSegments(), null,
				wmEntityType.isExternal());

		// The row-count check below runs after this validation call.
		ResultValidator.checkInvalidResult(entitySet, entityList);

		if (entityList.size() != 1) {
			throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
		}

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		List<EdmProperty> edmProperty = uriInfo.getPropertyPath();
		data = entityList.get(0);

		String key = null;
		Object value = null;
		for (EdmProperty prop : edmProperty) {
			if (prop.isSimple()) {
				key = prop.getName();
				value = data.get(key);
				return EntityProvider.writePropertyValue(prop, value);
			} else {
				key = prop.getName();
				data = (Map<String, Object>) data.get(key);
			}
		}
		throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
	}

	@Override
	public ODataResponse updateEntitySimplePropertyValue(
			final PutMergePatchUriInfo uriInfo,
			final InputStream content, final String requestContentType,
			final String contentType) throws ODataException {

		// Get the target entityset from uri
		EdmEntitySet entitySet = uriInfo.getTargetEntitySet();

		Map<String, String> primaryKey = extractKeys(uriInfo.getKeyPredicates());

		Map<String, Object> updateData = readDataToUpdate(entitySet,
				uriInfo.getKeyPredicates(), uriInfo.getFilter());

		// Only the first property of the path is used, so this can replace only a top-level key of
		// the stored map.
		List<EdmProperty> edmProperty = uriInfo.getPropertyPath();

		String key = edmProperty.get(0).getName();
		// The raw body is read as a value of the property's EDM type.
		Object entry = EntityProvider.readPropertyValue(edmProperty.get(0),
				content);

		// A key the stored map does not hold is ignored, and the entity is then saved unchanged.
		if (updateData.containsKey(key)) {
			updateData.put(key, entry);
		}

		new UpdateOperation(getContext(), entitySet, updateData, primaryKey,
				null).execute();

		return ODataResponse.status(HttpStatusCodes.NO_CONTENT).build();
	}

	/**
	 * Clears a top-level simple property by saving the entity with that entry set to null.
	 */
	@Override
	public ODataResponse deleteEntitySimplePropertyValue(
			final DeleteUriInfo uriInfo, final String contentType)
					throws ODataException {

		List<Map<String, Object>> entityList = null;
		Map<String, String> primaryKey = extractKeys(uriInfo.getKeyPredicates());
		EdmEntitySet entitySet = uriInfo.getTargetEntitySet();

		RetrieveOperation retrieveOperation = new RetrieveOperation(getContext(),
				entitySet, primaryKey, null, null, null, false);

		CrudServiceResult crudServiceResult = retrieveOperation.execute();
		entityList = crudServiceResult.getData();

		// Exactly one row is required: more than one is reported as invalid data, and none as not
		// found.
		if (entityList.size() > 1) {
			throw new ODataException("Invalid data returned for Entity type "
					+ entitySet.getEntityType().getName());
		} else if (entityList.isEmpty()) {
			throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
		}
		Map<String, Object> updateData = entityList.get(0);
		List<EdmProperty> edmProperty = uriInfo.getPropertyPath();

		String key = edmProperty.get(0).getName();
		// The entry is set to null, not removed, so the update gets the full map with a null
		// value. If the key is absent, nothing changes and the update still runs.
		if (updateData.containsKey(key)) {
			updateData.put(key, null);
		}

		ODataLogger.logDebug(ODataMsgBundle.ODATA_SIMPLEPROPERTY_DELETE, new Object[] { key, entitySet });

		new UpdateOperation(getContext(), entitySet, updateData, primaryKey,
				null).execute();

		return ODataResponse.status(HttpStatusCodes.NO_CONTENT).build();
	}

}
