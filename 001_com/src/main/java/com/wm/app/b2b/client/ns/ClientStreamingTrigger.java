/*
 * Builds client-side streaming trigger nodes from stored node data; both static factories hand
 * that data to the one private constructor, which passes it to the namespace superclass.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSStreamingTrigger;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.Map;

public final class ClientStreamingTrigger extends NSStreamingTrigger {

	/**
	 * The context argument is not used, and the Values goes in as IData.
	 */
	public static NSStreamingTrigger create(Namespace ns, Values values, ContextWrapper context) {
		return new ClientStreamingTrigger(ns, values);
	}

	public static NSTrigger create(Namespace ns, IData data) {
		return new ClientStreamingTrigger(ns, data);
	}

	private ClientStreamingTrigger(Namespace ns, IData data) {
		super(ns, data);
	}

	/**
	 * Returns null, whatever data the node was built from.
	 */
	public Map<String, Object> getConsumerConfig() {
		return null;
	}

}
