/*
 * Base for the operator classes, which receive both operands as default-format strings plus the
 * left operand's EDM type. It provides the shared null check and a type-aware three-way
 * comparison.
 */
package com.zallador.is.odata2.expressionvisitor.binary;

import java.util.Calendar;

import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeException;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;

public abstract class WmBinaryVisitor {
	
	public abstract String evaluate(String left, String right,EdmSimpleType type) throws EdmSimpleTypeException;
	
	/**
	 * Returns false only when a side is null and the type is not Null; callers then apply their
	 * own null results.
	 */
	public boolean validateOperands(String left, String right, EdmSimpleType type){
		if(checkNull(left, right) && type != EdmSimpleTypeKind.Null.getEdmSimpleTypeInstance()){
			return false;
		}
		return true;
	}
	
	public boolean checkNull(String left, String right){
		return (left == null || right == null);
	}
	
	/**
	 * Types are matched by identity against the singleton instances from EdmSimpleTypeKind. The
	 * comparison assumes both operands are non-null.
	 */
	public int compare(String left, String right, EdmSimpleType type) throws EdmSimpleTypeException{
		if(type == EdmSimpleTypeKind.String.getEdmSimpleTypeInstance()
				|| type ==  EdmSimpleTypeKind.DateTime.getEdmSimpleTypeInstance()
				|| type == EdmSimpleTypeKind.DateTimeOffset .getEdmSimpleTypeInstance()
				|| type == EdmSimpleTypeKind.Guid.getEdmSimpleTypeInstance()){

			// These types are compared as plain text. For Int32 the numeric branch instead ranks
			// "9" below "10", whereas here "9" sorts after "10".
			return left.compareTo(right);

		} else if(type == EdmSimpleTypeKind.Time.getEdmSimpleTypeInstance()){
			// Time values are parsed into Calendar objects so that ordering follows the time
			// itself, not its text.
			Calendar leftOperand = (Calendar) type.valueOfString(left, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
			Calendar rightOperand = (Calendar) type.valueOfString(right, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
			return  leftOperand.compareTo(rightOperand);
		} else if(type == EdmSimpleTypeKind.Boolean.getEdmSimpleTypeInstance()){
			// Boolean ordering puts false before true.
			Boolean leftOperand = (Boolean)type.valueOfString(left, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
			Boolean rightOperand = (Boolean)type.valueOfString(right, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
			return leftOperand.compareTo(rightOperand);
		}
		// remaining types are numeric
		return Double.valueOf(left).compareTo(Double.valueOf(right));

	}

}
