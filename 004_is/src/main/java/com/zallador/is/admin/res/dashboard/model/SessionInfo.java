/*
 * Holds four session counts set by callers and copies them into a flat IData under keys that match
 * the getter names. No totals or relations between the counts are computed or checked; each value
 * goes out exactly as it was set.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

public class SessionInfo implements IDataCodable {

	private int maxSessions;
	private int statelessSessions;
	private int statefulSessions;
	private int licensedSessions;

	public int getMaxSessions() {
		return maxSessions;
	}
	public void setMaxSessions(int maxSessions) {
		this.maxSessions = maxSessions;
	}
	public int getStatelessSessions() {
		return statelessSessions;
	}
	public void setStatelessSessions(int statelessSessions) {
		this.statelessSessions = statelessSessions;
	}
	public int getStatefulSessions() {
		return statefulSessions;
	}
	public void setStatefulSessions(int statefulSessions) {
		this.statefulSessions = statefulSessions;
	}
	public int getLicensedSessions() {
		return licensedSessions;
	}
	public void setLicensedSessions(int licensedSessions) {
		this.licensedSessions = licensedSessions;
	}
	@Override
	public void setIData(IData data) {
	}
	@Override
	public IData getIData() {

		// The keys written here are the names consumers read, so renaming one changes the output
		// rather than just this class.
		IDataMap sessionDataMap = new IDataMap();
		sessionDataMap.put("maxSessions", getMaxSessions());
		sessionDataMap.put("statefulSessions", getStatefulSessions());
		sessionDataMap.put("statelessSessions", getStatelessSessions());
		sessionDataMap.put("licensedSessions", getLicensedSessions());
		return sessionDataMap.getIData();

	}
}
