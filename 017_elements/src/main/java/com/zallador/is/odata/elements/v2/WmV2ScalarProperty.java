/*
 * Scalar property whose facets come from type.createPropertyFacets(type) after the base
 * constructor runs, overwriting any set there.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.Type;
import com.zallador.is.odata.elements.WmScalarProperty;
import com.zallador.is.odata.external.WmPropertyExternalDetail;

public class WmV2ScalarProperty extends WmScalarProperty {

	protected WmV2ScalarProperty(String name, Type type) {
		super(name, type);
		// With a WmPrimitiveTypeV2 whose name is not among its sixteen constants, this assigns
		// null.
		facets = type.createPropertyFacets(type);
	}

	public WmV2ScalarProperty(String name, Type type, WmPropertyExternalDetail externalDetail) {
		super(name, type, externalDetail);
		facets = type.createPropertyFacets(type);
	}

}
