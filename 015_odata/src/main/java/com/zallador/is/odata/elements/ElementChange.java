package com.zallador.is.odata.elements;

/**
 * Object to hold the changes in the OData elements.
 *
 *
 */
class ElementChange {
	private ChangeType changeType;
	/**
	 * Its meaning depends on changeType: the new name String for PROPERTY_RENAME, and null for
	 * PROPERTY_DELETE.
	 */
	private Object changedValue;

	enum ChangeType {

		PROPERTY_DELETE,

		PROPERTY_KEY_CHANGE,

		PROPERTY_RENAME,

		COMPLEX_TYPE_RENAME,

		COMPLEX_TYPE_DELETE,

		/**
		 * Rename the namespace entity in the {@link WmODataSchema}.<br>
		 */
		ENTITY_TYPE_RENAME_FOR_SCHEMA, 
		
		/**
		 * Rename the associated {@link WmEntityType}.<br>
		 */
		ENTITY_TYPE_RENAME_FOR_ASSOC, 
		
		ENTITY_TYPE_DELETE
	}

	ElementChange(ChangeType changeType, Object changedValue) {
		this.changeType = changeType;
		this.changedValue = changedValue;
	}

	/**
	 * @return the kind of the change
	 */
	ChangeType getChangeType() {
		return changeType;
	}

	/**
	 * 
	 * @return the new value of the change
	 */
	Object getChangedValue() {
		return changedValue;
	}
}
