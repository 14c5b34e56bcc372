/*
 * Follows a property path through nested maps, reading each property's name as a map key, for
 * example path [Address, City] over {Address={City=X}} yields X.
 */
package com.zallador.is.odata.utils;

import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.exception.ODataException;

public class OdataDataExtractor {

	public static <T> Object getPropertyValue(final T data, final List<EdmProperty> propertyPath) throws ODataException {
		Object dataObject = data;
		for (final EdmProperty property : propertyPath) {
			// Once a step yields null, the remaining steps are skipped and null is returned. An
			// empty path returns data itself.
			if(dataObject != null) {
				dataObject = getPropertyValue(dataObject, property);
			}
		}
		return dataObject;
	}

	public static Object getPropertyValue(final Object dataObject,
			final EdmProperty property) throws EdmException {
		Object val = null;
		// Anything that is not a Map yields null.
		if (dataObject instanceof Map) {
			@SuppressWarnings("unchecked")
			final Map<String, Object> dataMap = (Map<String, Object>) dataObject;
			final String key = property.getName();
			val = dataMap.get(key);
		}
		return val;
	}
}
