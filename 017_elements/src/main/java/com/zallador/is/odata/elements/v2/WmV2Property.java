package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.Type;
import com.zallador.is.odata.elements.WmProperty;
import com.zallador.is.odata.external.WmPropertyExternalDetail;

/**
 * The Class V2Property.
 */
public class WmV2Property extends WmProperty {

	/**
	 * Instantiates a new v 2 property.
	 *
	 * @param name
	 *            the name
	 * @param type
	 *            the type
	 */
	protected WmV2Property(String name, Type type) {
		// The type must not be null, because its facet factory is called next.
		super(name, type);
		// Assigned after super, so this replaces any facets set by the base constructor.
		facets = type.createPropertyFacets(type);
	}

	public WmV2Property(String name, Type type, WmPropertyExternalDetail externalDetail) {
		super(name, type, externalDetail);
		// The facets come from the type, the same as in the other constructor.
		facets = type.createPropertyFacets(type);
	}

}
