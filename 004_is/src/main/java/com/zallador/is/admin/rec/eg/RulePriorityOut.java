/*
 * Output record that carries a single rule priority as a primitive int, which reads 0 when it is
 * never set.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Rule priority configuration.")
public class RulePriorityOut implements Structure {
	
	@ApiField(description = "Rule priority.")
	public int priority;
}
