/*
 * Applies file polling listener settings to the listeners.cnf of each package, grouping keys by
 * package and then by listener alias. The code builds one DynamicVariablesConfig per package and
 * hands it to the inherited processIDataXML. This happens just before the next package's config
 * replaces it, and once more after the loop, so each package's file is processed once.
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

/**
 * Handles FilePolling listener properties modification. The FilePolling listener properties
 * are located in packages/&lt;package&gt;/config/listeners.cnf.
 * 
 */
public class FilePollingDynamicVariablesProcessor extends XMLCoderDynamicVariablesProcessor{

	@Override
	public String getType() {
		return "filepolling";
	}

	@Override
	public void process(Properties props) throws DynamicVariablesException {
		// Group keys are package names; each package's own properties are regrouped further down
		// into one record per listener.
		Map<String, Properties> filePollingProperties = DynamicVariablesHelper.groupProperties(props);
        DynamicVariablesConfig config = null;
        Set<String> filePollingPkgs = filePollingProperties.keySet();
        for (String pkg : filePollingPkgs) {
            Properties filePollingProp = filePollingProperties.get(pkg);

            // Apply the configuration collected for the previous package before starting the next.
            if (config != null) {
                super.processIDataXML(config);
            }

            File f = getListenerCfgFile(pkg);
            checkIfFileExists(f);

            // Records live under the listeners entry of an IData file and are matched on their
            // portAlias value.
            config = new DynamicVariablesConfig(f);
            config.setIData(true);
            config.setRecordKey("listeners");
            config.setSearchIData(true);
            config.setSearchKey("portAlias");

            Map<String, Properties> filePollingProps = DynamicVariablesHelper.groupProperties(filePollingProp);
            Set<String> filePollingPropkeys = filePollingProps.keySet();
            for (String propkey : filePollingPropkeys) {

                DynamicVariablesRecord rec = new DynamicVariablesRecord(propkey, filePollingProps.get(propkey));
                config.addDynamicVariablesRecord(rec);
            }
        }

        // The last package is processed here, because inside the loop only the previous package is
        // processed. With no input, config stays null and no file is processed.
        if (config != null) {
            super.processIDataXML(config);
        }

		
	}

	@Override
	protected Properties getPasswordFields() {
		// File polling listeners declare no password fields, so every value is treated as plain
		// data.
		return new Properties();
	}
	
	/**
	 * Resolves <server home>/packages/<package>/config/listeners.cnf; existence is checked by the
	 * caller.
	 */
	private File getListenerCfgFile(String packageName) throws DynamicVariablesException {
        String fileName = Server.getHomeDir() + File.separator
        					+ "packages" + File.separator
        					+ packageName + File.separator
        					+ "config" + File.separator
        					+ "listeners.cnf";
        return new File(fileName);
    }

}
