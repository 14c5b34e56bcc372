/*
 * Returns a rule's creation fields, inherited from CreateRuleIn, plus its rule-specific alert
 * configuration.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Output configuration for a rule.")
public class RuleOut extends CreateRuleIn {
    @ApiField(description = "Alert configuration for this rule.")
    public RuleAlertOptionInOut alertOption;
}
