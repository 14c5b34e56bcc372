/*
 * Parses a string as an EDM Binary default literal with no facets, returning EdmBinary's default
 * Java type; it is selected for "Binary".
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeException;
import org.apache.olingo.odata2.core.edm.EdmBinary;

public class WmEdmBinary extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws EdmSimpleTypeException {
		final EdmBinary binary = EdmBinary.getInstance();
		return binary.valueOfString(value, EdmLiteralKind.DEFAULT, null, binary.getDefaultType());
	}
}
