/*
 * Exposes package administration as REST-style operations: listing, inspecting, installing,
 * updating, enabling or disabling, archiving, creating and deleting packages, plus their assets
 * and jar files. Each operation checks its inputs, builds an IData pipeline and runs a server
 * service through invoke, mostly on the wm.server.packages interface. It then reshapes the output
 * and checks its code or message for failure. Any exception inside an operation's try block is
 * rethrown as an AdminAPIException with status 400. Static lookup tables (typeMap, archiveTypeMap)
 * fix the key order of package info output and the expected type of archive fields, and a lazily
 * filled asset-type list is shared across requests.
 */
package com.zallador.is.admin.res.packages;

import com.google.common.hash.Hashing;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.rec.packages.ExtendedProperties;
import com.zallador.is.admin.rec.packages.PackagePatchList;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIMultiException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.AdminAPIUtils.SUPPORTED_TYPE;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.metadata.types.AssetType;
import com.zallador.is.multipart.MultiPartProcessorUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSPackage;
import com.wm.net.HttpHeader;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@Resource(name = "Package")
public class PackageResource extends BaseResource {
	/**
	 * Interface name for the package services (packageList, packageInfo, jarList and the others)
	 * called through invoke.
	 */
	protected static final String IS_PACKAGE_MANAGER_CLASS = "wm.server.packages";
	/**
	 * Interface that holds packageRelease, the service the archive action calls.
	 */
	protected static final String IS_PACKAGE_ARCHIVE_CLASS = "wm.server.replicator";

	private static final String ASSET_TYPE_KEY = "assetType";
	private static final String ASSETS_KEY = "assets";
	private static final String INCLUDE_DEPENDENCY_KEY = "includeDependency";
	private static final String PUB_ASSETS_INTERFACE_KEY = "pub.assets";
	private static final String PACKAGE_ASSETS_FILTER_SERVICE_KEY = "getPackageAssetsWithFilter";
	private static final String DEPENDENT_PACKAGES_ASSET_FILTER_SERVICE_KEY = "getAssetsFromDependentPackages";
	public static final String LOCATION = "location";
	public static final String STATIC = "static";
	public static final String AUTO_COMMIT = "autoCommit";
	public static final String ALL = "all";
	public static final String PACKAGE = "package";
	public static final String JAR = "jar";
	public static final String EXPAND = "expand";
	public static final String PACKAGE_JAR_OUT = "com.zallador.is.admin.rec.packages.PackageJarOut";
	public static final String PACKAGES = "packages";
	public static final String FILENAME = "filename";
	public static final String ACTION = "action";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String STATUS = "status";
	public static final String ASSET_NAME = "assetName";
	public static final int STATUS_CODE_400 = 400;
	public static final String WM_CLIENT_SCAFFOLDING_GIT = "wm.client.scaffolding.git";
	public static final String SAVE = "save";

	/**
	 * Lowercased names of every AssetType, filled on first use by getAssetTypes or
	 * validateAssetType. The field is volatile and is only ever replaced by a fully built list, so
	 * readers see either the empty list or a complete one.
	 */
	private static volatile List<String> validAssetTypes = new ArrayList<String>();

	/**
	 * Keys dropped from the packageInfo service output before get builds its response.
	 */
	private static final String[] EXCLUDED_PACKAGE_INFO = { "services", "allSvcsMinusStarts", "allSvcsMinusShuts",
			"zipLastModified" };

	@ResourceOperation(description = "Retrieves all packages.", method = "GET", url = "/admin/package", out = "com.zallador.is.admin.rec.packages.Packages", expandable = true) public IDataMap list(
			IDataMap in) throws AdminAPIException {
		// Read before the try so the flag is known when each package entry is shaped.
		boolean expand = in.getAsBoolean(EXPAND);
		try {
			// The caller's whole input pipeline goes to packageList unchanged.
			IDataMap resultMap = invoke(IS_PACKAGE_MANAGER_CLASS, "packageList", in.getIData());
			IDataMap output = new IDataMap();

			IData[] packageArr = resultMap.getAsIDataArray(PACKAGES);
			// With expand false each package becomes a link; with expand true each one costs a
			// separate get call.
			IData[] modifiedPackageArr = createPackageListOutputArray(packageArr, expand);

			output.put(PACKAGES, modifiedPackageArr);

			return output;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves information for a specific package.", method = "GET", url = "/admin/package/{packageName}", out = "com.zallador.is.admin.rec.packages.PackageInfoOut")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		// Taken from the path segment and checked before any service runs, outside the try block.
		final String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		try {
			IData inData = IDataFactory.create(new Object[][] { { PACKAGE, packageName } });
			IDataMap outPackageInfo = invoke(IS_PACKAGE_MANAGER_CLASS, "packageInfo", inData);

			// A missing code, or a negative one such as "-1", counts as failure and the service's
			// message becomes the error text. A code that is not an integer makes parseInt throw,
			// which ends in the same catch.
			if (!outPackageInfo.containsKey("code") || Integer.parseInt((String) outPackageInfo.get("code")) < 0) {
				throw new Exception(outPackageInfo.getAsString(MESSAGE));
			}

			for (String informationKey : EXCLUDED_PACKAGE_INFO) {
				outPackageInfo.remove(informationKey);
			}

			// Copies the package value under the key packageName and then removes the original
			// package key, so the response uses the resource's own field name.
			outPackageInfo.getIData().getCursor().first();
			outPackageInfo.getIData().getCursor().insertBefore("packageName", outPackageInfo.get(PACKAGE));
			outPackageInfo.remove(PACKAGE);

			// Adds a null entry for every typeMap key the service left out, so each expected field
			// is present in the output.
			insertNullsIntoResponse(outPackageInfo);
			// The two values are exchanged: the response's predecessors holds what packageInfo
			// returned as successors, and the reverse.
			Object predecessorsValue = outPackageInfo.get(PREDECESSORS);
			Object successorsValue = outPackageInfo.get(SUCCESSORS);
			outPackageInfo.replace(PREDECESSORS, successorsValue);
			outPackageInfo.replace(SUCCESSORS, predecessorsValue);
			IDataMap output = new IDataMap();
			// The output is built by walking typeMap in its declared order, so only keys listed
			// there reach the response and they appear in that order. The first key is copied
			// before the loop because the loop advances with next() before reading.
			IDataCursor idc = typeMap.getIData().getCursor();
			idc.first();
			String key = idc.getKey();

			output.put(key, outPackageInfo.get(key));

			com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(packageName);
			while (idc.next()) {
				key = idc.getKey();
				// System packages never show extendedProperties, even when the service returned
				// some.
				if (pkg.isSystemPackage() && key.equals("extendedProperties")) {
					continue;
				} else {
					output.put(key, outPackageInfo.get(key));
				}
			}

			return output;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Installs a package on an Integration Server instance by specifying a .zip filename or directory name that is inside the inbound package directory. The actual name of the package may change once installed if a manifest.rel is included in the zipped package, and only in a zipped package.  This occurs if a <value name=\"target_pkg_name\"> tag is present in the manifest.rel. If the desired package was in the form of a directory, and that directory included a manifest.rel with a <value name=\"target_pkg_name\"> then the manifest.rel will have no effect on the package name once installed.", method = "POST", url = "/admin/package", out = "com.zallador.is.admin.rec.packages.PackagesInstallFromInboundOut")
	@Parameters({
			@Parameter(description = "A general action to take on the package manager where 'install' will install a package based on the filename parameter, which is required when using the 'install' parameter.", name = "action", values = {
					"install" }, required = true),
			@Parameter(description = "The package in the form of a directory or zip file located in the inbound package directory required for package installation. This parameter is used in conjunction with action=\"install\".", name = FILENAME, required = true),
			@Parameter(description = "Activate the package upon installation. Default is true.", name = "activate", values = {
					"true", "false" }),
			@Parameter(description = "Archive the package upon installation. Default is true.", name = "archive", values = {
					"true", "false" }) })
	public IDataMap installFromInbound(IDataMap in) throws AdminAPIException {
		String action = AdminAPIUtils.getRequiredStrParam(in, ACTION);
		String filename = AdminAPIUtils.getRequiredStrParam(in, FILENAME);
		// Both flags are optional; null here means the caller gave no value or an empty one.
		String activate = in.getAsNonEmptyString("activate");
		String archive = in.getAsNonEmptyString("archive");
		try {
			// install is the only accepted action; anything else is a 400 that carries the given
			// action.
			if (!"install".equals(action)) {
				throw new AdminAPIException("30.253", new Object[] { action }, 400);
			}
			if (filename == null || filename.isEmpty()) {
				throw new AdminAPIException("30.254", 400);
			}
			// Missing activate defaults to true; any value other than exactly "true" or "false" is
			// rejected.
			if (activate == null)
				activate = TRUE;
			else if (!activate.equals(TRUE) && !activate.equals(FALSE))
				throw new AdminAPIException("30.255", new Object[] { activate }, 400);
			// Same rule as activate, applied to archive.
			if (archive == null)
				archive = TRUE;
			else if (!archive.equals(TRUE) && !archive.equals(FALSE))
				throw new AdminAPIException("30.221", new Object[] { archive }, 400);

			// The service gets "true" for an enabled flag and null for a disabled one, rather than
			// the string "false".
			IData inData = IDataFactory.create(new Object[][] { { "file", filename },
					{ "activateOnInstall", activate.equals(TRUE) ? TRUE : null },
					{ "archiveOnInstall", archive.equals(TRUE) ? TRUE : null } });

			IData result = invoke(IS_PACKAGE_MANAGER_CLASS, "packageInstall", inData).getIData();
			// Only a message that contains "Bad filename" is turned into an error; other outcomes
			// pass through with their status and message.
			handlePackageInstallServiceError(result);
			IDataMap resultMap = new IDataMap(result);
			// The response is cut down to status and message, whatever else packageInstall
			// returned.
			Object[][] out = { { "status", resultMap.getAsString("status") },
					{ "message", resultMap.getAsString("message") } };
			return new IDataMap(out);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Updates a package.", method = "PATCH", url = "/admin/package/{packageName}", in = "com.zallador.is.admin.rec.packages.PackageInfoSet", out = "com.zallador.is.admin.rec.packages.PackageInfoOut")
	public IDataMap patch(final IDataMap in) throws AdminAPIException {
		// Rejects a request whose only content is the package name, before any lookup.
		checkEmptyPayload(in);

		String pkgName = AdminAPIUtils.getRequiredStrParam(in, "packageName");

		// Existence is checked case-insensitively through packageExists.
		if (!packageExists(pkgName)) {

			throw new AdminAPIException("30.850", new Object[] { pkgName }, 400);
		}

		// Field problems are collected rather than thrown one at a time, so the caller gets every
		// failing field in a single AdminAPIMultiException.
		List<AdminAPIException> exceptions = new ArrayList<AdminAPIException>();
		validateInputFields(in, exceptions);

		if (!exceptions.isEmpty()) {
			throw new AdminAPIMultiException(exceptions);
		}
		// The current package info is read first and handed to PackageHelper.update with the
		// request. A second get then returns the state after the update.
		IDataMap packageInfo = get(in);
		new PackageHelper().update(in, packageInfo);
		return get(in);
	}

	/**
	 * Checks the packageSetting block of a PATCH body and appends one AdminAPIException per
	 * problem to exceptions. Only a missing packageSetting is thrown directly.
	 */
	private void validateInputFields(IDataMap input, List<AdminAPIException> exceptions) throws AdminAPIException {
		IDataMap pkgSetting = input.getAsIDataMap("packageSetting");
		if (pkgSetting == null) {
			throw new AdminAPIException("30.5", new Object[] { "packageSetting" }, 400);
		}

		// Following are exception free validation calls.
		validateFieldType(exceptions, pkgSetting, "version", SUPPORTED_TYPE.STRING, false);
		// Each of these fields is optional; validateFieldType skips a missing or null value and
		// records a type mismatch without throwing.
		validateFieldType(exceptions, pkgSetting, "build", SUPPORTED_TYPE.STRING, false);
		validateFieldType(exceptions, pkgSetting, "description", SUPPORTED_TYPE.STRING, false);
		validateFieldType(exceptions, pkgSetting, "listACL", SUPPORTED_TYPE.STRING, false);
		validateFieldType(exceptions, pkgSetting, "reloadWithDependentPackage", SUPPORTED_TYPE.STRING,
				false);
		validateFieldType(exceptions, pkgSetting, "startupServices", SUPPORTED_TYPE.STRING_ARRAY, false);
		validateFieldType(exceptions, pkgSetting, "shutdownServices", SUPPORTED_TYPE.STRING_ARRAY, false);
		validateFieldType(exceptions, pkgSetting, "replicationServices", SUPPORTED_TYPE.STRING_ARRAY,
				false);
		validateFieldType(exceptions, pkgSetting, "target_server_version", SUPPORTED_TYPE.STRING, false);

		IData[] depends = null;
		if (null != pkgSetting.get("dependList")) {

			// Each dependList entry must carry a pkgName key. An entry without the key records
			// 30.855; a null or empty name records 30.853; a name of an unknown package records
			// 30.850.
			depends = pkgSetting.getAsIDataArray("dependList");
			for (int i = 0; i < depends.length; i++) {
				IDataCursor cursor = depends[i].getCursor();
				String pkgName = null;
				if (cursor.first("pkgName")) {
					if (cursor.getValue() != null) {
						pkgName = (String) cursor.getValue();
					}
					if (Strings.isEmpty(pkgName)) {
						exceptions.add(new AdminAPIException("30.853", new Object[] { pkgName }, 400));
					} else {
						if (!packageExists(pkgName))
							exceptions.add(new AdminAPIException("30.850", new Object[] { pkgName }, 400));
						// A non-empty name is also written under the package key next to pkgName,
						// even when the package was not found, so the entry carries the name under
						// both keys.
						cursor.insertAfter(PACKAGE, pkgName);
					}
				} else {
					exceptions.add(new AdminAPIException("30.855", new Object[] { pkgName }, 400));
				}
			}
		}

		IData[] extendedProperties = null;
		if (null != pkgSetting.get("extendedProperties")) {
			extendedProperties = pkgSetting.getAsIDataArray("extendedProperties");
			if (extendedProperties != null) {
				// Holds uppercased keys, so two extended properties whose keys differ only in
				// case, such as "Foo" and "FOO", count as duplicates (30.851).
				Set tempSet = new HashSet();
				for (int i = 0; i < extendedProperties.length; i++) {
					IDataCursor cursor = extendedProperties[i].getCursor();
					String key = null;
					if (cursor.first("key")) {
						if (cursor.getValue() != null) {
							key = (String) cursor.getValue();
							// A key outside PackageConstants.VALID_KEY_NAMES records 30.854 with
							// the allowed list and skips the remaining checks for that entry. A
							// null value skips this check and reaches the empty-key check below.
							List<String> validValueList = Arrays.asList(PackageConstants.VALID_KEY_NAMES);
							if (!validValueList.contains(key)) {
								exceptions.add(new AdminAPIException("30.854",
										new Object[] { "Key", key, validValueList }, 400));
								continue;
							}
						}
						if (Strings.isEmpty(key)) {
							exceptions.add(new AdminAPIException("30.853", new Object[] { key }, 400));
						} else if (key.equals("wmProjectId")) {
							exceptions.add(new AdminAPIException("30.852", new Object[] { key }, 400));
						} else if (!tempSet.add(key.toUpperCase())) {
							exceptions.add(new AdminAPIException("30.851", new Object[] { key }, 400));
						}

					} else {
						// An entry with no key field at all records 30.855.
						exceptions.add(new AdminAPIException("30.855", new Object[] { key }, 400));
					}
				}
			}
		}
	}

	/**
	 * Returns true when the field is present and of the expected type, or when a required field is
	 * missing; in that case the missing-field error is added to the list. Returns false for an
	 * optional field that is absent or null, and for a type mismatch, which is also added to the
	 * list.
	 */
	private boolean validateFieldType(List<AdminAPIException> exceptions, IDataMap in, String key, SUPPORTED_TYPE type,
			boolean required) throws AdminAPIException {
		try {
			if (!in.containsKey(key) || in.get(key) == null) {
				if (required) {
					exceptions.add(new AdminAPIException("30.5", new Object[] { key }, 400));
					return true;
				} else {
					return false;
				}
			} else {
				// Validator throws AdminAPIException on a mismatch; the catch below turns that
				// into a list entry instead of a thrown error.
				Validator.validateFieldType(in, key, type);
				return true;
			}
		} catch (AdminAPIException e) {
			exceptions.add(e);
		}
		return false;
	}

	@ResourceOperation(description = "Performs an administrative action on an installed package. Only the "
			+ "'archive' action has fields that must be included in the body of the request.", method = "POST", url = "/admin/package/{packageName}", in = "com.zallador.is.admin.rec.packages.PackagesManagerArchiveIn", out = "com.zallador.is.admin.rec.packages.PackagesManagerActionOut")
	@Parameters({
			@Parameter(description = "The action to take on a package where 'archive' action archives a package, "
					+ "'disable' disables a package, 'enable' enables a package, 'reload' reloads a package, "
					+ "'activate' activates a package, and 'recover' recovers a package from the salvage directory. Additionally, "
					+ "the 'start' action enables a package, the 'stop' action disables a package, and the 'restart' action reloads a package.", name = "action", values = {
							"disable", "enable", "reload", "activate", "recover", "archive" }, required = true),
			@Parameter(description = "Flag used in conjunction with the 'recover' action to specify whether the package should be"
					+ "activated upon recovery.", name = "activateOnRecover", values = { "true",
							"false" }, associatedAction = "recover") })
	public IDataMap action(IDataMap in) throws AdminAPIException {
		String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");

		// The package name is the only input for enable, disable and reload; the recover and
		// archive branches add their own fields to this same pipeline.
		IData inData = IDataFactory.create(new Object[][] { { PACKAGE, packageName } });
		IData result = null;
		try {
			// stop, start and restart are accepted as aliases for disable, enable and reload,
			// although the error below lists only the main names.
			if (action.equals("stop") || action.equals("disable")) {
				result = invoke(IS_PACKAGE_MANAGER_CLASS, "packageDisable", inData).getIData();
				handlePackageAdminServiceError(result);
			} else if (action.equals("start") || action.equals("enable")) {
				result = invoke(IS_PACKAGE_MANAGER_CLASS, "packageEnable", inData).getIData();
				handlePackageAdminServiceError(result);
			} else if (action.equals("restart") || action.equals("reload")) {
				result = invoke(IS_PACKAGE_MANAGER_CLASS, "packageReload", inData).getIData();
				handlePackageAdminServiceError(result);
			} else if (action.equals("activate")) {
				activatePackage(packageName, inData);
			} else if (action.equals("recover")) {
				String activateOnRecover = in.getAsNonEmptyString("activateOnRecover");
				// Only the exact value "true" turns activation on; any other value, or none,
				// passes null.
				if (activateOnRecover != null && activateOnRecover.equals("true")) {
					inData.getCursor().insertAfter("activateOnRecover", "true");
				} else {
					inData.getCursor().insertAfter("activateOnRecover", null);
				}

				// Recovery is attempted only when packageListRecoverable names the package exactly
				// (case-sensitive). Otherwise result stays null and the request fails with 30.300.
				IDataMap packageListRecoverableMap = invoke(IS_PACKAGE_MANAGER_CLASS, "packageListRecoverable",
						IDataFactory.create());
				String[] recoverableList = packageListRecoverableMap.getAsStringArray("recoverable");

				if (recoverableList != null) {
					for (String pkg : recoverableList) {
						if (pkg.equals(packageName)) {
							result = invoke(IS_PACKAGE_MANAGER_CLASS, "packageRecover", inData).getIData();
							handlePackageAdminServiceError(result);
							break;
						}
					}
				}

				if (result == null) {
					throw new AdminAPIException("30.300", new Object[] { packageName }, 400);
				}
			} else if (action.equals("archive")) {
				// Defaults are filled into the caller's map before validation, so an archive
				// request with neither field is checked as an includeall full archive.
				in.putIfAbsent("filter", "includeall");
				in.putIfAbsent("type", "full");
				for (String key : archiveTypeMap.keySet()) {
					Validator.validateFieldType(in, key, (SUPPORTED_TYPE) archiveTypeMap.get(key));
				}
				validateArchiveData(in);
				IDataCursor idc = inData.getCursor();
				// Every entry of the request, including packageName and action, is copied into the
				// pipeline for packageRelease; IDataUtil.put replaces the existing package name
				// key rather than adding a second one.
				for (String key : in.keySet()) {
					IDataUtil.put(idc, key, in.get(key));
				}
				result = invoke(IS_PACKAGE_ARCHIVE_CLASS, "packageRelease", inData).getIData();
				handlePackageAdminServiceError(result);
			} else {
				throw new AdminAPIException("30.221",
						new Object[] { action, "disable", "enable", "reload", "activate", "recover", "archive" }, 400);
			}

			// Every branch that reaches this point has set result; activate sets none, so the
			// response for activate has null status and message.
			IDataMap resultMap = new IDataMap(result);
			Object[][] out = { { "status", resultMap.getAsString("status") },
					{ "message", resultMap.getAsString("message") } };
			return new IDataMap(out);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}

	}

	@ResourceOperation(description = "Creates a package.", method = "POST", url = "/admin/package/{packageName}/create", out = "com.zallador.is.admin.rec.packages.PackageCreationInfoOut", internal = true)
	public IDataMap create(IDataMap in) throws AdminAPIException {
		String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		IData result = null;
		try {
			IData inData = IDataFactory.create(new Object[][] { { PACKAGE, packageName } });
			// packageCreate runs first, and only after it succeeds is the new package activated
			// through the inactive-list check.
			result = invoke(IS_PACKAGE_MANAGER_CLASS, "packageCreate", inData).getIData();
			handlePackageAdminServiceError(result);

			activatePackage(packageName, inData);
			// Replaces the service's message with a fixed confirmation that includes the package
			// name.
			IDataUtil.put(result.getCursor(), MESSAGE, packageName + " package created.");
			IDataMap resultMap = new IDataMap(result);
			Object[][] out = { { "status", resultMap.getAsString("status") },
					{ "message", resultMap.getAsString("message") } };
			return new IDataMap(out);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Deletes a package.", method = "DELETE", url = "/admin/package/{packageName}")
	@Parameter(description = "Parameter that specifies if the safe delete option should be used.", name = "safe", values = {
			"true", "false" })
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		// Safe delete is requested only by the exact value "true"; anything else, or no value,
		// sends null to packageDelete.
		String safeDelete = in.getAsNonEmptyString("safe");
		if (safeDelete == null || !safeDelete.equals("true")) {
			safeDelete = null;
		}

		try {
			IData inData = IDataFactory.create(new Object[][] { { PACKAGE, packageName }, { "safeDelete", safeDelete } });
			IData outData = invoke(IS_PACKAGE_MANAGER_CLASS, "packageDelete", inData).getIData();
			IDataMap outPackageInfo = new IDataMap(outData);
			// Same success rule as get: a code must be present and not negative. On success the
			// response is an empty map.
			if (!outPackageInfo.containsKey("code") || Integer.parseInt((String) outPackageInfo.get("code")) < 0) {
				throw new Exception(outPackageInfo.getAsString(MESSAGE));
			} else {
				return new IDataMap();
			}
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves information for a specific asset.", method = "GET", url = "/admin/package/{packageName}/asset/{assetName}", out = "com.zallador.is.admin.rec.packages.AssetInfoOut")
	public IDataMap getAssetInfo(IDataMap in) throws AdminAPIException {
		try {
			String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
			String assetName = AdminAPIUtils.getRequiredStrParam(in, ASSET_NAME);
			// Both the package and the asset node must exist before the pub.assets service is
			// called; the node lookup uses the asset name as a namespace node name.
			if (!packageExists(packageName)) {
				throw new AdminAPIException("30.850", new Object[] { packageName }, 400);
			}

			if (!isNodeExists(assetName)) {
				throw new AdminAPIException("30.857", new Object[] { assetName }, 400);
			}
			IData inData = IDataFactory
					.create(new Object[][] { { "packageName", packageName }, { ASSET_NAME, assetName } });

			IData out = invoke(PUB_ASSETS_INTERFACE_KEY, "getAssetInfo", inData).getIData();
			IDataMap result = new IDataMap();
			// Only the asset entry of the service output is returned.
			result.put("asset", IDataUtil.get(out.getCursor(), "asset"));
			return result;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves a list of asset types.", method = "GET", url = "/admin/assettype", out = "com.zallador.is.admin.rec.packages.AssetTypesOut")
	public IDataMap getAssetTypes(IDataMap in) throws AdminAPIException {
		try {
			// Fills the shared list on first call; later calls reuse it. Two concurrent first
			// calls may both build it, which gives the same contents.
			if (validAssetTypes.isEmpty()) {
				List<String> types = new ArrayList<String>();
				for (AssetType asset : AssetType.values()) {
					types.add(asset.toString().toLowerCase());
				}
				validAssetTypes = types;
			}

			IDataMap result = new IDataMap();
			result.put("assetTypes", validAssetTypes.toArray(new String[0]));
			return result;

		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves all the assets in a package.", method = "POST", url = "/admin/package/{packageName}/asset", in = "com.zallador.is.admin.rec.packages.PackageAssetsIn", out = "com.zallador.is.admin.rec.packages.PackageAssetsOut")
	@Parameters({
			@Parameter(description = "Type of asset. If assetType is not specified, all assets in the package will be returned.", name = ASSET_TYPE_KEY),
			@Parameter(description = "Whether to return a list of assets that depend on (use) or are referenced (used) by this asset.", name = INCLUDE_DEPENDENCY_KEY, type = "boolean", defaultValue = "false") })
	public IDataMap getPackageAssets(IDataMap in) throws AdminAPIException {
		try {
			String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");

			// Both filters are optional, but if present assetType must be a string array and
			// includeDependency a boolean.
			if (in.containsKey(ASSET_TYPE_KEY)) {
				Validator.validateFieldType(in, ASSET_TYPE_KEY, SUPPORTED_TYPE.STRING_ARRAY);
			}

			if (in.containsKey(INCLUDE_DEPENDENCY_KEY)) {
				Validator.validateFieldType(in, INCLUDE_DEPENDENCY_KEY, SUPPORTED_TYPE.BOOLEAN);
			}

			if (!packageExists(packageName)) {
				throw new AdminAPIException("30.850", new Object[] { packageName }, 400);
			}

			// An absent assetType becomes an empty array, which validateAssetType accepts and the
			// service is passed unchanged.
			String[] assetType = in.getAsStringArray(ASSET_TYPE_KEY, new String[0]);

			validateAssetType(assetType);

			IData inData = IDataFactory
					.create(new Object[][] { { "packageName", packageName }, { ASSET_TYPE_KEY, assetType },
							{ INCLUDE_DEPENDENCY_KEY, in.getAsBoolean(INCLUDE_DEPENDENCY_KEY, Boolean.valueOf(false)) } });

			IDataMap out = invoke(PUB_ASSETS_INTERFACE_KEY, PACKAGE_ASSETS_FILTER_SERVICE_KEY, inData);

			IDataMap result = new IDataMap();
			// A service result without assets yields an empty array rather than null.
			result.put(ASSETS_KEY, out.getAsIDataArray(ASSETS_KEY, new IData[0]));
			return result;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves assets in the specified package and in any dependent packages.", method = "GET", url = "/admin/package/{packageName}/dependent/asset", out = "com.zallador.is.admin.rec.packages.PackageAssetsOut")
	@Parameters({
			@Parameter(description = "Type of asset. If assetType is not specified, is null, or is an empty string, returns all asset types in the package.", name = ASSET_TYPE_KEY),
			@Parameter(description = "Display name for the namespace node.", name = "displayName"),
			@Parameter(description = "Whether the namespace node can be referenced from outside the package.", name = "visible", type = "boolean"),
			@Parameter(description = "Whether this namespace node is a marked as a favorite.", name = "favorite", type = "boolean"),
			@Parameter(description = "Whether the namespace node has been deprecated.", name = "deprecated", type = "boolean"),
			@Parameter(description = "Version of package in which the namespace node was created.", name = "since"),
			@Parameter(description = "A tag assigned to the namespace node.", name = "tag") })
	public IDataMap getDependentPackageAssets(IDataMap in) throws AdminAPIException {
		try {
			String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
			// Here assetType arrives as one comma-separated string. For example "service,document"
			// becomes {"service", "document"}; absent or null leaves the empty array, which means
			// every type.
			String[] assetType = {};

			if (!packageExists(packageName)) {
				throw new AdminAPIException("30.850", new Object[] { packageName }, 400);
			}

			if (in.containsKey(ASSET_TYPE_KEY)) {
				if (in.getAsString(ASSET_TYPE_KEY) != null) {
					assetType = in.getAsString(ASSET_TYPE_KEY).split(",");
				}
			}

			validateAssetType(assetType);

			in.put("packageName", packageName);
			// The whole request, including the optional filters such as displayName and tag, is
			// passed to the service, not just the package and types.
			IDataMap out = invoke(PUB_ASSETS_INTERFACE_KEY, DEPENDENT_PACKAGES_ASSET_FILTER_SERVICE_KEY, in.getIData());

			// The result is keyed by package name; each name listed in packageList gets the value
			// the service stored under that name.
			String[] packageList = out.getAsStringArray("packageList", new String[0]);

			IDataMap result = new IDataMap();

			for (String pkg : packageList) {
				result.put(pkg, out.get(pkg));
			}
			return result;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Lists the jar files for a specified package.", method = "GET", url = "/admin/package/{packageName}/jar", out = "com.zallador.is.admin.rec.packages.PackageJarList", expandable = true, internal = true)
	@Parameter(description = "Location from which to list the jars files. Possible values are 'all' or 'static'", name = LOCATION, values = {
			"all", STATIC })
	public IDataMap listPackageJars(IDataMap in) throws AdminAPIException {
		String pkgName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		boolean expand = in.getAsBoolean(EXPAND);

		IDataMap inMap = new IDataMap();
		inMap.put(PACKAGE, pkgName);
		// location "static" sets static, "all" sets includeAll, and any other value or none leaves
		// both false.
		inMap.put(STATIC, Boolean.valueOf(STATIC.equals(in.get(LOCATION))));
		inMap.put("includeAll", Boolean.valueOf(ALL.equals(in.get(LOCATION))));
		IDataMap outMap = new IDataMap();
		try {
			IDataMap outDataMap = invoke(IS_PACKAGE_MANAGER_CLASS, "jarList", inMap.getIData());
			IData[] jars = outDataMap.getAsIDataArray("jars");
			// The package name used in links comes from the service output, not from the request.
			String pkg = outDataMap.getAsNonEmptyString(PACKAGE);

			// pkg and expand are captured by the lambda; each jar entry is either kept as returned
			// or turned into a link.
			IData[] jarArray = Arrays.stream(jars).map(f -> prepareOutput(f, pkg, expand)).toArray(IData[]::new);
			outMap.put("jars", jarArray);
			return outMap;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * With expand true the service's jar record is returned as is. Otherwise the result is a link
	 * built from the jar name and the path parts admin, package, the package name, jar and the jar
	 * name.
	 */
	private IData prepareOutput(IData jarData, String pkgName, boolean expand) {
		if (expand) {
			return jarData;
		}
		IDataMap jarDataMap = new IDataMap(jarData);
		String name = jarDataMap.getAsString(NAME);
		return AdminAPIUtils.makeLink(name, "admin", PACKAGE, pkgName, JAR, name);
	}

	@ResourceOperation(description = "Downloads a specified jar for a specified package.", method = "GET", url = "/admin/package/{packageName}/jar/{jarName}", internal = true)
	@Parameter(description = "Flag to determine if the jar to download are under code/jars/static.", name = STATIC, type = "boolean", defaultValue = FALSE)
	public IDataMap downloadPackageJar(IDataMap in) throws AdminAPIException {
		String pkgName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		boolean isStatic = in.getAsBoolean(STATIC);
		String jar = AdminAPIUtils.getRequiredStrParam(in, "jarName");
		// The static flag tells jarFetch whether to look under the static jar folder.
		IDataMap inMap = prepareRequestPayload(pkgName, isStatic, jar);
		try {
			// The jarFetch output is returned as is, with no reshaping.
			return new IDataMap(invoke(IS_PACKAGE_MANAGER_CLASS, "jarFetch", inMap.getIData()));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Uploads a specified jar file under for a specified package.", method = "POST", url = "/admin/package/{packageName}/jar", out = PACKAGE_JAR_OUT, internal = true)
	@Parameters({
			@Parameter(description = "Flag to determine if the uploaded jar must be placed under code/jars/static.", name = STATIC, type = "boolean", defaultValue = FALSE),
			@Parameter(description = "Flag to determine if the uploaded jar must be committed to git repository .", name = AUTO_COMMIT, type = "boolean", defaultValue = FALSE) })
	public IDataMap uploadPackageJar(IDataMap in) throws AdminAPIException {
		String pkgName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		boolean isStatic = in.getAsBoolean(STATIC);
		boolean shouldAutoCommit = in.getAsBoolean(AUTO_COMMIT);
		IDataMap inMap = new IDataMap();
		inMap.put(PACKAGE, pkgName);
		inMap.put(STATIC, Boolean.valueOf(isStatic));
		inMap.put(AUTO_COMMIT, Boolean.valueOf(shouldAutoCommit));
		// Called before the try, so a missing Content-Disposition header or filename reaches the
		// caller as its own AdminAPIException.
		validateAndSetContentDispositionParams(in, inMap);
		try {
			IDataMap outputMap = invoke(IS_PACKAGE_MANAGER_CLASS, "jarUpload", inMap.getIData());
			// The package and jar names used from here on are the ones jarUpload reports, which
			// need not match the request.
			String actualPackageName = outputMap.getAsNonEmptyString(PACKAGE);
			String actualJarName = outputMap.getAsNonEmptyString(JAR);
			if (shouldAutoCommit) {
				// The commit message, project name and file path are added to the same map that
				// was sent to jarUpload, and that map is then passed to the git save service.
				inMap.put(MESSAGE, "Jar: " + actualJarName + " has been uploaded for project" + actualPackageName);
				setInputPipelineForGitSaveOperation(pkgName, inMap, isStatic, actualJarName);
				Service.doInvoke(WM_CLIENT_SCAFFOLDING_GIT, SAVE, inMap.getIData());
			}
			// The package is loaded again after the upload so the new jar is picked up.
			PackageManager.loadPackage(actualPackageName, true);
			// jarAsData resolves names against the package jars folder, so a static jar gets a
			// "static/" prefix; for example lib.jar becomes static/lib.jar.
			return jarAsData(actualPackageName, isStatic ? STATIC + "/" + actualJarName : actualJarName,
					outputMap.getAsString(MESSAGE));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Replaces a specified jar file for a specified package.", method = "PUT", url = "/admin/package/{packageName}/jar", out = PACKAGE_JAR_OUT, internal = true)
	@Parameter(description = "Flag to determine if the replacement jar must be placed under code/jars/static.", name = STATIC, type = "boolean", defaultValue = FALSE)
	public IDataMap replacePackageJar(IDataMap in) throws AdminAPIException {
		String pkgName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		boolean isStatic = in.getAsBoolean(STATIC);
		IDataMap inMap = new IDataMap();
		inMap.put(PACKAGE, pkgName);
		inMap.put(STATIC, Boolean.valueOf(isStatic));
		// Like upload, the jar name and content stream come from the Content-Disposition header
		// and the request, and the check runs before the try.
		validateAndSetContentDispositionParams(in, inMap);
		try {
			// Unlike upload, replace neither commits to git nor reloads the package.
			IDataMap outputMap = invoke(IS_PACKAGE_MANAGER_CLASS, "jarReplace", inMap.getIData());
			String actualPackageName = outputMap.getAsNonEmptyString(PACKAGE);
			String actualJarName = outputMap.getAsNonEmptyString(JAR);

			return jarAsData(actualPackageName, isStatic ? STATIC + "/" + actualJarName : actualJarName,
					outputMap.getAsString(MESSAGE));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Deletes a specified jar file for a specified package.", method = "DELETE", url = "/admin/package/{packageName}/jar/{jarName}", out = PACKAGE_JAR_OUT, internal = true)
	@Parameters({
			@Parameter(description = "Flag to determine if the jar to delete is under code/jars/static.", name = STATIC, type = "boolean", defaultValue = FALSE),
			@Parameter(description = "Flag to determine if the uploaded jar must be committed to git repository .", name = AUTO_COMMIT, type = "boolean", defaultValue = FALSE) })
	public IDataMap deletePackageJar(IDataMap in) throws AdminAPIException {
		String pkgName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		boolean isStatic = in.getAsBoolean(STATIC);
		boolean shouldAutoCommit = in.getAsBoolean(AUTO_COMMIT);
		String jarName = AdminAPIUtils.getRequiredStrParam(in, "jarName");
		// The jar name comes from the path; autoCommit is added so jarDelete receives it too.
		IDataMap inMap = prepareRequestPayload(pkgName, isStatic, jarName);
		inMap.put(AUTO_COMMIT, Boolean.valueOf(shouldAutoCommit));
		try {
			IDataMap outputMap = invoke(IS_PACKAGE_MANAGER_CLASS, "jarDelete", inMap.getIData());
			String actualPackageName = outputMap.getAsNonEmptyString(PACKAGE);
			String actualJarName = outputMap.getAsNonEmptyString(JAR);
			// Commits the deletion through the git save service with the same pipeline layout as
			// upload.
			if (shouldAutoCommit) {
				inMap.put(MESSAGE, "Jar: " + actualJarName + " has been deleted for project" + actualPackageName);
				setInputPipelineForGitSaveOperation(pkgName, inMap, isStatic, actualJarName);
				Service.doInvoke(WM_CLIENT_SCAFFOLDING_GIT, SAVE, inMap.getIData());
			}
			// Here the jar name is passed without a static prefix.
			return jarAsData(actualPackageName, actualJarName, outputMap.getAsString(MESSAGE));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Lists the dependencies on nodes of a specified package.", method = "GET", url = "/admin/package/{packageName}/dependency", out = "com.zallador.is.admin.rec.packages.PackageDependentList", internal = true)
	public IDataMap listPackageDependents(IDataMap in) throws AdminAPIException {
		String pkgName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
		IDataMap inMap = new IDataMap();
		inMap.put(PACKAGE, pkgName);

		IDataMap outMap = new IDataMap();
		try {
			// Asks for every asset of the package, with no type filter and no dependency data.
			IData inData = IDataFactory.create(new Object[][] { { "packageName", pkgName },
					{ ASSET_TYPE_KEY, new String[0] }, { "includeDependency", Boolean.valueOf(false) } });
			IDataMap out = invoke("pub.assets", "getPackageAssetsWithFilter", inData);
			List<IData> assets = Arrays.asList(out.getAsIDataArray(ASSETS_KEY, new IData[0]));

			if (assets == null || assets.isEmpty()) {
				outMap.put("referencedItemsCount", Integer.valueOf(0));
				outMap.put("referencedItems", new IData[0]);
			} else {
				// Each asset name is paired with the package name to form one node entry for the
				// dependency lookup.
				List<IData> nodes = assets.stream().map(asset -> {
					IDataMap assetMap = new IDataMap(asset);
					return IDataFactory.create(new Object[][] { { "node", assetMap.get("name") },
							{ "packageName", pkgName } });
				}).collect(Collectors.toList());
				IDataMap nodesOut = invoke("wm.server.ns.dependency", "getDependents",
						IDataFactory.create(new Object[][] { { "nodes", nodes.toArray(new IData[0]) } }));
				// results is a record keyed by referenced item name, so the count is the number of
				// keys it holds, not the number of assets sent.
				IDataMap referencedItemsMap = new IDataMap((IData) nodesOut.get("results"));
				outMap.put("referencedItemsCount", Integer.valueOf(referencedItemsMap.size()));

				// Each entry becomes one record with the item name and its list of dependents.
				IData[] referencedItems = referencedItemsMap.entrySet().stream()
						.map(entry -> getReferencedEntryData(entry))
						.collect(Collectors.toList()).toArray(new IData[0]);

				outMap.put("referencedItems", referencedItems);
			}
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
		return outMap;
	}

	/**
	 * Shared by download and delete: package name, static flag and jar name in one map.
	 */
	private IDataMap prepareRequestPayload(String pkgName, boolean isStatic, String jar) {
		IDataMap inMap = new IDataMap();
		inMap.put(PACKAGE, pkgName);
		inMap.put(STATIC, Boolean.valueOf(isStatic));
		inMap.put(JAR, jar);
		return inMap;
	}

	/**
	 * Reads the raw request header from the current invoke state. The jar file name comes from the
	 * filename parameter of Content-Disposition, and the uploaded bytes from the request's
	 * contentStream.
	 */
	private void validateAndSetContentDispositionParams(IDataMap in, IDataMap inMap) throws AdminAPIException {
		InvokeState state = InvokeState.getCurrentState();
		HttpHeader httpHeader = (HttpHeader) state.getProtocolInfoIf().getProtocolProperty("Req_Header");
		String contentDispositionHeaderValue = httpHeader.getFieldValue("Content-Disposition");
		// A missing or blank header fails with 30.5 naming Content-Disposition; a header without a
		// filename parameter fails with 30.5 naming filename.
		if (contentDispositionHeaderValue != null && !contentDispositionHeaderValue.trim().isEmpty()) {
			Map<String, String> cdParams = MultiPartProcessorUtils.getCDParams(contentDispositionHeaderValue);
			if (cdParams != null && cdParams.containsKey(FILENAME)) {
				String fileName = cdParams.get(FILENAME);
				inMap.put(JAR, fileName);
				inMap.put("contentStream", in.get("contentStream"));
			} else {
				throw new AdminAPIException("30.5", new Object[] { FILENAME }, 400);
			}
		} else {
			throw new AdminAPIException("30.5", new Object[] { "Content-Disposition" }, 400);
		}
	}

	/**
	 * Turns one dependency result entry into a record with the referenced item name and the items
	 * that use it.
	 */
	private IData getReferencedEntryData(Map.Entry<String, Object> entry) {
		IDataMap dm = new IDataMap();
		dm.put("referencedItemName", entry.getKey());
		IDataMap referenedDataMap = new IDataMap((IData) entry.getValue());
		IData[] dependentItems = referenedDataMap.getAsIDataArray("referencedBy");

		IData[] dependencies = Arrays.stream(dependentItems).map(depItem -> {
			IDataMap depMap = new IDataMap(depItem);
			String fullName = depMap.getAsString("name");

			IDataMap itemMap = new IDataMap();
			// Splits a full name at its first slash into package and name. For example
			// "PkgA/folder:svc" gives packageName "PkgA" and name "folder:svc"; a name without a
			// slash keeps only name.
			if (fullName.indexOf('/') != -1) {
				itemMap.put("packageName", fullName.substring(0, fullName.indexOf('/')));
				itemMap.put("name", fullName.substring(fullName.indexOf('/') + 1));
			} else {
				itemMap.put("name", fullName);
			}
			return itemMap.getIData();
		}).collect(Collectors.toList()).toArray(new IData[0]);

		dm.put("dependentItems", dependencies);
		return dm.getIData();
	}

	/**
	 * Describes a jar file found under the package jars folder: its name, size, timestamps, access
	 * flags, the service message and a SHA-512 hex hash of its contents.
	 */
	private static IDataMap jarAsData(String pkgName, String jarName, String message) {
		IDataMap map = new IDataMap();

		Resources resources = Server.getResources();

		// The shared Resources create flag is turned off for this lookup and restored in finally,
		// so the earlier setting comes back even when reading the file fails.
		boolean isCreate = resources.isCreate();

		try {
			resources.setCreate(false);
			File packageJarsDir = resources.getPackageJarsDir(pkgName);
			File file = new File(packageJarsDir, jarName);

			map.put(NAME, file.getName());
			map.put("size", Long.valueOf(file.length()));
			map.put("lastModified", Long.valueOf(file.lastModified()));
			map.put("canRead", Boolean.valueOf(file.canRead()));
			map.put("canWrite", Boolean.valueOf(file.canWrite()));
			map.put("canExecute", Boolean.valueOf(file.canExecute()));
			map.put(MESSAGE, message);

			// Guava reads the whole file to hash it; the hash is lowercase hex.
			ByteSource byteSource = Files.asByteSource(file);
			String generatedHash = byteSource.hash(Hashing.sha512()).toString();
			map.put("sha512", generatedHash);
		} catch (Exception e) {
			// Any failure is logged and the map is returned with whatever fields were filled
			// before it.
			Server.logError(e);
		} finally {
			resources.setCreate(isCreate);
		}
		return map;
	}

	/**
	 * Checks an archive request in a fixed order and throws on the first failure. Required text
	 * fields come first, so the later format checks never see a null name, version or jvm_version.
	 */
	private void validateArchiveData(IDataMap in) throws AdminAPIException {
		String filter = in.getAsNonEmptyString("filter");
		String type = in.getAsNonEmptyString("type");
		String name = in.getAsNonEmptyString("name");
		String version = in.getAsNonEmptyString("version");
		String jvm_version = in.getAsNonEmptyString("jvm_version");
		String target_pkg_version = in.getAsNonEmptyString("target_pkg_version");

		if (name == null)
			throw new AdminAPIException("30.302", new Object[] { "name" }, 400);

		if (version == null)
			throw new AdminAPIException("30.302", new Object[] { "version" }, 400);

		if (jvm_version == null)
			throw new AdminAPIException("30.302", new Object[] { "jvm_version" }, 400);

		// Same type check the archive branch of action already ran on this map.
		for (String key : archiveTypeMap.keySet()) {
			Validator.validateFieldType(in, key, (SUPPORTED_TYPE) archiveTypeMap.get(key));
		}

		// A filter must be one of the four listed values; action has already defaulted a missing
		// one to includeall.
		if (filter != null && !filter.equals("include") && !filter.equals("includeall") && !filter.equals("exclude")
				&& !filter.equals("excludeall"))
			throw new AdminAPIException("30.303", new Object[] { filter, "include", "includeall", "exclude",
					"excludeall" }, 400);

		if (type != null && !type.equals("full") && !type.equals("patch"))
			throw new AdminAPIException("30.304", new Object[] { type, "full", "patch" }, 400);

		// A patch archive needs a target package version, and it must pass the same format rule as
		// version.
		if ("patch".equals(type) && target_pkg_version == null)
			throw new AdminAPIException("30.305", new Object[] {}, 400);

		if ("patch".equals(type) && !isVersionFormatValid(target_pkg_version))
			throw new AdminAPIException("30.306",
					new Object[] { "target_pkg_version", target_pkg_version, "(Correct format example: 1.1)" }, 400);

		// The rejection message lists the same characters that isNameLegal tests.
		if (!isNameLegal(name))
			throw new AdminAPIException("30.306", new Object[] { "name", name,
					"Cannot contain the following characters: - #&@^!%*:$./\\`;,~+=)(|}{][><\"" }, 400);

		if (!isVersionFormatValid(version))
			throw new AdminAPIException("30.306",
					new Object[] { "version", version, "(Correct format example: 1.1)" }, 400);

		if (!isJVMFormatValid(jvm_version))
			throw new AdminAPIException("30.306",
					new Object[] { "jvm_version", jvm_version, "(Correct format example: 1.8)" }, 400);

	}

	/**
	 * Returns false if the name holds any listed character. For example "My_Pkg" passes because
	 * underscore is not listed, while "My.Pkg" and "My Pkg" fail.
	 */
	private boolean isNameLegal(String name) {
		String illegalChars = "- #&@^!%*:$./\\`;,~+=)(|}{][><\"";
		for (int i = 0; i < illegalChars.length(); i++) {
			if (name.indexOf(illegalChars.charAt(i)) >= 0)
				return false;
		}

		return true;
	}

	private boolean isVersionFormatValid(String version) {
		// Splits on dots and needs at least two parts. Each part must start with an optional minus
		// and at least one digit, and may end with anything. So "1.1" and "2.0beta" pass, "1"
		// fails for having one part and "1.a" fails on its second part. split drops trailing empty
		// parts, so "1." becomes one part and fails.
		String[] words = version.split("\\.");
		if (words.length < 2)
			return false;

		for (String word : words) {
			if (!word.matches("^-?\\d+.*+$"))
				return false;
		}

		return true;
	}

	private boolean isJVMFormatValid(String jvm_version) {
		// Uses the same rule as isVersionFormatValid: at least two dot-separated parts, each
		// starting with digits, so "1.8" passes and "8" fails.
		String[] words = jvm_version.split("\\.");
		if (words.length < 2)
			return false;

		for (String word : words) {
			if (!word.matches("^-?\\d+.*+$"))
				return false;
		}

		return true;
	}

	/**
	 * Builds the list output in the order the service returned the packages.
	 */
	private IData[] createPackageListOutputArray(IData[] packageList, boolean expand) throws AdminAPIException {
		List<IData> newPackageList = new ArrayList<IData>();
		for (IData pack : packageList) {
			IDataMap packageMap = new IDataMap(pack);
			String packageName = packageMap.getAsNonEmptyString("name");
			if (expand) {
				// The expanded form is what get returns for that package, so a failure on any one
				// package fails the whole list.
				IData inData = IDataFactory.create(new Object[][] { { "packageName", packageName },
						{ EXPAND, Boolean.valueOf(true) } });
				IDataMap expandedPackage = get(new IDataMap(inData));
				newPackageList.add(expandedPackage.getIData());
			} else {
				// The collapsed form is a link built from the package name with the path parts
				// admin, package and the package name.
				IData packageLink = AdminAPIUtils.makeLink(packageName, "admin", PACKAGE, packageName);
				newPackageList.add(packageLink);
			}
		}

		IData[] packageArray = new IData[newPackageList.size()];
		return newPackageList.toArray(packageArray);
	}

	/**
	 * Treats the result as failed when code is negative, such as -1, or when the message contains
	 * "does not exist."; either way the service message becomes the error text.
	 */
	private void handlePackageAdminServiceError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		Integer code = resultMap.getAsInteger("code");
		String msg = resultMap.getAsString("message");
		if ((code != null && code.intValue() < 0) || (msg != null && msg.contains("does not exist.")))
			throw new AdminAPIException(msg, 400);
	}

	/**
	 * Only the "Bad filename" text is checked; the install result's code is not read here.
	 */
	private void handlePackageInstallServiceError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");
		if (msg.contains("Bad filename"))
			throw new AdminAPIException(msg, 400);
	}

	/**
	 * Puts null under every typeMap key absent from the map, so get can copy each key and the
	 * response shape stays fixed.
	 */
	private void insertNullsIntoResponse(IDataMap in) {
		for (String key : typeMap.keySet()) {
			if (!in.containsKey(key))
				in.put(key, null);
		}
	}

	private void checkEmptyPayload(IDataMap in) throws AdminAPIException {
		// Fails with 30.183 on an empty map or on one whose only key is packageName, since there
		// is then nothing to update.
		if (in.size() == 0 || (in.size() == 1 && in.containsKey("packageName"))) {
			throw new AdminAPIException("30.183", new Object[] {}, 400);
		}

		return;
	}

	/**
	 * Compares ignoring case against every package in the current namespace; a null name, or a
	 * null package array, gives false.
	 */
	public static boolean packageExists(String pkgname) {
		if (pkgname != null) {
			NSPackage[] pkgs = Namespace.current().getAllPackages();
			if (pkgs != null) {
				for (int i = 0; i < pkgs.length; i++) {
					if (pkgname.equalsIgnoreCase(pkgs[i].getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Accepts a null or empty array, which means every type. Otherwise each entry must be
	 * non-empty, and after trimming and lowercasing must match an AssetType name; for example "
	 * Service" passes as service. The first bad entry raises 30.856 with the allowed list.
	 */
	private void validateAssetType(String[] assetType) throws AdminAPIException {
		if (validAssetTypes.isEmpty()) {
			List<String> types = new ArrayList<String>();
			for (AssetType asset : AssetType.values()) {
				types.add(asset.toString().toLowerCase());
			}
			validAssetTypes = types;
		}

		// An input such as "a,,b" from the comma-split path yields an empty middle entry, which
		// raises the empty string form of 30.856.
		if (assetType != null && assetType.length != 0) {
			for (String asset : assetType) {
				if (ValidationsUtil.isNullOREmpty(asset)) {
					throw new AdminAPIException("30.856", new Object[] { "empty string",
							String.join(",", validAssetTypes) }, 400);
				}
				if (!validAssetTypes.contains(asset.trim().toLowerCase())) {
					throw new AdminAPIException("30.856",
							new Object[] { asset, String.join(",", validAssetTypes) }, 400);
				}
			}
		}
	}

	/**
	 * True when the current namespace has a node with exactly this name.
	 */
	private boolean isNodeExists(String node) {
		return (Namespace.current().getNode(node) != null);
	}

	/**
	 * Activates only a package that packageListInactive names exactly (case-sensitive). If the
	 * list is missing or does not name it, 30.301 is raised; every failure is rethrown as a 400
	 * AdminAPIException.
	 */
	private void activatePackage(String packageName, IData inData) throws AdminAPIException {
		try {
			IData result = null;
			IDataMap packageListInactiveMap = invoke(IS_PACKAGE_MANAGER_CLASS, "packageListInactive",
					IDataFactory.create());
			String[] inactiveList = packageListInactiveMap.getAsStringArray("inactive");

			if (inactiveList == null) {
				throw new AdminAPIException("30.301", new Object[] { packageName }, 400);
			}

			for (String pkg : inactiveList) {
				if (pkg.equals(packageName)) {
					result = invoke(IS_PACKAGE_MANAGER_CLASS, "packageActivate", inData).getIData();
					handlePackageAdminServiceError(result);
					break;
				}
			}
			if (result == null) {
				throw new AdminAPIException("30.301", new Object[] { packageName }, 400);
			}
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Adds the project name and a one-entry file list for the git save service. For example
	 * lib.jar gives code/jars/lib.jar, or code/jars/static/lib.jar when static.
	 */
	private void setInputPipelineForGitSaveOperation(String pkgName, IDataMap inMap, boolean isStatic, String jarName) {
		String relativePath = isStatic ? "code/jars/static/" + jarName : "code/jars/" + jarName;
		IData[] filesData = new IData[1];
		filesData[0] = new IDataMap("relativePath", relativePath).getIData();
		inMap.put("projectName", pkgName);
		inMap.put("files", filesData);
	}

	/**
	 * Expected type of each field an archive request may carry; used by action and
	 * validateArchiveData. build must be an integer here, unlike in the package info output.
	 */
	private static final IDataMap archiveTypeMap = new IDataMap(
			new Object[][] { { "fileList", SUPPORTED_TYPE.STRING_ARRAY }, { "filter", SUPPORTED_TYPE.STRING },
					{ "includepattern", SUPPORTED_TYPE.STRING }, { "excludepattern", SUPPORTED_TYPE.STRING },
					{ "files_to_delete", SUPPORTED_TYPE.STRING }, { "type", SUPPORTED_TYPE.STRING },
					{ "name", SUPPORTED_TYPE.STRING }, { "description", SUPPORTED_TYPE.STRING },
					{ "version", SUPPORTED_TYPE.STRING }, { "build", SUPPORTED_TYPE.INTEGER },
					{ "patch_nums", SUPPORTED_TYPE.STRING }, { "target_server_version", SUPPORTED_TYPE.STRING },
					{ "jvm_version", SUPPORTED_TYPE.STRING }, { "target_pkg_name", SUPPORTED_TYPE.STRING } });

	public static final String FILTER = "filter";
	public static final String TYPE = "type";
	public static final String NAME = "name";

	public static final String PACKAGE_NAME = "packageName";
	public static final String MESSAGE = "message";
	public static final String PREDECESSORS = "predecessors";
	public static final String SUCCESSORS = "successors";
	public static final String EXTENDED_PROPERTIES = "extendedProperties";

	/**
	 * Declares every key get may return, in response order, with its type. Keys not listed are
	 * dropped from the package info output.
	 */
	private static final IDataMap typeMap = new IDataMap(
			new Object[][] { { PACKAGE_NAME, SUPPORTED_TYPE.STRING }, { "enabled", SUPPORTED_TYPE.BOOLEAN },
					{ "loadok", SUPPORTED_TYPE.STRING }, { "loaderr", SUPPORTED_TYPE.STRING },
					{ "loadwarning", SUPPORTED_TYPE.STRING }, { "startupServices", SUPPORTED_TYPE.STRING_ARRAY },
					{ "shutdownServices", SUPPORTED_TYPE.STRING_ARRAY },
					{ "replicationServices", SUPPORTED_TYPE.STRING_ARRAY }, { "version", SUPPORTED_TYPE.STRING },
					{ "build", SUPPORTED_TYPE.STRING }, { "description", SUPPORTED_TYPE.STRING },
					{ "patch_nums", SUPPORTED_TYPE.STRING }, { "jvm_version", SUPPORTED_TYPE.STRING },
					{ "publisher", SUPPORTED_TYPE.STRING }, { "time", SUPPORTED_TYPE.INTEGER },
					{ "listACL", SUPPORTED_TYPE.INTEGER }, { "patchlist", PackagePatchList.class },
					{ "loadedWithWarnings", SUPPORTED_TYPE.STRING_ARRAY }, { "notLoaded", SUPPORTED_TYPE.STRING },
					{ "successors", SUPPORTED_TYPE.STRING }, { "predecessors", SUPPORTED_TYPE.STRING },
					{ "subscribers", SUPPORTED_TYPE.STRING_ARRAY },
					{ EXTENDED_PROPERTIES, ExtendedProperties.class }, { "code", SUPPORTED_TYPE.STRING },
					{ MESSAGE, SUPPORTED_TYPE.STRING }, { "isProjectPackage", SUPPORTED_TYPE.BOOLEAN },
					{ "target_server_version", SUPPORTED_TYPE.STRING },
					{ "reloadWithDependentPackage", SUPPORTED_TYPE.STRING } });

	/**
	 * Field names and types of one patch-list entry.
	 */
	private static final IDataMap packagePatchListTypeMap = new IDataMap(
			new Object[][] { { "name", SUPPORTED_TYPE.STRING }, { "version", SUPPORTED_TYPE.STRING },
					{ "build", SUPPORTED_TYPE.STRING }, { "time", SUPPORTED_TYPE.STRING },
					{ "description", SUPPORTED_TYPE.STRING }, { "publisher", SUPPORTED_TYPE.STRING },
					{ "jvm_version", SUPPORTED_TYPE.STRING }, { "patch_nums", SUPPORTED_TYPE.STRING },
					{ "target_server_version", SUPPORTED_TYPE.STRING } });

	/**
	 * Runs the named service with the given pipeline and wraps its output in an IDataMap;
	 * exceptions from the service reach the caller unchanged.
	 */
	static IDataMap invoke(String interfaceName, String serviceName, IData input) throws Exception {
		return new IDataMap(Service.doInvoke(interfaceName, serviceName, input));
	}

}
