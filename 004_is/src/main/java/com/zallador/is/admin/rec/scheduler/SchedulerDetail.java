/*
 * Describes the scheduler's current state together with links to its scheduled tasks, returned as
 * one record.
 */
package com.zallador.is.admin.rec.scheduler;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Link;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Scheduler state and scheduled tasks.")
public class SchedulerDetail implements Structure {
    /**
     * The annotation lists only paused and running as valid values.
     */
    @ApiField(description = "Scheduler State", required = true, validValues = { "paused", "running" })
    public String state;
    @ApiField(description = "Link to Scheduled Tasks")
    public Link[] scheduledTasks;
}
