/*
 * Carries what is needed to create an Enterprise Gateway rule: its name and description, an
 * enabled flag, the request types and resource paths it applies to, the action and error message
 * used on violation, and a nested FiltersInOut with the per-filter settings. RuleOut extends this
 * class, so every field here also appears in rule output.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Input configuration for creating a rule in Enterprise Gateway.")
public class CreateRuleIn implements Structure, Validatable {
    @ApiField(description = "Enterprise Gateway rule name.", required = true)
    public String ruleName;
    @ApiField(description = "Rule description.", required = false)
    public String ruleDescription;
    @ApiField(description = "Whether rule is enabled or disabled. Set to true to enable; false to disable.", required = false, defaultValue = "false", validValues = {"false", "true"})
    public boolean isRuleEnabled;
    @ApiField(description = "The request types for which the rule will be applicable.", defaultValue = "ALL", required = false, validValues = {"ALL", "INVOKE", "REST", "SOAP"})
    public String requestType;
    @ApiField(description = "List of resources for which this rule will be applicable.", required = false)
    public String[] resourcePath;
    @ApiField(description = "The custom error message to send to the clients when the rule gets violated.", required = false)
    public String customErrorMessage;
    @ApiField(description = "Action to be taken on rule violation. Set to DENY to deny request and alert. Set to ALERT to allow the request and send an alert.", required = false, defaultValue = "DENY", validValues = {"DENY", "ALERT"})
    public String action;
    /**
     * Only ruleName is marked required, so a rule can be described without any filters, which
     * leaves this reference null.
     */
    @ApiField(description = "Filters configured for this rule.", required = false)
    public FiltersInOut filters;
}
