/*
 * Parses a string as an EDM Int16 default literal with no facets, into the default Java type of
 * EdmInt16.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmInt16;

public class WmEdmInt16 extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmInt16 int16Instance = EdmInt16.getInstance();
		return int16Instance.valueOfString(value, EdmLiteralKind.DEFAULT, null, int16Instance.getDefaultType());
	}
}
