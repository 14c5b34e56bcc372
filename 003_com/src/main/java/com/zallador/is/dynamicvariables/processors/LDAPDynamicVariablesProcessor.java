/*
 * Applies dynamic variables to LDAP server entries in ldap.cnf. Incoming properties are grouped by
 * alias, and each group becomes a record in a config marked as an array under "ConfiguredServers"
 * whose entries are matched by their "url" field. The inherited IData XML processing then applies
 * the records, with "password" declared as a credential field.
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
 * Handles dynamic variables for LDAP server configurations
 */
public class LDAPDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {

	 private static String ARRAY_KEY = "ConfiguredServers";
	 private static String KEY_NAME = "url";
	 private static String CONFIG_FILE = "ldap.cnf";

	@Override
	public String getType() {
		return "ldap";
	}

	/*
	 * Strip everything up to and including "//" from the passed in key
	 */	
	@Override
	protected String transformKey(String passedKey) {
		return passedKey.substring(passedKey.indexOf("//")+2);
	}

	@Override
	public void process(Properties props) throws DynamicVariablesException {
		File configFile = Server.getResources().getConfigFile(CONFIG_FILE);
		checkIfFileExists(configFile);

		DynamicVariablesConfig config = new DynamicVariablesConfig(configFile);
		// These three settings tell the shared IData processor to look inside the
		// "ConfiguredServers" array and match each record by its "url" value.
		config.setArray(true);
		config.setArrayKey(ARRAY_KEY);
		config.setRecordKey(KEY_NAME);

		Map<String, Properties> groupProperties = DynamicVariablesHelper.groupProperties(props);
		Set<String> aliases = groupProperties.keySet();
		for (String alias : aliases) {
			DynamicVariablesRecord record = new DynamicVariablesRecord(alias, groupProperties.get(alias));
			config.addDynamicVariablesRecord(record);
		}

		processIDataXML(config);
	}

	protected Properties getPasswordFields() {
		Properties passwordProps = new Properties();
		// Pairs the property name "password" with the stored field name "credhandle".
		passwordProps.put("password",  "credhandle");

		return passwordProps;
	}

}
