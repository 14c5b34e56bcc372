/*
 * Applies dynamic-variable overrides to the proxy configuration file proxy.cnf, which it finds
 * through the server's resource lookup. process groups the incoming properties, wraps each group
 * in a record on one DynamicVariablesConfig, and passes that config to the inherited
 * processIDataXML. getPasswordFields supplies the password-to-handle field pairing for that
 * inherited processing.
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

public class ProxyServerDynamicVariablesProcessor extends XMLCoderDynamicVariablesProcessor {
    private static String CONFIG_FILE = "proxy.cnf";

    @Override
    public String getType() {
        return "proxyserver";
    }

    @Override
    public void process(Properties properties) throws DynamicVariablesException {
        // The file comes from the server's resource lookup rather than from a path built here, and
        // checkIfFileExists runs on it before any record is built.
        File configFile = Server.getResources().getConfigFile(CONFIG_FILE);
        checkIfFileExists(configFile);

        DynamicVariablesConfig config = new DynamicVariablesConfig(configFile);
        Map<String, Properties> groupProperties = DynamicVariablesHelper.groupProperties(properties);
        Set<String> aliases = groupProperties.keySet();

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
