/*
 * Parses a string as an EDM Byte default literal with no facets, yielding the default Java type of
 * EdmByte.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmByte;

public class WmEdmByte extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmByte byteInstance = EdmByte.getInstance();
		return byteInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, byteInstance.getDefaultType());
	}
}
