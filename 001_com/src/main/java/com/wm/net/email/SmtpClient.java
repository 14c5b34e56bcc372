/*
 * Sends one mail through JavaMail: the constructors turn server, timeout, TLS and sign-in settings
 * into session properties, the setters gather sender, recipients, subject and body, and send()
 * builds a message on a new Session from those properties. Implicit TLS puts each per-server
 * property under mail.smtps. with the smtps transport, any other setting under mail.smtp.
 */
package com.wm.net.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail through an SMTP server, plainly or over TLS: "Explicit" upgrades the connection
 * (STARTTLS), "Implicit" connects over TLS, "None" or no setting sends in the clear.
 */
public class SmtpClient {

    private final Properties props = new Properties();
    private final String user;
    private final String password;
    /**
     * Null until set; send() then uses UTF-8 for both subject and body.
     */
    private String charset;
    private String from;
    private String[] to;
    private String subject;
    private String content;
    /**
     * send() appends the charset, e.g. "text/plain; charset=UTF-8".
     */
    private String contentType = "text/plain";

    /** @param timeout milliseconds to wait for the server; -1 leaves the mail.smtp.timeout setting */
    public SmtpClient(String host, String port, int timeout) {
        this(host, port, null, timeout, null, null, null, null, null, false);
    }

    public SmtpClient(String host, String port, String localHost, int timeout, String user, String password,
            Object unused, String tlsSettings, String trustStore, boolean useJSSE) {
        this.user = user;
        this.password = password;
        boolean implicit = "Implicit".equalsIgnoreCase(tlsSettings);
        // Example: "implicit" in any case gives mail.smtps.host and the smtps transport;
        // "Explicit", "None" or null give mail.smtp.host and smtp.
        String p = implicit ? "mail.smtps." : "mail.smtp.";
        props.put("mail.transport.protocol", implicit ? "smtps" : "smtp");
        props.put("mail.transport.protocol.rfc822", implicit ? "smtps" : "smtp");
        props.put(p + "host", host);
        if (port != null && !port.isEmpty())
            props.put(p + "port", port);
        if (localHost != null)
            props.put(p + "localhost", localHost);
        // Zero is written as "0"; only a negative value leaves both the read and connect timeouts
        // unset.
        if (timeout >= 0) {
            props.put(p + "timeout", String.valueOf(timeout));
            props.put(p + "connectiontimeout", String.valueOf(timeout));
        }
        // Required as well as enabled, so the connection fails rather than going on in the clear
        // when the server offers no STARTTLS; the mail.smtp. prefix fits, as Explicit never goes
        // with smtps.
        if ("Explicit".equalsIgnoreCase(tlsSettings)) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        // Matches the Authenticator test in send(): both need a non-empty user.
        if (user != null && !user.isEmpty())
            props.put(p + "auth", "true");
    }

    /**
     * As above, with the authentication type: "Bearer" signs in with the OAuth2 access token
     * (XOAUTH2) instead of the password.
     */
    public SmtpClient(String host, String port, String localHost, int timeout, String authType, String user, String password,
            String accessToken, Object unused, String tlsSettings, String trustStore) {
        // For Bearer the access token takes the password's place, and the Authenticator of send()
        // hands it over.
        this(host, port, localHost, timeout, user, "Bearer".equalsIgnoreCase(authType) ? accessToken : password, unused, tlsSettings,
            trustStore, false);
        // Set after the delegate call, which knows no authType, with the same prefix rule so it
        // sits beside the auth flag.
        if ("Bearer".equalsIgnoreCase(authType))
            props.put(("Implicit".equalsIgnoreCase(tlsSettings) ? "mail.smtps." : "mail.smtp.") + "auth.mechanisms", "XOAUTH2");
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * A null contentType or charset keeps the earlier value, so a charset given here replaces one
     * from setCharset only when not null.
     */
    public void setContent(String content, String contentType, Object unused, String charset) {
        this.content = content;
        if (contentType != null)
            this.contentType = contentType;
        if (charset != null)
            this.charset = charset;
    }

    /** Sends the mail to every recipient. */
    public void send() throws MessagingException {
        Authenticator auth = user == null || user.isEmpty() ? null : new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        };
        MimeMessage m = new MimeMessage(Session.getInstance(props, auth));
        if (from != null)
            m.setFrom(new InternetAddress(from));
        // setTo must come first; each entry may hold several comma-separated addresses, which
        // parse splits.
        for (String t : to)
            m.addRecipients(Message.RecipientType.TO, InternetAddress.parse(t));
        String cs = charset == null ? "UTF-8" : charset;
        m.setSubject(subject, cs);
        // A null body goes out as empty text.
        m.setContent(content == null ? "" : content, contentType + "; charset=" + cs);
        m.setSentDate(new Date());
        Transport.send(m);
    }
}
