/*
 * Shared input fields for creating or replacing a scheduled task; ScheduledTaskPatchIn and
 * ScheduledTaskPutIn extend it, adding type, service and runAsUser. Which fields matter depends on
 * the task type: one-time tasks use startDate and startTime, simple repeating tasks use interval,
 * and complex tasks use the minute, hour, day and month lists. Dates and times are held as strings
 * and are not parsed here. Scalar fields are primitives, so any that are omitted arrive as 0 or
 * false.
 */
package com.zallador.is.admin.rec.scheduledtask;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.wm.data.IData;

@ApiRec(description = "A scheduled user task.")
public class ScheduledTaskBaseIn implements Structure, Validatable {

    @ApiField(description = "Description of the task.")
    public String description;

    /**
     * Free text taking $any, $all or a server name; the annotation lists no validValues, so other
     * strings are not rejected by the annotation itself.
     */
    @ApiField(description = "Integration Server on which the task will run. "
            + "Set to $any for any server connected to the database, $all for all servers in a cluster "
            + "of Integration Servers, or the specific server name. ")
    public String target;

    /**
     * IData is the platform's generic key-value document, passed through unchanged as the target
     * service's input pipeline.
     */
    @ApiField(description = "Input to the service that Integration Server will execute.")
    public IData inputs;

    /**
     * An int measured in minutes, while interval and delay are long values in seconds, so callers
     * must convert units accordingly.
     */
    @ApiField(description = "The maximum number of minutes Integration Server waits before taking the "
            + "specified latenessAction, if the task is overdue. This applies to simple repeating "
            + "and complex repeating tasks.")
    public int lateness;

    /**
     * The allowed codes are declared as strings "0" to "2" while the field is an int, so any check
     * must compare against the number's string form.
     */
    @ApiField(description = "The action Integration Server performs if the task is overdue. Set to 0 "
            + "for run immediately, 1 for run at next scheduled interval, 2 for suspend. This applies "
            + "to simple repeating and complex repeating tasks.", validValues = { "0", "1", "2" })
    public int latenessAction;

    @ApiField(description = "Execution interval in seconds. This applies to simple repeating tasks.")
    public long interval;

    @ApiField(description = "Whether Integration Server waits for the previous execution of the service "
            + "to complete before starting the next. This applies to simple repeating and complex repeating tasks.")
    public boolean doNotOverlap;

    /**
     * A string in YYYY/MM/DD form, for example 2030/01/15; its format is not checked in this
     * class.
     */
    @ApiField(description = "Date of the first execution in the format YYYY/MM/DD. The startDate is required "
            + "for a one-time task.")
    public String startDate;

    @ApiField(description = "Time of the first execution in the format HH:MM:SS. The startTime is required "
            + "for a one-time task.")
    public String startTime;

    @ApiField(description = "Date of the last execution in the format YYYY/MM/D. This field applies to repeating "
            + "tasks only.")
    public String endDate;

    @ApiField(description = "Time of the last execution in the format HH:MM:SS. This field applies to repeating "
            + "tasks only.")
    public String endTime;

    /**
     * Used only when startDate is absent: for example, a delay of 300 starts the task five minutes
     * after the current system time.
     */
    @ApiField(description = "Delay in seconds, if startDate is not specified for a repeating or complex task. If startDate "
            + "is not provided, then Integration Server calculates the start date as system time plus delay value.")
    public long delay;

    /**
     * The schedule lists are String arrays, so even numeric entries such as minutes and hours
     * travel as text.
     */
    @ApiField(description = "List of specific minutes when a complex repeating task will run.")
    public String[] minuteList;

    @ApiField(description = "List of specific hours when a complex repeating task will run.")
    public String[] hourList;

    @ApiField(description = "List of specific dates (1 - 31) when a complex repeating task will run.")
    public String[] dayOfMonthList;

    /**
     * Months are given by full English name, not by number; the allowed values are listed in the
     * annotation.
     */
    @ApiField(description = "List of specific months when a complex repeating task will run.", validValues = { "January",
            "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" })
    public String[] monthList;

    @ApiField(description = "List of specific days of the week when a complex task will run.", validValues = { "Sunday", "Monday",
            "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" })
    public String[] dayOfWeekList;
}
