/*
 * Holds the string keys and HTTP status codes shared by the node resources of this package; the
 * class cannot be instantiated and exposes only static constants.
 */
package com.zallador.is.admin.res.node;

public final class NodeConstants {

    /**
     * Several keys share a value: KEY_NAME, NODE_NAME_KEY and ACL_NAME_KEY are all "name", and
     * KEY_DISPLAY_NAME equals DISPLAY_NAME, so changing one leaves the others as they were.
     */
    protected static final String KEY_NAME = "name";
    protected static final String NODE = "node";
    protected static final String KEY_PACKAGE_NAME = "packageName";
    protected static final String KEY_NODE_TYPE = "nodeType";
    protected static final String KEY_DISPLAY_NAME = "displayName";
    protected static final String KEY_FAVORITE = "favorite";
    protected static final String KEY_TAGS = "tags";
    protected static final String KEY_SINCE = "since";
    protected static final String KEY_DEPRECATED = "deprecated";
    protected static final String KEY_IS_VISIBLE = "isVisible";
    /**
     * These keys are spelled differently from their KEY_ counterparts above, such as node_pkg
     * against packageName and is_visible against isVisible, so the two sets cannot be swapped.
     */
    protected static final String NODE_PACKAGE = "node_pkg";
    protected static final String NODE_TYPE = "node_type";
    protected static final String DISPLAY_NAME = "displayName";
    protected static final String FAVORITE = "favorite";
    protected static final String TAGS = "tags";
    protected static final String SINCE = "since";
    protected static final String DEPRECATED = "deprecated";
    protected static final String IS_VISIBLE = "is_visible";
    protected static final String KEY_PACKAGE = "package";
    protected static final String KEY_INTERFACE_NAME = "interface";
    protected static final String NODE_NAME_KEY = "name";
    protected static final String PERMISSIONS_KEY = "nodePermissions";
    protected static final String INHERIT_ACL_KEY = "enforceInternalAclChecks";
    protected static final String ACL_NAME_KEY = "name";
    protected static final String ACL_INHERITED_KEY = "inherited";
    protected static final String ACL_BROWSE_KEY = "aclBrowse";
    protected static final String ACL_READ_KEY = "aclRead";
    protected static final String ACL_WRITE_KEY = "aclWrite";
    protected static final String ACL_EXECUTE_KEY = "aclExecute";
    protected static final String AUDIT_SETTINGS_KEY = "auditSettings";
    protected static final String LOGGED_FIELDS_KEY = "loggedFields";

    // HTTP status codes
    protected static final int NOT_FOUND_CODE = 404;
    /**
     * REQUEST_ERROR_CODE and STATUS_400 hold the same value; because the class is final, the
     * protected constants are reachable only within this package, and STATUS_400 is the only one
     * code outside it can use.
     */
    protected static final int REQUEST_ERROR_CODE = 400;
    public static final int STATUS_400 = 400;

    /**
     * Private constructor to prevent instantiation.
     */
    private NodeConstants() {
    }
}
