/*
 * Carries the single text outcome returned after an operation on the master password; the
 * annotations supply the descriptions that document this record.
 */
package com.zallador.is.admin.rec.masterPassword;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an action performed on the master password. ")
public class MasterPasswordActionOut implements Structure {

    @ApiField(description = "Message regarding the action performed on the master password. ")
    public String message;
}
