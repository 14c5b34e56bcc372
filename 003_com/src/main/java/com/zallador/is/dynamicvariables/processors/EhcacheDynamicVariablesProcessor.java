/*
 * Rewrites the Terracotta server URL in cache manager XML files, using properties keyed as "<cache
 * manager name>.urls". process splits each key at its last dot and rejects any other property
 * name. It then sends each key through processCacheManagerFile, which locates the file, edits its
 * DOM and writes it back. Keys are handled one at a time, so a failure on a later key leaves the
 * files for earlier keys already rewritten.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.dom.DOMUtil;
import com.wm.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class EhcacheDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {

	public String getType() {
		return "cachemanager";
	}

	@Override
	public void process(Properties props) throws DynamicVariablesException {

		Set<String> keys = props.stringPropertyNames();

		for (String key : keys) {
			// Splitting at the last dot lets the cache manager name itself contain dots:
			// "sales.cache.urls" gives the name "sales.cache" and the property "urls". An index
			// below 1 means there is no dot, or the key starts with one and the name would be
			// empty.
			int idx = key.lastIndexOf('.');
			if (idx < 1)
				throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.CM_KEY_INVALID, new Object[] {key}));

			String cacheMgrName = key.substring(0, idx);
			String propertyName = key.substring(idx + 1);

			if (!propertyName.equals("urls")) { // Support only one field
				// Any property name other than urls is logged and rejected, which stops the keys
				// not yet processed.
				DynamicVariablesLogger.log(DynamicVariablesMsgBundle.CM_KEY_INVALID, 0, new Object[] {key});
				throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.CM_KEY_INVALID, new Object[] {key}));
			}

			processCacheManagerFile(cacheMgrName, props.getProperty(key), key);
		}
	}

	/**
	 * The file is located and checked before parsing. The document is saved even when no attribute
	 * changed, so the file is rewritten in serialized form on every call.
	 */
	void processCacheManagerFile(String cacheMgrName, String propValue, String key) throws DynamicVariablesException {
		File cfgFile = getCacheManagerConfigFile(cacheMgrName);
		Document cfgDoc = modifyCacheManagerConfiguration(cfgFile, propValue, key);
		saveCacheManagerConfiguration(cfgDoc, cfgFile);
	}

	File getCacheManagerConfigFile(String cacheMgrName) throws DynamicVariablesException {
		return getCacheManagerConfigFile(cacheMgrName, null);
	}

	File getCacheManagerConfigFile(String cacheMgrName, String defaultDir) throws DynamicVariablesException {
		// Dots in the name become dashes, so "sales.cache" maps to "sales-cache.xml".
		String cfgFileName = cacheMgrName.replace('.', '-') + ".xml";

		File dir = null;
		Resources resources = Server.getResources();

		// When the server exposes no resources, the caller's defaultDir is used instead of the
		// server's caching directory.
		if (resources == null)
			dir = new File(defaultDir);
		else
			dir = resources.getCachingDir();

		File cfgFile = new File(dir, cfgFileName);
		checkIfFileExists(cfgFile);
		return cfgFile;
	}

	Document modifyCacheManagerConfiguration(File cfgFile, String propValue, String key) throws DynamicVariablesException {
		checkIfFileExists(cfgFile);

		Document cfgDoc = null;

		try {
			cfgDoc = DOMUtil.getDocumentFromFile(cfgFile);

			Element root = cfgDoc.getDocumentElement();
			Element tcCfg = DOMUtil.getFirstElementByTagName(root, "terracottaConfig");

			// A file without a terracottaConfig element is an error only when a non-empty value
			// was supplied; with an empty value the document is returned unchanged. The canonical
			// path is resolved only for the error message, and a failure to resolve it is wrapped
			// instead.
			if (tcCfg == null) {
				if (!Strings.isEmpty(propValue)) { // No Terracotta configuration tag but value is not empty
					try {
						String name = cfgFile.getCanonicalPath();
						throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.IDATAXML_KEY_NOT_FOUND, new Object[] {key, name}));
					} catch (IOException ex) {
						throw new DynamicVariablesException(ex);
					}
				}
			}

			if (tcCfg != null) {
				// processVariable resolves the property value before the comparison. DOM
				// getAttribute yields an empty string when url is absent, so a missing attribute
				// counts as a change unless the new value is empty too.
				DynamicVariable variable = processVariable(propValue);
				String newValue = variable.getValue();

				String oldValue = tcCfg.getAttribute("url");

				if (!newValue.equals(oldValue)) {
					tcCfg.setAttribute("url", newValue);
					DynamicVariablesLogger.log(DynamicVariablesMsgBundle.PROPERTY_CHANGED, 3, new Object[] { cfgFile.getAbsolutePath(), oldValue, newValue, key });
				}
			}
		} catch (IOException | ParserConfigurationException | SAXException e) {
			throw new DynamicVariablesException(e);
		}

		return cfgDoc;
	}

	/**
	 * Serializes the whole document and overwrites the file in place; transformer and I/O failures
	 * are wrapped in DynamicVariablesException.
	 */
	void saveCacheManagerConfiguration(Document cfgDoc, File cfgFile) throws DynamicVariablesException {
		try {
			byte[] bytes = DOMUtil.docToBytes(cfgDoc);

			try (FileOutputStream foStream = new FileOutputStream(cfgFile)) {
				foStream.write(bytes);
				foStream.flush();
				foStream.close();
			}
		} catch (TransformerException | IOException e) {
			throw new DynamicVariablesException(e);
		}
	}
}
