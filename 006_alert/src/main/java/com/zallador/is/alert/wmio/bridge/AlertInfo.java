/*
 * Collects an alert's fields through setters and writes them into one IData when toIData is
 * called, each under its key from Constants. The nested Type and Data are converted by their own
 * toIData. No field is checked, so an unset field is written as its default value.
 */
package com.zallador.is.alert.wmio.bridge;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** An alert of this server in the form the cloud's alert list takes. */
public class AlertInfo {

    private Type type;
    private String category;
    private String description;
    /**
     * A primitive, so an alert whose live flag is never set is written as false rather than null.
     */
    private boolean live;
    private String severity;
    private String source;
    private String tenantUuid;
    private Long timeStamp;
    private String title;
    private String user;
    private Data data;

    public void setType(Type type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTenantUuid(String tenantUuid) {
        this.tenantUuid = tenantUuid;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public IData toIData() {
        IDataMap map = new IDataMap();
        // A missing type or data is put as null instead of failing in the nested conversion.
        map.put(Constants.TYPE, type != null ? type.toIData() : null);
        map.put(Constants.CATEGORY, category);
        map.put(Constants.DESCRIPTION, description);
        map.put(Constants.LIVE, live);
        map.put(Constants.SEVERITY, severity);
        map.put(Constants.SOURCE, source);
        map.put(Constants.TENANT_UUID, tenantUuid);
        map.put(Constants.TIMESTAMP, timeStamp);
        map.put(Constants.TITLE, title);
        map.put(Constants.USER, user);
        map.put(Constants.DATA, data != null ? data.toIData() : null);
        return map.getIData();
    }
}
