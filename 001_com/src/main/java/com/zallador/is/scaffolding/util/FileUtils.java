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

	/** The path of name in the folder dir. */
	public static String buildPath(String dir, String name) {
		return new java.io.File(dir, name).getPath();
	}

	/** The file that a manifest is stored in: its name made a file name, with ".yml". */
	public static String getManifestFileName(String manifestName) {
		return serviceNameToFileName(manifestName) + ".yml";
	}

	/** The last part of a library's path or URL, such as "x.jar" of "lib/x.jar". */
	public static String getJarName(String source) {
		return source.substring(source.replace('\\', '/').lastIndexOf('/') + 1);
	}
}
