/*
 * Output view of one scheduled task as reported back to callers. It mirrors the input fields of
 * ScheduledTaskBaseIn and adds server-assigned and run-time data: taskId, nextRun, execution and
 * scheduled state, lastError, plus the type, service and runAsUser values that the inputs declare
 * on subclasses. It has no delay field, so a submitted delay is seen only through the resulting
 * start date and time. ScheduledTasksOut can embed it, and it carries no logic beyond the
 * annotations.
 */
package com.zallador.is.admin.rec.scheduledtask;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.wm.data.IData;

@ApiRec(description = "A scheduled user task.")
public class ScheduledTaskOut implements Structure, Validatable {

    /**
     * Identifier used to address this task in later actions.
     */
    @ApiField(description = "A unique ID for the task.")
    public String taskId;

    /**
     * Selects which schedule fields are meaningful: once uses start date and time, repeat uses
     * interval, and complex uses the lists.
     */
    @ApiField(description = "Type of the task.", validValues = { "once", "repeat", "complex" })
    public String type;

    @ApiField(description = "Description of the task.")
    public String description;

    @ApiField(description = "Fully qualified name of the service that Integration Server executes.")
    public String service;

    @ApiField(description = "Integration Server on which the task will run.")
    public String target;

    @ApiField(description = "Input to the service that Integration Server executes.")
    public IData inputs;

    @ApiField(description = "The maximum number of minutes Integration Server waits to take the specified latenessAction, "
            + "if the task is overdue. This applies to simple repeating and complex repeating tasks.")
    public int lateness;

    /**
     * The same integer codes that the input classes accept, declared as strings "0", "1" and "2".
     */
    @ApiField(description = "The action Integration Server takes if the task is overdue. A value 0 means run immediately, "
            + "1 means run at next scheduled internal, 2 means suspend. This applies to simple repeating and complex repeating tasks.",
            validValues = { "0", "1", "2" })
    public int latenessAction;

    /**
     * A double rather than a long, so the value may carry a fractional part.
     */
    @ApiField(description = "Next run in seconds for a task.")
    public double nextRun;

    @ApiField(description = "Execution interval in seconds. This applies to simple repeating tasks.")
    public long interval;

    /**
     * Free string with no validValues, although the description names ready, running and
     * suspended.
     */
    @ApiField(description = "Execution state of the task. Values can be: ready, running, or suspended.")
    public String executionState;

    /**
     * Reported separately from executionState, so a task can be in either execution state while
     * also being expired.
     */
    @ApiField(description = "Whether task is expired or unexpired.")
    public String scheduledState;

    @ApiField(description = "Whether Integration Server waits for the previous execution of the service to complete before starting "
            + "the next. This applies to simple repeating and complex repeating tasks.")
    public boolean doNotOverlap;

    @ApiField(description = "Date of the first execution of the task.")
    public String startDate;

    @ApiField(description = "Tme of the first execution of the task.")
    public String startTime;

    @ApiField(description = "Date of the last execution of the task.")
    public String endDate;

    @ApiField(description = "Time of the last execution of the task.")
    public String endTime;

    @ApiField(description = "List of specific minutes when a complex repeating task will run.")
    public String[] minuteList;

    @ApiField(description = "List of specific hours when a complex repeating task will run.")
    public String[] hourList;

    @ApiField(description = "List of specific dates (1 - 31) when a complex repeating task will run.")
    public String[] dayOfMonthList;

    @ApiField(description = "List of specific months when a complex repeating task will run.", validValues = { "January",
            "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" })
    public String[] monthList;

    @ApiField(description = "List of specific days of the week when a complex task will run.", validValues = { "Sunday", "Monday",
            "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" })
    public String[] dayOfWeekList;

    /**
     * Holds the most recent error text; the field can be null when there has been no error.
     */
    @ApiField(description = "Last localized Exception text.")
    public String lastError;

    /**
     * Mirrors the runAsUser value that is required on ScheduledTaskPutIn and optional on
     * ScheduledTaskPatchIn.
     */
    @ApiField(description = "User whose credentials are used to run the service.")
    public String runAsUser;
}
