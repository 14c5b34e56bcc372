/*
 * Update input that inherits the fields of CreateRuleIn and adds a required ruleType limited to
 * DENY or ALERT.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Rule configuration for update.")
public class UpdateRuleIn extends CreateRuleIn {
	
	@ApiField(description = "Type of rule.", required = true, validValues = { "DENY", "ALERT" })
	public String ruleType;
	
}
