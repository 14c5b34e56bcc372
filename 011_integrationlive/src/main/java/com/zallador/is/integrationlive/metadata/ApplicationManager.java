/*
 * Keeps an in-memory cache of named applications, each backed by one .cnf XML file in the
 * applications config directory and loaded when the class initializes. Saving merges in packages
 * already stored for the name, drops packages with no shared service, validates display names and
 * writes the file before replacing the cached entry. Uploading sends the application to each
 * tenant reached by the given connection keys through the REST handler. When at least one tenant
 * succeeds, it narrows the stored connections to the successful keys, rewrites the file and
 * records upload times. Save and upload for one name, and file deletion, serialize on a per-name
 * lock object, while lookups read the concurrent map directly.
 */
package com.zallador.is.integrationlive.metadata;

import com.zallador.is.integrationlive.ILiveInfo;
import com.zallador.is.integrationlive.ILiveInfoStruct;
import com.zallador.is.integrationlive.ILiveResources;
import com.zallador.is.integrationlive.ILiveTransferInfo;
import com.zallador.is.integrationlive.ITransferInfo;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.RESTServicesHandler;
import com.zallador.is.integrationlive.Status;
import com.zallador.is.integrationlive.TransferEvent;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.data.IData;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This Manager will manage loading and saving a shared between accounts of a given cloud.
 */
public class ApplicationManager {

	/**
	 * Cache of applications keyed by name, which is also the stem of the .cnf file name. Readers
	 * use the concurrent map without locking, and writers lock the per-name lock object.
	 */
	private static Map <String, Application> applicationMap = new ConcurrentHashMap<String, Application>();

	/**
	 * One lock object per application name, kept for the life of the class.
	 */
	private static final ConcurrentHashMap<String, Object> applicationLocks = new ConcurrentHashMap<String, Object>();

	/**
	 * Static initializer to load all applications from disk at startup.
	 */
	static {
		try {
			// Per-file read errors are caught and logged inside init, so one bad file does not
			// stop the others from loading.
			init();
		} catch (IOException e) {
			// ignore
		}
	}

	/** 
	 * Empty constructor used to control access to the ApplicationManager
	 * API.
	 */
	private ApplicationManager() {}

	private static synchronized void init() throws IOException {
		// Loads only into an empty cache, so a call made after applications are cached does
		// nothing.
		if (applicationMap.isEmpty()) {
			File metadataConfigDir = ILiveResources.getApplicationsConfigDir(false);
			if(metadataConfigDir.exists()) {
				// The filter keeps plain files whose path ends in .cnf; a directory with that
				// suffix is skipped.
				File[] files = metadataConfigDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						boolean ok=false;
						File f=new File(dir,name);
						ok=(!f.isDirectory() && f.getPath().endsWith(".cnf"));
						return ok;
					}
				});
				for (File cnfFile : files) {
					try {
						String fname = cnfFile.getName();
						// The text before the last dot becomes the cache key, e.g. 'orders.v2.cnf'
						// gives 'orders.v2'; a file named just '.cnf' has its dot at index 0 and
						// is skipped.
						int pos = fname.lastIndexOf('.');
						if (pos > 0) {
							String appName = fname.substring(0, pos);
							// loadFromFile resolves the bare file name against the config
							// directory again and returns null if the file is gone by then.
							Application app = loadFromFile(fname);
							if(app!=null) {
								applicationMap.put(appName, app);
							}
						}
					} catch(Exception e) {
						// Any parse or conversion error drops only this file from the cache.
						JournalLogger.logDebugPlus(9999, 21, String.format("Error reading file %s. Skipping this file.", cnfFile.getAbsolutePath()));
					}
				}
			} else {
				JournalLogger.logDebugPlus(9999, 21, String.format("Error: integrationlive/applications directory does not exist.  '%s'.", metadataConfigDir.getAbsolutePath()));
			}
		}
		
	}

	/**
	 * Persists an application under its name and replaces the cached instance. If a file already
	 * exists, packages stored before but absent from the new instance are merged in, and the
	 * stored connections are carried over. Packages with no shared service are then dropped and
	 * validation runs. The file is written with the previous upload time and the current save
	 * time. An IntegrationLiveException from validation leaves the file unwritten.
	 */
	public static void saveApplication(Application newApplication) throws IOException, IntegrationLiveException {
		// Locking on the per-name lock serializes this save with uploadApplication and
		// deleteApplication for the same name, since they take the same lock.
		// Different names proceed in parallel.
		synchronized (getLock(newApplication.getName())) {
			// A new name is put into the map before validation so that a cached instance exists.
			// If validation fails and no file exists yet, validateData removes the entry again.
			Application savedApplication = applicationMap.get(newApplication.getName());
			if(savedApplication==null) {
				applicationMap.put(newApplication.getName(), newApplication);
				savedApplication = newApplication;
			}
			IDataXMLCoder coder = new IDataXMLCoder();
			File metadataConfigDir = ILiveResources.getApplicationsConfigDir();
			File applicationFile = new File(metadataConfigDir, getFileName(newApplication.getName()));

			// When the file exists but the name was not cached, savedApplication is the new
			// instance itself, so the merge and connection copy change nothing.
			if(applicationFile.exists()) {
				mergeData(newApplication, savedApplication);
				// A save keeps the connection list from the cached instance, not the one the
				// caller supplied; only uploads change connections.
				newApplication.setConnections(savedApplication.getConnections());
			}
			
			// remove pkg with no service selected
			removePkgWithNoServiceSelected(newApplication);
			
			// Runs after the pruning, so an application whose packages all lack a shared service
			// ends with an empty map and is rejected.
			validateData(newApplication, applicationFile);
			
			// The file is created only after validation passes, so a failed first save leaves no
			// empty .cnf behind.
			if(!applicationFile.exists()) {
				applicationFile.createNewFile();
			}
			// Saving never changes the upload time: it keeps the cached value, which for a new
			// name is the new instance's own.
			newApplication.setLastUploadedTime(savedApplication.getLastUploadedTime());
			newApplication.setLastSavedTime(Calendar.getInstance().getTimeInMillis());
			// The file is written before the cache update, so if writing throws, the cache still
			// holds the previous instance, or the new one put in above for a new name.
			coder.writeToFile(applicationFile, newApplication.getAsIData());
			applicationMap.put(newApplication.getName(), newApplication);
		}
	}

	/**
	 * Deletes the .cnf file and the cache entry for a cached name; a name that is not cached is
	 * ignored even if a file exists for it.
	 */
	public static void deleteApplication(String applicationName) throws IntegrationLiveException {

		Application application = applicationMap.get(applicationName);
		if (application != null) {
			synchronized (getLock(applicationName)) {
				String fileName = applicationName + ".cnf";
				File metadataConfigDir = ILiveResources.getApplicationsConfigDir();
				File applicationFile = new File(metadataConfigDir, fileName);
				applicationFile.delete();
			}
			applicationMap.remove(applicationName);
		}
	}
	
	/**
	 * Returns the delete payload the application builds for the tenant, or an empty IData when the
	 * name is not cached.
	 */
	public static IData getIDataForDeleteApplication(String applicationName, String tenantAlias) throws IntegrationLiveException, IOException {
		
		IDataMap returnIData = new IDataMap();
		Application application = applicationMap.get(applicationName);
		if(application!=null)
			returnIData = new IDataMap(application.getAsIDataForDelete(tenantAlias));

		return returnIData.getIData();
	}
	/**
	 * The name must be cached; the payload reflects whatever connections the application holds at
	 * the moment of the call.
	 */
	public static IData getIDataForApplication(String applicationName, String tenantAlias) throws IntegrationLiveException, IOException {
		
		Application application = applicationMap.get(applicationName);
		return application.getAsIDataForUpload(tenantAlias);
	}

	/**
	 * Uploads the named application once per tenant reached by the given keys and records each
	 * tenant's outcome as a transfer event. Keys with no UM connection or no tenant alias are
	 * skipped. The status is GREEN with no failures, RED when failures equal the number of tenant
	 * aliases derived from the keys, and YELLOW otherwise. With fewer failures than aliases, the
	 * stored connections become the successful keys, the file is rewritten and those connections
	 * get the upload time.
	 */
	public static ILiveTransferInfo uploadApplication(String applicationName, List<UMConnectionKey> connectionNamesList) throws IntegrationLiveException, IOException {
		Set<String> tenantAliases = IntegrationLiveUtils.getTenantAliases(connectionNamesList);
		ILiveTransferInfo transferInfo = ILiveTransferInfo.createUploadInfo("Application", tenantAliases);
		
		// Reported as an event only; processing continues with whatever keys resolve.
		if (tenantAliases.size() == 0) {
			transferInfo.addTransferEvent(new TransferEvent(null, Status.RED, "No tenants defined"));
		}
		// Holding the name's lock for the whole upload keeps a concurrent save or upload from
		// seeing the temporarily narrowed connection list.
		synchronized (getLock(applicationName)) {
			Application application = applicationMap.get(applicationName);
			if (application == null) {
				transferInfo.addTransferEvent(new TransferEvent(null, Status.RED, "No application defined"));
				return transferInfo;
			}
			Set<ILiveInfo> failedUploads = new HashSet<ILiveInfo>();
			String status = null;
			String message = null;
			// Kept so the connections can be restored when no tenant succeeds.
			List<UMConnectionKey> originalConns = application.getConnections();
			Set<String> uploadedTenants = new HashSet<String>();
			Set<UMConnectionKey> uploadedConns = new HashSet<UMConnectionKey>();
			
			// Groups the requested keys by tenant alias so each tenant gets a single upload
			// carrying all of its keys, e.g. keys A and B on tenant t1 and C on t2 give two calls.
			Map<String, List<UMConnectionKey>> tenantConnKeys = new HashMap<String, List<UMConnectionKey>>();
			for(UMConnectionKey connKey: connectionNamesList) {
				UMConnection connection = UMConnectionManager.instance().getConnection(connKey);
				if (connection == null) {
					transferInfo.addTransferEvent(new TransferEvent(null, Status.RED, String.format("No UM connection defined for connKey: %s",  connKey)));
					continue;
				}
				String tenantAlias = connection.getTenantAlias();
				// A connection without a tenant alias is skipped without an event and takes part
				// in no upload.
				if(tenantAlias!=null) {
					List<UMConnectionKey> connKeys = tenantConnKeys.get(tenantAlias);
					if(connKeys==null) {
						connKeys = new ArrayList<UMConnectionKey>();
						tenantConnKeys.put(tenantAlias, connKeys);
					}
					connKeys.add(connKey);
				}
			}
			for(String tenantAlias: tenantConnKeys.keySet()) {
				List<UMConnectionKey> connKeys = tenantConnKeys.get(tenantAlias);
				if(connKeys!=null) {
					try {
						IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(tenantAlias);
						// A known but disabled account fails this tenant through the catch below;
						// an alias with no account still proceeds to the upload.
						if ((account != null) && (!account.isEnabled())) {
							throw new IntegrationLiveException(BundleUtil.getString(getBundle(), "21.7051", new String[]{applicationName, tenantAlias}));
						}
						// During each tenant's upload the connections are narrowed to that
						// tenant's keys, so the payload carries only them. Line 230 then resets
						// them to all successful keys, or restores them if no tenant succeeded.
						application.setConnections(connKeys);
						IData appIData = application.getAsIDataForUpload(tenantAlias);
						IData output = RESTServicesHandler.createApplication(appIData, tenantAlias);
						IDataMap dataMap = new IDataMap(output);
						status = dataMap.getAsString("status");
						message = dataMap.getAsString("message");
						// Only a status of Success, in any letter case, counts; any other or
						// missing status marks the tenant failed with the returned message.
						if ("Success".equalsIgnoreCase(status)) {
							transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.GREEN, message));
							uploadedTenants.add(tenantAlias);
							uploadedConns.addAll(connKeys);
						} else {
							failedUploads.add(new ILiveInfoStruct(tenantAlias));
							transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.RED, message));
						}
					} catch (IntegrationLiveException ile) {
						JournalLogger.logDebugPlus(9999, 21, String.format("Error uploaded application to tenant  '%s'. %s", tenantAlias, IntegrationLiveUtils.stackToString(ile)));
						failedUploads.add(new ILiveInfoStruct(tenantAlias));
						transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.RED, ile.getMessage()));
					}
				}
			}
			// accountCount counts aliases derived from all requested keys, while failures count
			// only attempted tenants, e.g. 3 aliases with one failed upload give 1 < 3, so the
			// successes are kept.
			int accountCount = (tenantAliases == null ? 0 : tenantAliases.size());
			int failureCount = (failedUploads == null ? 0 : failedUploads.size());

			// With fewer failures than aliases, the application keeps only the keys of tenants
			// whose upload returned Success; otherwise the pre-upload list is restored.
			if (failureCount < accountCount) {
				application.setConnections(new ArrayList<UMConnectionKey>(uploadedConns));
			} else {
				application.setConnections(originalConns);
			}
			
			IDataXMLCoder coder = new IDataXMLCoder();
			File metadataConfigDir = ILiveResources.getApplicationsConfigDir();
			File applicationFile = new File(metadataConfigDir, getFileName(applicationName));
			long now = Calendar.getInstance().getTimeInMillis();
			// The file is rewritten only in that same case, so an upload where every tenant failed
			// leaves the stored file and its timestamps as they were.
			if (failureCount < accountCount) {
				application.setLastSavedTime(System.currentTimeMillis());
				application.setLastUploadedTime(now);
				coder.writeToFile(applicationFile, application.getAsIData());
			}
			// With 3 tenant aliases, 0 failures give GREEN, 3 give RED, and 1 or 2 give YELLOW.
			if (failureCount == 0) {
				transferInfo.setStatus(Status.GREEN);
			} else if (failureCount == accountCount) {
				transferInfo.setStatus(Status.RED);
			} else {
				transferInfo.setStatus(Status.YELLOW);
			}
			// A YELLOW upload still updates times, but only for keys of tenants that succeeded; a
			// failure here adds a RED event without changing the overall status.
			if (transferInfo.getStatus() != Status.RED) {
				UMConnectionManager connMgr = UMConnectionManager.instance();
				try {
					connMgr.updateConnectionsUploadedTime(uploadedConns, now);
				} catch (IntegrationLiveException ile) {
					transferInfo.addTransferEvent(new TransferEvent(null, Status.RED, String.format("Error updating account connections. Details: %s", ile.getMessage())));
				}
			}
		}
		return transferInfo;
	}

	/**
	 * Returns a sorted snapshot of the cached names that later cache changes do not affect.
	 */
	public static List<String> getAllApplicationNames() {
		Set<String> keys = applicationMap.keySet();
		List<String> applications = new ArrayList<String>(keys);
		Collections.sort(applications);
		return applications;
	}

	public static boolean hasApplications() {
		return (applicationMap.size() > 0);
	}

	public static boolean hasApplication(String applicationName) {
		return (getApplication(applicationName) != null);
	}
	
	/**
	 * Returns the map's live values view, so it reflects later saves and deletes, and iterating it
	 * does not throw on concurrent change.
	 */
	public static Collection<Application> getAllApplications() {
		
		return applicationMap.values();
	}
	
	public static Application getApplication(String applicationName) {
		
		return applicationMap.get(applicationName);
	}
	
	/**
	 * Returns the list of applications related with the suppplied UMConnectionKey.
	 * 
	 * @param connKey The UMConnectionKey instance.
	 * @return The set of Applications that have the supplied UMConnectionKey.
	 */
	public static Set<Application> getApplications(UMConnectionKey connKey) {
		
		HashSet<Application> appsByConnKey = new HashSet<Application>();
		
		Application app = null;
		// A null key yields an empty set, and an application with no connection list is skipped;
		// matching relies on UMConnectionKey equality through List.contains.
		if(null != connKey) {
			Iterator<Application> itApp = getAllApplications().iterator();
			if(null != itApp) {
				while(itApp.hasNext()) {
					app = itApp.next();
					if(null != app.getConnections() && app.getConnections().contains(connKey)) {
						appsByConnKey.add(app);
					} //End if(app.getConnections().contains(connKey))
				} //end while(itApp.hasNext())
			} //end if(null != itApp)
		} //end if(null != connKey)
		return appsByConnKey;
	}

	/**
	 * Returns an ILiveTransferInfo object describing the upload status of the objects in
	 * the application specified by <code>applicationName</code>.
	 * @param applicationName The name of the application to check.
	 * @return The upload status.
	 */
	public static ITransferInfo getApplicationUploadStatus(String applicationName) {

		ILiveTransferInfo transferInfo = null;
		Application application = applicationMap.get(applicationName);
		// The result stays null when the name is not cached; otherwise the tenants come from the
		// stored connections, which after a successful upload are the successful keys.
		if(null != application) {
			Set<String> tenantAliases = IntegrationLiveUtils.getTenantAliases(application.getConnections());
			transferInfo = ILiveTransferInfo.createInfo("Application", tenantAliases);
		}
		return transferInfo;
	}

	/**
	 * Some services have not be shared with ILive cloud. This method serves this purpose.
	 * We always return <code>true</code> for ping service for compatibility with older application files,
	 * where we didn't have the <em>shared</em> concept
	 */
	public static boolean isServiceShared(String applicationName, String serviceName) {
		// Both ping names are checked before the lookup, so they count as shared even for an
		// application name that is not cached.
		if ("wm.server:ping".equals(serviceName) || "wm.client.integrationlive.admin:ping".equals(serviceName)) {
			return true;
		}
		Application application = applicationMap.get(applicationName);
		if (application != null) {
			Map<String, List<MetadataDetail>> detailsMap = application.getMetadataDetailsMap();
			Collection<List<MetadataDetail>> details = detailsMap.values();
			// Scans every package, so a service counts as shared if any entry with its name is
			// marked shared.
			for(List<MetadataDetail> list: details) {
				for(MetadataDetail md: list) {
					if (md.getServiceName().equals(serviceName) && md.isShared()) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Any extra pkgs already saved are added to new uploaded app 
	 */
	private static void mergeData(Application newApplication, Application savedApplication) throws IOException {
		if (savedApplication == null) {
			return;
		}
		
		Map<String, List<MetadataDetail>> metadataDetailsMap = newApplication.getMetadataDetailsMap();
		Map<String, List<MetadataDetail>> savedDetailsMap = savedApplication.getMetadataDetailsMap();
		Set<String> savedPkgNames = savedDetailsMap.keySet();
		
		// The new instance's map is changed in place; for a package present in both, the new list
		// wins whole, with no merging of individual services.
		for (String pkgName : savedPkgNames) {
			if (!metadataDetailsMap.containsKey(pkgName)) {
				metadataDetailsMap.put(pkgName, savedDetailsMap.get(pkgName));
			}
		}
		
	}
	
	/**
	 * Removes pkgs with no shared service selected.
	 */
	private static void removePkgWithNoServiceSelected(Application newApplication) {
		Map<String, List<MetadataDetail>> metadataDetailsMap = newApplication.getMetadataDetailsMap();
		Iterator<List<MetadataDetail>> it = metadataDetailsMap.values().iterator();
		while (it.hasNext()) {
			List<MetadataDetail> details = it.next();

			int svcCount = 0;
			for(MetadataDetail detail: details) {
				if (detail.isShared()) {
					svcCount++;
				}
			}

			// Removing through the iterator lets the map shrink while it is walked, e.g. a package
			// whose two services are both unshared is dropped, while one shared service keeps the
			// whole list.
			if (svcCount == 0) {
				it.remove();
			}
		}
	}
	
	/**
	 * Reads one .cnf file from the config directory as XML-coded IData and builds the Application
	 * from it; a missing file gives null rather than an error.
	 */
	private static Application loadFromFile(String fileName) throws IOException {
		IDataXMLCoder coder = new IDataXMLCoder();
		File metadataConfigDir = ILiveResources.getApplicationsConfigDir();
		File applicationFile = new File(metadataConfigDir, fileName);
		
		JournalLogger.logDebugPlus(9999, 21, String.format("Loading iLive applications from %s file.  File exists? %s", applicationFile.getAbsolutePath(), applicationFile.exists()));
		if (!applicationFile.exists()) {
			return null;
		}
		IData idata = coder.readFromFile(applicationFile);
		return Application.getInstance(idata);
	}
	
	private static String getFileName(String applicationName) {
		return applicationName + ".cnf";
	}

	private static Object getLock(String applicationName) {
		// computeIfAbsent hands every caller the same lock object for a name, even when two
		// threads ask for a new name at once; entries are never removed.
		return applicationLocks.computeIfAbsent(applicationName, name -> new Object());
	}
	
	/**
	 * Rejects an application with no packages left, or with the same display name twice anywhere
	 * across its packages, e.g. two services both shown as 'Orders' in different packages. On an
	 * empty map with no file yet, it also evicts the entry saveApplication cached for a new name.
	 */
	private static void validateData(Application newApplication,
			File applicationFile) throws IntegrationLiveException {
		Map<String, List<MetadataDetail>> metadataDetailsMap = newApplication.getMetadataDetailsMap();
		if (metadataDetailsMap.isEmpty()) {
			if(!applicationFile.exists()){
				applicationMap.remove(newApplication.getName());
			}
			String message = BundleUtil.getString(getBundle(), "21.7004", newApplication.getName());
			throw new IntegrationLiveException(message);
		}

		List<String> displayNameList = new ArrayList<String>();

		Collection<List<MetadataDetail>> details = metadataDetailsMap.values();
		for(List<MetadataDetail> list: details) {
			for(MetadataDetail md: list) {
				if (displayNameList.contains(md.getDisplayName())) {
					String message = BundleUtil.getString(getBundle(), "21.7003", new Object[] {newApplication.getName(), md.getDisplayName()});
					throw new IntegrationLiveException(message);
				} else {
					displayNameList.add(md.getDisplayName());
				}
			}
		}
	}
	
	private static ResourceBundle getBundle() {
		// Messages are looked up in the locale of the current invocation.
		return BundleUtil.getBundle("com.zallador.is.integrationlive.ILiveMsgBundle", InvokeState.getCurrentLocale());
	}
}
