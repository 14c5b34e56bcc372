/*
 * Describes how Enterprise Gateway sends alerts on rule violations. alertType chooses the channel,
 * alertOnEvery and alertInterval choose the timing, and the remaining fields supply the channel's
 * target. Which target fields matter depends on alertType: emailTo for Email, or flowServiceName
 * with runAsUser for FlowService. RuleAlertOptionInOut extends this class with fields that
 * identify a rule.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Default alert configuration for Enterprise Gateway.")
public class AlertOptionInOut implements Structure, Validatable {
    @ApiField(description = "Type of alert.", required = false, defaultValue = "None", validValues = {"None", "Email", "FlowService"})
    public String alertType;
    /**
     * Because the field is a primitive boolean, a new instance reads false, meaning interval
     * alerting, while the declared default is true.
     */
    @ApiField(description = "Whether to alert on every rule violation or to alert on rule violations over a span of time set by the alertInterval field. Set to true to alert on every violation; false to alert at an interval.", defaultValue = "true", required = false, validValues = {"true", "false"})
    public boolean alertOnEvery;
    @ApiField(description = "Alert interval measured in minutes. When alertOnEvery is set to false, then alerts will be grouped and sent at this fixed time interval.", required = false)
    public int alertInterval;
    @ApiField(description = "The email addresses to which an alert is sent when alert type is Email. On rule violation the alert will be sent to these email ids.", required = false)
    public String[] emailTo;
    @ApiField(description = "The flow service that is invoked when alert type is FlowService and a rule violation occurs.", required = false)
    public String flowServiceName;
    @ApiField(description = "When alert type is FlowService, the user account whose credentials are used to invoke the specified flowServiceName.", required = false)
    public String runAsUser;
}
