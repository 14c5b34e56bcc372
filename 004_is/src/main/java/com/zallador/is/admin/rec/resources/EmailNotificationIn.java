/*
 * Input record for changing the server's email notification settings: the SMTP server and port,
 * TLS and truststore, recipient addresses and charset, and the credentials for one of two
 * authentication styles. authType chooses between Basic, which uses username and password, and
 * OAuth, which uses the authorization URL, client id and secret, scope, token and redirect URLs,
 * authorization code and refresh interval. EmailNotificationOut returns the same settings,
 * together with the token expiry time.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update for email notification settings.")
public class EmailNotificationIn implements Structure {
    @ApiField(description = "Address of the Simple Mail Transfer Protocol (SMTP) server through which Integration Server issues email messages.")
    public String smtpServer;

    /**
     * port is a long here but a String in EmailNotificationOut, so moving a value between the two
     * records needs a parse or a format step; an unset port reads as 0.
     */
    @ApiField(description = "Port that Integration Server connects to on the specified SMTP server.")
    public long port;

    @ApiField(description = "Type of SSL encryption that Integration Server uses when communicating with the SMTP server port.")
    public String tlsSettings;
    
    /**
     * trustStoreAlias names the truststore whose certificates are used to check the SMTP server.
     */
    @ApiField(description = "Alias for the truststore that contains the list of certificates that Integration Server uses to validate the trust relationship between Integration Server and the SMTP server. ")
    public String trustStoreAlias; 

    /**
     * internalEmail receives administrator messages and serviceEmail receives service failure
     * messages, so the two can point to different addresses.
     */
    @ApiField(description = "Email address to which Integration Server sends administrator messages, such as license key expiration, Enterprise Gateway rule violations, and messages about critical log entries. ")
    public String internalEmail;

    @ApiField(description = "Email address to which Integration Server sends a message when a service failure occurs.")
    public String serviceEmail;

    @ApiField(description = "Character set that Integration Server uses for the emails that it sends.")
    public String defaultEmailCharset;

    @ApiField(description = "The email address of the account that Integration Server uses to connect to the SMTP server.")
    public String username;

    /**
     * password is stated to apply only when authType is Basic; under OAuth, the clientId,
     * clientSecret and authorizationCode fields carry the credentials instead.
     */
    @ApiField(description = "The password for the account that Integration Server uses to connect to the SMTP server. This field applies when authType is Basic. ")
    public String password;
    
    /**
     * Basic is recorded as the default only in the annotation; no Java initializer sets the field,
     * so it stays null until it is assigned.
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
    
    /**
     * Several scopes are written as a single string with a space between each pair.
     */
    @ApiField(description = "The scopes on the SMTP server to which Integration Server has acccess. This is configured during registration with the SMTP server. Use a space to separate multiple scopes. This field applies when authType is OAuth.")
    public String scope;
    
    @ApiField(description = "The URL of the endpoint that Integration Server uses to request an access token from the OAuth server. This field applies when authType is OAuth.")
    public String accessTokenURL;
    
    @ApiField(description = "The URL that the OAuth server uses to send authentication responses to Integration Server. This field applies when authType is OAuth.")
    public String redirectURL;
    
    @ApiField(description = "The authorization code that Integration Server uses to get an access token. It is obtained from the authorization server. This field applies when authType is OAuth.")
    public String authorizationCode;
    
    /**
     * tokenRefreshInterval is given in minutes, so a value of 60 sets up a refresh job that runs
     * every hour; as a primitive long it reads as 0 when not supplied.
     */
    @ApiField(description = "The time interval, in minutes, used when creating the cron job that refreshes access token. This field applies when authType is OAuth.")
    public long tokenRefreshInterval;
}
