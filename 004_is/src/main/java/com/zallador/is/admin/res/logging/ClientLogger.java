package com.zallador.is.admin.res.logging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;

@Resource(name="UM client logger")
public class ClientLogger {
	protected static final String QUERY_FOLDER="wm.server.query";
	protected static final String UPDATE_FOLDER="wm.server.admin";
	private static final ArrayList<String> validThresholds;
	static
    {
		validThresholds = new ArrayList<String>();
		validThresholds.add("Info");
		validThresholds.add("Debug");
		validThresholds.add("Error");
		validThresholds.add("Warn");
		validThresholds.add("Trace");
		validThresholds.add("Fatal");
		validThresholds.add("Off");
    }
	private static final ArrayList<String> validTraceThresholds;
	static
    {
		// A subset of validThresholds. Only these levels are accepted for traceLogLevel.
		validTraceThresholds = new ArrayList<String>();
		validTraceThresholds.add("Info");
		validTraceThresholds.add("Trace");
		validTraceThresholds.add("Off");
    }
	
	/**
	 * Description: Returns UM client configurations via  getAllFacilities and getClientInfo
	 * @param IDataMap  in
	 * @return IDataMap
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description="Returns UM client logger configuration.", method="GET", url="/admin/logger/umClient",
    out="com.zallador.is.admin.rec.logging.UMClientLoggerOut", expandable=true)
	public IDataMap getClientContent(IDataMap in) throws AdminAPIException {
		try {
			IDataMap facilityInfo = getAllFacilities();
			IDataMap getClientInfo = getClientInfo(facilityInfo);
			return (getClientInfo);
		}
		catch (AdminAPIException aae) {
			// Rethrown unchanged so its own status survives. Only other exceptions are wrapped as
			// 400.
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
		}
	
	/**
	 * Description: Invoked service wm.server.query:getSettings and returns UM client configurations
	 * @param NA
	 * @return IDataMap
	 * @throws AdminAPIException
	 */
	private IDataMap getAllFacilities() throws AdminAPIException {
		try{
			IData in = IDataFactory.create();
			IData data = Service.doInvoke(QUERY_FOLDER, "getSettings", in);
			return new IDataMap(data);
		}
		catch (AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	/**
	 * Description: It examine if expected client properties are exists and processes the final output record
	 * @param IDataMap in
	 * @return IDataMap
	 * @throws AdminAPIException
	 */
	private IDataMap getClientInfo(IDataMap in) throws AdminAPIException {
		IDataMap result = new IDataMap();
		try {
			// Keys absent from the settings are left out of the result. Size and depth become
			// integers, and a non-numeric stored value fails with a 400.
			if (in.containsKey("watt.um.clientLog.size")) {
				String logSize = (String) in.get("watt.um.clientLog.size");
				result.put("logSizeMB", Integer.parseInt(logSize));
				}
			if (in.containsKey("watt.um.clientLog.fileDepth")) {
				String logDepth = (String) in.get("watt.um.clientLog.fileDepth");
				result.put("logDepth", Integer.parseInt(logDepth));
				}
			if (in.containsKey("watt.um.clientLog.level")) {
				String logLevel = (String) in.get("watt.um.clientLog.level");
				result.put("logLevel", logLevel);
				}
			if (in.containsKey("watt.um.clientTraceLog.level")) {
				String traceLogLevel = (String) in.get("watt.um.clientTraceLog.level");
				result.put("traceLogLevel", traceLogLevel);
				}
			if (in.containsKey("watt.um.clientTraceLog.stores")) {
				String traceLogStores = (String) in.get("watt.um.clientTraceLog.stores");
				result.put("traceLogStores", traceLogStores);
				}
			// Unlike logSizeMB and logDepth, the trace sizes are returned as strings, exactly as
			// stored.
			if (in.containsKey("watt.um.clientTraceLog.folderLogSize")) {
				String traceLogFolderLogSize = (String) in.get("watt.um.clientTraceLog.folderLogSize");
				result.put("traceLogFolderLogSize", traceLogFolderLogSize);
				}
			if (in.containsKey("watt.um.clientTraceLog.storeLogSize")) {
				String traceLogStoreLogSiz = (String) in.get("watt.um.clientTraceLog.storeLogSize");
				result.put("traceLogStoreLogSize", traceLogStoreLogSiz);
				}
			
			return (result);
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
			}
	}
	
	/**
	 * Description: It does the partial update of UM client configurations via setSettings call
	 * @param IDataMap in
	 * @return IDataMap
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description="Updates UM client logger configuration.", method="PATCH", url="/admin/logger/umClient",
            in="com.zallador.is.admin.rec.logging.UMClientLoggerIn", out="com.zallador.is.admin.rec.logging.UMClientLoggerOut")
    public IDataMap patchVal(IDataMap in) throws AdminAPIException {
		// Renames logSizeMB to logSize in place. This must run before updateGivenInputs, which
		// only reads "logSize"; a PATCH sending logSizeMB would otherwise count as supplying no
		// log size.
		updateInputField(in);
		boolean partialUpdate=true;
		// A PATCH with fullUpdate=true gets the same all-three-required check as PUT. A missing or
		// false flag means a partial update.
		if(in.containsKey("fullUpdate") && in.getAsBoolean("fullUpdate")) {
			return fullupdate(in);
		}
		else {
			return particalVal(in,partialUpdate);
			}    
		}
	
	/**
	 * Description: It generates the input to patch service based on parameter of patchVal call
	 * @param IDataMap in,boolean partialUpdate
	 * @return IDataMap
	 * @throws AdminAPIException
	 */
	private IDataMap particalVal(IDataMap in,boolean partialUpdate) throws AdminAPIException {
			try{
			IDataMap getFacilityInfo= new IDataMap();
			updateGivenInputs(in,getFacilityInfo,partialUpdate);
			// This runs only after every check in updateGivenInputs has passed, so a rejected
			// field leaves all settings unchanged. Casts of non-string input throw
			// ClassCastException, which the catch below turns into a 400.
			Service.doInvoke(UPDATE_FOLDER, "setSettings", getFacilityInfo.getIData());
			}
			catch (AdminAPIException aae) {
				throw aae;
			}
			catch (Exception e) {
				throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
			}
			// The response is a fresh read of the stored settings, not an echo of the request.
			return getClientContent(new IDataMap());
	}
	
	/**
	 * Description: It processes and validates parameter of patchVal call
	 * @param IDataMap in,IDataMap facilityList,boolean partialUpdate
	 * @return NA
	 * @throws AdminAPIException
	 */
	private void updateGivenInputs(IDataMap in,IDataMap facilityList,boolean partialUpdate) throws AdminAPIException {
		boolean logLevelFlag=false;
		boolean logDepthFalg=false;
		boolean logSizeFlag=false;
		if(in.containsKey("logSize")) {
			Object logSize=in.get("logSize");
			checkIfInteger("logSize",logSize);
			facilityList.put("watt.um.clientLog.size", logSize.toString());
			logSizeFlag=true;
			}		
		if(in.containsKey("logDepth")) {
			Object logDepth=in.get("logDepth");
			checkIfInteger("logDepth",logDepth);
			facilityList.put("watt.um.clientLog.fileDepth", logDepth.toString());
			logDepthFalg=true;
			}
		if(in.containsKey("logLevel")) {
			String logLevel=(String)in.get("logLevel");
			checkLogLevel("logLevel",logLevel);
			facilityList.put("watt.um.clientLog.level", logLevel);
			logLevelFlag=true;
			}
		// Even a partial update must carry at least one of the three core fields. A body with only
		// trace fields is rejected here, before anything is written.
		if(!logSizeFlag && !logDepthFalg && !logLevelFlag) {
			throw new AdminAPIException("30.245", new Object[]{"logSize, logDepth and/or logLevel"}, 400);
			}
		// A full update (PUT, or PATCH with fullUpdate) needs all three core fields. Trace fields
		// stay optional in both modes.
		if(!partialUpdate && !(logSizeFlag && logDepthFalg && logLevelFlag)) {
			String missingField=missingFields(logSizeFlag, logDepthFalg, logLevelFlag);
			throw new AdminAPIException("30.246", new Object[]{missingField}, 400);			
			}
		if(in.containsKey("traceLogLevel")) {
			String traceLogLevel = (String) in.get("traceLogLevel");
			checkTraceLogLevel("traceLogLevel",traceLogLevel);
			facilityList.put("watt.um.clientTraceLog.level", traceLogLevel);
			}
		if(in.containsKey("traceLogStores")) {
			String traceLogStores=(String)in.get("traceLogStores");
			facilityList.put("watt.um.clientTraceLog.stores", traceLogStores);
			}
		if(in.containsKey("traceLogFolderLogSize")) {
			String traceLogFolderLogSize=(String)in.get("traceLogFolderLogSize");
			checkIfInteger("traceLogFolderLogSize",traceLogFolderLogSize);
			facilityList.put("watt.um.clientTraceLog.folderLogSize", traceLogFolderLogSize);
			}
		if(in.containsKey("traceLogStoreLogSize")) {
			String traceLogStoreLogSize=(String)in.get("traceLogStoreLogSize");
			checkIfInteger("traceLogStoreLogSize",traceLogStoreLogSize);
			facilityList.put("watt.um.clientTraceLog.storeLogSize", traceLogStoreLogSize);
			}
	}

	/**
	 * Description: It validates integer type paramter
	 * @param String name,Object val
	 * @return boolean
	 * @throws AdminAPIException
	 */
	private boolean checkIfInteger(String name, Object val) throws AdminAPIException {
		try {
				// Accepts 0 and positive values only. A null value (via NullPointerException), a
				// decimal such as "1.5", or a number beyond int range all end in the same "30.170"
				// error. The returned value is always true.
				int newVal=Integer.parseInt(val.toString());
				if(newVal<0) {
					throw new AdminAPIException("30.170", new Object[]{name}, 400);
						}
				}
		catch (NumberFormatException | NullPointerException nfe) {
			throw new AdminAPIException("30.170", new Object[]{name}, 400);
				}
		return true;
	}
	/**
	 * Description: It validates log level parameter
	 * @param String name,String val
	 * @throws AdminAPIException
	 */
	private void checkLogLevel(String name, String val) throws AdminAPIException {
		// The match is case-sensitive, so "info" is rejected. A null level is not in the list and
		// is rejected too.
		if (!this.validThresholds.contains(val)) {
			throw new AdminAPIException("The threshold provided " + val + " is not valid for " + name
					+ ". Please choose one of the following: " + "Info, Debug, Error, Warn, Trace, Fatal or Off", 400);
		}
	}
	/**
	 * Description: It validates trace log level parameter
	 * @param String name,String val
	 * @throws AdminAPIException
	 */
	private void checkTraceLogLevel(String name, String val) throws AdminAPIException {
		if (!this.validTraceThresholds.contains(val)) {
			throw new AdminAPIException("The threshold provided " + val + " is not valid for " + name
					+ ". Please choose one of the following: " + "Info, Trace, or Off", 400);
		}
	}
	/**
	 * Description: It collects and returns the missing mandatory parameters of  UM client configuration
	 * @param boolean logSizeFlag, boolean logDepthFalg,boolean logLevelFlag
	 * @return String
	 */
	private String missingFields(boolean logSizeFlag, boolean logDepthFalg,boolean logLevelFlag) {
		StringBuilder missingFields=new StringBuilder();
		if(!logSizeFlag) 
			 missingFields.append(" logSizeMB,");
		if(!logDepthFalg)
			 missingFields.append(" logDepth,");
		if(!logLevelFlag) 
			 missingFields.append(" logLevel,");
		// Every appended name ends in a comma, and this strips the last one. For example, missing
		// logDepth and logLevel gives " logDepth, logLevel". The builder is never empty here,
		// because the caller only reaches this when at least one flag is false and not all are
		// false.
		return  missingFields.substring(0, missingFields.length()-1);
	}
	
	/**
	 * Description: It changes the request parameter "logSizeMB" to "logSize" to match with  the backend 
	 * 				pattern
	 * @param IDataMap in
	 * @return NA
	 */
	private void updateInputField(IDataMap in) {
		if(in.containsKey("logSizeMB")) {
			IDataCursor cur = in.getIData().getCursor();
			if(cur.first("logSizeMB")) {
				cur.setKey("logSize");
				}
			cur.destroy();
			}		
	}
	
	/**
	 * Description: It does the full update of UM client configurations via setSettings call
	 * @param IDataMap in
	 * @return IDataMap
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description="Replaces UM client logger configuration.", method="PUT", url="/admin/logger/umClient",
    		in="com.zallador.is.admin.rec.logging.UMClientLoggerIn", out="com.zallador.is.admin.rec.logging.UMClientLoggerOut")
    public IDataMap fullupdate(IDataMap in) throws AdminAPIException {
		updateInputField(in);
		boolean partialUpdate=false;
		return particalVal(in,partialUpdate);}
}
