/*
 * Applies dynamic-variable overrides to web service endpoint alias files in the endpoints folder
 * under the config directory. Password settings go to the password manager instead of the files.
 * process groups properties by endpoint type, protocol, alias and attribute group. Each type and
 * protocol pair picks one .cnf file, and each alias gets its own IData-mode config keyed by that
 * alias. Password-named properties go into a shared set, which processWSEndpointsPasswords turns
 * into password manager handles through convertKey.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class WSEndpointsDynamicVariablesProcessor extends XMLCoderDynamicVariablesProcessor {
    private static String WSENDPOINTS_CONFIG_DIRECTORY = "endpoints";

    @Override
    public String getType() {
        return "webserviceendpoint";
    }

    @Override
    public void process(Properties properties) throws DynamicVariablesException {

        Map<String, Properties> endpointsProperties = DynamicVariablesHelper.groupProperties(properties);
        // Collects password entries across every type, protocol and alias and is never cleared, so
        // each later call to processWSEndpointsPasswords also sees entries gathered for earlier
        // aliases.
        Properties pswdProperties = new Properties();
        
        Set<String> endpointTypes = endpointsProperties.keySet();
        File root = new File(Server.getConfDir(), WSENDPOINTS_CONFIG_DIRECTORY);

        for (String type : endpointTypes) {            
            Properties endpointProp = endpointsProperties.get(type);
            Map<String, Properties> endpointProtocol = DynamicVariablesHelper.groupProperties(endpointProp);
            Set<String> endpointProtocols = endpointProtocol.keySet();
            
            for (String protocol : endpointProtocols) {
                // The file name joins the type (messageaddressing is spelled messageAddressing) to
                // the upper-cased protocol, so messageaddressing and https give
                // messageAddressingHTTPS.cnf. The file is checked before any config is built on
                // it.
                File f = new File(root, (type.equals("messageaddressing") ? "messageAddressing" : type) + protocol.toUpperCase() + ".cnf");
                checkIfFileExists(f);
                
                Map<String, Properties> aliasProp = DynamicVariablesHelper.groupProperties(endpointProtocol.get(protocol));
                Set<String> aliasKeys = aliasProp.keySet();
                
                for (String aliasKey : aliasKeys) {
                    // A fresh config per alias keeps each alias's records separate, though several
                    // configs can point at the same file.
                    DynamicVariablesConfig config = new DynamicVariablesConfig(f);
                    config.setIData(true);                
                    config.setRecordKey(aliasKey);

                    Map<String, Properties> aliasAttrProp = DynamicVariablesHelper.groupProperties(aliasProp.get(aliasKey));
                    Set<String> attrKeys = aliasAttrProp.keySet();
                    
                    for (String key : attrKeys) {
                        Properties prop = aliasAttrProp.get(key);
                        
                        Properties newProp = new Properties();
                        Set<Object> propKeys = prop.keySet();
                        
                        for (Object pkey : propKeys) {
                            String pk = (String)pkey;
                            String value = prop.getProperty(pk);
                            
                            // Matching is case-sensitive, so messagePassword and password match
                            // but PASSWORD does not. Matches are stored under
                            // type.PROTOCOL.alias.name and kept out of the record, so they are
                            // never written to the file.
                            if (pk.contains("password") || pk.contains("Password")) {
                                String pkeyHandle = type + "." + protocol.toUpperCase() + "." + aliasKey + "." + pk;
                                if (!pswdProperties.contains(pkeyHandle)) {
                                    pswdProperties.setProperty(pkeyHandle, value);
                                }
                            } else
                                newProp.put(pk, value);
                        }                
                        DynamicVariablesRecord rec = new DynamicVariablesRecord(key, newProp);
                        config.addDynamicVariablesRecord(rec);
                    }
                    
                    // The file changes for this alias are applied before its passwords are sent to
                    // the password manager.
                    super.processIDataXML(config);

                    if (!pswdProperties.isEmpty())
                        processWSEndpointsPasswords(pswdProperties);
                }
            }            
        }
    }

    @Override
    protected Properties getPasswordFields() {
        // Returns an empty set because process already removes password entries from the records.
        return new Properties();
    }

    private void processWSEndpointsPasswords(Properties properties) throws DynamicVariablesException {
        Set<Object> keys = properties.keySet();
        for (Object key : keys) {
            String value = properties.getProperty((String)key);
            
            // An empty or missing value is logged and skipped, not stored as an empty password.
            if (value == null || value.isEmpty()) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.NEW_PASSWORD_IS_NULL, new Object[] { key });
                continue;
            }
            
            String handle = (String)key;
            String pswdKey = null;
            // Splits at the last dot, so t.HTTPS.a1.messagePassword gives the key messagePassword
            // and the handle t.HTTPS.a1.
            int indx = handle.lastIndexOf(".");
            if (indx > -1) {
                pswdKey = handle.substring(indx + 1);
                handle = handle.substring(0,indx);
            }

            handle = convertKey(handle);
            
            // The property name picks the password manager prefix. A failed update or an unknown
            // name is logged and the loop moves on, so one bad entry does not stop the rest.
            if (pswdKey.equals("messagePassword")) {
                // wm.is.admin.WSEndpoint.message.{TYPE}.{PROTOCOL}.{ALIAS}
                try {
                    dynamicVariablesEncryptor.updatePasswordInPassMan("wm.is.admin.WSEndpoint.message." + handle, value);
                } catch (Exception e) {
                    DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.PASSWORD_UPDATE_FAILED, new Object[] { key, e });
                    continue;
                }
            } else if (pswdKey.equals("transportPassword")) {
                // wm.is.admin.WSEndpoint.transport.{TYPE}.{PROTOCOL}.{ALIAS}
                try {
                    dynamicVariablesEncryptor.updatePasswordInPassMan("wm.is.admin.WSEndpoint.transport." + handle, value);
                } catch (Exception e) {
                    DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.PASSWORD_UPDATE_FAILED, new Object[] { key, e });
                    continue;
                }
            } else if (pswdKey.equals("clientPassword")) {
                // wm.is.admin.WSEndpoint.message.krb.{TYPE}.{PROTOCOL}.{ALIAS}
                try {
                    dynamicVariablesEncryptor.updatePasswordInPassMan("wm.is.admin.WSEndpoint.message.krb." + handle, value);
                } catch (Exception e) {
                    DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.PASSWORD_UPDATE_FAILED, new Object[] { key, e });
                    continue;
                }
            } else {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.UNRECOGNIZED_PASSWORD_KEY, new Object[] { key });
                continue;
            }
            
            // Reached only after a successful update.
            DynamicVariablesLogger.logDebug(DynamicVariablesMsgBundle.DEBUG_MSG, "Key=" + key);
        }
    }

    /**
     * Upper-cases the first segment, turns any first segment containing MESSAGE into
     * MESSAGE_ADDRESSING, and rejoins with dots, so messageaddressing.HTTPS.a1 becomes
     * MESSAGE_ADDRESSING.HTTPS.a1.
     */
    private String convertKey(String key) {
        String [] segments = key.split("\\.");
        
        segments[0] = segments[0].toUpperCase();
        if (segments[0].contains("MESSAGE"))
            segments[0] = "MESSAGE_ADDRESSING";
        
        StringBuilder s = new StringBuilder();
        for (String e : segments)
            s.append(e + ".");
        String result = s.toString();
        // Drops the trailing dot added after the last segment.
        result = result.substring(0, result.length() - 1);
        
        return result;
    }
}
