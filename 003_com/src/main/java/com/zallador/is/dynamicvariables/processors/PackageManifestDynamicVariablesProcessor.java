/*
 * Sets the enabled flag in package manifests from dynamic-variable properties grouped by package
 * name. For each package it reads manifest.v3 under the server packages directory, sets the flag
 * from the "enabled" value and writes the manifest back. Core packages, missing manifests, invalid
 * values and read or write failures are logged, and the loop moves on to the next package without
 * throwing. No password fields or template properties are offered.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.util.XmlToBinConverter;
import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.Server;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.InvalidDatatypeException;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Handles the update of package manifests for enabled/disabled flags
 */
public class PackageManifestDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {
	private ArrayList<String> corePackages ; 
	private static File PACKAGE_ROOT_DIR = null;	
	static {
		// The packages directory is resolved once, when the class is loaded.
		PACKAGE_ROOT_DIR = Server.getResources().getPackagesDir();
	}

	@Override
	public String getType() {
		return "packages";
	}

	@Override
	/**
	 * Process the values to update in manifest.v3
	 * @see com.zallador.is.dynamicvariables.processors.AbstractDynamicVariablesProcessor#process(java.util.Properties)
	 */
	public void process(Properties props) throws DynamicVariablesException {

		Map<String, Properties> packagesProperties = DynamicVariablesHelper.groupProperties(props);
		Set<String> packages = packagesProperties.keySet();
		for (String pkg : packages) {
			// Core packages are never modified; they are logged and skipped.
			if (XmlToBinConverter.isCorePackage(pkg)) {
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.CORE_PACKAGES_NOT_ALLOWED, pkg);
				continue;
			}

			// For package "MyPkg" this is <packages dir>/MyPkg/manifest.v3.
			File pkgManifest = new File(PACKAGE_ROOT_DIR, pkg + File.separator
					+ "manifest.v3");
			if (!pkgManifest.exists()) {
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.PACKAGE_MANIFEST_NOTFOUND, pkg);
				continue;
			}

			Coder coder = new XMLCoder(true);
			try {
				Values manvals = coder.readFromFile(pkgManifest);
				Manifest manifest = new Manifest(manvals);

				Properties enableProp = packagesProperties.get(pkg);
				String enable = enableProp.getProperty("enabled");

				// Only "true" or "false" in any letter case is accepted; "TRUE" enables the
				// package, while "yes" or a missing value is logged and the manifest is left
				// unwritten.
				if (enable != null && (enable.equalsIgnoreCase("true")
						|| enable.equalsIgnoreCase("false"))) {
					manifest.setEnabled(new Boolean(enable));
				} else {
					DynamicVariablesLogger.logError(
							DynamicVariablesMsgBundle.PACKAGE_INVALID_KEY_VALUE,
							new Object[] { pkg, enable });
					continue;
				}
				try {
					// A write failure is logged with its message and does not stop later packages.
					coder.writeToFile(pkgManifest, manifest.getValues());
				} catch (Exception e) {
					DynamicVariablesLogger
							.logError(
									DynamicVariablesMsgBundle.PACKAGE_MANIFEST_WRITE_ERROR,
									new Object[] { pkg, e.getMessage() });
				}

			} catch (IOException e) {
				// An IOException from reading the manifest is logged for this package only.
				DynamicVariablesLogger.logError(
						DynamicVariablesMsgBundle.PACKAGE_MANIFEST_IOERROR,
						new Object[] { pkg, e.getMessage() });
			} catch (InvalidDatatypeException ide) {
				// A manifest that cannot be decoded into the expected data types is logged and
				// skipped.
				DynamicVariablesLogger
						.logError(
								DynamicVariablesMsgBundle.PACKAGE_MANIFEST_FORMAT_ERROR,
								new Object[] { pkg, ide.getMessage() });
			}
		}

	}

	protected Properties getPasswordFields() {
		return new Properties();
	}

	public Properties getTemplateProperties() {
		return new Properties();
	}

}
