/*
 * Greater-or-equal test. Two null operands of a non-Null type count as equal and give true, and
 * one null gives false. A Null type always gives false, even when both sides are null. Otherwise
 * it is compare >= 0.
 */
package com.zallador.is.odata2.expressionvisitor.binary;

import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeException;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;

public class WmBinaryGreaterThanEqualTo extends WmBinaryVisitor {
	@Override
	public String evaluate(String left, String right,EdmSimpleType type) throws EdmSimpleTypeException {
		if(validateOperands(left, right, type) == false){
			if((left == null && right == null)){
				return Boolean.toString(true);
			}
			return Boolean.toString(false);
		} 

		if(type == EdmSimpleTypeKind.Null.getEdmSimpleTypeInstance()){
			return Boolean.toString(false);
		}

		int compareValue = compare(left, right, type);
		
		return Boolean.toString(compareValue >= 0);
	}

}
