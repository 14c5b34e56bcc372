/*
 * Connects dynamic-variable values to the outbound password store and delegates encryption,
 * decryption and the encrypted-form test to CipherUtil. init must run first, because it binds the
 * static password manager that updatePasswordInPassMan uses. A single instance is created lazily.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.webmethods.deployer.common.cipher.CipherUtil;
import com.wm.app.b2b.server.OutboundPasswordAdministrator;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Resources;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;
import com.wm.util.text.Strings;

public class DynamicVariablesEncryptor implements IDynamicVariablesEncryptor {
	
	private static DynamicVariablesEncryptor instance = null;

	/**
	 * Static and null until init runs.
	 */
	private static PasswordManager passman;
	
	public static DynamicVariablesEncryptor instance() {
		if (instance == null) {
			synchronized (DynamicVariablesEncryptor.class) {
				if (instance== null) {
					instance = new DynamicVariablesEncryptor();
				}			
			}
		}
		return instance;		
	}
		
	public static void init(Resources resources) throws PasswordManagerException {
		OutboundPasswordAdministrator.init(resources.getConfigDir());
		passman = OutboundPasswordManager.getPasswordManager();
	}
	
	public String encryptData(String plainData) throws Exception {
		return CipherUtil.encrypt(plainData);
	}
	
	/**
	 * An empty handle makes this a no-op. An unknown handle only logs a warning, and the password
	 * is still stored under it.
	 */
	@Override
	public void updatePasswordInPassMan(String passwordHandle, String data)
			throws Exception {

		if (Strings.isEmpty(passwordHandle))
			return;

		if (!passman.handleInUse(passwordHandle)) {
			DynamicVariablesLogger.logWarning(
					DynamicVariablesMsgBundle.MISSING_PASSWORD_HANDLE,
					new Object[] { passwordHandle });
		}
		
		// Dynamic-variable placeholders are resolved before the encryption test, so a placeholder
		// that resolves to an encrypted value is decrypted too and the store receives plain text.
		if (DynamicVariablesManagerHolder.getDynamicVariablesManager()
				.containsDynamicVariable(data)) {
			data = DynamicVariablesManagerHolder.getDynamicVariablesManager()
					.replaceDynamicVariable(data);
		}
		
		WmSecureString password;
		if (CipherUtil.isEncrypted(data)) {
			password = new WmSecureString(CipherUtil.decrypt(data).toCharArray());
		} else {
			password = new WmSecureString(data.toCharArray());
		}

		passman.storePassword(passwordHandle, password);

		DynamicVariablesLogger.logInfo(
				DynamicVariablesMsgBundle.PASSWORD_CHANGED,
				new Object[] { passwordHandle });
	}

	@Override
	public boolean isEncrypted(String data) throws Exception {
		if (CipherUtil.isEncrypted(data)) {
			return true;
		}
		return false;
	}
	
	@Override
	public String decryptData(String encryptedData) throws Exception {
		return CipherUtil.decrypt(encryptedData); 		
	}
}
