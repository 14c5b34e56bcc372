/*
 * Maps each OData binary operator to the class that evaluates it, building the map on first
 * lookup.
 */
package com.zallador.is.odata2.expressionvisitor.binary;

import java.util.HashMap;
import java.util.Map;

import org.apache.olingo.odata2.api.uri.expression.BinaryOperator;

public class WmBinaryOps {
	/**
	 * Stays null until the first lookup and again after destroy.
	 */
	private Map<BinaryOperator, WmBinaryVisitor> visitors;

	/**
	 * Lazy creation means a lookup after destroy rebuilds all eight entries.
	 */
	private Map<BinaryOperator, WmBinaryVisitor> getBinaryVisitors(){
		if(visitors == null){
			visitors = new HashMap<BinaryOperator, WmBinaryVisitor>();
			createVistors();
		}
		return visitors;
	}

	/**
	 * Returns null for any operator not registered in createVistors.
	 */
	public WmBinaryVisitor getBinaryVisitor(BinaryOperator operator){
		return getBinaryVisitors().get(operator);
	}

	private void createVistors(){
		visitors.put(BinaryOperator.AND, new WmBinaryAnd());
		visitors.put(BinaryOperator.OR, new WmBinaryOr());
		visitors.put(BinaryOperator.EQ, new WmBinaryEquals());
		visitors.put(BinaryOperator.NE, new WmBinaryNotEquals());
		visitors.put(BinaryOperator.GT, new WmBinaryGreaterThan());
		visitors.put(BinaryOperator.GE, new WmBinaryGreaterThanEqualTo());
		visitors.put(BinaryOperator.LT, new WmBinaryLessThan());
		visitors.put(BinaryOperator.LE, new WmBinaryLessThanEqualTo());
	}
	
	/**
	 * Drops the map; the object stays usable, since the next lookup recreates it.
	 */
	public void destroy(){
		visitors = null;
	}
}
