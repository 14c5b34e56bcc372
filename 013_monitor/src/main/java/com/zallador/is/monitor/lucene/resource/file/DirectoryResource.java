/*
 * Wraps a directory as a file resource named after its last path segment and throttles
 * re-indexing: hasChanged returns true on the first call and at most once per twelve minutes after
 * that.
 */
package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;

import java.io.File;

public class DirectoryResource extends FileResource
{

	private long lastIndexAttempt = 0;

	public DirectoryResource(File resource, ResourceCategory category)
	{
		super(resource,category);

		if (resource == null)
			throw new IllegalArgumentException("Missing required 'resource' field");

		setPath(getNativeResource().getAbsolutePath());

		setName(getNativeResource().getName());

		setDescription(Utils.getMessage("45.107"));

	}

	@Override
	public boolean hasChanged()
	{
		// The check itself records the attempt, so each true result starts a new wait; after a
		// true result, a call 11 minutes later gives false and one 13 minutes later gives true.
		long now = System.currentTimeMillis();

		long interval = 720000; // 12 minutes

		boolean changed = now - lastIndexAttempt > interval;

		if (changed)
			lastIndexAttempt = now;

		return changed;
	}

}
