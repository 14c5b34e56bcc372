package com.zallador.is.odata.elements;

import java.util.Collection;

/**
 * A type associated with an {@link WmAbstractProperty} in the OData schema.
 *
 *
 */
public interface Type extends WmODataElement {

	/**
	 * Get all the facets that are supported for this type.
	 *
	 * @return Collection of supported facets
	 */
	Collection<String> getSupportedFacets();

	/**
	 * Create the property facets supported by this type filled with default
	 * values.
	 *
	 * @return WmPropertyFacets.
	 */
	WmPropertyFacets createPropertyFacets(Type type);

}
