/*
 * Contract for a transfer record: direction, tenant aliases, infos, ordered events, name, status
 * and a JSON form. The constants are the IData keys that ILiveTransferInfo reads and writes.
 */
package com.zallador.is.integrationlive;

import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ITransferInfo extends Serializable, IDataCodable {
    /**
     * Stored in IData by name() and restored with valueOf, so renaming a constant makes previously
     * stored values fail to load.
     */
    enum Direction {
        UPLOAD,
        DOWNLOAD,
        NONE
    }

    String TRANSFER_INFO_PARAM = "transferInfo";
    String DIRECTION_PARAM = "direction";
    /**
     * "tenants" names the array, and each element holds its alias under TENANT_ALIAS_PARAM,
     * "tenant".
     */
    String TENANT_ALIASES_PARAM = "tenants";
    String TENANT_ALIAS_PARAM = "tenant";
    String NAME_PARAM = "name";
    String INFOS_PARAM = "infos";
    String INFO_PARAM = "info";
    String STATUS_PARAM = "status";
    String TRANSFER_EVENTS_PARAM = "transferEvents";

    Direction getDirection();

    Set<String> getTenantAliases();

    Set<ILiveInfo> getInfos();

    void addInfo(ILiveInfo info);

    void setInfos(Collection<ILiveInfo> infos);

    void setName(String name);

    String getName();

    ArrayList<ITransferEvent> getTransferEvents();

    void setTransferEvents(ArrayList<ITransferEvent> events);

    void addTransferEvent(ITransferEvent event);

    void addTransferInfo(ITransferInfo tInfo);

    ITransferEvent getLastTransferEvent();

    String getLastMessage();

    List<String> getMessages(String tenantAlias);

    void setStatus(Status status);

    /**
     * In ILiveTransferInfo this is derived from the stored status and the events, not just the
     * value given to setStatus.
     */
    Status getStatus();

    long getTimestampMillis();

    String toJSON() throws IOException;
}
