/*
 * Request record for a new email port, checked by the validators as a Validatable. EmailPortPutIn
 * extends it unchanged, so a replacement takes the same fields. The fields match the PATCH input,
 * but here ApiField also declares defaultValue: false for the switches and 60 for interval, with
 * none for the strings, serverPort or numThreads.
 */
package com.zallador.is.admin.rec.port.email;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A new email port.")
public class EmailPortPostIn implements Structure, Validatable {

    @ApiField(description = "Alias of the port.")
    public String alias;

    @ApiField(description = "Package the port belongs to.")
    public String packageName;

    @ApiField(description = "Description of the port.")
    public String description;

    /**
     * defaultValue is annotation data only and does not initialize the field, which as a primitive
     * boolean is false on a new instance anyway.
     */
    @ApiField(description = "Whether the port is enabled.", defaultValue = "false")
    public boolean enabled;

    @ApiField(description = "Mail protocol of the server polled: IMAP or POP3.")
    public String type;

    @ApiField(description = "Host name of the mail server.")
    public String host;

    /**
     * No defaultValue is given, so this int starts at 0 on a new instance.
     */
    @ApiField(description = "Port number of the mail server.")
    public int serverPort;

    @ApiField(description = "User name on the mail server.")
    public String user;

    /**
     * Sets which credentials apply: password for Basic, and authURL through redirectURL for OAuth.
     */
    @ApiField(description = "How the port signs in to the mail server: Basic or OAuth.")
    public String authentication;

    @ApiField(description = "Password on the mail server (Basic authentication).")
    public String password;

    @ApiField(description = "Authorization URL alias (OAuth authentication).")
    public String authURL;

    @ApiField(description = "Client ID (OAuth authentication).")
    public String clientID;

    @ApiField(description = "Client secret (OAuth authentication).")
    public String clientSecret;

    @ApiField(description = "Scope (OAuth authentication).")
    public String scope;

    @ApiField(description = "Access token URL (OAuth authentication).")
    public String accessTokenURL;

    @ApiField(description = "Redirect URL (OAuth authentication).")
    public String redirectURL;

    @ApiField(description = "Transport layer security of the connection to the mail server.")
    public String tlsSettings;

    @ApiField(description = "Truststore alias used to trust the mail server.")
    public String trustStore;

    /**
     * The documented default is 60 seconds, but the Java field starts at 0; the annotation does
     * not set it, so 60 exists only as the declared default.
     */
    @ApiField(description = "Seconds between polls of the mail server.", defaultValue = "60")
    public int interval;

    @ApiField(description = "Whether the port logs out after each poll.", defaultValue = "false")
    public boolean logout;

    @ApiField(description = "Whether the user and password of the message run the service.", defaultValue = "false")
    public boolean authenticateWithMessage;

    /**
     * Goes with authenticateWithMessage and names the user for messages that are not
     * authenticated.
     */
    @ApiField(description = "User that runs the service when messages are not authenticated.")
    public String runAsUser;

    /**
     * globalService takes every message; defaultService takes only those that name no service.
     */
    @ApiField(description = "Service that processes every message.")
    public String globalService;

    @ApiField(description = "Service that processes messages that name no service.")
    public String defaultService;

    @ApiField(description = "Whether the service output is mailed back to the sender.", defaultValue = "false")
    public boolean reply;

    @ApiField(description = "Whether errors are mailed back to the sender.", defaultValue = "false")
    public boolean replyOnError;

    @ApiField(description = "Whether messages are deleted after processing.", defaultValue = "false")
    public boolean remove;

    @ApiField(description = "Whether invalid messages are deleted.", defaultValue = "false")
    public boolean deleteInvalid;

    @ApiField(description = "Whether messages are processed by several threads.", defaultValue = "false")
    public boolean multiThreaded;

    /**
     * Unlike multiThreaded, which it goes with, this has no defaultValue, so it is 0 on a new
     * instance.
     */
    @ApiField(description = "Number of threads for multithreaded processing.")
    public int numThreads;

    @ApiField(description = "Whether the service runs once for each part of a multipart message.", defaultValue = "false")
    public boolean invokePerPart;

    @ApiField(description = "Whether the message headers are passed to the service.", defaultValue = "false")
    public boolean includeHeaders;

    @ApiField(description = "Whether the message body is URL-encoded form data.", defaultValue = "false")
    public boolean urlEncodedBody;
}
