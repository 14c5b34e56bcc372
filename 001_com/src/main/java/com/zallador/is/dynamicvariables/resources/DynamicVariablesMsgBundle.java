/*
 * Supplies the message texts of the configuration variables facility as a ListResourceBundle, with
 * public int constants giving the codes. A code becomes its key as a decimal string, so
 * PROPERTY_CHANGED (7) finds the entry "7". The texts carry numbered placeholders that are filled
 * from the caller's arguments.
 */
package com.zallador.is.dynamicvariables.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the configuration variables (facility ISS.0028), keyed by the decimal message code.
 */
public class DynamicVariablesMsgBundle extends ListResourceBundle {

    /**
     * A constant added here needs an entry whose key is its decimal string, because
     * ListResourceBundle throws MissingResourceException for an absent key.
     */
    public static final int IDATAXML_KEY_NOT_FOUND = 3;
    public static final int PROPERTY_CHANGED = 7;
    public static final int PASSWORD_CHANGED = 8;
    public static final int MISSING_PASSWORD_HANDLE = 17;
    public static final int PROPERTY_MISSING = 18;
    public static final int XML_ELEMENT_MISSING = 19;
    public static final int UNEXPECTED_KEY_TOKEN = 20;
    public static final int CM_KEY_INVALID = 21;
    public static final int MESSAGING_KEY_NOT_FOUND = 22;
    public static final int USER_PASSWORD_CHANGED = 24;
    public static final int NEW_PASSWORD_IS_NULL = 25;
    public static final int PASSWORD_UPDATE_FAILED = 26;
    public static final int UNRECOGNIZED_PASSWORD_KEY = 27;
    public static final int MISSING_ENABLED_KEYWORD = 28;
    public static final int HEALTHINDICATOR_KEY_MALFORMED = 29;
    public static final int HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND = 30;
    public static final int HEALTHINDICATOR_NOT_FOUND = 31;
    public static final int CORE_PACKAGES_NOT_ALLOWED = 34;
    public static final int PACKAGE_MANIFEST_NOTFOUND = 35;
    public static final int PACKAGE_INVALID_KEY_VALUE = 36;
    public static final int PACKAGE_MANIFEST_WRITE_ERROR = 37;
    public static final int PACKAGE_MANIFEST_IOERROR = 38;
    public static final int PACKAGE_MANIFEST_FORMAT_ERROR = 39;
    public static final int INVALID_LICENSE_FILE = 101;
    public static final int EXPIRED_LICENSE_FILE = 102;
    public static final int NO_MICROSERVICES = 103;
    public static final int NO_DYNAMIC_VARIABLES_PROCESSING = 104;
    public static final int CANT_READ_LICENSE_FILE = 105;
    public static final int CANT_WRITE_LICENSE_FILE = 106;
    public static final int COPIED_LICENSE_FILE = 107;
    /**
     * Its text is just {0}, so the caller's first argument is shown unchanged.
     */
    public static final int DEBUG_MSG = 9999;

    /**
     * Keys must be String objects, not ints; several entries, such as 4, 14, 15 and 16, have no
     * constant here. Placeholders go by argument index, not by position: entry 7 uses {3} before
     * {1} and {2}, so it needs four arguments, and entry 19 prints {1} before {0}. When two
     * entries share a key, the later one replaces the earlier.
     */
    private static final Object[][] contents = {
        { "3", "Key {0} not found in {1}" },
        { "4", "Configuration file {0} does not exist" },
        { "7", "{0}: value of {3} changed from \"{1}\" to \"{2}\"" },
        { "8", "Password stored under handle {0}" },
        { "14", "Cannot write the configuration variables log file; messages go to the console" },
        { "15", "File {0} not found" },
        { "16", "Reading configuration variables from {0}" },
        { "17", "Password handle {0} was not in use" },
        { "18", "Property {0} missing in {1}" },
        { "19", "Element {1} missing in {0}" },
        { "20", "Unexpected token {0} for {1} in key {2}" },
        { "21", "Invalid cache manager key {0}" },
        { "22", "Property {1} of messaging alias {0} not found" },
        { "23", "Property {1} of alias {0} not found" },
        { "24", "Password of user {0} changed" },
        { "25", "No new password given for {0}" },
        { "26", "Password update failed for {0}: {1}" },
        { "27", "Unrecognized password key {0}" },
        { "28", "Health indicator {0} has no \"enabled\" property" },
        { "29", "Malformed key {0} for health indicator {1}" },
        { "30", "Property {0} not found for health indicator {1}" },
        { "31", "Health indicator {0} not found" },
        { "33", "No value given for the required properties {0}" },
        { "34", "Core package {0} cannot be changed" },
        { "35", "Manifest of package {0} not found" },
        { "36", "Invalid value {1} for package {0}" },
        { "37", "Cannot write the manifest of package {0}: {1}" },
        { "38", "Cannot read the manifest of package {0}: {1}" },
        { "39", "Invalid manifest format in package {0}: {1}" },
        { "40", "Processor definitions not loaded: {0}" },
        { "56", "Unknown state {0}" },
        { "101", "Licence file {0} is not valid" },
        { "102", "Licence file {0} has expired" },
        { "103", "Licence file {0} does not allow microservices" },
        { "104", "No configuration variables are applied" },
        { "105", "Licence file {0} not found" },
        { "106", "Cannot copy licence file {1} to {0}" },
        { "107", "Licence file {0} copied to {1}" },
        { "119", "Configuration variables need a valid microservices licence" },
        { "120", "{0}" },
        { "121", "Licence file {0} cannot be read" },
        { "9999", "{0}" },
    };

    @Override
    protected Object[][] getContents() {
        // Returns the array itself; ListResourceBundle reads it once, when it builds its lookup
        // table on first use.
        return contents;
    }
}
