/*
 * Exposes internal admin REST operations that create, read and update scaffoldings, agent
 * manifests and their assets. Each one forwards the request map to a server service in one of two
 * service folders and cuts the reply down to a fixed set of keys. Every call goes through invoke,
 * and most write operations first reject an empty payload through handleNoPayload; service
 * failures become an AdminAPIException with status 400. The two sync operations instead go through
 * performAsyncOrSyncOperation, which reports status to the cloud through sendEdgeStatusToCloud
 * around the work and turns a FAILURE result into a 500 after reporting UNKNOWN. The request map
 * is shared state on that path: status, result and message are written into it as the calls
 * proceed.
 */
package com.zallador.is.admin.res.scaffolding;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.scaffolding.ScaffoldingConstants;
import com.zallador.is.scaffolding.util.CloudUtils;
import com.zallador.is.scaffolding.util.MessageFactory;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;

/**
 * Registered as an internal resource. Every operation takes the request map and returns a new
 * IDataMap, and the class holds only constants.
 */
@Resource(name = "ScaffoldingResource", internal = true)
public class ScaffoldingResource {  // NOSONAR

	/**
	 * Service folder for generation and lookup (scaffolding, manifests, configurations, report)
	 * and for the services run by the sync path.
	 */
	public static final String SCAFFOLDING_GENERATION_FOLDER = "wm.client.scaffolding.scaffolding";
	/**
	 * Service folder for the update and delete services on assets, packages and git server
	 * information.
	 */
	public static final String SCAFFOLDING_ASSET_FOLDER = "wm.client.scaffolding.assets";

	/**
	 * Service that requestSync runs inside the generation folder through
	 * performAsyncOrSyncOperation.
	 */
	public static final String AGENT_REFRESH_SVC = "requestRefresh";

	public static final String GET_AGENT_MANIFEST_CONFIGURATIONS = "getBulkAgentManifestConfigurations";

	// Constants related to provision agent manifest
	public static final String SYNC_AGENT_MANIFEST = "syncAgentManifest";
	public static final String FALSE = "false";

	/**
	 * Used for every delegated service failure, whatever its cause, and for an empty payload.
	 */
	private static final int INPUT_FAIL  = 400;

	/**
	 * Used on the status-reporting sync path, both for a FAILURE result and for a failed UNKNOWN
	 * report.
	 */
	private static final int INTERNAL_FAIL  = 500;

	/**
	 * Returned by requestSync when CloudUtils says synchronization is not allowed.
	 */
	private static final int FORBIDDEN  =  403;

	@ResourceOperation(description = "Retrieves a scaffold for a project package if it exists.", method = "GET", url = "/admin/scaffolding/{projectPackageName}", internal = true, out = "com.zallador.is.admin.rec.scaffolding.ScaffoldingOut")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		String projectPackageName = AdminAPIUtils.getRequiredStrParam(in, "projectPackageName");
		// Only the required path variable is forwarded, in a fresh map, so no other input key
		// reaches getScaffolding.
		IDataMap inData = new IDataMap("projectPackageName", projectPackageName);
		try {
			IDataMap result = invoke(SCAFFOLDING_GENERATION_FOLDER, "getScaffolding", inData);
			// The whole service reply is returned in a new map without trimming, unlike the write
			// operations.
			return new IDataMap(result);
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@Deprecated(since = "10.16.5", forRemoval = true)
	@ResourceOperation(description = "Generates a Scaffold and persists it.", method = "POST", url = "/admin/scaffolding", internal = true, in = "com.zallador.is.admin.rec.scaffolding.ScaffoldingFileGenerationIn", out = "com.zallador.is.admin.rec.scaffolding.ScaffoldingFileGenerationOut")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			// The full request map is forwarded. Only message, date and scaffoldingLocation
			// survive in the response.
			IDataMap result = invoke(SCAFFOLDING_GENERATION_FOLDER, "generateWorkflowScaffolding", in);
			return adminApiResponseWithDateAndScaffoldingLocation(result);
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	
	@Deprecated(since = "10.16.5", forRemoval = true)
	@ResourceOperation(description = "Generates a Scaffold for a project and persists it.", method = "POST", url = "/admin/projectScaffolding", internal = true, in = "com.zallador.is.admin.rec.scaffolding.ScaffoldingProjectIn", out = "com.zallador.is.admin.rec.scaffolding.ScaffoldingFileGenerationOut")
	public IDataMap postProject(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			IDataMap result = invoke(SCAFFOLDING_GENERATION_FOLDER, "generateProjectScaffolding", in);
			return adminApiResponseWithDateAndScaffoldingLocation(result);
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@Deprecated(since = "10.16.5", forRemoval = true)   
	@ResourceOperation(description = "Generates an agent manifest and persists it.", method = "POST", internal = true, url = "/admin/scaffolding/agentManifest", in = "com.zallador.is.admin.rec.scaffolding.AgentManifestIn", out = "com.zallador.is.admin.rec.scaffolding.AgentManifestOut")
	public IDataMap agentManifest(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			IDataMap result = invoke(SCAFFOLDING_GENERATION_FOLDER, "generateAgentManifest", in);
			// The reply is cut to these four keys, and any other fields the service returns are
			// dropped.
			return IDataMap.of("message", result.getAsNonEmptyString("message"),
					"date", result.getAsNonEmptyString("date"),
                    "agentId", result.getAsNonEmptyString("agentId"),
					"manifestLocation", result.getAsNonEmptyString("manifestLocation"));
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@Deprecated(since = "10.16.5", forRemoval = true)
	@ResourceOperation(description = "Generates an agent manifest for a project and persists it.", method = "POST", internal = true, url = "/admin/projectScaffolding/agentManifest", in = "com.zallador.is.admin.rec.scaffolding.AgentManifestProjectIn", out = "com.zallador.is.admin.rec.scaffolding.AgentManifestOut")
	public IDataMap agentManifestProject(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			IDataMap result = invoke(SCAFFOLDING_GENERATION_FOLDER, "generateAgentManifestForProjects", in);
			return IDataMap.of("message", result.getAsNonEmptyString("message"),
					"date", result.getAsNonEmptyString("date"),
                    "agentId", result.getAsNonEmptyString("agentId"),
					"manifestLocation", result.getAsNonEmptyString("manifestLocation"));
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@ResourceOperation(description = "Posts updates to an asset in a scaffolding.", method = "POST", internal = true, url = "/admin/scaffolding/asset", in = "com.zallador.is.admin.rec.scaffolding.ScaffoldingAssetIn", out = "com.zallador.is.admin.rec.scaffolding.ScaffoldingAssetOut")
	public IDataMap scaffoldingAsset(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			// Asset-level updates go to the asset folder, not the generation folder, but reply in
			// the same three-key scaffolding shape.
			IDataMap result = invoke(SCAFFOLDING_ASSET_FOLDER, "updateAssetInScaffolding", in);
			return adminApiResponseWithDateAndScaffoldingLocation(result);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@ResourceOperation(description = "Posts updates to an asset in an agent manifest.", method = "POST", internal = true, url = "/admin/scaffolding/agentManifest/asset", in = "com.zallador.is.admin.rec.scaffolding.ManifestAssetIn", out = "com.zallador.is.admin.rec.scaffolding.ManifestAssetOut")
	public IDataMap manifestAsset(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			IDataMap result = invoke(SCAFFOLDING_ASSET_FOLDER, "updateAssetInManifest", in);
			// Manifest asset replies carry agentId and agentGroup in place of a scaffolding
			// location. manifestAssetDelete returns the same four keys.
			return IDataMap.of("message", result.getAsNonEmptyString("message"),
					"date", result.getAsNonEmptyString("date"),
					"agentId", result.getAsNonEmptyString("agentId"),
					"agentGroup", result.getAsNonEmptyString("agentGroup"));
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@ResourceOperation(description = "Deletes an asset from an agent manifest.", method = "DELETE", internal = true, url = "/admin/scaffolding/agentManifest/asset", in = "com.zallador.is.admin.rec.scaffolding.ManifestAssetDeleteIn", out = "com.zallador.is.admin.rec.scaffolding.ManifestAssetOut")
	public IDataMap manifestAssetDelete(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			IDataMap result = invoke(SCAFFOLDING_ASSET_FOLDER, "deleteAssetInManifest", in);
			return IDataMap.of("message", result.getAsNonEmptyString("message"),
					"date", result.getAsNonEmptyString("date"),
					"agentId", result.getAsNonEmptyString("agentId"),
					"agentGroup", result.getAsNonEmptyString("agentGroup"));
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}
	
	@ResourceOperation(description = "Posts updates to packages in a scaffolding.", method = "POST", internal = true, url = "/admin/scaffolding/package", in = "com.zallador.is.admin.rec.scaffolding.ScaffoldingProjectIn", out = "com.zallador.is.admin.rec.scaffolding.ScaffoldingFileGenerationOut")
	public IDataMap updatePackages(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			// Package updates, package removal and git updates all reuse the three-key scaffolding
			// response.
			IDataMap result = invoke(SCAFFOLDING_ASSET_FOLDER, "updateScaffoldingPackages", in);
			return adminApiResponseWithDateAndScaffoldingLocation(result);
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@ResourceOperation(description = "Removes packages from a scaffolding.", method = "DELETE", internal = true, url = "/admin/scaffolding/package", in = "com.zallador.is.admin.rec.scaffolding.RemovePackagesIn", out = "com.zallador.is.admin.rec.scaffolding.ScaffoldingFileGenerationOut")
	public IDataMap removePackages(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			IDataMap result = invoke(SCAFFOLDING_ASSET_FOLDER, "removeScaffoldingPackages", in);
			return adminApiResponseWithDateAndScaffoldingLocation(result);
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@ResourceOperation(description = "Propagates updates for git server information in scaffoldings and manifests.", method = "POST", internal = true, url = "/admin/scaffolding/git", in = "com.zallador.is.admin.rec.scaffolding.CloudGitServerIn", out = "com.zallador.is.admin.rec.scaffolding.CloudGitServerOut")
	public IDataMap updateGitServerInfo(IDataMap in) throws AdminAPIException {
		handleNoPayload(in);
		try {
			IDataMap result = invoke(SCAFFOLDING_ASSET_FOLDER, "updateGitServerInformation", in);
			return adminApiResponseWithDateAndScaffoldingLocation(result);
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	@ResourceOperation(description = "Initiates edge server refresh.", method = "POST", internal = true, url = "/admin/scaffolding/sync", in = "com.zallador.is.admin.rec.scaffolding.RefreshRequestIn", out = "com.zallador.is.admin.rec.scaffolding.RefreshRequestOut")
	public IDataMap requestSync(IDataMap in) throws AdminAPIException {

		handleNoPayload(in);
		// Checks run in order: non-empty payload, then permission, then the agentManifest value.
		// Only after all three does any status get reported.
		if (CloudUtils.isSynchronizationAllowed()) {
			// An absent agentManifest key passes. A key that is present but for which
			// getAsNonEmptyString yields null is rejected with 400 (30.950).
			if (in.containsKey("agentManifest") && in.getAsNonEmptyString("agentManifest") == null) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.950"), INPUT_FAIL);
			}
			return performAsyncOrSyncOperation(in, AGENT_REFRESH_SVC);
		}
		// The exception is created with 403 and wrapped again with the same status, so the caller
		// sees 403, not the usual 400.
		Exception e  =  new AdminAPIException(AdminAPIUtils.formatMessage("30.951"), FORBIDDEN);
		throw AdminAPIUtils.newAdminAPIException(e, FORBIDDEN, false);
	}
	
	@ResourceOperation(description = "Retrieves configurations for an agentId in agentManifest on cloud. This operation is meaningful for IS running as pie.origin on cloud.", method = "GET", internal = true, url = "/admin/agentmanifest/configuration", out = "com.zallador.is.admin.rec.manifest.ConfigurationResponse")
	@Parameters({
		@Parameter(name = "agentId", description = "Uniquely identifies an IS instance on cloud."),
		@Parameter(name = "assetType", description = "Asset Type for the configuration in agent Manifest.", values = { "artConnection", "jdbc", "jdbcfunc" }),
		@Parameter(name = "filterOn", description = "Additional Filter Criteria for the asset Type. For instance, name of the database."),
		@Parameter(name = "ignoreEmptyValues", description = "When set to true, empty Edge runtime configurations are not returned. False returns all Edge runtime configurations.", type = "boolean", defaultValue = "false"),
	})
	public IDataMap getBulkAgentManifestConfigurations(IDataMap in) throws AdminAPIException {
		try {
			// The whole input, including the optional assetType, filterOn and ignoreEmptyValues
			// filters, goes to the service unchanged.
			IDataMap result = invoke(SCAFFOLDING_GENERATION_FOLDER, GET_AGENT_MANIFEST_CONFIGURATIONS, in);
			// The response starts with only result, and exactly one more key is added depending on
			// the outcome.
			IDataMap newRes  =  IDataMap.of("result", result.getAsNonEmptyString("result"));
			if(newRes.get("result").equals(ScaffoldingConstants.Result.SUCCESS.toString())) {
				// No agentId means every agent is wanted, so allConfigurations is copied. With
				// agentId=edge1, the response holds result plus configurations instead.
				if(in.get("agentId") == null) {
					newRes.put("allConfigurations", result.get("allConfigurations"));
				} else {
					newRes.put("configurations", result.get("configurations"));
				}
			} else {
				// On any result other than SUCCESS, only the service's message is passed back.
				newRes.put("message", result.get("message"));
			}
			return newRes;
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}

	/**
	 * {@code GET /admin/agentmanifest/report} : retrieves the provisioning report.
	 * 
	 * @param in - input {@link IDataMap}
	 * @return Result instance of {@link IDataMap}
	 * @throws AdminAPIException operation specific exception
	 */
	@ResourceOperation(description = "Retrieves provisioning report", method = "GET", internal = true, url = "/admin/agentmanifest/report", out = "com.zallador.is.admin.rec.manifest.ReportResponse")
	public IDataMap getProvisioningReport(IDataMap in) throws AdminAPIException {
		try {
			// The report is returned in full, untrimmed.
			return new IDataMap(invoke(SCAFFOLDING_GENERATION_FOLDER, "getProvisioningReport", in));
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, INPUT_FAIL, false);
		}
	}
	
	/**
	 * {@code POST /admin/agentmanifest/sync} :   {@code syncAgentManifest} operation
	 * <p>
	 * Triggers generation/update of an agent manifest and synchronizes it
	 * between the default and edge agents, either synchronously or, when
	 * {@code async} is true, in a separate thread.
	 * 
	 * @param in - input {@link IDataMap}
	 * @return Result instance of {@link IDataMap}
	 * @throws AdminAPIException operation specific exception
	 */
	@ResourceOperation(description = "Generates/updates an agent manifest and synchronizes it between the default and edge agents.", method = "POST", internal = true, url = "/admin/agentmanifest/sync", in = "com.zallador.is.admin.rec.manifest.SyncRequest", out = "com.zallador.is.admin.rec.manifest.SyncResponse")
	public IDataMap syncAgentManifest(IDataMap in) throws AdminAPIException {
		// There is no empty-payload check here. An empty map has no async key, so it takes the
		// synchronous path.
		return performAsyncOrSyncOperation(in, SYNC_AGENT_MANIFEST);
	}

	private static void handleNoPayload(IDataMap in) throws AdminAPIException {
		// Rejects with 400 (30.183) before any service or status call is made.
		if (in.isEmpty()) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.183"), INPUT_FAIL);
		}
	}

	/**
	 * Reports UNKNOWN for a failed run by writing the status into the request map. If that report
	 * itself fails, the response message is replaced by 30.947 with the reporting error, and the
	 * thrown 500 carries that text rather than the earlier message.
	 */
	private void pingUnknownToCTPAndUpdateResponse(IDataMap in, IDataMap adminApiResponse) throws AdminAPIException {
		in.put("status", ScaffoldingConstants.Status.UNKNOWN);
		try {
			invoke("wm.client.integrationlive.account", "sendEdgeStatusToCloud", in);
		} catch (Exception ex) {
			adminApiResponse.put("message", AdminAPIUtils.formatMessage("30.947", ex.getMessage()));
			AdminAPIException e  =  new AdminAPIException(adminApiResponse.getAsString("message"), INTERNAL_FAIL);
			throw AdminAPIUtils.newAdminAPIException(e, INTERNAL_FAIL, false);
		}
	}

	/**
	 * Chooses how to run serviceName from the async input, collects result and message into a new
	 * response map, and converts any FAILURE into an UNKNOWN status report followed by a 500.
	 */
	private IDataMap performAsyncOrSyncOperation(IDataMap in, String serviceName) throws AdminAPIException {
		String result;
		String message;

		IDataMap responseData = IDataMap.of();
		try {
			Object asyncValue = in.get("async");
			// A non-null, non-Boolean value is refused without running anything. For example,
			// async given as the String "true" yields FAILURE with message 79, which then leads to
			// the UNKNOWN report and the throw below.
			if (asyncValue != null && !(asyncValue instanceof Boolean)) {
				responseData = IDataMap.of("result", ScaffoldingConstants.Result.FAILURE.toString(), "message",  MessageFactory.formatMessage(79));
			} else if (asyncValue instanceof Boolean && (boolean) asyncValue) {
				performAsyncOperation(in, serviceName);
				saveResultMessage(responseData, ScaffoldingConstants.Result.SUCCESS.toString(), AdminAPIUtils.formatMessage("30.948"));
			} else {
				// A missing async or Boolean false runs the work inline, so the caller waits for
				// the service and both status reports.
				performSyncOperation(in, serviceName);
				// result and message are read back from the request map, not from any service
				// reply, because performSyncOperation discards what invoke returns.
				result = in.getAsNonEmptyString("result");
				message = in.getAsNonEmptyString("message");
				saveResultMessage(responseData, result, message);
			}
		} catch (Exception e) {
			AdminAPILogUtil.error(e);
			saveResultMessage(responseData, ScaffoldingConstants.Result.FAILURE.toString(), AdminAPIUtils.formatMessage("30.947", e.getMessage()));
		}

		// This single check covers all three branches. SUCCESS or any other result returns
		// normally, while FAILURE first reports UNKNOWN and then throws.
		if (ScaffoldingConstants.Result.FAILURE.toString().equals(responseData.getAsNonEmptyString("result"))) {
			pingUnknownToCTPAndUpdateResponse(in, responseData);
			// The exception is built with 500 from the message already stored in the response, so
			// the message the client sees is the one chosen above.
			AdminAPIException e  =  new AdminAPIException(responseData.getAsString("message"), INTERNAL_FAIL);
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}

		return responseData;
	}

	/**
	 * Sends RUNNING, runs the service, then sends DONE. If the service or the first report throws,
	 * DONE is never sent and the exception goes to the caller's catch.
	 */
	private void performSyncOperation(IDataMap in, String serviceName) throws Exception {
		in.put("status", ScaffoldingConstants.Status.RUNNING);
		invoke("wm.client.integrationlive.account", "sendEdgeStatusToCloud", in);

		// The return value is dropped, so any output the caller needs must come from the request
		// map itself.
		invoke(SCAFFOLDING_GENERATION_FOLDER, serviceName, in);

		in.put("status", ScaffoldingConstants.Status.DONE);
		invoke("wm.client.integrationlive.account", "sendEdgeStatusToCloud", in);
	}

	/**
	 * Reports RUNNING, starts the service on a separate thread, then reports PROVISIONING. No DONE
	 * is sent here. An InterruptedException is also recorded in the input map; every exception reaches
	 * the caller's catch and becomes a FAILURE.
	 */
	private void performAsyncOperation(IDataMap in, String serviceName) throws Exception {
		try {

			in.put("status", ScaffoldingConstants.Status.RUNNING);
			invoke("wm.client.integrationlive.account", "sendEdgeStatusToCloud", in);

			Service.doThreadInvoke(SCAFFOLDING_GENERATION_FOLDER, serviceName, in.getIData());

			in.put("status", ScaffoldingConstants.Status.PROVISIONING);
			invoke("wm.client.integrationlive.account", "sendEdgeStatusToCloud", in);

			// These result keys go into the request map. The caller writes its own SUCCESS into
			// the separate response map.
			saveResultMessage(in, ScaffoldingConstants.Result.SUCCESS.toString(), AdminAPIUtils.formatMessage("30.948"));
		} catch (InterruptedException ie) {
			saveResultMessage(in, ScaffoldingConstants.Result.FAILURE.toString(), AdminAPIUtils.formatMessage("30.949", ie.getMessage()));
			throw ie;
		}
	}

	/**
	 * Builds the common write-operation response from exactly message, date and
	 * scaffoldingLocation. Every other key in the reply is discarded.
	 */
	private IDataMap adminApiResponseWithDateAndScaffoldingLocation(IDataMap result) {
		return IDataMap.of("message", result.getAsNonEmptyString("message"),
				"date", result.getAsNonEmptyString("date"),
				"scaffoldingLocation", result.getAsNonEmptyString("scaffoldingLocation"));
	}

	/**
	 * Every service call in this resource, including status reports, goes through here: it passes
	 * the map's IData to Service.doInvoke and wraps the returned data in a new IDataMap. It is
	 * package-visible and static.
	 */
	static IDataMap invoke(String interfaceName, String serviceName, IDataMap input) throws Exception {
		return new IDataMap(Service.doInvoke(interfaceName, serviceName, input.getIData()));
	}

	/**
	 * Overwrites both keys. It is used on the response map and on the request map alike, so
	 * earlier result and message values are replaced.
	 */
	static void saveResultMessage(IDataMap dataMap, String result, String message) {
		dataMap.put("result", result);
		dataMap.put("message", message);
	}

}
