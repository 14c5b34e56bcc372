/*
 * An event that also collects child events, sharing the category and timestamp from MonitorEvent.
 * Children are added one at a time, built from property maps, or appended in bulk into a lazily
 * created ArrayList.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.IMonitorEventList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class MonitorEventList.
 */
public class MonitorEventList extends MonitorEvent implements IMonitorEventList {

    /** The mon event list. */
    private ArrayList<IMonitorEvent> monEventList = null;

    public MonitorEventList(String cat, long ts) {
        super(cat, ts);
    }

    @Override
    public List<IMonitorEvent> getEventList() {
        // Created on first use; the live list is returned to callers.
        if (monEventList == null) {
            monEventList = new ArrayList<>();
        }
        return monEventList;
    }

    @Override
    public IMonitorEventList add(IMonitorEvent mEvent) {
        if (mEvent != null) {
            getEventList().add(mEvent);
        }
        return this;
    }

    @Override
    public IMonitorEventList addEvent(Map<String, Serializable> sProps) {
        if (sProps != null) {
            // Each child gets the list's category and timestamp, and its properties are copied
            // from sProps.
            MonitorEvent mEvent = new MonitorEvent(getCategory(), getTimestamp());
            getEventList().add(mEvent.putAll(sProps));
        }
        return this;
    }

    @Override
    public IMonitorEventList addAll(List<IMonitorEvent> mEventList) {
        // Unlike add and addEvent, the argument goes straight to ArrayList.addAll, so it must not
        // be null.
        getEventList().addAll(mEventList);
        return this;
    }

}
