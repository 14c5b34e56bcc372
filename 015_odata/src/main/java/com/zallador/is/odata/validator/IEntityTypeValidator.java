/*
 * Has the same shape as IComplexTypeValidator, but for entity types: whole-type validation against
 * a schema, name checks, and hooks on adding a property or moving it to an index, all rejecting
 * through a ValidationException.
 */
package com.zallador.is.odata.validator;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmODataSchema;

public interface IEntityTypeValidator {
	void validate(WmEntityType entityType, WmODataSchema schema) throws ValidationException;

	void onAddProperty(WmEntityType entityType, WmAbstractProperty property) throws ValidationException;
	
	void onMoveProperty(WmEntityType entityType, WmAbstractProperty property, int index) throws ValidationException;
	
	void validateName(String name) throws ValidationException;
}
