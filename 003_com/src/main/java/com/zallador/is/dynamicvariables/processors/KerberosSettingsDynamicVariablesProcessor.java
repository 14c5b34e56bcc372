/*
 * Handles "kerberos" dynamic variables by renaming incoming property keys to the Kerberos JVM
 * property names. The renamed set is then handed to the inherited properties writer for
 * kerberos.cnf in the server config directory.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class KerberosSettingsDynamicVariablesProcessor extends
		PropertiesDynamicVariablesProcessor {

	/**
	 * Maps each dynamic-variable key to the name stored in kerberos.cnf, filled once at class
	 * load; for example "KerberosConfig.kerberosRealm" is written as "java.security.krb5.realm".
	 */
	private static Map<String, String> kerberosProperties = new HashMap<String, String>();
	static {
		kerberosProperties.put("KerberosConfig.kerberosRealm",
				"java.security.krb5.realm");
		kerberosProperties.put("KerberosConfig.kerberosKDC",
				"java.security.krb5.kdc");
		kerberosProperties.put("KerberosConfig.kerberosConfig",
				"java.security.krb5.conf");
		kerberosProperties.put("KerberosConfig.useSubjectCreds",
				"javax.security.auth.useSubjectCredsOnly");
	}

	public String getType() {
		return "kerberos";
	}

	
	/**
	 * Transforms the passed in Properties to the format it needs to be persisted as
	 */
	private Properties transformToPersistedProperties(Properties props) {
		Properties newProperties = new Properties();
		Set<String> keys = props.stringPropertyNames();
		for (String key : keys) {
			String newKey = key;
			String value = props.getProperty(key);
			// A key absent from the map keeps its own name, so unmapped properties still reach the
			// file with their values unchanged.
			if (kerberosProperties.containsKey(key)) {
				newKey = kerberosProperties.get(key);
			}
			newProperties.put(newKey, value);
		}
		return newProperties;
	}
	
	@Override
	public void process(Properties props) throws DynamicVariablesException {
		File configDir = Server.getResources().getConfigDir();
		File kerberosCnfFile = new File(configDir, "kerberos.cnf");
		// The rename runs before the write, so the file only ever receives the mapped names for
		// the four known keys.
		super.processProperties(kerberosCnfFile, transformToPersistedProperties(props));
	}
	
}
