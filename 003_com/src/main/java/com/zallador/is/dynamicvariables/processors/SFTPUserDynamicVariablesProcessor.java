/*
 * Applies dynamic-variable overrides to sftpUserAliases.cnf in the sftp folder under the server's
 * config directory. process checks the file, sets the config to an array layout keyed by
 * SFTPUserAliases and alias, adds one record per grouped key, and hands the config to the
 * inherited processIDataXML. getPasswordFields maps the password property onto a field that is
 * also named password.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SFTPUserDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {
    
    private static String SFTPUser_CONFIGURATION = "SFTPUserAliases";
    private static String SFTPUser_DYNAMIC_VARIABLES_TYPE = "sftpuser";
    private static String SFTPUser_ALIAS_KEY_NAME = "alias";
    private static String SFTPUser_CONFIG_FILE = "sftpUserAliases.cnf";
    private static String SFTP_CONFIG_DIRECTORY = "sftp";
    
    public SFTPUserDynamicVariablesProcessor() {
        super();
    }

    @Override
    public String getType() {
        return SFTPUser_DYNAMIC_VARIABLES_TYPE;
    }

    @Override
    public void process(Properties properties) throws DynamicVariablesException {
        
        File root = new File(Server.getConfDir(), SFTP_CONFIG_DIRECTORY);
        File file = new File(root, SFTPUser_CONFIG_FILE);
        
        checkIfFileExists(file);
        
        // The array settings must be in place before processIDataXML runs, because that call uses
        // this config.
        DynamicVariablesConfig config = new DynamicVariablesConfig(file);
        config.setArray(true);
        config.setArrayKey(SFTPUser_CONFIGURATION);
        config.setRecordKey(SFTPUser_ALIAS_KEY_NAME);

        Map<String, Properties> sftpProperties = DynamicVariablesHelper.groupProperties(properties);
        Set<String> sftpKeys = sftpProperties.keySet();
        for (String sftpKey : sftpKeys) {
            DynamicVariablesRecord record = new DynamicVariablesRecord(sftpKey, sftpProperties.get(sftpKey));
            config.addDynamicVariablesRecord(record);
        }
        processIDataXML(config);
    }
    
    @Override
    protected Properties getPasswordFields() {
        Properties passwordProps = new Properties();
        // Maps the property password onto the record field password, not onto a separate handle
        // field as the proxy and remote processors do.
        passwordProps.put("password", "password");
        return passwordProps;
    }


}
