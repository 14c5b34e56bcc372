/*
 * Input for a partial update. It inherits every schedule field from ScheduledTaskBaseIn and adds
 * type, service and runAsUser, none of them required, unlike in ScheduledTaskPutIn.
 */
package com.zallador.is.admin.rec.scheduledtask;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "A scheduled user task.")
public class ScheduledTaskPatchIn extends ScheduledTaskBaseIn {

    @ApiField(description = "Type of the task.", validValues = { "once", "repeat", "complex" })
    public String type;

    @ApiField(description = "Fully qualified name of the service that Integration Server executes.")
    public String service;

    @ApiField(description = "User whose credentials are used to run the service.")
    public String runAsUser;
}
