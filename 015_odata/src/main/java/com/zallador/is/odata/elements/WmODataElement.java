package com.zallador.is.odata.elements;

import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;

/**
 * An element of an OData schema: it has a name and validates itself against its schema.
 */
public interface WmODataElement {

	String getName();

	void setName(String name) throws OperationNotPermittedException;

	void validate(WmODataSchema schema) throws ValidationException;
}
