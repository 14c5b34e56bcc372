package com.wm.util;

/**
 * The global variables: a name with a value, the value of a secure variable being the handle under
 * which the password store keeps it (see the wm.server.globalvariables services and
 * PackageVariables).
 */
public class GlobalVariables {

    private static final GlobalVariables instance = new GlobalVariables();

    private GlobalVariables() {
    }

    public static GlobalVariables getInstance() {
        return instance;
    }

    /** The value of one variable and whether it is secure. */
    public class GlobalVariableValue {

        private final String value;
        private final boolean secure;

        public GlobalVariableValue(String value, boolean secure) {
            this.value = value;
            this.secure = secure;
        }

        /** The value, or the password handle of a secure variable. */
        public String getValue() {
            return value;
        }

        public boolean isSecure() {
            return secure;
        }
    }
}
