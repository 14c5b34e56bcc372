/*
 * Builds the accounts configuration for integrationlive/accounts.cnf under the server's config
 * directory and hands it to the inherited processIDataXML. process resolves the file against
 * Server.getConfDir() and calls checkIfFileExists before building anything. It then wraps the file
 * in a DynamicVariablesConfig, adds one DynamicVariablesRecord per key returned by
 * DynamicVariablesHelper.groupProperties, and calls processIDataXML once after every record is
 * added.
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

public class WmCloudAccountsDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor{
	private static String WMCLOUD_ACCOUNTS_CONFIG_FILE = "integrationlive/accounts.cnf";
	
	public String getType() {
		return "wmcloudsettings";
	}

	public void process(Properties properties) throws DynamicVariablesException {
		  File root = new File(Server.getConfDir(), WMCLOUD_ACCOUNTS_CONFIG_FILE);
		  checkIfFileExists(root);
		  
		  DynamicVariablesConfig config = new DynamicVariablesConfig(root);
		  
		  // If the grouped map is empty, no records are added, but processIDataXML still runs on
		  // the bare config.
		  Map<String, Properties> accountsProperties = DynamicVariablesHelper.groupProperties(properties);
		  Set<String> accountsKeys = accountsProperties.keySet();
		  for ( Iterator<String> accountsIterator = accountsKeys.iterator(); accountsIterator.hasNext();) {
			  String accountsKey = accountsIterator.next();
			  DynamicVariablesRecord record = new DynamicVariablesRecord(accountsKey, accountsProperties.get(accountsKey));
			  config.addDynamicVariablesRecord(record);
		  }
		  
		  processIDataXML(config);
	}

	/**
	 * Builds a new Properties on each call holding a single entry, which maps the field name
	 * password to pswdHandle.
	 */
	protected Properties getPasswordFields() {
		  Properties passwordProps = new Properties();
		  passwordProps.put("password", "pswdHandle");
		  return passwordProps;
	}
}
