package com.zallador.is.core.model;

import com.wm.lang.flow.FlowRoot;

/**
 * Adds the displayed label and the flow runtime root to the mappable node contract.
 */
public interface IMappableFlowModel extends IMappableBaseModel {
	
	 /**
	   * Gets the text displayed in the UI.
	   * @return the text of the node.
	   */
	  public String getLabelText();

	  /**
	   * Get the Root Container Repy.
	   * @return return the Repesentation of the run-time aspect of the node.
	   */
	  public FlowRoot getFlowRoot();
}
