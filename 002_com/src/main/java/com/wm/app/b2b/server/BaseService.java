package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;

/**
 * A service of the server's namespace, held by a package. Its definition may limit the HTTP
 * methods it answers ("allowedHttpMethods", comma-separated), ask for its execute list to be
 * checked on internal calls too ("checkInternalAcls"), and keep its audit settings
 * ("auditSettings") and logged fields ("loggedFields").
 */
public abstract class BaseService extends NSService {

    public static final String KEY_ALLOWED_METHODS = "allowedHttpMethods";
    public static final String KEY_CHECK_INTERNAL_ACLS = "checkInternalAcls";
    public static final String KEY_ORIGIN_URI = "originURI";
    public static final String KEY_AUDIT_SETTINGS = "auditSettings";
    public static final String KEY_LOGGED_FIELDS = "loggedFields";

    private boolean checkAclsInternally;
    private String allowedHttpMethods;
    private com.wm.lang.ns.ConcurrentRequestLimitConfig concurrentRequestLimitSettings;
    private IData auditSettings, loggedFields;

    protected BaseService(Package pkg, NSName name, NSServiceType type) {
        super(Namespace.current(), pkg, name, type);
    }

    protected BaseService(Namespace ns, Values values) {
        super(ns, values);
    }

    /** Runs the service over a pipeline and gives the pipeline it leaves. */
    public abstract IData invoke(IData pipeline) throws Exception;

    public Values invoke(Values pipeline) throws Exception {
        return Values.use(invoke((IData) pipeline));
    }

    public String getPackageName() {
        return pkg == null ? null : pkg.getName();
    }

    public boolean checkAclsInternally() {
        return checkAclsInternally;
    }

    public void setCheckAclsInternally(boolean check) {
        checkAclsInternally = check;
    }

    /** True when the definition names no HTTP methods or names this one. */
    public boolean isHTTPMethodAllowed(String method) {
        if (allowedHttpMethods == null || allowedHttpMethods.trim().isEmpty() || method == null)
            return true;
        for (String m : allowedHttpMethods.split(",")) {
            if (m.trim().equalsIgnoreCase(method))
                return true;
        }
        return false;
    }

    /** How many requests of this service may run at once; null when it has no such settings. */
    public com.wm.lang.ns.ConcurrentRequestLimitConfig getConcurrentRequestLimitSettings() {
        return concurrentRequestLimitSettings;
    }

    public void setConcurrentRequestLimitSettings(com.wm.lang.ns.ConcurrentRequestLimitConfig settings) {
        concurrentRequestLimitSettings = settings;
    }

    /** The audit settings of the service (enableAuditing, logOn, includePipeline); null when never set. */
    public IData getAuditSettings() {
        return auditSettings;
    }

    public Values getValues() {
        Values v = super.getValues();
        putBase(v);
        return v;
    }

    public IData getAsData() {
        IData d = super.getAsData();
        putBase(d);
        return d;
    }

    public void setValues(Values values) {
        super.setValues(values);
        readBase(values);
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        readBase(data);
    }

    private void putBase(IData d) {
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_CHECK_INTERNAL_ACLS, String.valueOf(checkAclsInternally));
        if (allowedHttpMethods != null)
            IDataUtil.put(c, KEY_ALLOWED_METHODS, allowedHttpMethods);
        if (originURI != null)
            IDataUtil.put(c, KEY_ORIGIN_URI, originURI);
        if (auditSettings != null)
            IDataUtil.put(c, KEY_AUDIT_SETTINGS, auditSettings);
        if (loggedFields != null)
            IDataUtil.put(c, KEY_LOGGED_FIELDS, loggedFields);
        c.destroy();
    }

    private void readBase(IData d) {
        IDataCursor c = d.getCursor();
        String check = IDataUtil.getString(c, KEY_CHECK_INTERNAL_ACLS);
        if (check != null)
            checkAclsInternally = Boolean.parseBoolean(check);
        String methods = IDataUtil.getString(c, KEY_ALLOWED_METHODS);
        if (methods != null)
            allowedHttpMethods = methods;
        String uri = IDataUtil.getString(c, KEY_ORIGIN_URI);
        if (uri != null)
            originURI = uri;
        IData audit = IDataUtil.getIData(c, KEY_AUDIT_SETTINGS), logged = IDataUtil.getIData(c, KEY_LOGGED_FIELDS);
        if (audit != null)
            auditSettings = audit;
        if (logged != null)
            loggedFields = logged;
        c.destroy();
    }
}
