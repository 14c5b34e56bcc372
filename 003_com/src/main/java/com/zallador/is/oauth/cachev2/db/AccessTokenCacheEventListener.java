/*
 * Removes access tokens through ConfigStore when their cache elements expire, and logs any failure
 * of that removal with a formatted message. Every other cache event is ignored, and the listener
 * cannot be cloned.
 */
package com.zallador.is.oauth.cachev2.db;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.config.AccessToken;
import com.wm.app.b2b.server.Server;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

public class AccessTokenCacheEventListener implements CacheEventListener {

  @Override
  public void dispose() {}

  @Override
  public void notifyElementEvicted(Ehcache cache, Element element) {}

  @Override
  public void notifyElementExpired(Ehcache cache, Element element) {
    try {
      // Catching Throwable keeps a failed removal from escaping the listener. The message receives
      // the expired value and the error as its parameters.
      ConfigStore.getInstance().removeAccessToken((AccessToken) element.getObjectValue(), true);
    } catch (Throwable t) {
      Object[] params = {element.getObjectValue(), t};
      String msg = OAuthUtil.formatMessage(13, params);
      Server.logError(t, msg);
    }
  }

  @Override
  public void notifyElementPut(Ehcache cache, Element element) throws CacheException {}

  @Override
  public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {}

  @Override
  public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {

  }

  @Override
  public void notifyRemoveAll(Ehcache cache) {}

  /**
   * Any call to clone fails, so this listener is never copied.
   */
  @Override
  public AccessTokenCacheEventListener clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
}
