package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorAPI;
import com.zallador.is.monitor.api.IMonitorEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * One record held as string values by field name. "ts", "offset", "contents" and "cat" have
 * special meaning here.
 */
public class ResourceLine implements Constants {

	// just to keep from having to parse the value for the offset so much
	private long primaryKey = -1;

	// just to keep from having to parse the value for the ts so much
	private long ts = 0;

	/** 'valid' suggests that the contents can be treated as actual data
	 *  */
	private boolean valid = false;


	Map<String, String> components = null;

	/**
	 * Keep a map of string representations for the components
	 */
	public ResourceLine() {
		components = new HashMap();
	}

	/**
	 * Convenience ctor for an empty line, initialized with only a 'ts' value
	 * 
	 * @param ts
	 */
	public ResourceLine(final long ts) {
		this();
		components.put("ts", String.valueOf(ts));
		this.ts = ts;
	}

	/**
	 * Use the stored property fields and the text of the passed in event to populate this ResourceLine instance
	 * 
	 * @param mEvent
	 */
	@SuppressWarnings("unchecked")
	public ResourceLine(final IMonitorEvent mEvent) {
		this();
		if (mEvent == null) { throw new IllegalArgumentException("'mEvent' is a required parameter"); }
		final Map<String, Serializable> props = mEvent.getStoredProps();
		if (props != null) {
			for (String key : props.keySet()) {
				components.put(key, String.valueOf(props.get(key)));
			}
		}
		// Text lines are joined with "\n" into "contents", and toMonitorEvent splits them again on
		// "\n".
		final int sz = (mEvent.getText() == null ? 0 : mEvent.getText().size());
		if (sz > 0) {
			components.put("contents", Utils.fromLineArray(mEvent.getText(), "\n"));
		}
		this.setValid(true);
	}


	// ===============================
	//
	// RESOURCELINE CONTENTS
	//
	// ===============================

	public Set<String> getKeys() {
		return components.keySet();
	}

	public String getValue(final String key) {
		return components.get(key);
	}
	
	/**
	 * getComponents exposes the raw map, so non-String values can appear and are handled here. A
	 * missing key gives 0, and a non-numeric string throws NumberFormatException.
	 */
	public int getIntValue(final String key) {
		int iVal = 0;
		Object obj = components.get(key);
		if (obj instanceof Integer) {
			iVal = (Integer) obj;
		}
		else if (obj != null) {
			iVal = Integer.valueOf((String) obj);
		}
		return iVal;
	}
	
	public void setValue(final String key, final String value ) {
		components.put(key, value);
	}
	
	public long getLongValue(final String key) {
		long lVal = 0L;
		Object obj = components.get(key);
		if (obj instanceof Long) {
			lVal = (Long) obj;
		}
		else if (obj != null) {
			lVal = Long.valueOf((String) obj);
		}
		return lVal;
	}

	public double getDoubleValue(final String key) {
		double dVal = 0;
		Object obj = components.get(key);
		if (obj instanceof Double) {
			dVal = (Double) obj;
		}
		else if (obj != null) {
			dVal = Double.valueOf((String) obj);
		}
		return dVal;
	}

	public long getTimestamp() {
		if (ts == 0) {
			ts = getLongValue("ts");
		}
		return ts;
	}

	public void setTimestamp(final long ts) {
		this.ts = ts;
		getComponents().put("ts", String.valueOf(ts));
	}

	public long getPrimaryKey() {
		// An unparsable offset becomes 0 and stays cached. A missing offset stays -1 and is looked
		// up again next time.
		if (primaryKey < 0) {
			Object obj = getComponents().get("offset");
			if (obj instanceof Long) {
				primaryKey = (Long) obj;
			}
			else {
				final String val = (String)obj;
				if (val != null) {
					try {
						primaryKey = Long.valueOf(val);
					}
					catch (NumberFormatException nfe) {
						Utils.logInternalEvent(EventType.TRACE, null, nfe);
						primaryKey = 0;
					}
				}
			}
		}
		return primaryKey;
	}

	public void setPrimaryKey(final long pk) {
		// Values of zero or less are ignored, leaving the key and "offset" unchanged.
		if (pk > 0) {
			this.primaryKey = pk;
			getComponents().put("offset", String.valueOf(pk));
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}


	public Map getComponents() {
		return components;
	}


	/** 
	 *  Build and return a monitor event from the components of this line
	 * 
	 * @param cat
	 * 
	 */
	public IMonitorEvent toMonitorEvent(String cat) {
		IMonitorEvent mEvent = null; 
		// An empty category falls back to "mon".
		if (StringUtils.isEmpty(cat)) {
			cat = "mon";
		}
		final ResourceCategory resourceCategory = ResourceCategory.valueOf(cat);
		if (resourceCategory == null) {
			Utils.logInternalEvent(EventType.DEBUG, null, "45.27", new Object[] { cat });
		}
		else {
			// "cat" is written into the components before the event is built, so it travels with
			// putAll.
			getComponents().put("cat", cat);
			final IMonitorAPI api = API.get();
			final long ts = getTimestamp();
			final Object obj = getComponents().get("contents");
			if (obj instanceof List) {
				mEvent = api.createEventList(ts, components.get("cat"));
				mEvent.putAll(getComponents()).setLines((List<String>) obj);
			}
			else {
				mEvent = api.createEvent(ts, components.get("cat"));
				mEvent.setLines(Utils.toLineArray((String) obj, "\n"));
			}
			/* Add the fields known to the resource category to the 'stored' location in the IMonitorEvent.  */
			final Map<String,String> map = getComponents();
			// Only fields the category declares are copied into the event's stored properties.
			// Other components are not stored.
			for (String field : map.keySet()) {
				if (resourceCategory.getFields().contains(field)) {
					mEvent.getStoredProps().put(field, map.get(field));
				}
			}
		}
		return mEvent;
	}

}
