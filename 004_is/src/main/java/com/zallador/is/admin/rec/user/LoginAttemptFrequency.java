/*
 * Threshold for locking an account: a count of failed logins paired with a TimeDuration for the
 * window they are counted over. AccountLocking nests one of these as maxLoginAttempts.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Login attempt frequency settings.")
public class LoginAttemptFrequency implements Structure {
	@ApiField(description = "Number of incorrect login attempts allowed during the specified timeDuration before Integration Server locks the account.")
	public int loginCount;
	
	@ApiField(description = "Time interval for the login attempts .")
	public TimeDuration timeDuration;

}
