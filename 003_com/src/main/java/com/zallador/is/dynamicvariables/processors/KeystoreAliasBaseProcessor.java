package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Server;
import com.wm.dom.DOMUtil;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;

//IGNORE:OVRD

public abstract class KeystoreAliasBaseProcessor extends
		AbstractDynamicVariablesProcessor {

	// cache of XML dom and file objects for keystore alias configs
	HashMap<String, KeystoreAliasConfig> ksConfigs = new HashMap<String, KeystoreAliasConfig>();

	// IGNORE:OVRD
	public abstract String getType();
	
	/**
	 * Returns the configuration file name, resolved inside the "keystore" folder of the security
	 * directory.
	 */
	abstract String fileNameFromKey(String key);
	/**
	 * Implementations must set changed on the cached config when they alter anything, or
	 * saveConfigs will not write that file.
	 */
	abstract void applyPropertyChange(Document cfgDoc, String propKey, String propValue) throws DynamicVariablesException;

	@Override
	public void process(Properties props) throws DynamicVariablesException {
		// Every key is applied to the cached documents first and files are written once at the
		// end, so a failure on any key throws before any file is saved.
		Set<String> keys = props.stringPropertyNames();
		for (String key : keys) {
			File file = getConfigFile(key);
			checkIfFileExists(file);

			// The cache is keyed by alias, so each file is parsed only for the first key of its
			// alias and later keys edit the same document.
			Document cfg = getKeystoreConfiguration(key, file);
			applyPropertyChange(cfg, key, props.getProperty(key));
		}
		saveConfigs();
	}

	/**
	 * Get File object for keystore configuration file
	 * @param key - property key to be changed
	 * @return Java File object for keystore configuration
	 */
	File getConfigFile(String key) throws DynamicVariablesException {
		String fName = fileNameFromKey(key);
		File dir = new File(Server.getResources().getSecurityDir(), "keystore");
		return new File(dir, fName);
	}

	/**
	 * Get XML Document corresponding to key, either from cache or from file
	 * @param key - property key to be changed
	 * @param file - path to keystore configuration file for this key
	 * @return Java DOM Document object that was previously cached or from file
	 * @throws DynamicVariablesException if error occurs reading from file
	 */
	Document getKeystoreConfiguration(String key, File file)
			throws DynamicVariablesException {
		Document cfg = null;
		String ksAlias = keystoreAliasFromKey(key);

		if (ksConfigs.containsKey(ksAlias)) {
			cfg = ksConfigs.get(ksAlias).nestedXML;
		} else {

			KeystoreAliasConfig ksCfg = parseKeystoreConfig(file);
			ksConfigs.put(ksAlias, ksCfg);
			cfg = ksCfg.nestedXML;
		}

		return cfg;
	}

	/**
	 * Parse the keystore configuration file into Values objects, getting the
	 * nested configuration object out of the values object, and converting it
	 * to a Java DOM Document object.
	 * 
	 * @param file
	 *            - path to keystore configuration file to be read
	 * @return KeystoreAliasConfig object for representing file
	 * @throws DynamicVariablesException
	 *             if error occurs reading from file
	 */
	KeystoreAliasConfig parseKeystoreConfig(File file)
			throws DynamicVariablesException {

		XMLCoder coder = new XMLCoder();
		try {
			// The outer file is a Values record; the actual keystore settings sit in it as an XML
			// string under securityConfigParams.
			Values values = coder.readFromFile(file);
			String nestedCfg = values.getString("securityConfigParams");
			// A missing nested config is reported with the field and file name instead of failing
			// later on a null string.
			if (nestedCfg == null) {
				throw new DynamicVariablesException(
						DynamicVariablesHelper
								.getMessage(
										DynamicVariablesMsgBundle.PROPERTY_MISSING,
										new Object[] { "securityConfigParams",
												file.getName() }));
			}

			Document doc = getXmlDOM(nestedCfg);

			return new KeystoreAliasConfig(file, values, doc);

		} catch (IOException e) {
			throw new DynamicVariablesException(e);
		}
	}

	/**
	 * Utility method for converting XML string into Java DOM Document.
	 * 
	 * @param xml
	 *            - Nested XML as String
	 * @return Java DOM Document object for nested XML
	 * @throws DynamicVariablesException
	 *             if error occurs converting XML string to Document
	 */
	Document getXmlDOM(String xml) throws DynamicVariablesException {

		// Parsed as UTF-8, matching the string that saveConfigs writes back through docToString.
		InputStream stream = new ByteArrayInputStream(
				xml.getBytes(StandardCharsets.UTF_8));

		try {
			return DOMUtil.getDocumentFromStream(stream);
		} catch (Exception e) {
			throw new DynamicVariablesException(e);
		}

	}

	/**
	 * Writes all keystore configuration XML back to the configuration file
	 * @throws DynamicVariablesException
	 *             if error occurs writing configuration to file
	 */
	void saveConfigs() throws DynamicVariablesException {

		XMLCoder coder = new XMLCoder();
		Set<String> ksAliases = ksConfigs.keySet();

		try {
			for (String ksAlias : ksAliases) {
				KeystoreAliasConfig ksCfg = ksConfigs.get(ksAlias);
				// Configs no key changed are skipped, so their files are not rewritten.
				if (ksCfg.changed) {
					String nestedXMLStr = DOMUtil.docToString(ksCfg.nestedXML);
					// The edited DOM must be serialized back into the outer Values before writing,
					// or the file keeps the old nested XML.
					ksCfg.values.put("securityConfigParams", nestedXMLStr);
					coder.writeToFile(ksCfg.cfgFile, ksCfg.values);
				}
			}
		} catch (Exception e) {
			throw new DynamicVariablesException(e);
		}

	}

	/**
	 * Extract the keystore alias name from the property key
	 * @param key - property key to be changed
	 * @return keystore alias name
	 */
	String keystoreAliasFromKey(String key) {
		// The alias is everything before the first dot, e.g. "MyStore.ksLocation" gives "MyStore";
		// a key without a dot makes substring throw.
		int idx = key.indexOf('.');
		return key.substring(0, idx);
	}

	/**
	 * Class for helping track state of a keystore alias configuration file.
	 * The changed flag is for simplicity, so we only write out the configuration
	 * XML for files that had changes applied to them
	 */
	protected class KeystoreAliasConfig {
		File cfgFile;
		Values values;
		Document nestedXML;
		/**
		 * Starts false after parsing; only setting it true causes the file to be written.
		 */
		boolean changed;

		KeystoreAliasConfig(File cfgFile, Values values, Document nestedXML) {
			this.cfgFile = cfgFile;
			this.values = values;
			this.nestedXML = nestedXML;
			this.changed = false;
		}

	}
}
