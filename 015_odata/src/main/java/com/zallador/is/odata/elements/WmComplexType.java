package com.zallador.is.odata.elements;

import com.zallador.is.odata.ODataRuntimeException;
import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.external.WmEntityExternalDetail;
import com.zallador.is.odata.validator.IComplexTypeValidator;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

/**
 * <p>
 * This class represents a complex type, a OData type whose properties can be any OData primitive or complex type. It has a name
 * , a unique name within a namespace must be provided on construction. It can have a collection
 * of {@link WmAbstractProperty} that returns unmodifiable collection on {@link WmComplexType#getProperties()}. 
 * It gets the validator that would be used for validation tasks on construction time, thru {@link WmComplexType#setValidator(IComplexTypeValidator)}

<br/><br/>
<b>REST Representation - For Complex Types Section in metadata</b><br/>

 * 	<pre>{@code
 *<ComplexType Name="Food">
<Property Name="Name" Type="Edm.String" Nullable="false">
<Facets convert={@link True} hidden={@link False} key={@link False} schemaupdatable={@link True} updatable={@link True}>
<Value>New Food</Value>
<Values look-up="{@link False}" object="{@link False}">
<Nillable>{@link False}</Nillable></Facets></Property>
<Property Name="Type" Type="Edm.Int32">
<Facets convert={@link True} hidden={@link False} key={@link False} schemaupdatable={@link True} updatable={@link True}>
<Value>0</Value>
<Values look-up="{@link False}" object="{@link False}">
<Nillable>{@link True}</Nillable></Facets></Property></ComplexType>
 *   }</pre><br/>
	
<b>Design Time Representation - Complex Types in Server Complex nodes</b>

	<pre>{@code
	
	<Folder name="myOwn">
		<Folder name="SG7"/>
		<value name="Name">myOwn</value>
	</Folder>
	
		}</pre><br/>
		
<b>Design Time Representation - Complex type associated with a scalar property in Declaration</b>

	<pre>{@code
	
	<Folder name="Name">
		<value name="Com.copyProperties">{@link Boolean#TRUE}</value>
		<value name="Facets">{@link Boolean#FALSE}</value>
		<value name="Level">0</value>
		<value name="OdataType">106</value>
		<value name="Type">myOwn</value>
		<value name="constraints">false</value>
		<value name="derivedFrom">false</value>
		<value name="isContainerKey">false</value>
		<value name="isPrivate">false</value>
		<value name="isVirtual">false</value>
		<value name="navHierarchy">false</value>
		<value name="nillable">{@link Boolean#FALSE}</value>
		<value name="publishOnly">false</value>
		<value name="required">false</value>
		<value name="sapSemantic">none</value>
		<value name="schemaupdatable">{@link Boolean#FALSE}</value>
		<value name="tableEquivalence">false</value>
		<value name="tableInclusion">false</value>
		<value name="writeEquivalence">false</value>
	</Folder>
	
		}</pre><br/>
		
	<b>Design Time Representation - Complex type associated with a complex property in Declaration(If any of the underlying complex type properties are
	complex the representation will show that too)</b>
	
		<pre>{@code
	
    <Folder name="Age">
		<value name="Com.copyProperties">true</value>
		<value name="Facets">false</value>
		<value name="Level">{@link Integer#ZERO}}/value>
		<value name="OdataType">{@link Integer#ZERO}/value>
		<value name="Type">PerformanceRatingMessages</value>
		<value name="constraints">false</value>
		<value name="derivedFrom">false</value>
		<value name="isContainerKey">false</value>
		<value name="isPrivate">false</value>
		<value name="isVirtual">false</value>
		<value name="navHierarchy">false</value>
		<value name="publishOnly">false</value>
		<value name="required">false</value>
		<value name="sapSemantic">none</value>
		<value name="tableEquivalence">false</value>
		<value name="tableInclusion">false</value>
		<value name="writeEquivalence">false</value>
	</Folder>
</Document>
	
		}</pre>
 * </p>  
 */
public abstract class WmComplexType extends Observable implements Type, Observer {

	protected String name;
	protected WmNamespace namespace;
	protected LinkedList<WmAbstractProperty> properties;
	/**
	 * Null until setValidator runs. setName, addProperty, movePropertyTo and validate all call it,
	 * so set it first.
	 */
	protected IComplexTypeValidator validator;
	protected WmEntityExternalDetail externalDetail;

	protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";

	private ResourceBundle _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);
	
	/**
	 * Constructor
	 * @param name
	 */
	protected WmComplexType(String name) {
		// Namespace starts null; setNamespace later pushes it to properties already added.
		this.name = name;
		this.properties = new LinkedList<WmAbstractProperty>();
	}

	/**
	 * Constructor
	 * @param name
	 * @param externalDetail
	 */
	public WmComplexType(String name, WmEntityExternalDetail externalDetail) {
		this(name);
		this.externalDetail = externalDetail;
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
	public void setName(String name) throws OperationNotPermittedException {
		if ( name != null ) {
			// A null name is ignored, and an unchanged name sends no notification.
			if ( !this.name.equals(name) ) {
				
				// Validation runs first, then observers. Either may veto by throwing; both are
				// wrapped as OperationNotPermittedException and the name is left unchanged.
				this.setChanged();
				
				try {
					this.validator.validateName(name);
					this.notifyObservers(new ElementChange(ElementChange.ChangeType.COMPLEX_TYPE_RENAME,name) );
				} catch (ValidationException ve) {
					// Throw concrete exception with all the messages -  Name validation error 
					throw new OperationNotPermittedException(ve);
				}catch(ODataRuntimeException ore) {
					throw new OperationNotPermittedException(ore);
				}
				
				this.clearChanged();
				
				// Assigned only after notifying, so observers still read the old name through
				// getName.
				this.name = name;
			}
		}	
	}

	/**
	 * Internal sets the namespace for the complex type and properties. If entity gets added to a
	 * schema the namespaces get propagated to the all the properties
	 * @param namespace Each complex type belongs to a namespace.
	 */
	protected WmComplexType setNamespace(WmNamespace namespace) {
		this.namespace = namespace;
		
		// Properties added later get the namespace in addProperty instead.
		for(final WmAbstractProperty sp : this.properties) {
			sp.setNamespace(this.namespace);
		}
		
		return this;
	}

	/**
	 * returns the namespace to which this complex type belongs to
	 * @return namespace of the complex type
	 */
	public WmNamespace getNamespace() {
		return this.namespace;
	}

	/**
	 * Sets the validator, validator might differ between an imported complex type
	 * and a dynamic one, that's why a validator is "instantiated" and registered as its
	 * validator
	 * @param validator
	 * @return current instance of the complex type
	 */
	protected abstract WmComplexType setValidator(IComplexTypeValidator validator);
	
	/**
	 * Gets a unmodifiable list of properties for the complex type
	 * @return unmodifiable list of properties
	 */
	public Collection<WmAbstractProperty> getProperties() {
		// A read-only live view: later adds and removals show through it.
		return Collections.unmodifiableCollection(this.properties);
	}
	
	/**
	 * Gets a property for a given name
	 * @param name
	 * @return property if its found, null otherwise
	 */
	public WmAbstractProperty getProperty(String name) {
		boolean found = false;
		WmAbstractProperty property = null;
		final Iterator<WmAbstractProperty> simplePropertyIterator = this.properties.iterator();
		
		// Linear scan where the first match wins. A null name matches nothing and returns null,
		// and property names must be non-null.
		while(simplePropertyIterator.hasNext() && !found){
			property = simplePropertyIterator.next();
			found = property.getName().equals(name);
		}
		
		if(found) {
			return property;
		}
		
		return null;
	}

	
	
	/**
	 * Adds a new complex property to the complex type
	 * @param complexProperty
	 * @return instance of the complex type
	 * @throws ValidationException 
	 */
	public WmComplexType addProperty(WmComplexProperty complexProperty) throws ValidationException {
		//Validate first and then add it
		this.validator.onAddProperty(this, complexProperty);
		// Reached only if the validator accepted. The type then observes the property, so rename
		// collisions are checked in update.
		complexProperty.setNamespace(this.namespace);
		this.properties.add(complexProperty);
		complexProperty.addObserver(this);
		
		return this;
	}
	
	/**
	 * Adds a new complex property to the complex type in a particular index
	 * @param index
	 * @param property
	 * @return instance of the complex type
	 * @throws ValidationException 
	 */
	public WmComplexType addProperty(int index, WmComplexProperty property) throws ValidationException {
		//Validate first and then add it
		this.validator.onAddProperty(this, property);
		property.setNamespace(this.namespace);
		// Index must be 0..size. Out of range throws IndexOutOfBoundsException after the namespace
		// has already been set.
		this.properties.add(index, property);
		property.addObserver(this);
		
		return this;
	}
	
	/**
	 * Moves a complex property of the complex type to a particular index
	 * @param index
	 * @param property
	 * @return instance of the complex type
	 * @throws ValidationException 
	 */
	public WmComplexType movePropertyTo(int index, WmComplexProperty property) throws ValidationException {
		//Validate first and then move it
		this.validator.onMoveProperty(this, property, index);
		// Index applies to the list after removal: moving A to 2 in [A, B, C] gives [B, C, A].
		this.properties.remove(property);
		this.properties.add(index, property);
		
		return this;
	}
	
	/**
	 * Adds a new property.
	 * @param scalarProperty
	 * @return instance of the complex type
	 * @throws ValidationException 
	 */
	public WmComplexType addProperty(WmScalarProperty scalarProperty) throws ValidationException {
		//Validate first and then add it
		this.validator.onAddProperty(this, scalarProperty);
		scalarProperty.setNamespace(this.namespace);
		this.properties.add(scalarProperty);
		scalarProperty.addObserver(this);
		
		return this;
	}
	
	/**
	 * Adds a new property in a particular index.
	 * @param index
	 * @param property
	 * @return instance of the complex type
	 * @throws ValidationException 
	 */
	public WmComplexType addProperty(int index, WmScalarProperty property) throws ValidationException {
		//Validate first and then add it
		this.validator.onAddProperty(this, property);
		property.setNamespace(this.namespace);
		// Same ordering and index range as the complex-property overload above.
		this.properties.add(index, property);
		property.addObserver(this);
		
		return this;
	}
	
	/**
	 * Moves a property to a particular index.
	 * @param index
	 * @param property
	 * @return instance of the complex type
	 * @throws ValidationException 
	 */
	public WmComplexType movePropertyTo(int index, WmScalarProperty property) throws ValidationException {
		//Validate first and then move it
		this.validator.onMoveProperty(this, property, index);
		// Same removal-then-insert order as the complex-property overload.
		this.properties.remove(property);
		this.properties.add(index, property);
		
		return this;
	}
	
	/**
	 * Removes the property
	 * @param property: Property to be removed
	 * @return instance of the complex type
	 */
	public WmComplexType removeProperty(WmAbstractProperty property) {
		this.properties.remove(property);
		// Detaching stops rename notifications from a property no longer in this type.
		property.deleteObserver(this);
		
		return this;
	}	
	
	/**
	 * Removes the property
	 * @param name: Name of the property
	 * @return instance of the complex type
	 */
	public WmComplexType removeProperty(String name) {
		// getProperty returns null when no property has the name; nothing is removed then.
		WmAbstractProperty propertyToBeRemoved = this.getProperty(name);
		if(propertyToBeRemoved != null) {
			this.removeProperty(propertyToBeRemoved);
			propertyToBeRemoved.deleteObserver(this);
		}
		
		return this;
	}
	
	/**
	 * Complex properties using this type veto by throwing in their update, and the veto becomes
	 * OperationNotPermittedException.
	 */
	protected final void prepareForDelete() throws OperationNotPermittedException {
		
		ElementChange change = new ElementChange(ElementChange.ChangeType.COMPLEX_TYPE_DELETE, null);
		
		try {
			// Observable ignores notifyObservers unless the changed flag is set, and clears it
			// when notifying.
			this.setChanged();
			this.notifyObservers(change);
		}catch(ODataRuntimeException ore) {
			throw new OperationNotPermittedException(ore);
		}
		
	}

	@Override
	public void update(Observable ob, Object arg) {
		final ElementChange change = (ElementChange)arg;
		// The cast happens before the switch, so every change received must carry a String or null
		// value.
		String changedPropertyName = (String)change.getChangedValue();
		switch(change.getChangeType()) {
			// The change carries the proposed name. If a property already has it, throwing vetoes
			// the rename.
			case PROPERTY_RENAME:
				//Check the name exists in the properties
				WmAbstractProperty property = this.getProperty(changedPropertyName);
				
				if(property != null) {
					//Property with that name exists already, renaming of the property is not allowed.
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
