/*
 * Updates per-alias truststore XML config files from dynamic-variable properties, building on the
 * keystore-alias base. The second dot segment of each key names the setting. ksLocation rewrites
 * the location attribute of the document's first truststore element. ksPassword sends the new
 * password to the password manager under the handle stored on that element. Changes set the
 * alias's changed flag, and the document is stored back into the shared ksConfigs map.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.dom.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TruststoreAliasDynamicVariablesProcessor extends KeystoreAliasBaseProcessor {

    @Override
    public String getType() {
        return "truststore";
    }

    @Override
    String fileNameFromKey(String key) {
        String ksAlias = keystoreAliasFromKey(key);
        // Lower-casing makes the name independent of the alias's case, so an alias of MyTS gives
        // myts_ts_config.xml.
        return ksAlias.toLowerCase() + "_ts_config.xml";
    }

    @Override
    void applyPropertyChange(Document cfgDoc, String propKey, String propValue) throws DynamicVariablesException {

        // The second dot segment selects the setting. Any other setting changes nothing, but the
        // document still reaches the store-back below.
        String[] tokens = propKey.split("\\.");

        if (tokens[1].equals("ksLocation")) {
            cfgDoc = changeTruststoreAttribute(cfgDoc, propKey, "location", propValue);
        } else if (tokens[1].equals("ksPassword")) {
            String passwordHandle = getTruststoreAttribute(cfgDoc, propKey, "handle");
            try {
                // The password is never written into the XML; only the password manager entry
                // under the existing handle changes, so the alias has to be flagged as changed
                // here.
                dynamicVariablesEncryptor.updatePasswordInPassMan(passwordHandle, propValue);
                ksConfigs.get(keystoreAliasFromKey(propKey)).changed = true;
            } catch (Exception e) {
                throw new DynamicVariablesException(e);
            }
        }

        String ksAlias = keystoreAliasFromKey(propKey);
        KeystoreAliasConfig ksCfg = ksConfigs.get(ksAlias);
        ksCfg.nestedXML = cfgDoc;
        ksConfigs.put(ksAlias, ksCfg);
    }

    Document changeTruststoreAttribute(Document cfgDoc, String propKey, String attributeName, String value)
            throws DynamicVariablesException {
        Element ks = getTruststoreElement(cfgDoc, propKey);

        DynamicVariable variable = processVariable(value);
        String newValue = variable.getValue();
        String oldValue = ks.getAttribute(attributeName);
        // Only a real difference sets the attribute, flags the alias and logs the file path, old
        // value, new value and key. An equal value leaves changed as it was.
        if (!newValue.equals(oldValue)) {
            ks.setAttribute(attributeName, newValue);
            KeystoreAliasConfig ksCfg = ksConfigs.get(keystoreAliasFromKey(propKey));
            ksCfg.changed = true;
            DynamicVariablesLogger.log(DynamicVariablesMsgBundle.PROPERTY_CHANGED, 3,
                    new Object[] { ksCfg.cfgFile.getAbsolutePath(), oldValue, newValue, propKey });
        }
        return cfgDoc;
    }

    String getTruststoreAttribute(Document cfgDoc, String propKey, String attributeName)
            throws DynamicVariablesException {
        Element ks = getTruststoreElement(cfgDoc, propKey);
        return ks.getAttribute(attributeName);
    }

    Element getTruststoreElement(Document cfgDoc, String propKey) throws DynamicVariablesException {
        Element root = cfgDoc.getDocumentElement();

        // Only the first truststore element under the root is used. If there is none, processing
        // stops with a message that names the file derived from the key.
        Element ks = DOMUtil.getFirstElementByTagName(root, "truststore");

        if (ks == null)
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(
                    DynamicVariablesMsgBundle.XML_ELEMENT_MISSING, new Object[] { fileNameFromKey(propKey), "truststore" }));

        return ks;
    }
}
