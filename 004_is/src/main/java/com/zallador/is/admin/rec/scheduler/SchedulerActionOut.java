/*
 * Carries the outcome of an administrative scheduler action back to the caller as a single message
 * string, marked required in its annotation.
 */
package com.zallador.is.admin.rec.scheduler;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an administrative action on scheduler.")
public class SchedulerActionOut implements Structure {
    @ApiField(description = "Message regarding the scheduler action.", required = true)
    public String message;
}
