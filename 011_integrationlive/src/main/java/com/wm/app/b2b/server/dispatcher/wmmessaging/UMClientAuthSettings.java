package com.wm.app.b2b.server.dispatcher.wmmessaging;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.ServerException;
import com.wm.util.security.WmSecureString;
import com.zallador.util.IDataMap;

/**
 * The key and trust stores a UM client authenticates with, by the alias of a store of the
 * server's keystore manager (wm.server.security.keystore:getKeyStore); a store's password is kept
 * in the outbound password store under wm.security.keystore.&lt;alias&gt;. A blank alias names no
 * store.
 */
public final class UMClientAuthSettings {

	private UMClientAuthSettings() {
	}

	public static String getKeyStoreLocation(String storeAlias) throws ServerException {
		return getLocation("key", storeAlias);
	}

	public static String getTrustStoreLocation(String storeAlias) throws ServerException {
		return getLocation("trust", storeAlias);
	}

	/** The store's password, or null when the alias is blank or has none stored. */
	public static String getStorePassword(String storeAlias) {
		if (isBlank(storeAlias)) {
			return null;
		}
		try {
			WmSecureString password = OutboundPasswordManager.retrievePassword("wm.security.keystore." + storeAlias);
			return password == null ? null : password.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Unable to retrieve outbound password for handle wm.security.keystore." + storeAlias, e);
		}
	}

	private static String getLocation(String type, String storeAlias) throws ServerException {
		if (isBlank(storeAlias)) {
			return null;
		}
		IData out;
		try {
			out = Service.doInvoke("wm.server.security.keystore", "getKeyStore", IDataFactory.create(new Object[][] { { "type", type }, { "keyStoreName", storeAlias } }));
		} catch (Exception e) {
			throw new ServerException("The " + type + " store " + storeAlias + " could not be read: " + e);
		}
		IDataMap store = new IDataMap(out).getAsIDataMap("keyStore");
		if (store == null) {
			throw new ServerException("No " + type + " store is named " + storeAlias);
		}
		return store.getAsNonEmptyString("keyStoreLocation");
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
