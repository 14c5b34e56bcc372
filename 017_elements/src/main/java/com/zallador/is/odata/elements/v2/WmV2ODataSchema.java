/*
 * Schema that records its version as "v2" after the base constructor runs; setValidator assigns
 * the inherited validator field and returns this so the call can be chained.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmNamespace;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.ODataVersion;
import com.zallador.is.odata.validator.ISchemaValidator;

public class WmV2ODataSchema extends WmODataSchema {

	protected WmV2ODataSchema(WmNamespace namespace) {
		super(namespace);
		oDataVersion = new ODataVersion("v2");
	}

	protected WmODataSchema setValidator(final ISchemaValidator validator) {
		this.validator = validator;
		return this;
	}
}
