package com.zallador.is.monitor.lucene.resource.prom;

import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.BaseResource;

import java.io.IOException;

/**
 * 
 * A lightweight Resource representation of the Prometheus endpoint
 *
 */
public class PrometheusEndpointResource extends BaseResource<PrometheusManager> {

	/**
	 * Default constructor
	 */
	public PrometheusEndpointResource() {
		// The manager is created first so the base holds it as the native resource; the next line
		// then gives the manager a back pointer to this resource, which it passes to its log
		// events.
		super(new PrometheusManager(), ResourceCategory.PROMETHEUS);
		getNativeResource().setResource(this);
		setDescription(Utils.getMessage("45.110"));
	}
	
	/**
	 * Returns the Resource type
	 */
	@Override
	public ResourceType getResourceType() {
		return ResourceType.INTERNAL;
	}

	/**
	 * The endpoint resource never reports a change
	 */
	@Override
	public boolean hasChanged() {
		return false;
	}

	/**
	 * Nothing to release
	 */
	@Override
	public void close() throws IOException {
	}
}
