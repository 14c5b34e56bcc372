/*
 * Minimal result record for an action taken on a scheduled task, returning only a free-text
 * message.
 */
package com.zallador.is.admin.rec.scheduledtask;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an administrative action on a scheduled task.")
public class ScheduledTaskActionOut implements Structure {

    @ApiField(description = "Message regarding the scheduled task action.")
    public String message;
}
