/*
 * Parses a string as an EDM Double default literal with no facets, into EdmDouble's default Java
 * type.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmDouble;

public class WmEdmDouble extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmDouble doubleInstance = EdmDouble.getInstance();
		return doubleInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, doubleInstance.getDefaultType());
	}
}
