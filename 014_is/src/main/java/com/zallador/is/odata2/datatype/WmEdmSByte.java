/*
 * Parses a string as an EDM SByte default literal with no facets, into the default Java type of
 * EdmSByte.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmSByte;

public class WmEdmSByte extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmSByte sbyteInstance = EdmSByte.getInstance();
		return sbyteInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, sbyteInstance.getDefaultType());
	}
}
