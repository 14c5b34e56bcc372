/*
 * Applies grouped "consul" properties to an XML-coded registry configuration in the server's
 * config directory, and reads that configuration back as flat template properties. process groups
 * the register by alias and loads the file. It updates aliases already present field by field,
 * builds new ones from a template, and saves the whole tree once at the end. Passwords go to the
 * password manager under the alias's stored handle instead of being set on the record.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesEncryptor;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConsulDynamicVariablesProcessor extends XMLCoderDynamicVariablesProcessor {
	private static final String REGISTRY_DIRECTORY = "microservices";

	private static final String REGISTRY_CONFIG_FILE = REGISTRY_DIRECTORY + "/registry.cnf";

	private static final String RECORD_KEY = "alias";

	private static final String LOCAL_HANDLE_INFIX = ".remote.server.";

	private static final String PSW_HANDLE_KEY = "handle";

	private static final String PSW_KEY = "password";

	public String getType() {
		return "consul";
	}

	public String getPasswordHandleInfix() {
		return LOCAL_HANDLE_INFIX;
	}

	public void process(Properties register) throws DynamicVariablesException {
		Map<String, Properties> aliasProperties = DynamicVariablesHelper.groupProperties(register);
		Set<String> aliases = aliasProperties.keySet();
		// The directory must exist before the config file inside it can be created or read.
		File configDir = new File(Server.getConfDir(), REGISTRY_DIRECTORY);
		if (!configDir.exists())
			configDir.mkdir();
		File config = new File(Server.getConfDir(), REGISTRY_CONFIG_FILE);
		// Runs before loading, since loadConsulConfig reads this file and wraps any read failure.
		checkAndRecreateFile(config);
		IData root = loadConsulConfig(config);
		// One cursor serves both alias lookups and inserts of new aliases, and is destroyed before
		// the tree is saved.
		IDataCursor cursor = root.getCursor();
		for (String alias : aliases) {
			Properties aliasProps = aliasProperties.get(alias);
			IData data = findConsulAlias(cursor, alias);
			if (data != null) {
				processExistingAlias(data, aliasProps, alias);
				continue;
			}
			processNewAlias(aliasProps, alias, cursor, config);
		}
		cursor.destroy();
		save(root, config);
	}

	/**
	 * Positions the shared cursor on the first entry keyed by the alias; returns null when there
	 * is none, which sends the caller down the new-alias path.
	 */
	private IData findConsulAlias(IDataCursor cursor, String name) {
		IData aliasData = null;
		if (cursor.first(name))
			aliasData = (IData) cursor.getValue();
		return aliasData;
	}

	protected Properties getPasswordFields() {
		Properties passwordProps = new Properties();
		passwordProps.put("password", "handle");
		return passwordProps;
	}

	/**
	 * Placeholders are resolved first, then encrypted values are decrypted, so the password
	 * manager receives the plain value under the handle.
	 */
	private void setPassword(String handle, String password) throws DynamicVariablesException {
		password = DynamicVariablesHelper.replaceDynamicVariable(password);
		try {
			String pswd = password;
			if (DynamicVariablesEncryptor.instance().isEncrypted(pswd))
				pswd = DynamicVariablesEncryptor.instance().decryptData(pswd);
			dynamicVariablesEncryptor.updatePasswordInPassMan(handle, pswd);
		} catch (Exception e) {
			throw new DynamicVariablesException(e);
		}
	}

	/**
	 * Only keys already in the record are overwritten; an unknown key is logged as error 23 and
	 * skipped rather than added.
	 */
	private void processExistingAlias(IData aliasData, Properties aliasProps, String alias) throws DynamicVariablesException {
		IDataCursor csr = aliasData.getCursor();
		Set<Object> keys = aliasProps.keySet();
		for (Object k : keys) {
			String key = (String) k;
			if (key.equals("password") && csr.first("handle")) {
				String handle = (String) csr.getValue();
				setPassword(handle, aliasProps.getProperty(key));
				continue;
			}
			if (csr.first(key)) {
				csr.setValue(aliasProps.get(key));
				continue;
			}
			DynamicVariablesLogger.logError(23, new Object[] { alias, key });
		}
		csr.destroy();
	}

	private void processNewAlias(Properties aliasProps, String alias, IDataCursor cursor, File config) throws DynamicVariablesException {
		// The template's first entry is the alias record that is finally inserted under the alias
		// name.
		IData templateData = getXMLDataTemplate("Consul_Template.xml");
		IDataCursor dc = templateData.getCursor();
		dc.first();
		// An explicit alias property takes precedence over the group name.
		aliasProps.putIfAbsent("alias", alias);
		templateData = DynamicVariablesHelper.substituteRequiredValues(templateData, aliasProps);
		setPasswordHandle((IData) dc.getValue(), alias, "handle", aliasProps);
		IDataCursor resultDc = templateData.getCursor();
		resultDc.first();
		processVariables(((Values) resultDc.getValue()).getIData(), aliasProps, config.getName());
		cursor.insertAfter(alias, dc.getValue());
		dc.destroy();
	}

	/**
	 * Flattens one record into keys such as "consul.reg1.host" for alias "reg1". The handle is
	 * exposed only as an empty "consul.reg1.password", and structural keys like ssl, type or
	 * healthcheck are left out.
	 */
	private void processAlias(String alias, IData attrs, Properties prop) {
		IDataCursor csr = attrs.getCursor();
		while (csr.next()) {
			String key = csr.getKey();
			if (key.equals("handle")) {
				prop.put(getType() + "." + alias + ".password", "");
			} else if (!key.equals("alias") && !"ssl".equals(key) && !"type".equals(key) && !"keyStoreAlias".equals(key) && !"keyAlias".equals(key) && !"trustStoreAlias".equals(key) && !"healthcheck".equals(key) && !"default".equals(key)) {
				prop.put(getType() + "." + alias + "." + key, csr.getValue());
			}
		}
		csr.destroy();
	}

	public Properties getTemplateProperties() {
		Properties prop = new Properties();
		try {
			File config = new File(Server.getConfDir(), REGISTRY_CONFIG_FILE);
			IData data = loadConsulConfig(config);
			IDataCursor cursor = data.getCursor();
			while (cursor.next()) {
				String alias = cursor.getKey();
				IData attrs = (IData) cursor.getValue();
				processAlias(alias, attrs, prop);
			}
			cursor.destroy();
		} catch (DynamicVariablesException e) {
			DynamicVariablesLogger.logError(9999, e);
		}
		return prop;
	}

	private IData loadConsulConfig(File config) throws DynamicVariablesException {
		XMLCoder coder = new XMLCoder();
		try {
			return (IData) coder.readFromFile(config);
		} catch (Exception ex) {
			throw new DynamicVariablesException(ex);
		}
	}
}
