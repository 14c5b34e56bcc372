/*
 * Describes one running service instance and the thread executing it: thread ID, name and
 * priority, protocol, interrupt state, whether it may be cancelled or killed, and its start time.
 * Every field is marked required.
 */
package com.zallador.is.admin.rec.services;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about running service instance and the thread data.")
public class ServiceInstance implements Structure {

    @ApiField(description = "Thread ID of the running thread", required = true)
    public String threadId;

    @ApiField(description = "Thread name of the running thread", required = true)
    public String threadName;

    @ApiField(description = "Priority of the running thread", required = true)
    public String priority;

    @ApiField(description = "Indicates the transmission protocol (for example, HTTP or FTP) the thread is using.", required = true)
    public String protocol;

    /**
     * The three flags use boxed Boolean, so unlike a primitive they can be null when unset.
     */
    @ApiField(description = "Indicates whether or not the thread has received an interrupt signal, which may indicate that an error has occurred. If your server is not behaving as expected, the status of this field can indicate whether an internal process has malfunctioned.", required = true)
    public Boolean interrupted;

    /**
     * Per its description, a cancel must be tried before a kill is allowed, so read cankill
     * together with cancancel.
     */
    @ApiField(description = "Indicates whether the thread can be killed. You must first try to cancel a thread before Integration Server will allow you to kill a thread.", required = true)
    public Boolean cankill;

    @ApiField(description = "Flag indicating if the thread can be cancelled", required = true)
    public Boolean cancancel;

    @ApiField(description = "Start time of this service instance", required = true)
    public String startTime;
}
