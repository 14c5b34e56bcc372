package com.zallador.is.odata.elements;

import com.zallador.is.odata.ODataRuntimeException;
import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;

import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

/**
 * This class represents the association end of an association. There are two types
 * of association ends. They are From End and To End.
 * Multiplicity can be either 0..1, 1, or * and can be represented by using {@link WmAssociationMultiplicity} Enum.
 * An association end is created by providing an {@link WmEntityType} and a {@link WmAssociationMultiplicity}.</br></br>
 * 
 * OnDelete action that can be applied. They are CASCADE and NONE</br></br>
 * 
 * <b>REST Representation - For Association*Ends section in the metadata</b></br>
 * <pre>{@code 
    <End Type="WM.MODULE." Multiplicity="1" Role="Category__Product_Collection" />
  	<OnDelete Action="CASCADE"/>
   } </pre></br>
 * <b>Design Time Representation of an Association End</b></br>
 * <pre>{@code 
    <Folder name="FromEndName">
	<value name="Role">Category__Product_Collection</value>
	<value name="Multiplicity">1</value>
	<value name="OnDelete">CASCADE</value>
	<Record name="EntityType" nsName="Type">WM.MODULE.Category</Record>
      </Folder>
   } </pre>
 */

public class WmAssociationEnd extends Observable implements WmODataElement, Observer {

	protected WmEntityType entityType;
	protected WmAssociationMultiplicity multiplicity;
	protected String role;
	protected OnDelete onDeleteAction;

	protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";
	private final ResourceBundle _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);


	/**
	 * Constructor
	 * @param entityType: Entity Type of the association end
	 * @param multiplicity: Multiplicity of the association end
	 */
	public WmAssociationEnd(WmEntityType entityType, WmAssociationMultiplicity multiplicity) {
		// Role and OnDelete stay null until set. The entity type must be non-null, since both
		// setters dereference it.
		super();

		this.entityType = entityType;
		this.multiplicity = multiplicity;

	}

	/**
	 * Sets the entity
	 * @param changedEntityType
	 */
	public void setEntityType(WmEntityType changedEntityType) {	
		// A null argument is ignored. Equality is by entity type name, so another instance with
		// the same name counts as no change.
		if (changedEntityType != null) {
			if (!this.entityType.equals(changedEntityType)) {
				// Observers are told before the field changes, so they can still read the old
				// type. The change carries the new type and the old name.
				this.setChanged();
				AssociationEndChange associationChange = new AssociationEndChange(AssociationEndChange.ChangeType.ENTITY_TYPE_CHANGE, changedEntityType, null, null, this.entityType.getName());
				this.notifyObservers(associationChange);

				this.entityType = changedEntityType;
			}//else no changes in Entity Type hence do nothing
		}
	}

	/**
	 * Returns the entity type
	 * @return
	 */
	public WmEntityType getEntityType()	{
		return this.entityType;
	}


	public void setMultiplicity(WmAssociationMultiplicity updatedMultiplicity) {
		if (updatedMultiplicity != null) {
			// Enum constants compare by identity. Observers are notified while the old
			// multiplicity is still set.
			if (this.multiplicity != updatedMultiplicity) {
				this.setChanged();
				AssociationEndChange associationChange = new AssociationEndChange(AssociationEndChange.ChangeType.MULTIPLICITY_CHANGE, null, updatedMultiplicity, null, this.entityType.getName());
				this.notifyObservers(associationChange);

				this.multiplicity = updatedMultiplicity;
			}//else no changes in Multiplicity hence do nothing			
		}
	}

	public WmAssociationMultiplicity getMultiplicity() {
		return this.multiplicity;
	}

	/**
	 * Package visibility. Called when the association ends are associated
	 * to set the role
	 * @param role
	 */
	void setRole(String role) {
		this.role = role;
	}

	/**
	 * Returns the role of the association end
	 * @return
	 */
	public String getRole() {
		return this.role;
	}

	/**
	 * Returns the OnDelete action, null if none set
	 * @return
	 */
	public OnDelete getOnDeleteAction()	{
		return this.onDeleteAction;
	}

	/**
	 * Set the OnDelete action
	 * @param onDeleteAction
	 */
	public void setOnDeleteAction(OnDelete onDeleteAction) {
		this.onDeleteAction = onDeleteAction;
	}

	/**
	 * toString returns the metadata text, not the constant name: CASCADE prints as "Cascade".
	 */
	public enum OnDelete {
		CASCADE("Cascade"), NONE("None");

		private String value;

		private OnDelete(String value) {
			this.value = value;
		}		

		/**
		 * Returns the {@link OnDelete} based on the string passed
		 * @param value
		 * @return
		 */
		public static OnDelete getOnDelete(String value) {
			// Matches the text form, case-sensitive: "Cascade" gives CASCADE, while "CASCADE" or
			// null gives null.
			OnDelete[] values = OnDelete.values();
			String val = null;

			for (OnDelete eachValue : values) {
				val = eachValue.toString();

				if ((val.equals(value)) || (val.equals(value))) {
					return eachValue;
				}

			}

			return null;
		}

		public	String toString() {
			return this.value;
		}

		/**
		 * Returns the value of the OnDelete enum
		 * @return
		 */
		public String getOnDeleteValue() {
			return this.value;
		}

		/**
		 * Returns all the values the OnDelete enum
		 * @return
		 */
		public static String[] getAllOnDeleteValues() {
			// Follows declaration order, giving {"Cascade", "None"}.
			OnDelete[] values = OnDelete.values();
			String val = null;
			String[] stringValues = new String[values.length];
			int count = 0;

			for (OnDelete eachValue : values) {
				val = eachValue.toString();
				stringValues[count] = val;
				count++;
			}

			return stringValues;
		}

	}

	@Override
	public String getName() {
		// Place holder --  Empty Block
		return null;
	}

	@Override
	public void setName(String name) throws OperationNotPermittedException {
		// Place holder --  Empty Block
	}

	@Override
	public void validate(WmODataSchema schema) throws ValidationException {
		// Place holder --  Empty Block
	}

	@Override
	public void update(Observable ob, Object arg) {
		// Every change sent here must be an ElementChange, or the cast fails.
		ElementChange change = (ElementChange) arg;

		switch(change.getChangeType()) {
		// Thrown inside the entity type's notification, this vetoes its deletion; prepareForDelete
		// wraps it as OperationNotPermittedException.
		case ENTITY_TYPE_DELETE:
			//Throw an exception when the entity is deleted when it is in the context of an association
			throw new ODataRuntimeException(this._bundle.getString("0901.015"));
		case ENTITY_TYPE_RENAME_FOR_ASSOC:
			{

				// Forwarded to the association with both names. The entity type still holds the
				// old name, because it renames itself only after notifying.
				String newEntityName = (String)change.getChangedValue();
				this.setChanged();

				String existingEntityName = this.entityType.getName();
				AssociationEndChange associationEndChange = new AssociationEndChange(AssociationEndChange.ChangeType.ENTITY_TYPE_RENAME, null, null, newEntityName, existingEntityName);
				this.notifyObservers(associationEndChange);
				break;
			}
		default:
		}
	}

}
