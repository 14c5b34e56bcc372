package com.zallador.is.odata.factory;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmODataSchema;

/**
 * Base class for the validator object
 */
public abstract class Validator {
	/**
	 * Method for validation of a name
	 * @param name - name to be verified for validity
	 * @throws com.zallador.is.odata.ValidationException
	 */
	public abstract void validateName(String name) throws ValidationException;
	
	/**
	 * Whole-schema checks are delegated to the schema's own validate, passing null. Subclasses
	 * only have to supply validateName.
	 */
	public void validateODataSchema(WmODataSchema schemaToValidate) throws ValidationException{
		schemaToValidate.validate(null);
	}
}
