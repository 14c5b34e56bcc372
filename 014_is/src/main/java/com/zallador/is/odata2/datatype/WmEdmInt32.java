/*
 * Parses a string as an EDM Int32 default literal with no facets, into the default Java type of
 * EdmInt32.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmInt32;

public class WmEdmInt32 extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmInt32 int32Instance = EdmInt32.getInstance();
		return int32Instance.valueOfString(value, EdmLiteralKind.DEFAULT, null, int32Instance.getDefaultType());
	}
}
