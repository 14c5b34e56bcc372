/*
 * Input for a full replacement. It declares the same three extra fields as ScheduledTaskPatchIn,
 * but each is marked required on top of the inherited ScheduledTaskBaseIn fields.
 */
package com.zallador.is.admin.rec.scheduledtask;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "A scheduled user task.")
public class ScheduledTaskPutIn extends ScheduledTaskBaseIn {

    @ApiField(description = "Type of the task.", validValues = { "once", "repeat", "complex" }, required = true)
    public String type;

    @ApiField(description = "Fully qualified name of the service that Integration Server executes.", required = true)
    public String service;

    @ApiField(description = "User whose credentials are used to run the service.", required = true)
    public String runAsUser;
}
