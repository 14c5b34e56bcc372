package com.zallador.is.odata.elements;

/**
 * Association change object.
 */
class AssociationEndChange {

	private ChangeType changeType;

	private WmEntityType changedEntity;

	private String changedEntityName;

	private WmAssociationMultiplicity changedMultiplicity;

	private String existingEntityName;

	/**
	 * Get the new {@link WmEntityType} name
	 */
	public String getChangedEntityName() {
		return changedEntityName;
	}

	/**
	 * Which field carries the change depends on the type: ENTITY_TYPE_CHANGE uses changedEntity,
	 * ENTITY_TYPE_RENAME uses changedEntityName, and MULTIPLICITY_CHANGE uses changedMultiplicity,
	 * as read by WmAssociation.update.
	 */
	enum ChangeType {
		ENTITY_TYPE_RENAME, ENTITY_TYPE_CHANGE, MULTIPLICITY_CHANGE
	}

	AssociationEndChange(ChangeType changeType, WmEntityType changedEntity,
			WmAssociationMultiplicity changedMultiplicity,
			String changedEntityName, String existingEntityName) {
		this.changeType = changeType;
		this.changedEntity = changedEntity;
		this.changedEntityName = changedEntityName;
		this.changedMultiplicity = changedMultiplicity;
		this.existingEntityName = existingEntityName;
	}

	/**
	 * @return the kind of the change
	 */
	public ChangeType getChangeType() {
		return changeType;
	}

	/**
	 * @return the new value of the change
	 */
	public WmEntityType getChangedValue() {
		return changedEntity;
	}

	/**
	 * @return the existing value of the change
	 */
	public String getExistingEntityName() {
		return existingEntityName;
	}

	public WmAssociationMultiplicity getChangedMultiplicity() {
		return changedMultiplicity;
	}
}
