/*
 * Describes one processing pipeline as a process id, an ordered list of intermediate steps and a
 * list of terminal steps. It converts to and from an IData document under the keys "processId",
 * "intermediate" and "terminal". getAsData serialises each step through that step's own getAsData.
 * setFromData builds steps through the IntermediateConfig and TerminalConfig newInstance factories
 * and appends them to the current lists. validate checks the pipeline against a window
 * configuration before it is used.
 */
package com.wm.streamprocessing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.streamprocessing.operations.IntermediateConfig;
import com.wm.streamprocessing.operations.TerminalConfig;
import com.wm.streamprocessing.windowing.WindowConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProcessDefinition {
	private String processId;
	/**
	 * Both lists start empty so that setFromData can append to them directly; the setters can
	 * still replace them with null.
	 */
	private List<IntermediateConfig> intermediateConfigList = new LinkedList<IntermediateConfig>();
	private List<TerminalConfig> terminalConfigList = new LinkedList<TerminalConfig>();

	public ProcessDefinition() {
	}

	public ProcessDefinition(IData data) {
		setFromData(data);
	}

	public String getProcessId() {
		return this.processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public List<IntermediateConfig> getIntermediateConfigList() {
		return intermediateConfigList;
	}

	public void setIntermediateConfigList(List<IntermediateConfig> intermediateConfigList) {
		this.intermediateConfigList = intermediateConfigList;
	}

	public List<TerminalConfig> getTerminalConfigList() {
		return terminalConfigList;
	}

	public void setTerminalConfigList(List<TerminalConfig> terminalConfigList) {
		this.terminalConfigList = terminalConfigList;
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();

		IDataUtil.put(ic, "processId", processId);
		// A null list leaves its key out of the document, while an empty list writes an empty
		// array.
		if (intermediateConfigList != null) {
			List<IData> list = new ArrayList<IData>();
			for (IntermediateConfig operation : intermediateConfigList)
				list.add(operation.getAsData());
			// Because the array matches the list's size, toArray fills this same array and returns
			// it.
			IData[] dataArray = new IData[intermediateConfigList.size()];
			dataArray = list.toArray(dataArray);
			IDataUtil.put(ic, "intermediate", dataArray);
		}
		if (terminalConfigList != null) {
			List<IData> list = new ArrayList<IData>();
			for (TerminalConfig operation : terminalConfigList)
				list.add(operation.getAsData());
			IData[] dataArray = new IData[terminalConfigList.size()];
			dataArray = list.toArray(dataArray);
			IDataUtil.put(ic, "terminal", dataArray);
		}
		ic.destroy();

		return data;
	}

	public void setFromData(IData data) {
		// Null input leaves every field as it was.
		if (data == null)
			return;
		
		IDataCursor ic = data.getCursor();

		processId = IDataUtil.getString(ic, "processId");
		IData[] intermediateOpDataArray = IDataUtil.getIDataArray(ic, "intermediate");
		// Steps are appended, not put in place of existing ones, so loading the same document
		// twice into one object duplicates every step.
		if (intermediateOpDataArray != null && intermediateOpDataArray.length > 0) {
			for (IData intermediateOpData : intermediateOpDataArray) {
				try {
					intermediateConfigList.add(IntermediateConfig.newInstance(intermediateOpData));
				} catch (Exception e) {
					/* An operation that cannot be created fails the whole definition */
					throw new IllegalArgumentException("Intermediate step could not be created: " + e.getMessage(), e);
				}
			}
		}
		// A terminal step that cannot be built is only reported on stderr and skipped. The
		// definition can therefore end up with fewer terminal steps than the document lists, while
		// a bad intermediate step aborts the whole load.
		IData[] terminalOpDataArray = IDataUtil.getIDataArray(ic, "terminal");
		if (terminalOpDataArray != null && terminalOpDataArray.length > 0) {
			for (IData terminalOpData : terminalOpDataArray) {
				try {
					terminalConfigList.add(TerminalConfig.newInstance(terminalOpData));
				}
				catch (Exception se) {
					System.err.println("Exception occurred adding terminal op: " + se.getMessage());
				}
			}
		}
		ic.destroy();
	}

	public void validate(WindowConfig windowConfig) {
		// A SINGLE_EVENT window skips every check. Any other window needs at least one terminal
		// step, each terminal step must pass its own validate, and at most one TRANSFORM
		// intermediate step is allowed. For example, filter then transform passes, but transform
		// then transform throws.
		if (!windowConfig.getType().equals(WindowConfig.WindowType.SINGLE_EVENT)) {
			if (terminalConfigList == null || terminalConfigList.isEmpty()) {
				throw new IllegalArgumentException(
						"When processing mode is configured to process a window of events, the trigger must " +
								"contain a 'collect' or 'calculate' step.");
			}

			for (TerminalConfig config : terminalConfigList)
				config.validate();

			if (intermediateConfigList.stream().filter(c -> c.getType().equals(IntermediateConfig.OperationType.TRANSFORM)).count() > 1L)
				throw new IllegalArgumentException("When processing mode is configured to process a window of events, " +
						"no more than one 'transform' step is supported.");
		}
	}
}
