package com.zallador.is.odata.elements;

import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.validator.IAssociationValidator;

import java.util.Observable;
import java.util.Observer;

/**
 * Represents an Association between two {@link WmEntityType}s.<br>
 * Associations are implemented as 2 {@link WmAssociationEnd} - each end's
 * {@link WmAssociationEnd#getEntityType()} represents the {@link WmEntityType}
 * the Association refers to.<br>
 *
 *
 */

public abstract class WmAssociation implements WmODataElement, Observer {

	/**
	 * Equality and hashCode use only this name; the name from setName is overwritten whenever the
	 * subclass re-runs associate.
	 */
	protected String name;

	protected AssociationType associationType;

	protected WmAssociationEnd thisEnd;

	protected WmAssociationEnd thatEnd;

	protected IAssociationValidator validator;

	protected WmReferentialConstraint constraint;

	/**
	 * Construct a new WmAssociation with {@link WmAssociationEnd}s associated to
	 * each {@link WmEntityType}
	 * 
	 * @param thisEnd
	 *            {@link WmAssociationEnd} of "this" {@link WmEntityType}
	 * @param thatEnd
	 *            {@link WmAssociationEnd} of "that" {@link WmEntityType}
	 */
	public WmAssociation(WmAssociationEnd thisEnd, WmAssociationEnd thatEnd) {
		this.thisEnd = thisEnd;
		this.thatEnd = thatEnd;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) throws OperationNotPermittedException {
		this.name = name;
	}

	/**
	 * Get "this" {@link WmAssociationEnd} of the WmAssociation
	 * 
	 * @return WmAssociationEnd
	 */
	public WmAssociationEnd getThisEnd() {
		return thisEnd;
	}

	/**
	 * Get "that" {@link WmAssociationEnd} of the WmAssociation
	 * 
	 * @return WmAssociationEnd
	 */
	public WmAssociationEnd getThatEnd() {
		return thatEnd;
	}

	public AssociationType getAssociationType() {
		return associationType;
	}

	/**
	 * set a {@link WmReferentialConstraint} on the {@link WmAssociationEnd} of
	 * this {@link WmAssociation}
	 * 
	 * @param constraint
	 *            The {@link WmReferentialConstraint} to be set
	 */
	public WmAssociation setReferentialConstraint(
			WmReferentialConstraint constraint) throws ValidationException {
		// A null constraint is ignored and any existing one is kept. associate() runs again on
		// each call and returns this. The dependent side then observes thatEnd, and the principal
		// side observes thisEnd.
		if (constraint != null) {
			if (this.constraint != null) {
				this.thatEnd.deleteObserver(this.constraint.getDependent());
				this.thisEnd.deleteObserver(this.constraint.getPrincipal());
			}
			this.constraint = constraint;
			this.associate().getThatEnd()
					.addObserver(this.constraint.getDependent());
			this.associate().getThisEnd()
					.addObserver(this.constraint.getPrincipal());
		}
		return this;
	}

	/**
	 * removes a {@link WmReferentialConstraint} set on this
	 * {@link WmAssociation}
	 * 
	 * @return WmAssociation with constraint removed.
	 * @throws ValidationException
	 */
	public WmAssociation removeReferentialConstraint() throws ValidationException {
		// Requires a constraint to be set; with none, the getDependent call fails with
		// NullPointerException.
		this.associate().getThatEnd()
				.deleteObserver(this.constraint.getDependent());
		this.associate().getThisEnd()
				.deleteObserver(this.constraint.getPrincipal());
		this.constraint = null;
		return this;
	}

	/**
	 * get the {@link WmReferentialConstraint} on this {@link WmAssociation}
	 * 
	 * @return WmReferentialConstraint on the Association.
	 */
	public WmReferentialConstraint getReferentialConstraint() {
		return this.constraint;
	}

	/**
	 * Remove the association between the ends
	 */
	abstract WmAssociation disassociate();

	/**
	 * Establish the association between the ends
	 */
	abstract WmAssociation associate();

	/**
	 * Example: an entity named Order at a MANY end gives Orders; at any other multiplicity it
	 * gives Order. No other pluralisation is applied.
	 */
	String generateNavigationPropertyName(WmAssociationEnd end) {
		StringBuffer navPropertyName = new StringBuffer(end.getEntityType()
				.getName());
		if (end.getMultiplicity() == WmAssociationMultiplicity.MANY) {
			navPropertyName = navPropertyName.append('s');
		}
		return navPropertyName.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WmAssociation))
			return false;

		WmAssociation that = (WmAssociation) o;

		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (name != null ? name.hashCode() : 0);
	}

	/**
	 * The role is this end's entity name, pluralised by the other end's multiplicity. For example,
	 * Customer with a MANY other end gives Customers.
	 */
	protected String getEndRole(WmAssociationEnd thisEnd,
			WmAssociationEnd thatEnd) {
		StringBuilder builder = new StringBuilder(thisEnd.getEntityType()
				.getName());
		if (thatEnd.getMultiplicity() == WmAssociationMultiplicity.MANY) {
			builder.append('s');
		}
		return builder.toString();
	}

	public enum AssociationType {
		BIDIRECTIONAL("Bidirectional"), UNIDIRECTIONAL("Unidirectional");

		private String value;

		private AssociationType(String value) {
			this.value = value;
		}

		/**
		 * Matches the display text rather than the constant name, so Bidirectional finds
		 * BIDIRECTIONAL; unknown or null text returns null.
		 */
		public static AssociationType getAssociationType(String value) {
			for (AssociationType eachValue : AssociationType.values()) {
				if (eachValue.toString().equals(value)) {
					return eachValue;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return value;
		}

		/**
		 * Gets the display name of this enumeration value.
		 * 
		 * @return the name of the enum as a string
		 */
		public String getAssociationTypeValue() {
			return value;
		}

		/**
		 * Gets the display names of all {@code AssociationType}
		 * enumeration values.
		 * 
		 * @return the list of enum names
		 */
		public static String[] getAllAssociationTypeValues() {
			AssociationType[] values = values();
			String[] stringValues = new String[values.length];
			int count = 0;
			for (AssociationType eachValue : values) {
				stringValues[count] = eachValue.toString();
				count++;
			}
			return stringValues;
		}
	}

	/**
	 * Receive {@link AssociationEndChange} objects from the association ends
	 * and re-associate the ends with the changed values.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// arg must be an AssociationEndChange, otherwise the cast fails.
		AssociationEndChange change = (AssociationEndChange) arg;
		WmEntityType changedEntity = change.getChangedValue();
		String changedEntityName = change.getChangedEntityName();
		WmAssociationMultiplicity changedMultiplicity = change.getChangedMultiplicity();
		// Only an Observable identical to thisEnd counts as thisEnd; any other counts as thatEnd.
		// Fields are edited between disassociate and associate, so links are removed under the old
		// names and rebuilt under the new ones.
		boolean isThisEndChanged = false;
		if (o == thisEnd) {
			isThisEndChanged = true;
		} else {
			isThisEndChanged = false;
		}

		// Disassociate
		this.disassociate();

		// Association Changes and updations
		switch (change.getChangeType()) {
		case ENTITY_TYPE_CHANGE:
			if (isThisEndChanged) {
				// A new entity makes the property refs on that side of the constraint stale, so
				// they are cleared; renames and multiplicity changes keep them.
				thisEnd.entityType = changedEntity;
				if(this.constraint!=null)
					this.constraint.getPrincipal().removePropertyRefs();
			} else {
				thatEnd.entityType = changedEntity;
				if(this.constraint!=null)
					this.constraint.getDependent().removePropertyRefs();
			}
			break;
		case ENTITY_TYPE_RENAME:
			if (isThisEndChanged) {
				// Renames the shared entity object in place, so every other holder of it sees the
				// new name.
				thisEnd.entityType.name = changedEntityName;
			} else {
				thatEnd.entityType.name = changedEntityName;
			}
			break;
		case MULTIPLICITY_CHANGE:
			if (isThisEndChanged) {
				thisEnd.multiplicity = changedMultiplicity;
			} else {
				thatEnd.multiplicity = changedMultiplicity;
			}
			break;
		}

		// associate again
		this.associate();
	}

	protected abstract WmAssociation setValidator(IAssociationValidator validator);

	@Override
	public void validate(WmODataSchema schema) throws ValidationException {
		// Requires a validator to be set first.
		validator.validate(this, schema);
	}
}
