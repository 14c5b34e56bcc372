package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * A class that can hold the filter operation configuration data
 * Use the static method {@link IntermediateConfig#newInstance(IData)} to create this object.
 */
public class FilterConfig implements IntermediateConfig {

	/**
	 * filter Expression
	 */
	private String filterExpression;

	public FilterConfig() { }

	/**
	 * 
	 * @param  data  not null
	 */
	public FilterConfig(IData data) {
		// Rejects null data only. An instance without an expression is accepted here and rejected
		// only by validate.
		if (data == null) {
			throw new IllegalArgumentException("Missing required input: filterConfig/data");
		}
		// call set
		setFromData(data);
	}
	
	/**
	 * 
	 * @param fe filter expression
	 */
    public FilterConfig(String fe) {
    	// Stored unchecked; validate later rejects null or empty.
    	this.filterExpression = fe;
	}

    /**
     *  Populate the data from the passed in data object.
     * @param data  an IData object. Cannot be null.
     */
    private void setFromData(IData data) {
		IDataCursor ic = data.getCursor();

		this.filterExpression = IDataUtil.getString(ic, "filterExpression");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.streamprocessing.operations.IntermediateConfig#getTypeData()
	 */
	@Override
	public IData getTypeData() {
		IData data = IDataFactory.create();
		IDataCursor ic;

		IData[] nameValue = new IData[1];

		nameValue[0] = IDataFactory.create();
		ic = nameValue[0].getCursor();
		IDataUtil.put(ic, "name", "filterExpression");
		// The value may be null. newInstance skips entries with an empty or missing value when
		// reading this array back.
		IDataUtil.put(ic, "value", this.filterExpression);

		// mask nameValue array to parameters
		ic = data.getCursor();
		IDataUtil.put(ic, "nameValue", nameValue);
		ic.destroy();

		return data;
	}

	/* (non-Javadoc)
	 * @see com.wm.streamprocessing.operations.IntermediateConfig#getType()
	 */
	@Override
	public OperationType getType() {
		return OperationType.FILTER;
	}
	
	// Filter Expression
	public String getFilterExpression() {
		return this.filterExpression;
	}

	public void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}

	@Override
	public void validate() {
		// filter must have a filterExpression
		if (this.filterExpression == null || this.filterExpression.length() < 1)
			throw new IllegalArgumentException("filter - filterExpression");
	}
	
}
