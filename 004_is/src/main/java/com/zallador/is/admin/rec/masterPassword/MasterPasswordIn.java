/*
 * Input record for changing the master password, pairing the current and the new value. Both are
 * marked required, and this is the only record here that also implements Validatable.
 */
package com.zallador.is.admin.rec.masterPassword;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Updates the master password.")
public class MasterPasswordIn implements Structure, Validatable {
    @ApiField(description = "Current master password.", required = true)
    public String oldPassword;

    @ApiField(description = "New master password.", required = true)
    public String newPassword;
}
