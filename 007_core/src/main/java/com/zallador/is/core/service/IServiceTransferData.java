package com.zallador.is.core.service;

import com.wm.lang.flow.FlowMapSet;

import java.util.List;

/**
 * Describes a service for transfer: its name, invoke location, declared inputs and outputs, and
 * the map sets used to reverse map them. Implementations may return null for everything except the
 * name.
 */
public interface IServiceTransferData
{
	/**
	 * Written with escapes so the source stays ASCII. Any code that recognizes this marker should
	 * reference this constant rather than a copy of its text.
	 */
	public static final String TEMP_MAPSET_COMMENT = "###$$\u20AC\u20AC\u00A5\u00A5 TEMPORARY MAPSET \u00A5\u00A5\u20AC\u20AC$$###";


	/**
	 * @return the name of the container the service was invoked from
	 */
	public String getInvokeContainer();

	/**
	 * @return The string name of the location of the service in the package
	 */
	public String getInvokeId();

	/**
	 * @return a list of the defined inputs for the service
	 */
	public List<IServiceDataItem> getInputServiceDataItems();
	
	/**
	 * @return a list of the defined outputs for the service
	 */
	public List<IServiceDataItem> getOutputServiceDataItems();

	/**
	 * @return the fully qualified name of the service
	 */
	public String getServiceName();
	
	/**
	 * @return a list of flowmapsets used to reverse map the inputs
	 */
	public List<FlowMapSet> getInputFlowMapSets();

	/**
	 * @return a list of flowmapsets used to reverse map the outputs
	 */
	public List<FlowMapSet> getOutputFlowMapSets();
}
