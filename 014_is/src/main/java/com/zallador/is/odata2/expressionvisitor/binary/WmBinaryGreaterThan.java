/*
 * Greater-than test. It is false whenever a side is null or the type is Null. Otherwise it is true
 * when compare is positive; for example, Int32 "10" against "9" gives "true".
 */
package com.zallador.is.odata2.expressionvisitor.binary;

import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeException;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;

public class WmBinaryGreaterThan extends WmBinaryVisitor {
	@Override
	public String evaluate(String left, String right,EdmSimpleType type) throws EdmSimpleTypeException {
		if(validateOperands(left, right, type) == false){

			return Boolean.toString(false);
		} 

		if(type == EdmSimpleTypeKind.Null.getEdmSimpleTypeInstance()){
			return Boolean.toString(false);
		}

		int compareValue = compare(left, right, type);
		
		return Boolean.toString(compareValue > 0);
	}
}
