/*
 * Wraps one resource and one monitor event so LuceneManager.insertData can run wherever a Callable
 * is accepted. The constructor rejects null for either argument, and call returns insertData's
 * result and lets its exceptions propagate.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.Resource;

import java.util.concurrent.Callable;

public class ResourceInserterImpl implements Callable<Boolean> {
	Resource<?> resource = null;
	IMonitorEvent mEvent = null;
        
	public ResourceInserterImpl(Resource<?> resource, IMonitorEvent mEvent) {
		if (resource == null) {
			throw new IllegalArgumentException("'resource' is a required parameter");
		}
		if (mEvent == null) {
			throw new IllegalArgumentException("'mEvent' is a required parameter");
		}
		this.resource = resource;
		this.mEvent = mEvent;
	}

	public Resource<?> getResource() {
		return resource;
	}

	public IMonitorEvent getmEvent() {
		return mEvent;
	}

	@Override
	public Boolean call() throws Exception {

		return LuceneManager.instance().insertData(this.resource, this.mEvent);
	}
}
