/*
 * Keeps global variables per package in a process-wide singleton. One map goes from package name
 * to an ordered map of key to GlobalVariableValue, and another goes from package name to that
 * package's outbound password store. For a secure value, put stores the text in the package's
 * store under a handle and records only the handle; remove, removeAll and getDecryptedValue use
 * that handle to delete or fetch the secret. A package's inner map must be created with
 * addEntryToPkgGlobalVariablesMap before put or putFromPackageConfigFile, which otherwise fail
 * with NullPointerException.
 */
package com.wm.util;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.PackageOutboundPasswordStore;
import com.wm.util.GlobalVariables.GlobalVariableValue;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class PackageVariables {

	/**
	 * Created lazily by getInstance and cleared by shutdown; a later getInstance then builds a
	 * fresh, empty instance.
	 */
	private static PackageVariables instance;
	private Map<String, PackageOutboundPasswordStore> packageOutboundPasswordStores = new HashMap<String, PackageOutboundPasswordStore>();
	/**
	 * Both levels are synchronized LinkedHashMaps, so packages and keys keep insertion order and
	 * single calls are synchronized. Iteration still needs a lock on the map, as removeAll takes.
	 */
	private Map<String, Map<String, GlobalVariableValue>> pkgGlobalVariables = Collections
			.synchronizedMap(new LinkedHashMap<String, Map<String, GlobalVariableValue>>());

	/**
	 * Gets the pkgGlobalVariables.
	 *
	 * @return Returns the pkgGlobalVariables.
	 */
	public Map<String, Map<String, GlobalVariableValue>> getPkgGlobalVariables() {
		return pkgGlobalVariables;
	}

	/**
	 * Gets the packageOutboundPasswordStores.
	 * 
	 * @return Returns the packageOutboundPasswordStores.
	 */
	public Map<String, PackageOutboundPasswordStore> getPackageOutboundPasswordStores() {
		return packageOutboundPasswordStores;
	}

	private PackageVariables() {

	}

	public synchronized static PackageVariables getInstance() {

		if (null == instance) {
			instance = new PackageVariables();
		}

		return instance;
	}

	public void put(final String pkgName, final String key, String value,
			final boolean isSecure) throws PasswordManagerException {

		// A secure value needs a password store registered for pkgName. The secret is stored under
		// the handle, and the handle replaces the value recorded in the map.
		if (isSecure) {
			String handle = createHandle(pkgName, key);
			PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(
					pkgName);

			WmSecureString pass = new WmSecureString(value);
			passman.storePassword(handle, pass);
			value = handle;
		}

		pkgGlobalVariables.get(pkgName).put(
				key,
				GlobalVariables.getInstance().new GlobalVariableValue(value,
						isSecure));
	}

	public String createHandle(final String pkgName, final String key) {
		// the handle is derived from the key only
		return "gvhandle." + key;
	}

	public void putFromPackageConfigFile(String pkgName, String key,
			String value, boolean isSecure) throws PasswordManagerException {

		Map<String, GlobalVariableValue> pkgGlobalVariablesMap = pkgGlobalVariables
				.get(pkgName);
		// The value is stored as given; no password is stored here.
		pkgGlobalVariablesMap.put(key, GlobalVariables.getInstance().new GlobalVariableValue(
				value, isSecure));
	}
	
	/**
	 * Replaces any existing map for the package, discarding its variables without touching the
	 * password store.
	 */
	public void addEntryToPkgGlobalVariablesMap(String pkgName) {
		Map<String, GlobalVariableValue> pkgVariablesMap = Collections
				.synchronizedMap(new LinkedHashMap<String, GlobalVariableValue>());
		// Add an entry to pkgGlobalVariables Map
		pkgGlobalVariables.put(pkgName, pkgVariablesMap);
	}

	public GlobalVariableValue remove(final String pkgName, final String key)
			throws PasswordManagerException {

		Map<String, GlobalVariableValue> pkgGlobalVariablesMap = pkgGlobalVariables
				.get(pkgName);
		if (pkgGlobalVariablesMap != null) {
			GlobalVariableValue gvValue = pkgGlobalVariablesMap.remove(key);
			// After the entry leaves the map, a secure entry's secret is also deleted from the
			// store through its handle. The returned entry still holds only the handle.
			if (gvValue != null && gvValue.isSecure()) {
				String handle = gvValue.getValue();
				PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores()
						.get(pkgName);
				passman.removePassword(handle);
			}
			return gvValue;
		}
		return null;
	}

	/*
	 * Removes all global variables for the given package.
	 */
	public void removeAll(final String pkgName) throws PasswordManagerException {

		Map<String, GlobalVariableValue> pkgGlobalVariablesMap = pkgGlobalVariables
				.get(pkgName);
		if (pkgGlobalVariablesMap != null) {
			// Iterating a synchronizedMap's entry set requires holding the map's lock. Each secure
			// secret is deleted before its entry is removed, and an exception from the store stops
			// the loop, leaving the remaining entries in place.
			synchronized (pkgGlobalVariablesMap) {
			final Iterator<Entry<String, GlobalVariableValue>> iterator = pkgGlobalVariablesMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				final Entry<String, GlobalVariableValue> entry = iterator
						.next();
				final GlobalVariableValue gvValue = entry.getValue();
				if (gvValue != null && gvValue.isSecure()) {
					String handle = gvValue.getValue();
					PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores()
							.get(pkgName);
					passman.removePassword(handle);
				}
				iterator.remove();
			}
			}
		}
	}

	/*
	 * Returns decrypted value of globalvariable denoted by key.
	 */
	public String getDecryptedValue(final String pkgName, final String key) {

		Map<String, GlobalVariableValue> pkgGlobalVariablesMap = pkgGlobalVariables
				.get(pkgName);
		if (pkgGlobalVariablesMap != null) {
			GlobalVariableValue valObj = pkgGlobalVariablesMap.get(key);
			String value = null;
			// Plain values are returned as stored. Secure ones are looked up by handle, and a
			// store failure or a missing secret yields null rather than an exception.
			if (null != valObj) {
				value = valObj.getValue();
				if (valObj.isSecure()) {
					String handle = valObj.getValue();
					PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores()
							.get(pkgName);
					try {
						WmSecureString secString = passman.retrievePassword(handle);
						value = secString != null ? secString.toString() : null;
					} catch (PasswordManagerException e) {
						value = null;
					}
				}
			}
			return value;
		}
		return null;
	}
	
	/**
	 * Unlike the key-based overload, this returns null for a non-secure value and lets store
	 * exceptions propagate.
	 */
	public String getDecryptedValue( final String pkgName, GlobalVariableValue valObj) throws PasswordManagerException
	{
		String value = null;

		if (valObj != null && valObj.isSecure()) 
		{
			String handle = valObj.getValue();
			PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(pkgName);
			WmSecureString secString = passman.retrievePassword(handle);
			
			if(secString!=null)
			{
				value = secString.toString();
			}
		}

		return value;
	}

	public static void shutdown() {
		instance.pkgGlobalVariables = null;
		instance = null;
	}

	/**
	 * Returns null when the package has no map or the key is absent. A secure entry's value is its
	 * handle, not the secret.
	 */
	public GlobalVariableValue get(final String packageName, final String key) {
		if (pkgGlobalVariables.get(packageName) != null) {
			return pkgGlobalVariables.get(packageName).get(key);
		}
		return null;
	}
}
