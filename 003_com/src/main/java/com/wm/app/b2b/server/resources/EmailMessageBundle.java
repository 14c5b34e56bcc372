/*
 * Supplies the English subject and body templates for notification emails about login failures,
 * license keys, the master password for outbound password encryption, gateway rule violations and
 * user password expiry. Each public String constant is a key made from the decimal text of a
 * number. The static contents table pairs each key with its template, and getContents hands that
 * table to the B2BListResourceBundle base. Templates carry {n} placeholders that callers fill at
 * send time. getFacility and getProdComponent report fixed identifiers for the bundle.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

public class EmailMessageBundle extends B2BListResourceBundle
{
    /**
     * Each key is the decimal text of its number, so LOGIN_FAILURE_SUBJECT is "9101". The numbers
     * run 9101 through 9130 with no gaps or repeats, so a new message would take 9131. A constant
     * that has no row in contents has no text.
     */
    public static final String LOGIN_FAILURE_SUBJECT                        = String.valueOf(9101);
    public static final String LOGIN_FAILURE_BODY                           = String.valueOf(9102);
    public static final String EXPIRE_PKGKEY_SUBJECT                        = String.valueOf(9103);
    /**
     * The package-key subject takes {0} for the package and {1} for the days left. The body has no
     * placeholders, so arguments passed to it are not shown.
     */
    public static final String EXPIRE_PKGKEY_BODY                           = String.valueOf(9104);
    public static final String EXPIRE_SVRKEY_SUBJECT                        = String.valueOf(9105);
    /**
     * This body uses {0} twice and {1} once, so two arguments fill three slots.
     */
    public static final String EXPIRE_SVRKEY_BODY                           = String.valueOf(9106);
    public static final String INVALID_SVRKEY_SUBJECT                       = String.valueOf(9107);
    public static final String INVALID_SVRKEY_BODY                          = String.valueOf(9108);
    /**
     * This is a body key only; the set defines no shutdown subject key.
     */
    public static final String SVR_SHUTDOWN_BODY                            = String.valueOf(9109);
    /**
     * In both expired templates {0} is the last-change value, which is inserted as the caller
     * passes it. In the expired body, {1} is the expiry interval in days. The expires-soon pair
     * takes only {0}, the days remaining.
     */
    public static final String OPE_MASTER_EXPIRED_SUBJECT                   = String.valueOf(9110);
    public static final String OPE_MASTER_EXPIRED_BODY                      = String.valueOf(9111);
    public static final String OPE_MASTER_EXPIRES_SOON_SUBJECT              = String.valueOf(9112);
    public static final String OPE_MASTER_EXPIRES_SOON_BODY                 = String.valueOf(9113);
    public static final String OPE_MASTER_FAILS_SANITY_SUBJECT              = String.valueOf(9114);
    public static final String OPE_MASTER_FAILS_SANITY_BODY                 = String.valueOf(9115);
    /**
     * The subject takes {0} for the rule name and {1} for the server name. The body header repeats
     * those and adds {2} count, {3} service type and {4} action.
     */
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_SUBJECT = String.valueOf(9116);
    /**
     * The header and footer are separate keys from the per-filter bodies at 9119 to 9123. Each
     * per-filter body starts with a newline and takes {0} alert label, {1} client IP address, {2}
     * request URL and {3} date and time.
     */
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_HEADER = String.valueOf(9117);
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_FOOTER = String.valueOf(9118);
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_OAUTH = String.valueOf(9119);
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_MSGSIZELIMIT = String.valueOf(9120);
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_DOS = String.valueOf(9121);
    /**
     * This takes the same four arguments as the other per-filter bodies. Its second line holds
     * only spaces where the other bodies name the failed filter.
     */
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_NO_FILTER = String.valueOf(9122);
    public static final String ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_MOBILE_APP = String.valueOf(9123);
    /**
     * The expiring notice is split into a subject, a header, a per-user line and a footer. The
     * per-user line comes in two forms: the in-days form takes {0} for the user and {1} for the
     * days, and the today form takes only {0}.
     */
    public static final String PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_SUBJECT = String.valueOf(9124);
    public static final String PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_HEADER = String.valueOf(9125);
    /**
     * The user name sits between doubled single quotes. Under java.text.MessageFormat rules each
     * pair prints as one apostrophe, so user alice shows as 'alice'.
     */
    public static final String PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_PER_USER_IN_DAYS = String.valueOf(9126);
    public static final String PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_PER_USER_TODAY = String.valueOf(9127);
    public static final String PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_FOOTER = String.valueOf(9128);
    public static final String PASSOWRD_EXPIRATION_PASSWORDS_EXPIRED_SUBJECT = String.valueOf(9129);
    /**
     * {0} receives every affected user name in one string. The template adds no separator between
     * names.
     */
    public static final String PASSOWRD_EXPIRATION_PASSWORDS_EXPIRED_BODY = String.valueOf(9130);

    /**
     * This always returns "S", the same code the messaging bundle reports. It does not vary by
     * key.
     */
    public String getProdComponent()
    {
        return "S";
    }

    /**
     * Facility 25 is reported here only; none of this bundle's keys contains it. The messaging
     * bundle instead builds its facility into its keys.
     */
    public int getFacility() 
    {
        return 25;
    }
    
    /**
     * All state is the static contents table, so there is nothing to set up per instance.
     */
    public EmailMessageBundle()
    {
    }
    
    /**
     * This returns the shared static array itself, not a copy, so a change to any row would be
     * seen by every instance.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Rows are {key, template} pairs, and each of the 30 key constants above appears in exactly
     * one row. Line breaks are literal \n characters inside the strings, so the text keeps its
     * layout as plain text.
     */
    static final Object[][] contents = {
        { LOGIN_FAILURE_SUBJECT, "Excessive Login Failures" },
        { LOGIN_FAILURE_BODY, "The Integration Server has detected excessive login \n"
                                + "failures for user {0} on port {1}.  See the server log file for details." },
        { EXPIRE_PKGKEY_SUBJECT, "The license key for the package {0} will expire in {1} days" },
        { EXPIRE_PKGKEY_BODY, "The Package will not run without a valid license key.\n"
                                + "Please contact Software AG for a new license key."},
        { EXPIRE_SVRKEY_SUBJECT, "{0} license key expires in {1} days"},
        { EXPIRE_SVRKEY_BODY, "Your {0} license key will expire in about {1} days.\n"
                                + "The {0} will not run without a valid license key.\n"
                                + "Please contact Software AG for a new license key." },
        { INVALID_SVRKEY_SUBJECT, "Integration Server has no valid license key" },
        { INVALID_SVRKEY_BODY, "The server will shutdown in 30 minutes unless a license key is provided." },
        { SVR_SHUTDOWN_BODY,  "The server has shut down." },                
        { OPE_MASTER_EXPIRED_SUBJECT, "Master password was last changed on {0}" },
        { OPE_MASTER_EXPIRED_BODY, "Your master password for outbound password encryption was last changed on {0}.\n"
                                         + "The master password is configured to expire after {1} days, and has now done so.\n"
                                         + "Please change either the master password or the expiration interval." },
        { OPE_MASTER_EXPIRES_SOON_SUBJECT, "Master password expires in {0} days" },
        { OPE_MASTER_EXPIRES_SOON_BODY, "Your master password for outbound password encryption will expire in about {0} days.\n"
                                              + "Please change either the master password or the expiration interval." },
        { OPE_MASTER_FAILS_SANITY_SUBJECT, "Master password failed a sanity check" },
        { OPE_MASTER_FAILS_SANITY_BODY, "The sanity check for the master password for outbound password encryption has failed.\n"
                                              + "Further attempts to decrypt outbound passwords with this master can also be expected\n"
                                              + "to fail.  This failure might indicate corruption of a stored master or that an\n"
                                              + "invalid master password value was supplied during Integration Server startup." },
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_SUBJECT, "Rule Violation Alert: Enterprise Gateway Rule \"{0}\" on Integration Server \"{1}\""},
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_HEADER, "\nA rule violation occurred for Enterprise Gateway rule \"{0}\" on Integration Server \"{1}\".\n"
                                                                + " Alert Summary:\n"
                                                                + "         Count: {2}\n"
                                                                + "  Service Type: {3}\n"
                                                                + "        Action: {4}\n"},
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_FOOTER, "\nFor details about the rule violation, see the "
                                                                                + "Integration Server server log file." },
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_MSGSIZELIMIT, "\nAlert {0}\n"
                                                                + "    Message Size Limit filter failed.\n"
                                                                + "    Client IP Address: {1}\n"
                                                                + "    Request URL      : {2}\n"
                                                                + "    Date & Time      : {3}\n"},
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_OAUTH, "\nAlert {0}\n"
                                                                + "    OAuth Credentials filter failed.\n"
                                                                + "    Client IP Address: {1}\n"
                                                                + "    Request URL      : {2}\n"
                                                                + "    Date & Time      : {3}\n"},
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_DOS, "\nAlert {0}\n"
                                                                + "    Denial of Service Protection filter failed.\n"
                                                                + "    Client IP Address: {1}\n"
                                                                + "    Request URL      : {2}\n"
                                                                + "    Date & Time      : {3}\n"},
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_NO_FILTER, "\nAlert {0}\n"
                                                                + "    \n"                                                              
                                                                + "    Client IP Address: {1}\n"
                                                                + "    Request URL      : {2}\n"
                                                                + "    Date & Time      : {3}\n"},
        { ENTERPRISE_GATEWAY_RULE_VIOLATION_ALERT_BODY_MOBILE_APP, "\nAlert {0}\n"
                                                                  + "    Mobile Application filter failed.\n"
                                                                  + "    Client IP Address: {1}\n"
                                                                  + "    Request URL      : {2}\n"
                                                                  + "    Date & Time      : {3}\n"},                  
        { PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_SUBJECT, "Password Expiry Notification"}, 
        { PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_HEADER, "Passwords of the following users will expire soon:" },
        { PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_PER_USER_IN_DAYS, "\n - Password of user ''{0}'' will expire in {1} day(s)." },
        { PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_PER_USER_TODAY, "\n - Password of user ''{0}'' will expire today." },
        { PASSOWRD_EXPIRATION_PASSWORDS_EXPIRING_BODY_FOOTER, "\n To continue using Integration Server, change the password of above user(s) before it expires." },
        { PASSOWRD_EXPIRATION_PASSWORDS_EXPIRED_SUBJECT, "Password Expired" },  
        { PASSOWRD_EXPIRATION_PASSWORDS_EXPIRED_BODY, "Password has expired for user(s): {0}.\nTo continue using Integration Server, change the expired passwords or the expiration interval." }
        
    };
}
