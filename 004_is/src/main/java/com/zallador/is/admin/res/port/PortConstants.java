/*
 * Collects the string keys, fixed values, default numbers and status codes that the port admin
 * resources share when reading request maps, building port records and raising errors. The class
 * holds only static constants and cannot be instantiated, so it serves purely as a namespace.
 */
package com.zallador.is.admin.res.port;

public final class PortConstants {

    /**
     * Because this constructor is private and the class is final, the type can be neither created
     * nor extended, and all access goes through the static fields.
     */
    private PortConstants() {
        // Not instantiated
    }

    /**
     * Each *_FLD constant is a key into an IDataMap. The FTP and FTPS resources read ALIAS_FLD
     * from the request to identify the port, and read PKG_FLD from a fetched port to address its
     * IP access settings.
     */
    public static final String ALIAS_FLD = "alias";
    public static final String NUMBER_FLD = "number";
    /**
     * Some Java names differ from their keys, as here and for PKG_FLD, whose key is packageName.
     * When tracing a field, search by value as well as by constant name.
     */
    public static final String AUTH_FLD = "clientAuth";
    public static final String PKG_FLD = "packageName";
    public static final String ENABLED_FLD = "enabled";
    public static final String SUSPENDED_FLD = "suspended";
    public static final String THREADPOOL_FLD = "threadPool";
    public static final String MAXQ_FLD = "maxQueue";
    public static final String CURDELAY_FLD = "curDelay";
    public static final String DELAY_FLD = "delay";
    public static final String BACKLOG_FLD = "backlog";
    public static final String KRBSETTINGS_FLD = "kerberosSettings";
    public static final String KRB_FLD = "kerberos";
    public static final String PROTO_FLD = "protocol";
    public static final String INTERNAL_FLD = "internalPort";
    public static final String MINTHREAD_FLD = "minThread";
    public static final String MAXTHREAD_FLD = "maxThread";
    public static final String PORTALIAS_FLD = "portAlias";
    public static final String THREADS_IN_USE_FLD = "threadsInUse";
    public static final String USED_THREADS_FLD = "usedThreadCount";
    public static final String STATUS_FLD = "status";
    public static final String MSG_FLD = "message";
    public static final String KEEPALIVETIMEOUT_FLD = "keepAliveTimeout";
    public static final String THREADPRIORITY_FLD = "threadPriority";
    public static final String IPACCESS_FLD = "ipAccess";
    public static final String RESACCESS_FLD = "resourceAccess";
    public static final String ACCESSMODE_FLD = "accessMode";
    public static final String ALLOWLIST_FLD = "allowList";
    public static final String DENYLIST_FLD = "denyList";
    public static final String SERVICE_FLD = "service";
    public static final String POLLINGINTERVAL_FLD = "pollingIntervalInSec";
    public static final String INTERVAL_FLD = "interval";
    public static final String LISTENERKEY_FLD = "listenerKey";
    public static final String LISTENERTYPE_FLD = "listenerType";
    public static final String JAASCTX_FLD = "jaasContext";
    public static final String CLIENTPWD_FLD = "clientPassword";
    public static final String CLIENTPRINC_FLD = "clientPrincipal";
    public static final String SVCPRINC_FLD = "servicePrincipal";
    public static final String IDPROVIDER_FLD = "idProvider";

    /**
     * These values are lower-case and differ from the camelCase IPACCESS_FLD and RESACCESS_FLD
     * keys, so the two groups cannot stand in for each other.
     */
    public static final String ADMIN = "admin";
    public static final String FAILED = "failed";
    public static final String IPACCESS = "ipaccess";
    public static final String RESACCESS = "resourceaccess";
    public static final String ALLOWBYDEFAULT = "allowByDefault";
    public static final String DENYBYDEFAULT = "denyByDefault";

    /**
     * LISTENERS_FOLDER extends the WM_SERVER_NET value below by one dotted segment.
     */
    public static final String LISTENERS_FOLDER = "wm.server.net.listeners";
    public static final String PRIMARY = "primary";
    public static final String GLOBAL = "global";
    public static final String INCLUDE = "include";
    public static final String EXCLUDE = "exclude";
    public static final String ALLOW = "allow";
    public static final String DENY = "deny";
    public static final String PKG = "pkg";
    /**
     * The short and long Kerberos spellings are distinct strings, so a comparison must use the
     * spelling that matches the form it checks.
     */
    public static final String REQUESTKRB = "requestKrb";
    public static final String REQUIREKRB = "requireKrb";
    public static final String REQUESTKRBEROS = "requestKerberos";
    public static final String REQUIREKRBEROS = "requireKerberos";
    public static final String ASTERISKS = "******";

    public static final int DEFAULT_DELAY = 0;
    public static final int DEFAULT_THREADPRIORITY = 5;
    public static final int DEFAULT_BACKLOG = 200;
    public static final int DEFAULT_TIMEOUT = 20000;


    public static final String WM_SERVER_NET = "wm.server.net";
    public static final String WM_SERVER_QUERY = "wm.server.query";
    public static final String WM_SERVER_PORTACCESS = "wm.server.portAccess";

    /**
     * These are passed as the status argument of AdminAPIException. The FTP and FTPS resources use
     * STATUS_400 for every rejection, including an alias that is not found.
     */
    public static final int STATUS_400 = 400;
    public static final int STATUS_404 = 404;
    public static final int STATUS_500 = 500;
}
