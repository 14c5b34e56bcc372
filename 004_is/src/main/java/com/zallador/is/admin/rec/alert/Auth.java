/*
 * Holds the username and password that SmtpSender carries in its auth field.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Authentication information that Integration Server submits to an SMTP server when sending notifications.")
public class Auth implements Structure, Validatable {

	/**
	 * Unlike most records here, the constructor has no doc comment.
	 */
	public Auth() {
	}

	@ApiField(description = "Username for sending notifications.", required = true)
	public String user;

	/**
	 * Both fields are annotated as required, so an auth block needs user and pass together.
	 */
	@ApiField(description = "Password associatd with user.", required = true)
	public String pass;

}
