/*
 * Maps message keys to English message templates for errors of flow steps and their maps. The base
 * bundle class gets its key and message pairs from getContents, which returns the shared contents
 * table. Templates with {0} or {1} take arguments filled in by position when the message is built.
 */
package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of flow steps and their maps. */
public class FlowExceptionBundle extends B2BListResourceBundle {

    /**
     * Each key constant needs a row in contents with the same string, or that key has no message
     * here.
     */
    public static final String BAD_COPY = "160.10";
    public static final String CANNOT_CREATE_FOREACH = "160.11";
    public static final String CANT_COPY_PATH = "160.12";
    public static final String DATA_TYPE_NOT_MATCH = "160.13";
    public static final String INVALID_CARDINALITY = "160.14";
    public static final String INVALID_COPY_MODE = "160.15";
    public static final String INVALID_FOR_EACH_COPY_PATH = "160.16";
    public static final String INVALID_SOURCE_PATH = "160.17";
    public static final String INVALID_TARGET_PATH = "160.18";
    public static final String NULL_FLOWMAP = "160.19";
    public static final String PATH_USED = "160.20";
    public static final String SERVICE_NOT_FOUND = "160.21";
    public static final String NO_BRANCH_TARGET = "160.22";

    /**
     * For example, CANT_COPY_PATH with the argument "order/qty" reads "Cannot link to order/qty".
     */
    static final Object[][] contents = {
        { BAD_COPY, "The link to {0} does not fit the types of its ends" },
        { CANNOT_CREATE_FOREACH, "Cannot loop over {0} into {1}" },
        { CANT_COPY_PATH, "Cannot link to {0}" },
        { DATA_TYPE_NOT_MATCH, "The data types of the link do not match" },
        { INVALID_CARDINALITY, "Invalid index range: {0}" },
        { INVALID_COPY_MODE, "Invalid copy mode: {0}" },
        { INVALID_FOR_EACH_COPY_PATH, "The link reaches outside of the loop's arrays" },
        { INVALID_SOURCE_PATH, "Invalid source path" },
        { INVALID_TARGET_PATH, "Invalid target path" },
        { NULL_FLOWMAP, "The map is empty" },
        { PATH_USED, "The target is already assigned" },
        { SERVICE_NOT_FOUND, "Service {0} not found" },
        { NO_BRANCH_TARGET, "No branch matches the value of {0}" },
    };

    /**
     * Returns the static array itself, so a change to its rows changes the messages for every
     * instance.
     */
    protected Object[][] getContents() {
        return contents;
    }
}
