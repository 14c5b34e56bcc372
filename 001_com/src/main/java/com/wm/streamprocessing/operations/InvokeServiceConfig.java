package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

public class InvokeServiceConfig implements TargetConfig {

	private NSName _serviceName;
	
	public InvokeServiceConfig() {
	}

	/**
	 * No null check: null data throws NullPointerException at getCursor.
	 */
	InvokeServiceConfig(IData data) {
		setFromData(data);
	}

	/**
	 * Create an instance of InvokeServiceConfig from the parameters
	 * @param serviceName  IS service name
	 */
	public InvokeServiceConfig(NSName serviceName) {
    	_serviceName = serviceName;
	}

    /**
     * (non-Javadoc)
     * @see com.wm.streamprocessing.operations.TargetConfig#setFromData(com.wm.data.IData)
     */
    @Override
    public void setFromData(IData data) {
		IDataCursor ic = data.getCursor();

		String svcName = IDataUtil.getString(ic, "serviceName");
		// A missing key keeps the current service name rather than clearing it.
		if (svcName != null)
			_serviceName = NSName.create(svcName);
	}

	/* (non-Javadoc)
	 * @see com.wm.streamprocessing.operations.TargetConfig#getTypeData()
	 */
    @Override
	public IData getTypeData() {
		IData data = IDataFactory.create();
		IDataCursor ic;

		// service name as an NSName object
		ic = data.getCursor();
		// The plain key holds the NSName object, while the nameValue entry holds its full name as
		// a string. On read-back, TargetConfig.newInstance writes that string over this key, so
		// setFromData gets a string. A null name leaves no entry to do so.
		IDataUtil.put(ic, "serviceName", _serviceName);

		// service name as a name/value pair
		IData[] nameValue = new IData[1];
		nameValue[0] = IDataFactory.create();
		ic = nameValue[0].getCursor();
		IDataUtil.put(ic, "name", "serviceName");
		IDataUtil.put(ic, "value", _serviceName != null ? _serviceName.getFullName() : null);
		
		// mask nameValue array to parameters
		ic = data.getCursor();
		IDataUtil.put(ic, "nameValue", nameValue);    		
		ic.destroy();

		return data;
	}
	
	/* (non-Javadoc)
	 * @see com.wm.streamprocessing.operations.TargetConfig#getType()
	 */
    @Override
	public OperationType getType() {
    	return OperationType.INVOKE_SERVICE;
	}

	/**
	 * Return the InvokeServiceConfig's IS service name
	 * @return the IS service name
	 */
    public NSName getServiceName() { return _serviceName; }
    
    /**
     * Set the InvokeServiceConfig's IS service name
     * @param serviceName
     */
    public void setServiceName(NSName serviceName) { _serviceName = serviceName; }

	/* (non-Javadoc)
	 * @see com.wm.streamprocessing.operations.TargetConfig#validate()
	 */
	@Override
	public void validate() {
	}
}
