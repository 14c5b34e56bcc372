/*
 * Pairs a CSRF token's name with its value as two public String fields; both are marked required
 * but start as null until assigned.
 */
package com.zallador.is.admin.rec.csrfguard;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "CSRF secure token.")
public class CsrfSecureTokenOut implements Structure {

    @ApiField(description = "CSRF secure token name.", required = true)
    public String name;
    @ApiField(description = "CSRF secure token value.", required = true)
    public String value;
}
