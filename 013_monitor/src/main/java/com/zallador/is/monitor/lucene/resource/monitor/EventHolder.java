/*
 * Holds one queued monitor event: its time in milliseconds, type, message, throwable and the
 * resource it concerns.
 */
package com.zallador.is.monitor.lucene.resource.monitor;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;

public class EventHolder {
	long ts = 0;
	EventType eventType;
	String message;
	Throwable t;
	Resource resource;
	/**
	 * Takes message before eventType, unlike the field order.
	 */
	EventHolder(long ts, String message, EventType eventType, Resource resource, Throwable t){
		this.ts = ts;
		this.eventType = eventType;
		this.message = message;
		this.resource = resource;
		this.t = t;		
	}
}
