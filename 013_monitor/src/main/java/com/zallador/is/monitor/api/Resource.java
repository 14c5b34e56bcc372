package com.zallador.is.monitor.api;

import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceType;

import java.io.Closeable;

/**
 * This interface is implemented by all resources monitored by the system.
 * A resource is read by its loader and indexed by its indexer.
 */
public interface Resource<T> extends Closeable, Comparable {

	/**
	 * The constant names are lower case, so State.valueOf needs exact lower-case text such as
	 * "indexed".
	 */
	public static enum State {added, indexing, error, indexed, loading, loaded}; //holds a state for a resource
	
	public ResourceType getResourceType();

	public ResourceCategory getResourceCategory();
	
	public void setResourceCategory(ResourceCategory cat);
	
	public T getNativeResource();

	public String getPath();

	public void setPath(String path);

	public String getName();

	public void setName(String name);

	public State getState();

	public void setState(State state);

	public String getDescription();

	public void setDescription(String description);
	
	public String getServerId();

	public void setServerId(String serverId);

	public ResourceIndexer getIndexer();
	
	public void setIndexer(ResourceIndexer indexer);

	public ResourceLoader getLoader();
	
	public void setLoader(ResourceLoader loader);
	
	public String getZone();
	
	public void setZone(String zone);
	
	public String getHash();
	
	public long getTimestamp();
	
	public boolean hasChanged();
	
	/**
	 * May return null. While mirroring, MonitorAPI.insertData skips a mirror whose primary has
	 * already received the event.
	 */
	public Resource<?> getMirror();
	
	public void setMirror(Resource<?> mirror);
}
