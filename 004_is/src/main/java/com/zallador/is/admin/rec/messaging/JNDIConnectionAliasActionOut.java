package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Result of an administrative action on a JNDI connection alias.
 */
@ApiRec(description="Result of an administrative action on a JNDI connection alias.")
public class JNDIConnectionAliasActionOut implements Structure {

    /**
     * This holds both success and failure text, so a non-null value does not by itself mean the
     * action succeeded.
     */
    @ApiField(description="Descriptive success or failure message for performing an action on a JNDI connection alias.")
    public String message;

}
