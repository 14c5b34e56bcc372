package com.zallador.is.odata.validator;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmODataSchema;

/**
 * There are two levels of checking. validateName looks at the bare name, while validate checks a
 * whole property within its schema.
 */
public interface IPropertyValidator {
	/**
	 * Method for validation of the property name attribute.
	 * @param name
	 * @throws ValidationException
	 */
	void validateName(String name) throws ValidationException;

	/**
	 * Validates the property within the given schema.
	 * @throws ValidationException
	 */
	void validate(WmAbstractProperty property, WmODataSchema schema) throws ValidationException;
}
