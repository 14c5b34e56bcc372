/*
 * Carries what a caller supplies to create an HTTPS port. alias, number, packageName and
 * clientAuth are marked required; defaults such as backlog 200 and keepAliveTimeout 20000 are
 * declared only in annotations. Compared with HttpPortIn it adds keyAlias, keyStore, trustStore,
 * jsseDisabledProtocols and idProvider, widens clientAuth to seven values, and takes Kerberos
 * settings through KerberosSettingsIn.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
	    description = "HTTPS port to create."
	    )

public class HttpsPortIn implements Structure, Validatable {

	/**
	 * Required here; HttpsPortInUpdate has no alias field, so only this record carries it.
	 */
	@ApiField(
			description = "A unique name that identifies the port.",
			required = true
			)
	public String alias;

	@ApiField(
			description = "The port number.",
			required = true
			)
	public int number;

	/**
	 * No required attribute is set, and the declared default false is also the starting value of
	 * the primitive.
	 */
	@ApiField(
			description = "Whether this port is the diagnostic port for Integration Server.",
			defaultValue = "false"
			)
	public boolean diagnostic;

	@ApiField(
			description = "The package with which the port is associated.",
			required = true
			)
	public String packageName;

	@ApiField(
			description = "A description of the port."
			)
	public String description;

	@ApiField(
			description = "If the computer has more than one network interface," +
					" identifies which interface the port uses." +
					" The value can be an IPv4 or IPv6 address."
			)
	public String bindAddress;

	/**
	 * Required; of the seven values, the two Kerberos ones go with kerberos and "idProvider" with
	 * idProvider below.
	 */
	@ApiField(
			description = "The type of authentication used by this port.",
			required =true,
			validValues = { "basic", "digest", "requestKerberos", "requireKerberos", "requestClientCertification", "requireClientCertification" , "idProvider"}
	)
	public String clientAuth;

	/**
	 * The declared 200 exists only as metadata; left unset, the field reads 0 on this object.
	 */
	@ApiField(
			description = "When the port is suspended or receives requests faster than can be processed," +
					" indicates the maximum number of requests that can be queued.",
					defaultValue = "200"
			)
	public int backlog;

	/**
	 * A long in milliseconds, so the default 20000 means 20 seconds of idle time.
	 */
	@ApiField(
			description = "The length of time, in milliseconds, that idle client" +
					" connections will be kept open on the port.",
					defaultValue = "20000"
			)
	public long keepAliveTimeout;

	/**
	 * minThread, maxThread and threadPriority are described as applying only when this is true.
	 */
	@ApiField(
			description = "Whether the port has its own pool of threads.",
			defaultValue = "false"
			)
	public boolean threadPool;

	@ApiField(
			description = "If threadPool is true, the minimum number of threads in the port thread pool."
			)
	public int minThread;

	/**
	 * Bounds the pool from above: with minThread 4 and maxThread 16, the pool holds between four
	 * and sixteen threads.
	 */
	@ApiField(
			description = "If threadPool is true, the maximum number of threads in the port thread pool."
			)
	public int maxThread;

	@ApiField(
			description = "If threadPool is true, the priority of threads in the thread pool.",
			defaultValue = "5"
			)
	public int threadPriority;


	/**
	 * A per-request pause in milliseconds; the default 0 adds none.
	 */
	@ApiField(
			description = "The number of milliseconds to delay before processing each request received on the port.",
			defaultValue = "0"
			)
	public long delay;

	/**
	 * Names a key inside the keystore given by keyStore, so the two are supplied together.
	 */
	@ApiField(
			description = "Key alias for the private key associated with the keystore alias."
			)
	public String keyAlias;

	@ApiField(
			description = "Keystore alias, which contains private keys and certificates" +
					" for an Integration Server, partner application, or Integration Server component. "
			)
	public String keyStore;

	@ApiField(
			description = "Truststore alias for the truststore, which contains" +
					" the trusted root of a certificate or signing authority (CA)."
			)
	public String trustStore;


	/**
	 * Typed KerberosSettingsIn, which has no servicePrincipalForm, unlike the KerberosSettings
	 * used by HttpsPort.
	 */
	@ApiField(
			description = "The Kerberos settings for the port." +
					" These fields are present when clientAuth is \"requestKerberos\" or \"requireKerberos\"."
			)
	public KerberosSettingsIn kerberos;

	/**
	 * One String, so several disabled protocol versions have to share a single text value.
	 */
	@ApiField(
			description = "Specifies the list of disabled SSL and TLS protocol versions when Integration Server acts as SSL" +
					" when the server is handling inbound requests."
			)
	public String jsseDisabledProtocols;
	
	/**
	 * Used when clientAuth is "idProvider".
	 */
	@ApiField(
			description = "The OpenID Provider to use to perform authentication for all requests sent to this port."
			)
	public String idProvider;
	
}
