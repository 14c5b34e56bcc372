/*
 * Builds the admin security overview: it reads the server certificate settings, loads each
 * configured keystore and truststore through their resources, and returns them keyed by their
 * setting names. It then asks the keystore manager which certificates are expiring within the
 * alert warning window or have already expired. For each one, it writes a localized subject and a
 * warning or error text into every loaded store whose name matches. Loading must finish first,
 * because matching reads each store's name from the maps already in the result.
 */
package com.zallador.is.admin.res.navigation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.security.KeystoreResource;
import com.zallador.is.admin.res.security.ServerCertificateResource;
import com.zallador.is.admin.res.security.TruststoreResource;
import com.zallador.is.alert.AlertingFramework;
import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISKeyStoreManager.CertificateDetail;
import com.wm.util.ServerException;

import java.security.KeyStoreException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance fields; each request creates its own certificate, keystore and truststore
 * resource objects.
 */
@Resource(name = "Security Overview Resource", internal = true)
public class SecurityOverviewResource {

    /**
     * Written into the request input to choose which store a resource loads, and read back from
     * each loaded store map to match certificates by store name.
     */
    private static final String KEYSTORE_NAME = "keyStoreName";
    private static final String SELECTED_KEY_ALIAS = "selectedKeyAlias";
    /**
     * Each alias names an entry in the server certificate settings and is reused unchanged as the
     * result key, so the expiration pass finds each store under the same key.
     */
    private static final String SSL_KEYSTORE_ALIAS = "sslKeyStoreAlias";
    private static final String SSL_KEY_ALIAS = "sslKeyAlias";
    private static final String SIGN_KEYSTORE_ALIAS = "signKeyStoreAlias";
    private static final String SIGN_KEY_ALIAS = "signKeyAlias";
    private static final String DECRYPT_KEYSTORE_ALIAS = "decryptKeyStoreAlias";
    private static final String DECRYPT_KEY_ALIAS = "decryptKeyAlias";
    private static final String TRUSTSTORE_ALIAS = "trustStoreAlias";
    private static final String JVM_KEYSTORE = "jvmKeyStore";
    private static final String JVM_TRUSTSTORE = "jvmTrustStore";

    /**
     * Keys written into a matching store's map: the subject is shared, while the text goes under
     * the error key for expired certificates and the warning key for expiring ones.
     */
    private static final String SUBJECT_MSG = "messageSubject";
    private static final String ERROR_MSG = "errorMessage";
    private static final String WARNING_MSG = "warningMessage";


    /**
     * Fills the result in a fixed order, four keystores then two truststores, and only then adds
     * expiration messages; every alias key ends up present, holding an empty map when its setting
     * is blank.
     */
    @ResourceOperation(
            description = "Gets Security Overview Certificates.",
            method = "GET",
            url = "/admin/navigation/security/overview/certificate",
            expandable = false
    )
    public IDataMap certificates(IDataMap input) throws AdminAPIException {
        try {
            ServerCertificateResource scr = new ServerCertificateResource();
            IDataMap serverCertificates = scr.get(input);

            IDataMap result = new IDataMap();
            //Get SSL Keystore
            getKeystore(input, result, serverCertificates, SSL_KEYSTORE_ALIAS, SSL_KEY_ALIAS);
            //Get Signing Keystore
            getKeystore(input, result, serverCertificates, SIGN_KEYSTORE_ALIAS, SIGN_KEY_ALIAS);
            //Get Decryption Keystore
            getKeystore(input, result, serverCertificates, DECRYPT_KEYSTORE_ALIAS, DECRYPT_KEY_ALIAS);
            //Get JVM Keystore
            getKeystore(input, result, serverCertificates, JVM_KEYSTORE, null);
            //Get Truststore
            getTruststore(input, result, serverCertificates, TRUSTSTORE_ALIAS);
            //Get JVM Truststore
            getTruststore(input, result, serverCertificates, JVM_TRUSTSTORE);

            setExpirationMessages(result);

            return result;

        } catch (AdminAPIException aae) {
            // Rethrown unchanged so its own status survives; without this the generic catch below
            // would rewrap it as a 400.
            throw aae;
        } catch (KeyStoreException | ServerException kse) {
            // Keystore and server failures map to status 500, and any other exception maps to 400.
            throw new AdminAPIException(kse.getLocalizedMessage(), 500, null, kse);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    private void setExpirationMessages(IDataMap result) throws ServerException, KeyStoreException {
        // The warning window in days from the alerting settings is passed to the keystore manager,
        // whose result is read under the "expiring" and "expired" keys.
        int expiryWarningInDays = AlertingFramework.getInstance().getSettings().getCertificateExpiryWarningInDays();
        Map<String, Set<CertificateDetail>> keystoresOnExpiration = ISKeyStoreManager.getInstance().getKeystoresOnExpiration(expiryWarningInDays);
        Set<CertificateDetail> expiringKeystores = keystoresOnExpiration.get("expiring");
        Set<CertificateDetail> expiredKeystores = keystoresOnExpiration.get("expired");

        Map<String, Set<CertificateDetail>> truststoresOnExpiration = ISKeyStoreManager.getInstance().getTruststoresOnExpiration(expiryWarningInDays);
        Set<CertificateDetail> expiringTruststores = truststoresOnExpiration.get("expiring");
        Set<CertificateDetail> expiredTruststores = truststoresOnExpiration.get("expired");

        handleKeystores(result, expiringKeystores, expiredKeystores);
        handleTruststores(result, expiringTruststores, expiredTruststores);

    }

    private void getKeystore(IDataMap input, IDataMap result, IDataMap certificates, String keystoreAlias, String keyAlias) throws AdminAPIException {
        String keystoreValue = certificates.getAsString(keystoreAlias);
        // A null or whitespace-only setting means the store is not configured, yet it still gets
        // an empty map so the key is present.
        if (keystoreValue != null && keystoreValue.trim().length()>0) {
            // This overwrites the caller's input entry, so after the method returns, the input
            // names the last store loaded.
            input.put(KEYSTORE_NAME, keystoreValue);
            KeystoreResource keystoreRes = new KeystoreResource();
            IDataMap keystore = keystoreRes.get(input);

            result.put(keystoreAlias, keystore);
            if (keyAlias != null) {
                String keyValue = certificates.getAsString(keyAlias);
                // Records the key alias that the settings select for this store, next to the
                // loaded store data.
                keystore.put(SELECTED_KEY_ALIAS, keyValue);
            }
        } else {
            result.put(keystoreAlias, new IDataMap());
        }
    }


    private void getTruststore(IDataMap input, IDataMap result, IDataMap certificates, String trustStoreAlias) throws AdminAPIException {
        String truststoreValue = certificates.getAsString(trustStoreAlias);
        if(truststoreValue != null && truststoreValue.trim().length()>0) {
            input.put(KEYSTORE_NAME, truststoreValue);
            TruststoreResource truststoreRes = new TruststoreResource();
            IDataMap trustStore = truststoreRes.get(input);

            result.put(trustStoreAlias, trustStore);
        } else {
            result.put(trustStoreAlias, new IDataMap());
        }
    }

    private void handleKeystores(IDataMap result, Set<CertificateDetail> expiringKeystores, Set<CertificateDetail> expiredKeystores) {
        // Each store's result entry is wrapped as an IDataMap so the message helpers can write
        // into it.
        IDataMap sslKeystore = new IDataMap((IData) result.get(SSL_KEYSTORE_ALIAS));
        IDataMap signKeystore = new IDataMap((IData) result.get(SIGN_KEYSTORE_ALIAS));
        IDataMap decryptStore = new IDataMap((IData) result.get(DECRYPT_KEYSTORE_ALIAS));
        IDataMap jvmStore = new IDataMap((IData) result.get(JVM_KEYSTORE));
        // Alert message numbers for subject and content
        expiringKeystores.forEach(
                certDetail -> setExpirationMessage(false, 17, 18, certDetail, sslKeystore, signKeystore, decryptStore, jvmStore)
        );

        expiredKeystores.forEach(
                certDetail -> setExpirationMessage(true, 19, 20, certDetail, sslKeystore, signKeystore, decryptStore, jvmStore)
        );
    }

    private void handleTruststores(IDataMap result, Set<CertificateDetail> expiringTruststores, Set<CertificateDetail> expiredTruststores) {
        // Only the configured truststore and the JVM truststore are checked against truststore
        // expirations.
        IDataMap truststore = new IDataMap((IData) result.get(TRUSTSTORE_ALIAS));
        IDataMap jvmstore = new IDataMap((IData) result.get(JVM_TRUSTSTORE));

        // Alert message numbers for subject and content
        expiringTruststores.forEach(
                certDetail -> setExpirationMessage(false, 21, 22, certDetail, truststore, jvmstore)
        );

        expiredTruststores.forEach(
                certDetail -> setExpirationMessage(true, 23, 24, certDetail, truststore, jvmstore)
        );
    }

    /**
     * Empty maps, which stand for unconfigured stores, are skipped; a certificate writes into each
     * store whose loaded keyStoreName equals its store name, so one certificate marks several
     * stores that share a name.
     */
    private void setExpirationMessage(boolean expired, int subject, int content, CertificateDetail certDetail, IDataMap... keystores) {
        Arrays.stream(keystores).forEach(keystore -> {
            if (keystore != null && !keystore.isEmpty()) {
                String name = keystore.getAsNonEmptyString(KEYSTORE_NAME);
                if (name != null && certDetail.getStoreName() != null && certDetail.getStoreName().equals(name)) {
                    Object[] params = expired ? getExpiredParams(certDetail) : getExpiringParams(certDetail);
                    // When several certificates match one store, each call overwrites the previous
                    // subject and text, so the store keeps only the last one processed.
                    setExpirationMessage(expired, keystore, subject, content, params);
                }
            }
        });

    }

    private Object[] getExpiringParams(CertificateDetail certDetail) {
        // For example, a certificate in store ks1 with 10 days left yields its subject DN, "ks1"
        // and "10" as the message parameters.
        return new Object[]{
                certDetail.getCertificate().getSubjectX500Principal().getName(),
                certDetail.getStoreName(),
                String.valueOf(certDetail.getDaysToExpire())};
    }

    private Object[] getExpiredParams(CertificateDetail certDetail) {
        // Expired certificates omit the day count, so their message takes two parameters instead
        // of three.
        return new Object[]{certDetail.getCertificate().getSubjectX500Principal().getName(), certDetail.getStoreName()};
    }

    private void setExpirationMessage(boolean expired, IDataMap keystore, int subject, int content, Object[] params) {
        // The subject is formatted without parameters; only the content message receives the
        // certificate details.
        String msgSubject = AlertLogger.getString(subject);
        String msgContent = AlertLogger.getString(content, params);
        String expirationType = expired ? ERROR_MSG : WARNING_MSG;
        keystore.put(SUBJECT_MSG, msgSubject);
        keystore.put(expirationType, msgContent);
    }

}
