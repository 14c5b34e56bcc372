/*
 * Describes a full Internal Server port as output: every creation input, plus the generated portID
 * and the port's resource access settings. The same type is the single-port payload inside
 * InternalServerPortOut and one allowed element type of InternalServerPortList.
 */
package com.zallador.is.admin.rec.port.internalserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.zallador.is.admin.rec.port.KerberosSettings;
import com.zallador.is.admin.rec.port.ResourceAccess;

/**
 * An Internal Server port in Integration Server.
 */
@ApiRec(description = "An Internal Server port in Integration Server.")
public class InternalServerPortPostOut implements Structure, Validatable {

  /**
   * Unlike the input record, no field here declares required or defaultValue.
   */
  @ApiField(description = "The packages associated with the port.")
  public String packageName;

  /**
   * portID appears only on the output-side records (this one and the link record); the creation
   * input does not carry it.
   */
  @ApiField(description = "A unique ID for the port created by Integration Server "
      + "by combining enterpriseGatewayHost and enterpriseGatewayPort.")
  public String portID;

  @ApiField(description = "An alias for the port that is unique for this Integration Server.")
  public String alias;

  @ApiField(description = "Port protocol.")
  public String protocol;

  @ApiField(description = "A description of the port.")
  public String description;

  /**
   * The boolean and int fields, such as enabled, enterpriseGatewayPort and the thread settings,
   * can never be null and read false or 0 when unassigned, while String fields may be null.
   */
  @ApiField(description = "Whether this Internal Server port is enabled.")
  public boolean enabled;

  @ApiField(description = "The host name or IP address of the machine on which\r\n"
      + "Enterprise Gateway Server is running.")
  public String enterpriseGatewayHost;

  @ApiField(description = "The registration port on Enterprise Gateway Server.")
  public int enterpriseGatewayPort;

  @ApiField(description = "The number of connections maintained between Enterprise\r\n"
      + "Gateway Server and the Internal Server.")
  public int maxConnection;

  /**
   * Here clientAuth lists its six options only in the description text, whereas the input record
   * declares them as validValues.
   */
  @ApiField(description = "basic, digest, requestKerberos, requireKerberos, "
      + "requestClientCertification, requireClientCertification")
  public String clientAuth;
  
  @ApiField(description = "Whether the port has its own pool of threads.")
  public boolean threadPool;

  @ApiField(description = "if threadpool is true, the minimum number of threads in the "
      + "thread pool for the port. ")
  public int minimumThreads;

  @ApiField(description = "if threadpool is true, the maximum number of threads in the thread pool"
      + " for the port.")
  public int maximumThreads;

  @ApiField(description = "if threadpool is true, the priority of threads in the thread pool.")
  public int threadPriority;

  @ApiField(description = "The name of the user on Enterprise Gateway Server that\r\n"
      + "the Internal Server should connect as.")
  public String username;;

  @ApiField(description = "The password of the user on Enterprise Gateway Server\r\n"
      + "that the Internal Server should connect as.")
  public String password;;

  @ApiField(description = "Key alias for the private key associated with the keystore alias.")
  public String keyAlias;
  
  @ApiField(description = "Keystore alias, which contains private keys and certificates "
      + "for an Integration Server, partner application, or Integration Server component.")
  public String keyStore;

  @ApiField(description = "Truststore alias for the truststore that contains the trusted "
      + "root of a certificate or\r\n"
      + "\r\n"
      + "signing authority (CA).")
  public String trustStore;

  /**
   * kerberosSettings is described as present only for the two Kerberos clientAuth values.
   */
  @ApiField(description = "The Kerberos settings for the port. This field is present when"
      + " clientAuth is \"requestKerberos\" or \"requireKerberos\".")
  public KerberosSettings[] kerberosSettings;

  /**
   * resourceAccess uses the same ResourceAccess type as the WebSocket output record.
   */
  @ApiField(description = "The resource access settings for the port.")
  public ResourceAccess resourceAccess;

}
