/*
 * Parses a string as an EDM DateTime default literal with no facets, into EdmDateTime's default
 * Java type.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmDateTime;

public class WmEdmDateTime extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmDateTime dateTime = EdmDateTime.getInstance();
		return dateTime.valueOfString(value, EdmLiteralKind.DEFAULT, null, dateTime.getDefaultType());
	}
}
