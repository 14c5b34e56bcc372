package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.dom.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keys look like "<alias>.<setting>...", where the second token selects ksLocation, ksPassword or
 * keyAlias handling.
 */
public class KeystoreAliasDynamicVariablesProcessor extends KeystoreAliasBaseProcessor {

	@Override
	public String getType() {
		return "keystore";
	}
	
	
	/**
	 * Process a single property change for keystore configurations
	 * @param cfgDoc - nested XML configuration as Java DOM Document
	 * @param propKey - property key name
	 * @param propValue - property value
	 * @throws DynamicVariablesException if error occurs processing key/value pair
	 */
	void applyPropertyChange(Document cfgDoc, String propKey, String propValue) throws DynamicVariablesException {
		
		// A key needs at least one dot, otherwise tokens[1] throws.
		String[] tokens = propKey.split("\\.");
		
		if (tokens[1].equals("ksLocation")) {
			cfgDoc = changeKeystoreAttribute(cfgDoc, propKey, "location", propValue);
			
		} else if (tokens[1].equals("ksPassword")) {
			// The password itself lives in the password manager under the handle attribute; the
			// XML is only marked changed so the file is rewritten.
			String passwordHandle = getKeystoreAttribute(cfgDoc, propKey,"handle");
			try {
				dynamicVariablesEncryptor.updatePasswordInPassMan(passwordHandle, propValue);
				ksConfigs.get(keystoreAliasFromKey(propKey)).changed = true;
			} catch (Exception e) {
				throw new DynamicVariablesException(e);
			}
			
		} else if (tokens[1].equals("keyAlias")) {
			changeKeyAliasPassword(cfgDoc, propKey, propValue);
			
		} else {
			// Unknown settings are logged, not thrown, so the remaining keys are still applied.
			DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.UNEXPECTED_KEY_TOKEN, new Object[] {tokens[1], getType(), propKey});
		}
		
		// store the updated document back into the cache
		
		String ksAlias = keystoreAliasFromKey(propKey);
		// The entry always exists here, because process cached it through getKeystoreConfiguration
		// before calling this method.
		KeystoreAliasConfig ksCfg = ksConfigs.get(ksAlias);
		ksCfg.nestedXML = cfgDoc;
		ksConfigs.put(ksAlias, ksCfg);
		
	}
	
	/**
	 * Returns the attribute from the keystore element for a given Java DOM document object
	 * @param cfgDoc - nested XML configuration as DOM Document object
	 * @param propKey - property key name
	 * @param attributeName - attribute name
	 * @return value of keystore attribute, or empty string if not found
	 * @throws DynamicVariablesException if error occurs locating keystore element
	 */
	String getKeystoreAttribute(Document cfgDoc, String propKey, String attributeName) throws DynamicVariablesException {
		Element ks = getKeystoreElement(cfgDoc, propKey);
		return ks.getAttribute(attributeName);
	}
	
	/**
	 * Change the attribute for the keystore element in configuration DOM Document
	 * @param cfgDoc - nested XML configuration as DOM Document object
	 * @param propKey - property key name
	 * @param attributeName - attribute name
	 * @param value - new attribute value
	 * @return DOM Document containing updated XML configuration
	 * @throws DynamicVariablesException if error occurs locating keystore element
	 */
	Document changeKeystoreAttribute(Document cfgDoc, String propKey, String attributeName, String value) throws DynamicVariablesException {		
		Element ks = getKeystoreElement(cfgDoc, propKey);
		// The value passes through processVariable first; the resolved value is what is compared,
		// stored and logged.
		DynamicVariable variable = processVariable(value);
		String newValue = variable.getValue();
		String oldValue = ks.getAttribute(attributeName);

		// Equal values leave the file unmarked. getAttribute returns "" for an absent attribute,
		// so setting an absent attribute to "" counts as no change.
		if (!newValue.equals(oldValue)) {
			ks.setAttribute(attributeName, newValue);
			// remember to only write out files that changed
			KeystoreAliasConfig ksCfg = ksConfigs.get(keystoreAliasFromKey(propKey));
			ksCfg.changed = true;
			DynamicVariablesLogger.log(DynamicVariablesMsgBundle.PROPERTY_CHANGED, 3,  new Object[] {ksCfg.cfgFile.getAbsolutePath(), oldValue, newValue, propKey });
		}
		
		return cfgDoc;
	}

	
	/**
	 * Change the keyAlias password for the key alias in the configuration XML
	 * @param cfgDoc - nested XML 
	 * @param propKey - key name for property to be changed
	 * @param newPassword - new password to be saved
	 * @return configuration DOM Document with updated password
	 * @throws DynamicVariablesException if error occurs while finding keyAlias element
	 */	
	Document changeKeyAliasPassword(Document cfgDoc, String propKey, String newPassword) throws DynamicVariablesException {
		Element ks = getKeystoreElement(cfgDoc, propKey);
		// The aliasHandles element is looked up inside the keystore element, not the whole
		// document.
		Element aliasHandles = DOMUtil.getFirstElementByTagName(ks, "aliasHandles");
		if (aliasHandles == null) {
			throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.XML_ELEMENT_MISSING,new Object[] {fileNameFromKey(propKey), "aliasHandles"} ));  	
		}
		
		String keyAlias = keyAliasFromKey(propKey);
		// Selects the handle element whose alias attribute matches the key alias taken from the
		// property key.
		Element keyAliasEl = DOMUtil.getFirstElementByTagNameAndAttrValue(aliasHandles, "handle", "alias", keyAlias);
		if (keyAliasEl == null) {
			throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.XML_ELEMENT_MISSING,new Object[] {fileNameFromKey(propKey), "handle"} ));
		}
		
		String passwordHandle = keyAliasEl.getAttribute("value");
 
		try {
			dynamicVariablesEncryptor.updatePasswordInPassMan(passwordHandle, newPassword);
			// write the configuration because the password changed. It isn't saved any place other than password manager
			ksConfigs.get(keystoreAliasFromKey(propKey)).changed = true;

		} catch (Exception e) {
			throw new DynamicVariablesException(e);
		}
		
		return cfgDoc;
	}
	
	/**
	 * Utility method for finding the keystore XML element from the configuration DOM Document.
	 * @param cfgDoc - configuration DOM Document
	 * @param propKey - property key name
	 * @return element for keystore from configuration DOM Document
	 * @throws DynamicVariablesException if error occurs while finding keystore element
	 */
	Element getKeystoreElement(Document cfgDoc, String propKey) throws DynamicVariablesException {
		Element root = cfgDoc.getDocumentElement();
		// Only the first keystore element in the document is used.
		Element ks = DOMUtil.getFirstElementByTagName(root, "keystore");  
		if (ks == null) {
			throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.XML_ELEMENT_MISSING,new Object[] {fileNameFromKey(propKey), "keystore"} ));  	
		}
		return ks;
	}
	
	/**
	 * Return the keyAlias name from the property key name 
	 * @param key - property key from key/value pair
	 * @return name of keyAlias
	 */
	String keyAliasFromKey(String key) {
		
		// the key alias sits between ".keyAlias." and ".keyAliasPassword"
		int start = key.indexOf(".keyAlias.") + 10;
		// ".keyAlias." is 10 characters long, so start points just after it;
		// "MyStore.keyAlias.signer.keyAliasPassword" yields "signer". The key must contain both
		// markers.
		int end = key.indexOf(".keyAliasPassword");
		return key.substring(start, end);
	}

	
	// Derive the file name from the prop key
	@Override
	String fileNameFromKey(String key) {
		// take the first token, lower-case it and append _ks_config.xml
		String ksAlias = keystoreAliasFromKey(key);
		// E.g. alias "MyStore" maps to "mystore_ks_config.xml"; lower-casing uses the default
		// locale.
		return ksAlias.toLowerCase() + "_ks_config.xml";
	}
	
}
