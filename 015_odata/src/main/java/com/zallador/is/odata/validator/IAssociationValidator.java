/*
 * Contract for checking a single association against a given schema, with failure reported as a
 * ValidationException.
 */
package com.zallador.is.odata.validator;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmODataSchema;

public interface IAssociationValidator {
	void validate(WmAssociation association, WmODataSchema schema) throws ValidationException;
}
