/*
 * Equality test with null handling. If exactly one side is null the result is false; if both are
 * null the result is true. A Null-typed operand matches only when both sides are null. Otherwise
 * the result is true when compare returns zero.
 */
package com.zallador.is.odata2.expressionvisitor.binary;

import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeException;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;

public class WmBinaryEquals extends WmBinaryVisitor {
	@Override
	public String evaluate(String left,String right,EdmSimpleType type) throws EdmSimpleTypeException {
		if(validateOperands(left, right, type) == false){
			// Example: left null, right "5", type Int32 gives "false"; both null gives "true".
			if ((left == null && right != null) || (left != null && right == null)) {
				return Boolean.toString(false);
			}

			return Boolean.toString(true);
		}

		if(type == EdmSimpleTypeKind.Null.getEdmSimpleTypeInstance()){
			return Boolean.toString(left == null && right == null);
		}

		int compareValue = compare(left, right, type);
		
		return Boolean.toString(compareValue == 0);
	}
}
