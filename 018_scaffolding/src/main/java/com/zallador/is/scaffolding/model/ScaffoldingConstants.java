package com.zallador.is.scaffolding.model;

/** 
 * Stores constants related to scaffolding to enable easy maintenance. 
 */
public final class ScaffoldingConstants {
    /**
     * Where names overlap, these keys hold the same text as the keys in Model. For example,
     * SERVICES_KEY and Model.SERVICES are both "services".
     */
    public static final String SCAFFOLDING_FILE_EXTENSION = ".yml";
    public static final String VERSION_KEY = "version";
    public static final String MESSAGE_KEY = "message";
	public static final String SCAFFOLDING_KEY = "scaffolding";
	public static final String SERVICE_NAME = "serviceName";
	public static final String SERVICES_KEY = "services";
    public static final String PACKAGES_KEY = "packages";
    public static final String PROJECTS_KEY = "projects";
	public static final String PROJECT_PACKAGE_NAME_KEY = "packageName";
    public static final String CONNECTION_STATES_KEY = "connectionStates";
    public static final String CONNECTION_NAME_KEY = "connectionName"; 
    public static final String CONNECTION_ENABLE_KEY = "enable";
	public static final String CONFIGURATIONS_KEY = "configurations";
	public static final String CONFIGURATION_VARIABLES_KEY = "configurationVariables";

    private ScaffoldingConstants() {
        // Prevents instantiation.
	}

	/**
	 * Holds the same text as Model.VER_NUM but is a separate constant, so changing one does not
	 * change the other.
	 */
	private static final String CURRENT_VERSION = "1.0";

    /**
     * Returns the most recent version of scaffolding file. 
     * @return The most recent version of scaffolding file. 
     */
    public static String getCurrentVersion() {
        return CURRENT_VERSION;
    }
}
