/*
 * Input record carrying one int, the new expiration interval in days. If the value is omitted, the
 * field stays at 0, because an int cannot be null.
 */
package com.zallador.is.admin.rec.masterPassword;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updates the master password expiration interval. ")
public class MasterPasswordExpirationIn implements Structure {

    @ApiField(description = "Number of days the password is valid before it expires and must be changed.")
    public int expirationInterval;
}
