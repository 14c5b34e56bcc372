/*
 * Wraps a cipher utility and the server's outbound password manager so that configuration values
 * can be encrypted, decrypted and stored under password handles. The static `init` must run before
 * `updatePasswordInPassMan` or `createNewHandle`, because only `init` sets the shared `passman`.
 * `updatePasswordInPassMan` also reads the manager registered in `DynamicVariablesManagerHolder`,
 * so that holder must be filled first.
 */
package com.zallador.is.dynamicvariables;

import com.webmethods.deployer.common.cipher.CipherUtil;
import com.wm.app.b2b.server.OutboundPasswordAdministrator;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Resources;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;
import com.wm.util.Strings;

public class DynamicVariablesEncryptor implements IDynamicVariablesEncryptor {

    private static DynamicVariablesEncryptor instance;
    /**
     * Shared by every instance and assigned only by `init`, so it stays null until `init` has been
     * called.
     */
    private static PasswordManager passman;

    private DynamicVariablesEncryptor() {
    }

    public static DynamicVariablesEncryptor instance() {
        if (instance == null) {
            synchronized (DynamicVariablesEncryptor.class) {
                if (instance == null) {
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

    @Override
    public void updatePasswordInPassMan(String passwordHandle, String data) throws Exception {

        // A null or empty handle makes the whole call a no-op, and nothing is stored.
        if (Strings.isEmpty(passwordHandle)) {
            return;
        }
        // An unknown handle only logs a warning and the password is still stored under it.
        if (!passman.handleInUse(passwordHandle)) {
            DynamicVariablesLogger.logWarning(17, new Object[] { passwordHandle });
        }

        // Dynamic variable references are resolved before any decryption, so a variable can expand
        // to an encrypted value that is then decrypted below.
        if (DynamicVariablesManagerHolder.getDynamicVariablesManager().containsDynamicVariable(data)) {
            data = DynamicVariablesManagerHolder.getDynamicVariablesManager().replaceDynamicVariable(data);
        }

        WmSecureString password;

        // The password manager always receives plain text, so an encrypted value is decrypted here
        // first.
        if (CipherUtil.isEncrypted(data)) {
            password = new WmSecureString((CipherUtil.decrypt(data)).toCharArray());
        } else {
            password = new WmSecureString(data.toCharArray());
        }

        passman.storePassword(passwordHandle, password);
        DynamicVariablesLogger.logInfo(8, new Object[] { passwordHandle });
    }

    public String createNewHandle(String infix, String alias) {
        // Joins the parts with no separator: infix "jdbc." and alias "db1" give the admin prefix
        // followed by "jdbc.db1".
        return passman.adminHandlePrefix() + infix + alias;
    }

    @Override
    public boolean isEncrypted(String data) throws Exception {
        return CipherUtil.isEncrypted(data);
    }

    @Override
    public String decryptData(String encryptedData) throws Exception {
        return CipherUtil.decrypt(encryptedData);
    }
}
