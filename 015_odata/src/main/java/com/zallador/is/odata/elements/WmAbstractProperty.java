package com.zallador.is.odata.elements;

import com.zallador.is.odata.ODataRuntimeException;
import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.external.WmPropertyExternalDetail;
import com.zallador.is.odata.validator.IPropertyValidator;

import java.util.Observable;

/**
 * Represents the generic interface for all properties that can be attached to
 * {@link WmEntityType} and {@link WmComplexType}
 * <p>
 * A property can either scalar or non-scalar.
 *
 *
 */
public abstract class WmAbstractProperty extends Observable implements
		WmODataElement {

	protected WmNamespace namespace;

	protected String name = "";

	protected Type type;

	protected WmPropertyFacets facets;

	protected IPropertyValidator validator;

	protected WmPropertyExternalDetail externalDetail;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Property Name
	 * @param type
	 *            Property type
	 */
	protected WmAbstractProperty(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Constructor for property which is external to the ODataElement
	 * 
	 * @param name
	 *            Property Name
	 * @param type
	 *            Property type
	 */

	public WmAbstractProperty(String name, Type type,
			WmPropertyExternalDetail externalDetail) {
		this(name, type);
		this.externalDetail = externalDetail;
	}

	/**
	 * Set the property validator.
	 * 
	 * @param validator
	 * @return WmAbstractProperty
	 */
	public WmAbstractProperty setValidator(IPropertyValidator validator) {
		this.validator = validator;
		return this;
	}

	public IPropertyValidator getValidator() {
		return validator;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the property.
	 *
	 * @param updatedName
	 *            the new name of the property.
	 * @throws OperationNotPermittedException
	 */
	public void setName(String updatedName)
			throws OperationNotPermittedException {
		// Null or an unchanged name is ignored. The current name must be non-null, since equals is
		// called on it, and a validator must already be set.
		if (updatedName != null && !name.equals(updatedName)) {
			// setChanged must precede notifyObservers, or Observable delivers nothing. Validation
			// runs first, so an invalid name reaches no observer. An observer may veto by throwing
			// ODataRuntimeException, which is rethrown as OperationNotPermittedException.
			setChanged();
			try {
				validator.validateName(updatedName);
				notifyObservers(new ElementChange(ElementChange.ChangeType.PROPERTY_RENAME,
						updatedName));
			} catch (ValidationException | ODataRuntimeException ve) {
				throw new OperationNotPermittedException(ve);
			}
			// The field changes only after validation and all observers accept; on any exception
			// the old name stays.
			name = updatedName;
			clearChanged();
		}
	}

	/**
	 * Get the type associated with the property.
	 *
	 * @return Type type of the property.
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Set the type for the property, default facets for the type are
	 * initialized.
	 *
	 * @param updatedType
	 *            type to be assigned to this property.
	 */
	public void setType(Type updatedType) {
		// A different type discards the existing facets and creates defaults for the new type; an
		// equal type keeps them. The current type must be non-null.
		if (updatedType != null && !type.equals(updatedType)) {
			this.type = updatedType;
			facets = type.createPropertyFacets(type);
		}
	}

	/**
	 * Get the facets associated with the type.
	 *
	 * @return WmPropertyFacets facets associated with the type.
	 */
	public WmPropertyFacets getFacets() {
		return facets;
	}

	/**
	 * Get the namespace for the parent {@link WmODataSchema}
	 *
	 * @return The {@link WmNamespace} associated with the schema of this
	 *         element.
	 */
	public WmNamespace getNamespace() {
		return namespace;
	}

	/**
	 * Set the {@link WmNamespace} associated with the schema of this element.
	 * 
	 * @param namespace
	 * @return
	 */
	protected WmAbstractProperty setNamespace(WmNamespace namespace) {
		this.namespace = namespace;
		return this;
	}

	public abstract boolean isScalar();

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WmAbstractProperty))
			return false;
		WmAbstractProperty that = (WmAbstractProperty) o;
		// Equality and hashCode use only the name, so same-named properties of different types
		// compare equal and collide in sets.
		return (name != null ? name.equals(that.name) : that.name == null);
	}

	@Override
	public int hashCode() {
		return (name != null ? name.hashCode() : 0);
	}

	@Override
	public void validate(WmODataSchema schema) throws ValidationException {
		// Requires a validator set through setValidator.
		validator.validate(this, schema);

	}

	/**
	 * Update AbstractProperty using the passed {@link WmAbstractProperty}.
	 *
	 * @param updated
	 *            {@link WmAbstractProperty} to be updated with.
	 */
	public abstract void update(WmAbstractProperty updated);

	/**
	 * Observers are told the property is about to be removed, with no value attached. One may
	 * refuse by throwing ODataRuntimeException, reported as OperationNotPermittedException.
	 */
	protected void prepareForPropertyDelete()
			throws OperationNotPermittedException {

		ElementChange change = new ElementChange(ElementChange.ChangeType.PROPERTY_DELETE,
				null);
		try {
			setChanged();
			notifyObservers(change);
		} catch (ODataRuntimeException ore) {
			throw new OperationNotPermittedException(ore);
		}
	}

	/**
	 * Get WmExternalDetails
	 */
	public WmPropertyExternalDetail getExternalDetail() {
		return externalDetail;
	}

	/**
	 * Set externalDetails
	 * 
	 * @param externalDetail
	 *            the External Details of the WmProperty
	 */

	public void setExternalDetail(WmPropertyExternalDetail externalDetail) {
		this.externalDetail = externalDetail;
	}

	/**
	 * Check if Property is external
	 */
	public boolean isExternal() {
		// A property is external exactly when it has an external detail.
		return externalDetail != null;
	}
}
