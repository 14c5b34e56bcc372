/*
 * Turns a webMethods IData record into an ordered map of OData property values for an entity set.
 * Each scalar field is converted by the EDM type of the entity property with the same name,
 * through ODataTypeTransformation. Nested IData fields become nested maps through recursion over
 * complex property types. The result is a LinkedHashMap, so it keeps the cursor's field order, and
 * every cursor opened here is destroyed in a finally block.
 */
package com.zallador.is.odata.runtime.utils;

import com.zallador.is.odata2.datatype.ODataTypeTransformation;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmTypeKind;
import org.apache.olingo.odata2.api.edm.EdmTyped;
import org.apache.olingo.odata2.core.edm.provider.EdmComplexTypeImplProv;

public class DataExtractor {

	/**
	 * When isExternalEntity is true, scalar values are copied as they are; otherwise each one is
	 * trimmed text converted to its property's type. Nested IData is typed through the entity type
	 * whichever way the flag is set. Keys whose converted value is null are left out of the map.
	 */
	public Map<String, Object> populateEntry(final IData iData, final EdmEntitySet entitySet, final boolean isExternalEntity)
			throws Exception {
		final Map<String, Object> pair = new LinkedHashMap<String, Object>();
		final IDataCursor cursor = iData.getCursor();
		try {
		while (cursor.next()) {
			final String key = cursor.getKey();
			final Object value = cursor.getValue();

			if (value instanceof IData) {
				putComplexType(entitySet, pair, key, value);
			} else {

				Object cv;
				if (!isExternalEntity) {
					// Non-string values go through toString first, so an Integer 42 becomes "42",
					// and " 42 " for an Int32 property is parsed as "42".
					final String val = value == null ? null : value.toString().trim();
					final EdmTyped prop = entitySet.getEntityType().getProperty(key);
					cv = getValue(prop, val);
				} else {
					cv = value;

				}
				// A null result comes from an unknown property or a null value, and it drops the
				// key rather than storing null.
				if (cv != null)
					pair.put(key, cv);
			}
		}
		} finally {
			// Releases the cursor even when a conversion throws partway through the record.
			cursor.destroy();
		}
		return pair;
	}

	private void putComplexType(final EdmEntitySet entitySet, final Map<String, Object> pair, final String key,
			final Object value) throws EdmException, Exception {

		final EdmTyped complexProp = entitySet.getEntityType().getProperty(key);
		// An IData field with no matching entity property is skipped silently.
		if (complexProp == null)
			return;
		final Map<String, Object> nestedType = putNestedComplex(entitySet.getEntityType(), complexProp, value);
		pair.put(key, nestedType);
	}

	/**
	 * Returns an empty map unless the property's kind is COMPLEX. Unknown member names are
	 * skipped, and deeper IData members recurse with the same entity type.
	 */
	private Map<String, Object> putNestedComplex(final EdmEntityType edmEntityType, final EdmTyped complexProp,
			final Object value) throws EdmException, Exception {
		final Map<String, Object> nestedType = new LinkedHashMap<String, Object>();

		final IDataCursor c = ((IData) value).getCursor();
		try {

		if (EdmTypeKind.COMPLEX == complexProp.getType().getKind()) {
			while (c.next()) {
				final String k = c.getKey();
				final Object val = c.getValue();
				if (val instanceof IData) {
					final EdmComplexTypeImplProv complexPropImpl = (EdmComplexTypeImplProv) complexProp.getType();
					final EdmTyped prop = complexPropImpl.getProperty(k);
					if (prop != null) {
						final Map<String, Object> nt = putNestedComplex(edmEntityType, prop, val);
						nestedType.put(k, nt);
					}
				} else {
					// Scalar members of a complex value are cast straight to String and are not
					// trimmed, unlike top-level values.
					final String propvalue = (String) val;
					final EdmComplexTypeImplProv complexPropImpl = (EdmComplexTypeImplProv) complexProp.getType();
					final EdmTyped prop = complexPropImpl.getProperty(k);
					final Object cv = getValue(prop, propvalue);
					if (cv != null)
						nestedType.put(k, cv);
				}
			}
		}
		} finally {
			c.destroy();
		}
		return nestedType;
	}

	// Converts the string to the property's EDM type; null when property or value is missing.
	private static Object getValue(final EdmTyped prop, final String value) throws Exception {
		if (prop != null && value != null) {
			// The EDM type name, for example "Int32", is looked up in ODataTypeTransformation's
			// type table.
			final String type = prop.getType().getName();
			return ODataTypeTransformation.create(type, value);

		}
		return null;
	}

}
