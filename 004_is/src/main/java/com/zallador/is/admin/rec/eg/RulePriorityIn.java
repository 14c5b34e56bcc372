/*
 * Input record that names a rule and gives its type. Both fields are marked required, the type is
 * limited to DENY or ALERT, and the class implements Validatable.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/* Records for rule priority */
@ApiRec(description = "Input configuration to update rule priority.")
public class RulePriorityIn implements Structure, Validatable {
	
	@ApiField(description = "Name of rule.", required = true)
	public String ruleName;

	@ApiField(description = "Type of rule.", required = true, validValues = {"DENY", "ALERT"})
	public String ruleType;

}
