package com.zallador.is.alert.resources;

import com.wm.util.B2BListResourceBundle;

public class AlertMsgBundle extends B2BListResourceBundle
{
    public static final int FAC = 174;
    
    //Alert emitter
    public static final int ALERTING_FRAMEWORK_INITIALIZED = 0;
    public static final int ALERT_EMITTER_DELEGATE_SET = 1;
    public static final int USING_CHANNELS = 2;
    public static final int CONFIGURED_RETENTION_PERIOD_AS = 3;
    public static final int EMITTING_ALERT = 4;
    public static final int NOT_EMITTING_ALERT = 5;
    public static final int PURGED_ALERTS = 6;
    public static final int USING_DEFAULT_SETTINGS = 7;
    public static final int SETTINGS_UPDATED_SUCCESSFULLY = 8;
    
    //AlertConstants severity
    public static final int Critical = 9;
    public static final int Error = 10;
    public static final int Warning = 11;
    public static final int Information = 12;
    
    //Section-ID - Subject & Content
    //13 - 24
    public static final int CLIENT_CERT_EXPIRING_SUBJECT = 13;
    public static final int CLIENT_CERT_EXPIRING_CONTENT = 14;
    
    public static final int CLIENT_CERT_EXPIRED_SUBJECT = 15;
    public static final int CLIENT_CERT_EXPIRED_CONTENT = 16;
    
    public static final int KEYSTORE_EXPIRING_SUBJECT = 17;
    public static final int KEYSTORE_EXPIRING_CONTENT = 18;
    
    public static final int KEYSTORE_EXPIRED_SUBJECT = 19;
    public static final int KEYSTORE_EXPIRED_CONTENT = 20;
    
    public static final int TRUSTSTORE_EXPIRING_SUBJECT = 21;
    public static final int TRUSTSTORE_EXPIRING_CONTENT = 22;
    
    public static final int TRUSTSTORE_EXPIRED_SUBJECT = 23;
    public static final int TRUSTSTORE_EXPIRED_CONTENT = 24;
    
    //Channel names, descriptions
    public static final int ServiceError = 51;
    public static final int ServerError = 52;
    public static final int PasswordManagement = 53;
    public static final int LicenseManagement = 54;
    public static final int CertificateManagement = 55;
    public static final int AccountLocking = 56;
    public static final int ServerConfiguration = 57;
    public static final int Authentication = 58;
    public static final int PackageManagement = 59;
    public static final int ThreatProtection = 60;
    public static final int MeteringLog = 61;
    public static final int UserManagement = 62;
    public static final int MasterPassword = 63;
    public static final int HybridConnections = 64;
    
    // Channel
    public static final int CHANNEL_UPDATED_SUCCESSFULLY = 101;
    public static final int CHANNEL_ALREADY_EXISTS = 102;
    
    //SQL
    public static final int SQL_NO_CONNECTION = 151;
    public static final int DELETED_ROW_COUNT = 152;
    public static final int RETRYING_TRANSACTION = 153;
    public static final int OFFSET_MUST_BE_GT_ZERO = 154;
    
    public static final String DESCRIPTION_SUFFIX = ".description";
    
    //db error
    public static final int RUNNING_SQL = 997;
    public static final int INFO = 998;
    public static final int ERROR_OCCURRED = 999;

    private static final Object[][] contents = {
            
            {FAC+"."+ALERTING_FRAMEWORK_INITIALIZED,  "Alerting framework initialized."},
            {FAC+"."+ALERT_EMITTER_DELEGATE_SET,      "Alert emitter delegate set!"},
            {FAC+"."+USING_CHANNELS,                  "Using channels: {0}"},
            {FAC+"."+CONFIGURED_RETENTION_PERIOD_AS,  "Configured retention days as: {0}"},
            {FAC+"."+EMITTING_ALERT,                  "Emitting alert: {0}"},
            {FAC+"."+NOT_EMITTING_ALERT,              "Not emitting alert as channel: {0} is not enabled in settings"},
            {FAC+"."+PURGED_ALERTS,                   "Purged alert count: {0}"},
            {FAC+"."+USING_DEFAULT_SETTINGS,          "Using default settings as {0} cannot be loaded: {1}"},
            {FAC+"."+SETTINGS_UPDATED_SUCCESSFULLY,   "Settings updated successfully"},

            {FAC+"."+Critical,  "Critical"},
            {FAC+"."+Error,     "Error"},
            {FAC+"."+Warning,   "Warning"},
            {FAC+"."+Information, "Information"},
            
            {FAC+"."+RUNNING_SQL, "Running sql: {0}"},
            {FAC+"."+INFO, "Info: {0}"},
            {FAC+"."+ERROR_OCCURRED, "Error: {0}"},
            
            {FAC+"."+CLIENT_CERT_EXPIRING_SUBJECT,  "Client certificate expiring soon."},
            {FAC+"."+CLIENT_CERT_EXPIRING_CONTENT,  "Client certificate from ''{0}'' is expiring in ''{1}'' day(s)."},
            {FAC+"."+CLIENT_CERT_EXPIRED_SUBJECT,  "Client certificate expired."},
            {FAC+"."+CLIENT_CERT_EXPIRED_CONTENT,  "Certificate from ''{0}'' has expired."},
            {FAC+"."+KEYSTORE_EXPIRING_SUBJECT,  "Certificate in keystore expiring soon."},
            {FAC+"."+KEYSTORE_EXPIRING_CONTENT,      "Certificate from ''{0}'' in keystore ''{1}'' is expiring in ''{2}'' days."},
            {FAC+"."+KEYSTORE_EXPIRED_SUBJECT,  "Certificate in keystore has expired."},
            {FAC+"."+KEYSTORE_EXPIRED_CONTENT,      "Certificate from ''{0}'' in keystore ''{1}'' has expired."},
            {FAC+"."+TRUSTSTORE_EXPIRING_SUBJECT,  "Certificate in truststore expiring soon."},
            {FAC+"."+TRUSTSTORE_EXPIRING_CONTENT,  "Certificate from ''{0}'' in truststore ''{1}'' is expiring in ''{2}'' days."},
            {FAC+"."+TRUSTSTORE_EXPIRED_SUBJECT,  "Certificate in truststore has expired."},
            {FAC+"."+TRUSTSTORE_EXPIRED_CONTENT,  "Certificate from ''{0}'' in truststore ''{1}'' has expired."},
            
            {FAC+"."+ServiceError+"",  "Service Error"},
            {FAC+"."+ServerError+"",  "Server Error"},
            {FAC+"."+PasswordManagement+"",  "Password Management"},
            {FAC+"."+LicenseManagement+"",  "License Management"},
            {FAC+"."+CertificateManagement+"",  "Certificate Management"},
            {FAC+"."+AccountLocking+"",  "Account Locking"},
            {FAC+"."+ServerConfiguration+"",  "Server Configuration"},
            {FAC+"."+Authentication+"",  "Authentication"},
            {FAC+"."+PackageManagement+"",  "Package Management"},
            {FAC+"."+ThreatProtection+"",  "Threat Protection"},
            {FAC+"."+MeteringLog+"",  "Metering Log"},
            {FAC+"."+UserManagement+"",  "User Management"},
            {FAC+"."+MasterPassword+"",  "Master Password"},
            {FAC+"."+HybridConnections+"",  "Hybrid Connections"},

            {FAC+"."+ServiceError+DESCRIPTION_SUFFIX,  "System channel for Service Error related alerts"},
            {FAC+"."+ServerError+DESCRIPTION_SUFFIX,  "System channel for Server Error related alerts"},
            {FAC+"."+PasswordManagement+DESCRIPTION_SUFFIX,  "System channel for Password Management related alerts"},
            {FAC+"."+LicenseManagement+DESCRIPTION_SUFFIX,  "System channel for License Management related alerts"},
            {FAC+"."+CertificateManagement+DESCRIPTION_SUFFIX,  "System channel for Certificate Management related alerts"},
            {FAC+"."+AccountLocking+DESCRIPTION_SUFFIX,  "System channel for Account Locking related alerts"},
            {FAC+"."+ServerConfiguration+DESCRIPTION_SUFFIX,  "System channel for Server Configuration related alerts"},
            {FAC+"."+Authentication+DESCRIPTION_SUFFIX,  "System channel for Authentication related alerts"},
            {FAC+"."+PackageManagement+DESCRIPTION_SUFFIX,  "System channel for Package Management related alerts"},
            {FAC+"."+ThreatProtection+DESCRIPTION_SUFFIX,  "System channel for Threat Protection related alerts"},
            {FAC+"."+MeteringLog+DESCRIPTION_SUFFIX,  "System channel for Metering Log related alerts"},
            {FAC+"."+UserManagement+DESCRIPTION_SUFFIX,  "System channel for User Management related alerts"},
            {FAC+"."+MasterPassword+DESCRIPTION_SUFFIX,  "System channel for Master Password related alerts"},
            {FAC+"."+HybridConnections+DESCRIPTION_SUFFIX,  "System channel for Hybrid Connections related alerts"},

            
            {FAC+"."+CHANNEL_UPDATED_SUCCESSFULLY, "Channel with id ''{0}'' has been updated successfully"},
            {FAC+"."+CHANNEL_ALREADY_EXISTS, "Channel with id ''{0}'' already exists"},            
            
            {FAC+"."+SQL_NO_CONNECTION, "Could not get database connection for ISInternal"},
            {FAC+"."+DELETED_ROW_COUNT, "Deleted row count: {0}"},
            {FAC+"."+RETRYING_TRANSACTION, "Transaction attempt: {0} of {1} failed, caused by: {2}"},
            {FAC+"."+OFFSET_MUST_BE_GT_ZERO, "Offset: {0}, a product of pageSize: {1} and pageNumber: {2}, should be greater than zero (overflow?) "},

    };

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.util.B2BListResourceBundle#getContents()
     */
    @Override
    protected Object[][] getContents()
    {
        return contents;
    }
}
