/*
 * Extends the base REST descriptor with general info, application info and a map of REST
 * definitions, and keeps a set of named tags. setFromData builds these parts from nested IData
 * entries, and getAsData appends them to the base data under the KEY_* names. Tag operations work
 * on the inherited restTags map.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rsd.BaseRestDescriptor;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.ns.rsd.RestTag;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RESTDescriptor extends BaseRestDescriptor {
	public final static String KEY_GENERAL_INFO = "generalInfo";

	public final static String KEY_APP_INFO = "appInfo";

	public final static String KEY_REST_DEFINITIONS = "restDefinitions";

	/**
	 * Keyed by each definition's NsName, as addRESTDefinition stores it.
	 */
	protected Map<String, RESTDefinition> restDefinitions;

	protected RESTGeneralInfo generalInfo;

	protected RESTApplicationInfo appInfo;

	protected RESTDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}
	
	public RESTGeneralInfo getGeneralInfo() {
		return generalInfo;
	}

	public void setGeneralInfo(RESTGeneralInfo generalInfo) {
		this.generalInfo = generalInfo;
	}

	public RESTApplicationInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(RESTApplicationInfo appInfo) {
		this.appInfo = appInfo;
	}

	public Map<String, RESTDefinition> getRESTDefinitions() {
		return restDefinitions;
	}

	public void setRESTDefinitions(Map<String, RESTDefinition> restDefinitions) {
		this.restDefinitions = restDefinitions;
	}

	/**
	 * Needs the map to exist already, set through setFromData or setRESTDefinitions. A definition
	 * with the same NsName replaces the earlier one.
	 */
	public void addRESTDefinition(RESTDefinition restDefinition) {
		restDefinitions.put(restDefinition.getNsName(), restDefinition);
	}

	protected RESTDefinition getRESTDefinition(String nsName) {
		return restDefinitions.get(nsName);
	}

	/**
	 * The general and application info are left out when null, while the definitions entry is
	 * always written.
	 */
	@Override
	public IData getAsData() {
		IData retval = super.getAsData();

		IDataCursor ic = retval.getCursor();

		// add the general info
		if (generalInfo != null) ic.insertAfter(KEY_GENERAL_INFO, generalInfo.getIData());

		// add the app info
		if (appInfo != null) ic.insertAfter(KEY_APP_INFO, appInfo.getIData());

		// add the rest definitions
		ic.insertAfter(KEY_REST_DEFINITIONS, RESTDefinition.createIData(restDefinitions));

		ic.destroy();

		return retval;
	}

	@Override
	public void setFromData(IData iData) {
		// A null argument leaves every field as it was.
		if (iData == null) return;

		// call super
		super.setFromData(iData);

		IDataMap dataMap = new IDataMap(iData);
		IData generalInfoIData = dataMap.getAsIData(KEY_GENERAL_INFO);
		IData appInfoIData = dataMap.getAsIData(KEY_APP_INFO);
		IData restDefinitionsIData = dataMap.getAsIData(KEY_REST_DEFINITIONS);

		// create the general info
		if (generalInfoIData != null) {
			// Any missing info block is replaced by an empty object, so both info fields are
			// non-null once this method returns.
			this.generalInfo = new RESTGeneralInfo(generalInfoIData);
		} else {
			this.generalInfo = new RESTGeneralInfo();
		}

		// create the application info
		if (appInfoIData != null) {
			this.appInfo = new RESTApplicationInfo(appInfoIData);
		} else {
			this.appInfo = new RESTApplicationInfo();
		}

		// create the rest definitions
		restDefinitions = RESTDefinition.createRESTDefinitions(restDefinitionsIData);
	}

	/**
	 * The map is created lazily as a LinkedHashMap, so tags keep the order they were added in. A
	 * second tag with an existing name throws.
	 */
	public void addRestTag(RestTag restTag) {
		if (restTags == null) {
			restTags = new LinkedHashMap<>();
		}
		if (restTags.containsKey(restTag.getName())) {
			throw new IllegalArgumentException("The Tag name that you have provided already exists.");
		}
		restTags.put(restTag.getName(), restTag);
	}

	/**
	 * Only replaces a tag that already exists; an unknown name is silently ignored.
	 */
	public void updateRestTag(RestTag restTag) {
		if (restTags != null && restTags.containsKey(restTag.getName())) {
			restTags.put(restTag.getName(), restTag);
		}
	}

	public void removeRestTag(String tagName) {
		if (restTags != null) {
			restTags.remove(tagName);
		}
	}

	public RestTag getTagByName(String name) {
		if (restTags != null) {
			return restTags.get(name);
		}
		return null;
	}
}
