/*
 * Runs as a daily scheduled task that turns coming and past certificate expiries into alerts on
 * the CertificateManagement channel. Each run holds the semaphore it was built with, which
 * AlertingFramework also gives to the purge task, so the two never overlap. While holding it, the
 * run marks earlier alerts on that channel as read, then checks plain certificates, keystores and
 * truststores in that order. Items inside the warning window raise Warning alerts, and items
 * already expired raise Error alerts.
 */
package com.zallador.is.alert;

import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.resources.AlertMsgBundle;
import com.wm.app.b2b.server.CertificateManager;
import com.wm.app.b2b.server.Server;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.ServerException;

import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Periodic task that raises alerts when a certificate is about to expire or has expired.
 */
public class CertificateExpirationAlert implements Runnable {

    /**
     * Shared permit, held for the whole of run so that no other holder of the same semaphore works
     * at the same time.
     */
    private final Semaphore semaphore;

    /**
     * Window in days passed to each lookup; an item within this many days of expiry counts as
     * expiring. Saving new settings builds a new task with the new window and swaps it in as the
     * job target.
     */
    private final int expiryWarningInDays;

    public CertificateExpirationAlert(Semaphore semaphore, int expiryWarningInDays) {
        this.semaphore = semaphore;
        this.expiryWarningInDays = expiryWarningInDays;
    }

    /**
     * Emits one Warning alert and catches and logs any failure, so one bad alert does not stop the
     * forEach over the remaining items.
     */
    private void emitExpiringAlert(int subjectId, int contentId, Object[] params) {
        try {
            AlertEventEmitter.emit(AlertConstants.Channel.CertificateManagement.getId(), AlertConstants.Severity.Warning.getId(), AlertLogger.getString(subjectId),
                AlertConstants.ContentType.PLAIN.getType(), AlertLogger.getString(contentId, params));
        } catch (Exception e) {
            Server.logError(e);
            AlertLogger.logError(AlertMsgBundle.ERROR_OCCURRED, new Object[]{e.getMessage()});
        }
    }

    /**
     * Same as emitExpiringAlert but with Error severity, for items already past expiry.
     */
    private void emitExpiredAlert(int subjectId, int contentId, Object[] params) {
        try {
            AlertEventEmitter.emit(AlertConstants.Channel.CertificateManagement.getId(), AlertConstants.Severity.Error.getId(), AlertLogger.getString(subjectId),
                AlertConstants.ContentType.PLAIN.getType(), AlertLogger.getString(contentId, params));
        } catch (Exception e) {
            Server.logError(e);
            AlertLogger.logError(AlertMsgBundle.ERROR_OCCURRED, new Object[]{e.getMessage()});
        }
    }

    private void handleCertificates() throws CertificateException {
        // The lookup groups its results into sets under the keys "expiring" and "expired".
        final Map<String, Set<ISKeyStoreManager.CertificateDetail>> certsOnExpiration = CertificateManager.getCertificatesOnExpiration(expiryWarningInDays);

        final Set<ISKeyStoreManager.CertificateDetail> expiringCertificates = certsOnExpiration.get("expiring");
        // The content gets the subject name and the days left as a string.
        expiringCertificates.forEach(certDetail -> emitExpiringAlert(
            AlertMsgBundle.CLIENT_CERT_EXPIRING_SUBJECT, AlertMsgBundle.CLIENT_CERT_EXPIRING_CONTENT,
            new Object[]{certDetail.getCertificate().getSubjectX500Principal().getName(), String.valueOf(certDetail.getDaysToExpire())}));

        // Expired content gets only the subject name, since there are no days left to report.
        final Set<ISKeyStoreManager.CertificateDetail> expiredCertificates = certsOnExpiration.get("expired");
        expiredCertificates.forEach(certDetail -> emitExpiredAlert(
            AlertMsgBundle.CLIENT_CERT_EXPIRED_SUBJECT, AlertMsgBundle.CLIENT_CERT_EXPIRED_CONTENT,
            new Object[]{certDetail.getCertificate().getSubjectX500Principal().getName()}));
    }

    private void handleKeystores() throws ServerException, KeyStoreException {
        // Keystore content adds the store name between subject and days, for example {subject,
        // storeName, "5"}.
        final Map<String, Set<ISKeyStoreManager.CertificateDetail>> keystoresOnExpiration = ISKeyStoreManager.getInstance().getKeystoresOnExpiration(expiryWarningInDays);

        final Set<ISKeyStoreManager.CertificateDetail> expiringKeystores = keystoresOnExpiration.get("expiring");
        expiringKeystores.forEach(certDetail -> emitExpiringAlert(
            AlertMsgBundle.KEYSTORE_EXPIRING_SUBJECT, AlertMsgBundle.KEYSTORE_EXPIRING_CONTENT,
            new Object[]{certDetail.getCertificate().getSubjectX500Principal().getName(), certDetail.getStoreName(), String.valueOf(certDetail.getDaysToExpire())}));

        final Set<ISKeyStoreManager.CertificateDetail> expiredKeystores = keystoresOnExpiration.get("expired");
        expiredKeystores.forEach(certDetail -> emitExpiredAlert(
            AlertMsgBundle.KEYSTORE_EXPIRED_SUBJECT, AlertMsgBundle.KEYSTORE_EXPIRED_CONTENT,
            new Object[]{certDetail.getCertificate().getSubjectX500Principal().getName(), certDetail.getStoreName()}));
    }

    /**
     * Truststores follow the same shape as keystores, with the store name in the parameters.
     */
    private void handleTruststores() throws ServerException {
        final Map<String, Set<ISKeyStoreManager.CertificateDetail>> truststoresOnExpiration = ISKeyStoreManager.getInstance().getTruststoresOnExpiration(expiryWarningInDays);

        final Set<ISKeyStoreManager.CertificateDetail> expiringTruststores = truststoresOnExpiration.get("expiring");
        expiringTruststores.forEach(certDetail -> emitExpiringAlert(
            AlertMsgBundle.TRUSTSTORE_EXPIRING_SUBJECT, AlertMsgBundle.TRUSTSTORE_EXPIRING_CONTENT,
            new Object[]{certDetail.getCertificate().getSubjectX500Principal().getName(), certDetail.getStoreName(), String.valueOf(certDetail.getDaysToExpire())}));

        final Set<ISKeyStoreManager.CertificateDetail> expiredTruststores = truststoresOnExpiration.get("expired");
        expiredTruststores.forEach(certDetail -> emitExpiredAlert(
            AlertMsgBundle.TRUSTSTORE_EXPIRED_SUBJECT, AlertMsgBundle.TRUSTSTORE_EXPIRED_CONTENT,
            new Object[]{certDetail.getCertificate().getSubjectX500Principal().getName(), certDetail.getStoreName()}));
    }

    @Override
    public void run() {
        try {
        	// Blocks until the purge task or an earlier run releases the permit.
        	semaphore.acquire();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the run is skipped; no permit was taken, so
            // the later finally with its release is never reached.
            Thread.currentThread().interrupt();
            return;
        }
        try {
            // Runs before the checks so that the read marking applies to alerts from earlier runs,
            // not to those raised below.
            AlertEventEmitter.markAllAsRead("default", new int[] { AlertConstants.Channel.CertificateManagement.getId() });
            // An exception from any of the three lookups skips the ones after it; it is logged by
            // the catch below.
            handleCertificates();
            handleKeystores();
            handleTruststores();
        } catch (Exception e) {
            Server.logError(e);
            AlertLogger.logError(AlertMsgBundle.ERROR_OCCURRED, new Object[]{e.getMessage()});
        } finally {
        	// Released in finally so that a failed run never leaves the purge task blocked.
        	semaphore.release();
        }
    }
}
