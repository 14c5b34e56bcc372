package com.zallador.is.admin.res.cache;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * REST operations over the cache administration services in EHCACHE_FOLDER. Errors from the
 * service calls are passed to newAdminAPIException with status 400.
 */
@Resource(name = "Cache manager", tags = "caching")
public class CacheManagerResource {
    /** The service folder that contains the cache administration services. */
    protected static final String EHCACHE_FOLDER = "wm.server.ehcache.admin";

    @ResourceOperation(description = "Retrieves a cache manager.", method = "GET", url = "/admin/cachemanager/{cacheManagerName}", out = "com.zallador.is.admin.rec.cache.CacheManagerOut", expandable = true)
    public IDataMap get(IDataMap in) throws AdminAPIException {
        // The name and expand flag are read before the try, so a missing name is thrown directly
        // instead of going through the 400 wrapper.
        String cmName = AdminAPIUtils.getRequiredStrParam(in, "cacheManagerName");
        boolean expand = in.getAsBoolean("expand");

        try {
            IData inData = IDataFactory.create(new Object[][] {
                {"cacheManagerName", cmName},
            });

            IData outData = Service.doInvoke(EHCACHE_FOLDER, "getCacheManager", inData);
            IDataMap outCM = new IDataMap(outData);

            // An unknown cache manager comes back without isInternal. The service message is then
            // thrown with status 404.
            if (!outCM.containsKey("isInternal"))
                throw new AdminAPIException(outCM.getAsString("message"), 404);

            // Fields are normalised before the caches are attached, so the "caches" key is never
            // touched by modifyCacheManagerFields.
            IDataMap fixedUpCM = modifyCacheManagerFields(outCM);
            addCachesToOutput(cmName, expand, fixedUpCM);

            return fixedUpCM;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }

    @ResourceOperation(description = "Retrieves all cache managers.", method = "GET", url = "/admin/cachemanager/", out = "com.zallador.is.admin.rec.cache.CacheManagers", expandable=true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        // The expand flag applies to both levels: expanded managers also carry expanded caches.
        boolean expand = in.getAsBoolean("expand");
        IData result = null;
        try {
            result = Service.doInvoke(EHCACHE_FOLDER, "getCacheManagers", IDataFactory.create());
        } 
        catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
        
        IDataMap resultMap = new IDataMap(result);
        IData[] pubCMs = resultMap.getAsIDataArray("publicCacheManagers");
        IData[] sysCMs = resultMap.getAsIDataArray("systemCacheManagers");
        IDataMap output = new IDataMap();
        
        IData[] pubArray = createCacheMgrOutputArray(pubCMs, expand);
        output.put("publicCacheManagers", pubArray);
        IData[] sysArray = createCacheMgrOutputArray(sysCMs, expand);
        output.put("systemCacheManagers", sysArray);
        
        return output;
    }
    
    /**
     * Creates an IData array of the given cache managers for output. Each cache manager
     * is either expanded to its full details or represented by a link.
     * @param cacheMgrs Incoming cache managers (as a IData array) from a getCacheManagers() invocation. 
     * @param expand Specifies if the cache managers should be expanded (in the output).
     * @return An array of all cache managers.
     */
    private IData[] createCacheMgrOutputArray(IData[] cacheMgrs, boolean expand) throws AdminAPIException {
        List<IData> cmList = new ArrayList<>();
        // With expand set, each manager is fetched again through get with expand true. For 3
        // managers holding 4 caches each, that means 3 getCacheManager calls, 3 getCaches calls
        // and 12 getCache lookups.
        for (IData cM : cacheMgrs) {
            IDataMap cmMap = new IDataMap(cM);
            String cmName = cmMap.getAsNonEmptyString("cacheManagerName");
            if (expand) {
                IData inData = IDataFactory.create(new Object[][] {
                    {"cacheManagerName", cmName},
                    {"expand", true}
                });
                IDataMap expandedCM = get(new IDataMap(inData));
                cmList.add(expandedCM.getIData());
            }
            else {
                // The manager name is passed both as the link label and as the last path part.
                IData cmLink = AdminAPIUtils.makeLink(cmName, "admin", "cachemanager", cmName);
                cmList.add(cmLink);
            }
        }
        IData[] cmArray = new IData[cmList.size()];
        return cmList.toArray(cmArray);  
    }
    
    /**
     * Looks up the caches of the given cache manager. If it has any, each cache is
     * added to the pipe, either expanded (if expand is true) or as a link.
     * @param cmName The cache manager name.
     * @param expand Specifies if the caches should be expanded to an IData array (in the output).
     * @param pipe The pipe containing the cache manager information.
     * @throws AdminAPIException
     */
    private static void addCachesToOutput(String cmName, boolean expand, IDataMap pipe) throws AdminAPIException {
        IData input = IDataFactory.create(new Object[][] {
            {"cacheManagerName", cmName},
        });
        
        try {
            IDataMap result = new IDataMap(Service.doInvoke(EHCACHE_FOLDER, "getCaches", input));
            IData[] caches = result.getAsIDataArray("caches");
            
            // When a manager has no caches, the "caches" key is left out rather than set to an
            // empty array.
            if (caches != null && caches.length > 0) {
                List<IData> cacheList = new ArrayList<>();
                for (IData cache : caches) {
                    IDataMap cacheMap = new IDataMap(cache);
                    String cacheName = cacheMap.getAsNonEmptyString("cacheName");
                    if (expand) {
                        // Expanded cache details come from CacheResource, so their shape is
                        // defined there and not here.
                        IData cacheData = new CacheResource().getCache(cmName, cacheName);
                        cacheList.add(cacheData);
                    }
                    else {
                        IData cacheLink = AdminAPIUtils.makeLink(cacheName, "admin", "cachemanager", cmName, "cache", cacheName);
                        cacheList.add(cacheLink);
                    }
                }
                
                IData[] cacheArray = new IData[cacheList.size()];
                cacheArray = cacheList.toArray(cacheArray);
                pipe.put("caches", cacheArray);
            }
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }

    @ResourceOperation(description = "Creates a cache manager.", method = "POST", url = "/admin/cachemanager/", in = "com.zallador.is.admin.rec.cache.CacheManagerIn", out = "com.zallador.is.admin.rec.cache.CacheManagerOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
        // The name is read before the call so the follow-up get can look up the manager that was
        // just created. The whole request is forwarded to addCacheManager.
        String cmName = in.getAsNonEmptyString("cacheManagerName");
        
        try {
            IData result = Service.doInvoke(EHCACHE_FOLDER, "addCacheManager", in.getIData());
            // A status of "Error" from the service becomes a 400 carrying the service message.
            handleCacheAdminServiceError(result);
            IDataMap getInput = new IDataMap("cacheManagerName", cmName);
            return get(getInput);
        }
        catch (AdminAPIException aae) {
            throw aae;
        }
        catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }
    
    @ResourceOperation(description = "Stops, starts, or restarts a cache manager.", method = "POST", url = "/admin/cachemanager/{cacheManagerName}", out = "com.zallador.is.admin.rec.cache.CacheManagerActionOut")
    @Parameter(description = "The action to take on a cache manager.", name = "action", values= {"stop", "start", "restart"})
    public IDataMap action(IDataMap in) throws AdminAPIException {
        String action = AdminAPIUtils.getRequiredStrParam(in, "action"); // start, stop or restart
        IData result = null;
        
        try {
            // Matching is exact and case-sensitive, so "Start" gets the 30.100 error listing the
            // three allowed actions. Every branch checks the returned status before building the
            // output.
            if ("start".equals(action)) {
                result = Service.doInvoke(EHCACHE_FOLDER, "startCacheManager", in.getIData());
                handleCacheAdminServiceError(result);
            } else if ("restart".equals(action)) {
                result = Service.doInvoke(EHCACHE_FOLDER, "reloadCacheManager", in.getIData());
                handleCacheAdminServiceError(result);
            } else if ("stop".equals(action)) {
                result = Service.doInvoke(EHCACHE_FOLDER, "shutdownCacheManager", in.getIData());
                handleCacheAdminServiceError(result);
            } else 
                throw new AdminAPIException("30.100", new Object[] { "action", action, "stop", "start", "restart" }, 400);
        
            IDataMap resultMap = new IDataMap(result);
            // Only status and message from the service are returned to the caller.
            Object[][] out = {{"status", resultMap.getAsString("status")}, {"message", resultMap.getAsString("message")}};
            return new IDataMap(out);
        }
        catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }
    
    @ResourceOperation(description = "Replaces a cache manager.", method = "PUT", url = "/admin/cachemanager/{cacheManagerName}", in = "com.zallador.is.admin.rec.cache.CacheManagerInUpdate", out = "com.zallador.is.admin.rec.cache.CacheManagerOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        String cmName = in.getAsNonEmptyString("cacheManagerName");

        try {
            get(in);

            // The get call just before this line makes an unknown manager fail before any update
            // is attempted. Afterwards the manager is read again so the response shows the stored
            // state.
            IData result = Service.doInvoke(EHCACHE_FOLDER, "updateCacheManager", in.getIData());
            handleCacheAdminServiceError(result);
            
            IDataMap getInput = new IDataMap("cacheManagerName", cmName);
            return get(getInput);
        }
        catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }

    @ResourceOperation(description = "Updates a cache manager.", method = "PATCH", url = "/admin/cachemanager/{cacheManagerName}", in = "com.zallador.is.admin.rec.cache.CacheManagerInUpdate", out = "com.zallador.is.admin.rec.cache.CacheManagerOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        // For an unknown manager this fails with the lookup error before put is reached.
        IDataMap currentCacheMgr = get(in);
        if (in.containsKey("tsaURL"))
            currentCacheMgr.put("tsaURL", in.getAsString("tsaURL"));
        
        if (in.containsKey("rejoin"))
            currentCacheMgr.put("rejoin", in.getAsString("rejoin"));
        
        return put(currentCacheMgr);
    }

    @ResourceOperation(description = "Deletes a cache manager and all caches contained in the cache manager.", method = "DELETE", url = "/admin/cachemanager/{cacheManagerName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {
        String cmName = in.getAsNonEmptyString("cacheManagerName");
        
        try {
            get(in);
            // The get call before this line confirms the manager exists. Only the name is
            // forwarded to deleteCacheManager, not the rest of the request.
            IData inData = IDataFactory.create(new Object[][] {
                {"cacheManagerName", cmName}
            });
            IData result = Service.doInvoke(EHCACHE_FOLDER, "deleteCacheManager", inData);
            handleCacheAdminServiceError(result);
        }
        catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
        
        // A successful delete returns an empty map.
        return new IDataMap();
    }

    /**
     * Converts a response that contains an "Error" into an AdminAPIException. If the response
     * is not an error, this method does nothing (returns immediately).
     * @param result A response from the Service cache admin code. The result must have a "status" field.
     * If the status is "Error", a "message" field is also expected (and returned in the resulting AdminAPIException).
     */
    static void handleCacheAdminServiceError(IData result) throws AdminAPIException {
        IDataMap resultMap = new IDataMap(result);
        // Any status other than exactly "Error" is accepted, including a missing one.
        if ("Error".equals(resultMap.getAsString("status"))) {
            String msg = resultMap.getAsString("message");
            throw new AdminAPIException(msg, 400);
        }
    }
    
    /**
     * Removes extraneous output fields - currently diskStorePath - from the
     * CacheManager output. Modifies field data types.
     * @param cacheManager Incoming Cache Manager data. 
     * 
     * @return The modified cacheManager with those fields removed.
     */
    private IDataMap modifyCacheManagerFields(IDataMap cacheManager) {
        // Changes the given map in place and returns that same map.
        cacheManager.remove("diskStorePath");
        convertStringToBoolean(cacheManager, "rejoin");
        convertStringToBoolean(cacheManager, "isInternal");
        return cacheManager;
    }
    
    /**
     * Converts a String value in the the given map for the given
     * key to an actual boolean value.
     * @param map Input map that contains the string that will be converted
     * @param key Key (in the map) of the String value to be converted
     */
    private void convertStringToBoolean(IDataMap map, String key) {
        // An absent key stays absent rather than becoming false. Removing and re-putting replaces
        // the stored string with a Boolean, so "true" becomes true.
        if (map.containsKey(key)) {
            boolean b = map.getAsBoolean(key);
            map.remove(key);
            map.put(key, b);
        }
    }
}
