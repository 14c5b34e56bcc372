/*
 * Complex type whose supported facets are fixed to the complex-type facet set, and whose
 * setValidator assigns the inherited validator field and returns this for chaining.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.Type;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmPropertyFacets;
import com.zallador.is.odata.elements.WmPropertyFacetsForComplexType;
import com.zallador.is.odata.external.WmEntityExternalDetail;
import com.zallador.is.odata.validator.IComplexTypeValidator;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class WmV2ComplexType extends WmComplexType {

	/** List of Supported Facets. */
	private Set<String> supportedFacets = WmPropertyFacetsForComplexType.getSupportedFacets();

	protected WmV2ComplexType(String name) {
		super(name);
	}

	public WmV2ComplexType(String name, WmEntityExternalDetail externalDetail) {
		super(name, externalDetail);
	}

	protected WmComplexType setValidator(IComplexTypeValidator validator) {
		this.validator = validator;
		return this;
	}

	@Override
	public Collection<String> getSupportedFacets() {
		// Returns a read-only view, so callers cannot change the set held in the field through it.
		return Collections.unmodifiableSet(supportedFacets);
	}

	/**
	 * Creates the property facets.
	 *
	 * @param type
	 *            the type
	 * @return the wm property facets
	 */
	@SuppressWarnings("static-method")
	@Override
	public WmPropertyFacets createPropertyFacets(Type type) {
		// Ignores the argument and returns a new complex-type facets object on every call.
		return new WmPropertyFacetsForComplexType();
	}

}
