package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.Validator;
import com.zallador.is.odata.validator.IAssociationValidator;
import com.zallador.is.odata.validator.IComplexTypeValidator;
import com.zallador.is.odata.validator.IEntityTypeValidator;
import com.zallador.is.odata.validator.ISchemaValidator;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * The Class SchemaValidatorV2 - This would be used to validate schema elements
 */
public class SchemaValidatorV2 implements ISchemaValidator {

	/** The default bundle. */
	protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";

	/** The bundle. */
	private ResourceBundle _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);

	/** The common validator. */
	private Validator commonValidator = new ValidatorV2();

	/**
	 * Instantiates a new schema validator v2.
	 */
	protected SchemaValidatorV2() {

	}

	/**
	 * On Add the EntityType
	 * 
	 * @param schema
	 *            the schema
	 * @param entityType
	 *            the entity type
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onAddEntity(WmODataSchema schema, WmEntityType entityType) throws ValidationException {
		// Adding is rejected when the schema already holds an entity type with the same name. The
		// message takes no arguments.
		if (null != schema.getEntityType(entityType.getName())) {
			throw new ValidationException(_bundle.getString("0901.010"));
		}
	}

	/**
	 * On Remove the EntityType
	 * 
	 * @param schema
	 *            the schema
	 * @param entityType
	 *            the entity type
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onRemoveEntity(WmODataSchema schema, WmEntityType entityType) throws ValidationException {

	}

	/**
	 * On Move the entityType.
	 *
	 * @param schema
	 *            the schema
	 * @param entityType
	 *            the entityType
	 * @param newIndex
	 *            the new index
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onMoveEntityType(WmODataSchema schema, WmEntityType entityType, int newIndex)
			throws ValidationException {
		// The lookup runs before the range check, but the index error is reported first when both
		// checks fail.
		WmEntityType existingEntityType = schema.getEntityType(entityType.getName());
		// Valid positions are 0 through size inclusive. With 3 entity types, index 3 passes and
		// index 4 fails.
		if (newIndex < 0 || newIndex > schema.getEntityTypes().size()) {
			throw new ValidationException(_bundle.getString("0901.013"), new Object[] { newIndex });
		}
		// Only an entity type already in the schema, found by name, can be moved.
		if (existingEntityType == null) {
			throw new ValidationException(_bundle.getString("0901.014"), new Object[] { entityType.getName() });
		}
	}

	/**
	 * On Add ComplexType
	 * 
	 * @param schema
	 *            the schema
	 * @param complexType
	 *            the complex type
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onAddComplexType(WmODataSchema schema, WmComplexType complexType) throws ValidationException {
		// Complex type names must be unique among complex types. Clashes with other kinds of
		// element are caught by validate.
		if (null != schema.getComplexType(complexType.getName())) {
			throw new ValidationException(_bundle.getString("0901.011"));
		}
	}

	/**
	 * on Remove of ComplexType
	 * 
	 * @param schema
	 *            the schema
	 * @param complexType
	 *            the complex type
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onRemoveComplexType(WmODataSchema schema, WmComplexType complexType) throws ValidationException {

	}

	/**
	 * Validation on Move
	 *
	 * @param schema
	 *            the wm OData schema
	 * @param complexType
	 *            the complex type
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onMoveComplexType(WmODataSchema schema, WmComplexType complexType, int newIndex)
			throws ValidationException {

		// The index range check runs before the existence check, as for entity types.
		WmComplexType existingComplexType = schema.getComplexType(complexType.getName());
		// The upper bound is inclusive: index == size is accepted.
		if (newIndex < 0 || newIndex > schema.getComplexTypes().size()) {
			throw new ValidationException(_bundle.getString("0901.013"), new Object[] { newIndex });
		}
		if (existingComplexType == null) {
			throw new ValidationException(_bundle.getString("0901.014"), new Object[] { complexType.getName() });
		}
	}

	/**
	 * On Add Association
	 * 
	 * @param schema
	 *            the schema
	 * @param association
	 *            the association
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onAddAssociation(WmODataSchema schema, WmAssociation association) throws ValidationException {

		// Association names must be unique among associations when adding.
		if (null != schema.getAssociation(association.getName())) {
			throw new ValidationException(_bundle.getString("0901.012"));
		}
	}

	/**
	 * On Remove of Association
	 * 
	 * @param schema
	 *            the schema
	 * @param association
	 *            the association
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onRemoveAssociation(WmODataSchema schema, WmAssociation association) throws ValidationException {

	}

	/**
	 * Validation on Move
	 *
	 * @param schema
	 *            the wm OData schema
	 * @param association
	 *            the association
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void onMoveAssociation(WmODataSchema schema, WmAssociation association, int newIndex)
			throws ValidationException {
		// The rules match the other move checks: 0..size inclusive, and the name must already
		// exist.
		WmAssociation exisitngAssociation = schema.getAssociation(association.getName());
		if (newIndex < 0 || newIndex > schema.getAssociations().size()) {
			throw new ValidationException(_bundle.getString("0901.013"), new Object[] { newIndex });
		}

		if (exisitngAssociation == null) {
			throw new ValidationException(_bundle.getString("0901.014"), new Object[] { association.getName() });
		}

	}

	/**
	 * Validate the schema
	 * 
	 * @param schema
	 *            the schema
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void validate(WmODataSchema schema) throws ValidationException {

		// validate the name of the schema

		if (schema.getNamespace() == null) {
			// The namespace must be present before the reserved-name check can call toString on
			// it.
			throw new ValidationException("Schema namespace cannot be null");
		} else {
			// This is an exact, case-sensitive comparison, so "edm" or "System.X" pass this check.
			String schemaNS = schema.getNamespace().toString();
			if (schemaNS.equals("System") || schemaNS.equals("Transient") || schemaNS.equals("Edm")) {
				throw new ValidationException("Schema namespace cannot be System, Transient or Edm");
			}
		}

		// The alias is optional. When set, it must meet the simple identifier rules of
		// ValidatorV2.
		if (schema.getAlias() != null) {
			commonValidator.validateName(schema.getAlias());
		}

		// New validator instances are created on each call, so no state carries over between
		// schemas.
		IEntityTypeValidator entityTypeValidator = new EntityTypeValidatorV2();
		IComplexTypeValidator complexTypeValidator = new ComplexTypeValidatorV2();
		IAssociationValidator associationValidator = new AssociationValidatorV2();

		Collection<WmEntityType> entityTypes = schema.getEntityTypes();
		Collection<WmComplexType> complexTypes = schema.getComplexTypes();
		Collection<WmAssociation> associations = schema.getAssociations();

		// Each entity type name is checked against complex types and associations. Together with
		// the complex type loop, this covers every pair of element kinds, so associations need no
		// loop of their own.
		for (WmEntityType entityType : entityTypes) {
			if ((schema.getComplexType(entityType.getName()) != null)
					|| (schema.getAssociation(entityType.getName()) != null)) {
				throw new ValidationException("Schema Element name is not unique");
			}
			// Name uniqueness for this element is checked before its own validator runs.
			entityTypeValidator.validate(entityType, schema);
		}

		for (WmComplexType complexType : complexTypes) {
			// Entity type clashes were already caught in the first loop, so only associations are
			// checked here.
			if (schema.getAssociation(complexType.getName()) != null) {
				throw new ValidationException("Schema Element name is not unique");
			}
			complexTypeValidator.validate(complexType, schema);

		}

		// Association names were compared with both other kinds above. Only the element validator
		// runs here.
		for (WmAssociation association : associations) {
			associationValidator.validate(association, schema);
		}
	}

}
