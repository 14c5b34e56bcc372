/*
 * Holds the target settings for forwarding a document to a named event source, read from and
 * written back to IData. TargetConfig.newInstance builds it through the package-private IData
 * constructor after flattening the nameValue array into plain keys, and getTypeData writes both
 * forms so its output can be read either way.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class ForwardToConfig implements TargetConfig {

	/**
	 * Name of the event source to forward data to
	 */
	private String eventSourceName;
	
	/**
	 * Name of the document to send to the topic
	 */
	private String documentToSend;

	public ForwardToConfig() { }

	/**
	 * There is no null check; a null data fails at data.getCursor() in setFromData.
	 */
	ForwardToConfig(IData data) {
		setFromData(data);
	}
	
	public ForwardToConfig(String eventSourceName, String documentToSend) {
		this.eventSourceName = eventSourceName;
		this.documentToSend = documentToSend;
	}

	@Override
	public void setFromData(IData data) {
		IDataCursor ic = data.getCursor();

		this.eventSourceName = IDataUtil.getString(ic, "eventSourceName");
		this.documentToSend = IDataUtil.getString(ic, "documentToSend");
	}

	@Override
	public IData getTypeData() {
		IData data = IDataFactory.create();
		IDataCursor ic;

		ic = data.getCursor();
		// Top-level keys let setFromData read the result directly, while the nameValue copy below
		// feeds the flattening in TargetConfig.newInstance.
		IDataUtil.put(ic, "eventSourceName", this.eventSourceName);
		IDataUtil.put(ic, "documentToSend", this.documentToSend);

		IData[] nameValue = new IData[2];

		nameValue[0] = IDataFactory.create();
		ic = nameValue[0].getCursor();
		IDataUtil.put(ic, "name", "eventSourceName");
		IDataUtil.put(ic, "value", this.eventSourceName);

		nameValue[1] = IDataFactory.create();
		ic = nameValue[1].getCursor();
		IDataUtil.put(ic, "name", "documentToSend");
		IDataUtil.put(ic, "value", this.documentToSend);

		// mask nameValue array to parameters
		ic = data.getCursor();
		IDataUtil.put(ic, "nameValue", nameValue);
		ic.destroy();

		return data;
	}

	@Override
	public OperationType getType() {
		return OperationType.FORWARD_TO_TOPIC;
	}
	
	// ForwardTo
	public String getEventSourceName() {
		return this.eventSourceName;
	}

	public void setEventSourceName(String eventSourceName) {
		this.eventSourceName = eventSourceName;
	}

	public String getDocumentToSend() {
		return this.documentToSend;
	}

	public void setDocumentToSend(String documentToSend) {
		this.documentToSend = documentToSend;
	}

	/**
	 * Only a null eventSourceName is rejected; an empty name and a missing documentToSend pass.
	 */
	@Override
	public void validate() {
		// forwardTo must have an eventSourceName
		if (this.eventSourceName == null)
			throw new IllegalArgumentException("Target is invalid. Missing required input: eventSourceName.");
	}

}
