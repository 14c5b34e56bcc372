/*
 * Parses a string as an EDM Guid default literal with no facets, returning EdmGuid's default Java
 * type.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmGuid;

public class WmEdmGuid extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmGuid guidInstance = EdmGuid.getInstance();
		return guidInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, guidInstance.getDefaultType());
	}
}
