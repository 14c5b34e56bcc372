/*
 * Parses a string as an EDM Single default literal with no facets, into the default Java type of
 * EdmSingle.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmSingle;

public class WmEdmSingle extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmSingle singleInstance = EdmSingle.getInstance();
		return singleInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, singleInstance.getDefaultType());
	}
}
