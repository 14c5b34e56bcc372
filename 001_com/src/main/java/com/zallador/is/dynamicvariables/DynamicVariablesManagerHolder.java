/*
 * Keeps one process-wide manager and encryptor in static fields; the getters return null until the
 * matching setter runs, which is why DynamicVariablesHelper checks the manager for null.
 */
package com.zallador.is.dynamicvariables;

public class DynamicVariablesManagerHolder {

	private static IDynamicVariablesManager instance;
	private static IDynamicVariablesEncryptor encryptor;

	public static IDynamicVariablesManager getDynamicVariablesManager() {
		return instance;
	}

	public static void setDynamicVariablesManager(IDynamicVariablesManager manager) {
		instance = manager;
	}

	public static IDynamicVariablesEncryptor getDynamicVariablesEncryptor() {
		return encryptor;
	}

	public static void setDynamicVariablesEncryptor(IDynamicVariablesEncryptor encryptor) {
		DynamicVariablesManagerHolder.encryptor = encryptor;
	}

}
