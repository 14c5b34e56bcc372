/*
 * Reads and updates one simple property of an entity, which may sit inside complex properties.
 * Both methods load the entity's stored map through ProcessorImpl helpers and walk the URI's
 * property path, each complex step going one nested map deeper. The read writes out the first
 * simple property it reaches. The update overwrites matching keys in the map it reaches, then
 * saves the whole entity through an UpdateOperation.
 */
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
import java.util.Set;

import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.GetSimplePropertyUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntitySimplePropertyProcessor;

public class EntitySimplePropertyProcessorImpl extends ProcessorImpl implements EntitySimplePropertyProcessor {

	public EntitySimplePropertyProcessorImpl(ODataContext oDataContext) {
		super(oDataContext);
	}

	/**
	 * Only the first row of the result is used. Example: for the path Address/City, data becomes
	 * the Address map, then City is looked up there and written. A path that contains no simple
	 * property ends in not found.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ODataResponse readEntitySimpleProperty(
			final GetSimplePropertyUriInfo uriInfo, final String contentType)
					throws ODataException {

		EdmEntitySet entitySet = uriInfo.getTargetEntitySet();

		WmEntityType wmEntityType = odataService.getODataSchema().getEntityType(
				entitySet.getEntityType().getName());

		List<Map<String, Object>> entityList = retrieveData(entitySet,
				uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(),
				uriInfo.getNavigationSegments(), null,
				wmEntityType.isExternal());

		ResultValidator.checkInvalidResult(entitySet, entityList);

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		List<EdmProperty> edmProperty = uriInfo.getPropertyPath();

		data = entityList.get(0);

		String key = null;
		Object value = null;
		for (EdmProperty prop : edmProperty) {
			if (prop.isSimple()) {
				key = prop.getName();
				value = data.get(key);
				ODataLogger.logDebug(ODataMsgBundle.ODATA_SIMPLEPROPERTY_READ, new Object[] { entitySet });
				return EntityProvider.writeProperty(contentType, prop, value);
			} else {
				key = prop.getName();
				data = (Map<String, Object>) data.get(key);
			}
		}
		throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
	}

	@Override
	public ODataResponse updateEntitySimpleProperty(
			final PutMergePatchUriInfo uriInfo,
			final InputStream content, final String requestContentType,
			final String contentType) throws ODataException {

		// Get the target entityset from uri
		EdmEntitySet entitySet = uriInfo.getTargetEntitySet();

		// The URI's key predicates, as a map of key name to text, identify the row for the update
		// call.
		Map<String, String> primaryKey = extractKeys(uriInfo.getKeyPredicates());

		Map<String, Object> updateData = readDataToUpdate(entitySet,
				uriInfo.getKeyPredicates(), uriInfo.getFilter());

		Map<String, Object> newData = readDataForUpdate(
				uriInfo.getPropertyPath(), content, requestContentType, false);

		// As in the read, each complex step descends into its nested map.
		Map<String, Object> target = updateData;
		for (EdmProperty prop : uriInfo.getPropertyPath()) {
			if (!prop.isSimple() && target != null) {
				target = (Map<String, Object>) target.get(prop.getName());
			}
		}

		// target is the nested map held inside updateData, so writing into it changes the entity
		// saved below. If a complex step is missing from the stored map, target is null and the
		// entity is saved unchanged.
		Set<String> keySet = newData.keySet();
		if (keySet != null && target != null) {
			// Only keys already present in the stored map are overwritten; payload keys unknown
			// to it are ignored.
			for (String key : keySet) {
				if (target.containsKey(key)) {
					target.put(key, newData.get(key));
				}
			}
		}

		new UpdateOperation(getContext(), entitySet, updateData, primaryKey,
				null).execute();
		ODataLogger.logDebug(ODataMsgBundle.ODATA_SIMPLEPROPERTY_UPDATE, new Object[] { entitySet });

		// A successful update returns 204 with no body.
		return ODataResponse.status(HttpStatusCodes.NO_CONTENT).build();
	}
}
