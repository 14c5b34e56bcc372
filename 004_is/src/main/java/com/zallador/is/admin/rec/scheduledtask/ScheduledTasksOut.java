/*
 * Listing of scheduled tasks wrapped in a single array field.
 */
package com.zallador.is.admin.rec.scheduledtask;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All scheduled user tasks on Integration Server.")
public class ScheduledTasksOut implements Structure {

    /**
     * The element type is Object because, as the oneOf names declare, each entry may be either a
     * Link or a full ScheduledTaskOut.
     */
    @ApiField(description = "All scheduled user tasks", oneOf = { "com.zallador.is.admin.rec.Link",
            "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskOut" })
    public Object[] scheduledTasks;
}
