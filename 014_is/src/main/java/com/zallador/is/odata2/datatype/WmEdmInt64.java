/*
 * Parses a string as an EDM Int64 default literal with no facets, into the default Java type of
 * EdmInt64.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmInt64;

public class WmEdmInt64 extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmInt64 int64Instance = EdmInt64.getInstance();
		return int64Instance.valueOfString(value, EdmLiteralKind.DEFAULT, null, int64Instance.getDefaultType());
	}
}
