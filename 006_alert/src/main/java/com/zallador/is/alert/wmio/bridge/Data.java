/*
 * Holds the server's identifiers for an alert and writes each one under its Constants key when
 * toIData is called; AlertInfo puts the result under its DATA key.
 */
package com.zallador.is.alert.wmio.bridge;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** The server's details of an alert sent to the cloud. */
public class Data {

    private Long id;
    private String memberName;
    private String serverId;
    private String contentType;
    private String flowUid;

    public void setId(Long id) {
        this.id = id;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The setter's name differs from the field's, but the value is the one written under FLOW_UID.
     */
    public void setFlow_uid(String flowUid) {
        this.flowUid = flowUid;
    }

    public IData toIData() {
        IDataMap map = new IDataMap();
        map.put(Constants.ID, id);
        map.put(Constants.MEMBERNAME, memberName);
        map.put(Constants.SERVERID, serverId);
        map.put(Constants.CONTENTTYPE, contentType);
        map.put(Constants.FLOW_UID, flowUid);
        return map.getIData();
    }
}
