/*
 * Applies dynamic-variable overrides to sftpServerAliases.cnf, found in the sftp folder under the
 * server's config directory. process checks the file and sets the DynamicVariablesConfig to an
 * array layout. It then adds one record per grouped key and passes the config to the inherited
 * processIDataXML. No getPasswordFields override is given here, so the inherited one applies.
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

public class SFTPServerDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {

    private static String SFTPServer_CONFIGURATION = "SFTPServerAliases";
    private static String SFTPServer_DYNAMIC_VARIABLES_TYPE = "sftpserver";
    private static String SFTPServer_ALIAS_KEY_NAME = "alias";
    private static String SFTPServer_CONFIG_FILE = "sftpServerAliases.cnf";
    private static String SFTP_CONFIG_DIRECTORY = "sftp";

    public SFTPServerDynamicVariablesProcessor() {
        super();
    }

    @Override
    public String getType() {
        return SFTPServer_DYNAMIC_VARIABLES_TYPE;
    }

    @Override
    public void process(Properties properties) throws DynamicVariablesException {

        // The path is built from the config directory here rather than through the resource lookup
        // used for files such as proxy.cnf.
        File root = new File(Server.getConfDir(), SFTP_CONFIG_DIRECTORY);
        File file = new File(root, SFTPServer_CONFIG_FILE);

        checkIfFileExists(file);

        // The three setters run before any record is added and before processIDataXML: array mode,
        // array key SFTPServerAliases, and record key alias.
        DynamicVariablesConfig config = new DynamicVariablesConfig(file);
        config.setArray(true);
        config.setArrayKey(SFTPServer_CONFIGURATION);
        config.setRecordKey(SFTPServer_ALIAS_KEY_NAME);

        Map<String, Properties> sftpProperties = DynamicVariablesHelper.groupProperties(properties);
        Set<String> sftpKeys = sftpProperties.keySet();
        // Each grouped key becomes one record that holds that group's properties.
        for (String sftpKey : sftpKeys) {
            DynamicVariablesRecord record = new DynamicVariablesRecord(sftpKey, sftpProperties.get(sftpKey));
            config.addDynamicVariablesRecord(record);
        }
        processIDataXML(config);

    }

}
