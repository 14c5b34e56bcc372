/*
 * Password expiration settings. Both the expiry interval and the notice lead time are whole days,
 * and the record also holds lists of notice recipients and of the accounts the settings cover.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Password expiration settings.")

public class PasswordExpiration implements Structure {
	@ApiField(description = "Whether password expiration is enabled.")
	public boolean expirationEnabled;
	
	/**
	 * A primitive int, so it is 0 unless set.
	 */
	@ApiField(description = "Number of days after which a password expires.")
	public int expirationInterval;
	
	@ApiField(description = "Email addresses to which a password expiration notice is sent.")
	public String[] noticeEmailAddresses;
	
	/**
	 * Counted back from expiry, while expirationInterval counts forward from when the password was
	 * set.
	 */
	@ApiField(description = "Number of days before password expiration that Integration Sever sends email notices.")
	public int daysToExpireNotice;

	@ApiField(description = "User accounts to which password expiration settings apply.")
	public String[] applicableUsers;
	
}
