/*
 * Serves session settings through the admin API. Each call builds a new ResourcesHelper and hands
 * it the input map with fixed keys, and no state is kept between calls.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;

/**
 * Resource for managing the session settings for Server
 */
@Resource(name = "Sessions")
public class SessionsResource {

    /**
     * Retrieves the session settings
     */
    @ResourceOperation(description = "Retrieves the session settings.", method = "GET", url = "/admin/server/session", out = "com.zallador.is.admin.rec.resources.SessionOut", expandable = false)
    public IDataMap sessionResourcesDetails(IDataMap input) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        return helper.resourcesDetails(input, "Session");

    }

    /**
     * Update the session setting API
     */
    @ResourceOperation(description = "Updates the session settings.", method = "PATCH", url = "/admin/server/session", out = "com.zallador.is.admin.rec.resources.SessionIn", expandable = false)
    public IDataMap sessionPatch(IDataMap in) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        // The operation key session is lower case and the resource key Session is capitalised;
        // both are passed exactly as written.
        return helper.resourcesUpdate(in, "session", "Session");
    }

    /**
     * Same as the PATCH method except for the first key, PutSession, and it has no
     * ResourceOperation annotation.
     */
    public IDataMap sessionPut(IDataMap in) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        return helper.resourcesUpdate(in, "PutSession", "Session");
    }

}
