/*
 * Listens to Ehcache events for an access-token cache and acts only when an entry expires. The
 * expired entry's key is passed as a token id to ConfigStore so the stored token is removed, and
 * the outcome is logged at debug level. All other event callbacks do nothing, and cloning is
 * refused.
 */
package com.zallador.is.oauth.cachev2.db;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthUtil;
import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

public class AccessTokenCacheEventListener implements CacheEventListener {

    @Override
    public void dispose() {
    }

    @Override
    public void notifyElementExpired(Ehcache cache, Element element) {
        Object key = element.getObjectKey();
        try {
            JournalLogger.logDebugPlus(9999, 10, "AccessTokenCacheEventListener is handling element expired event " + "for access_token=" + key);
            // The key's string form is used as the token id; a false result means nothing was
            // removed, which is only logged.
            Boolean result = ConfigStore.getInstance().removeAccessTokenUsingId(key.toString());
            if (result) {
                JournalLogger.logDebugPlus(9999, 10, "AccessTokenCacheEventListener finished handling the removal of expired " + "access_token=" + key);
            } else {
                JournalLogger.logDebugPlus(9999, 10, "AccessTokenCacheEventListener did not remove the expired " + "access_token=" + key);
            }
        } catch (Throwable t) {
            Object[] params = {key, Strings.getErrorText(t, false)};
            String msg = OAuthUtil.formatMessage(13, params);
            JournalLogger.logError(9999, 10, msg);
            Server.logError(t, msg);
        }
    }

    @Override
    public void notifyElementEvicted(Ehcache cache, Element element) {
    }

    @Override
    public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
    }

    @Override
    public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
    }

    @Override
    public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
    }

    @Override
    public void notifyRemoveAll(Ehcache cache) {
    }

    @Override
    public AccessTokenCacheEventListener clone() throws CloneNotSupportedException {
        // Always throws, so clone never returns a copy of this listener.
        throw new CloneNotSupportedException();
    }

}
