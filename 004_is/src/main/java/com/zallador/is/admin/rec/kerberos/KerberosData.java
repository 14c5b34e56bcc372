/*
 * Holds the Kerberos settings exchanged by the admin API as a plain record of public fields. It is
 * described to the API only through its annotations and has no methods of its own.
 */
package com.zallador.is.admin.rec.kerberos;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Kerberos configuration for Integration Server. ")
public class KerberosData implements Structure, Validatable
{
	@ApiField(description = "The domain name of the Kerberos server, in all uppercase letters.")
	public String kerberosRealm;
	
	@ApiField(description = "The host name of the machine on which the KDC resides.")
	public String kerberosKDC;
	
	/**
	 * kerberosConfig is the only field here declared required; the realm and KDC carry no such
	 * flag.
	 */
	@ApiField(description = "The location of the Kerberos configuration file that contains the Kerberos configuration information.", required = true)
	public String kerberosConfig;
	
	/**
	 * The declared default of false is also the Java value of a boolean field that is never
	 * assigned.
	 */
	@ApiField(description = "Whether to use a Kerberos V5 Generic Security Services (GSS) mechanism to obtain the necessary credentials from an existing subject set up by the JAAS authentication module.", defaultValue = "false")
	public boolean useSubjectCreds;
}
