/*
 * Exposes the server thread pool settings and delegates all work to a new ResourcesHelper on each
 * call. Reads go to resourcesDetails and updates go to resourcesUpdate, each with the
 * ServerThreadPool name.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;

@Resource(name = "Thread pool")
public class ThreadpoolResource {

	public ThreadpoolResource() {
	}

	/**
	 * resourcesDetails - return thread pool details
	 */
	@ResourceOperation(description = "Retrieves server thread pool settings.", method = "GET", url = "/admin/server/threadpool", out = "com.zallador.is.admin.rec.resources.ServerThreadPoolOut", expandable = false)
	public IDataMap serverThreadPoolResourcesDetails(IDataMap in) throws AdminAPIException {
		return new ResourcesHelper().resourcesDetails(in, "ServerThreadPool");
	}

	/**
	 * thread patch operation
	 */
	@ResourceOperation(description = "Updates server thread pool settings.", method = "PATCH", url = "/admin/server/threadpool", out = "com.zallador.is.admin.rec.resources.ServerThreadPoolIn", expandable = false)
	public IDataMap serverThreadPatch(IDataMap in) throws AdminAPIException {
		// PATCH and the put method differ only in the first name passed to resourcesUpdate:
		// serverThreadPool here, PutServerThreadPool there.
		return new ResourcesHelper().resourcesUpdate(in, "serverThreadPool", "ServerThreadPool");
	}

	/**
	 * thread pool put operation
	 */
	public IDataMap serverThreadPoolPut(IDataMap in) throws AdminAPIException {
		// Unlike the other two methods, this one carries no ResourceOperation annotation.
		return new ResourcesHelper().resourcesUpdate(in, "PutServerThreadPool", "ServerThreadPool");
	}

}
