/*
 * Updates messaging alias entries in messaging.cnf and builds a template of their current values.
 * process groups properties by alias name, finds each alias in the file's "Configuration" array
 * and writes values onto its IData, then saves the whole document once. BROKER and UM aliases get
 * special handling: their passwords go to the password manager under a handle instead of into the
 * file. getTemplateProperties walks the same array and emits keys of the form
 * "messaging.<alias>.<field>".
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesEncryptor;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Processes messaging.cnf related properties
 * 
 */
public class MessagingDynamicVariablesProcessor extends
		IDataXMLCoderDynamicVariablesProcessor {

	private static final String MESSAGING_CONFIG_FILE = "messaging.cnf";
	private static final String PASSWORD = "password";

	@Override
	public String getType() {
		return "messaging";
	}

	@Override
	public void process(Properties props) throws DynamicVariablesException {

		Map<String, Properties> messagingProperties = DynamicVariablesHelper
				.groupProperties(props);
		Set<String> messaging = messagingProperties.keySet();
		// Load the messaging properties
		File config = new File(Server.getConfDir(), MESSAGING_CONFIG_FILE);
		IData root = loadMessagingConfig(config);
		IDataCursor cursor = root.getCursor();
		IData[] aliases = null;
		// When the file has no "Configuration" entry, aliases stays null, every lookup below
		// returns null and nothing is changed, but the file is still saved.
		if (cursor.first("Configuration")) {
			aliases = (IData[]) cursor.getValue();
		}

		IDataCursor msgingCursor = null;

		for (String msg : messaging) {
			IData data = findMessagingAlias(aliases, msg);
			// type stays empty when the alias has no "type" field, so only the generic field
			// lookup further down applies.
			String type = "";

			if (data != null) {
				msgingCursor = data.getCursor();
				if (msgingCursor.first("type")) {
					type = (String) msgingCursor.getValue();
				}

				Properties aliasProps = messagingProperties.get(msg);
				Set<Object> keys = aliasProps.keySet();
				for (Object k : keys) {
					String key = (String) k;
					// For BROKER aliases the password is stored in the password manager under the
					// alias's broker handle and "user" overwrites brokerUser. The continue skips
					// the generic lookup even when the target field is absent.
					if (type.equals("BROKER")) {
						if (key.equals(PASSWORD)) {
							if (msgingCursor.first("brokerPassword")) {

								/* handle the password */
								String handle = this.getBrokerHandle(msgingCursor);
								setPassword(handle, aliasProps.getProperty(key));
							}
							continue;
						} else if (key.equals("user")) {
							if (msgingCursor.first("brokerUser")) {
								String user = aliasProps.getProperty(key);
								msgingCursor.setValue(user);
							}
							continue;
						}
					}
					// For UM aliases the password handle is built from the alias name; alias "UM1"
					// gives "wm.is.admin.WmMessagingAlias.UM1".
					if (type.equals("UM")) {
						if (key.equals(PASSWORD)) {
							if (msgingCursor.first("umPassword")) {
								/* handle the password */
								String handle = "wm.is.admin.WmMessagingAlias."
										+ msg;
								setPassword(handle, aliasProps.getProperty(key));
							}
							continue;
						}
						if (key.equals("user")) {
							if (msgingCursor.first("umUser")) {
								String user = aliasProps.getProperty(key);
								msgingCursor.setValue(user);
							}
							continue;
						}
						// If um_rname is missing, the continue is not reached and "url" falls
						// through to the generic lookup, which logs it as not found.
						if (key.equals("url"))
							if (msgingCursor.first("um_rname")) {
								String url = aliasProps.getProperty(key);
								msgingCursor.setValue(url);
								continue;
							}
					}
					// DES and LOCAL aliases ignore "user" without logging.
					if ((type.equals("DES") || type.equals("LOCAL"))
							&& key.equals("user")) {
						continue;
					}
					// Any other key overwrites the field of the same name; a key with no such
					// field is logged and processing carries on.
					if (msgingCursor.first(key)) {
						msgingCursor.setValue(aliasProps.get(key));
					} else {
						DynamicVariablesLogger.logError(
								DynamicVariablesMsgBundle.MESSAGING_KEY_NOT_FOUND,
								new Object[] { msg, key });
					}
				}
				// The alias cursor is released only after all of the alias's keys have been
				// applied.
				msgingCursor.destroy();
			}
		}
		cursor.destroy();
		// Writes the whole root document back to messaging.cnf, including aliases that received no
		// changes.
		save(root, config);
	}

	/**
	 * Find the messaging alias based on the passed in name and return the IData
	 * object for it
	 */
	private IData findMessagingAlias(IData[] aliases, String name) {
		// Returns the first alias whose aliasName equals name exactly (case-sensitive), or null
		// when none matches or the array is null; entries without an aliasName are skipped.
		IData aliasData = null;
		if (aliases == null) {
			return null;
		}
		for (IData alias : aliases) {
			IDataCursor c = alias.getCursor();
			if (c.first("aliasName")) {
				String aliasName = (String) c.getValue();
				if (aliasName.equals(name)) {
					aliasData = alias;
					c.destroy();
					break;
				}
			}
			c.destroy();
		}
		return aliasData;
	}

	/**
	 * Empty, so the base class treats no fields as passwords; passwords are handled here through
	 * setPassword.
	 */
	protected Properties getPasswordFields() {
		return new Properties();
	}

	/*
	 * Get the handle for a broker connection if one exists
	 */
	private String getBrokerHandle(IDataCursor cursor) {
		String handle = null;
		if (cursor.first("handle")) {
			handle = (String) cursor.getValue();
		}

		// Falls back to the default broker client handle when the alias has no "handle" entry or
		// it is null.
		if (handle == null) {
			handle = "wm.is.admin.brokerTransport.client.default";
		}
		return handle;
	}

	/*
	 * Set the password for the passed in handle to the password passed in
	 */
	private void setPassword(String handle, String password) throws DynamicVariablesException {

		// The value is resolved first; if the result is encrypted it is decrypted, so the password
		// manager receives the plain password, and any failure is rethrown as
		// DynamicVariablesException.
		String pswd = DynamicVariablesHelper.replaceDynamicVariable(password);

		// if the password is encrypted, decrypt it first
		try {
			if (DynamicVariablesEncryptor.instance().isEncrypted(pswd)) {
				pswd = DynamicVariablesEncryptor.instance()
						.decryptData(pswd);
			}
			dynamicVariablesEncryptor.updatePasswordInPassMan(handle, pswd);
		} catch (Exception e) {
			/* failures to update the password are passed on to the caller */
			throw new DynamicVariablesException(e);
		}

	}

	/*
	 * Get the properties for the messaging configuration
	 * 
	 * @see
	 * com.zallador.is.dynamicvariables.processors.AbstractDynamicVariablesProcessor
	 * #getTemplateProperties()
	 */
	public Properties getTemplateProperties() {
		// Any exception ends the walk and the properties gathered so far are returned; a read
		// failure gives an empty set.
		Properties prop = new Properties();

		try {
			// Load the messaging properties
			File config = new File(Server.getConfDir(), MESSAGING_CONFIG_FILE);
			IData data = this.loadMessagingConfig(config);
			IData[] aliases = null;
			IDataCursor cursor = data.getCursor();
			if (cursor.first("Configuration")) {
				aliases = (IData[]) cursor.getValue();
			}
			String value = null;
			String type = null;
			if (aliases != null) {
				for (IData alias : aliases) {
					IDataCursor aliasCursor = alias.getCursor();
					String key = getType();
					if (aliasCursor.first("aliasName")) {

						// Builds the key prefix from the alias name, for example "messaging.UM1."
						// which later becomes "messaging.UM1.user".
						key += "." + (String) aliasCursor.getValue() + ".";

					/* Get the alias type */
					if (aliasCursor.first("type")) {
						type = (String) aliasCursor.getValue();
					}

					if (aliasCursor.first("CLIENTPREFIX")) {
						value = (String) aliasCursor.getValue();
						// Missing (null) values are emitted as empty strings so every found field
						// produces a template entry.
						prop.put(key + "CLIENTPREFIX", (value == null) ? ""
								: value);
					}

					if (type.equals("BROKER")) {
						/* Get the broker information */
						value = null;
						if (aliasCursor.first("brokerUser")) {
							value = (String) aliasCursor.getValue();
							prop.put(key + "user", (value == null) ? "" : value);
						}
						value = null;
						// The brokerPassword value is copied from the file exactly as stored.
						if (aliasCursor.first("brokerPassword")) {
							value = (String) aliasCursor.getValue();
							prop.put(key + PASSWORD,
									(value == null) ? "" : value);
						}
					}
					if (type.equals("UM")) {
						/* Get the UM information */
						value = null;
						if (aliasCursor.first("umUser")) {
							value = (String) aliasCursor.getValue();
							prop.put(key + "user", (value == null) ? "" : value);
						}
						value = null;
						if (aliasCursor.first("umPassword")) {
							value = (String) aliasCursor.getValue();
							prop.put(key + PASSWORD, (value == null) ? ""
									: value);
						}
						if (aliasCursor.first("um_rname")) {
							value = (String) aliasCursor.getValue();
							prop.put(key + "url", (value == null) ? "" : value);
						}
					}
					aliasCursor.destroy();
				}
			}

			}
			cursor.destroy();
		} catch (Exception e) {
		}
		return prop;
	}

	/**
	 * Do the loading and error handling
	 */
	private IData loadMessagingConfig(File root)
			throws DynamicVariablesException {
		// Any read or parse failure is wrapped in DynamicVariablesException so callers see a
		// single exception type.
		IDataXMLCoder coder = new IDataXMLCoder();
		IData data = null;

		try {
			data = coder.readFromFile(root);
		} catch (Exception ex) {
			throw new DynamicVariablesException(ex);
		}
		return data;
	}

}
