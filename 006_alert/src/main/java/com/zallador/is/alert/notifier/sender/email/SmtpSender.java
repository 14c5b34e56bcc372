/*
 * Builds an email notification channel from configuration and sends each alert event as a mail
 * message through the server's Mailer, which is handed to the Scheduler as a task. The constructor
 * reads and validates the "smtpSender" document. When credentials are given, it stores the
 * password in the password store under the sender's derived name. send reads that stored password
 * back for every message and delete removes it, so construction must come before both. toIData and
 * toString expose the settings but never the password itself.
 */
package com.zallador.is.alert.notifier.sender.email;

import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.notifier.PasswordHelper;
import com.zallador.is.alert.notifier.logging.NotifierLogger;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.zallador.is.alert.notifier.sender.NotificationSender;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Mailer;
import com.wm.app.b2b.server.Scheduler;
import com.wm.data.IData;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.ValidationExceptionBundle;

/**
 * A class which is capable of sending email
 */
public class SmtpSender implements NotificationSender {

    /**
     * A sender name
     */
    private final String senderName;
    /**
     * A mail address to send to
     */
    private String to;
    /**
     * A mail host name to send
     */
    private String mailhost;
    /**
     * A mail host name port to send
     */
    private Integer mailhostPort;
    /**
     * A mail address to send from
     */
    private String from;

    /**
     * A connection user name to the mail host which is authenticated
     */
    private String user;

    /**
     * A Password handle to load password associated to the sender name later
     */
    private String passwordHandle;
    /**
     * A transport layer security
     */
    private String transportLayerSecurity;
    /**
     * A key in the truststore used by SSL/TLS to verify the mailhost's certificate
     */
    private String trustStoreAlias;

    /**
     * A constructor
     *
     * @param name   A base name of the sender
     * @param iData An IData to IDataMap
     * @throws Exception An validation Exception
     */
    public SmtpSender(final String name, final IData iData) throws Exception {
        // The derived name keys both the stored password and the scheduled mail task; for example,
        // a base name "ops" gives "ops_SmtpSender".
        final StringBuilder nameBuilder = new StringBuilder(name);
        nameBuilder.append("_");
        nameBuilder.append(getClass().getSimpleName());
        this.senderName = nameBuilder.toString();
        final IData sender = ValidationsUtil.getIData(new IDataMap(iData), "smtpSender");
        final IDataMap senderMap = new IDataMap(sender);
        // Both addresses are required, trimmed and checked as email addresses; a missing or
        // malformed value throws before any password is touched.
        this.to = ValidationsUtil.getString(senderMap, "to", "\"To\" address").trim();
        ValidationsUtil.validateEmail("to", to);
        this.from = ValidationsUtil.getString(senderMap, "from", "\"From\" address").trim();
        ValidationsUtil.validateEmail("from", from);
        this.mailhost = ValidationsUtil.getString(senderMap, "mailhost").trim();
        // The port is optional: an absent or empty value leaves mailhostPort null, and send then
        // passes null to Mailer instead of a port string.
        if (senderMap.getAsNonEmptyString("mailhostPort") != null) {
            this.mailhostPort = ValidationsUtil.getIntegerParam(senderMap, "mailhostPort");
        }
        // Without a "secure" document both TLS fields stay null, which send turns into the mode
        // "none".
        final IData secure = senderMap.getAsIData("secure");
        if (secure != null) {
            final IDataMap secureMap = new IDataMap(secure);
            transportLayerSecurity = secureMap.getAsNonEmptyString("transportLayerSecurity");
            trustStoreAlias = secureMap.getAsNonEmptyString("trustStoreAlias");
        }
        final IData auth = senderMap.getAsIData("auth");
        if (auth != null) {
            final IDataMap authMap = new IDataMap(auth);
            this.user = authMap.getAsNonEmptyString("user");
            String pass = authMap.getAsNonEmptyString("pass");
            passwordHandle = authMap.getAsNonEmptyString("passwordHandle");
            // A handle without a plain password means the password is read from the store under
            // senderName instead of the input.
            if (pass == null && passwordHandle != null) {
                pass = PasswordHelper.getPassword(senderName);
            }
            // User and password must come together: a user with no password, or a password with no
            // user, is rejected, while neither at all is accepted with no credentials.
            if ((user != null && pass == null) || (user == null && pass != null)) {
                throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.EMAIL_BOTH_USER_PASSWD_REQUIRED, "");
            }
            if (user != null && pass != null) {
                this.user = user.trim();
                NotifierLogger.logDebug(NotifierMsgBundle.STORING_OUTBOUND_PASSWORD);
                // The password, whether new or just read back, is written under senderName, and a
                // failed write aborts construction with an exception.
                if (!PasswordHelper.storePassword(pass, senderName)) {
                    throw new Exception("Could not store the password for sender " + senderName);
                }
                // A handle given in the input is kept; otherwise the store's handle for senderName
                // is recorded so toIData can report it.
                if (passwordHandle == null) {
                    passwordHandle = PasswordHelper.getPasswordHandle(senderName);
                }
            }
        }
    }

    @Override
    public void enable() {
        // no op
    }

    @Override
    public void disable() {
        // no op
    }

    /**
     * The no-op disable runs first, then the password the constructor stored under senderName is
     * removed from the store.
     */
    @Override
    public void delete() {
        this.disable();
        NotifierLogger.logDebug(NotifierMsgBundle.DELETING_OUTBOUND_PASSWORD);
        PasswordHelper.removePassword(senderName);
    }

    @Override
    public void send(AlertEvent event) {
        NotifierLogger.logDebug(NotifierMsgBundle.RETRIEVING_OUTBOUND_PASSWORD);
        // The password is fetched from the store on every send rather than held in a field, so
        // each message uses whatever is stored under senderName at that moment.
        final String password = PasswordHelper.getPassword(senderName);
        final StringBuilder subjectBuilder = new StringBuilder();
        // The subject is the severity name, a colon and a space, then the event subject; severity
        // CRITICAL with subject "Disk full" gives "CRITICAL: Disk full".
        subjectBuilder.append(event.getSeverity().name()).append(":").append(" ").append((event.getSubject()));
        NotifierLogger.logDebug(NotifierMsgBundle.SENDING_EMAIL, new Object[]{event.toString()});
        // Schedules a one time task that sends the message immediately.
        Mailer mailer = new Mailer(mailhost, mailhostPort == null ? null : String.valueOf(mailhostPort), to, from,
                subjectBuilder.toString(), event.getContent(), this.user, password, transportLayerSecurity == null ? "none" : transportLayerSecurity, trustStoreAlias);
        Scheduler.scheduleTask(senderName, mailer, 0L);
    }

    @Override
    public IData toIData() {
        // The nested auth and secure documents are always added, even when their values are null;
        // only the password handle is exported, never the password.
        final IDataMap map = new IDataMap();
        map.put("to", to);
        map.put("from", from);
        map.put("mailhost", mailhost);
        map.put("mailhostPort", mailhostPort);
        final IDataMap auth = new IDataMap();
        auth.put("user", user);
        auth.put("passwordHandle", passwordHandle);
        map.put("auth", auth.getIData());
        final IDataMap secure = new IDataMap();
        secure.put("transportLayerSecurity", transportLayerSecurity);
        secure.put("trustStoreAlias", trustStoreAlias);
        map.put("secure", secure.getIData());
        return map.getIData();
    }


    @Override
    public String toString() {
        // The password handle is left out along with the password.
        final StringBuilder sb = new StringBuilder("SmtpSender{");
        sb.append("senderName='").append(senderName).append('\'');
        sb.append(", to='").append(to).append('\'');
        sb.append(", mailhost='").append(mailhost).append('\'');
        sb.append(", mailhostPort=").append(mailhostPort);
        sb.append(", from='").append(from).append('\'');
        sb.append(", user='").append(user).append('\'');
        sb.append(", transportLayerSecurity='").append(transportLayerSecurity).append('\'');
        sb.append(", trustStoreAlias='").append(trustStoreAlias).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
