/*
 * Parses a string as an EDM DateTimeOffset default literal without facets, returning
 * EdmDateTimeOffset's default Java type, selected for "DateTimeOffset".
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmDateTimeOffset;

public class WmEdmDateTimeOffset extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmDateTimeOffset dateTimeOffset = EdmDateTimeOffset.getInstance();
		return dateTimeOffset.valueOfString(value, EdmLiteralKind.DEFAULT, null, dateTimeOffset.getDefaultType());
	}
}
