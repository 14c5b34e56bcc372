/*
 * Entity type built by name, with or without external detail, both passed to the base class;
 * setValidator assigns the inherited validator field and returns this for chaining.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.external.WmEntityExternalDetail;
import com.zallador.is.odata.validator.IEntityTypeValidator;

public class WmV2EntityType extends WmEntityType {

	protected WmV2EntityType(String name) {
		super(name);
	}

	protected WmV2EntityType(String name, WmEntityExternalDetail externalDetail) {
		super(name, externalDetail);
	}

	protected WmEntityType setValidator(IEntityTypeValidator validator) {
		this.validator = validator;
		return this;
	}

}
