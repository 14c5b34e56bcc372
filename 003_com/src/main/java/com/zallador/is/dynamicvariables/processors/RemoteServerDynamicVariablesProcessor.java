/*
 * Applies dynamic-variable overrides to the remote server file remote.cnf, which it finds through
 * the server's resource lookup. process builds one record per grouped key on a single
 * DynamicVariablesConfig and passes it to the inherited processIDataXML. getPasswordFields pairs
 * the password property with the handle field for that processing.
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

public class RemoteServerDynamicVariablesProcessor extends XMLCoderDynamicVariablesProcessor {
    private static String TYPE = "remoteserver";
    private static String CONFIG_FILE = "remote.cnf";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void process(Properties properties) throws DynamicVariablesException {
        File configFile = Server.getResources().getConfigFile(CONFIG_FILE);
        checkIfFileExists(configFile);

        DynamicVariablesConfig config = new DynamicVariablesConfig(configFile);
        Map<String, Properties> groupProperties = DynamicVariablesHelper.groupProperties(properties);
        Set<String> aliases = groupProperties.keySet();

        // Each key of the grouped map becomes one record, so properties grouped under two aliases
        // yield two records on the same config.
        for (String alias : aliases) {
            DynamicVariablesRecord record = new DynamicVariablesRecord(alias, groupProperties.get(alias));
            config.addDynamicVariablesRecord(record);
        }
        processIDataXML(config);
    }

    @Override
    protected Properties getPasswordFields() {
        Properties passwordProps = new Properties();
        passwordProps.put("password", "handle");
        return passwordProps;
    }
}
