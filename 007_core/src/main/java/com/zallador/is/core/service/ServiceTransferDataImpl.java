/*
 * Carries only a service name: the constructor stores it, getServiceName returns it, and every
 * other getter returns null, so callers must null-check lists and invoke details.
 */
package com.zallador.is.core.service;

import com.wm.lang.flow.FlowMapSet;

import java.util.List;

/**
 * A simple class that takes a service name and returns null for all other values.
 *
 */
public class ServiceTransferDataImpl implements IServiceTransferData
{
	private String serviceName;

	/**
	 * The name is kept as given, null included, and has no setter.
	 */
	public ServiceTransferDataImpl(String name)
	{
		this.serviceName = name;
	}

	@Override
	public String getInvokeContainer()
	{
		return null;
	}

	@Override
	public String getInvokeId()
	{
		return null;
	}

	@Override
	public List<IServiceDataItem> getInputServiceDataItems()
	{
		return null;
	}

	@Override
	public List<IServiceDataItem> getOutputServiceDataItems()
	{
		return null;
	}

	@Override
	public String getServiceName()
	{
		return serviceName;
	}

	@Override
	public List<FlowMapSet> getInputFlowMapSets()
	{
		return null;
	}

	@Override
	public List<FlowMapSet> getOutputFlowMapSets()
	{
		return null;
	}
}
