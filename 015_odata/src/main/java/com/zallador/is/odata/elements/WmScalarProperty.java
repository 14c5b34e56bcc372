/*
 * Base for properties that hold a single value: isScalar always reports true. Validation is passed
 * to the inherited validator. update copies the type, external detail and facets from another
 * scalar property onto this one.
 */
package com.zallador.is.odata.elements;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.external.WmPropertyExternalDetail;

public abstract class WmScalarProperty extends WmAbstractProperty {
	
	/**
	 * Creates a scalar property instance
	 * 
	 * @param name
	 * @param type
	 */
	public WmScalarProperty(String name, Type type) {
		super(name, type);
	}
	

	
	public WmScalarProperty(String name, Type type, WmPropertyExternalDetail ed) {
		super(name, type, ed);
	}

	@Override
	public boolean isScalar() {
		return true;
	}
	
	@Override
	public void validate(WmODataSchema schema) throws ValidationException {
		// Uses the inherited validator field, passing this property and the schema being checked.
		validator.validate(this, schema);
	}


	@Override
	public void update(com.zallador.is.odata.elements.WmAbstractProperty property) {
		// Throws ClassCastException if the argument is not a WmScalarProperty.
		WmScalarProperty prop = (WmScalarProperty)property;
		setType(prop.getType());
		externalDetail = prop.getExternalDetail();
		// Assigns the same facets object, so both properties then share it, and a change made
		// through one shows in the other.
		facets=prop.facets;
	}
}
