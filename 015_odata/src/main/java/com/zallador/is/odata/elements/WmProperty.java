package com.zallador.is.odata.elements;

import com.zallador.is.odata.external.WmPropertyExternalDetail;

/**
 * A scalar property of an entity type, which may be part of the entity key.
 */
public abstract class WmProperty extends WmScalarProperty {

	protected boolean isKey;

	protected WmProperty(String name, Type type) {
		super(name, type);
	}

	protected WmProperty(String name, Type type, WmPropertyExternalDetail externalDetail) {
		super(name, type, externalDetail);
	}

	public boolean isKey() {
		return isKey;
	}

	/**
	 * Observers are told of a changed key flag first; a referential constraint role that refers to
	 * this property refuses by throwing ODataRuntimeException, and the flag stays.
	 */
	public void setKey(boolean key) {
		if (isKey != key) {
			setChanged();
			notifyObservers(new ElementChange(ElementChange.ChangeType.PROPERTY_KEY_CHANGE, null));
			isKey = key;
		}
	}
}
