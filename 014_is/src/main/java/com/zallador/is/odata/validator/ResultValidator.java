/*
 * Requires that a lookup for a single entity returned exactly one row.
 */
package com.zallador.is.odata.validator;

import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;

public class ResultValidator {

	public static void checkInvalidResult(final EdmEntitySet targetEntitySet,
			final List<Map<String, Object>> entityList) throws ODataException,
			EdmException {
		// More than one row raises an ODataException naming the entity type, and an empty list
		// raises a not-found error.
		if (entityList.size() > 1) {
			throw new ODataException("Invalid data returned for Entity type "
					+ targetEntitySet.getEntityType().getName());
		} else if (entityList.isEmpty()) {
			throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
		}
	}
}
