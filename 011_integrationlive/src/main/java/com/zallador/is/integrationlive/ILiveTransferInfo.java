/*
 * Records one transfer: a name, a direction, the tenant aliases involved, a set of ILiveInfo
 * entries and an ordered list of transfer events, and converts them to IData and JSON. Events
 * drive the derived values: getStatus raises the stored status to the highest-ordinal event
 * status, getTimestampMillis takes the latest event time, and getLastMessage and getMessages read
 * event messages. Constructors turn null collections into empty ones, while setIData replaces
 * every collection. addTransferInfo merges another transfer's infos and events into this one.
 */
package com.zallador.is.integrationlive;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.JSONCoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ILiveTransferInfo implements ITransferInfo {
    private static final long serialVersionUID = 1L;

    public static final String TRANSFER_NAME_DEFAULT = "transferInfo";

    /**
     * A set, so duplicate aliases collapse; getTenantAliases returns this live set, so callers'
     * changes land here directly.
     */
    private Set<String> tenantAliases = null;
    private String name = null;
    /**
     * Kept in insertion order, which getLastTransferEvent and getLastMessage depend on;
     * setTransferEvents may make it null.
     */
    private ArrayList<ITransferEvent> transferEvents = null;
    /**
     * Membership follows ILiveInfo equals and hashCode; ILiveInfoStruct as shown overrides
     * neither, so two structs with the same alias are both kept.
     */
    private Set<ILiveInfo> infos = null;
    private Direction direction = null;
    ILiveTransferInfo transferInfo = null;
    /**
     * Explicit status; when null, getStatus starts from GREEN before scanning the events.
     */
    Status status = null;

    /**
     * The three factories differ only in direction; none attaches infos, and the tenant aliases
     * are copied by the constructor.
     */
    public static ILiveTransferInfo createInfo(String transferAlias, Collection<String> tenantAliases) {
        return new ILiveTransferInfo(transferAlias, tenantAliases, Direction.NONE, null);
    }

    public static ILiveTransferInfo createUploadInfo(String transferAlias, Collection<String> tenantAliases) {
        return new ILiveTransferInfo(transferAlias, tenantAliases, Direction.UPLOAD, null);
    }

    public static ILiveTransferInfo createDownloadInfo(String transferAlias, Collection<String> tenantAliases) {
        return new ILiveTransferInfo(transferAlias, tenantAliases, Direction.DOWNLOAD, null);
    }

    public ILiveTransferInfo(IData data) {
        setIData(data);
    }

    /**
     * Leaves direction null, which getIData then omits from its output.
     */
    public ILiveTransferInfo(String name, Collection<String> tenantAliases) {
        this(name, tenantAliases, null, null);
    }

    public ILiveTransferInfo(String name, Collection<String> tenantAliases, Direction direction, Set<ILiveInfo> infos) {
        this.name = name;
        // A null alias collection becomes an empty set; a non-null one is copied, so later changes
        // to the caller's collection are not seen here.
        if (tenantAliases == null) {
            tenantAliases = new HashSet<>();
        }
        this.tenantAliases = new HashSet<>(tenantAliases);

        this.direction = direction;

        // Unlike the tenant aliases, a supplied infos set is kept by reference, so addInfo here
        // also changes the caller's set.
        if (infos == null) {
            infos = new HashSet<>();
        }
        this.infos = infos;

        // Events always start as an empty list, so addTransferEvent works right after
        // construction.
        this.transferEvents = new ArrayList<>();
    }

    @Override
    public Set<ILiveInfo> getInfos() {
        // Read-only view of the live set, so later addInfo or addTransferInfo calls show through
        // it.
        return Collections.unmodifiableSet(infos);
    }

    @Override
    public void addInfo(ILiveInfo info) {
        infos.add(info);
    }

    @Override
    public void setInfos(Collection<ILiveInfo> infos) {
        // Copies the given collection; null yields an empty set.
        this.infos = new HashSet<>(infos == null ? new HashSet<ILiveInfo>() : infos);
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public Set<String> getTenantAliases() {
        // Needed when the object was built from null IData, because setIData then assigns nothing
        // and the field stays null.
        if (tenantAliases == null) {
            tenantAliases = new HashSet<>();
        }
        return tenantAliases;
    }

    /**
     * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
     */
    @Override
    public void setIData(IData data) {
        // With null data no field is assigned; getName and getTenantAliases fill in their defaults
        // lazily afterwards.
        if (data != null) {
            IDataMap dataMap = new IDataMap(data);

            name = dataMap.getAsString(NAME_PARAM);

            String eVal = dataMap.getAsString(DIRECTION_PARAM);
            if (eVal != null) {
                // Direction.valueOf throws IllegalArgumentException for any string other than
                // UPLOAD, DOWNLOAD or NONE; a missing key keeps the current direction.
                direction = Direction.valueOf(eVal);
            }

            eVal = dataMap.getAsString(STATUS_PARAM);
            if (eVal != null) {
                // Same rule for status names: an unknown name throws, and a missing key keeps the
                // current status.
                status = Status.valueOf(eVal);
            }

            // Collections are replaced rather than merged, so calling setIData on an existing
            // object discards its prior infos, aliases and events.
            infos = new HashSet<>();
            IData[] iData = dataMap.getAsIDataArray(INFOS_PARAM);
            if (iData != null) {
                for (int idx = 0; idx < iData.length; idx++) {
                    infos.add(new ILiveInfoStruct(iData[idx]));
                }
            }

            tenantAliases = new HashSet<>();
            IData[] tData = dataMap.getAsIDataArray(TENANT_ALIASES_PARAM);
            if (tData != null) {
                for (int idx = 0; idx < tData.length; idx++) {
                    IDataMap dm = new IDataMap(tData[idx]);
                    // Each tenant entry is a nested IData holding the alias under "tenant", which
                    // is the shape getIData writes.
                    tenantAliases.add(dm.getAsString(TENANT_ALIAS_PARAM));
                }
            }

            transferEvents = new ArrayList<>();
            IData[] eData = dataMap.getAsIDataArray(TRANSFER_EVENTS_PARAM);
            if (eData != null) {
                for (int idx = 0; idx < eData.length; idx++) {
                    // Each entry is decoded by the TransferEvent IData constructor, keeping the
                    // stored order.
                    transferEvents.add(new TransferEvent(eData[idx]));
                }
            }
        }
    }

    @Override
    public IData getIData() {
        IDataMap dataMap = new IDataMap();

        // Uses the field rather than getName, so the default name is not substituted here unless
        // getName already stored it.
        dataMap.put(NAME_PARAM, name);

        if (direction != null) {
            dataMap.put(DIRECTION_PARAM, direction.name());
        }

        // Writes the derived status, not the stored field. A transfer with no stored status whose
        // highest-ordinal event status exceeds GREEN is written with that event status, and
        // setIData later restores it as the stored status.
        dataMap.put(STATUS_PARAM, getStatus().name());

        if (infos != null) {
            int sz = infos.size();
            IData[] infoData = new IData[sz];

            ILiveInfo iliveInfo;

            int idx = 0;
            // Fills an array of exactly infos.size() slots in the set's iteration order, which is
            // unspecified for a HashSet.
            Iterator<ILiveInfo> itI = infos.iterator();
            while (itI.hasNext()) {
                iliveInfo = itI.next();
                infoData[idx] = iliveInfo.getIData();
                idx++;
            }
            dataMap.put(INFOS_PARAM, infoData);
        }

        if (tenantAliases != null) {
            int sz = tenantAliases.size();

            Iterator<String> itT;
            IData[] tData;
            String alias;

            itT = tenantAliases.iterator();
            tData = new IData[sz];
            int idx = 0;
            while (itT.hasNext()) {
                alias = itT.next();
                IDataMap dm = new IDataMap();
                dm.put(TENANT_ALIAS_PARAM, alias);
                tData[idx] = dm.getIData();
                idx++;
            }
            // Written as an array of single-key records under "tenants", each with key "tenant",
            // matching what setIData reads.
            dataMap.put(TENANT_ALIASES_PARAM, tData);
        }

        if (transferEvents != null) {
            int sz = transferEvents.size();

            Iterator<ITransferEvent> itE = null;
            IData[] eData = null;
            ITransferEvent te = null;

            itE = transferEvents.iterator();
            eData = new IData[sz];
            int idx = 0;
            while (itE.hasNext()) {
                te = itE.next();
                eData[idx] = te.getIData();
                idx++;
            }
            dataMap.put(TRANSFER_EVENTS_PARAM, eData);
        }

        return dataMap.getIData();
    }

    @Override
    public void setTransferEvents(ArrayList<ITransferEvent> events) {
        // Stored by reference; passing null makes getIData skip events and getLastTransferEvent
        // return null.
        transferEvents = events;
    }

    @Override
    public ArrayList<ITransferEvent> getTransferEvents() {
        return transferEvents;
    }

    @Override
    public void addTransferEvent(ITransferEvent event) {
        transferEvents.add(event);
        // Clearing the explicit status on each new event lets getStatus be driven by the events
        // again, starting from GREEN.
        status = null;
    }

    @Override
    public void addTransferInfo(ITransferInfo tInfo) {
        if (tInfo != null) {
            // Infos are merged as a set union, and events are appended in the other transfer's
            // order through addTransferEvent. That also resets this transfer's explicit status.
            // The other transfer's name, direction, status and tenant aliases are not copied.
            infos.addAll(tInfo.getInfos());
            for (ITransferEvent event : tInfo.getTransferEvents()) {
                addTransferEvent(event);
            }
        }
    }

    @Override
    public ITransferEvent getLastTransferEvent() {
        // A null list and an empty list both give null.
        int sz = transferEvents == null ? 0 : transferEvents.size();
        if (sz > 0) {
            return transferEvents.get(sz - 1);
        } else {
            return null;
        }
    }

    @Override
    public String getLastMessage() {
        ITransferEvent event;
        String msg = null;

        // Scans events from last to first and, within each event, messages from last to first,
        // returning the first non-null message. For example, events [A:["x"], B:["y", null]] give
        // "y". Null events are skipped, and the result is null when no message exists.
        int i_sz = getTransferEvents().size();
        if (i_sz > 0) {
            //get last/latest message in that range
            for (int idx = i_sz; idx > 0; idx--) {
                event = getTransferEvents().get(idx - 1);
                if (event != null) {
                    // getMessages on an event is read without a null check, so events must return
                    // a list.
                    int j_sz = event.getMessages().size();
                    if (j_sz > 0) {
                        for (int jdx = j_sz; jdx > 0; jdx--) {
                            msg = event.getMessages().get(jdx - 1);
                            if (msg != null) {
                                break;
                            }
                        }
                    }
                    if (msg != null) {
                        return msg;
                    }
                }
            }
        }
        return msg;
    }

    @Override
    public List<String> getMessages(String tenantAlias) {
        ArrayList<String> messages = new ArrayList<>();
        // A null alias yields an empty list. Otherwise the messages of every event with an equal
        // tenant alias are concatenated in event order, and an event with a null alias never
        // matches.
        if (tenantAlias != null) {
            ITransferEvent event;
            int i_sz;

            i_sz = getTransferEvents().size();
            if (i_sz > 0) {
                //collect the messages of all events for this tenant
                for (int idx = 0; idx < i_sz; idx++) {
                    event = getTransferEvents().get(idx);
                    if (tenantAlias.equals(event.getTenantAlias())) {
                        messages.addAll(event.getMessages());
                    }
                }
            }
        }
        return messages;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        if (name == null) {
            // The default is stored in the field, so after this call getIData also writes
            // "transferInfo" as the name.
            name = TRANSFER_NAME_DEFAULT;
        }
        return name;
    }

    @Override
    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        // The stored status acts as a floor that events can raise but never lower. For example,
        // with no stored status and all events GREEN, the result is GREEN.
        Status retStatus = status;
        if (retStatus == null) {
            retStatus = Status.GREEN;
        }
        if (transferEvents != null) {
            for (ITransferEvent event : transferEvents) {
                if (event.getStatus().ordinal() > retStatus.ordinal()) {
                    retStatus = event.getStatus();
                }
            }
        }
        return retStatus;
    }

    @Override
    public long getTimestampMillis() {
        // The latest event timestamp, or 0 when there are no events.
        long ts = 0L;
        if (transferEvents != null) {
            for (ITransferEvent event : transferEvents) {
                ts = Long.max(ts, event.getTimestampMillis());
            }
        }
        return ts;
    }

    @Override
    public String toJSON() throws IOException {
        String jsonStr = null;
        JSONCoder coder = new JSONCoder();
        byte[] bytes = coder.encodeToBytes(Values.use(getIData()));
        // A null encoding yields "{}" instead of null.
        if (bytes != null) {
            // Decodes as UTF-8.
            jsonStr = new String(bytes, StandardCharsets.UTF_8);
        } else {
            jsonStr = "{}";
        }
        return jsonStr;
    }
}
