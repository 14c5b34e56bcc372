package com.wm.app.b2b.server.migrate;

import com.wm.app.b2b.server.OutboundPasswordAdministrator;
import com.wm.app.b2b.server.jdbc.JDBCOfflineConfig;
import com.wm.app.b2b.server.jdbc.JDBCOfflineConnectionMgr;
import com.wm.app.b2b.server.migrate.cmd.CmdJDBCMigratorClient;
import com.wm.app.b2b.server.migrate.util.DirectoryProvider;
import com.wm.app.jdbc.JDBCFunctionConfig;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.Base64;
import com.wm.util.Strings;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Migrator for JDBC functional alias, driver, and pool configurations.
 */
public class JDBCMigrator extends MigrationBase {
    public static final String FUNCTIONAL_ALIAS_PARAM = "migrateJDBCFunctions";
    public static final String DRIVER_ALIAS_PARAM = "migrateJDBCDrivers";
    public static final String POOL_ALIAS_PARAM = "migrateJDBCPools";
    public static final String POOL_URL_PARAM = "dbURL";
    public static final String POOL_USER_PARAM = "userid";
    public static final String POOL_PASSWORD_PARAM = "password";
    public static final String POOL_CONFIG_PARAM = "poolConfigs";
    public static final String BLANK = "";
    public static final String NEW_LINE_BREAK = "\n";
    public static final String PROPERTY_HIDE_PWD = "watt.migrate.hidePassword";

    private static final String TRUE = "true";
    private static final String XML_EXT = ".xml";
    private static final String PROPERTIES_EXT = ".properties";
    private static final String IS_INTERNAL_FILE_NAME = "ISInternal.xml";
    private static final String EMBEDDED_POOL_ALIAS = "Embedded Database Pool";

    private static Boolean hasCloned;
    /** Core Alias */
    private static Set<String> coreAliases = new HashSet<String>();

    static {
        coreAliases.add("ISInternal");
        coreAliases.add("XRef");
        coreAliases.add("ISCoreAudit");
    }

    /**
     * (non-Javadoc)
     *
     * @see com.wm.app.b2b.server.migrate.MigrationBase#migrate(com.wm.data.IData)
     */
    public void migrate(IData inputData) throws MigrationException {
        // Init the sever with the destination directory.
        InstallationData data = MigrationApp.getUserFeedbackProvider().getInstallationData();
        // Runs before any file is copied. Both the password store and the offline connection
        // manager are pointed at the destination directory, and any failure here is logged and
        // stops the whole migration.
        initializeJDBC(data);
        File srcISDir = new File(data.getSrcDir());
        File destISDir = new File(data.getDestDir());

        // Copy files from src to the different pkg folders under the
        // destination directory.
        moveFiles(srcISDir, destISDir,
                getListOfConfigFiles(srcISDir, inputData));
        // Create property files for the pools
        createPropertyFiles(IDataUtil.getIData(inputData.getCursor(),
                POOL_CONFIG_PARAM), srcISDir, destISDir);

        // add expose failfast attribute to all migrated function aliases.
        try {
            // Every function alias XML in the destination is rewritten, not only the ones copied
            // in this run.
            addExposeFailfastToFunctions(destISDir.getAbsolutePath());
        } catch (Exception e) {
            throw new MigrationException(e);
        }
    }

    /**
     * This is used to add expose.failfast attribute to all migrated function aliases
     *  except CentralUsers. 
     * @param serverDir migrated server directory
     * @throws Exception 
     */
    private static void addExposeFailfastToFunctions(String serverDir)
            throws Exception {
        File cfgDir = new File(serverDir, "config");
        File jdbcDir = new File(cfgDir, "jdbc");
        File fnDir = new File(jdbcDir, "function");
        String[] functions = fnDir.list();
        for (int i = 0; i < functions.length; i++) {
            if (functions[i].endsWith(".xml")) {
                File fcFile = new File(fnDir, functions[i]);
                if (fcFile.exists()) {
                    JDBCFunctionConfig fcConfig = new JDBCFunctionConfig();
                    fcConfig.setFromData(JDBCOfflineConfig
                            .getIDataFromXML(fcFile));
                    // The flag is always overwritten: false for CentralUsers, true for every other
                    // alias, whatever the file held before.
                    if ("CentralUsers".equals(fcConfig.getName())) {
                        // For functional alias CentralUsers we do not expose "fail fast"
                        fcConfig.setFailFastExposed(false);
                    } else {
                        fcConfig.setFailFastExposed(true);
                    }
                    IDataXMLCoder coder = new IDataXMLCoder();
                    // Writes back to the same file, replacing its contents.
                    coder.writeToFile(fcFile, fcConfig.getAsData());
                }
            }
        }
    }

    /**
     * Helper method to find which connection pool each function is listed
     * under. In the file system this is a one to many relationship (one pool
     * can be listed by many different functional aliases).
     *
     * @param srcDir
     *            Full directory of integration server where the configuration
     *            information is located.
     * @return Map with key = connection pool name; Value = comma separate list
     *         of functional aliases that are under it.
     * @throws IOException
     *             Information could not be retrieved from files.
     */
    public static Map<String, StringBuilder> getConnPoolForFunctions(
            String srcDir) throws IOException {
        File f = DirectoryProvider.getJDBCFunctionDir(new File(srcDir));
        if (f.exists() && !f.isFile()) {
            Map<String, StringBuilder> map = new HashMap<String, StringBuilder>();
            for (File file : f.listFiles()) {
                IJDBCFunctionConfig config = JDBCOfflineConfig
                        .loadFnConfig(file);
                String connPoolAlias = config.getConnPoolAlias();
                if (connPoolAlias == null) {
                    continue;
                }
                // In clone mode the core functional aliases are kept out of the map, so no pool
                // lists them in db.funcAlias. The cloned pool gets its settings from the
                // watt.migrate.cloned properties instead.
                if (hasClonedArguments() && coreAliases.contains(config.getName())) {
                    continue;
                }
                // Builds the comma list. The first alias starts the builder and later ones are
                // appended, e.g. aliases A then B on pool P give "A,B". The order follows
                // listFiles and is not sorted.
                if (map.get(connPoolAlias) != null) {
                    map.get(connPoolAlias).append("," + config.getName());
                } else {
                    map.put(connPoolAlias, new StringBuilder(config.getName()));
                }
            }
            return map;
        }
        // Returns null, not an empty map, when the function directory is missing or is a plain
        // file. getDBProperties handles that as "no aliases".
        return null;
    }

    /**
     * Helper method to get all the pool aliases stored from the migration of
     * connection pool configurations. Do not include the embedded pool.
     *
     * @param isDir
     *            Full directory of integration server where the configuration
     *            information is located.
     * @return a list containig all pool aliases that are being migrated
     * @throws IOException
     *             Information could not be retrieved from files.
     */
    public static List<String> getPoolAliases(String isDir) throws IOException {
        List<File> files = getPoolFiles(new File(isDir));
        List<String> fileNames = new ArrayList<String>();
        String core = null;
        // In clone mode the pool used by ISInternal is also left out, because its property file is
        // built from the cloned system properties. If ISInternal.xml is absent, core is null and
        // no extra pool is excluded.
        if (hasClonedArguments()) {
            core = getCorePoolAlias(new File(isDir));
        }
        for (File file : files) {
            String poolAlias = file.getName();
            // Removes the last ".xml" only. The filter passes only names ending in ".xml", so the
            // index is always found, e.g. "MyPool.xml" gives "MyPool".
            poolAlias = poolAlias.substring(0, poolAlias.lastIndexOf(XML_EXT));
            if (EMBEDDED_POOL_ALIAS.equals(poolAlias)
                    || poolAlias.equals(core)) {
                continue;
            }
            fileNames.add(poolAlias);
        }
        return fileNames;
    }

    /**
     * initialize the JDBC offline connection manager with the destination dir.
     *
     * @throws MigrationException
     */
    private static void initializeJDBC(InstallationData installationData)
            throws MigrationException {
        try {
            File destConfigDir = DirectoryProvider.getConfigDir(new File(
                    installationData.getDestDir()));
            // Init OutBound Password Manager since the OBP file is generated
            // during the Security Migration Phase and JDBC Migrator phase is
            // executed next and since JDBC uses these obp stored password, it
            // has to be initialized.
            OutboundPasswordAdministrator
                    .initWithAbsolutePathnames(destConfigDir);
            // Init the sever.
            JDBCOfflineConnectionMgr.init(installationData.getDestDir(),
                    false, MigrationUtil.getBufferedReader(), getMigrationTargetCustomJarPaths());
        } catch (Exception ex) {
            MigrationUtil.recordError("cleanupMigratorInitJDBCMsg",
                    new Object[] { ex.getLocalizedMessage() }, ex);
            throw new MigrationException(ex);
        }
    }


    /**
     * In clone procedure, user can specify 3 system levels properties,
     * watt.migrate.cloned.dburl, watt.migrate.cloned.dbuser and
     * watt.migrate.cloned.dbpswd, if they are specified we will add a core
     * pool config accordingly. If the values of these 3 properties are null,
     * it's possible that we are in classic mode.
     *
     * @return true if the user has provided values for these properties
     */
    private static boolean hasClonedArguments() {
        // The answer is worked out on the first call and cached in a static field, so property
        // changes after that are not seen for the rest of the run. Setting any one of the three
        // properties is enough to count as clone mode.
        if (hasCloned == null) {
            if (System.getProperty("watt.migrate.cloned.dburl") == null
                    && System.getProperty("watt.migrate.cloned.dbuser") == null
                    && System.getProperty("watt.migrate.cloned.dbpswd") == null) {
                hasCloned = false;
            } else {
                hasCloned = true;
            }
        }
        return hasCloned;
    }

    /**
     * Silent mode is on whenever the property is set, whatever its value, including "false".
     */
    private static boolean isSilent() {
        if (System.getProperty("watt.migrate.silent") != null) {
            return true;
        }
        return false;
    }

    /**
     * get all the files we are going to migrate according to the caller end's
     * input
     */
    private static List<File> getListOfConfigFiles(File srcIsDir, IData data) {
        List<File> filesList = new ArrayList<File>();
        IDataCursor cursor = data.getCursor();
        // A category is selected only by the exact value "Y". Any other value, or a missing key,
        // leaves it out.
        if (IDataUtil.get(cursor, FUNCTIONAL_ALIAS_PARAM) != null
                && "Y".equals(IDataUtil.get(cursor, FUNCTIONAL_ALIAS_PARAM))) {
            MigrationUtil.recordMessage("jdbcCfgMigrationFunctions");
            filesList.addAll(getFuncAliasFiles(srcIsDir));
        }
        if (IDataUtil.get(cursor, DRIVER_ALIAS_PARAM) != null
                && "Y".equals(IDataUtil.get(cursor, DRIVER_ALIAS_PARAM))) {
            MigrationUtil.recordMessage("jdbcCfgMigrationDrivers");
            filesList.addAll(getDriverFiles(srcIsDir));
        }
        if (IDataUtil.get(cursor, POOL_ALIAS_PARAM) != null
                && "Y".equals(IDataUtil.get(cursor, POOL_ALIAS_PARAM))) {
            MigrationUtil.recordMessage("jdbcCfgMigrationPools");
            filesList.addAll(getPoolFiles(srcIsDir));
        }
        cursor.destroy();
        return filesList;
    }

    /**
     * Move the files from the source Integration Server folder to the
     * destination.
     */
    private void moveFiles(File srcISDir, File destISDir,
                           List<File> configFiles) {
        for (File srcFile : configFiles) {
            // The destination keeps the source's relative path, so each file lands in the same
            // place under the destination directory.
            String relativeFileName = MigrationUtil.getRelativeFileName(srcISDir, srcFile);
            MigrationUtil.recordMessage(NEW_LINE_BREAK);
            MigrationUtil.recordMessage("jdbcCfgMigrationStart", relativeFileName);
            File destFile = new File(destISDir, relativeFileName);
            try {
                MigrationUtil.backup(srcFile, destFile);
                MigrationUtil.recordMessage("jdbcCfgMigrationSuccess", relativeFileName);
                addMigrationEvent(relativeFileName, MigrationUtil.formatMessage(
                        "cfgMigrationSuccessful", relativeFileName));
            } catch (Throwable ex) {
                addMigrationEvent(relativeFileName, MigrationUtil.formatMessage(
                        "jdbcCfgMigrationErr", new Object[] {
                                relativeFileName,
                                ex.getLocalizedMessage() }),
                        ex);
                MigrationUtil.recordError("jdbcCfgMigrationErr", new Object[] {
                        relativeFileName, ex.getLocalizedMessage() }, ex);
                if (!MigrationUtil.continueOnError(ex.getLocalizedMessage())) {
                    return;
                }
            }
        }
    }

    /**
     * create a property file for each pool in the JDBC properties directory
     * according to users' input. we use java utilities to write properties in
     * the file, so we do not indicate the order of the properties in the
     * property file.
     *
     * @throws MigrationException
     */
    private void createPropertyFiles(IData data, File srcISDir, File destISDir)
            throws MigrationException {
        try {
            Set<CmdJDBCMigratorClient.DBProperty> properties = getDBProperties(data, srcISDir);
            File f = DirectoryProvider.getJDBCPropertiesDir(destISDir);
            // mkdir creates only the last directory level.
            if (!f.exists()) {
                f.mkdir();
            }
            for (CmdJDBCMigratorClient.DBProperty property: properties) {
                Properties prop = new Properties();
                prop.put("db.alias", property.getAlias());
                prop.put("db.url", property.getUrl());
                prop.put("db.username", property.getUserName());
                // Empty passwords are left out. Non-empty ones are written Base64-encoded, and
                // db.encoded is set to true in every file.
                if (!Strings.isEmpty(property.getPassword())) {
                    prop.put("db.password", Base64.encodeUTF8(property.getPassword()));
                }
                prop.put("db.encoded", "true");
                prop.put("db.funcAlias", property.getFunctionalAliases());
                // One file per pool, named alias plus ".properties". A later pool with the same
                // alias overwrites the earlier file. The blank header still gives a comment line
                // and a date line.
                FileOutputStream out = new FileOutputStream(new File(f, property.getAlias()
                        + PROPERTIES_EXT));
                try {
                    prop.store(out, BLANK);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new MigrationException(e);
        }
    }

    /**
     * Collect the necessary information (pool alias, url , username, password)
     * for each pool to be migrated, then store in a set.
     *
     * @param data
     *            with key = connection pool alias; value = database url,
     *            user id and password.
     * @return set of {@link CmdJDBCMigratorClient.DBProperty}
     * @throws IOException
     * @throws MigrationException
     */
    private Set<CmdJDBCMigratorClient.DBProperty> getDBProperties(IData data, File srcISDir)
            throws IOException, MigrationException {
        Set<CmdJDBCMigratorClient.DBProperty> dbProperties = new HashSet<CmdJDBCMigratorClient.DBProperty>();
        Map<String, StringBuilder> map = getConnPoolForFunctions(srcISDir
                .getAbsolutePath());
        // The cloned pool goes into the set first. A user entry that the set treats as equal to it
        // is then not added, so the cloned values win.
        if (hasClonedArguments()) {
            // When call JDBCMigrator from clone procedure, we must add a clone pool.
            CmdJDBCMigratorClient.DBProperty property = new CmdJDBCMigratorClient.DBProperty(getCorePoolAlias(srcISDir));
            property.setUrl(System.getProperty("watt.migrate.cloned.dburl"));
            property.setUserName(System.getProperty("watt.migrate.cloned.dbuser"));
            property.setPassword(System.getProperty("watt.migrate.cloned.dbpswd"));
            // Cloned values are always validated, whether or not the run is silent.
            property.validate();
            dbProperties.add(property);
        }
        // With no poolConfigs input, only the cloned pool, if any, gets a property file.
        if (data == null) {
            return dbProperties;
        }
        IDataCursor cursor = data.getCursor();
        while (cursor.next()) {
            String alias = cursor.getKey();
            // Each value must be an IData holding dbURL, userid and password. Any other type fails
            // the cast and ends the property step.
            IData poolConfig = (IData) cursor.getValue();
            IDataCursor poolCursor = poolConfig.getCursor();
            CmdJDBCMigratorClient.DBProperty property = new CmdJDBCMigratorClient.DBProperty(alias);
            property.setUrl(IDataUtil.getString(poolCursor, POOL_URL_PARAM));
            property.setUserName(IDataUtil
                    .getString(poolCursor, POOL_USER_PARAM));
            property.setPassword(IDataUtil.getString(poolCursor,
                    POOL_PASSWORD_PARAM));
            // Empty string when the function directory is missing or no functional alias points at
            // this pool.
            property.setFunctionalAliases(map == null || map.get(property.getAlias()) == null ? BLANK
                    : map.get(property.getAlias()).toString());
            // outside silent mode the url, user name and password
            // may still be empty here, so only validate in silent mode
            if (isSilent()) {
                property.validate();
            }
            if (!dbProperties.contains(property)) {
                dbProperties.add(property);
            }
        }
        return dbProperties;
    }

    /**
     * Returns the pool alias used by the ISInternal functional alias, or null
     * if its config file does not exist.
     *
     * @throws IOException
     */
    private static String getCorePoolAlias(File srcISDir) throws IOException {
        File file = DirectoryProvider.getJDBCFunctionDir(srcISDir);
        file = new File(file, IS_INTERNAL_FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        IJDBCFunctionConfig config = JDBCOfflineConfig.loadFnConfig(file);
        // May be null if ISInternal has no pool alias set.
        return config.getConnPoolAlias();
    }

    /**
     * get the files in a folder that ends with xml
     */
    private static List<File> getFilesList(File file) {
        return Arrays.asList(file.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive, so names ending in ".XML" are not picked up.
                if (name != null && name.endsWith(XML_EXT)) {
                    return true;
                }
                return false;
            }
        }));
    }

    /**
     * Returns the functional alias config files
     *
     * @param isDir
     *            installation folder
     * @return list of JDBC function alias config file(s)
     */
    private static List<File> getFuncAliasFiles(File isDir) {
        File funcDir = DirectoryProvider.getJDBCFunctionDir(isDir);
        return getFilesList(funcDir);
    }

    /**
     * Returns the driver config files
     *
     * @param isDir
     *            installation folder
     * @return list of JDBC driver config file(s)
     */
    private static List<File> getDriverFiles(File isDir) {
        File driverDir = DirectoryProvider.getJDBCDriverDir(isDir);
        return getFilesList(driverDir);
    }

    /**
     * Returns the pool config files
     *
     * @param isDir
     *            installation folder
     * @return list of JDBC pool config file(s)
     */
    private static List<File> getPoolFiles(File isDir) {
        File poolDir = DirectoryProvider.getJDBCPoolDir(isDir);
        return getFilesList(poolDir);
    }
}
