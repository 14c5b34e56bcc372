package com.zallador.is.scaffolding.util;

/**
 * File names of the scaffolding files.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * A name that can be used as a file name: every character other than letters, digits, '.',
	 * '_' and '-' becomes '_', so "orders.api:getOrder" gives "orders.api_getOrder".
	 */
	public static String serviceNameToFileName(String serviceName) {
		return serviceName.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
