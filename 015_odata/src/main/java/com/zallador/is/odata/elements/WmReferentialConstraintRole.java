package com.zallador.is.odata.elements;

import com.zallador.is.odata.ODataRuntimeException;
import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;

import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

/**
 * Defines a <PrincipalRole> or a <DependentRole> of a ReferentialConstraint.
 * Every PrincipleRole and DependentRole has a reference to its associationEnd and has a referencial list of properties. 
 * Every PrincipleRole or DependentRole is also an observer of changes of those properties, 
 * including changes of the referred associationEnd.
 *
 */
public abstract class WmReferentialConstraintRole implements WmODataElement, Observer {

	protected WmAssociationEnd associationEnd;
	protected WmReferentialConstraintRoleType roleType;
	private LinkedHashSet<WmProperty> propertyRefs;
	/*
	 * the bundle will be used to extract the error and warning messages
	 * that can be displayed to the user
	 */
	protected final static String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";
	private ResourceBundle _bundle; 
	
	
	/**
	 * Constructs a new ReferentialConstraintRole object with the associationEnd 
	 * and referential list of properties.
	 * 
	 * @param associationEnd
	 * @param roleType
	 */
	protected WmReferentialConstraintRole(WmAssociationEnd associationEnd, WmReferentialConstraintRoleType roleType)
	{	
		propertyRefs = new LinkedHashSet<WmProperty>();
		
		// load the default message bundle
		_bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);
		
		this.associationEnd =associationEnd;
		// Registering here lets an entity type change on the end clear the property refs. A null
		// associationEnd throws NullPointerException at this line, although getRoleName tolerates
		// null.
		associationEnd.addObserver(this);
		this.roleType = roleType;
	}	
	
	/**
	 * Gets the roleType of this referentialConstaintRole.
	 * @return
	 */
	public WmReferentialConstraintRoleType getRoleType()
	{
		return roleType;
	}
	
	
	/**
	 * Returns the associationEnd of this role.
	 */
	
	public WmAssociationEnd getAssociationEnd()
	{
		return associationEnd;
	}

	
	/**
	 * Return the role name of the associationEnd
	 */
	
	public String getRoleName()
	{
		return associationEnd == null ? "" : associationEnd.getRole();
	}

	public LinkedHashSet<WmProperty> getPropertyRefs() {
		return propertyRefs;
	}
	
	
	/**
	 * Add a key property to the property refs
	 * 
	 * @param property
	 */
	public void addPropertyRef(WmProperty property)
	{
		// Only key properties may be referenced. The role then observes each one so that later key
		// changes or deletions are rejected in update.
		if (property.isKey)
		{
			// The LinkedHashSet keeps insertion order and ignores a property that is already
			// present.
			propertyRefs.add(property);
			property.addObserver(this);	
			
		} else {
			
			// raise an exception. Non key properties cannot be added as propertyRef
			throw new ODataRuntimeException(_bundle.getString("0901.021"));
		}
	}
	
	
	/**
	 * Remove a propertyRef from the propertyRefs
	 * 
	 * @param property
	 */
	public void removePropertyRef(WmProperty property)
	{
		propertyRefs.remove(property);
		// The observer is detached even if the property was never in the set.
		property.deleteObserver(this);	
	}
	
	
	/**
	 * Remove all property refs 
	 */
	public void removePropertyRefs()
	{
		// Observers are detached before clearing, so removed properties no longer call back into
		// this role.
		for(WmProperty property: propertyRefs )
		{
			property.deleteObserver(this);
		}
		
		propertyRefs.clear();
	}
	
	
	@Override
	public String getName() {
		return null;
		
	}
	@Override
	public void setName(String property) throws OperationNotPermittedException {}
	@Override
	public void validate(WmODataSchema schema) throws ValidationException {}

	/**
	 * Observer update mechanism. Called when the property of AssociationEnd has changed: set the entityType 
	 * or when property of the Property, on which ReferentialConstraintRole has been build, has changed: key
	 */
	@Override
	public void update(Observable o, Object arg) 
	{
		
		if (arg instanceof ElementChange ) 
		{
			ElementChange change = (ElementChange) arg;
			
			switch(change.getChangeType())
			{
				// Throwing from update sends the unchecked exception back to the code that
				// notified, so the key change on a referenced property does not complete normally.
				case PROPERTY_KEY_CHANGE:
					// changing the key state of a referenced property is not allowed
					throw new ODataRuntimeException(_bundle.getString("0901.020"));
					
				case PROPERTY_DELETE:
					throw new ODataRuntimeException(_bundle.getString("0901.019"));
				default:
					break;
			}
		}
		
		else if (arg instanceof AssociationEndChange) 
		{
			AssociationEndChange changeAssociation = (AssociationEndChange) arg;
			
			// The cast runs before the change type is checked, so any AssociationEndChange must
			// carry a WmEntityType or null.
			WmEntityType changedEntity = changeAssociation.getChangedValue();		
			
			boolean isEndChanged = false;

			// Only a change coming from this role's own end is applied. Notifications from other
			// observables have no effect.
			if ( o == associationEnd ) {
				isEndChanged = true;
			}
			
			switch(changeAssociation.getChangeType())
			{	
				case ENTITY_TYPE_CHANGE:
					if ( isEndChanged )
					{
						associationEnd.entityType = changedEntity;	
						
						// since the entity type of the associationEnd has changed, 
						// all the property refs must be removed
						removePropertyRefs();
					}

				// There is no break after ENTITY_TYPE_CHANGE, but falling through into default
				// only exits the switch.
				default:
					break;
			}
		}	
	}
}
