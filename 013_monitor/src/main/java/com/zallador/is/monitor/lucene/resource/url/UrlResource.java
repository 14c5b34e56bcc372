/*
 * Wraps a required URL as a monitored resource whose path is the full URL text and whose name is
 * its host. It always reports a change, so every check leads to indexing again, and it orders
 * itself against other URL resources by URL text.
 */
package com.zallador.is.monitor.lucene.resource.url;

import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.BaseResource;

import java.io.IOException;
import java.net.URL;

/**
 * 
 * A URL reference 
 *
 */
public class UrlResource extends BaseResource<URL> implements Resource<URL> {

	/**
	 * Constructor
	 */
	public UrlResource(URL resource, ResourceCategory category) {
		super(resource, category);
		
		// The null check runs after the superclass constructor, so a null URL reaches that
		// constructor before the exception is thrown.
		if (resource == null) {
			throw new IllegalArgumentException("'URL' field is required"); //$NON-NLS-1$
		}

		setDescription(Utils.getMessage("45.106")); //$NON-NLS-1$
	}
	
	/**
	 * Returns the Resource type
	 */
	@Override
	public ResourceType getResourceType() {
		return ResourceType.URL;
	}

	@Override
	public String getPath() {
		return getNativeResource().toString();
	}
	
	@Override
	public String getName() {
		return getNativeResource().getHost();
	}
	/**
	 * Returns true if the URL data has changed
	 */
	@Override
	public boolean hasChanged() {
		// always index/reindex the URL
		return true;
	}

	/**
	 * Nothing to release
	 */
	@Override
	public void close() throws IOException {
	}

	@Override
	public int compareTo(Object that) {
		// Any resource that is not a UrlResource compares as smaller, so URL resources sort after
		// it.
		if (!(that instanceof UrlResource)) {
			return 1;
		}
		
		return getNativeResource().toString().compareTo(((UrlResource) that).getNativeResource().toString());
    }	

}
