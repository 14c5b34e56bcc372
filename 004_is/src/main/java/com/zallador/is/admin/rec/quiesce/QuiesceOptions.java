/*
 * Four independent boolean flags that say which server subsystems are switched off during quiesce
 * mode; the record is nested in QuiesceDetail as its options field.
 */
package com.zallador.is.admin.rec.quiesce;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Details about the quiesce options for this Integration Server.")
public class QuiesceOptions implements Structure {
    /**
     * Every flag is declared with required = false and is a primitive boolean, so it reads as
     * false when never set, and an absent value looks the same as an explicit false.
     */
    @ApiField(description = "Whether audit logging will be disabled when in quiesce mode.", required = false)
    public boolean auditingDisabled;

    @ApiField(description = "Whether system tasks that interact with a database will be disabled when in quiesce mode.", required = false)
    public boolean systemTasksDisabled;

    @ApiField(description = "Whether notifications will be disabled when in quiesce mode.", required = false)
    public boolean alertingDisabled;

    @ApiField(description = "Whether the Statistics Data Collector will be disabled when in quiesce mode.", required = false)
    public boolean statisticsDataCollectorDisabled;
}
