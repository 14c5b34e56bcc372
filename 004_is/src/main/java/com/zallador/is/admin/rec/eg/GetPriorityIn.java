/*
 * Identifies a rule for a priority lookup by name and by type. Both fields are required, and
 * ruleType takes DENY or ALERT, the same values as the action field of CreateRuleIn.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Configuration to get priority for a rule.")
public class GetPriorityIn implements Structure, Validatable {
    @ApiField(description = "The rule name.", required = true)
    public String ruleName;
    @ApiField(description = "Type of rule. Set to DENY for the rule to deny the request and send an alert. Set to ALERT to allow the request and send an alert. ", required = true, validValues = {"DENY", "ALERT"})
    public String ruleType;
}
