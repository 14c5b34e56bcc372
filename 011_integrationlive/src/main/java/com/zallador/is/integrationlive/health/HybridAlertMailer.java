/*
 * Builds one HTML email from the server's SMTP settings and sends it on request. The constructor
 * first runs init, which reads host, port, recipients, sender and authentication settings from
 * server configuration and raises missingConfig whenever a required piece is absent. Only while
 * that flag stays false does it build an SmtpClient that already holds the subject and body.
 * sendMail, also reached through run so the object can be handed to the server scheduler, sends
 * through that client when one exists and logs any failure.
 */
package com.zallador.is.integrationlive.health;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Server;
import com.wm.net.email.EmailException;
import com.wm.net.email.SmtpClient;
import com.wm.passman.PasswordManagerException;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.security.WmSecureString;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Optional;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import com.zallador.is.integrationlive.ILiveMsgBundle;

/** 
 * Class to trigger email for given subject with body
 */
public class HybridAlertMailer implements Runnable {
	
    String smtp ;
    String from;
    String tlsSettings;
    String trustStore;
    String userName;
    String authenticationType;
    String accessToken;
    String password;
    /**
     * Filled by splitting a semicolon-separated property; stays empty when that property is unset.
     */
    String[] toList = new String[0];
    String port = null;
    /**
     * Built once in the constructor with the message already set; it stays null when config is
     * missing or building failed, and then sendMail sends nothing.
     */
    SmtpClient smtpClient = null;;

    //Flag to Indicate something is missing during config lookup and thus email shouldn't be triggered
    boolean missingConfig = false;
     

    /**
     * Only exceptions from init escape; a failure while building the client is logged instead.
     */
    public HybridAlertMailer(String subject, String body) throws Exception {

        //Initialize with information and build the email message
        init();

        if(!missingConfig){
            try{
                 smtpClient = makeSmtpClient( subject, body);

            }catch(Exception e){
                smtpClient = null;
                JournalLogger.logError(ILiveMsgBundle.SMTP_CLIENT_NOT_CREATED, 21, new String[] {e.getMessage()});
            }
        }
    }

    /**
     *  Method to read Email configurations from IS config.
     *  If any field is missing then it will set flag and mail can not be triggered
     */
    private void init() throws Exception {

        // Cleared first because initAuthentication and the checks below only ever set the flag,
        // never clear it.
        missingConfig = false;

        smtp = Config.getProperty("watt.server.smtpServer");
        port = Config.getProperty ("watt.server.smtpServerPort");

        String to = Config.getProperty("watt.wmcloud.hybridConnectivityAlert.mail");
        if(!Strings.isEmpty(to)){
            // For example "a;b" gives two recipients, and String.split drops the trailing empty
            // entry left by "a;b;".
            toList = to.split(";");
        }else{
            missingConfig = true;
        }

        // NOTE : Extract password from SecureString
        initAuthentication();

        
        // A port that is present but not numeric is cleared to null without setting the flag,
        // while an absent or empty port marks config as missing.
        if (port != null && port.length() > 0) {
            try {
                Integer.valueOf (port);
            } catch (Exception e) {
                port = null;
            }
        }else{
            missingConfig = true;
        }
       
        // Expand from address short names to include the hostname.
        String defaultFromStr = "Integration-Server@"+Config.getLocalHost().getHostName();

        String propFrom = Config.getProperty("watt.server.email.from");
        // A value that already parses as an address is used as is; otherwise the local host name
        // is appended to it, and if that still fails the sender falls back to defaultFromStr.
        if (propFrom!=null && propFrom.trim().length()>0) {
            try {
                new InternetAddress(propFrom);
                from = propFrom;
            } catch (AddressException ae) {
                // Append the hostname to the from address.
                try {
                    from = propFrom+"@"+Config.getLocalHost().getHostName();
                    // Throws AddressException if address invalid.
                    new InternetAddress(from);
                } catch(Exception e) {
                    from = null;
                }
            }
        }
        if (from==null) from = defaultFromStr;

        // Tests the raw property rather than from, so an unset sender property still blocks mail
        // even though from has a fallback.
        if ( Strings.isEmpty(smtp) || Strings.isEmpty(propFrom) ) {
            missingConfig = true;
        }
    }

    /**
     * Runs inside init after the recipient check; it also assigns from, which init later replaces
     * with the validated sender.
     */
    private void initAuthentication() throws Exception {
        tlsSettings = Config.getProperty("watt.server.smtpTransportSecurity");
        trustStore = Config.getProperty("watt.server.smtpTrustStoreAlias");
        userName = Config.getProperty("watt.server.smtp.userName");
        String passwdString = Config.getProperty("watt.server.smtp.password");
        authenticationType = Config.getProperty ("watt.server.smtp.authentication.type");
        accessToken = null;
        from = Config.getProperty("watt.server.email.from");
        password = null;

        // With a user name, OAuth loads a stored access token; otherwise a configured password is
        // fetched from the outbound password store under a handle keyed by the user name. A user
        // name with neither, or no user name at all, marks config as missing.
        if(userName != null &&  !userName.isEmpty()){
            
            try {
                if("OAuth".equalsIgnoreCase(authenticationType)) {
                    getAccessToken();
                } else if(passwdString != null && !passwdString.isEmpty()) {
                    String handle = "wm.server.admin.resource:smtp:" + userName;
                    WmSecureString secureString = OutboundPasswordManager.retrievePassword(handle);
                    if (secureString != null) {
                        password = secureString.toString();
                    }
                } else {
                    missingConfig = true;
                }
            } catch (PasswordManagerException e) {
                // A password store failure is only logged and the flag is left as it was.
                Server.logError(e.getMessage(), "Resource SMTP Setting unable to retrieve password/token");
            }

        }else{
            missingConfig = true;
        }
    }

    private void getAccessToken() throws Exception {
        
        WmSecureString secureString = OutboundPasswordManager.retrievePassword("wm.server.admin.resource:smtp:accessToken");
        
        if (secureString != null){
            accessToken = secureString.toString();
        }else{
            // Without a stored token OAuth cannot authenticate, so mail is suppressed.
            missingConfig = true;
        }

    }

    /**
     * Method sends the built mail using the configurations
     */
    public void sendMail(){
        try{

            // A null client, left by missing config or a failed build, skips the send without
            // logging.
            Optional<SmtpClient> smtpClientCheck = Optional.ofNullable(smtpClient);
            if( smtpClientCheck.isPresent()){
                smtpClient.send();
                JournalLogger.logDebugPlus(ILiveMsgBundle.HYBRID_ALERT_MAIL_SENT, 21);
            }
    
        }catch(Exception e){
            JournalLogger.logError(ILiveMsgBundle.HYBRID_ALERT_MAIL_NOT_SENT, 21, new String[] {e.getMessage()});
        }
    }

    /**
     * Method to build a SMTP client 
     */
    private SmtpClient makeSmtpClient( String subject, String msg) throws UnsupportedEncodingException, MessagingException, ServerException, EmailException, FileNotFoundException {
        
        //default timeout
        int timeout = -1;
        String smtpClientAuthType = authenticationType;

        // Only the OAuth type is renamed to Bearer for the client; other types pass through
        // unchanged.
        if("OAuth".equalsIgnoreCase(smtpClientAuthType))
            smtpClientAuthType = "Bearer";

        // Timeout stays -1 when the mail.smtp.timeout system property is set, and is 15000 ms
        // otherwise.
        if (System.getProperty ("mail.smtp.timeout") == null) { //use 15 seconds if no system default
            timeout = 15 * 1000;
        }
         // generate the smtp client with transport security and authentication properties
         if(tlsSettings != null && !tlsSettings.isEmpty() && !tlsSettings.equalsIgnoreCase("none")){

            // A transport security value other than none builds a secured client with the trust
            // store alias; none builds an authenticated client without transport security; a null
            // or empty value uses the host, port and timeout form with no authentication settings.
            smtpClient = new SmtpClient (smtp, port, null, timeout, smtpClientAuthType, userName, password, accessToken, null, tlsSettings, trustStore);

        } else if(tlsSettings != null && !tlsSettings.isEmpty() && tlsSettings.equalsIgnoreCase("none")) {

            smtpClient = new SmtpClient(
                smtp, port, null, timeout,  smtpClientAuthType, userName, password, accessToken, null, "None", null);

        } else{
            smtpClient = new SmtpClient (smtp, port, timeout);
        }

        // The client charset and the HTML content both use UTF-8.
        smtpClient.setCharset("utf-8");
        smtpClient.setFrom(from);
        smtpClient.setTo(toList);
        smtpClient.setSubject(subject);
        smtpClient.setContent(msg, "text/html", null, "utf-8");

        return smtpClient;
    
    }

    /*
     * Method to indicate any configuration is missing to trigger email
     */
    public boolean isMissingConfig(){
        return missingConfig;
    }

    @Override
    public void run() {
        sendMail();
    }    

}
