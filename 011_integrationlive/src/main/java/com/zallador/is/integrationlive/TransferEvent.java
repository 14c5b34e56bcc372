/*
 * Carries a tenant alias, a Status, a millisecond timestamp and a message list, and converts them
 * to and from an IData keyed "status", "timestamp", "tenantAlias" and "messages", with each
 * message wrapped in its own IData under "message". Status travels as its enum name, so setIData
 * reads back the status that getIData wrote.
 */
package com.zallador.is.integrationlive;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TransferEvent implements ITransferEvent {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> messages = null;
	private Status status = null;
	private long timestamp = 0;
	private String tenantAlias = null;

	public TransferEvent(IData data) {
		setIData(data);
	}

	public TransferEvent(String tenantAlias, Status status) {
		this(tenantAlias, status, null);
	}

	/**
	 * A null status is rejected, a null alias becomes "", the timestamp is the creation time, and
	 * a null or empty message leaves the list empty.
	 */
	public TransferEvent(String tenantAlias, Status status, String message) {
		if (status==null) {
			throw new IllegalArgumentException("TransferEvent is missing a status");
		}
		if (tenantAlias == null) {
			tenantAlias = "";
		}
		this.tenantAlias = tenantAlias;
		this.status = status;
		this.timestamp = System.currentTimeMillis();
		this.messages = new ArrayList<String>();
		addMessage(message);
	}

	@Override
	public List<String> getMessages() {
		// The internal list itself is returned, so a caller's edits change this event.
		return this.messages;
	}

	@Override
	public void setMessages(List<String> messages) {
		// A copy is kept, so later edits to the caller's list do not reach this event.
		if (messages == null) {
			this.messages = new ArrayList<String>();
		} else {
			this.messages = new ArrayList<String>(messages);
		}
	}

	@Override
	public void addMessage(String message) {
		if (StringUtils.isNotEmpty(message)) {
			this.messages.add(message);
		}
	}

	@Override
	public Status getStatus() {
		return this.status;
	}

	@Override
	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public long getTimestampMillis() {
		return this.timestamp;
	}

	@Override
	public void setTimestampMillis(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getTenantAlias() {
		return this.tenantAlias;
	}

	@Override
	public void setTenantAlias(String alias) {
		this.tenantAlias = alias;
	}

	public void setIData(IData data) {
		// Null data leaves every field as it was.
		if (data != null) {
			IDataMap dataMap = new IDataMap(data);
			String eVal = dataMap.getAsString("status");
			if (eVal != null) {
				// Status.valueOf needs an exact enum name, so "green" or unknown text throws
				// IllegalArgumentException.
				this.status = Status.valueOf(eVal);
			}
			this.timestamp = dataMap.getAsLong("timestamp");
			this.tenantAlias = dataMap.getAsString("tenantAlias");

			IData[] msgData = dataMap.getAsIDataArray("messages");
			// Existing messages are replaced, not merged, and a missing "messages" entry gives an
			// empty list.
			this.messages = new ArrayList<String>();
			if (msgData != null) {
				for(IData md : msgData) {
					IDataMap mp = new IDataMap(md);
					this.messages.add(mp.getAsString("message"));
				}
			}
		}
	}

	@Override
	public IData getIData() {
		IDataMap dataMap = new IDataMap();
		// A null status is left out, so setIData on this output keeps its current status.
		if (this.status != null) {
			dataMap.put("status" , this.status.name());
		}
		dataMap.put("timestamp", this.timestamp);
		dataMap.put("tenantAlias", this.tenantAlias);
		if (this.messages != null) {
			IData[] msgData = new IData[this.messages.size()];
			for(int idx = 0; idx < this.messages.size(); idx++) {
				IDataMap map = new IDataMap();
				map.put("message", this.messages.get(idx));
				msgData[idx] = map.getIData();
			}
			dataMap.put("messages", msgData);
		}
		return dataMap.getIData();
	}

}
