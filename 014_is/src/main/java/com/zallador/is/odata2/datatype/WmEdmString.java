/*
 * Parses a string as an EDM String default literal with no facets, returning the default Java type
 * of EdmString.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmString;

public class WmEdmString extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmString stringInstance = EdmString.getInstance();
		return stringInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, stringInstance.getDefaultType());
	}
}
