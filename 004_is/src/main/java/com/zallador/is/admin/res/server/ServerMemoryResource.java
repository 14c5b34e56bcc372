/*
 * Offers a single read-only GET operation for server memory, which passes the input and a fixed
 * key to a fresh ResourcesHelper.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;

/**
 * Resource for managing a memory for Server
 */
@Resource(name = "Server memory resource")
public class ServerMemoryResource {

    /**
     * Retrieves details of server memory
     */
    @ResourceOperation(description = "Retrieves available memory information for Integration Server.", method = "GET", url = "/admin/server/memory", out = "com.zallador.is.admin.rec.resources.ServerMemoryOut", expandable = false)
    public IDataMap serverMemoryResourcesDetails(IDataMap input) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        // The caller's input map is passed through as given.
        return helper.resourcesDetails(input, "ServerMemory");

    }
}
