/*
 * Describes the input for creating an Internal Server port: identity, gateway connection,
 * authentication, thread pool, credentials, key material and Kerberos settings. It implements
 * Validatable as well as Structure. Its fields match InternalServerPortPostOut except for portID
 * and resourceAccess, which only the output carries.
 */
package com.zallador.is.admin.rec.port.internalserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.zallador.is.admin.rec.port.KerberosSettings;

/** Internal Server POST (create) API inputs. */
@ApiRec(description = "An Internal Server port.")
public class InternalServerPortPostIn implements Structure, Validatable {

  @ApiField(description = "The package associated with the port.", defaultValue = "WmRoot")
  public String packageName;

  /**
   * alias is the only field in this record declared with required = true.
   */
  @ApiField(description = "An alias for the port that is unique for this Integration Server.",
      required = true)
  public String alias;

  @ApiField(description = "Port protocol.", defaultValue = "HTTP")
  public String protocol;

  @ApiField(description = "A description of the port.")
  public String description;

  /**
   * As a Java boolean, enabled reads false when not set, which agrees with its declared default.
   */
  @ApiField(description = "Whether this Internal Server port is enabled.", defaultValue = "false")
  public boolean enabled;

  @ApiField(description = "The host name or IP address of "
      + "the machine on which\r\nEnterprise Gateway Server is running.")
  public String enterpriseGatewayHost;
  
  /**
   * The output record's portID description says the ID combines this value with
   * enterpriseGatewayHost.
   */
  @ApiField(description = "The registration port on Enterprise Gateway Server.")
  public int enterpriseGatewayPort;
  
  @ApiField(description = "The number of connections maintained between Enterprise\r\n" +
      "Gateway Server and the Internal Server.")
  public int maxConnection;

  /**
   * clientAuth takes one of six listed values; kerberosSettings is described as present only under
   * the two Kerberos values.
   */
  @ApiField(description = "The type of authentication used by this port.", defaultValue = "basic",
      validValues = { "basic", "digest", "requestKerberos", "requireKerberos",
          "requestClientCertification", "requireClientCertification" })
  public String clientAuth;

  @ApiField(description = "Whether port has a its own pool of threads.")
  public boolean threadPool;

  /**
   * minimumThreads, maximumThreads and threadPriority are described as applying only when
   * threadPool is true. As int fields they hold 0 until assigned, so their declared defaults of 1,
   * 5 and 5 appear in this class only as annotation values.
   */
  @ApiField(description = "if threadpool is true, the minimum number of "
      + "threads in the thread pool for the port.", defaultValue = "1")
  public int minimumThreads;

  @ApiField(description = "if threadpool is true, the maximum number of "
      + "threads in the thread pool for the port.", defaultValue = "5")
  public int maximumThreads;

  @ApiField(description = "if threadpool is true, the priority of threads in the thread pool.", 
      defaultValue = "5")
  public int threadPriority;

  @ApiField(description = "The name of the user on Enterprise Gateway Server that\r\n"
      + "the Internal Server should connect as.")
  public String username;;

  @ApiField(description = "The password of the user on Enterprise Gateway Server\r\n"
      + "that the Internal Server should connect as.")
  public String password;;

  /**
   * By its description, keyAlias names a private key inside the keystore that keyStore names.
   */
  @ApiField(description = "Key alias for the private key associated with the keystore alias.")
  public String keyAlias;
  
  @ApiField(description = "Keystore alias, which contains private keys and certificates"
      + " for an Integration Server, partner application, or Integration Server component.")
  public String keyStore;

  @ApiField(description = "Truststore alias for the truststore that contains the trusted "
      + "root of a certificate or signing authority (CA).")
  public String trustStore;

  /**
   * kerberosSettings is an array, so more than one settings record can be supplied.
   */
  @ApiField(description = "The Kerberos settings for the port. This field is present when"
	      + " clientAuth is \"requestKerberos\" or \"requireKerberos\".")
  public KerberosSettings[] kerberosSettings;
}
