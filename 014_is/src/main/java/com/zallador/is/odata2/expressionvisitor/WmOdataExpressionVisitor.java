/*
 * Evaluates a parsed OData $filter tree against one data object and yields a Boolean match result.
 * Literals and property values are both turned into strings in the default literal format. Each
 * binary node's two strings are then handed to the operator class that WmBinaryOps picks for it,
 * which answers "true", "false" or null. The root result is converted back to a Boolean. Method
 * calls, members, unary operators and ordering are not evaluated and always yield null.
 */
package com.zallador.is.odata2.expressionvisitor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.utils.OdataDataExtractor;
import com.zallador.is.odata2.expressionvisitor.binary.WmBinaryOps;
import com.zallador.is.odata2.expressionvisitor.binary.WmBinaryVisitor;

import java.util.List;

import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmLiteral;
import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeException;
import org.apache.olingo.odata2.api.edm.EdmTypeKind;
import org.apache.olingo.odata2.api.edm.EdmTyped;
import org.apache.olingo.odata2.api.uri.expression.BinaryExpression;
import org.apache.olingo.odata2.api.uri.expression.BinaryOperator;
import org.apache.olingo.odata2.api.uri.expression.ExpressionVisitor;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;
import org.apache.olingo.odata2.api.uri.expression.LiteralExpression;
import org.apache.olingo.odata2.api.uri.expression.MemberExpression;
import org.apache.olingo.odata2.api.uri.expression.MethodExpression;
import org.apache.olingo.odata2.api.uri.expression.MethodOperator;
import org.apache.olingo.odata2.api.uri.expression.OrderByExpression;
import org.apache.olingo.odata2.api.uri.expression.OrderExpression;
import org.apache.olingo.odata2.api.uri.expression.PropertyExpression;
import org.apache.olingo.odata2.api.uri.expression.SortOrder;
import org.apache.olingo.odata2.api.uri.expression.UnaryExpression;
import org.apache.olingo.odata2.api.uri.expression.UnaryOperator;

/*
 * This is expression class is used for defining filter for service
 */
public class WmOdataExpressionVisitor<T> implements ExpressionVisitor{
	/**
	 * The record being tested; visitProperty reads every property value from it.
	 */
	private T data;
	public WmOdataExpressionVisitor(T data){
		this.data = data;
	}

	@Override
	public Object visitFilterExpression(FilterExpression filterExpression,
			String uriLiteral, Object expression) {
		// Binary nodes return strings, so a "true" result (any case) becomes true and any other
		// text, such as "false", becomes false.
		if(expression instanceof String){
			return Boolean.parseBoolean((String)expression);
		}
		else if(expression instanceof Boolean){
			return (boolean)expression;
		}
		else{
			return null;
		}
	}

	@Override
	public String visitBinary(BinaryExpression binaryExpression,
			BinaryOperator operator, Object leftSide, Object rightSide) {
		// The comparison type comes from the left operand only; for and/or nodes this is the type
		// of the boolean subexpression.
		EdmSimpleType type = (EdmSimpleType) binaryExpression.getLeftOperand().getEdmType();
		WmBinaryOps binaryOps = null;
		WmBinaryVisitor binaryVisitor = null;
		String result = null;
		// Returns null when both sides are present but are not both strings; a null side passes
		// through so each operator class can apply its own null rules.
		if((!(leftSide instanceof String && rightSide instanceof String)) && (leftSide != null && rightSide != null)){
			return null;
		}
		String left = (String)leftSide;
		String right = (String)rightSide;

		binaryOps = new WmBinaryOps();

		// Operators with no registered class leave the result null.
		binaryVisitor = binaryOps.getBinaryVisitor(binaryExpression.getOperator());
		if(binaryVisitor != null){
			try {
				result = binaryVisitor.evaluate(left, right, type);
			} catch (EdmSimpleTypeException e) {
				// On a conversion failure only the right operand is logged, and the node evaluates
				// to null.
				ODataLogger.logError(ODataMsgBundle.ODATA_VISITLITERAL_FILTER_ERROR,new Object[]{right},e);
			}
		}
		// A new WmBinaryOps is built for every binary node, so the operator map is created and
		// discarded each time.
		binaryOps.destroy();

		return result;
	}

	@Override
	public Object visitOrderByExpression(OrderByExpression orderByExpression,
			String expressionString, List<Object> orders) {
		return null;
	}

	@Override
	public Object visitOrder(OrderExpression orderExpression,
			Object filterResult, SortOrder sortOrder) {
		return null;
	}

	@Override
	public Object visitLiteral(LiteralExpression literalExpr,
			EdmLiteral edmLiteral) {
		String literal = null;
		EdmSimpleType literalType = (EdmSimpleType)literalExpr.getEdmType();

		try {
			// The URI literal is parsed into its default Java type and then written back in the
			// default format. This makes it match the format visitProperty produces, so the two
			// sides can be compared as strings.
			literal = literalType.valueToString(literalType.valueOfString(literalExpr.getUriLiteral(),EdmLiteralKind.URI,null,literalType.getDefaultType()),EdmLiteralKind.DEFAULT, null);
		} catch (EdmSimpleTypeException e) {
			ODataLogger.logError(ODataMsgBundle.ODATA_VISITLITERAL_FILTER_ERROR,new Object[]{literalExpr.getUriLiteral()},e);
		}
		return literal;
	}

	@Override
	public Object visitMethod(MethodExpression methodExpression,
			MethodOperator method, List<Object> parameters) {
		return null;
	}

	@Override
	public Object visitMember(MemberExpression memberExpression, Object path,
			Object property) {
		return null;
	}
	@Override
	public Object visitProperty(PropertyExpression propertyExpression,
			String uriLiteral, EdmTyped edmProperty) {
		// Navigation or other non-property members evaluate to null.
		if(!(propertyExpression.getEdmProperty() instanceof EdmProperty)){
			return null;
		}
		EdmProperty property = (EdmProperty) propertyExpression.getEdmProperty();
		EdmSimpleType propertyType = null;
		String propertyValue = null;
		String propertyName = null;
		try {
			propertyName = property.getName();
			// Only simple-typed properties get a value; complex ones stay null.
			if(property.getType().getKind() == EdmTypeKind.SIMPLE){
				propertyType = ((EdmSimpleType) property.getType());
				// Facets are passed when formatting, so the string follows the property's declared
				// constraints.
				propertyValue = propertyType.valueToString(OdataDataExtractor.getPropertyValue(data, property), EdmLiteralKind.DEFAULT, property.getFacets());
			}
		} catch (EdmException e) {
			// EdmSimpleTypeException is a subclass of EdmException, so formatting failures also
			// land here and leave the value null.
			ODataLogger.logError(ODataMsgBundle.ODATA_VISITPROPERTY_FILTER_ERROR,new Object[]{propertyName},e);
		}
		return propertyValue;
	}
	@Override
	public Object visitUnary(UnaryExpression unaryExpression,UnaryOperator operator, Object operand) {
		return null;
	}
}
