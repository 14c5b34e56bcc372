/*
 * Groups the account locking settings. It nests LoginAttemptFrequency for the failed-login
 * threshold and TimeDuration for the lockout length, so one record says both when an account locks
 * and for how long.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Account locking settings.")
public class AccountLocking implements Structure {
	@ApiField(description = "Whehter account locking is enabled.")
	public boolean lockingEnabled;
	
	@ApiField(description = "Maximum login attempts allowed in a period of time before the account is locked.")
	public LoginAttemptFrequency maxLoginAttempts;
	
	@ApiField(description = "How long a user account is locked out.")
	public TimeDuration lockoutDuration;
	
	/**
	 * Held as a String; the two allowed values are listed only in the annotation.
	 */
	@ApiField(description = "Users to which account locking policy applies.", 
			validValues = {"allUsers", "allUsersExceptPredefinedUsers"})
	public String policyApplicability;

}
