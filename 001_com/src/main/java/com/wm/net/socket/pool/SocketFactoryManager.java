/*
 * Caches client socket factories so that SSL sessions can be resumed. getScoketFactory builds a
 * key from the pool key plus the context's keystore, key alias, truststore and useJSSE values. For
 * https with resumption enabled, it reuses or stores a wrapped factory in a concurrent map. Each
 * wrapper records its last access time and expires once it has been idle longer than the
 * configured timeout. SocketFactoryMonitor sweeps expired entries from the same map.
 */
package com.wm.net.socket.pool;

import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.SocketFactories;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketFactoryManager
{
    private static SocketFactoryManager instance = new SocketFactoryManager();
    private Map<String, SocketFactoryWrapper> factories = new ConcurrentHashMap<String, SocketFactoryWrapper>();
    /**
     * Timeout in seconds, read once when the singleton is built; zero or less turns expiry off.
     */
    private int sslSessionTimeout = Config.getIntProperty(0, "watt.net.client.SSLSessionTimeout");

    public static SocketFactoryManager getInstance()
    {
	return instance;
    }

    public Map<String, SocketFactoryWrapper> getFactories()
    {
	return factories;
    }

    @SuppressWarnings("deprecation")
    public ISocketFactory getScoketFactory(Values context, String poolKey, String protocol)
    {	
	ISocketFactory fac = null;
	SocketFactoryWrapper facWrapper = null;
	String key = poolKey + getFactoryKey(context);
	// Caching applies only to https and only when resumption is enabled; otherwise a new factory
	// is created on every call and the map is left untouched.
	boolean resume = Config.getBooleanProperty(false, "watt.security.ssl.resumeClientSessions") && "https".equalsIgnoreCase(protocol);
	debug("Resume - " + resume);
	if(resume)
	{
	    facWrapper = factories.get(key);
	    if(facWrapper != null)
	    {
		debug("Socket factory found for key - " + key);
		// An expired wrapper is dropped so that a new factory, and with it a new session, is
		// created below.
		if(facWrapper.isExpired()){
			debug("Socket factory expired for key - " + key);
	    	factories.remove(key);
	    	facWrapper = null;
	    }
	    else{
	    	fac = facWrapper.getFactory();
	    }		
	}
	    else
		debug("Socket factory not found for key - " + key);
	}
	if(fac == null){
		debug("Creating socket factory for key - " + key);
		fac = SocketFactories.getFactory(protocol, context);
	}
	if(resume){
	    if(facWrapper == null){
	    	debug("Adding socket factory for key - " + key);
	    	// it's a new session
	    	facWrapper = new SocketFactoryWrapper(fac);
	    }
	    // Putting a found wrapper again restores it if the monitor swept it between the lookup and
	    // this point.
	    factories.put(key, facWrapper);
	}

	debug("Number of entries in cache -" + factories.size());
	return fac;
    }

    @SuppressWarnings("deprecation")
    private String getFactoryKey(Values context)
    {
	String keyAlias = context.getString("alias");
	String keyStore = context.getString("keyStore");
	String trustStore = context.getString("trustStore");
	
	ClientSecurityCredentials clientSecurityCredentials = (ClientSecurityCredentials) context.get("clientSecurityCredentials");
	if(clientSecurityCredentials != null)
	{
	    keyStore = clientSecurityCredentials.getKeystoreAlias();
	    keyAlias = clientSecurityCredentials.getKeyAlias();
	}
	
	// Values missing from both the context and the credentials fall back to server-wide settings,
	// so contexts that differ only by defaulted values share one key.
	if(Strings.isEmpty(keyStore))
	    keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
	if(Strings.isEmpty(keyAlias))
	    keyAlias = Config.getProperty("watt.security.ssl.keyAlias");
	if(Strings.isEmpty(trustStore))
	    trustStore = Config.getProperty("watt.security.trustStoreAlias");
	
	keyStore = (keyStore == null ? "" : keyStore.trim());
	keyAlias = (keyAlias == null ? "" : keyAlias.trim());
	trustStore = (trustStore == null ? "" : trustStore.trim());
	String useJsse = context.getString("useJSSE");
	return keyStore + keyAlias + trustStore + useJsse;
    }

    class SocketFactoryWrapper
    {
	ISocketFactory factory;
	long lastAccessTime;

	public SocketFactoryWrapper(ISocketFactory factory)
	{
	    this.factory = factory;
	    lastAccessTime = System.currentTimeMillis();
	}

	public ISocketFactory getFactory()
	{
	    lastAccessTime = System.currentTimeMillis();
	    return factory;
	}

	public void setFactory(ISocketFactory factory)
	{
	    this.factory = factory;
	}

	public boolean isExpired()
	{
	    if(sslSessionTimeout <= 0)
		return false;
	    // Example: with a 600 second timeout, a wrapper last read 601 seconds ago gives 601000 >
	    // 600000 and expires; getFactory refreshes the access time on each reuse.
	    if((System.currentTimeMillis() - lastAccessTime) > sslSessionTimeout * 1000)
		return true;
	    return false;
	}

    }

    private void debug(String message)
    {
	if(!SocketPoolManager.DEBUG)
	    return;
	SocketPoolManager.log("SocketFactoryManager :: " + message);
    }
}
