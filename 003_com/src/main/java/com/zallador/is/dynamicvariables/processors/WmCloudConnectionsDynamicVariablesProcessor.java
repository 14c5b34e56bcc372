/*
 * Builds an array-style configuration for integrationlive/connections.cnf under the server's
 * config directory and hands it to the inherited processIDataXML. The flow matches the accounts
 * processor: check the file, build the config, add one DynamicVariablesRecord per key from
 * DynamicVariablesHelper.groupProperties, then process. The difference is that the config is
 * flagged as an array first, with IntegrationLiveConnections as its array key and aliasName as its
 * record key.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class WmCloudConnectionsDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor{
	private static String WMCLOUD_CONNECTIONS_CONFIGURATION = "IntegrationLiveConnections";
	private static String WMCLOUD_CONNECTIONS__ALIAS_KEY_NAME = "aliasName";
	private static String WMCLOUD_CONNECTIONS__CONFIG_FILE = "integrationlive/connections.cnf";
	
	public String getType() {
		return "wmcloudaccount";
	}

	public void process(Properties properties) throws DynamicVariablesException {
		  File root = new File(Server.getConfDir(), WMCLOUD_CONNECTIONS__CONFIG_FILE);
		  checkIfFileExists(root);
		  
		  DynamicVariablesConfig config = new DynamicVariablesConfig(root);
		  // All three settings are made before any record is added and before processIDataXML
		  // runs, so the finished config carries them.
		  config.setArray(true);
		  config.setArrayKey(WMCLOUD_CONNECTIONS_CONFIGURATION);
		  config.setRecordKey(WMCLOUD_CONNECTIONS__ALIAS_KEY_NAME);
		  
		  Map<String, Properties> cloudAcctProperties = DynamicVariablesHelper.groupProperties(properties);
		  Set<String> cloudAcctKeys = cloudAcctProperties.keySet();
		  for ( Iterator<String> cloudAcctsIt = cloudAcctKeys.iterator(); cloudAcctsIt.hasNext();) {
			  String cloudAcctKey = cloudAcctsIt.next();
			  DynamicVariablesRecord record = new DynamicVariablesRecord(cloudAcctKey, cloudAcctProperties.get(cloudAcctKey));
			  config.addDynamicVariablesRecord(record);
		  }
		  
		  processIDataXML(config);
	}

	/**
	 * Returns an empty Properties, so this type lists no field names as password fields.
	 */
	protected Properties getPasswordFields() {
		  return new Properties();
	}
}
