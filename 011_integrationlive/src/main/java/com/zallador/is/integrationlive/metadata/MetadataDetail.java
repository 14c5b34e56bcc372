/*
 * Holds one service entry of an application package: the service name, display name, shared flag,
 * batch flag and batch-candidate flag. It is built from IData and written back to it under the key
 * constants. Equality and hashing rest on the service name alone.
 */
package com.zallador.is.integrationlive.metadata;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSignature;

import java.io.Serializable;

public class MetadataDetail implements Serializable {

	public static final String SERVICE_NAME_KEY = "serviceName";
	public static final String DISPLAY_NAME_KEY = "displayName";
	public static final String IS_SHARED_KEY = "isShared";
	public static final String USE_BATCH= "useBatch";
	public static final String IS_BATCH_CANDIDATE= "isBatchCandidate";
	
	private String serviceName; 
	private String displayName;
	private boolean isShared;
	private boolean useBatch;
	/**
	 * Neither getInstance nor getMetadataAsIData touches this flag, so it appears only in the
	 * display form and is false on any freshly loaded instance.
	 */
	private boolean isBatchCandidate;

	public MetadataDetail(String serviceName, String displayName, boolean isShared,boolean useBatch) {
		this.serviceName = serviceName;
		this.displayName = displayName;
		this.isShared = isShared;
		this.useBatch = useBatch;
	}

	public static MetadataDetail getInstance(IData pipeline) {
		IDataMap idataMap = new IDataMap(pipeline);
		String serviceName = idataMap.getAsString(SERVICE_NAME_KEY);
		String description = idataMap.getAsString(DISPLAY_NAME_KEY);
		// A missing isShared key means shared, while a missing useBatch key means no batch.
		boolean isShared = idataMap.get(IS_SHARED_KEY) != null ? idataMap.getAsBoolean(IS_SHARED_KEY).booleanValue() : true;
		boolean useBatch = idataMap.get(USE_BATCH) != null ? idataMap.getAsBoolean(USE_BATCH).booleanValue() : false;
		MetadataDetail instance = new MetadataDetail(serviceName, description, isShared,useBatch);

		return instance;
	}

	/**
	 * Persistence form, without isBatchCandidate, which only getMetadataAsIDataForDisplay adds.
	 */
	public IData getMetadataAsIData() {
		IDataMap idataMap = new IDataMap();
		idataMap.put(SERVICE_NAME_KEY, serviceName);
		idataMap.put(DISPLAY_NAME_KEY, displayName);
		idataMap.put(IS_SHARED_KEY, Boolean.valueOf(isShared));
		idataMap.put(USE_BATCH, Boolean.valueOf(useBatch));
		return idataMap.getIData();
	}

	public IData getMetadataAsIDataForDisplay() {
		IDataMap idataMap = new IDataMap();
		idataMap.put(SERVICE_NAME_KEY, serviceName);
		idataMap.put(DISPLAY_NAME_KEY, displayName);
		idataMap.put(IS_SHARED_KEY, Boolean.valueOf(isShared));

		idataMap.put(USE_BATCH, Boolean.valueOf(useBatch));
		idataMap.put(IS_BATCH_CANDIDATE, Boolean.valueOf(isBatchCandidate));
		
		return idataMap.getIData();
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return the isShared
	 */
	public boolean isShared() {
		return isShared;
	}

	/**
	 * @param isShared the isShared to set
	 */
	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	/**
	 * @return the useBatch
	 */

	public boolean isUseBatch() {
		return useBatch;
	}

	/**
	 * @param useBatch the useBatch to set
	 */
	public void setUseBatch(boolean useBatch) {
		this.useBatch = useBatch;
	}

	
	
	public boolean isBatchCandidate() {
		return isBatchCandidate;
	}

	public void setBatchCandidate(boolean isBatchCandidate) {
		this.isBatchCandidate = isBatchCandidate;
	}
		

	/**
	 * Fails with message 21.7022 when the current namespace has no node for the service name;
	 * otherwise it hands the name to ServiceHelper to build the signature.
	 */
	public NSSignature getSvcSignature() throws IntegrationLiveException {
		Namespace namespace = Namespace.current();
		NSName nsName = NSName.create(serviceName);
		NSNode node = namespace.getNode(nsName);

		if (node == null) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.7022", new Object[] {serviceName}));
		}
		return ServiceHelper.generateInlineServiceSignature(serviceName);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		return this.serviceName.equals(((MetadataDetail)other).getServiceName());
	}

	@Override
	public int hashCode() {
		return this.serviceName.hashCode();
	}
	

}
