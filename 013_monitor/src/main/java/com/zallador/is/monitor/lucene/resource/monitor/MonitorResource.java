/*
 * Internal event log that callers feed through add, backed by an InternalEvents buffer and written
 * to the index by its MonitorIndexer. add queues an event and triggers writeEvents on the first
 * call and whenever more than five events are queued; flush and close force a write. get returns
 * one shared instance once the Lucene manager is open, looked up or created through
 * ResourceFactory, and a new unshared instance otherwise.
 */
package com.zallador.is.monitor.lucene.resource.monitor;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceFactory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.BaseResource;

import java.io.IOException;

/**
 * Internal event log resource
 */
public class MonitorResource extends BaseResource<InternalEvents> implements Resource<InternalEvents> {

	/**
	 * Cached shared instance returned by get. close resets it so the next get looks it up again.
	 */
	private static MonitorResource me = null;
	public static final String RESOURCE_NAME = "InternalEvents";
	private boolean init = false;
	
	public MonitorResource() {
		super(new InternalEvents(), ResourceCategory.MONITOR);
		super.setPath(RESOURCE_NAME);
		super.setName(RESOURCE_NAME);		
		super.setDescription(Utils.getMessage("45.109"));
	}
	
	public void add(String message, EventType eventType, Resource resource, Throwable t){		
		// A call with neither message nor throwable still records something: a WARN carrying a
		// RuntimeException that names the empty call.
		if ((message == null) && (t == null)){
			eventType = EventType.WARN;
			t = new RuntimeException("MonitorResource.add() called with no message or throwable to log");
		}
		if (eventType == null) {
			eventType = EventType.INFO;
		}
		if (resource == null) {
			resource = this;
		}
		this.getNativeResource().add(message, eventType, resource, t);
		// Example: the first add writes at once. Each write drains the queue, so later adds wait
		// until the sixth event is queued.
		if ((this.init == false) || (this.getNativeResource().getCount() > 5)) {
			this.writeEvents();
			this.init = true;
		}		
	}
	
	public void flush() {
		this.writeEvents();
	}
	
	private void writeEvents() {
		// When index writing is closed nothing happens, and events stay queued for a later write.
		if (LuceneManager.instance().isIndexWritingOpen()) {
			try {
				if (this.getIndexer() != null) {
					((MonitorIndexer)this.getIndexer()).ingestResource();					
				}
			} catch (Exception e) {
				if (!(e instanceof MonitorException)){
					Utils.logToServerLog(EventType.ERROR, e);	
				}				
			} finally {
				// The commit runs even when ingest fails, so documents already added are still
				// committed. In both blocks a MonitorException is not logged to the server log.
				try {
					LuceneManager.instance().commitTransactions("MonitorResource.writeEvents()", false);
				} catch (Exception e) {
					if (!(e instanceof MonitorException)){
						Utils.logToServerLog(EventType.ERROR, e);	
					}										
				}
			}			
		}
	}
	
	@Override
	public ResourceType getResourceType() {
		return ResourceType.INTERNAL;
	}

	@Override
	public boolean hasChanged() {
		/* Internal events resource is always "changed" */
		return true;
	}

	@Override
	public void close() throws IOException {
		try {
			this.writeEvents();
		} finally {
			MonitorResource.me = null;	
		}
	}	
	
	@Override
	public int compareTo(Object that) {
		if (that == null) {
			return -1;
		} 	
		if (this == that){
			return 0;
		}
		if (!(that instanceof MonitorResource)){
			return 1;
		}	
		MonitorResource mrThat = (MonitorResource)that;
		if (this.getPath() == null){
			return 1;
		} 
		if (this.getName() == null){
			return 1;
		} 				
		int val = this.getPath().compareTo(mrThat.getPath()); 
		if (val == 0) {
			val = this.getName().compareTo(mrThat.getName());	
		}
		return val;		
	}
	
	public static MonitorResource get(String serverId){
		// Only a resource that is a MonitorResource is cached. Otherwise, or before the manager
		// opens, each call returns a new uncached instance.
		if ((MonitorResource.me == null) && LuceneManager.instance().isOpened()){
			String path = "internal";
			Resource r = ResourceFactory.findResource(serverId, ResourceCategory.MONITOR, path);
			if (r == null) {
				r = ResourceFactory.createResource(serverId, ResourceCategory.MONITOR, path);
			}
			if (r instanceof MonitorResource){
				MonitorResource.me = (MonitorResource)r;	
			}			
		}
		if (MonitorResource.me == null){
			return new MonitorResource();			
		} else {
			return MonitorResource.me;				
		}
	}
	
}
