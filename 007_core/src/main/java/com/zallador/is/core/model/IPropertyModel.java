package com.zallador.is.core.model;

import java.beans.PropertyChangeListener;

/**
 * Minimum property model required by all Viewers to track the model elements changes.
 */
public interface IPropertyModel {

	/**
	 * Add the Property Change Listener to the Property Model.
	 * @param listener is set to on the model.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Remove the Property Change Listener to the Property Model.
	 * @param listener is set to on the model.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

}
