/*
 * Parses a string through EdmNull as a default literal with no facets, returning that type's
 * default Java class value.
 */
package com.zallador.is.odata2.datatype;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.core.edm.EdmNull;

public class WmEdmNull extends EdmDataTypes {
	@Override
	public Object transform(final String value) throws Exception {
		final EdmNull nullInstance = EdmNull.getInstance();
		return nullInstance.valueOfString(value, EdmLiteralKind.DEFAULT, null, nullInstance.getDefaultType());
	}
}
