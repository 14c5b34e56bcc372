/*
 * Updates JMS alias settings in the single conf/jms.cnf file. process describes the file as an
 * array under JMSConfiguration whose records are matched by aliasName. It adds one record per
 * grouped alias and processes every record in one processIDataXML call.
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
 * Modifies JMS properties configuration file <code>jms.cnf</code>, with one
 * record per JMS alias.
 * 
 * 
 */

public class JMSDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {


	private static String JMS_CONFIGURATION = "JMSConfiguration";
	private static String JMS_ALIAS_KEY_NAME = "aliasName";
	private static String JMS_CONFIG_FILE = "jms.cnf";

	@Override
	public String getType() {
		return "jms";
	}

	@Override
	public void process(Properties props) throws DynamicVariablesException {
		File root = new File(Server.getConfDir(), JMS_CONFIG_FILE);
		// The file is checked before any record is built, so a missing jms.cnf fails without doing
		// partial work.
		checkIfFileExists(root);

		//ConfigureDynamicVaribles
		DynamicVariablesConfig config=new DynamicVariablesConfig(root);
		config.setArray(true);
		config.setArrayKey(JMS_CONFIGURATION);
		config.setRecordKey(JMS_ALIAS_KEY_NAME);
		
		Map<String, Properties> jmsProperties = DynamicVariablesHelper.groupProperties(props);
		Set<String> jmsKeys = jmsProperties.keySet();

		// Each group key is an alias name, and its properties become the changes for the record
		// whose aliasName matches it.
		for(String jmsKey:jmsKeys){
			DynamicVariablesRecord record=new DynamicVariablesRecord(jmsKey, jmsProperties.get(jmsKey));
			config.addDynamicVariablesRecord(record);
		}

		processIDataXML(config);
		
	}

	@Override
	protected Properties getPasswordFields() {
		Properties passwordProps = new Properties();
		// The JMS field password is paired with handle for the inherited password handling.
		passwordProps.put("password", "handle");
		return passwordProps;
	}
}
