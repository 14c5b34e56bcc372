/*
 * Parses a string as an EDM Time default literal with no facets, into EdmTime's default Java type.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmTime;

public class WmEdmTime extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmTime time = EdmTime.getInstance();
		return time.valueOfString(value, EdmLiteralKind.DEFAULT, null, time.getDefaultType());
	}
}
