/*
 * A setting pairs a name and a value fixed at construction with flags set later. Its variable key
 * starts as the name. encryptData returns the value in encrypted form and leaves the stored value
 * as it is.
 */
package com.wm.app.b2b.server.deployer.config;

import com.webmethods.deployer.common.cipher.CipherUtil;

/**
 * One setting of a deployable asset.
 */
public class PropertyConfig {

    private final String name;
    private final String value;
    private final String displayName;
    private String dynamicVariableKey;
    private boolean dynamic;
    /**
     * Only setSecure changes it; it is false until then.
     */
    private boolean secure;

    public PropertyConfig(String name, String value, String displayName) {
        this.name = name;
        this.value = value;
        this.displayName = displayName;
        this.dynamicVariableKey = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDynamicVariableKey(String dynamicVariableKey) {
        this.dynamicVariableKey = dynamicVariableKey;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /** The setting's name as it appears in configuration variable keys. */
    public String getDynamicVariableKey() {
        return dynamicVariableKey;
    }

    public String getValue() {
        return value;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public boolean isSecure() {
        return secure;
    }

    /** The value, encrypted. */
    public String encryptData() {
        // Any failure of the cipher comes back as an unchecked IllegalStateException, so callers
        // need not declare a checked exception.
        try {
            return CipherUtil.encrypt(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
