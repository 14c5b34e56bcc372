/*
 * Reports the master password's expiry state as five public fields that the response builder fills
 * in. Both dates are plain Strings, so the type fixes no date format.
 */
package com.zallador.is.admin.rec.masterPassword;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Master password expiration settings.")
public class MasterPasswordExpirationDetails implements Structure {

    @ApiField(description = "Number of days a password is valid before it expires and must be changed.")
    public int expirationInterval;

    /**
     * Nothing in the class ties this count to expirationDate or expirationInterval. For example,
     * interval 90 with a change 80 days ago reads 10 only if the producer computes it that way.
     */
    @ApiField(description = "Number of days until the password expires.")
    public int daysToExpire;

    @ApiField(description = "Date the password was last changed.")
    public String lastChangeDate;

    @ApiField(description = "Password expiration date.")
    public String expirationDate;

    @ApiField(description = "Whether the current password is Active, Expired, or Will Expire Soon.")
    public String statusMessage;
}
