package com.wm.app.b2b.server;

import com.wm.net.ISProxySelector;
import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.ValidationsUtil;
import com.wm.util.Values;
import com.wm.util.ValuesRegistry;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * This class when called at Server start-up, picks up the outbound proxy whose alias matches
 * the watt.net.proxy.proxyAlias property, and sets HAUTH and HPROXY system properties based on
 * the values of that proxy if it is enabled.
 * If the proxy doesn't have username and password specified, only HPROXY is set
 *
 */
public class SystemProxyPropertyLoader {
	private SystemProxyPropertyLoader() {
		// hidden constructor
	}

	private static final String HPROXY = "HPROXY";
	private static final String HAUTH = "HAUTH";
	private static final String PROXY_ALIAS = "watt.net.proxy.proxyAlias";
	private static final String PROXY_ALIAS_NAME = Config.getProperty(PROXY_ALIAS);

	/**
	 * This method picks up the enabled outbound proxy with the configured alias and sets HAUTH and HPROXY system properties.
	 */
	public static void setProxySystemProps() {
		try {
			if (!ValidationsUtil.isNullOREmpty(PROXY_ALIAS_NAME)) {
				File proxyConfigFile = new File(Server.getConfDir(), "proxy.cnf");
				if (proxyConfigFile.exists()) {
					ValuesRegistry servers = new ValuesRegistry(proxyConfigFile);
					String[] aliases = servers.getValueKeys();
					if (aliases != null) {
						for (int i = 0; i < aliases.length; i++) {
							Values proxyDetail = (Values) servers.get(aliases[i]);
							String alias = (String) proxyDetail.get("proxyAlias");
							if (!ValidationsUtil.isNullOREmpty(alias) && alias.equals(PROXY_ALIAS_NAME)) {
								String protocol = (String) proxyDetail.get("protocol");
								String hostname = (String) proxyDetail.get("host");
								int port = ISProxySelector.getValidPort(proxyDetail.get("port") == null ? null : Integer.valueOf(proxyDetail.get("port").toString()), protocol);
								InetSocketAddress.createUnresolved(hostname, port); // validating hostname,port
								String username = (String) proxyDetail.get("username");
								String handle = (String) proxyDetail.get("handle");
								String password = ISProxyManager.getProxyPassword(handle);
								String isDefault = (String) proxyDetail.get("isDefault");
								boolean isDefaultBoolean = isDefault.equalsIgnoreCase("Y");
								boolean enableState = ((String) proxyDetail.get("status")).equalsIgnoreCase("Enabled");
								if (enableState) {
									if (!ValidationsUtil.isNullOREmpty(hostname) && port > 0) {
										System.setProperty(HPROXY, hostname.concat(":").concat(String.valueOf(port)));
									}
									if (!ValidationsUtil.isNullOREmpty(username)
											&& !ValidationsUtil.isNullOREmpty(password)) {
										System.setProperty(HAUTH, username.concat(":").concat(password));
									}
								}
								/* breaking the loop as we got the desired alias */
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			JournalLogger.logError(
					5, 11,
					"Exception while setting H(Proxy/Auth) system properties: "
							+ e);
			Server.logError(e);
		}
	}	
	
}
