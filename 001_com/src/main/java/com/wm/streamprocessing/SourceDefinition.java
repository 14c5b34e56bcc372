/*
 * Pairs a source label with a reference id and round-trips the pair through an IData document
 * under the keys "label" and "referenceId". validate requires both values to be non-empty.
 */
package com.wm.streamprocessing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class SourceDefinition {
	private String sourceLabel;
	private String sourceReferenceId;

	public SourceDefinition() {
	}

	public SourceDefinition(IData data) {
		// With null data both fields stay null, which validate later rejects.
		if (data == null)
			return;

		setFromData(data);
	}

	public String getSourceLabel() {
		return sourceLabel;
	}

	public void setSourceLabel(String sourceLabel) {
		this.sourceLabel = sourceLabel;
	}

	public String getSourceReferenceId() {
		return sourceReferenceId;
	}

	public void setSourceReferenceId(String sourceReferenceId) {
		this.sourceReferenceId = sourceReferenceId;
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();

		IDataUtil.put(ic, "label", sourceLabel);
		IDataUtil.put(ic, "referenceId", sourceReferenceId);

		ic.destroy();

		return data;
	}

	public void setFromData(IData data) {
		if (data == null)
			return;

		IDataCursor ic = data.getCursor();

		// Both fields are overwritten on every call, even when the document carries only one of
		// the keys.
		this.sourceLabel = IDataUtil.getString(ic, "label");
		this.sourceReferenceId = IDataUtil.getString(ic, "referenceId");
	}

	public void validate() {
		// A null or empty string fails, but a single space passes, since only the length is
		// checked.
		if (sourceLabel == null || sourceLabel.length() < 1)
			throw new IllegalArgumentException("Trigger must contain a Label");
		
		if (sourceReferenceId == null || sourceReferenceId.length() < 1)
			throw new IllegalArgumentException("Trigger must contain an Event Specification.");
	}
}
