/*
 * Exposes the server's email notification settings as a resource with read and update operations,
 * each delegating to ResourcesHelper with a per-operation name and the shared "EmailNotification"
 * name.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;

@Resource(name = "Email notification")
public class EmailNotificationResource {

    @ResourceOperation(description = "Retrieves email notification settings.",
            method = "GET", url = "/admin/server/notification",
            out = "com.zallador.is.admin.rec.resources.EmailNotificationOut",
            expandable = false)
    public IDataMap emailResourcesDetails(IDataMap in) throws AdminAPIException {
        // A new helper is made per call, so no state is kept between requests.
        return new ResourcesHelper().resourcesDetails(in, "EmailNotification");
    }

    @ResourceOperation(description = "Updates email notification settings.",
            method = "PATCH", url = "/admin/server/notification",
            out = "com.zallador.is.admin.rec.resources.EmailNotificationIn",
            expandable = false)
    public IDataMap emailNotificationPatch(IDataMap in) throws AdminAPIException {
        // The PATCH operation passes "emailNotification" as the first name.
        return new ResourcesHelper().resourcesUpdate(in, "emailNotification", "EmailNotification");
    }

    /**
     * Has no ResourceOperation annotation and passes "PutEmailNotification" instead of the PATCH
     * name.
     */
    public IDataMap emailNotificationPost(IDataMap in) throws AdminAPIException {
        return new ResourcesHelper().resourcesUpdate(in, "PutEmailNotification", "EmailNotification");
    }
}
