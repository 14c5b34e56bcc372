/*
 * Parses a string as an EDM Decimal default literal with no facets, returning the default Java
 * type of EdmDecimal.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmDecimal;

public class WmEdmDecimal extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmDecimal decimalInstance = EdmDecimal.getInstance();
		return decimalInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, decimalInstance.getDefaultType());
	}
}
