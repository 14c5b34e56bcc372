package com.zallador.is.odata.elements;

import com.zallador.is.odata.ODataRuntimeException;
import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.external.WmEntityExternalDetail;
import com.zallador.is.odata.validator.IEntityTypeValidator;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * <p>
 * This class represents an entity type, an OData type whose properties and navigations can be thought of as a
 * business entity within a business domain. This class itself is the starting class to contain the properties and navigation
 * properties. It has a name
 * , a unique name within a namespace must be provided on construction. It can have a collection
 * of {@link WmAbstractProperty} that returns unmodifiable collection on {@link WmEntityType#getProperties()}. 
 * On the similar line it can have a collection of {@link WmNavigationProperty} that returns unmodifiable collection
 * on {@link WmEntityType#getNavigationProperties()}. 
 * It gets the validator that would be used for validation tasks on construction time, thru {@link WmEntityType#setValidator(IEntityTypeValidator)}

<br/><br/>
<b>REST Representation - For Entity Type Section in metadata</b><br/>
	<pre>{@code 
	<EntityType Name="Employee" BaseType="{@literal com.zallador.is.ws.odata_json_schemaTypes.ISStandardEntity}>
		<Property Name="Id" Type="Edm.Int32">
		<Facets  Convert={@link True} Hidden={@link True} Key={@link False} SchemaUpdatable={@link True} Updatable={@link True}>
			<Value>0</Values look-up="{@link False} object="{@link False}"></Values><Nillable>{@link True}</Nillable>
		</Facets>
		And so on ...
		<Property Name="ProductSet Type
		<Facets  Convert={@link True} Hidden={@link False} Key={@link False} SchemaUpdatable={@link True} Updatable={@link True}>
			<Value></Value>
			<Values look-up="{@link False}" object="{@link False}"></Values>
			<Nillable>{@link False}</Nillable>
		</Facets>
		And so on ...
		<Property Name="Title" Type="Edm.String" Nullable={@link False}>
    		<Facets  Convert={@link True} Hidden={@link False} Key={@link False} Length=100 SchemaUpdatable={@link True} Updatable={@link True}>
    		<Value>Title</Values look-up="{@link False}" object="{@link False}"></Values>
    		<Nillable>{@link True}</Nillable>
    		</Facets>
		</Property>
		And so on ...
	</EntityType>
	}</pre>
	<br/>
	
<b>REST Representation - For Entity Sets Section in metadata </b><br/>
	<pre>{@code 
	<EntitySet Name="Attendants" EntityType="Demos.Attendant"/>
	}</pre>
 * </p>
 */
public abstract class WmEntityType extends Observable implements WmODataElement, Observer {
		
	protected WmNamespace namespace;
	protected String name;
	protected LinkedList<WmAbstractProperty> properties;
	/**
	 * Insertion-ordered set; adding an equal navigation property a second time has no effect.
	 */
	protected Set<WmNavigationProperty> navigationProperties;
	
	/**
	 * Null until setValidator runs. The add, move, rename and validate paths all call it, so set
	 * it first.
	 */
	protected IEntityTypeValidator validator;
	protected WmEntityExternalDetail externalDetail;
	
	protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";
	
	private ResourceBundle _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);
	
	
	/**
	 * Constructor
	 * @param name Entity Type name
	 */
	protected WmEntityType(String name) {
		this.name = name;
		this.properties = new LinkedList<WmAbstractProperty>();
		this.navigationProperties = new LinkedHashSet<WmNavigationProperty>();
	}
	
	/**
	 * Constructor
	 * @param name of the entity ype
	 * @param externalDetail representing the external detail
	 */
	public WmEntityType(String name, WmEntityExternalDetail externalDetail) {
		this(name);
		this.externalDetail = externalDetail;
	}
	
	/**
	 * Sets the namespace for the entity type. If entity type gets added to a
	 * schema the namespace gets propagated to the all the properties
	 * @param namespace details
	 */
	protected WmEntityType setNamespace(WmNamespace namespace) {
		// Properties added later get the namespace in addProperty.
		this.namespace = namespace;
		
		for(final WmAbstractProperty property : this.properties) {
			property.setNamespace(this.namespace);
		}
		
		return this;
	}
	
	/**
	 * Sets the validator for the entity type
	 * @param validator
	 * @return the instance of the entity type
	 */
	protected abstract WmEntityType setValidator(IEntityTypeValidator validator);
	
	/**
	 * returns the namespace to which this entity type belongs to
	 * @return namespace
	 */
	public WmNamespace getNamespace() {
		return this.namespace;
	}
	
	/**
	 * Returns the external details if any, null otherwise
	 * @return
	 */
	public WmEntityExternalDetail getExternalDetail() {
		return this.externalDetail;
	}
	
	/**
	 * Returns if this entity is external
	 * @return
	 */
	public boolean isExternal() {
		return this.externalDetail != null;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public void setName(String updatedName) throws OperationNotPermittedException {
		if ( updatedName != null ) {
			if ( !this.name.equals(updatedName) ) {
				// Two notifications go out in order. If any observer of the first change throws,
				// the second is never sent.
				this.setChanged();
				try {
					
					this.validator.validateName(updatedName);
					this.notifyObservers(new ElementChange(ElementChange.ChangeType.ENTITY_TYPE_RENAME_FOR_SCHEMA,updatedName));
					// Needed again, because notifyObservers clears the changed flag and would skip
					// the second change without it.
					this.setChanged();
					// Association ends forward this to their associations, reading the old name
					// from getName.
					this.notifyObservers(new ElementChange(ElementChange.ChangeType.ENTITY_TYPE_RENAME_FOR_ASSOC,updatedName));
					
				} catch (ValidationException | ODataRuntimeException ve) {
					// Validation errors and observer vetoes both leave the name unchanged.
					throw new OperationNotPermittedException(ve);
				}
				this.clearChanged();
				// Set last so every observer above still saw the old name. Renaming changes equals
				// and hashCode, so re-key any hash-based collection holding this type.
				this.name = updatedName;
			}
		}
	}
	
	/**
	 * Gets a unmodifiable list of navigation properties for the entity type
	 * @return unmodifiable list of navigation properties
	 */
	public Collection<WmNavigationProperty> getNavigationProperties() {
		return Collections.unmodifiableCollection(this.navigationProperties);
	}
	
	/**
	 * Gets a unmodifiable list of properties for the entity type
	 * @return unmodifiable list of properties
	 */
	public Collection<WmAbstractProperty> getProperties() {
		// A read-only live view in declaration order.
		return Collections.unmodifiableList(this.properties);
	}
	
	/**
	 * Gets a property for a given name
	 * @param name
	 * @return property if its found, null otherwise
	 */
	public WmAbstractProperty getProperty(String name) {
		final Iterator<WmAbstractProperty> propertyIterator = this.properties.iterator();
		boolean found = false;
		WmAbstractProperty property = null;
		
		// Linear scan where the first match wins; a null name matches nothing and returns null.
		while(propertyIterator.hasNext() && !found){
			property = propertyIterator.next();
			found = property.getName().equals(name);
		}
		
		if(found) {
			return property;
		}
		
		return null;
	}
	
	/**
	 * Adds a new property, for any OData type e.g
	 * Simple or complex.
	 * @param property
	 * @return instance of the entity type
	 * @throws ValidationException 
	 */
	public WmEntityType addProperty(WmProperty property) throws ValidationException {
		// The validator runs first, so a rejected property is not added. The entity then observes
		// the property to check renames in update.
		this.validator.onAddProperty(this, property);
		property.setNamespace(this.namespace);
		this.properties.add(property);
		property.addObserver(this);
		return this;
	}
	
	/**
	 * Adds a new property for a particular index, for any OData type e.g
	 * Simple or complex.
	 * @param index
	 * @param property
	 * @return instance of the entity type
	 * @throws ValidationException 
	 */
	public WmEntityType addProperty(int index, WmProperty property) throws ValidationException {
		this.validator.onAddProperty(this, property);
		property.setNamespace(this.namespace);
		// Index must be 0..size, or IndexOutOfBoundsException is thrown after the namespace is
		// already set.
		this.properties.add(index, property);
		property.addObserver(this);
		return this;
	}

	/**
	 * Compares property collection with the existing property collection and update
	 * if any change only in the scalar properties
	 * @param propertyCollection
	 * @throws ValidationException
	 */
	public void replaceAllScalarProperties(Collection<WmAbstractProperty> propertyCollection) throws ValidationException {
		// Drops existing scalar properties not equal to any incoming one, then matches incoming ones by
		// name: updated in place if present, otherwise validated and appended.
		final Iterator<WmAbstractProperty> existingIterator = this.properties.iterator();
		while (existingIterator.hasNext()) {
			final WmAbstractProperty existing = existingIterator.next();
			if (existing.isScalar() && !propertyCollection.contains(existing)) {
				existingIterator.remove();
				existing.deleteObserver(this);
			}
		}
		
		for (WmAbstractProperty property : propertyCollection) {
			WmAbstractProperty existingProp = this.getProperty(property.getName());
			if (existingProp == null) {
				// Every incoming property must be a WmProperty. A ValidationException here leaves
				// earlier drops, updates and adds in place.
				this.addProperty((WmProperty)property);
			}else {
				existingProp.update(property);
			}
		}
	}
	
	/**
	 * Moves a property to a new index.
	 * @param newIndex
	 * @param property
	 * @return instance of the entity type
	 * @throws ValidationException 
	 */
	public WmEntityType movePropertyTo(int newIndex, WmProperty property) throws ValidationException {
		this.validator.onMoveProperty(this, property, newIndex);
		// Index applies after removal: moving A to 0 in [B, C, A] gives [A, B, C].
		this.properties.remove(property);
		this.properties.add(newIndex, property);
		return this;
		
	}
	
	/*
	 * Removes the given property and detaches its observers
	 */
	public WmEntityType removeProperty(WmAbstractProperty property) throws OperationNotPermittedException {
		
		// Runs first, so if it throws, the property stays in the list and keeps its observers.
		property.prepareForPropertyDelete();
		
		this.properties.remove(property);
		property.deleteObserver(this);
		
		// Unhooks the property from its complex type, so that type's deletion is no longer blocked
		// by it.
		if(!property.isScalar()){
			final WmComplexType ct = (WmComplexType)property.getType();
			
			if(null != ct) {
				// Non-scalar properties are assumed to be WmComplexProperty instances.
				ct.deleteObserver((WmComplexProperty)property);
			}
		}
		return this;
	}

	/**
	 * Removes the property with the given name
	 * @throws OperationNotPermittedException 
	 */
	public WmEntityType removeProperty(String name) throws OperationNotPermittedException {
		// getProperty returns null when no property has the name; nothing is removed then.
		WmAbstractProperty propertyToBeRemoved = this.getProperty(name);
		if(propertyToBeRemoved != null) {
			this.removeProperty(propertyToBeRemoved);
		}
		return this;
	}
	
	/**
	 * Returns the complex properties for the entity type
	 * @return complexProperties
	 */
	public Collection<WmComplexProperty> getComplexProperties() {
		// A fresh list in declaration order; changing it does not affect the entity type.
		final Collection<WmComplexProperty> complexProperties = new LinkedList<>();
	
		for (WmAbstractProperty property : this.properties) {
			if (!property.isScalar()) {
				complexProperties.add((WmComplexProperty)property);
			}
		}
		
		return complexProperties;
	}
	
	/**
	 * Returns the scalar properties for the entity type
	 * @return scalarProperties
	 */
	public Collection<WmProperty> getScalarProperties() {
		// Same as getComplexProperties; scalar properties must be WmProperty instances.
		final Collection<WmProperty> scalarProperties = new LinkedList<>();
	
		for (WmAbstractProperty property : this.properties) {
			if (property.isScalar()) {
				scalarProperties.add((WmProperty)property);
			}
		}
		
		return scalarProperties;
	}
	
	/**
	 * Adds a new complex property
	 * @param complexProperty
	 * @return instance of the entity type
	 * @throws ValidationException  if the complex property passed was not fulfilling the constraints
	 *  set by the validator
	 */
	public WmEntityType addProperty(WmComplexProperty complexProperty) throws ValidationException {
		this.validator.onAddProperty(this, complexProperty);
		complexProperty.setNamespace(this.namespace);
		this.properties.add(complexProperty);
		complexProperty.addObserver(this);
		return this;
	}
	
	/**
	 * Adds a new complex property for a particular index
	 * @param index
	 * @param complexProperty
	 * @return instance of the entity type
	 * @throws ValidationException  if the complex property passed was not fulfilling the constraints
	 *  set by the validator
	 */
	public WmEntityType addProperty(int index, WmComplexProperty complexProperty) throws ValidationException {
		this.validator.onAddProperty(this, complexProperty);
		complexProperty.setNamespace(this.namespace);
		this.properties.add(index, complexProperty);
		complexProperty.addObserver(this);
		return this;
	}
	
	/**
	 * Moves a complex property to a new index
	 * @param newIndex
	 * @param complexProperty
	 * @return instance of the entity type
	 * @throws ValidationException  if the complex property passed was not fulfilling the constraints
	 *  set by the validator
	 */
	public WmEntityType movePropertyTo(int newIndex, WmComplexProperty complexProperty) throws ValidationException {
		this.validator.onMoveProperty(this, complexProperty, newIndex);
		this.properties.remove(complexProperty);
		this.properties.add(newIndex, complexProperty);
		return this;
	}
		
	/**
	 * Adds an existing navigation property. The navigation property added to the entity type
	 * completely depends on the integrity of the association to which its associated to.
	 * @param navigationProperty
	 * @return {@link WmEntityType} instance of the associated entity type
	 */
	protected WmEntityType addNavigationProperty(WmNavigationProperty navigationProperty) {
		// Called by associations when wiring up; removal relies on the same equals.
		this.navigationProperties.add(navigationProperty);
		return this;
	}
	
	/**
	 * Removes an existing navigation property. The navigation property being deleted to the entity type
	 * completely depends on the removal of its associated association to which its associated to.
	 * @param navigationProperty
	 * @return {@link WmEntityType} instance of the associated entity type
	 */
	protected WmEntityType removeNavigationProperty(WmNavigationProperty navigationProperty) {
		this.navigationProperties.remove(navigationProperty);
		return this;
	}
	
	
	/**
	 * Returns the navigation property.
	 * @param name
	 * @return {@link WmNavigationProperty} if found or null otherwise.
	 */
	public WmNavigationProperty getNavigationProperty(final String name) {
		final Iterator<WmNavigationProperty> propertyIterator = this.navigationProperties.iterator();
		boolean found = false;
		WmNavigationProperty property = null;
		
		// First match by name wins; a null name returns null.
		while(propertyIterator.hasNext() && !found){
			property = propertyIterator.next();
			found = property.getName().equals(name);
		}
		
		if(found) {
			return property;
		}
		
		return null;
	}
	
	
	@Override
	public boolean equals( Object o ) {
		// Equality and hash use only the name, so two instances named the same are equal.
		// WmAssociationEnd.setEntityType relies on this to skip no-op changes.
		if ( this == o ) {
			return true;
		}
		
		if ( !(o instanceof WmEntityType) ) {
			return false;
		}
		
		final WmEntityType that = (WmEntityType) o;
		
        // Returns true if the names are equal or both are null
        return this.name != null ? this.name.equals( that.name ) : that.name == null;
		
	}
	
	@Override
	public int hashCode() {
        // A null name hashes to 0, matching equals treating two null names as equal.
        return this.name != null ? this.name.hashCode() : 0;
	}
	
	/**
	 * Association ends observing this type throw on ENTITY_TYPE_DELETE, so a type used in an
	 * association cannot be deleted.
	 */
	protected void prepareForDelete() throws OperationNotPermittedException {
		
		ElementChange change = new ElementChange(ElementChange.ChangeType.ENTITY_TYPE_DELETE, null);
		
		try{
			this.setChanged();
			this.notifyObservers(change);
		}catch(ODataRuntimeException ore) {
			throw new OperationNotPermittedException(ore);
		}
		
	}
	
	@Override
	public void update(Observable ob, Object arg) {
		final ElementChange change = (ElementChange)arg;
		String changedPropertyName = null;
		
		switch(change.getChangeType()) {
			case PROPERTY_RENAME:
				// The change carries the proposed name; an existing property with it vetoes the
				// rename by throwing.
				changedPropertyName = (String)change.getChangedValue();
				//Check the name exists in the properties
				WmAbstractProperty property = this.getProperty(changedPropertyName);
				
				if(property != null) {
					// Property with that name exists already, renaming of the property is not allowed.
					throw new ODataRuntimeException(this._bundle.getString("0901.006"), new Object[]{changedPropertyName});
				}
				break;
			default:
		}
	}
	
	@Override
	public void validate(WmODataSchema schema) throws ValidationException {
		this.validator.validate(this, schema);
	}

}
