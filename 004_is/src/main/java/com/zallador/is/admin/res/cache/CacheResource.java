/*
 * Exposes the Cache admin resource, mapping GET, POST, PUT, PATCH and DELETE requests for one
 * cache manager's caches onto services in wm.server.ehcache.admin through Service.doInvoke. The
 * get, list, patch and delete operations and the shared add/update helper first call
 * CacheManagerResource.get so an unknown manager fails before any cache service runs. Reads go
 * through getCache, which fetches a cache, normalizes it with modifyCacheFields and rejects
 * responses that lack timeToLiveSeconds. Writes run validateCacheInputs, invoke addCache or
 * updateCache, pass the result to CacheManagerResource.handleCacheAdminServiceError and then
 * re-read the cache so the caller receives its stored state.
 */
package com.zallador.is.admin.res.cache;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements the resource Cache.
 * 
 * resTags caching
 */
@Resource(name = "Cache", tags = "caching")
public class CacheResource {

    /**
     * Required names are read outside the try, so failures there are not remapped; any exception
     * inside the try, including a missing manager or missing cache, is turned into HTTP 404 by
     * newAdminAPIException(e, HTTP_NOT_FOUND, false).
     */
    @ResourceOperation(description = "Retrieves the requested cache.",
            method = "GET",
            url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}",
            out = "com.zallador.is.admin.rec.cache.CacheOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName");
        String cName = AdminAPIUtils.getRequiredStrParam(in, "cacheName");
        try {
            //throw exc if cache manager is not found
            new CacheManagerResource().get(in);

            // getCache already throws when the response has no timeToLiveSeconds, and that
            // exception reaches the catch below as a 404.
            IData outData = getCache(cmName, cName);
            IDataMap outCache = new IDataMap(outData);
            throwExIfNoCache(outCache);
            return outCache;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, HttpURLConnection.HTTP_NOT_FOUND, false);
        }
    }

    /**
     * With expand set, each cache is fetched in full by its own getCache call; otherwise each
     * entry is a link built from path segments, so manager "cm1" holding caches "a" and "b" yields
     * links for admin/cachemanager/cm1/cache/a and admin/cachemanager/cm1/cache/b.
     */
    @ResourceOperation(description = "Retrieves all caches for the requested cache manager.",
            method = "GET",
            url = "/admin/cachemanager/{cacheManagerName}/cache",
            out = "com.zallador.is.admin.rec.cache.Caches")
    public IDataMap list(IDataMap in) throws AdminAPIException {
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName");
        boolean expand = in.getAsBoolean("expand");

        // The getCaches service receives only the manager name, not the other request keys such as
        // expand.
        IData input = IDataFactory.create(new Object[][]{{"cacheManagerName", cmName}});
        try {
            //throw exc if cache manager is not found
            new CacheManagerResource().get(in);

            IDataMap result = new IDataMap(Service.doInvoke(
                    "wm.server.ehcache.admin", "getCaches", input));
            IData[] caches = result.getAsIDataArray("caches");

            // A null caches array means the manager has no caches; control then falls through to
            // the empty-result path below.
            if (caches != null) {
                List<IData> cacheList = new ArrayList<IData>();
                for (IData cache : caches) {
                    IDataMap cacheMap = new IDataMap(cache);
                    String cName = cacheMap.getAsNonEmptyString("cacheName");
                    if (expand) {
                        IData cacheData = getCache(cmName, cName);
                        cacheList.add(cacheData);
                    } else {
                        IData cacheLink = AdminAPIUtils.makeLink(
                                cName, "admin", "cachemanager", cmName, "cache", cName);
                        cacheList.add(cacheLink);
                    }
                }
                // The presized array lets toArray fill it in place and return it with the list's
                // order preserved.
                IData[] cacheArray = new IData[cacheList.size()];
                cacheArray = cacheList.toArray(cacheArray);
                return new IDataMap("caches", cacheArray);
            }

            //There are no caches in the cache manager
            //Call cache manager get, just to check whether the cache mgr is alive or not
            IDataMap cmIn = new IDataMap(new Object[][]{{"cacheManagerName", cmName}});
            // cmIn carries only the manager name, so this check runs with none of the original
            // request keys.
            new CacheManagerResource().get(cmIn);
            return new IDataMap("caches", new IData[0]);
        } catch (Exception e) {
            // Unlike get, no status is forced here; a failing getCache in expand mode is reported
            // with whatever status newAdminAPIException derives from the exception.
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Validation runs before the manager check or any service call, so a malformed body is
     * rejected without touching the cache manager.
     */
    @ResourceOperation(description = "Creates a cache.",
            method = "POST",
            url = "/admin/cachemanager/{cacheManagerName}/cache",
            in = "com.zallador.is.admin.rec.cache.CacheIn",
            out = "com.zallador.is.admin.rec.cache.CacheOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
        validateCacheInputs(in);
        return addUpdateCache(in, "addCache");
    }

    /**
     * The body is validated as given and sent whole to updateCache, so it replaces the cache
     * settings instead of being merged with the current ones as patch does.
     */
    @ResourceOperation(description = "Replaces a cache.",
            method = "PUT",
            url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}",
            in = "com.zallador.is.admin.rec.cache.CacheInUpdate",
            out = "com.zallador.is.admin.rec.cache.CacheOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        validateCacheInputs(in);
        return addUpdateCache(in, "updateCache");
    }

    /**
     * Reads the current cache, overlays the request's keys and sends the merged document to
     * updateCache, so fields absent from the request keep their current values.
     */
    @ResourceOperation(description = "Updates a cache.",
            method = "PATCH",
            url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}",
            in = "com.zallador.is.admin.rec.cache.CacheInUpdate",
            out = "com.zallador.is.admin.rec.cache.CacheOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName");
        String cName = AdminAPIUtils.getRequiredStrParam(in, "cacheName");
        try {
            //throw exc if cache manager is not found
            new CacheManagerResource().get(in);

            //take the output of getCache, merge it with the values in the patch
            //and send it out to wm.server.ehcache.admin.updateCache

            IData cache = getCache(cmName, cName);
            IDataMap cacheToUpdate = new IDataMap(cache);
            throwExIfNoCache(cacheToUpdate);

            // The identity keys and the read-only flags isInternal and cacheManagerAlive are never
            // copied, so a request cannot rename the cache or change those flags; for input
            // {cacheManagerName: cm, cacheName: c, timeToLiveSeconds: "60"} only timeToLiveSeconds
            // is replaced.
            Set<String> keys = in.keySet();
            for (String key : keys) {
                if (!"cacheManagerName".equals(key) && !"cacheName".equals(key) && !"isInternal".equals(key) && !"cacheManagerAlive".equals(key)) {
                    cacheToUpdate.put(key, in.get(key));
                }
            }

            //now validate the input for update
            validateCacheInputs(cacheToUpdate);

            IData updateData = cacheToUpdate.getIData();
            IData result = Service.doInvoke(
                    "wm.server.ehcache.admin", "updateCache", updateData);
            CacheManagerResource.handleCacheAdminServiceError(result);

            return new IDataMap(getCache(cmName, cName));

        } catch (Exception e) {
            // Request keys other than message are stripped from the input before the exception is
            // built.
            AdminAPIUtils.removeExcept(in, "message");
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * No required-name checks happen here; the whole request document is passed to deleteCache and
     * an empty document is returned on success.
     */
    @ResourceOperation(description = "Deletes a cache and discards all data in the cache.",
            method = "DELETE",
            url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {
        try {
            //throw exc if cache manager is not found
            new CacheManagerResource().get(in);

            IData result = Service.doInvoke(
                    "wm.server.ehcache.admin", "deleteCache", in.getIData());
            CacheManagerResource.handleCacheAdminServiceError(result);
            return new IDataMap(); //an empty document
        } catch (Exception e) {
            // Clearing the input leaves none of the request keys alongside the error.
            in.clear(); //remove remaining inputs, if any
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Shared by post and put, with svcName choosing addCache or updateCache; the returned document
     * is a fresh getCache read, so it also fails with not found if the cache cannot be read back.
     */
    private IDataMap addUpdateCache(IDataMap in, String svcName) throws AdminAPIException {
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName");
        String cName = AdminAPIUtils.getRequiredStrParam(in, "cacheName");
        try {
            //throw exc if cache manager is not found
            new CacheManagerResource().get(in);

            IData result = Service.doInvoke(
                    "wm.server.ehcache.admin", svcName, in.getIData());
            CacheManagerResource.handleCacheAdminServiceError(result);

            return new IDataMap(getCache(cmName, cName));

        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Because cacheName is echoed from the input, only timeToLiveSeconds signals that the service
     * actually returned a cache; without it a 404 carrying message 30.175 with the cache and
     * manager names is thrown.
     */
    private void throwExIfNoCache(IDataMap data) throws AdminAPIException {
        //cacheName would be in both input and output, so check for timeToLiveSeconds
        if (!data.containsKey("timeToLiveSeconds")) {
            String cmName = data.getAsNonEmptyString("cacheManagerName");
            String cName = data.getAsNonEmptyString("cacheName");
            String msg = AdminAPIUtils.formatMessage(
                    "30.175", cName, cmName);
            throw new AdminAPIException(msg, HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

    //This might throw a not found exception
    IData getCache(String cmName, String cName) throws Exception {
        // The service input holds only the two names; the normalized view is what gets checked by
        // throwExIfNoCache, while the service response is what the method returns.
        IData inData = IDataFactory.create(new Object[][]{
                {"cacheManagerName", cmName}, {"cacheName", cName}
        });
        IData response = Service.doInvoke(
                "wm.server.ehcache.admin", "getCache", inData);
        IData fixedUpResponse = modifyCacheFields(response);
        throwExIfNoCache(new IDataMap(fixedUpResponse));
        return response;
    }

    /**
     * The order matters: the persistence strategy is derived before hideCacheFields removes
     * diskPersistent and overflowToDisk, which convertOldFieldsToStrategy reads; reversed, every
     * cache would fall through to the later branches.
     */
    private IData modifyCacheFields(IData cache) {
        convertStringsToBooleans(cache);
        IDataMap cacheMap = new IDataMap(cache);
        convertOldFieldsToStrategy(cacheMap);
        hideCacheFields(cacheMap);
        return cacheMap.getIData();
    }

    /**
     * Converts flags at three levels: the cache itself, terracottaConfiguration and its nested
     * nonStopConfiguration, skipping a nested level whose value is null; each cursor is destroyed
     * after use.
     */
    private void convertStringsToBooleans(IData cache) {
        IDataCursor cur = cache.getCursor();

        AdminAPIUtils.convertStringToBoolean(cur, "logging");
        AdminAPIUtils.convertStringToBoolean(cur, "clearOnFlush");
        AdminAPIUtils.convertStringToBoolean(cur, "copyOnRead");
        AdminAPIUtils.convertStringToBoolean(cur, "copyOnWrite");
        AdminAPIUtils.convertStringToBoolean(cur, "overflowToDisk");
        AdminAPIUtils.convertStringToBoolean(cur, "diskPersistent");
        AdminAPIUtils.convertStringToBoolean(cur, "overflowToOffHeap");
        AdminAPIUtils.convertStringToBoolean(cur, "isInternal");
        AdminAPIUtils.convertStringToBoolean(cur, "cacheManagerAlive");

        if (cur.first("terracottaConfiguration")) {
            IData tcData = (IData) cur.getValue();
            if (tcData != null) {
                IDataCursor tcCur = tcData.getCursor();
                AdminAPIUtils.convertStringToBoolean(tcCur, "clustered");
                AdminAPIUtils.convertStringToBoolean(tcCur, "synchronousWrites");

                if (tcCur.first("nonStopConfiguration")) {
                    IData nsData = (IData) tcCur.getValue();
                    if (nsData != null) {
                        IDataCursor nsCur = nsData.getCursor();
                        AdminAPIUtils.convertStringToBoolean(nsCur, "enabled");
                        AdminAPIUtils.convertStringToBoolean(nsCur, "immediateTimeout");
                        nsCur.destroy();
                    }
                }
                tcCur.destroy();
            }
        }
        cur.destroy();
    }

    /**
     * Precedence is diskPersistent, then overflowToDisk, then a clustered terracottaConfiguration;
     * for example diskPersistent and overflowToDisk both true gives localRestartable, and a
     * terracottaConfiguration with clustered false gives none.
     */
    private void convertOldFieldsToStrategy(IDataMap cacheMap) {
        IDataMap tcMap = cacheMap.getAsIDataMap("terracottaConfiguration");

        if (cacheMap.getAsBoolean("diskPersistent")) {
            cacheMap.put("persistenceStrategy", "localRestartable");
        } else if (cacheMap.getAsBoolean("overflowToDisk")) {
            cacheMap.put("persistenceStrategy", "localTempSwap");
        } else if (tcMap != null) {
            if (tcMap.getAsBoolean("clustered")) {
                cacheMap.put("persistenceStrategy", "distributed");
            } else {
                cacheMap.put("persistenceStrategy", "none");
            }
        } else {
            cacheMap.put("persistenceStrategy", "none");
        }
    }

    /**
     * Removes settings the resource does not expose, including the two flags now represented by
     * persistenceStrategy.
     */
    private void hideCacheFields(IDataMap cacheMap) {
        cacheMap.remove("diskAccessStripes");
        cacheMap.remove("diskStorePath");
        cacheMap.remove("memoryStoreEvictionPolicy");
        cacheMap.remove("diskExpiryThreadIntervalSeconds");
        cacheMap.remove("diskSpoolBufferSizeMB");
        cacheMap.remove("eternal");
        cacheMap.remove("cacheLoaderTimeoutMillis");
        cacheMap.remove("diskPersistent"); //superseded by persistenceStrategy
        cacheMap.remove("overflowToDisk"); //superseded by persistenceStrategy
        // The timeout behavior keys are removed from the nested nonStopConfiguration document
        // through a wrapper around it.
        IData nonStopConfig = (IData) cacheMap.getNested(new Object[]{"terracottaConfiguration", "nonStopConfiguration"});
        IDataMap nonStopConfigMap = new IDataMap(nonStopConfig);
        nonStopConfigMap.remove("timeoutBehaviorProperties");
        nonStopConfigMap.remove("timeoutBehaviorPropertySeparator");
    }

    /**
     * Enforces the input rules for create, replace and the merged patch document; every rejection
     * here is an HTTP 400.
     */
    private void validateCacheInputs(IDataMap cache) throws AdminAPIException {
        String cName = AdminAPIUtils.getRequiredStrParam(cache, "cacheName");
        String maxElStr = AdminAPIUtils.getRequiredStrParam(cache, "maxElementsInMemory");

        // A cache name that CacheManagerUtil reports as containing special characters is rejected
        // with message 30.171.
        if (CacheManagerUtil.nameContainsSpecialChars(cName)) {
            String msg = AdminAPIUtils.formatMessage("30.171");
            throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // maxElementsInMemory must be present and an integer; the other numeric settings are
        // checked only if supplied.
        Validator.validateInteger(maxElStr, "maxElementsInMemory", false);
        Validator.validateOptionalInteger(cache, "timeToLiveSeconds", false);
        Validator.validateOptionalInteger(cache, "timeToIdleSeconds", false);
        Validator.validateOptionalInteger(cache, "maxEntriesLocalDisk", false);
        Validator.validateOptionalInteger(cache, "diskExpiryThreadIntervalSeconds", true);
        Validator.validateOptionalInteger(cache, "diskSpoolBufferSizeMB", true);
        Validator.validateOptionalInteger(cache, "maxMemoryOffHeap", false);
        Validator.validateOptionalInteger(cache, "cacheLoaderTimeoutMillis", false);

        // With overflowToOffHeap true, maxMemoryOffHeap is checked again with the third argument
        // true instead of false.
        if (cache.getAsBoolean("overflowToOffHeap")) {
            String str = cache.getAsNonEmptyString("maxMemoryOffHeap");
            Validator.validateInteger(str, "maxMemoryOffHeap", true);
        }

        //invalid combination for overflowToDisk
        if (cache.getAsBoolean("overflowToDisk") && cache.getAsBoolean("diskPersistent")) {
            String msg = AdminAPIUtils.formatMessage("30.174",
                    "overflowToDisk", "diskPersistent", "true");
            throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
        }

        IData tcConfig = cache.getAsIData("terracottaConfiguration");
        // With a terracottaConfiguration present, maxEntriesInCache is validated and any
        // validation failure is rethrown as message 30.172 naming the cache.
        if (tcConfig != null) {
            String str = cache.getAsNonEmptyString("maxEntriesInCache");
            try {
                Validator.validateInteger(str, "maxEntriesInCache", true);
            } catch (AdminAPIException e) {
                String msg = AdminAPIUtils.formatMessage("30.172",
                        cName, "maxEntriesInCache");
                throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
            }

            //invalid combination for terracotta
            if (cache.getAsBoolean("overflowToDisk") || cache.getAsBoolean("diskPersistent")) {
                String msg = AdminAPIUtils.formatMessage("30.173",
                        cName, "overflowToDisk", "diskPersistent", "false");
                throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
            }
        }
    }
}
