/*
 * Output record that splits rules into two RuleOut arrays, one for deny rules and one for alert
 * rules, matching the two rule types.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Configuration for listing rules.")
public class RulesOut implements Structure {
	
	@ApiField(description = "List of deny rules.")
	public RuleOut[] denyRuleList;

	@ApiField(description = "List of alert rules.")
	public RuleOut[] alertRuleList;
}
