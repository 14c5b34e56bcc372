/*
 * Extends the default alert settings with the rule they apply to, named by ruleName and ruleType,
 * and an alertSettings value that chooses between the rule's Custom values and the Default
 * configuration.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Rule-specific alert configuration.")
public class RuleAlertOptionInOut extends AlertOptionInOut {
    @ApiField(description = "Name of the rule.", required = true)
    public String ruleName;
    @ApiField(description = "Type of rule.", required = true, validValues = {"ALERT", "DENY"})
    public String ruleType;
    @ApiField(description = "Whether alert setting is the default or rule-specific (Custom).", required = true, validValues = {"Custom", "Default"})
    public String alertSettings;
}
