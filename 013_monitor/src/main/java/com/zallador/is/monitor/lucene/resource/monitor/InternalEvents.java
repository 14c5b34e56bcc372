/*
 * Buffers monitor events in memory until they are drained for indexing. Every method locks on the
 * instance, so adds from several threads are serialized.
 */
package com.zallador.is.monitor.lucene.resource.monitor;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;

import java.util.ArrayList;
import java.util.List;

public class InternalEvents {
	
	private List<EventHolder> events = new ArrayList<EventHolder>();
	
	public synchronized int getCount(){
		return events.size();	
	}	
	
	public synchronized void add(String message, EventType eventType, Resource resource, Throwable t){
		events.add(new EventHolder(System.currentTimeMillis(), message, eventType, resource, t));			
	}
	
	/**
	 * Drains atomically. It returns all queued events in insertion order and empties the list, or
	 * returns an empty array, never null.
	 */
	public synchronized EventHolder[] remove(){
		EventHolder[] holders = null;
		if (events.size() > 0){
			holders = events.toArray(new EventHolder[0]);
			events.clear();
		} else {
			holders = new EventHolder[0];
		}		
		return holders;
	}
	
}
