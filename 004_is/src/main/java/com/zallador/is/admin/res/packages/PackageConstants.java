/*
 * Holds the field names used by the package resources, the keys inside package settings and their
 * extended-property entries, and a fixed list of key names in VALID_KEY_NAMES.
 */
package com.zallador.is.admin.res.packages;

/**
 * Package constants
 */
public final class PackageConstants {
    /**
     * PackageHelper renames this request field to "package" before calling the package manager
     * service, so it never reaches that service under this name.
     */
    public static final String PKG_FLD = "packageName";
    public static final String PKG_NAME = "pkgName";
    public static final String PACKAGE_SETTING = "packageSetting";
    public static final String VERSION = "version";
    public static final String BUILD = "build";
    public static final String DESCRIPTION = "description";
    public static final String LIST_ACL = "listACL";
    public static final String RELOAD_WITH_DEPENDENT_PACKAGE = "reloadWithDependentPackage";
    public static final String STARTUP_SERVICES = "startupServices";
    public static final String SHUTDOWN_SERVICES = "shutdownServices";
    public static final String REPLICATION_SERVICES = "replicationServices";
    public static final String DEPEND_LIST = "dependList";
    public static final String EXTENDED_PROPERTIES = "extendedProperties";
    public static final String EXTENDED_PROPS_KEY = "key";
    public static final String EXTENDED_PROPS_VALUE = "value";
    public static final String EXTENDED_PROPS_PROJECT_ID = "wmProjectId";

    public static final String[] VALID_KEY_NAMES = {"displayName", "trusted", "status", "tags", "wmProjectId"};
    
    // Key for the value of "Target Server Version" property in extended properties list 
    public static final String TARGET_SERVER_VERSION = "target_server_version";
    
}
