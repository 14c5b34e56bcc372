package com.zallador.is.admin.res.internal.cache;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

@Resource (
		tags = "caching"
)

public class CacheManagerResource {

	// Folder of the Integration Server services that every operation here invokes; each call
	// appends its own service name.
	protected final static String EHCACHE_FOLDER = "wm.server.ehcache.admin";

	@ResourceOperation(
			description = "Retrieves a cache manager.",
			method = "GET",
			url = "/admin/cachemanager/{cacheManagerName}",
			out = "com.zallador.is.admin.rec.cache.CacheManagerOut",
			expandable = true
	)

	public IDataMap get(IDataMap in) throws AdminAPIException {

		// cacheManagerName comes from the URL path and is required. expand decides whether caches
		// are returned as links or as full details.
		String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName");
		boolean expand = in.getAsBoolean("expand");

		try {
			IData inData = IDataFactory.create(new Object[][]{{"cacheManagerName", cmName}});
			IData outData = Service.doInvoke(EHCACHE_FOLDER, "getCacheManager", inData);
			IDataMap outCM = new IDataMap(outData);
			IDataMap fixedUpCM = modifyCacheManagerFields(outCM);

			// The presence of isInternal is taken as a successful lookup; otherwise the service's
			// message field becomes the error text.
			if (fixedUpCM.containsKey("isInternal")) {
				// Get the caches belonging to this cache manager and add to output.
				addCachesToOutput(cmName, expand, fixedUpCM);
			} else {
				throw new Exception(fixedUpCM.getAsString("message"));
			}

			return fixedUpCM;

		} catch (Exception e) {
			// Every failure here, including those from addCachesToOutput, is reported as HTTP 400
			// with the original cause attached.
			throw new AdminAPIException((e.getLocalizedMessage()), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	@ResourceOperation(
			description = "Retrieves all cache managers.",
			method = "GET",
			url = "/admin/cachemanager/",
			out = "com.zallador.is.admin.rec.cache.CacheManagers",
			expandable = true
	)

	public IDataMap list(IDataMap in) throws AdminAPIException {

		boolean expand = in.getAsBoolean("expand");

		IData result = null;
		try {
			result = Service.doInvoke(EHCACHE_FOLDER, "getCacheManagers", IDataFactory.create());
		} catch (Exception e) {
			// rethrow as API exception to give standard error response
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}

		// unpack the result from the service so we can format the output to meet APIs specification
		IDataMap resultMap = new IDataMap(result);
		IData[] pubCMs = resultMap.getAsIDataArray("publicCacheManagers");
		IData[] sysCMs = resultMap.getAsIDataArray("systemCacheManagers");

		// build output for APIs
		// Either short output (names and REST links) or expanded output.
		IDataMap output = new IDataMap();
		// process public cache managers
		IData[] pubArray = createCacheMgrOutputArray(pubCMs, expand);
		// Both keys are always present in the output, even when a group is empty.
		output.put("publicCacheManagers", pubArray);
		// process system cache managers
		IData[] sysArray = createCacheMgrOutputArray(sysCMs, expand);
		output.put("systemCacheManagers", sysArray);

		return output;
	}

	// Builds the output for one group of cache managers. When expanded, each entry costs a full
	// get call, which in turn invokes getCacheManager, getCaches and getCache once per cache.
	private IData[] createCacheMgrOutputArray(IData[] CMs, boolean expand) throws AdminAPIException {

		List<IData> cmList = new ArrayList<>();
		for (IData cM : CMs) {
			IDataMap cmMap = new IDataMap(cM);
			String cmName = cmMap.getAsNonEmptyString("cacheManagerName");
			if (expand) {
				// include all cache manager details and links to caches (expanded)
				IData inData = IDataFactory.create(new Object[][]{{"cacheManagerName", cmName}, {"expand", true}});
				// A failure for any one manager aborts the whole list with the exception from get.
				IDataMap expandedCM = get(new IDataMap(inData));
				cmList.add(expandedCM.getIData());
			} else {
				// return cache manager name and a link (shorthand)
				IData cmLink = AdminAPIUtils.makeLink(cmName, "admin", "cachemanager", cmName);
				cmList.add(cmLink);
			}
		}
		// reinstate the IData array
		IData cmArray[] = new IData[cmList.size()];
		return cmList.toArray(cmArray);
	}

	/**
	 * Used with "get cachemanager{cacheManagerName}"
	 * to append information about the caches managed by a cache manager.
	 */
	private static void addCachesToOutput(String cmName, boolean expand, IDataMap pipe) throws AdminAPIException {

		/* If there are caches, loop round and either display caches name and REST link
		(short description) or full details (expanded) */

		IData input = IDataFactory.create(new Object[][]{{"cacheManagerName", cmName}});
		try {
			IDataMap result = new IDataMap(Service.doInvoke(EHCACHE_FOLDER, "getCaches", input));

			IData[] caches = result.getAsIDataArray("caches");
			if (caches != null && caches.length > 0) {
				List<IData> cacheList = new ArrayList<>();
				for (IData cache : caches) {
					IDataMap cacheMap = new IDataMap(cache);
					String cacheName = cacheMap.getAsNonEmptyString("cacheName");
					if (expand) {
						// include all cache details in the output
						input = IDataFactory.create(new Object[][]{{"cacheManagerName", cmName}, {"cacheName", cacheName} });
						// The cache document is added as the service returns it, without the field
						// changes that modifyCacheManagerFields applies to cache managers.
						IData cacheData = Service.doInvoke(EHCACHE_FOLDER, "getCache", input);
						cacheList.add(cacheData);
					} else {
						// for the shorthand version return the cache name and a REST link
						IData cacheLink = AdminAPIUtils.makeLink(cacheName, "admin", "cachemanager", cmName, "cache", cacheName);
						cacheList.add(cacheLink);
					}
				}
				// reinstate the IData array
				IData[] cacheArray = new IData[cacheList.size()];
				cacheArray = cacheList.toArray(cacheArray);
				pipe.put("caches", cacheArray);
			}
		} catch (Exception e) {
			throw new AdminAPIException((e.getLocalizedMessage()), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	@ResourceOperation(
			description = "Creates a cache manager",
			method = "POST",
			url = "/admin/cachemanager/",
			in = "com.zallador.is.admin.rec.cache.CacheManagerIn",
			out = "com.zallador.is.admin.rec.cache.CacheManagerOut"
	)

	public IDataMap post(IDataMap in) throws AdminAPIException {
		// The name is read before the service call so the new manager can be fetched back and
		// returned in its stored form.
		String cmName = in.getAsNonEmptyString("cacheManagerName");
		try {
			IData result = Service.doInvoke(EHCACHE_FOLDER, "addCacheManager", in.getIData());
			// addCacheManager reports failure through a status document rather than by throwing,
			// so the result must be checked before the get call.
			handleCacheAdminServiceError(result);
			IDataMap getInput = new IDataMap("cacheManagerName", cmName);
			return get(getInput);

		} catch (AdminAPIException aae) {
			// just pass any AdminAPIExceptions (e.g. from handleCacheAdminServiceError) up the stack
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException((e.getLocalizedMessage()),
					HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}

	}

	@ResourceOperation(
			description = "Performs administrative actions on a cache manager.",
			method = "POST",
			url = "/admin/cachemanager/{cacheManagerName}",
			out = "com.zallador.is.admin.rec.cache.CacheManagerActionOut"
	)

	@Parameter(
			name = "action",
			description = "The action to take on a cache manager.",
			values = { "stop", "start", "restart" }
	)

	public IDataMap action(IDataMap in) throws AdminAPIException {
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		String cacheManagerName = in.getAsString("cacheManagerName");

		IData result = null;

		try {
			// The whole request document, including action, is forwarded to each service.
			if ("start".equals(action)) {
				result = Service.doInvoke(EHCACHE_FOLDER, "startCacheManager", in.getIData());
				handleCacheAdminServiceError(result);
			} else if ("restart".equals(action)) {
				result = Service.doInvoke(EHCACHE_FOLDER, "reloadCacheManager", in.getIData());
				handleCacheAdminServiceError(result);
			} else if ("stop".equals(action)) {
				result = Service.doInvoke(EHCACHE_FOLDER, "shutdownCacheManager", in.getIData());
				handleCacheAdminServiceError(result);
			} else {
				// Unknown actions raise 30.100, passing the parameter name, the given value and
				// the three accepted values as arguments.
				throw new AdminAPIException("30.100", new Object[]{
						"action",
						action,
						"stop",
						"start",
						"restart"
				}, HttpURLConnection.HTTP_BAD_REQUEST);
			}

			// return the status and message from the service
			IDataMap resultMap = new IDataMap(result);

			// Only status and message are returned; other fields of the service result are
			// dropped.
			final Object[][] out = {
					{"status", resultMap.getAsString("status") },
					{"message", resultMap.getAsString("message") }
			};
			return new IDataMap(out);

		} catch (Exception e) {
			// This also catches the unknown-action exception and the one from
			// handleCacheAdminServiceError, rewrapping both as 400 with their localized message.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}


	@ResourceOperation(
			description = "Replaces a cache manager.",
			method = "PUT",
			url="/admin/cachemanager/{cacheManagerName}",
			in = "com.zallador.is.admin.rec.cache.CacheManagerInUpdate",
			out = "com.zallador.is.admin.rec.cache.CacheManagerOut"
	)

	public IDataMap put(IDataMap in) throws AdminAPIException {
		String cmName = in.getAsNonEmptyString("cacheManagerName");
		try {
			// As in post, the stored manager is fetched back after the update so the response
			// matches a GET.
			IData result = Service.doInvoke(EHCACHE_FOLDER, "updateCacheManager", in.getIData());
			handleCacheAdminServiceError(result);
			IDataMap getInput = new IDataMap("cacheManagerName", cmName);
			return get(getInput);

		} catch (AdminAPIException aae) {
			// just pass any AdminAPIExceptions (e.g. from handleCacheAdminServiceError) up the stack
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException((e.getLocalizedMessage()),
					HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}

	}


	@ResourceOperation(
			description = "Updates a cache manager.",
			method = "PATCH",
			url = "/admin/cachemanager/{cacheManagerName}",
			in = "com.zallador.is.admin.rec.cache.CacheManagerInUpdate",
			out = "com.zallador.is.admin.rec.cache.CacheManagerOut"
	)

	public IDataMap patch(IDataMap in) throws AdminAPIException {

		// get fails with 400 for a name it cannot resolve, so put is never reached for such a
		// manager.
		IDataMap currentCacheMgr = get(in);

		// if values are being changed, replace them in the output map from get cache manager
		if (in.containsKey("tsaURL")) {
			currentCacheMgr.put("tsaURL", in.getAsString("tsaURL"));
		}
		if (in.containsKey("rejoin")) {
			currentCacheMgr.put("rejoin", in.getAsString("rejoin"));
		}
		return put(currentCacheMgr);
	}


	@ResourceOperation(
			description = "Deletes a cache manager and all caches contained in the cache manager.",
			method = "DELETE",
			url = "/admin/cachemanager/{cacheManagerName}"
	)

	public IDataMap delete(IDataMap in) throws AdminAPIException {
		String cmName = in.getAsNonEmptyString("cacheManagerName");

		try {
			IData inData = IDataFactory.create(new Object[][]{{"cacheManagerName", cmName}});
			// deleteCacheManager reports errors as documents, so the result must be checked rather
			// than relying on an exception.
			IData result = Service.doInvoke(EHCACHE_FOLDER, "deleteCacheManager", inData);
			// Errors are returned as documents
			handleCacheAdminServiceError(result);
		} catch (Exception e) {
			// rethrow as API exception to give standard error response
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
		// Success returns an empty document.
		return new IDataMap();
	}


	// Only a status of exactly "Error" counts as failure; any other status, or no status at all,
	// is treated as success.
	static void handleCacheAdminServiceError(IData result) throws AdminAPIException {

		// Unpack the document to check for expected values to indicate whether or not the call succeeded
		IDataMap resultMap = new IDataMap(result);
		if ("Error".equals(resultMap.getAsString("status"))) {
			String msg = resultMap.getAsString("message");
			throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}

	// Changes and returns the same map. isInternal must be converted here because get checks for
	// it right after this call.
	private IDataMap modifyCacheManagerFields(IDataMap cacheManager) {

		// Remove diskStorePath from output
		cacheManager.remove("diskStorePath");
		// convert rejoin and isInternal from string to boolean
		convertStringToBoolean(cacheManager, "rejoin");
		convertStringToBoolean(cacheManager, "isInternal");

		return cacheManager;
	}

		// Replaces the string value with its boolean reading; an absent key stays absent.
		private void convertStringToBoolean(IDataMap map, String key) {
			if (map.containsKey(key)) {
				boolean b = map.getAsBoolean(key);
				map.remove(key);
				map.put(key, b);
			}
		}
}
