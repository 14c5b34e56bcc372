package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.search.ResultBuilder;
import com.wm.lang.ns.search.SearchResult;

/**
 * A trigger node: it takes messages from a messaging source and hands them to services. Its
 * definition holds "trigger_type" and a nested "trigger" record with the settings every trigger
 * has (the user it runs as, serial or concurrent processing); subclasses add their own settings,
 * and whether they are enabled, to that record.
 */
public abstract class NSTrigger extends NSNode {

    public static final String TYPE_KEY = "webMethods/trigger";

    public static final NSType TYPE = NSType.create(TYPE_KEY);

    public static final String KEY_TRIGGER = "trigger";

    protected boolean initialized;
    protected boolean enabled;
    protected String executeUser;
    protected boolean concurrent;
    protected int maxConcurrentThreads;
    protected AuditSettings auditSettings;
    protected NSName resourceMonitoringSvcName;
    protected NSTriggerType triggerType;

    /** Builds the trigger of the given type, then reads its definition when there is one. */
    protected NSTrigger(Namespace ns, IData data, NSTriggerType type) {
        super(ns, null, null, type);
        triggerType = type;
        init();
        if (data != null)
            setFromData(data);
    }

    /** Sets the defaults; runs once. */
    protected void init() {
        if (initialized)
            return;
        initialized = true;
        enabled = true;
        executeUser = "Administrator";
        maxConcurrentThreads = 1;
        auditSettings = new AuditSettings();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NSTriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(NSTriggerType type) {
        triggerType = type;
        nodeType = type;
    }

    public IData getAsData() {
        IData data = super.getAsData();
        IDataCursor c = data.getCursor();
        IDataUtil.put(c, NSTriggerType.KEY_TRIGGER_TYPE, triggerType == null ? null : triggerType.getValue());
        IData trigger = IDataFactory.create();
        IDataCursor tc = trigger.getCursor();
        tc.insertAfter("executeUser", executeUser);
        tc.insertAfter("concurrent", String.valueOf(concurrent));
        tc.insertAfter("maxConcurrentThreads", String.valueOf(maxConcurrentThreads));
        tc.destroy();
        IDataUtil.put(c, KEY_TRIGGER, trigger);
        c.destroy();
        return data;
    }

    public void setFromData(IData data) {
        init();
        if (data == null)
            return;
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        String type = IDataUtil.getString(c, NSTriggerType.KEY_TRIGGER_TYPE);
        if (type != null)
            setTriggerType(NSTriggerType.create(type));
        IData trigger = IDataUtil.getIData(c, KEY_TRIGGER);
        c.destroy();
        if (trigger != null) {
            IDataCursor tc = trigger.getCursor();
            String user = IDataUtil.getString(tc, "executeUser");
            if (user != null)
                executeUser = user;
            concurrent = IDataUtil.getBoolean(tc, "concurrent", false);
            maxConcurrentThreads = IDataUtil.getInt(tc, "maxConcurrentThreads", 1);
            tc.destroy();
        }
    }

    /** The empty result of a search in this trigger. */
    protected SearchResult buildSearchResult() {
        return ResultBuilder.searchResult().setNsName(getNSName())
            .setNodePackage(getPackage() == null ? null : getPackage().getName()).setType(getTriggerType()).build();
    }
}
