package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

/** CPU load for the dashboard, in percent: of the whole system and of the server's process. */
public class CpuInfo implements IDataCodable {

	private int systemCpuLoad;
	private int processCpuLoad;

	public int getSystemCpuLoad() {
		return systemCpuLoad;
	}
	public void setSystemCpuLoad(int systemCpuLoad) {
		this.systemCpuLoad = systemCpuLoad;
	}
	public int getProcessCpuLoad() {
		return processCpuLoad;
	}
	public void setProcessCpuLoad(int processCpuLoad) {
		this.processCpuLoad = processCpuLoad;
	}
	@Override
	public void setIData(IData data) {
		// decoding is not used
	}
	@Override
	public IData getIData() {
		IDataMap dm = new IDataMap();
		dm.put("systemCpuLoad", getSystemCpuLoad());
		dm.put("processCpuLoad", getProcessCpuLoad());
		return dm.getIData();
	}
}
