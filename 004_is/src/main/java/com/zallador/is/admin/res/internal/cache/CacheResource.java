package com.zallador.is.admin.res.internal.cache;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the "cache" resource within the "caching" tag, specifically:
 * <ul>
 * <li>method "get" (the HTTP/REST "GET /admin/cachemanager/{cacheManagerName}/cache/{cacheName}" call)
 * <li>method "list" (the HTTP/REST "GET /admin/cachemanager/{cacheManagerName}/cache" call)
 * <li>method "post" (the HTTP/REST "POST /admin/cachemanager/{cacheManagerName}/cache" call)
 * <li>method "put" (the HTTP/REST "PUT /admin/cachemanager/{cacheManagerName}/cache/{cacheName}" call)
 * <li>method "patch" (the HTTP/REST "PATCH /admin/cachemanager/{cacheManagerName}/cache/{cacheName}" call)
 * <li>method "delete" (the HTTP/REST "DELETE /admin/cachemanager/{cacheManagerName}/cache/{cacheName}" call) </ul>
 * The cache resource operates on caches, which are created within the cache managers.
 */
@Resource(tags = "caching")
public class CacheResource {
    /**
     * Returns details about the specified cache.
     *
     * @param in
     *        input to the method
     *
     * @return correctly filled structure with cache details
     *
     * @throws AdminAPIException
     *         if data validation fails
     */
    @ResourceOperation(
        description = "Retrieves the requested cache.",
        out = "com.zallador.is.admin.rec.cache.CacheOut",
        method = "GET",
        url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}")
    public IDataMap get(IDataMap in) throws AdminAPIException
    {
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName"); // aborts the operation if not present

        String cName = AdminAPIUtils.getRequiredStrParam(in, "cacheName"); // aborts the operation if not present
        try
        {
            IData outData = getCache(cmName, cName);
            IDataMap outCache = new IDataMap(outData);
            // getCache has already applied the same existence check to the converted data; this
            // repeats it on the structure being returned.
            throwExIfNoCache(outCache); // if the cache doesn't exist, this throws a 404 and terminates the
            // operation
            return outCache;
        }
        catch (Exception e)
        {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Returns details about all caches.
     *
     * @param in
     *        input to the method
     *
     * @return correctly filled structure with cache details
     *
     * @throws AdminAPIException
     *         if the requested resource can't be returned
     */
    @ResourceOperation(
        description = "Retrieves all caches for the requested cache manager.",
        out = "com.zallador.is.admin.rec.cache.Caches",
        method = "GET",
        url = "/admin/cachemanager/{cacheManagerName}/cache")
    public IDataMap list(IDataMap in) throws AdminAPIException
    {
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName"); // aborts the operation if not present

        // Without "expand", each cache is returned only as a link, not as full details.
        boolean expand = in.getAsBoolean("expand");

        // get a list of all caches

        IData input =
            // create
                IDataFactory.create(
                    new Object[][] { // the input struct
                        {
                            "cacheManagerName",
                            cmName
                        }
                    });
        try
        {
            IDataMap result = new IDataMap(Service.doInvoke("wm.server.ehcache.admin", "getCaches", input));
            IData[] caches = result.getAsIDataArray("caches");

            // A null "caches" leads to the manager existence check below. A zero-length array
            // takes this branch and returns an empty list without that check.
            if (caches != null)
            { // at least one cache exists
                List<IData> cacheList = new ArrayList<IData>();
                for (IData cache : caches) {
                    IDataMap cacheMap = new IDataMap(cache);
                    String cName = cacheMap.getAsNonEmptyString("cacheName");
                    if (expand) { // if requested, get details for this cache
                        // Expanding issues one getCache call per cache. If a cache disappears
                        // between the list call and this call, getCache throws a 404 and the whole
                        // list fails.
                        IData cacheData = getCache(cmName, cName); // get the full cache details
                        cacheList.add(cacheData);
                    }
                    else { // if details were not requested, just return the name of the cache, under a "link"
                        // The link path segments match the URL of the single-cache GET operation.
                        IData cacheLink = AdminAPIUtils.makeLink(cName, "admin",
                            "cachemanager", cmName, "cache", cName);
                        cacheList.add(cacheLink);
                    }
                }
                IData[] cacheArray = new IData[cacheList.size()];
                // The presized array is filled in place, so the returned order matches the
                // service's order of caches.
                cacheArray = cacheList.toArray(cacheArray);
                return new IDataMap("caches", cacheArray);
            }

            // if we're here, no caches exist

            IDataMap cmIn = new IDataMap(new Object[][] { { "cacheManagerName", cmName } });
            // Only an empty result reaches this point, so a missing manager gives a 404 rather
            // than an empty "caches" array.
            new CacheManagerResource().get(cmIn); // will throw a 404 error if the manager doesn't exist
            return new IDataMap("caches", new IData[0]); // return an empty "caches" array
        }
        catch (Exception e)
        {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Creates a new cache.
     *
     * @param in
     *        input to the method
     *
     * @return correctly filled structure with the newly created cache details
     *
     * @throws AdminAPIException
     *         if data validation fails
     */
    @ResourceOperation(
        description = "Creates a cache.",
        in = "com.zallador.is.admin.rec.cache.CacheIn",
        out = "com.zallador.is.admin.rec.cache.CacheOut",
        method = "POST",
        url = "/admin/cachemanager/{cacheManagerName}/cache")
    public IDataMap post(IDataMap in) throws AdminAPIException
    {
        validateCacheInputs(in); // exception will be thrown if the inputs are invalid

        // "addCache" selects the creating service; the result is the cache as re-read after
        // creation.
        return addUpdateCache(in, "addCache"); // returns the created cache details on successful completion
    }

    /**
     * Updates an existing cache.
     *
     * @param in
     *        input to the method
     *
     * @return correctly filled structure with the update cache details
     *
     * @throws AdminAPIException
     *         if an exception occurs
     */
    @ResourceOperation(
        description = "Replaces a cache.",
        in = "com.zallador.is.admin.rec.cache.CacheInUpdate",
        out = "com.zallador.is.admin.rec.cache.CacheOut",
        method = "PUT",
        url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}")
    public IDataMap put(IDataMap in) throws AdminAPIException
    {
        validateCacheInputs(in); // exception will be thrown if the inputs are invalid

        // Same flow as post, but with the service's update operation; the body is validated as a
        // complete cache definition.
        return addUpdateCache(in, "updateCache");
    }

    /**
     * Updates an existing cache. Unlike the PUT method, which is used to modify all properties of a cache at once, PATCH
     * allows to selectively modify some of the cache's properties.
     *
     * @param in
     *        input to the method
     *
     * @return correctly filled structure with the update cache details
     *
     * @throws AdminAPIException
     *         if an exception occurs
     */
    @ResourceOperation(
        description = "Updates a cache.",
        in = "com.zallador.is.admin.rec.cache.CacheInUpdate",
        out = "com.zallador.is.admin.rec.cache.CacheOut",
        method = "PATCH",
        url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}")
    public IDataMap patch(IDataMap in) throws AdminAPIException
    {
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName"); // aborts the operation if not present

        String cName = AdminAPIUtils.getRequiredStrParam(in, "cacheName"); // aborts the operation if not present
        try
        {
            IData cache = getCache(cmName, cName);
            IDataMap cacheToUpdate = new IDataMap(cache);
            throwExIfNoCache(cacheToUpdate); // if the cache doesn't exist, this throws a 404 and terminates the
            // operation

            // Go through all the fields specified in the input and copy their values into the cache structure,
            // replacing the old values.

            Set<String> keys = in.keySet();
            for (String key : keys) {
                // The identity keys keep their stored values, so a PATCH body cannot move or
                // rename the cache. isInternal and cacheManagerAlive stay read-only.
                if (!"cacheManagerName".equals(key) // skip over the cache manager name, cache name,
                    && !"cacheName".equals(key) // internal flag and alive flag
                    && !"isInternal".equals(key)
                    && !"cacheManagerAlive".equals(key))
                {
                    // A key sent in the body replaces the stored value as a whole; nested
                    // structures are not merged.
                    cacheToUpdate.put(key, in.get(key));
                }
            }

            // Validation runs on the merged structure, not on the partial input. A field sent
            // alone is therefore checked together with the stored values it joins, such as the
            // Terracotta and overflow rules.
            validateCacheInputs(cacheToUpdate); // exception will be thrown if the inputs are invalid

            IData updateData = cacheToUpdate.getIData();

            IData result = Service.doInvoke("wm.server.ehcache.admin", "updateCache", updateData);
            // The service result is passed to handleCacheAdminServiceError before the cache is
            // fetched again.
            CacheManagerResource.handleCacheAdminServiceError(result);
            // The response is re-read from the service after the update instead of echoing the
            // merged structure.
            return new IDataMap(getCache(cmName, cName));
        }
        catch (Exception e)
        {
            // The input map is emptied before the error is raised, so after a failure the caller's
            // map holds no input fields.
            in.clear();
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Deletes a cache.
     *
     * @param in
     *        input to the method
     *
     * @return empty structure
     *
     * @throws AdminAPIException
     *         if an error occurs
     */
    @ResourceOperation(
        description = "Deletes a cache and discards all data in the cache.",
        method = "DELETE",
        url = "/admin/cachemanager/{cacheManagerName}/cache/{cacheName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException
    {
        try
        {
            // The whole input map is passed to the service unchanged; no parameter is checked here
            // before the call.
            IData result = Service.doInvoke("wm.server.ehcache.admin", "deleteCache", in.getIData());
            // The service result is passed to handleCacheAdminServiceError before the empty
            // structure is returned.
            CacheManagerResource.handleCacheAdminServiceError(result);
            return new IDataMap(); // return an empty structure
        }
        catch (Exception e)
        {
            // As in patch, the input is cleared before the error is raised.
            in.clear();
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Adds or updates a cache, depending on the invoked service (add or update) of the
     * "wm.server.ehcache.admin" package, and returns the resulting cache details.
     *
     * @param in
     *        input to
     *        the
     *        method
     * @param svcName
     *        name of the service
     *
     * @return correctly filled structure with the newly created cache details
     *
     * @throws AdminAPIException
     *         if an exception occurs
     */
    private IDataMap addUpdateCache(IDataMap in, String svcName) throws AdminAPIException
    {
        // post and put have already checked these fields in validateCacheInputs; they are read
        // again here to build the follow-up fetch.
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName"); // aborts the operation if not present

        String cName = AdminAPIUtils.getRequiredStrParam(in, "cacheName"); // aborts the operation if not present
        try
        {
            IData result = Service.doInvoke("wm.server.ehcache.admin", svcName, in.getIData());
            // The service result is passed to handleCacheAdminServiceError before the cache is
            // fetched again.
            CacheManagerResource.handleCacheAdminServiceError(result);
            // The cache is fetched again so the response reflects what the service stored, not the
            // request body. The names read above are needed for this fetch.
            return new IDataMap(getCache(cmName, cName));
        }
        catch (Exception e)
        {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Throws an exception if the cache doesn't exist, i.e. the provided data structure doesn't have a key called
     * "timeToLiveSeconds".
     *
     * @param data
     *        the data structure to check
     *
     * @throws AdminAPIException
     *         if the cache doesn't exist
     */
    private void throwExIfNoCache(IDataMap data) throws AdminAPIException
    {
        // The presence of "timeToLiveSeconds" is the only signal used for existence. The names for
        // the message are read from the same structure, not from the request.
        if (!data.containsKey("timeToLiveSeconds"))
        {
            String cmName = data.getAsNonEmptyString("cacheManagerName");
            String cName = data.getAsNonEmptyString("cacheName");
            String msg = AdminAPIUtils.formatMessage("30.175", cName, cmName);
            throw new AdminAPIException(msg, 404);
        }
    }

    /**
     * Returns data about a specific cache, with some fields converted, replaced or removed.
     * Throws a 404 if the cache doesn't exist; returns data about the cache if it does.
     *
     * @param cmName
     *        cache manager name
     * @param cName
     *        name of the cache within the cache manager
     *
     * @return return structure with the cache data
     *
     * @throws Exception
     *         if any exception occurs
     */
    private IData getCache(String cmName, String cName) throws Exception
    {
        // Both names are passed so the service looks the cache up within the given manager only.
        IData inData = IDataFactory.create(new Object[][] { // the input struct
            { "cacheManagerName", cmName }, { "cacheName", cName }
        });
        IData response = Service.doInvoke("wm.server.ehcache.admin", "getCache", inData);
        IData fixedUpResponse = modifyCacheFields(response); // converts some field values, adds and removes some fields
        // A cache is treated as missing when "timeToLiveSeconds" is absent, so the check runs on
        // the structure after its fields have been converted. Any fetch of an unknown cache
        // therefore ends here with a 404 before the caller sees data.
        throwExIfNoCache(new IDataMap(fixedUpResponse)); // throws an exception if the cache doesn't exist

        return response;
    }

    /**
     * Converts some fields and fixes some sections in the cache details returned from the "wm.server.ehcache.admin
     * :getCache" service.
     *
     * @param cache
     *        structure as returned by the "wm.server.ehcache.admin:getCache" service
     *
     * @return the cache structure with boolean fields converted, a "persistenceStrategy" field added and some
     *         fields removed
     */
    private IData modifyCacheFields(IData cache)
    {
        convertStringsToBooleans(cache);
        IDataMap cacheMap = new IDataMap(cache);
        // This must run after the boolean conversion and before hideCacheFields, because it reads
        // diskPersistent and overflowToDisk, which hideCacheFields then removes.
        convertOldFieldsToStrategy(cacheMap);
        hideCacheFields(cacheMap);
        return cacheMap.getIData();
    }

    /**
     * Converts boolean-as-string fields to booleans, including those in the "terracottaConfiguration" and its
     * "nonStopConfiguration" node.
     *
     * @param cache
     *        the cache structure to convert (converted in place)
     */
    private void convertStringsToBooleans(IData cache)
    {
        IDataCursor cur = cache.getCursor();
        AdminAPIUtils.convertStringToBoolean(cur, "logging");
        AdminAPIUtils.convertStringToBoolean(cur, "clearOnFlush");
        AdminAPIUtils.convertStringToBoolean(cur, "copyOnRead");
        AdminAPIUtils.convertStringToBoolean(cur, "copyOnWrite");
        AdminAPIUtils.convertStringToBoolean(cur, "overflowToDisk");
        AdminAPIUtils.convertStringToBoolean(cur, "diskPersistent");
        AdminAPIUtils.convertStringToBoolean(cur, "overflowToOffHeap");
        // Each nested level is converted only when its node exists and is not null, so caches
        // without Terracotta settings pass through unchanged below the top level.
        if (cur.first("terracottaConfiguration"))
        { // the Terracotta configuration node is present
            IData tcData = (IData) cur.getValue();
            if (tcData != null)
            { // the value is not null
                IDataCursor tcCur = tcData.getCursor();
                AdminAPIUtils.convertStringToBoolean(tcCur, "clustered");
                AdminAPIUtils.convertStringToBoolean(tcCur, "synchronousWrites");
                if (tcCur.first("nonStopConfiguration"))
                { // the non-stop configuration node is present
                    IData nsData = (IData) tcCur.getValue();
                    if (nsData != null)
                    { // not null
                        IDataCursor nsCur = nsData.getCursor();
                        AdminAPIUtils.convertStringToBoolean(nsCur, "enabled");
                        AdminAPIUtils.convertStringToBoolean(nsCur, "immediateTimeout");
                        nsCur.destroy();
                    }
                }
                // The nested cursor is released before the outer one at the end of the method.
                tcCur.destroy();
            }
        }
        cur.destroy();
    }

    /**
     * Converts the following fields:
     * <ul> <li>overflowToDisk
     * <li>diskPersistent
     * <li>terracottaConfiguration </ul>
     * ...  to a field called "persistenceStrategy".
     *
     * @param cacheMap
     *        input map with the cache data to receive
     */
    private void convertOldFieldsToStrategy(IDataMap cacheMap)
    {
        IDataMap tcMap = cacheMap.getAsIDataMap("terracottaConfiguration");

        // The strategy is picked in priority order: diskPersistent, then overflowToDisk, then
        // clustered, otherwise "none". For example, diskPersistent=true with overflowToDisk=true
        // yields "localRestartable".
        if (cacheMap.getAsBoolean("diskPersistent")) { // if diskPersistent is true,
            cacheMap.put("persistenceStrategy", "localRestartable"); // persistenceStrategy must be localRestartable
        }
        else { // if diskPersistent is false (or null), check overflowToDisk
            if (cacheMap.getAsBoolean("overflowToDisk")) { // if overflowToDisk is true,
                cacheMap.put("persistenceStrategy", "localTempSwap"); // persistenceStrategy is localTempSwap
            }
            else {
                if (tcMap != null) { // if overflowToDisk is false, check the TerracottaConfiguration node
                    if (tcMap.getAsBoolean("clustered")) { // if clustered is true,
                       // persistenceStrategy must be distributed
                        cacheMap.put("persistenceStrategy", "distributed");
                    }
                    else { // if clustered is false (or null), the cache must be non-persistent
                        cacheMap.put("persistenceStrategy", "none");
                    }
                }
                else { // if the cache has no Terracotta configuration node, the cache must be non-persistent
                    cacheMap.put("persistenceStrategy", "none");
                }
            }
        }
    }

    /**
     * Removes some cache fields so that their values are not returned when a cache is requested.
     *
     * @param cacheMap
     *        IData map to tighten up
     */
    private void hideCacheFields(IDataMap cacheMap)
    {
        // These fields are dropped from responses. diskPersistent and overflowToDisk are already
        // expressed by "persistenceStrategy".
        cacheMap.remove("diskAccessStripes");
        cacheMap.remove("diskStorePath");
        cacheMap.remove("memoryStoreEvictionPolicy");
        cacheMap.remove("diskExpiryThreadIntervalSeconds");
        cacheMap.remove("diskSpoolBufferSizeMB");
        cacheMap.remove("eternal");
        cacheMap.remove("cacheLoaderTimeoutMillis");
        cacheMap.remove("diskPersistent");
        cacheMap.remove("overflowToDisk");
        // Only the non-stop node under terracottaConfiguration loses these two properties; the
        // rest of that node is left as returned by the service.
        IData nonStopConfig = (IData) cacheMap.getNested(new Object[] { "terracottaConfiguration", "nonStopConfiguration" });
        IDataMap nonStopConfigMap = new IDataMap(nonStopConfig);
        nonStopConfigMap.remove("timeoutBehaviorProperties");
        nonStopConfigMap.remove("timeoutBehaviorPropertySeparator");
    }

    /**
     * Checks that the inputs for add/update cache operations are valid.
     *
     * @param cache
     *        input data of the add/update operation
     *
     * @throws AdminAPIException
     *         if validation fails (the exception is thrown after the first checked condition fails)
     */
    private void validateCacheInputs(IDataMap cache) throws AdminAPIException
    {
        // 1. check fields that must be there
        AdminAPIUtils.getRequiredStrParam(cache, "cacheManagerName"); // this will throw
        // exception if field
        // cacheManagerName is null
        String cName = AdminAPIUtils.getRequiredStrParam(cache, "cacheName"); // this will
        // throw exception if
        // field cacheName is
        // null
        String maxEl_str = AdminAPIUtils.getRequiredStrParam(cache, "maxElementsInMemory");

        // The following checks are performed as well:
        // 2. the cache name must not contain special characters
        // 3. for integer fields, check that the numeric value is an integer (in the right range)
        // 4. overflowToDisk and diskPersistent must not both be true
        // 5. for a Terracotta cache, maxEntriesInCache must be positive and overflowToDisk and diskPersistent
        //    must not be true

        if (CacheManagerUtil.nameContainsSpecialChars(cName)) // check for special characters, spaces, etc
        {
            String msg = AdminAPIUtils.formatMessage("30.171"); // Message: Invalid characters
            // detected in cache name...
            throw new AdminAPIException(msg, 400);
        }

        // if numbers must be positive, specify "true"; if they must be non-negative, specify "false"
        validateInteger(maxEl_str, "maxElementsInMemory", false);
        // timeToLiveSeconds is optional on input even though its presence in the service response
        // marks an existing cache.
        validateOptionalInteger(cache, "timeToLiveSeconds", false);
        validateOptionalInteger(cache, "timeToIdleSeconds", false);
        validateOptionalInteger(cache, "maxEntriesLocalDisk", false);
        validateOptionalInteger(cache, "diskExpiryThreadIntervalSeconds", true);
        validateOptionalInteger(cache, "diskSpoolBufferSizeMB", true);
        validateOptionalInteger(cache, "maxMemoryOffHeap", false);

        validateOptionalInteger(cache, "cacheLoaderTimeoutMillis", false);

        // if overflowToOffHeap is true, maxMemoryOffHeap must be present
        if (cache.getAsBoolean("overflowToOffHeap"))
        {
            String str = cache.getAsNonEmptyString("maxMemoryOffHeap");
            // If maxMemoryOffHeap is absent, str is null and the parse fails, so
            // overflowToOffHeap=true always requires a parseable value of at least 1.
            validateInteger(str, "maxMemoryOffHeap", true);
        }

        // both false or null are ok, but not both true
        if (cache.getAsBoolean("overflowToDisk") && cache.getAsBoolean("diskPersistent"))
        {
            String msg =
                AdminAPIUtils.formatMessage("30.174", "overflowToDisk", "diskPersistent", "true");
            throw new AdminAPIException(msg, 400);
        }

        // For a TC clustered or non-stop cache, maxEntriesInCache must be a positive number
        IData tcConfig = cache.getAsIData("terracottaConfiguration");
        if (tcConfig != null)
        { // terracottaConfiguration exists -> cache is clustered
            // When the field is absent, str is null, and Integer.parseInt(null) throws
            // NumberFormatException inside validateInteger.
            String str = cache.getAsNonEmptyString("maxEntriesInCache"); // if null, exception must be
            // thrown!
            try
            {
                // Any failure here, whether a missing, non-numeric or non-positive value, is
                // caught below and reported as 30.172 naming the cache. It is never reported as
                // the generic integer message.
                validateInteger(str, "maxEntriesInCache", true);
            }
            catch (AdminAPIException e)
            {
                String msg = AdminAPIUtils.formatMessage("30.172", cName, "maxEntriesInCache");
                throw new AdminAPIException(msg, 400);
            }

            // for a TC clustered cache, overflowToDisk and diskPersistent must be false

            if (cache.getAsBoolean("overflowToDisk") || cache.getAsBoolean("diskPersistent"))
            {
                String msg =
                    AdminAPIUtils.formatMessage("30.173", cName, "overflowToDisk", "diskPersistent", "false");
                throw new AdminAPIException(msg, 400);
            }
        }
    }

    /**
     * Checks if the provided field, if not null, is a valid integer in the required range.
     *
     * @param cache
     *        cache input data structure
     * @param fldName
     *        name of the field which contains the number
     * @param mustBePositive
     *        if true, number must be > 0; otherwise any integer is accepted
     *
     * @throws AdminAPIException
     *         if validation fails
     */
    private void validateOptionalInteger(IDataMap cache, String fldName, boolean mustBePositive) throws AdminAPIException
    {
        String str = cache.getAsNonEmptyString(fldName);
        // A field that is not supplied is skipped; only supplied values are parsed.
        if (str != null)
        {
            validateInteger(str, fldName, mustBePositive);
        }
    }

    /**
     * Checks that the provided String value is a valid (non-null) integer.
     *
     * @param val
     *        String containing a number, representing a field in a cache structure
     * @param fldName
     *        name of the field containing the number
     * @param mustBePositive
     *        if true, number must be > 0; otherwise any integer is accepted
     *
     * @throws AdminAPIException
     *         if validation fails
     */
    private void validateInteger(String val, String fldName, boolean mustBePositive) throws AdminAPIException
    {
        try
        {
            // parseInt accepts only plain decimal ints. For example, "2147483648", "1.5" and " 5"
            // all raise NumberFormatException and give 30.169.
            int i = Integer.parseInt(val);
            // With mustBePositive false, any parseable int passes, including "-5"; with true, the
            // value must be at least 1.
            if (mustBePositive && i < 1)
            {
                String msg = AdminAPIUtils.formatMessage("30.170", fldName); // Message: field
                // must be a
                // positive
                // number...
                throw new AdminAPIException(msg, 400);
            }
        }
        catch (NumberFormatException e)
        {
            String msg = AdminAPIUtils.formatMessage("30.169", fldName); // Message: invalid value
            // for integer typed
            // field...
            throw new AdminAPIException(msg, 400);
        }
    }

}
