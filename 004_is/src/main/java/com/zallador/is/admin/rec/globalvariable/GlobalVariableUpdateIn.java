/*
 * Update input that carries only a new, required value for a global variable; the key is not part
 * of this record.
 */
package com.zallador.is.admin.rec.globalvariable;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Fields to update for a global variable.")
public class GlobalVariableUpdateIn implements Structure, Validatable {

	@ApiField(description = "Value of the global variable", required = true)
	public String value;
}
