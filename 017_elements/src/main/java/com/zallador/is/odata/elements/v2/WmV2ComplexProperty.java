/*
 * Complex-typed property whose facets are created by its complex type after the base constructor
 * runs, overwriting any facets set there.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmComplexProperty;
import com.zallador.is.odata.elements.WmComplexType;

public class WmV2ComplexProperty extends WmComplexProperty {

	protected WmV2ComplexProperty(String name, WmComplexType complexType) {
		super(name, complexType);
		this.facets = complexType.createPropertyFacets(complexType);
	}

}
