/*
 * Logical or over two "true"/"false" strings; null if either side is null.
 */
package com.zallador.is.odata2.expressionvisitor.binary;

import org.apache.olingo.odata2.api.edm.EdmSimpleType;

public class WmBinaryOr extends WmBinaryVisitor{
	@Override
	public String evaluate(String left, String right,EdmSimpleType type) {
		if(checkNull(left, right)){
			return null;
		}
		return Boolean.toString((left.equals("true")) || (right.equals("true")));
	}
}
