/*
 * Models an application as a name, description, upload and save timestamps, a map from package
 * name to service metadata details, a list of connection keys, and a transfer history. setIData
 * fills the fields from an IData record. getIData writes them back under the same keys, leaves out
 * the transfer history, and adds the tenant aliases. Tenant aliases are never stored:
 * getTenantAliases resolves each connection key through UMConnectionManager on every call.
 * getAsIDataForUpload and getAsIDataForDelete flatten all packages' details into one operations
 * list and attach the live connection records for a tenant; the upload variant also adds namespace
 * comments and signatures.
 */
package com.zallador.is.integrationlive.metadata;

import com.zallador.is.integrationlive.ILiveInfo;
import com.zallador.is.integrationlive.ILiveTransferInfo;
import com.zallador.is.integrationlive.ITransferEvent;
import com.zallador.is.integrationlive.ITransferInfo;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.Status;
import com.zallador.is.integrationlive.TransferEvent;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * On-Premise application.
 * This is the fundamental unit of deployment into the integration live cloud.
 * This object holds a collection of metadata detail objects which represent service details.
 */
public class Application implements ILiveInfo{

	private static final long serialVersionUID = 1L;
	/**
	 * Keys of the IData layout: setIData reads name, description, both timestamps, packages (each
	 * holding package and details) and connections (each holding connectionName, connectionStage
	 * and tenantAlias); getIData writes those plus tenantAliases, and getAsIDataForDisplay adds
	 * the display-only keys.
	 */
	public static final String DETAILS_KEY_NAME = "details";
    public static final String APPLICATION_KEY_NAME = "name";
    public static final String PACKAGES_KEY_NAME = "packages";
    public static final String PACKAGE_KEY_NAME = "package";
    public static final String APPLICATION_DESCRIPTION_KEY_NAME = "description";
    public static final String LAST_UPLOADED_TIME = "lastUploadedTime";
    public static final String LAST_SAVED_TIME = "lastSavedTime";
    public static final String UPLOADED_TIME_DISPLAY_DATE = "uploadedTimeDateStr";
    public static final String UPLOAD_PENDING = "uploadPending";
    public static final String CONNECTIONS_KEY_NAME = "connections";
    public static final String CONNECTION_NAME_KEY = "connectionName";
    public static final String CONNECTION_STAGE_KEY = "connectionStage";
    public static final String TENANTS_KEY_NAME = "tenantAliases";
    public static final String TENANT_KEY_ALIAS = "tenantAlias";
    public static final String TENANTS_DISPLAY = "tenantAliasesDisplay";
    
    private String name;
    private String description;
    /**
     * Package name to that package's service details; the no-argument constructor leaves it null,
     * and getIData, the cloud payload builders and getSharedServices iterate it unchecked, so it
     * must be set before any of them run.
     */
    private Map<String, List<MetadataDetail>> metadataDetailsMap;
    /**
     * Nullable: getAsIDataForDisplay adds the formatted upload date only when this is non-null.
     */
    private Long lastUploadedTime;
    private Long lastSavedTime;
    /**
     * Set by setIData or created on the first getTransferInfo call; getIData does not write it
     * out.
     */
    private ITransferInfo transferInfo;
    
    /**
     * Null means no connection list was ever supplied; getIData then omits the connections key,
     * while getConnections replaces null with an empty list.
     */
    private List<UMConnectionKey> connections;

    public Application(String name, String description,
            Map<String, List<MetadataDetail>> metadataDetailsMap) {
        this();
        this.name = name;
        this.description = description;
        this.metadataDetailsMap = metadataDetailsMap;
    }

    public Application() {
    }

    /**
     * Instantiates an application from an IData object.
     * @param idata
     * @return
     */
    public static Application getInstance(IData idata) {
        // Same as the no-argument constructor followed by setIData, so all of setIData's input
        // rules apply.
        Application application = new Application();
        application.setIData(idata);
        return application;
    }
    
    /**
     * Sets all the fields of the Application object using the incoming IData.
     */
    public synchronized void setIData(IData data) {
        Map<String, List<MetadataDetail>> pkgMap = new HashMap<String, List<MetadataDetail>>();
        IDataMap dataMap = new IDataMap(data);
        // Connections are parsed before the transfer info because the fallback below derives
        // tenant aliases from them; when no connections array comes back, the existing connections
        // are left unchanged.
        IData[] connectionsData = dataMap.getAsIDataArray(CONNECTIONS_KEY_NAME);
        if (connectionsData != null) {
            List<UMConnectionKey> connectionList = new ArrayList<UMConnectionKey>();
            for (IData connectionKey: connectionsData) {
                IDataMap connectionKeyMap = new IDataMap(connectionKey);
                String connectionName = connectionKeyMap.getAsString(CONNECTION_NAME_KEY);
                String connectionStage = connectionKeyMap.getAsString(CONNECTION_STAGE_KEY); 
                String tenantAlias = connectionKeyMap.getAsString(TENANT_KEY_ALIAS);
                // A connection entry with no tenant alias is keyed under the tenant alias default.
                if (tenantAlias == null) tenantAlias = "default";
                UMConnectionKey umKey = new UMConnectionKey(connectionName, connectionStage, tenantAlias);
                connectionList.add(umKey);
            }
            this.connections = connectionList;
        }
        IData tiData = dataMap.getAsIData("transferInfo");
        // With no stored transfer record, a fresh upload record is built for the current tenants;
        // a positive lastUploadedTime becomes one GREEN event stamped with that time, e.g. 1500
        // gives a single event at 1500 ms, while 0 or a missing value (default 0) adds none.
        if (tiData == null) {
        	transferInfo = ILiveTransferInfo.createUploadInfo("Application", getTenantAliases());
        	long lastUpload = dataMap.getAsLong(LAST_UPLOADED_TIME, Long.valueOf(0L));
        	if (lastUpload > 0l) {
            	ITransferEvent te = new TransferEvent(null, Status.GREEN);
            	te.setTimestampMillis(lastUpload);
            	transferInfo.addTransferEvent(te);
        	}
        } else {
        	this.transferInfo = new ILiveTransferInfo(tiData);
        }
        this.name = dataMap.getAsString(APPLICATION_KEY_NAME);
        this.description = dataMap.getAsString(APPLICATION_DESCRIPTION_KEY_NAME);
        // Unlike the check above, these are read without the 0 default and kept as Long objects.
        this.lastUploadedTime = dataMap.getAsLong(LAST_UPLOADED_TIME);
        this.lastSavedTime = dataMap.getAsLong(LAST_SAVED_TIME);

        IData[] pkgsData = dataMap.getAsIDataArray(PACKAGES_KEY_NAME);
        // Unlike connections, the packages array and each package's details array are iterated
        // with no null check, so the input must carry both.
        for (IData pkg : pkgsData) {
            IDataMap pkgDataMap = new IDataMap(pkg);

            String packageName = pkgDataMap.getAsString(PACKAGE_KEY_NAME);
            IData[] detailsArray = pkgDataMap.getAsIDataArray(DETAILS_KEY_NAME);
            List<MetadataDetail> list = new ArrayList<MetadataDetail>();
            for (IData detailData : detailsArray) {
                list.add(MetadataDetail.getInstance(detailData));
            }
            // A package name seen twice keeps only the later entry's details, since put replaces
            // the earlier list.
            pkgMap.put(packageName, list);
        }
        // The map is built locally and swapped in at the end, so the old details are replaced
        // rather than merged.
        this.metadataDetailsMap = pkgMap;
    }
    
    /**
     * @deprecated
     * @return the {@link IData} representation of the {@link Application} object  
     */
    @Deprecated
    public IData getAsIData() {
    	return getIData();
    }

    /**
     * @return The IData representation of the Application object.
     */
    @Override
    public synchronized IData getIData() {
        // Synchronized with setIData on this object, so it never observes a setIData call half
        // done; the plain getters and setters are not synchronized.
        IDataMap appMap = new IDataMap();

        appMap.put(APPLICATION_KEY_NAME, name);
        appMap.put(APPLICATION_DESCRIPTION_KEY_NAME, description);
        appMap.put(LAST_UPLOADED_TIME, lastUploadedTime);
        appMap.put(LAST_SAVED_TIME, lastSavedTime);
        
        // Packages are written in the map's iteration order, which is not defined for a HashMap
        // such as the one setIData builds.
        Set<String> pkgs = metadataDetailsMap.keySet();
        List<IData> packagesList = new ArrayList<IData>();
        for (String pkg : pkgs) {
            IDataMap pkgMap = new IDataMap();

            List<MetadataDetail> details = metadataDetailsMap.get(pkg);
            List<IData> idataList = new ArrayList<IData>();
            for (MetadataDetail detail : details) {
                idataList.add(detail.getMetadataAsIData());
            }

            pkgMap.put(PACKAGE_KEY_NAME, pkg);
            pkgMap.put(DETAILS_KEY_NAME,
                    idataList.toArray(new IData[idataList.size()]));
            packagesList.add(pkgMap.getIData());
        }
        appMap.put(PACKAGES_KEY_NAME,
                packagesList.toArray(new IData[packagesList.size()]));
        
        // Omitting the key when the list is null keeps the list null after setIData reads the
        // record back.
        if (this.connections != null) {
        	List<IData> connectionsData = new ArrayList<IData>();
        	for (UMConnectionKey connectionKey: this.connections) {
        		IDataMap connectionIData = new IDataMap();
        		connectionIData.put(CONNECTION_NAME_KEY, connectionKey.getAliasName());
        		connectionIData.put(CONNECTION_STAGE_KEY, connectionKey.getStage());
        		connectionIData.put(TENANT_KEY_ALIAS, connectionKey.getTenantAlias());
        		connectionsData.add(connectionIData.getIData());
        	}
        	appMap.put(CONNECTIONS_KEY_NAME, connectionsData.toArray(new IData[connectionsData.size()]));
        }
        // Tenant aliases are resolved live from the connection manager, so this list can change
        // without any change to this object; setIData does not read this key back.
        List<IData> tenantsData = new ArrayList<IData>();
        for (String alias : this.getTenantAliases()) {
        	IDataMap tenantMap = new IDataMap();
        	tenantMap.put(TENANT_KEY_ALIAS, alias);
        	tenantsData.add(tenantMap.getIData());
        }
        appMap.put(TENANTS_KEY_NAME, tenantsData.toArray(new IData[tenantsData.size()]));
        
        return appMap.getIData();
    }
    
	/**
	 * @return The Application Name
	 */
	@Override
	public String getAlias() {
		return this.name;
	}

	/**
	 * @param alias
	 * 			The New Application Name
	 */
	@Override
	public void setAlias(String alias) {
		this.name = alias;
		
	}

	/**
	 * @return The {@link ITransferInfo}
	 */
	@Override
	public ITransferInfo getTransferInfo() {
	    // Created lazily when setIData has not run, using the tenants of the connections known at
	    // that moment.
	    if (this.transferInfo == null) {
	        this.transferInfo = new ILiveTransferInfo("Application", this.getTenantAliases());
	    }
		return this.transferInfo;
	}

	/**
	 * @param transferInfo
	 * 			The new {@link ITransferInfo}
	 */
	@Override
	public void setTransferInfo(ITransferInfo transferInfo) {
		this.transferInfo = transferInfo;
	}

	@Override
	public long getLastSaved() {
		return 0;
	}
	
	/**
	 * Enumerates the tenants from the connections associated with this application 
	 * @return
	 * 		Collection of tenant identifiers
	 */
	Set<String> getTenantAliases() {
		// Uses the tenant alias of the resolved connection, not the alias stored in the key; keys
		// the manager cannot resolve and connections without a tenant are skipped, and the set
		// removes duplicates, e.g. two connections on tenant t1 yield just {t1}.
		HashSet<String> tenants = new HashSet<String>();
		if (connections != null) {
			for (UMConnectionKey connKey: this.connections) {
				UMConnection conn = UMConnectionManager.instance().getConnection(connKey);
				if (conn != null) {
					String tenant = conn.getTenantAlias();
					if (tenant != null) {
						tenants.add(tenant);
					}
				}
			}
		}
		return tenants;
	}

	/**
	 * Returns a data representation of this application suitable for rendering on
	 * the UI.
	 * @return the {@link IData} representation of the {@link Application} object  
	 */
    public IData getAsIDataForDisplay() {
        // Starts from the full getIData record, so the tenantAliases array it already holds is
        // what the display string below is formatted from.
        IDataMap dataMap = new IDataMap(getAsIData());
        if (this.lastUploadedTime != null) {
            dataMap.put(UPLOADED_TIME_DISPLAY_DATE, IntegrationLiveUtils.getDateForDisplay(this.lastUploadedTime.longValue()));
        }
        // Pending state comes from comparing the saved and uploaded times, either of which may be
        // null here.
        dataMap.put(UPLOAD_PENDING, Boolean.valueOf(IntegrationLiveUtils.isUploadPending(this.lastSavedTime, this.lastUploadedTime)));
        dataMap.put(TENANTS_DISPLAY, IntegrationLiveUtils.formatIDataArray(dataMap.getAsIDataArray(TENANTS_KEY_NAME), TENANT_KEY_ALIAS));
        return dataMap.getIData();
    }
    
    /**
     * Flattens every package's details into one operations array; the namespace is consulted for
     * each service's comment and signature only for uploads, and connections are filtered to the
     * given tenant, with null selecting every resolvable connection.
     */
    private IData getAsIDataForCloudOperations(boolean retrieveNamespaceData, String tenantAlias) throws IOException, IntegrationLiveException {
        IDataMap appMap = new IDataMap();
        appMap.put("applicationName", this.name);
        appMap.put("applicationDescription", this.description);
        
        Collection<List<MetadataDetail>> details = this.metadataDetailsMap.values();
        List<IData> services = new ArrayList<IData>();
        for (List<MetadataDetail> mdDetails : details) {
            for (MetadataDetail md : mdDetails) {
                IDataMap serviceIData = new IDataMap();
                serviceIData.put("onPremiseServiceName", md.getServiceName());
                serviceIData.put("connectorServiceName", md.getDisplayName());
                if (retrieveNamespaceData) {
	                // Throws if the service is not in the namespace, which aborts the whole
	                // payload.
	                serviceIData.put("serviceDescription", getNodeComments(md.getServiceName()));
                
	                // create service signature to upload
	                serviceIData.put("serviceSignature", getSvSignatureIData(md.getSvcSignature()));
                }
                
                serviceIData.put("useBatch", Boolean.valueOf(md.isUseBatch()));
                
                services.add(serviceIData.getIData());
            }
        }
        
        appMap.put("operations", services.toArray(new IData[services.size()]));
        
        List<IData> connectionsData = new ArrayList<IData>();
        if (this.connections != null) {
            for (UMConnectionKey connectionKey: this.connections) {
                UMConnection connection = UMConnectionManager.instance().getConnection(connectionKey);
                if (connection != null) {
                    // Example: with connections on tenants t1 and t2 and tenantAlias t1, only the
                    // t1 connection's upload record is included; connections the manager cannot
                    // resolve are dropped in every case.
                    if (tenantAlias == null || tenantAlias.equals(connection.getTenantAlias())) {
                    	IData connectionIData = connection.getIDataForUpload();
                        connectionsData.add(connectionIData);
                    }
                }
            }
        }
        
        appMap.put("connections", connectionsData.toArray(new IData[connectionsData.size()]));
        
        return appMap.getIData();
    }
    
    /**
     * Returns the data structure used for uploading the application to the integration live
     * cloud.
     * @return
     * @throws IOException
     * @throws IntegrationLiveException
     */
    public IData getAsIDataForUpload(String tenantAlias) throws IOException, IntegrationLiveException{
    	// Includes service descriptions and signatures, so every listed service must exist in the
    	// current namespace.
    	return getAsIDataForCloudOperations(true, tenantAlias);
    }
    
    /**
     * Returns the data structure used for removing the application from the integration live
     * cloud.
     * @return
     * @throws IOException
     * @throws IntegrationLiveException
     */
    public IData getAsIDataForDelete(String tenantAlias) throws IOException, IntegrationLiveException{
        // Skips the namespace lookups, so a delete payload can be built even for services no
        // longer in the namespace.
        return getAsIDataForCloudOperations(false, tenantAlias);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live map, so changes made by the caller change this application.
     */
    public Map<String, List<MetadataDetail>> getMetadataDetailsMap() {
        return metadataDetailsMap;
    }

    public void setMetadataDetailsMap(Map<String, List<MetadataDetail>> metadataDetailsMap) {
        this.metadataDetailsMap = metadataDetailsMap;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getLastUploadedTime() {
        return lastUploadedTime;
    }

    public void setLastUploadedTime(Long lastUploadedTime) {
        this.lastUploadedTime = lastUploadedTime;
    }

    public Long getLastSavedTime() {
        return lastSavedTime;
    }

    public void setLastSavedTime(Long lastSavedTime) {
        this.lastSavedTime = lastSavedTime;
    }

    public List<UMConnectionKey> getConnections() {
        // The created list is stored, and the field itself is returned, so keys that callers add
        // to it are kept.
        if (this.connections == null) {
            this.connections = new ArrayList<UMConnectionKey>();
        }
        return this.connections;
    }

    public void setConnections(List<UMConnectionKey> connections) {
        this.connections = connections;
    }

    /**
     * A null signature yields an empty record; each side that is present is copied under sig_in or
     * sig_out, and an absent side leaves its key out.
     */
    private IData getSvSignatureIData(NSSignature signature) {
        IDataMap signatureMap = new IDataMap();
        if (signature == null) {
            return signatureMap.getIData();
        }
        NSRecord input = signature.getInput();
        NSRecord output = signature.getOutput();
        if (input != null) {
            IData inputData = input.getAsData();
        	// When the record has no fields, its rec_fields entry is removed from the copied data.
        	if (input.getFields() == null ||
        			input.getFields().length == 0) {
        		ValuesEmulator.remove(inputData, "rec_fields");
        	}
            signatureMap.put("sig_in", inputData);
        }
        if (output != null) {
            IData outputData = output.getAsData();
        	if (output.getFields() == null ||
        			output.getFields().length == 0) {
        		ValuesEmulator.remove(outputData, "rec_fields");
        	}
            signatureMap.put("sig_out", outputData);
        }
        return signatureMap.getIData();
    }
    
    private String getNodeComments(String svcName) throws IntegrationLiveException {
        // Looks the service up in the namespace current at call time; a missing node throws
        // IntegrationLiveException with a message naming the service, and a found node returns its
        // comment.
        Namespace namespace = Namespace.current();
        NSName nsName = NSName.create(svcName);
        NSNode node = namespace.getNode(nsName);
        if (node == null) {
            throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.7022", new Object[]{svcName}));
        }
        return node.getComment();
    }

    public List<String> getSharedServices() {
        // Lists service names across all packages in map order; a service listed under two
        // packages appears twice.
        List<String> sharedServices = new ArrayList<String>();
        Map<String, List<MetadataDetail>> detailsMap = getMetadataDetailsMap();
        Collection<List<MetadataDetail>> details = detailsMap.values();
        for (List<MetadataDetail> list : details) {
            for (MetadataDetail md : list) {
                sharedServices.add(md.getServiceName());
            }
        }
        return sharedServices;
    }
    
}
