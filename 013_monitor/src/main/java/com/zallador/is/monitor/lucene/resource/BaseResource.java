/*
 * Common state and behaviour for monitored resources: category, name, path, server id, zone,
 * description, lifecycle state and creation time, plus links to the resource's indexer, loader and
 * optional mirror. The required fields fail fast, because their getters throw
 * IllegalStateException while unset. The setters for name, path and serverId ignore null, so a
 * value cannot be cleared once it is set. compareHash() searches the category's stored metadata
 * for a matching content hash, and compareTo() gives a total order by category, path, server id
 * and name.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceIndexer;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;

import java.util.Collection;
import java.util.Iterator;

public abstract class BaseResource<T> implements Resource<T>, Constants {
	Resource.State state = null;
	ResourceIndexer indexer = null;
	ResourceLoader loader = null;
	ResourceCategory category = null;
	T nativeResource = null;
	Resource<?> mirror = null;
	
	private String zone = null;
	String name = null;
	String path = null;
	String serverId = null;
	private String desc = null;
	
	private long ts = 0L;
	protected String hash = null;
	
	/**
	 * Every resource starts in the added state, and its timestamp is the creation time in
	 * milliseconds.
	 */
	private BaseResource(T nativeResource) {
		this.state = Resource.State.added;
		this.nativeResource = nativeResource;
		this.ts = System.currentTimeMillis();
	}
	
	/**
	 * The category is assigned first and checked afterwards, so a null category throws before the
	 * object can be used.
	 */
	public BaseResource(T nativeResource, ResourceCategory category) {
		this(nativeResource);
		this.category = category;
		if (category == null) {
			throw new IllegalArgumentException("'category' is a required parameter to create a resource");
		}
		this.mirror = this.mirror;
	}

	public String getHash() {
		return this.hash;
	}
	
	public long getTimestamp() {
		return this.ts;
	}

	public String getPath() {
		if (this.path == null) {
			throw new IllegalStateException("Resource is missing required 'path' field");
		}
		return this.path;
	}

	public void setPath(String path) {
		if (path != null) {
			this.path = path;
		}
	}

	public String getServerId() {
		if (this.serverId == null) {
			throw new IllegalStateException("Resource is missing required 'serverId' field");
		}
		return this.serverId;
	}

	public void setServerId(String serverId) {
		if (serverId != null) {
			this.serverId = serverId;
		}
	}

	public String getName() {
		if (this.name == null) {
			throw new IllegalStateException(String.format("Resource at path %s has no value for 'name' field.",
					new Object[] { getPath() }));
		}
		return this.name;
	}

	public void setName(String name) {
		if (name != null) {
			this.name = name;
		}
	}

	public String getDescription() {
		return this.desc;
	}

	public void setDescription(String description) {
		this.desc = description;
	}

	public T getNativeResource() {
		return this.nativeResource;
	}

	public ResourceCategory getResourceCategory() {
		if (this.category == null) {
			throw new IllegalStateException("Resource is missing required 'category' field");
		}
		return this.category;
	}

	public void setResourceCategory(ResourceCategory category) {
		if (category != null)
			this.category = category;
	}

	public void setIndexer(ResourceIndexer indexer) {
		this.indexer = indexer;
	}

	public ResourceIndexer getIndexer() {
		return this.indexer;
	}

	public void setLoader(ResourceLoader loader) {
		this.loader = loader;
	}

	public ResourceLoader getLoader() {
		return this.loader;
	}

	public String getZone() {
		return this.zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public Resource.State getState() {
		return this.state;
	}

	public void setState(Resource.State state) {
		this.state = state;
	}

	public Resource<?> getMirror() {
		return this.mirror;
	}

	public void setMirror(Resource<?> resource) {
		this.mirror = resource;
	}

	/**
	 * Scans the category's metadata one item at a time and returns the first result whose stored
	 * "hash" property equals md5. It returns null when md5 is null, when no metadata exists, or
	 * when nothing matches.
	 */
	protected ISearchResult compareHash(String md5) {
		ISearchResult theResult = null;
		if (md5 != null) {
			Collection<ISearchResult> srColl = Utils.loadMetadata(getResourceCategory(), false);
			if (srColl != null) {
				Iterator iterator = srColl.iterator();
				while (iterator.hasNext()) {
					ISearchResult sr = (ISearchResult) iterator.next();
					if (md5.equals(sr.getStoredProps().get("hash"))) {
						theResult = sr;
						break;
					}
				}
			}
		}
		return theResult;
	}

	/**
	 * A null argument returns -1, which sorts this resource ahead of null. An object that is not a
	 * BaseResource returns 1.
	 */
	public int compareTo(Object that) {
		if (that == null)
			return -1;
		if (this == that) {
			return 0;
		}
		if (!(that instanceof BaseResource)) {
			return 1;
		}
		BaseResource brThat = (BaseResource) that;

		if (getName() == null) {
			return 1;
		}

		// Resources of different categories are ordered by their category's string form. Resources
		// of the same category are ordered by path, then serverId, then name.
		if (getResourceCategory() != brThat.getResourceCategory()) {
			int cat = getResourceCategory().toString().compareTo(brThat.getResourceCategory().toString());
			if (cat != 0)
				return cat;
		}

		// The getters throw IllegalStateException if path, serverId or name is unset on either
		// side. For example, "/a" and "/b" compare negative before the server ids are ever read.
		int val = getPath().compareTo(brThat.getPath());
		if (val == 0)
			val = getServerId().compareTo(brThat.getServerId());
		if (val == 0)
			val = getName().compareTo(brThat.getName());
		return val;
	}

	/**
	 * Joins name and path with a slash, so name "app" and path "/logs" give "app//logs". It throws
	 * if either field is unset.
	 */
	public String toString() {
		return String.format("%s/%s", new Object[] { getName(), getPath() });
	}
}
