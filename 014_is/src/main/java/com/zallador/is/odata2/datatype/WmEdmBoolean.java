/*
 * Parses a string as an EDM Boolean default literal with no facets, into EdmBoolean's default Java
 * type.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmBoolean;

public class WmEdmBoolean extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmBoolean bool = EdmBoolean.getInstance();
		return bool.valueOfString(value, EdmLiteralKind.DEFAULT, null, bool.getDefaultType());
	}
}
