/*
 * Serves the MWS single sign-on setting through the admin API. Each call builds a new
 * ResourcesHelper and passes fixed keys, and no state is shared between calls.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;

/**
 * Resource for managing an MWS single sign-on for Server
 */
@Resource(name = "MWS single sign-on")
public class SSOResource {
    /**
     * Retrieves details of MWS single sign-on
     */
    @ResourceOperation(description = "Retrieves the MWS single sign-on setting.", method = "GET", url = "/admin/server/sso", out = "com.zallador.is.admin.rec.resources.SingleSignOnOut", expandable = false)
    public IDataMap mwsSsoResourcesDetails(IDataMap input) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        return helper.resourcesDetails(input, "mwsSso");

    }

    /**
     * Update the mws single sign-on API
     */
    @ResourceOperation(description = "Updates the MWS single sign-on setting.", method = "PATCH", url = "/admin/server/sso", out = "com.zallador.is.admin.rec.resources.SingleSignOnIn", expandable = false)
    public IDataMap mwsSsoPatch(IDataMap in) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        // Here the same key, mwsSso, is passed in both positions.
        return helper.resourcesUpdate(in, "mwsSso", "mwsSso");
    }

    /**
     * Same as the PATCH method except for the first key, PutMwsSso, and it has no
     * ResourceOperation annotation.
     */
    public IDataMap mwsSsoPut(IDataMap in) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        return helper.resourcesUpdate(in, "PutMwsSso", "mwsSso");
    }

}
