/*
 * Returns the denied IP addresses as a String array, the same shape as the deniedIPList field of
 * DoSRuleOut.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "List of denied IP addresses.")
public class DeniedIPOut implements Structure, Validatable {
    @ApiField(description = "List of denied IP addresses.")
    public String[] deniedIPList;
}
