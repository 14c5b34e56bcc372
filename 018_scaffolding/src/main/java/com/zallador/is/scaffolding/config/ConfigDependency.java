/*
 * Holds a named set of configuration properties for a scaffolded component and renders them as a
 * map or IData document. One constructor derives the properties from a deployer ComponentConfig.
 * Art connections read the dynamic-variables processor's template and fetch the stored password.
 * Other types turn each dynamic property into a dynamic-variables key. The other constructor takes
 * a name and Properties directly. The getters flatten the properties into name/value pairs, and
 * equality and hashing depend on the name alone.
 */
package com.zallador.is.scaffolding.config;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesManager;
import com.zallador.is.dynamicvariables.DynamicVariablesUtils;
import com.zallador.is.dynamicvariables.IDynamicVariablesProcessor;
import com.zallador.is.scaffolding.util.ScaffoldingUtils;
import com.webmethods.deployer.common.cipher.CipherUtil;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.JournalLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The Class ConfigDependency represents a configuration dependency that include there name
 * and configurations list.
 *
 */
public class ConfigDependency implements ScaffoldDependencyConfig{
	
	/** The Constant NAME. */
	private static final String NAME = "name";
	
	/**
	 * Mask written in place of secret values, both for secure properties and as the fallback when
	 * an art password cannot be retrieved or encrypted.
	 */
	private static final String PWD = "******";
	private String name;
	private Properties configProps;
	
	/**
	 * Instantiates a new config dependency using component config. It will convert the dynamic
	 * variables back to configurations.
	 *
	 * @param component the component
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws DynamicVariablesException
	 */
	public ConfigDependency(ComponentConfig component) throws ClassNotFoundException,
			InvocationTargetException, InstantiationException, NoSuchMethodException,
			IllegalAccessException, DynamicVariablesException {
		if (component == null)
		{
			throw new IllegalArgumentException("componentConfig cannot be null");
		}
		// The name must be set before getArtConfig runs, since that method filters template keys
		// by this.name.
		name = component.getName();
		configProps = new Properties();
		
		String type = component.getImplementationType();
		Properties props = null;
		// The match ignores case, so "ArtConnection" also takes the art path; every other type
		// goes to getConfig.
		if ("artConnection".equalsIgnoreCase(type)) {
			props = getArtConfig();
		} else {
			props = getConfig(component, type);
		}
		
		 this.configProps = props;
	}
	
	
	private Properties getArtConfig() throws IllegalAccessException, InvocationTargetException,
			InstantiationException, NoSuchMethodException, DynamicVariablesException, ClassNotFoundException {

		Properties artProps = new Properties();
		// The processor class is looked up under the "artConnection" key and created through its
		// public no-argument constructor; any reflection failure propagates to the caller.
		String className = DynamicVariablesManager.getProcessorsClassMapper().get("artConnection");
		Class<?> clazz = Class.forName(className);
		IDynamicVariablesProcessor processor = (IDynamicVariablesProcessor) clazz.getConstructor().newInstance();
		Properties props = processor.getTemplateProperties();
		Set<String> keys = props.stringPropertyNames();
		for (String key : keys) {
			// Keys are matched by substring, so every template key containing this name anywhere
			// is copied, not only keys that start with it.
			if (key.contains(this.name)) {
				// A key whose text contains "password" gets the stored outbound password,
				// encrypted with CipherUtil, instead of the template value.
				if (key.contains("password")) {
					String encryptedPassword = null;
					try {
						encryptedPassword = CipherUtil.encrypt(((OutboundPasswordManager.retrievePassword(
								"wm.is.art.password." + ScaffoldingUtils.replaceLastOccurrence(this.name, ".", ":")))
										.toString()));
					} catch (Exception e) {
						// Any exception from retrieval or encryption is logged with the name and
						// the mask, and the mask is stored so the key is still present.
						encryptedPassword = PWD;
						JournalLogger.logError(34, 178, new Object[]{this.name, PWD, e});
					}
					artProps.put(key, encryptedPassword);
				} else {
					artProps.put(key, props.getProperty(key));
				}

			}
		}
		return artProps;
	}


	/**
	 * Only properties flagged dynamic are converted; a null property list yields an empty
	 * Properties.
	 */
	private Properties getConfig(ComponentConfig component, String type) {
		String dynamicVariablesType = DynamicVariablesUtils.getDynamicVariablesAssetType(type);
		Map<String, String> propertyNameMappings = DynamicVariablesUtils.getPropertyMappings(type);
		String componentName = component.getDynamicVariableKey();
		Properties props = new Properties();
		
		List<PropertyConfig> properties = component.getProperties();
		if (properties != null)
		{
			for (PropertyConfig property : properties)
			{
				if (!property.isDynamic()) {
					continue;
				}
				convertProperty(property, propertyNameMappings, props, dynamicVariablesType, componentName);
			}
		}
		  return props;
	}


	private void convertProperty(PropertyConfig property, Map<String, String> propertyNameMappings, Properties props,
			String dynamicVariablesType, String componentName) {
		// The property's key is replaced by its mapped name when the type's mapping table has an
		// entry for it; otherwise it is kept.
		String propertyKey = property.getDynamicVariableKey();
		if (propertyNameMappings!= null && !propertyNameMappings.isEmpty() && propertyNameMappings.get(propertyKey) != null) {
			propertyKey = propertyNameMappings.get(propertyKey);
		}
		String propertyValue = property.getValue();
		// Null or whitespace-only values produce no entry at all.
		if (propertyValue != null && propertyValue.trim().length() > 0) {
			if (property.isSecure()) {
				// If the encrypted form is blank the property is dropped; otherwise the mask, not
				// the encrypted text, is stored.
				propertyValue = property.encryptData();
				if (propertyValue.trim().length() > 0) {
					props.put(DynamicVariablesHelper.formKey(dynamicVariablesType, componentName, propertyKey),
							PWD);
				}
			} else {
				
				// The key is formed from the asset type, the component's dynamic-variable key and
				// the property key.
				props.put(DynamicVariablesHelper.formKey(dynamicVariablesType, componentName, propertyKey), propertyValue);
			}
		}
	}
	
	
	/**
	 * Instantiates a new config dependency with the given config name and configuration data.
	 *
	 * @param configName the config name
	 * @param properties the properties
	 */
	public ConfigDependency(String configName, Properties properties)
	{
		if (configName == null)
		{
			throw new IllegalArgumentException("configName cannot be null");
		}
		if (properties == null)
		{
			throw new IllegalArgumentException("properties cannot be null");
		}
		// The name is trimmed but the Properties object is kept by reference, so later changes by
		// the caller show through the getters.
		name = configName.trim();
		configProps = properties;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the configuration props.
	 *
	 * @return the configuration props
	 */
	public Properties getConfigProps() {
		return configProps;
	}
	
	/**
	 * Sets the configuration props.
	 *
	 * @param configProps the new configuration props
	 */
	public void setConfigProps(Properties configProps) {
		this.configProps = configProps;
	}
	
	/**
	 * Gets the configuration properties data as a Map.
	 *
	 * @return the properties as map
	 */
	public Map<String, String> getPropertiesAsMap()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// stringPropertyNames covers only entries whose key and value are both Strings, defaults
		// included; HashMap order is unspecified.
		Set<String> keys = configProps.stringPropertyNames();
		for (String key : keys)
			map.put(key, configProps.getProperty(key));
			
		return map;
	}
	
	/**
	 * Gets the properties as a list of Map.
	 *
	 * @return Properties data as List of Map
	 */
	public List<Map<String, String>> getPropertiesAsListOfMap()
	{
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		Map<String, String> map = null;
		for (String key : configProps.stringPropertyNames())
		{
			// Each property becomes its own {name, value} map, so an empty Properties gives an
			// empty list.
			map = new HashMap<String, String>();
			map.put(NAME, key);
			map.put("value", configProps.getProperty(key));
			res.add(map);
		}
		return res;
	}
	
	/**
	 * Gets the properties as IData array.
	 *
	 * @return the properties as IData array
	 */
	public IData[] getPropertiesAsIDataArray()
	{
		List<IData> iDataArr = new ArrayList<IData>();
		for (String key : configProps.stringPropertyNames())
		{
			IData id = IDataFactory.create();
			IDataCursor cursor = id.getCursor();
			cursor.insertAfter(NAME, key);
			cursor.insertAfter("value", configProps.getProperty(key));
			// The cursor is released once both fields are inserted; each IData holds one
			// name/value pair.
			cursor.destroy();
			iDataArr.add(id);
		}
		return iDataArr.toArray(new IData[0]);
	}

	@Override
    public Map<String, Object> getConfigAsMap() {
		// LinkedHashMap keeps "name" ahead of "properties" in the output.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(NAME, name);
		map.put("properties", getPropertiesAsListOfMap());
		return map;
	}

	@Override
    public IData getConfigAsIData() {
		IData id = IDataFactory.create();
		IDataCursor cursor = id.getCursor();
		cursor.insertAfter(NAME, name);
		cursor.insertAfter("properties", getPropertiesAsIDataArray());
		cursor.destroy();
		return id;
	}
	
	@Override
	public int hashCode() {
		// Only the name is used, so two dependencies with the same name but different properties
		// count as equal in a Set or Map.
		return name.hashCode();
	}
		
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ConfigDependency) {
			ConfigDependency configDep = (ConfigDependency) obj;
			return name.equals(configDep.name); 
	    } 
 
	    return false; 
	}
}
