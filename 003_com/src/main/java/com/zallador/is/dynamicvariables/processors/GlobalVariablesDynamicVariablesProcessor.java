/*
 * Updates global variable entries in the server's globalVariables.cnf. process describes the file
 * as an array under globalVariables whose records are matched by their key field, adds one record
 * per grouped alias, and hands the config to processIDataXML. processVariables overrides the hook
 * that receives one IData record and its properties. It reports whether the record changed, and
 * secured entries are redirected into the password manager instead of the file.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Reads the variables and values from properties file and modifies configuration for global variables
 * listed in configuration file globalVariables.cnf.
 * The key should be value for field item under globalVariables array. 
 *
 * 
 */
public class GlobalVariablesDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {

	private static String ARRAY_KEY = "globalVariables";
	private static String KEY_NAME = "key";
	private static String CONFIG_FILE = "globalVariables.cnf";
	
	@Override
	public String getType() {
		return "globalVariable";
	}
	
	@Override
	protected boolean processVariables(IData data, Properties dynamicProperties, String fileName) throws DynamicVariablesException  {
		IDataCursor cursor = data.getCursor();
		Set<String> keys = dynamicProperties.stringPropertyNames();
		boolean modified = false;

		for (String key : keys) {
			// A key with no value is applied as an empty string rather than skipped.
			String value = dynamicProperties.getProperty(key, "");
			boolean isSecured = IDataUtil.getBoolean(cursor, "isSecure", false);
			// For an entry flagged isSecure, the value field holds a password-manager handle. The
			// new value is stored under that handle through dynamicVariablesEncryptor and is never
			// written into the file, so such updates do not set modified.
			if(isSecured){
				String handle = IDataUtil.getString(cursor, "value");
				try {
					dynamicVariablesEncryptor.updatePasswordInPassMan(handle, value);
				} catch (Exception e) {
					throw new DynamicVariablesException(e);
				}
			}
			else{
				// A plain entry must already contain the key; a missing key aborts the whole run
				// instead of adding the key.
				if (!cursor.first(key))
					throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.IDATAXML_KEY_NOT_FOUND, new Object[] {key}));

				Object orgValue = cursor.getValue();

				DynamicVariable variable = processVariable(value);

				// checkDynamicVariablesType receives the original value alongside the resolved
				// string. A null result or one equal to the original leaves the record untouched
				// and modified unchanged.
				Object newValue = DynamicVariablesHelper.checkDynamicVariablesType(variable.getValue(), orgValue);

				if (newValue != null && !newValue.equals(orgValue)) {
					cursor.setValue(newValue);
					modified = true;
				}
			}
		}
		
		cursor.destroy();
		return modified;
	}
	
	@Override
	public void process(Properties props) throws DynamicVariablesException {
		boolean modified = false;
		File configFile = Server.getResources().getConfigFile(CONFIG_FILE);
		checkIfFileExists(configFile);

		// All grouped aliases go into this single config, so the file is processed once for the
		// whole property set.
		DynamicVariablesConfig config=new DynamicVariablesConfig(configFile);
		config.setArray(true);
		config.setArrayKey(ARRAY_KEY);
		config.setRecordKey(KEY_NAME);

		// ConfigureDynamicVaribles
		Map<String, Properties> groupProperties = DynamicVariablesHelper.groupProperties(props);
		Set<String> aliases = groupProperties.keySet();
		for (String alias : aliases) {
			DynamicVariablesRecord record = new DynamicVariablesRecord(alias,groupProperties.get(alias));
			config.addDynamicVariablesRecord(record);
		}
		processIDataXML(config);
	}
	
	
}
