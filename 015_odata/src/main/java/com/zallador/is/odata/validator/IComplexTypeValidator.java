/*
 * Contract for checking a complex type against a schema, checking a name on its own, and vetting
 * the addition of a property or its move to an index. Each of these reports rejection through a
 * ValidationException.
 */
package com.zallador.is.odata.validator;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmODataSchema;

public interface IComplexTypeValidator {
	void validate(WmComplexType complexType, WmODataSchema schema) throws ValidationException;

	void validateName(String name) throws ValidationException;
	
	void onAddProperty(WmComplexType complexType, WmAbstractProperty property) throws ValidationException;
	
	void onMoveProperty(WmComplexType complexType, WmAbstractProperty property, int index) throws ValidationException;
}
