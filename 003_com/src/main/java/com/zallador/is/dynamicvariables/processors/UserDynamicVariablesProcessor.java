/*
 * Applies dynamic-variable overrides to user password hashes in users.cnf. process builds one
 * record per grouped user key, turns on OID use and runs the inherited processIDataXML. The
 * two-argument override below works on the users entry of the parsed data. For each record that
 * has a password property, it resolves the value, decrypts it if it is encrypted, and hashes plain
 * text with the user's name. It writes the result into passHash only when it differs from the
 * stored value.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Credential;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.security.PasswordUtil;
import com.wm.util.EncUtil;
import com.wm.util.SecurityUtil;
import com.wm.util.Values;
import com.wm.util.coder.Codable;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class UserDynamicVariablesProcessor extends XMLCoderDynamicVariablesProcessor {

    private static String TYPE = "user";
    private static String CONFIG_FILE = "users.cnf";
    private static String PASSWORD_FIELD_NAME = "password";
    private static String HANDLE_FIELD_NAME = "passHash";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void process(Properties properties) throws DynamicVariablesException {

        File configFile = Server.getResources().getConfigFile(CONFIG_FILE);
        checkIfFileExists(configFile);

        DynamicVariablesConfig config = new DynamicVariablesConfig(configFile);
        Map<String, Properties> groupProperties = DynamicVariablesHelper.groupProperties(properties);
        Set<String> aliases = groupProperties.keySet();

        for (String alias : aliases) {
            DynamicVariablesRecord record = new DynamicVariablesRecord(alias, groupProperties.get(alias));
            config.addDynamicVariablesRecord(record);
        }
        // setUseOIDs is set after the records are added and before processIDataXML runs.
        setUseOIDs(true);
        processIDataXML(config);
    }

    @Override
    protected Properties getPasswordFields() {
        Properties passwordProps = new Properties();
        // Pairs the incoming property password with the stored field passHash, which is the field
        // the override below writes.
        passwordProps.put(PASSWORD_FIELD_NAME, HANDLE_FIELD_NAME);
        return passwordProps;
    }

    @Override
    protected boolean processIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
        boolean modified = false;
        Values values = Values.use(data);
        Values users = values.getValues("users");
        Map<String, DynamicVariablesRecord> dynamicVariablesRecords = config.getDynamicVariablesRecords();

        // With no records there is nothing to compare, so the data is reported as unmodified.
        if ((dynamicVariablesRecords == null) || (dynamicVariablesRecords.size() == 0)) {
            return modified;
        }

        Set<String> keySet = dynamicVariablesRecords.keySet();

        for (String key : keySet) {
            DynamicVariablesRecord dynamicVariablesRecord = config.getDynamicVariablesRecord(key);

            if (dynamicVariablesRecord == null) {
                continue;
            }

            // Records are matched by key against the users entry. An unknown user is logged as an
            // error and skipped, never created.
            Object user = users.get(key);
            if (user == null) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.IDATAXML_KEY_NOT_FOUND,
                        new Object[] { key, config.getConfigFile() });
                continue;
            }

            Properties dynamicProperties = dynamicVariablesRecord.getProperties();
            // A missing password property leaves the stored hash untouched.
            if (dynamicProperties.getProperty(PASSWORD_FIELD_NAME) == null) {
                continue;
            }
            String value = DynamicVariablesHelper
                    .replaceDynamicVariable(dynamicProperties.getProperty(PASSWORD_FIELD_NAME, ""));
            // The user's name is read before hashing because it is prefixed to the password in the
            // hash input and used in the change log.
            String name = (String) ((Codable) user).getValue("name");

            try {
                if (dynamicVariablesEncryptor.isEncrypted(value)) {
                    value = dynamicVariablesEncryptor.decryptData(value);
                }
                // Values that PasswordUtil already supports, or that start with Credential.HASH,
                // are kept. Any other value is hashed over name followed by password, so user
                // admin with password secret hashes adminsecret. The FIPS provider is used when
                // FIPS mode is on. A failure in decrypting or hashing stops the run as a
                // DynamicVariablesException.
                if (!PasswordUtil.isPasswordSupported(value) && !value.startsWith(Credential.HASH)) {
                    value = PasswordUtil.getPasswordHash(name + value, EncUtil.getNetEncoding(),
                            SecurityUtil.isInFipsMode() ? SecurityUtil.getFipsProvider() : null);
                }
            } catch (Exception e) {
                throw new DynamicVariablesException(e);
            }
            
            Object orgValue = ((Codable) user).getValue(HANDLE_FIELD_NAME);

            DynamicVariable variable = processVariable(value);
            // The resolved value is converted to the type of the current passHash. A null result
            // or an equal value leaves the user untouched and does not set modified.
            Object newValue = DynamicVariablesHelper.checkDynamicVariablesType(variable.getValue(), orgValue);

            if ((newValue != null) && (!newValue.equals(orgValue))) {
                ((Codable) user).setValue(HANDLE_FIELD_NAME, newValue);
                modified = true;
                DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.USER_PASSWORD_CHANGED, new Object[] { name });
            }

        }

        return modified;
    }
}
