/*
 * Holds one OData schema's namespace, alias, version and custom-filter flag, plus three ordered
 * lists of entity types, complex types and associations. Each add method first asks the version's
 * ISchemaValidator and only then stores the element. Entity and complex types also take the
 * schema's namespace and register this schema as their observer. Through update, the schema then
 * refuses a rename of one of those types to a name already in its list.
 */
package com.zallador.is.odata.elements;

import com.zallador.is.odata.ODataRuntimeException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.factory.ODataVersion;
import com.zallador.is.odata.validator.ISchemaValidator;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

/**
 * An OData schema: its namespace and alias, and the entity types, complex types and associations
 * it holds, in the order they were added. Each addition is checked by the version's schema
 * validator; element names are unique within their kind, also when an element is renamed.
 */
public abstract class WmODataSchema implements Observer {

	/**
	 * Base name of the resource bundle that supplies the rename-refusal messages thrown from
	 * update.
	 */
	protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";

	protected WmNamespace namespace;
	protected String alias;
	protected ODataVersion oDataVersion;
	/**
	 * Subclasses must assign this before any add or validate call, since each of those calls it.
	 */
	protected ISchemaValidator validator;
	protected boolean useCustomFilterService;

	/**
	 * Linked lists keep insertion order, which the getters expose and the name lookups search in.
	 */
	private final List<WmEntityType> entityTypes = new LinkedList<WmEntityType>();
	private final List<WmComplexType> complexTypes = new LinkedList<WmComplexType>();
	private final List<WmAssociation> associations = new LinkedList<WmAssociation>();

	protected WmODataSchema(WmNamespace namespace) {
		this.namespace = namespace;
	}

	public WmNamespace getNamespace() {
		return namespace;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public ODataVersion getoDataVersion() {
		return oDataVersion;
	}

	public boolean isUseCustomFilterService() {
		return useCustomFilterService;
	}

	public void setUseCustomFilterService(boolean useCustomFilterService) {
		this.useCustomFilterService = useCustomFilterService;
	}

	public WmODataSchema addEntityType(WmEntityType entityType) throws ValidationException {
		// The validator runs before any change, so a type it refuses by throwing gets no
		// namespace, is not listed and is not observed.
		validator.onAddEntity(this, entityType);
		entityType.setNamespace(namespace);
		entityTypes.add(entityType);
		// From here on, rename notifications from the type reach update, which checks them against
		// this list.
		entityType.addObserver(this);
		return this;
	}

	public WmODataSchema addComplexType(WmComplexType complexType) throws ValidationException {
		validator.onAddComplexType(this, complexType);
		complexType.setNamespace(namespace);
		complexTypes.add(complexType);
		complexType.addObserver(this);
		return this;
	}

	/**
	 * Associations get neither the namespace nor an observer, so renaming one is not checked here.
	 */
	public WmODataSchema addAssociation(WmAssociation association) throws ValidationException {
		validator.onAddAssociation(this, association);
		associations.add(association);
		return this;
	}

	public Collection<WmEntityType> getEntityTypes() {
		// A read-only view over the live list: later additions show through it, and callers cannot
		// add past the validator.
		return Collections.unmodifiableList(entityTypes);
	}

	public Collection<WmComplexType> getComplexTypes() {
		return Collections.unmodifiableList(complexTypes);
	}

	public Collection<WmAssociation> getAssociations() {
		return Collections.unmodifiableList(associations);
	}

	/**
	 * The entity type of that name, or null.
	 */
	public WmEntityType getEntityType(String name) {
		// Linear search that returns the first match; a null name finds nothing, because
		// equals(null) is false.
		for (WmEntityType entityType : entityTypes) {
			if (entityType.getName().equals(name)) {
				return entityType;
			}
		}
		return null;
	}

	public WmComplexType getComplexType(String name) {
		for (WmComplexType complexType : complexTypes) {
			if (complexType.getName().equals(name)) {
				return complexType;
			}
		}
		return null;
	}

	public WmAssociation getAssociation(String name) {
		for (WmAssociation association : associations) {
			if (association.getName().equals(name)) {
				return association;
			}
		}
		return null;
	}

	/**
	 * The argument is not used; this schema is handed to its validator.
	 */
	public void validate(WmODataSchema schema) throws ValidationException {
		validator.validate(this);
	}

	/**
	 * Refuses the rename of an entity type or complex type to a name that another one of its kind
	 * already has.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Every notification is expected to carry an ElementChange; other change types pass
		// without a check.
		ElementChange change = (ElementChange) arg;
		String newName = (String) change.getChangedValue();
		if (change.getChangeType() == ElementChange.ChangeType.ENTITY_TYPE_RENAME_FOR_SCHEMA && getEntityType(newName) != null) {
			// The exception goes back through notifyObservers to the code that announced the
			// rename.
			throw new ODataRuntimeException(ResourceBundle.getBundle(DEFAULT_BUNDLE).getString("0901.010"));
		}
		if (change.getChangeType() == ElementChange.ChangeType.COMPLEX_TYPE_RENAME && getComplexType(newName) != null) {
			throw new ODataRuntimeException(ResourceBundle.getBundle(DEFAULT_BUNDLE).getString("0901.011"));
		}
	}
}
