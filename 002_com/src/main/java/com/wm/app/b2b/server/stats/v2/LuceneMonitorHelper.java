package com.wm.app.b2b.server.stats.v2;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.IMonitorEventList;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Helper methods used to translate monitor API objects to IDataMap objects.
 */
public class LuceneMonitorHelper {
	public static final String EVENTS_KEY = "_events_";

	/**
	 * A null event yields an empty map, unlike the private overload, which throws.
	 */
	public static IDataMap monEventToIData(IMonitorEvent monEvent)
			throws MonitorException {
		IDataMap map = new IDataMap();
		if (monEvent != null) monEventToIData(monEvent, map);
		return map;
	}

	/**
	 * Translates an IMonitorEventList object to an IDataMap object.
	 * 
	 * The contained events are stored as an IData array under the
	 * "_events_" key.
	 * 
	 * @param monEventList
	 *            an IMonitorEventList instance
	 * @return an IData node containing the attributes of the event list.
	 * @throws MonitorException
	 */
	public static IDataMap monEventListToIData(IMonitorEventList monEventList)
			throws MonitorException {
		IDataMap idataMap = new IDataMap();

		if (monEventList == null) return idataMap;

		// The list's own category, timestamp and properties are copied first. "_events_" is added
		// only when the list holds at least one event.
		monEventToIData(monEventList, idataMap);
		
		List<IMonitorEvent> events = monEventList.getEventList();
		if (events == null || events.isEmpty()) return idataMap;
		
		int sz = events.size();
		IData[] idataEvents = new IData[sz];
		for (int idx = 0; idx < events.size(); idx++) {
			IMonitorEvent monEvent = events.get(idx);
			idataEvents[idx] = monEventToIData(monEvent).getIData();
		}
		idataMap.put(EVENTS_KEY, idataEvents);

		return idataMap;
	}

	/**
	 * Stored properties are put after "cat" and "ts", so a property with either key overwrites
	 * them. The timestamp is converted from epoch millis to a Date.
	 */
	private static void monEventToIData(IMonitorEvent monEvent, IDataMap idataMap) {
		if (monEvent == null) throw new IllegalArgumentException("'monEvent' is required");
		if (idataMap == null) throw new IllegalArgumentException("'idataMap' is required");

		idataMap.put("cat", monEvent.getCategory());
		idataMap.put("ts", new Date(monEvent.getTimestamp()));

		for (Map.Entry<String, Serializable> entry : monEvent.getStoredProps().entrySet()) {
			idataMap.put(entry.getKey(), entry.getValue());
		}
	}

}
