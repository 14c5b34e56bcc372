/*
 * Serves outbound HTTP settings through the admin API. Each call builds a new ResourcesHelper and
 * hands it the input map with fixed keys, so no state is kept between calls.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;

/**
 * Resource for managing an outbound HTTP settings for Server
 */
@Resource(name = "Outbound HTTP")
public class OutboundHTTPResource {
    /**
     * Retrieves details of outbound HTTP settings
     */
    @ResourceOperation(description = "Retrieves outbound HTTP settings.", method = "GET", url = "/admin/server/httpout", out = "com.zallador.is.admin.rec.resources.OutBoundHTTPSettingOut", expandable = false)
    public IDataMap outboundHTTPSettingsResourcesDetails(IDataMap input) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        // The input map goes through unchanged, and the helper's result is the response.
        return helper.resourcesDetails(input, "OutboundHTTPSettings");

    }

    /**
     * Update the outbound HTTP setting API
     */
    @ResourceOperation(description = "Updates outbound HTTP settings.", method = "PATCH", url = "/admin/server/httpout", out = "com.zallador.is.admin.rec.resources.OutBoundHTTPSettingIn", expandable = false)
    public IDataMap outboundHTTPSettingsPatch(IDataMap in) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        // The first key is spelled with a lower-case o and the second with an upper-case O; both
        // are passed exactly as written.
        return helper.resourcesUpdate(in, "outboundHTTPSettings", "OutboundHTTPSettings");
    }

    /**
     * Differs from the PATCH method only in its first key and in carrying no ResourceOperation
     * annotation.
     */
    public IDataMap outboundHTTPSettingsPut(IDataMap in) throws AdminAPIException {
        ResourcesHelper helper = new ResourcesHelper();
        return helper.resourcesUpdate(in, "PutOutboundHTTPSettings", "OutboundHTTPSettings");
    }

}
