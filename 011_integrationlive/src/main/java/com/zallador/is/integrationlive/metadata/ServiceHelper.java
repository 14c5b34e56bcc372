/*
 * Static helpers that collect, check and save application metadata built from server packages and
 * their services, and that send applications to messaging connections or remove them from those
 * connections. getAllMetadataDetails walks a package's loaded services, keeps only those that
 * canConvertServiceSignatureToInline accepts, and reuses settings already saved for the
 * application. saveMetadataDetails parses comma-separated entries, validates names and batch
 * choices, groups the entries by package into an Application and saves it through
 * ApplicationManager. The signature checks and generateInlineFields walk NSField trees
 * recursively, either to decide whether a service can be shared or to build a copy in which
 * document references become inline documents.
 */
package com.zallador.is.integrationlive.metadata;

import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.ILiveTransferInfo;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.RESTServicesHandler;
import com.zallador.is.integrationlive.Status;
import com.zallador.is.integrationlive.TransferEvent;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ServiceHelper {

	/**
	 * Package names starting with this prefix are treated as non-custom; the match is
	 * case-sensitive, so "WmRoot" is excluded but "wmTools" is kept.
	 */
	public static final String WM_PKG_PREFIX = "Wm";
	/**
	 * Server configuration property, read with a default of false, that makes services whose
	 * fields fail the inline check count as convertible anyway.
	 */
	private static final String SHARABLE_OVERRIDE = "watt.server.wmcloud.sharable.override";

	/**
	 * Reads the packages and adds the custom packages in the list
	 * 
	 * @return List<String> List of custom packages
	 */
	public static List<String> getCustomPackages() {
		com.wm.app.b2b.server.Package[] packages = PackageManager.getAllPackages();
		List<String> customPackages = new ArrayList<String>();
		for (com.wm.app.b2b.server.Package pkg : packages) {
			if (!pkg.getName().startsWith(WM_PKG_PREFIX)) {
				customPackages.add(pkg.getName());
			}
		}
		// Sorted into natural String order, so callers such as getApplicationPackages see a stable
		// package order.
		if (!customPackages.isEmpty()) {
			Collections.sort(customPackages);
		}
		return customPackages;
	}

	/**
	 * Returns all the MetadataDetails for give package
	 * 
	 * @param applicationName
	 * @param packageName
	 * @return List<MetadataDetail>
	 * @throws IOException
	 */
	public static List<MetadataDetail> getAllMetadataDetails(String applicationName, String packageName) throws IOException {
		List<MetadataDetail> details = new ArrayList<MetadataDetail>();
		com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(packageName);
		// A null enumeration means nothing is loaded in the package, and the result is then an
		// empty list.
		Enumeration services = pkg.getState().getLoaded();
		if (services == null) {
			return details;
		}
		// Stays null when no application name is given, when the application does not exist, or
		// when it has nothing saved for this package.
		List<MetadataDetail> existingDetails = null;
		if (applicationName != null && !applicationName.isEmpty()) {
			existingDetails = getApplicationPackageMetadata(applicationName, packageName);
		}
		while (services.hasMoreElements()) {
			String serviceName = (String) services.nextElement();
			if (!canConvertServiceSignatureToInline(serviceName)) {
				continue;
			}
			boolean isBatchCandidate = isServiceBatchCandidate(serviceName);
			boolean useBatch = isBatchCandidate;
			// Defaults for a service not yet saved: the display name is the part after ':' (for
			// example "a.b:svc" gives "svc"), it is not shared, and batch is on only if the output
			// qualifies.
			MetadataDetail obj = new MetadataDetail(serviceName, getServiceName(serviceName), false, useBatch);
			/*
			 * If existing details are present for the package then retrieve the
			 * details from the existingDetails and use those details for the
			 * current serviceName.
			 */
			if (existingDetails != null && !existingDetails.isEmpty() && existingDetails.contains(obj)) {
				// A saved detail that matches under MetadataDetail.equals replaces the default,
				// keeping the stored display name, sharing and batch choice.
				int index = existingDetails.indexOf(obj);
				MetadataDetail md = existingDetails.get(index);
				obj = md;
			}
			// The candidate flag is always recomputed from the current signature, even for saved
			// details, because the service may have changed since it was saved.
			obj.setBatchCandidate(isBatchCandidate);
			details.add(obj);
		}
		return details;
	}

	/**
	 * Saves the application with its packages
	 * 
	 * @param applicationName
	 * @param description
	 * @param metadataStrList
	 * @param isNew
	 * @throws IOException
	 * @throws IntegrationLiveException
	 */
	public static void saveMetadataDetails(String applicationName, String description, List<String> metadataStrList,
			boolean isNew) throws IOException, IntegrationLiveException {
		// Name checks run only for new applications; re-saving an existing one would otherwise
		// fail the duplicate-name check.
		if (isNew) {
			validateApplicationName(applicationName);
		}
		Map<String, List<MetadataDetail>> mdMap = new HashMap<String, List<MetadataDetail>>();
		List<MetadataDetail> mdList;
		MetadataDetail detail;
		// Collects the display names of shared services across every package in the request, so
		// two shared services cannot share a name inside one application.
		List<String> displayNameList = new ArrayList<String>();
		for (String metadataStr : metadataStrList) {
			if (metadataStr == null || metadataStr.isEmpty()) {
				continue;
			}
			// Each entry reads "package,service,displayName,shared[,useBatch]", for example
			// "Pkg,a.b:svc,Svc,true,false"; an entry with fewer than four parts throws
			// ArrayIndexOutOfBoundsException.
			String[] strArray = metadataStr.split(",");
			String pkgName = strArray[0];
			String serviceName = strArray[1];
			String displayName = strArray[2];
			boolean isShared = Boolean.parseBoolean(strArray[3]);
			boolean isUseBatchSelected = false;
			// The fifth part is optional, and a missing one means batch is not selected.
			if (strArray.length > 4) {
				isUseBatchSelected = Boolean.parseBoolean(strArray[4]);
			}
			// Only shared services need a display name that is non-empty, valid and unique.
			if (isShared) {
				validateServiceDisplayname(displayNameList, displayName, applicationName);
			}
			// Batch may be selected only when the service output is a single document list;
			// otherwise the whole save is rejected.
			if (isUseBatchSelected && !isServiceBatchCandidate(serviceName)) {
				String message = BundleUtil.getString(getBundle(), "21.7034",
						new Object[] {applicationName, serviceName});
				throw new IntegrationLiveException(message);
			}
			detail = new MetadataDetail(serviceName, displayName, isShared, isUseBatchSelected);
			// Details are grouped by package name; the first entry for a package creates its list.
			mdList = mdMap.get(pkgName);
			if (mdList == null) {
				mdList = new ArrayList<MetadataDetail>();
				mdMap.put(pkgName, mdList);
			}
			mdList.add(detail);
		}
		Application application = new Application(applicationName, description, mdMap);
		ApplicationManager.saveApplication(application);
	}

	/**
	 * Saves an already built Application without any of the name or batch checks above.
	 */
	public static void saveMetadataDetails(Application application) throws IOException, IntegrationLiveException {
		ApplicationManager.saveApplication(application);
	}

	/**
	 * Lists the connections available for the given application name
	 * 
	 * @param applicationName
	 * @return IData
	 * @throws IOException
	 * @throws IntegrationLiveException
	 */
	public static IData getApplicationForUploadDisplay(String applicationName) throws IOException, IntegrationLiveException {
		IData[] connections = UMConnectionManager.instance().listIntegrationLiveConnections();
		IDataMap applicationDataMap = new IDataMap();
		// When there are no connections, including an array holding only a null entry, the result
		// carries just a "message" key and no application data.
		if (connections == null || connections.length == 0 || (connections.length == 1 && connections[0] == null)) {
			String message = BundleUtil.getString(getBundle(), "21.7021");
			applicationDataMap.put("message", message);
			return applicationDataMap.getIData();
		}
		List<IData> connectionsList = new ArrayList<IData>();
		Application application = ApplicationManager.getApplication(applicationName);
		// The connection keys stored on the application decide which listed connections are marked
		// as selected.
		List<UMConnectionKey> appConnections = application.getConnections();
		for (IData connectionData : connections) {
			IDataMap connectionDataMap = new IDataMap(connectionData);
			// Wraps the raw connection data to read its alias, stage and key.
			UMConnection umconnection = new UMConnection(connectionData);
			boolean isSelected = false;
			connectionDataMap.put("connectionName", umconnection.getAliasName());
			connectionDataMap.put("connectionStage", umconnection.getStage());
			connectionDataMap.put("connectionStageDisplayName", umconnection.getStageDisplayName());
			if (appConnections != null && appConnections.contains(umconnection.getKey())) {
				isSelected = true;
			}
			connectionDataMap.put("isSelected", isSelected);
			connectionsList.add(connectionDataMap.getIData());
		}
		applicationDataMap.put("applicationName", application.getName());
		IData[] connectionsArray = connectionsList.toArray(new IData[connectionsList.size()]);
		// Sort IData array based on the connection name
		connectionsArray = IDataUtil.sortIDataArrayByKey(connectionsArray, "connectionName", 0, false);
		applicationDataMap.put("connections", connectionsArray);
		return applicationDataMap.getIData();
	}

	public static ILiveTransferInfo uploadApplication(String applicationName, List<String> connections) throws IOException,
			IntegrationLiveException {
		// Connection strings that cannot be parsed are dropped before the upload is delegated.
		List<UMConnectionKey> connectionList = getUMConnectionKeys(connections);
		return ApplicationManager.uploadApplication(applicationName, connectionList);
	}
	
	public static ILiveTransferInfo removeApplication(String applicationName, List<String> connections) throws IOException,
	IntegrationLiveException {
		List<UMConnectionKey> connectionList = getUMConnectionKeys(connections);
		// One transfer event is added per tenant alias; if the application does not exist, the
		// returned info has no events.
		Set<String> tenantAliases = IntegrationLiveUtils.getTenantAliases(connectionList);
		ILiveTransferInfo transferInfo = ILiveTransferInfo.createUploadInfo("Application", tenantAliases);			
		Application app = ApplicationManager.getApplication(applicationName);		
		if (app != null) {
			IData appData = app.getAsIData();
			for (String tenantAlias : tenantAliases) {
				IData output = RESTServicesHandler.deleteApplication(appData, tenantAlias);
				String status = IDataUtil.getNonEmptyString(output.getCursor(), "status");
				String message = IDataUtil.getNonEmptyString(output.getCursor(), "message");
				// Any status other than "Success", including a missing one, is reported as RED
				// with the returned message.
				if ("Success".equals(status))
					transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.GREEN, message));
				else
					transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.RED, message));
			}
		}		
		return transferInfo;
	}

	/**
	 * A null input gives an empty list, and keys for which parseKey returns null are skipped.
	 */
	public static List<UMConnectionKey> getUMConnectionKeys(List<String> umConnKeys) {
		List<UMConnectionKey> connectionList = new ArrayList<UMConnectionKey>();
		if (umConnKeys != null) {
			UMConnectionKey umConnKey;
			for (String connection : umConnKeys) {
				umConnKey = UMConnectionKey.parseKey(connection);
				if (umConnKey != null) {
					connectionList.add(umConnKey);
				}
			}
		}
		return connectionList;
	}

	/**
	 * Returns null when the application is missing or has no metadata for the package, which
	 * getAllMetadataDetails treats as "nothing saved".
	 */
	private static List<MetadataDetail> getApplicationPackageMetadata(String applicationName, String pkgName) throws IOException {
		Application application = ApplicationManager.getApplication(applicationName);
		if (application == null) {
			return null;
		}
		Map<String, List<MetadataDetail>> detailsMap = application.getMetadataDetailsMap();
		return detailsMap.get(pkgName);
	}

	/**
	 * Returns a map with boolean indicating if the package is selected or not.
	 * Also lists all the packages in the map.
	 * 
	 * @param application
	 * @return Map<String, Boolean>
	 * @throws IOException
	 */
	public static Map<String, Boolean> getApplicationPackages(Application application) throws IOException {
		// Maps every current custom package to whether the application holds metadata for it;
		// packages that are stored in the application but are no longer custom packages on this
		// server are left out.
		Map<String, Boolean> packageMap = new HashMap<String, Boolean>();
		Map<String, List<MetadataDetail>> detailsMap = application.getMetadataDetailsMap();
		List<String> allPackages = getCustomPackages();
		Set<String> applicationPackages = detailsMap.keySet();
		for (String pkg : allPackages) {
			if (applicationPackages.contains(pkg)) {
				packageMap.put(pkg, true);
			} else {
				packageMap.put(pkg, false);
			}
		}
		return packageMap;
	}

	/**
	 * Option to say whether to use batch or not can be provided only if the
	 * service signature has exactly one output field, which is a document list
	 * or a document reference list.
	 * 
	 * @param svcName
	 * @return
	 */
	private static boolean isServiceBatchCandidate(String svcName) {
		// Example: an output holding exactly one field that is a document list or a
		// document-reference list gives true, while two output fields, or a single scalar
		// document, give false. A missing node gives false.
		Namespace namespace = Namespace.current();
		NSName nsName = NSName.create(svcName);
		NSNode node = namespace.getNode(nsName);
		if (node == null) {
			return false;
		}
		// Assumes the node is a service; any other node type fails this cast.
		NSService svc = (NSService) node;
		NSSignature signature = svc.getSignature();
		if (signature != null) {
			NSRecord out = signature.getOutput();
			if (out != null) {
				// Check output
				// Check the single output is either a document or document reference.
				NSField[] fields = out.getFields();
				if (fields == null || fields.length != 1) {
					return false;
				}
				NSField field = fields[0];
				if (field.getType() == NSField.FIELD_RECORD || field.getType() == NSField.FIELD_RECORDREF) {
					// It is document list or public document list and dimension=1
					if (field.getDimensions() == NSField.DIM_ARRAY) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns false for non-services, for services without a signature, and for signatures with no
	 * input or output fields. Otherwise it checks input first, then output, and returns true only
	 * if both pass or the override property is set.
	 */
	public static boolean canConvertServiceSignatureToInline(String svcName) {
		Namespace namespace = Namespace.current();
		NSName nsName = NSName.create(svcName);
		String name = "";
		if (nsName != null) {
			name = nsName.getFullName();
		}
		NSNode node = namespace.getNode(nsName);
		boolean isService = node.getNodeTypeObj().equals(NSService.TYPE);
		if (!isService) {
			JournalLogger.logDebugPlus(ILiveMsgBundle.NOT_SERVICE_NOT_SHARABLE, 21,
					new Object[] {name});
			return false;
		}
		NSService svc = (NSService) node;
		NSSignature sig = svc.getSignature();
		NSRecord in = null;
		NSRecord out = null;
		if (sig != null) {
			in = sig.getInput();
			out = sig.getOutput();
			// At least one side must have fields; a service with an empty signature is not
			// shareable.
			if ((in != null && in.getFields() != null && in.getFields().length != 0)
					|| (out != null && out.getFields() != null && out.getFields().length != 0)) {
				// The override is consulted only after a side fails, and then turns that failure
				// into an immediate true.
				boolean sharableOverride = Config.getBooleanProperty(false, SHARABLE_OVERRIDE);
				if (in != null && !canConvertFieldsToInline(in.getFields())) {
					if (sharableOverride) {
						JournalLogger.logDebugPlus(ILiveMsgBundle.SHARABLE_SERVICE_OVERRIDE, 21);
						return true;
					}
					return false;
				}
				if (out != null && !canConvertFieldsToInline(out.getFields())) {
					if (sharableOverride) {
						JournalLogger.logDebugPlus(ILiveMsgBundle.SHARABLE_SERVICE_OVERRIDE, 21);
						return true;
					}
					return false;
				}
			} else {
				// Logging: signature not configured for the service
				JournalLogger.logDebugPlus(ILiveMsgBundle.NO_SERVICE_SIGNATURE_FIELDS_NOT_SHARABLE, 21,
						new Object[] {name});
				return false;
			}
		} else {
			// Logging: signature not configured for the service
			JournalLogger.logDebugPlus(ILiveMsgBundle.NO_SERVICE_SIGNATURE_FIELDS_NOT_SHARABLE, 21,
					new Object[] {name});
			return false;
		}
		return true;
	}

	/**
	 * A null array counts as convertible, and the first field that fails stops the scan.
	 */
	public static boolean canConvertFieldsToInline(NSField[] fields) {
		if (fields == null) {
			return true;
		}
		for (int index = 0; index < fields.length; index++) {
			NSField field = fields[index];
			if (!canConvertFieldToInline(field)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rejects string tables and recursive documents or references. Nested documents and resolved
	 * reference targets are checked depth-first through canConvertFieldsToInline.
	 */
	public static boolean canConvertFieldToInline(NSField field) {
		int fieldType = field.getType();
		if (fieldType == NSField.FIELD_STRING && field.getDimensions() == NSField.DIM_TABLE) {
			JournalLogger.logDebugPlus(ILiveMsgBundle.STRING_TABLE_FIELD_NOT_SHARABLE, 21,
					new Object[] {field.getNCName()});
			return false;
		}
		if (fieldType == NSField.FIELD_RECORD) {
			if (((NSRecord) field).isRecursive()) {
				JournalLogger.logDebugPlus(ILiveMsgBundle.RECURSIVE_REFERENCE_NOT_SHARABLE, 21,
						new Object[] {field.getNCName()});
				return false;
			}
			NSRecord target = (NSRecord) field;
			NSField[] fields = target.getFields();
			if (!canConvertFieldsToInline(fields)) {
				return false;
			}
		}
		if (fieldType == NSField.FIELD_RECORDREF) {
			if (((NSRecordRef) field).isRecursive()) {
				JournalLogger.logDebugPlus(ILiveMsgBundle.RECURSIVE_REFERENCE_NOT_SHARABLE, 21,
						new Object[] {field.getNCName()});
				return false;
			}
			NSRecord target = ((NSRecordRef) field).getNSRecord();
			// A reference whose target cannot be resolved yields null fields, which
			// canConvertFieldsToInline treats as convertible.
			NSField[] fields = target != null ? target.getFields() : null;
			if (!canConvertFieldsToInline(fields)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends to parent a copy of inFields in which documents are rebuilt level by level and
	 * resolvable document references become plain inline documents holding their target's fields.
	 * String tables are dropped, and every other field is deep-cloned.
	 */
	public static void generateInlineFields(NSField[] inFields, NSRecord parent) {
		if (inFields == null) {
			return;
		}
		for (int index = 0; index < inFields.length; index++) {
			NSField field = inFields[index];
			int fieldType = field.getType();
			if (fieldType == NSField.FIELD_RECORD) {
				IData data = field.getAsData();
				// Removing the child-field entry makes createRecord build an empty document; its
				// children are then added by the recursive call, so references nested inside are
				// inlined too.
				ValuesEmulator.remove(data, "rec_fields");
				NSRecord record = NSRecord.createRecord(null, data);
				parent.addField(record);
				generateInlineFields(((NSRecord) field).getFields(), record);
			} else {
				if (fieldType == NSField.FIELD_RECORDREF) {
					NSRecord targetRecord = ((NSRecordRef) field).getNSRecord();
					if (targetRecord != null) {
						IData data = field.getAsData();
						ValuesEmulator.remove(data, "rec_fields");
						NSRecord record = NSRecord.createRecord(null, data);
						// Turns the copy of a reference into a plain document so the result no
						// longer depends on the referenced document.
						record.setType(NSField.FIELD_RECORD);
						parent.addField(record);
						generateInlineFields(targetRecord.getFields(), record);
						// Skips the clone below, since the reference has already been replaced by
						// its inline copy.
						continue;
					}
				}
				// A reference whose target cannot be resolved reaches this point and is cloned
				// unchanged.
				if (fieldType != NSField.FIELD_STRING || field.getDimensions() != NSField.DIM_TABLE) {
					parent.addField((NSField) field.deepClone());
				}
			}
		}
	}

	/**
	 * Builds a new signature from fresh scalar records filled by generateInlineFields; a side
	 * missing from the original stays null. Like isServiceBatchCandidate, it assumes the name
	 * resolves to a service node.
	 */
	public static NSSignature generateInlineServiceSignature(String name) {
		Namespace namespace = Namespace.current();
		NSName nsName = NSName.create(name);
		NSNode node = namespace.getNode(nsName);
		NSService svc = (NSService) node;
		NSSignature sig = svc.getSignature();
		NSRecord in = null;
		NSRecord out = null;
		if (sig != null) {
			in = sig.getInput();
			out = sig.getOutput();
		}
		NSRecord input = null;
		if (in != null) {
			NSField[] inFields = in.getFields();
			input = new NSRecord(namespace, null, NSField.DIM_SCALAR);
			generateInlineFields(inFields, input);
		}
		NSRecord output = null;
		if (out != null) {
			NSField[] outFields = out.getFields();
			output = new NSRecord(namespace, null, NSField.DIM_SCALAR);
			generateInlineFields(outFields, output);
		}
		return new NSSignature(input, output);
	}
	
	/**
	 * Message bundle holding the coded messages used in the exceptions thrown here.
	 */
	private static ResourceBundle getBundle() {
		return BundleUtil.getBundle(ILiveMsgBundle.class.getName());
	}

	/**
	 * Checks run in order, each throwing on failure: length over 32 characters, a name already
	 * used by another application, then syntax through NSName.validateWord.
	 */
	private static void validateApplicationName(String applicationName) throws IntegrationLiveException {

		// Check if application name exceed 32 characters
		if (applicationName.length() > 32) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("", applicationName));
		}
						
		// Check if duplicate application name
		List<String> appNames = ApplicationManager.getAllApplicationNames();
		if (appNames.contains(applicationName)) {
			String message = BundleUtil.getString(getBundle(), "21.7010", applicationName);
			throw new IntegrationLiveException(message);
		}

		// Check if application name is valid
		String message = NSName.validateWord(applicationName);
		if (message != null) {
			throw new IntegrationLiveException(BundleUtil.getString(getBundle(), "21.7012",
					new Object[] {applicationName, message}));
		}
	}

	/**
	 * Rejects an empty name, a name that is invalid in the caller's locale, or a name already used
	 * in this request; the name is recorded only after all checks pass.
	 */
	private static void validateServiceDisplayname(List<String> displayNameList, String displayName, String applicationName)
			throws IntegrationLiveException {
		if (StringUtils.isEmpty(displayName)) {
			String message = BundleUtil.getString(getBundle(), "21.7011", applicationName);
			throw new IntegrationLiveException(message);
		}

		Locale locale = InvokeState.getCurrentLocale();
		String validationMsg = NSName.validateWord(displayName, locale);
		if (validationMsg != null) {
			throw new IntegrationLiveException(BundleUtil.getString(getBundle(), "21.7013",
					new Object[] {applicationName, displayName, validationMsg}));
		}

		if (displayNameList.contains(displayName)) {
			String message = BundleUtil.getString(getBundle(), "21.7003",
					new Object[] {applicationName, displayName});
			throw new IntegrationLiveException(message);
		}
		displayNameList.add(displayName);

	}

	/**
	 * Returns the token after the first ':', for example "pkg.folder:svc" gives "svc" and "a:b:c"
	 * gives "b"; a name without ':' throws ArrayIndexOutOfBoundsException.
	 */
	private static String getServiceName(String name) {
		String[] tokens = name.split(":");
		return tokens[1];
	}
}
