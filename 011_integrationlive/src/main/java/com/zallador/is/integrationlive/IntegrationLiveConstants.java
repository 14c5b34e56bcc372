/*
 * Shared string constants: a server property name, parameter keys, status and action values,
 * keystore settings and cloud-tenant settings.
 */
package com.zallador.is.integrationlive;

public class IntegrationLiveConstants {

    /*
     *  Hybrid configuration props
     */
    public static final String PROP_HYBRID_CONFIGURATION_IGNORE_TENANT_FAILURES = "watt.wmcloud.ignoreTenantFailures";

    /*
     * Common Input Parameters
     */
    public final static String SUCCESS_STATUS = "Success";
    /**
     * SUCCESS_STATUS and ERROR_STATUS are values; the constants that follow are mostly parameter
     * key names.
     */
    public final static String ERROR_STATUS = "Error";
    /**
     * Same string as STATUS_PARAM in ITransferEvent and ITransferInfo.
     */
    public final static String STATUS_PARAM = "status";
    public static final String MESSAGE_PARAM = "message";
    public static final String STATUS_MESSAGE_PARAM = "statusMessage";
    public static final String HEADER_PARAM = "header";
    /**
     * Same string as ITransferEvent.TIMESTAMP_PARAM.
     */
    public static final String TIMESTAMP_PARAM = "timestamp";

    /**
     * Same string as ILiveInfo.ALIAS_PARAM.
     */
    public static final String ALIAS_PARAM = "alias";
    /**
     * Same string as ITransferEvent.TENANT_ALIAS_PARAM, whereas ITransferInfo uses "tenant" for
     * its per-element key.
     */
    public static final String TENANT_ALIAS_PARAM = "tenantAlias";

    /**
     * A tenant alias value, not a key name.
     */
    public static final String DEFAULT_TENANT_ALIAS = "default";
    public static final String APP_NAME_PARAM = "applicationName";
    public static final String TO_JSON_BOOLEAN_PARAM = "toJSON";
    public static final String FROM_DEPLOYER_PARAM = "fromDeployer";
    public static final String IS_NEW_PARAM = "isNew";

    public static final String APPLICATION_DETAILS_PARAM = "details";

    public static final String SIG_IN = "sig_in";
    public static final String SIG_OUT = "sig_out";

    public static final String ILIVE_VERSION_PARAM = "iliveVersion";

    /* Application action constants */
    public static final String UPLOAD_APP_ACTION = "uploadApp";
    public static final String REMOVE_APP_ACTION = "removeApp";

    public static final String ENABLE = "enable";
    public static final String DISABLE = "disable";
    public static final String THE_ACTION = "theAction";

    /* Keystore configuration constants */
    public static final String KS_ALIAS = "keyStoreAlias";
    public static final String TS_ALIAS = "trustStoreAlias";
    public static final String KEY_ALIAS = "keyAlias";

    /*cloud tenants constants*/
    public static final String CLOUD_TENANT_URL = "iliveURL";
    public static final String CLOUD_TENANT_USERNAME = "username";
    /**
     * Key name for a password parameter, not a password value.
     */
    public static final String CLOUD_TENANT_PASSWORD = "password";
    public static final String CLOUD_TENANT_ENABLED = "isEnabled";
    public static final String CLOUD_TENANT_VALIDATE = "validate";
    public static final String CLOUD_TENANT_ISEDGE_RUNTIME = "isEdgeRuntime";
}
