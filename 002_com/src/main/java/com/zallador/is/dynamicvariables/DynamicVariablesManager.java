/*
 * Loads the processor definitions for dynamic variables, then applies the properties read from an
 * application properties template to the processor for each asset type. The entry point is
 * `processDynamicVariables`, which checks the license first. It calls `delayedInit` only when a
 * template is found. `delayedInit` sets up the password manager and registers the singleton
 * manager and encryptor in `DynamicVariablesManagerHolder`. It then runs `init`, which builds the
 * processors, and `process`, which applies the template. While loading processors, the asset-type
 * registrations in `DynamicVariablesUtils` are filled. The manager also answers variable lookups
 * through the provider registry.
 */
package com.zallador.is.dynamicvariables;

import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.lic.LicUtil;
import com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.passman.PasswordManagerException;
import com.wm.util.Files;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class DynamicVariablesManager implements IDynamicVariablesManager {

    /**
     * Holds processor objects keyed by the key of their entry in a processors config. `process`
     * looks them up by asset type, so that key must match the asset type that the template
     * properties are grouped under.
     */
    private final Map<String, IDynamicVariablesProcessor> processors = new HashMap<String, IDynamicVariablesProcessor>();

    /**
     * Collects every property taken from the template. Successive calls to `process` add to it and
     * never clear it.
     */
    private final Properties originalProperties = new Properties();

    private static final String PROPERTIES_FILE_NAME = "application.properties";

    private static final String IS_PROCESSOR_CNF = "com/wm/app/b2b/server/dynamicvariables/processors.cnf";

    private static DynamicVariablesManager instance;

    /**
     * Static and filled before a processor class is loaded, so it holds a key even when that class
     * could not be instantiated.
     */
    private static final Map<String, String> processorsClassMapper = new HashMap<String, String>();

    /**
     * Set by `init`, and read without a null check by `containsDynamicVariable`,
     * `replaceDynamicVariable` and `getDynamicVariables`. `init` must therefore run before any of
     * them.
     */
    private DynamicVariablesProviderRegistry providerRegistry;

    private DynamicVariablesTemplateReader templateReader;

    private DynamicVariablesManager() {

    }

    private static synchronized DynamicVariablesManager instance() {
        if (instance == null) {
            instance = new DynamicVariablesManager();
        }
        return instance;
    }

    public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader() {
        return templateReader;
    }

    public Properties getOriginalProperties() {
        return originalProperties;
    }

    private void initProcessorData(String key, IData processorData) {

        // The processor key is recorded in `processorsClassMapper` before reflection runs. A
        // failed load leaves that mapping in place but adds no processor.
        ProcessorInfo processorInfo = new ProcessorInfo(key, processorData);
        IDynamicVariablesProcessor processor = null;
        try {
            String className = processorInfo.getClassName();
            processorsClassMapper.put(key, className);
            Class<?> clazz = Class.forName(className);
            // The class needs a public no-argument constructor and must implement
            // `IDynamicVariablesProcessor`. Reflection failures are logged at debug level only,
            // and the processor is skipped.
            processor = (IDynamicVariablesProcessor)clazz.getConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            DynamicVariablesLogger.logDebug(9999, ex);
        }
        if (processor != null) {
            processor.setProcessorInfo(processorInfo);
            processors.put(key, processor);
            DynamicVariablesUtils.addACDLToDynamicVariablesMap(processorInfo.getDeployerType(), processorInfo.getName());
            // The processor must return a non-null map. Only a non-empty map is registered, so
            // `getPropertyMappings` returns null for deployer types without mappings.
            Map<String, String> propertyNameMappings = processor.getTemplatePropertyMappings();
            if (!propertyNameMappings.isEmpty()) {
                DynamicVariablesUtils.addPropertyMappings(processorInfo.getDeployerType(), propertyNameMappings);
            }
        }
    }

    private void initProcessorsData(List<IData> processorsIData) {

        for (IData data : processorsIData) {
            // Each decoded config must have a "processors" record. Every entry in it is one
            // processor definition, and the entry's key is the processor key. Configs without that
            // record are ignored.
            IData processorsData = IDataUtil.getIData(data.getCursor(), "processors");

            if (processorsData != null) {
                IDataCursor cursor = processorsData.getCursor();
                while (cursor.next()) {
                    IData processorData = (IData)cursor.getValue();
                    String key = cursor.getKey();
                    // A later definition with the same key replaces the earlier processor in
                    // `processors`. Configs from the processors directory therefore override the
                    // bundled one, which is added to the list first.
                    initProcessorData(key, processorData);
                }
            }
        }
    }

    private void init(File processorsDir, DynamicVariablesTemplateReader templateReader) {
        providerRegistry = DynamicVariablesProviderRegistry.instance();
        this.templateReader = templateReader;
        List<IData> processorsIData = new ArrayList<IData>();
        // The bundled config comes from the classpath. If it is missing, only an error is logged
        // and the directory configs still load.
        try (InputStream stream = DynamicVariablesManager.class.getClassLoader().getResourceAsStream(IS_PROCESSOR_CNF)) {
            if (stream != null) {
                IDataXMLCoder xmlCoder = new IDataXMLCoder();
                IData isProcessorsIData = xmlCoder.decode(stream);
                processorsIData.add(isProcessorsIData);
            } else {
                DynamicVariablesLogger.logError(40, new Object[] { String.format("failed to load %s", IS_PROCESSOR_CNF) });
            }
        } catch (IOException e) {
            DynamicVariablesLogger.logError(9999, e);
        }
        if (processorsDir != null) {
            // A file named processors.cnf in the directory is skipped. `listFiles` returns null
            // when the path is not a readable directory, and the check below handles that case.
            File[] processorsFiles = processorsDir.listFiles(file -> !"processors.cnf".equals(file.getName()));
            if (processorsFiles != null && processorsFiles.length > 0) {
                for (File f : processorsFiles) {
                    IDataXMLCoder coder = new IDataXMLCoder();
                    try {
                        IData data = coder.readFromFile(f);
                        processorsIData.add(data);
                    } catch (Exception ex) {
                        DynamicVariablesLogger.logError(9999, ex);
                    }
                }
            }
        }
        initProcessorsData(processorsIData);
    }

    @Override
    public boolean containsDynamicVariable(String content) {
        if (content != null) {
            Set<String> keys = providerRegistry.getDynamicVariablesPrefix();
            for (String key : keys) {
                // The check is a plain substring test against each registered prefix. A null
                // content gives false.
                if (content.contains(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String replaceDynamicVariable(String content) {
        if (content != null) {
            Set<String> keys = providerRegistry.getDynamicVariablesPrefix();
            IDynamicVariablesProvider provider = null;
            for (String key : keys) {
                // Only the first matching prefix in the registry's set iteration order picks the
                // provider. Content with prefixes of two providers is expanded by one of them
                // only.
                if (content.contains(key)) {
                    provider = providerRegistry.getDynamicVariableProvider(key);
                    break;
                }
            }
            if (provider != null) {
                return provider.replaceDynamicVariable(content);
            } else {
                // If no prefix matches, the content is returned unchanged. A null content is
                // returned as null.
                return content;
            }
        }
        return content;
    }

    public Map<String, String> getDynamicVariables() {
        Map<String, IDynamicVariablesProvider> providers = providerRegistry.getProviders();
        Collection<IDynamicVariablesProvider> providersValue = providers.values();
        Map<String, String> variables = new HashMap<>();
        for (IDynamicVariablesProvider provider : providersValue) {
            // When two providers define the same variable name, the value from the provider
            // iterated later wins.
            variables.putAll(provider.getDynamicVariables());
        }
        return variables;
    }

    private void process() {
        // Nothing is done unless a template reader is set and it finds a template to process.
        if (templateReader != null && templateReader.processTemplate()) {
            originalProperties.putAll(templateReader.getProperties());
            Map<String, Properties> assetProperties = DynamicVariablesHelper.groupProperties(originalProperties);
            Set<String> assetTypes = assetProperties.keySet();
            for (String assetType : assetTypes) {
                // Each asset type has its own try block, so a failing processor is logged and the
                // remaining asset types are still processed.
                try {
                    IDynamicVariablesProcessor processor = processors.get(assetType);
                    if (processor != null) {
                        Properties assetTypeProperties = assetProperties.get(assetType);
                        DynamicVariablesLogger.logInfo(9999, "Processor found for the assetType " + assetType);
                        DynamicVariablesLogger.logInfo(9999, "Processing properties...");
                        // Only a masked form of the properties is written to the log.
                        DynamicVariablesLogger.logInfo(9999, DynamicVariablesHelper.maskProperties(assetTypeProperties));
                        processor.process(assetTypeProperties);
                    } else {
                        DynamicVariablesLogger.logInfo(9999, "No processor found for the assetType " + assetType);
                    }
                } catch (Exception ex) {
                    DynamicVariablesLogger.logError(9999, ex.getMessage());
                    DynamicVariablesLogger.logError(9999, Strings.getErrorText(ex, false));
                }
            }
        }
    }

    public Properties getTemplateProperties() {
        Properties props = new Properties();
        Collection<IDynamicVariablesProcessor> processorsList = processors.values();
        for (IDynamicVariablesProcessor processor : processorsList) {
            Properties processorProps = processor.getTemplateProperties();
            if ((processorProps != null) && (processorProps.size() > 0)) {
                // When two processors define the same template key, the later one in map order
                // overwrites it.
                props.putAll(processorProps);
            }
        }
        return props;
    }

    private static boolean isValidLicense(Resources resources) {
        DynamicVariablesLogger.logInfo(9999, "Validating License file for Microservices");
        File configDir = resources.getConfigDir();
        File licenseFile = new File(configDir, "licenseKey.xml");
        MicroServiceLicenseValidationResult microServiceLicenseValidationResult = LicUtil.validateMicroServiceLicense(resources);
        // A signature mismatch or an unparsable license is treated as critical. The root cause is
        // logged when one is present.
        if ((microServiceLicenseValidationResult.getResult() == MicroServiceLicenseValidationResult.ValidationResult.SignatureMismatch)
                || (microServiceLicenseValidationResult.getResult() == MicroServiceLicenseValidationResult.ValidationResult.UnableToParse)) {
            DynamicVariablesLogger.logCritical(101, licenseFile.getAbsolutePath());
            if (null != microServiceLicenseValidationResult.getRootCause()) {
                DynamicVariablesLogger.logCritical(120, Strings.getErrorText(microServiceLicenseValidationResult.getRootCause(), false));
            }
            return false;
        } else if (microServiceLicenseValidationResult.getResult() == MicroServiceLicenseValidationResult.ValidationResult.Expired) {
            DynamicVariablesLogger.logCritical(102, licenseFile.getAbsolutePath());
            return false;
        } else if (microServiceLicenseValidationResult.getResult() == MicroServiceLicenseValidationResult.ValidationResult.NoMicroServiceLicense) {
            // A missing microservice license is logged only at info level, but it still makes the
            // method return false.
            DynamicVariablesLogger.logInfo(103, licenseFile.getAbsolutePath());
            return false;
        }
        // Any result not named above counts as valid.
        return true;
    }

    private static void updateLicenseFile(Resources resources) throws IOException {
        String licenseFile = System.getenv("SAG_IS_LICENSE_FILE");
        // An unset or blank environment variable leaves the existing license file as it is.
        if (licenseFile == null || licenseFile.trim().length() == 0) {
            return;
        }

        File srcFile = new File(licenseFile);
        if (srcFile.exists() && srcFile.canRead()) {
                File configDir = resources.getConfigDir();
                File destFile = new File(configDir, "licenseKey.xml");
                try {
                    byte[] buf = Files.readFully(srcFile);
                    // Copies the source file over licenseKey.xml in the config directory. A copy
                    // failure is logged and rethrown, and `processDynamicVariables` wraps it in a
                    // `DynamicVariablesException`.
                    Files.write(destFile, buf);
                    DynamicVariablesLogger.logInfo(107, new Object[] { licenseFile, destFile.getAbsolutePath() });
                } catch (IOException ex) {
                    DynamicVariablesLogger.logInfo(106, new Object[] { destFile.getAbsolutePath(), licenseFile });
                    throw ex;
                }
        } else {
            // A source that is missing or unreadable is only logged, and startup goes on with the
            // license already in the config directory.
            if (!srcFile.exists()) {
                DynamicVariablesLogger.logError(105, licenseFile);
            } else if (!srcFile.canRead()) {
                DynamicVariablesLogger.logError(121, licenseFile);
            }
        }
    }

    public static void processDynamicVariables(Resources resources, String[] args) throws DynamicVariablesException, DynamicVariablesCriticalException {

        DynamicVariablesLogger.init(resources.getLogDir(), args);
        File templatePrimary = new File(resources.getRootDir(), PROPERTIES_FILE_NAME);
        File templateSecondary = new File(resources.getIntegrationServerDir(), PROPERTIES_FILE_NAME);
        try {

            // The license file is copied before validation, so the validation below sees the file
            // given by the environment variable.
            updateLicenseFile(resources);

            DynamicVariablesTemplateReader templateReader = new DynamicVariablesTemplateReader(DynamicVariablesUtils.TEMPLATE_ENV_VARIABLE, templatePrimary, templateSecondary);

            // An invalid license is fatal only when a template is present. Without a template, the
            // next check logs and returns.
            if (!isValidLicense(resources) && templateReader.processTemplate()) {
                throw new DynamicVariablesCriticalException(DynamicVariablesHelper.getMessage(119, new Object[0]));
            }

            if (!isValidLicense(resources)) {
                DynamicVariablesLogger.logInfo(104);
                return;
            }

            // When no template is found, `delayedInit` is never called, so no processors are
            // loaded.
            if (templateReader.processTemplate()) {
                delayedInit(resources);
            }
        } catch (IOException ex) {

            throw new DynamicVariablesException(ex);
        }
    }

    public static void delayedInit(Resources resources) throws DynamicVariablesException {

        File templatePrimary = new File(resources.getRootDir(), PROPERTIES_FILE_NAME);
        File templateSecondary = new File(resources.getIntegrationServerDir(), PROPERTIES_FILE_NAME);
        try {
            // Sets up the password manager before anything else. Processors run in `process` may
            // call `updatePasswordInPassMan`, which needs `passman` and the holder entries set
            // just below.
            DynamicVariablesEncryptor.init(resources);
            DynamicVariablesTemplateReader templateReader = new DynamicVariablesTemplateReader(DynamicVariablesUtils.TEMPLATE_ENV_VARIABLE, templatePrimary, templateSecondary);
            DynamicVariablesManager dynamicVariablesManager = DynamicVariablesManager.instance();
            DynamicVariablesManagerHolder.setDynamicVariablesManager(dynamicVariablesManager);
            DynamicVariablesManagerHolder.setDynamicVariablesEncryptor(DynamicVariablesEncryptor.instance());
            // `init` runs before `process` because `process` needs the loaded processors and
            // `templateReader` that `init` sets.
            dynamicVariablesManager.init(resources.getDynamicVariablesProcessorsDir(), templateReader);
            dynamicVariablesManager.process();
        } catch (PasswordManagerException | IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }

    public static Map<String, String> getProcessorsClassMapper() throws DynamicVariablesException {
        // Each call runs `delayedInit` again, which reloads processor configs and processes the
        // template once more before the static map is returned.
        delayedInit(Server.getResources());
        return processorsClassMapper;
    }
}
