/*
 * Holds the transport-security choice and truststore alias that SmtpSender carries in its secure
 * field.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Record to capture the inputs of authentication of a SMTP Sender.")
public class Secure implements Structure, Validatable {

	public Secure() {
	}

	/**
	 * The listed values are the empty string, none, implicit and explicit; neither field on this
	 * record is marked required.
	 */
	@ApiField(description = "Type of security protocol for connecting to the SMTP server.", validValues = { "", "none", "implicit", "explicit" })
	public String transportLayerSecurity;

	/**
	 * Holds a truststore alias, not the certificates themselves.
	 */
	@ApiField(description = "Alias for the truststore that contains the list of certificates for validating the trust relationship with the SMTP server.")
	public String trustStoreAlias;

}
