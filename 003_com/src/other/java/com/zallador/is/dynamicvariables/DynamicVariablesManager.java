/*
 * Runs dynamic-variable processing at server startup. processDynamicVariables copies a license
 * file named by an environment variable, validates the license and reads the template. It
 * continues to delayedInit only if the template is to be processed. delayedInit sets up the
 * encryptor and the singleton manager and publishes both through DynamicVariablesManagerHolder. It
 * then loads processor classes from XML files and runs process, which groups the template
 * properties by asset type and hands each group to its processor. The prefix lookups in
 * containsDynamicVariable and replaceDynamicVariable need init to have set providerRegistry first.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.lic.LicUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.passman.PasswordManagerException;
import com.wm.util.Files;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.text.Strings;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DynamicVariablesManager implements IDynamicVariablesManager
{
	/**
	 * Keyed by the entry key in a file's "processors" map; a later file with the same key replaces
	 * the earlier processor.
	 */
	private Map<String, IDynamicVariablesProcessor>	processors	= new HashMap<String, IDynamicVariablesProcessor>();
	private static DynamicVariablesManager			instance	= null;
	private DynamicVariablesProviderRegistry		providerRegistry;
	private DynamicVariablesTemplateReader			templateReader;

	private DynamicVariablesManager()
	{
	}

	/**
	 * Private, so the singleton is reached only through delayedInit.
	 */
	private static DynamicVariablesManager instance()
	{
		if (instance == null)
		{
			synchronized (DynamicVariablesManager.class)
			{
				if (instance == null)
				{
					instance = new DynamicVariablesManager();
				}
			}
		}
		return instance;
	}
	
	public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader() {
		return templateReader;
	}

	/**
	 * Loads the processor definitions from the files in the processors directory.
	 */
	private void init(File processorsDir, DynamicVariablesTemplateReader templateReader)
	{
		// The registry and the template reader are assigned before the early return, so they are
		// set even when there are no processor files. listFiles returns null for a missing
		// directory or one that is not a directory.
		this.providerRegistry = DynamicVariablesProviderRegistry.instance();
		this.templateReader = templateReader;
		File[] processorsFiles = processorsDir.listFiles();
		if (processorsFiles == null || processorsFiles.length <= 0)
			return;

		for (File f : processorsFiles)
		{
			IDataXMLCoder coder = new IDataXMLCoder();
			IData data = null;
			try
			{
				data = coder.readFromFile(f);
			}
			catch (Exception ex)
			{
				// A file that cannot be read is logged and skipped, and the remaining files are
				// still loaded.
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, ex);
				continue;
			}

			IData processorsData = IDataUtil.getIData(data.getCursor(), "processors");
			if (processorsData == null)
				continue;
			IDataCursor cursor = processorsData.getCursor();
			while (cursor.next())
			{
				IData processorData = (IData) cursor.getValue();
				String key = cursor.getKey();
				ProcessorInfo processorInfo = new ProcessorInfo(key, processorData);

				IDynamicVariablesProcessor processor = null;
				try
				{
					String className = processorInfo.getClassName();
					// The class is created by reflection through its no-argument constructor. A
					// missing or failing class is logged only at debug level, and that entry is
					// skipped.
					Class clazz = Class.forName(className);
					processor = (IDynamicVariablesProcessor) clazz.newInstance();
				}
				catch (ClassNotFoundException ex)
				{
					DynamicVariablesLogger.logDebug(DynamicVariablesMsgBundle.DEBUG_MSG, ex);
				}
				catch (InstantiationException ex)
				{
					DynamicVariablesLogger.logDebug(DynamicVariablesMsgBundle.DEBUG_MSG, ex);
				}
				catch (IllegalAccessException ex)
				{
					DynamicVariablesLogger.logDebug(DynamicVariablesMsgBundle.DEBUG_MSG, ex);
				}

				if (processor != null)
				{
					processor.setProcessorInfo(processorInfo);
					// Also records the processor's deployer type against its name in
					// DynamicVariablesUtils.
					processors.put(key, processor);
					/* Adding the processor to acdl to dynamic variables asset type map**/
					DynamicVariablesUtils.addACDLToDynamicVariablesMap(
							processorInfo.getDeployerType(), processorInfo.getName());
				}
			} // while
		} // for
	}

	@Override
	public boolean containsDynamicVariable(String content)
	{
		if (content != null)
		{
			 // Returns true as soon as any registered prefix appears anywhere in the content; null
			 // content gives false.
			 Set<String> keys = providerRegistry.getDynamicVariablesPrefix();
			 for (String key : keys) {
				 if (content.contains(key)) {
					return true;
				 }
			 }
		}

		return false;
	}

	@Override
	public String replaceDynamicVariable(String content)
	{
		if (content != null)
		{
			Set<String> keys = providerRegistry.getDynamicVariablesPrefix();
			IDynamicVariablesProvider provider = null;
			// The first prefix found in the set's iteration order chooses the provider, and only
			// that provider replaces values in this call. Content with no matching prefix comes
			// back unchanged.
			for (String key : keys) {
				if (content.contains(key)) {
					provider = providerRegistry.getDynamicVariableProvider(key);
					break;
				}
			}

			if (provider != null)
			{
				return provider.replaceDynamicVariable(content);
			}
			else
			{
				return content;
			}
		}
		else
		{
			return content;
		}
	}

	public Map<String, String> getDynamicVariables()
	{
		// Merges the variables of all providers; a name defined by more than one provider keeps
		// the value merged last.
		Map<String, IDynamicVariablesProvider> providers = providerRegistry.getProviders();
		Collection<IDynamicVariablesProvider> providersValue = providers.values();
		Map<String, String> variables = new HashMap<String, String>();
		for (IDynamicVariablesProvider provider : providersValue)
		{
			variables.putAll(provider.getDynamicVariables());
		}
		return variables;
	}

	private void process()
	{
		
		// Nothing is processed when there is no reader or its template is not to be processed.
		if (this.templateReader == null || !this.templateReader.processTemplate())
		{
			return;
		}
		
		Map<String, Properties> assetProperties = DynamicVariablesHelper
				.groupProperties(this.templateReader.getProperties());
		Set<String> assetTypes = assetProperties.keySet();
		for (String assetType : assetTypes)
		{
			// Each asset type is handled in its own try, catching Throwable, so one failing
			// processor does not stop the others.
			try
			{
				IDynamicVariablesProcessor processor = this.processors.get(assetType);
				if (processor != null)
				{
					Properties assetTypeProperties = assetProperties.get(assetType);
					DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.DEBUG_MSG, "Processor found for the assetType " + assetType);
					DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.DEBUG_MSG, "Processing properties...");
					DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.DEBUG_MSG, assetTypeProperties.keySet());
					processor.process(assetTypeProperties);
				}
				else
				{
					DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.DEBUG_MSG,
							"No processor found for the assetType " + assetType);
				}
			}
			catch (DynamicVariablesException ex)
			{
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, ex.getMessage());
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, Strings.getErrorText(ex, false));
			}
			catch (Throwable ex)
			{
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, ex.getMessage());
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, Strings.getErrorText(ex, false));
			}
		}
	}

	public Properties getTemplateProperties()
	{
		Properties props = new Properties();
		// Merges every processor's template properties; for a duplicate key, the value merged last
		// wins.
		Collection<IDynamicVariablesProcessor> processorsList = this.processors.values();
		for (IDynamicVariablesProcessor processor : processorsList)
		{
			Properties processorProps = processor.getTemplateProperties();
			if (processorProps != null && processorProps.size() > 0)
			{
				props.putAll(processorProps);
			}
		}
		return props;
	}

	private static boolean isValidLicense(Resources resources) throws DynamicVariablesException
	{
		DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.DEBUG_MSG, "Validating License file for Microservices");
		// The license file path is used only in the log messages.
		File configDir = resources.getConfigDir();
		File licenseFile = new File(configDir, "licenseKey.xml");
		
		LicUtil.MicroServiceLicenseValidationResult microServiceLicenseValidationResult = LicUtil
				.validateMicroServiceLicense(resources);
		// Only these three results reject the license; any other result passes.
		if (microServiceLicenseValidationResult == LicUtil.MicroServiceLicenseValidationResult.SignatureMismatch)
		{
			DynamicVariablesLogger.logCritical(DynamicVariablesMsgBundle.INVALID_LICENSE_FILE,
					licenseFile.getAbsolutePath());

			return false;
		}
		else if (microServiceLicenseValidationResult == LicUtil.MicroServiceLicenseValidationResult.Expired)
		{
			DynamicVariablesLogger.logCritical(DynamicVariablesMsgBundle.EXPIRED_LICENSE_FILE,
					licenseFile.getAbsolutePath());
			return false;
		}
		else if (microServiceLicenseValidationResult == LicUtil.MicroServiceLicenseValidationResult.NoMicroServiceLicense)
		{
			DynamicVariablesLogger.logCritical(DynamicVariablesMsgBundle.NO_MICROSERVICES,
					licenseFile.getAbsolutePath());
			return false;
		}

		return true;
	}

	private static void updateLicenseFile(Resources resources) throws IOException
	{
		// If the variable is unset or blank, nothing is copied.
		String licenseFile = System.getenv(DynamicVariablesUtils.LICENSE_FILE_ENV_VARIABLE);
		if (licenseFile != null && licenseFile.trim().length() != 0)
		{
			File srcFile = new File(licenseFile);
			// A readable source overwrites licenseKey.xml in the config directory. A write failure
			// is logged and rethrown, and the caller wraps it.
			if (srcFile.exists() && srcFile.canRead())
			{
				File configDir = resources.getConfigDir();
				File destFile = new File(configDir, "licenseKey.xml");
				try
				{
					byte[] buf = Files.readFully(srcFile);
					Files.write(destFile, buf);
					DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.COPIED_LICENSE_FILE, new Object[] {
							licenseFile, destFile.getAbsolutePath() });
				}
				catch (IOException ex)
				{
					DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.CANT_WRITE_LICENSE_FILE, new Object[] {
							destFile.getAbsolutePath(), licenseFile });
					throw ex;
				}
			}
			else if (licenseFile != null)
			{
				DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.CANT_READ_LICENSE_FILE, licenseFile);
			}
		}
	}

	public static void processDynamicVariables(Resources resources, String[] args)
			throws DynamicVariablesException
	{
		// The logger is set up first so that the license and template steps can log.
		DynamicVariablesLogger.init(resources.getLogDir(), args);
		File templatePrimary = new File(resources.getRootDir(), "application.properties");
		File templateSecondary = new File(resources.getIntegrationServerDir(), "application.properties");
		DynamicVariablesTemplateReader templateReader = null;
		try
		{
			updateLicenseFile(resources);
			if (!isValidLicense(resources))
			{
				DynamicVariablesLogger.logCritical(DynamicVariablesMsgBundle.NO_DYNAMIC_VARIABLES_PROCESSING);
				return;
			}
			templateReader = new DynamicVariablesTemplateReader(DynamicVariablesUtils.TEMPLATE_ENV_VARIABLE,
					templatePrimary, templateSecondary);
			
			// When this returns false, no encryptor, processors or holder entries are set up.
			if (!templateReader.processTemplate()) {
				return;
			}
			
			delayedInit(resources);
			
		}
		catch (IOException ex)
		{
			throw new DynamicVariablesException(ex);
		}
	}
	
	/**
	 * Builds its own template reader from the same paths and environment variable name, so the
	 * reader created in processDynamicVariables is not reused. Each call loads processors into the
	 * same singleton again and runs process again.
	 */
	public static void delayedInit(Resources resources) throws DynamicVariablesException {
		File templatePrimary = new File(resources.getRootDir(), "application.properties");
		File templateSecondary = new File(resources.getIntegrationServerDir(), "application.properties");
		DynamicVariablesTemplateReader templateReader = null;
		try
		{
			DynamicVariablesEncryptor.init(resources);
			
			templateReader = new DynamicVariablesTemplateReader("SAG_IS_CONFIG_PROPERTIES",
					templatePrimary, templateSecondary);
			DynamicVariablesManager dynamicVariablesManager = DynamicVariablesManager.instance();
			// The holder is filled before init and process, so code reached during processing,
			// such as updatePasswordInPassMan, can find the manager and the encryptor.
			DynamicVariablesManagerHolder.setDynamicVariablesManager(dynamicVariablesManager);
			DynamicVariablesManagerHolder.setDynamicVariablesEncryptor(DynamicVariablesEncryptor.instance());
			dynamicVariablesManager.init(resources.getDynamicVariablesProcessorsDir(), templateReader);	
			dynamicVariablesManager.process();
			
		}
		catch (PasswordManagerException | IOException ex)
		{
			throw new DynamicVariablesException(ex);
		}
	}
}
