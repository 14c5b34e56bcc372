/*
 * Output record that reports the current email notification settings and mirrors
 * EmailNotificationIn field for field. It differs in two ways: port is a String rather than a
 * long, and accessTokenExpiryTime is added to tell when the current OAuth access token expires. As
 * in the input record, which fields apply depends on authType.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Email notification settings.")
public class EmailNotificationOut implements Structure {
    @ApiField(description = "Address of the Simple Mail Transfer Protocol (SMTP) server through which Integration Server issues email messages.")
    public String smtpServer;

    /**
     * port is a String here, so a caller that sends it back through EmailNotificationIn has to
     * parse it to a long.
     */
    @ApiField(description = "Port that Integration Server connects to on the specified SMTP server.")
    public String port;

    @ApiField(description = "Type of SSL encryption that Integration Server uses when communicating with the specified SMTP server port.")
    public String tlsSettings;
    
    @ApiField(description = "Alias for the truststore that contains the list of certificates that Integration Server uses to validate the trust relationship between Integration Server and the SMTP server. ")
    public String trustStoreAlias; 

    @ApiField(description = "Email address to which Integration Server sends a message when an internal server error occurs or a critical log entry is written. ")
    public String internalEmail;

    @ApiField(description = "Email address to which Integration Server sends a message when a service failure occurs.")
    public String serviceEmail;

    @ApiField(description = "The character set Integration Server uses for the emails that it sends.")
    public String defaultEmailCharset;

    @ApiField(description = "The email address of the account that Integration Server uses to connect to the SMTP server.")
    public String username;

    /**
     * Basic authentication uses username and password, while OAuth uses the fields from authURL
     * through tokenRefreshInterval.
     */
    @ApiField(description = "The password for the account that Integration Server uses to connect to the SMTP server. This field when authType is Basic.")
    public String password;
    
    /**
     * Basic is a default recorded only in the annotation; the field itself is null until it is
     * assigned.
     */
    @ApiField(description = "The type of authentication that Integration Server should use to connect to the specified" +
        " email server.", defaultValue = "Basic", validValues = {"Basic", "OAuth"})
    public String authType;
    
    @ApiField(description = "The URL of the endpoint that Integration Server uses to request an authorization code." +
    		" This field applies when authType is OAuth.")
    public String authURL;
    
    @ApiField(description = "The unique public identifier that the OAuth server generates for Integration Server during registration. This field applies when authType is OAuth.")
    public String clientId;
    
    @ApiField(description = "The unique string that the OAuth server provides to Integration Server during registration. This field applies when authType is OAuth.")
    public String clientSecret;
    
    @ApiField(description = "The scopes on the SMTP server to which Integration Server has access. This was configured during registration. This field applies when authType is OAuth.")
    public String scope;
    
    @ApiField(description = "The URL of the endpoint that Integration Server uses to request an access token from the OAuth server. This field applies when authType is OAuth.")
    public String accessTokenURL;

    @ApiField(description = "The URL that the OAuth server uses to send authentication responses to Integration Server. This field applies when authType is OAuth.")
    public String redirectURL;
    
    @ApiField(description = "The authorization code that Integration Server uses to obtain an access token. It is obtained from the authorization server. This field applies when authType is OAuth.")
    public String authorizationCode;
    
    /**
     * Uses the same minutes-based interval as on input, so a value of 30 means the refresh job is
     * set up to run every 30 minutes.
     */
    @ApiField(description = "The time interval, in minutes, used when creating the cron job that refreshes access token. This field applies when authType is OAuth.")
    public long tokenRefreshInterval;
    
    /**
     * accessTokenExpiryTime is a String rather than a numeric or date type, so its format is
     * whatever the producer writes; it has no counterpart in EmailNotificationIn.
     */
    @ApiField(description = "The time at which the access token will expire. This field applies when authType is OAuth.")
    public String accessTokenExpiryTime;
}
