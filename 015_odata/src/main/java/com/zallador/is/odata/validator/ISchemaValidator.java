/*
 * Contract of hooks for changes to a schema's entity types, complex types and associations, one
 * each for add, remove and move, plus a validation of the whole schema. Each hook receives the
 * schema and the affected element, and the move hooks also receive an int position. Any hook can
 * refuse the change by throwing a ValidationException.
 */
package com.zallador.is.odata.validator;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmODataSchema;

public interface ISchemaValidator {
	/**
	 * Called before an entity type is added to the schema
	 */
	void onAddEntity(WmODataSchema schema, WmEntityType entModel) throws ValidationException;

	void onRemoveEntity(WmODataSchema schema, WmEntityType entModel) throws ValidationException;

	void onMoveEntityType(WmODataSchema schema, WmEntityType entModel, int i) throws ValidationException;

	void onAddComplexType(WmODataSchema schema, WmComplexType cType) throws ValidationException;

	void onRemoveComplexType(WmODataSchema schema, WmComplexType cType) throws ValidationException;
	
	void onMoveComplexType(WmODataSchema schema, WmComplexType complexType, int i) throws ValidationException;

	void onAddAssociation(WmODataSchema schema, WmAssociation association) throws ValidationException;

	void onRemoveAssociation(WmODataSchema schema, WmAssociation association) throws ValidationException;

	void onMoveAssociation(WmODataSchema schema, WmAssociation association, int i) throws ValidationException;

	/**
	 * Checks the schema as a whole, unlike the per-change hooks above.
	 */
	void validate(WmODataSchema schema) throws ValidationException;
}
