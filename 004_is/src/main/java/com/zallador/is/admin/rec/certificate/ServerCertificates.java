/*
 * Describes the server's certificate settings as an API record, naming by alias the keystores and
 * keys used for SSL, for signing outgoing messages and for decrypting incoming ones, plus the
 * trust stores.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
        description = "Fields for a server certificate."
)
public class ServerCertificates implements Structure, Validatable {

    /**
     * Each keystore alias is paired with a key alias in the next field, which names a private key
     * inside that keystore.
     */
    @ApiField(description = "Alias for the keystore containing the private key and server certificate "
            + "to use when presenting Integration Server's SSL credentials.")
    public String sslKeyStoreAlias;

    @ApiField(description = "Key alias for the private key to use when presenting Integration Server's SSL credentials.")
    public String sslKeyAlias;

    @ApiField(description = "Alias for the keystore containing the private keys and certificates to use to sign "
            + "outgoing messages.")
    public String signKeyStoreAlias;

    @ApiField(description = "Key alias for the private key to use to sign outgoing messagees.")
    public String signKeyAlias;

    @ApiField(description = "Alias for the keystore containing the private keys and certificates used to decrypt "
            + "incoming messages.")
    public String decryptKeyStoreAlias;

    @ApiField(description = "Key alias for the private key to use when decrypting incoming messages.")
    public String decryptKeyAlias;

    /**
     * Holds the signing authorities' certificates for the selected keystore, apart from the JVM
     * trust store below.
     */
    @ApiField(description = "Alias for the truststore that contains the certificates of the signing authorities "
            + "associated with the selected keystore.")
    public String trustStoreAlias;

    /**
     * These two name the stores used by the JVM itself, separate from the SSL, signing and
     * decryption aliases above.
     */
    @ApiField(description = "Alias for the keystore used for the JVM.")
    public String jvmKeyStore;

    @ApiField(description = "Alias for the truststore used for the JVM.")
    public String jvmTrustStore;


}
