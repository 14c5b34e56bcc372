package com.zallador.is.monitor.conf;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ResourceFormat;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.RecordLayout;
import com.zallador.is.monitor.lucene.resource.RecordLayoutDelimited;
import com.zallador.is.monitor.lucene.resource.RecordLayoutFixed;
import com.zallador.is.monitor.lucene.resource.RecordType;
import com.zallador.is.monitor.lucene.resource.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * Class that represents a resource configuration file that can be 
 * processed in a standard way.
 *
 */
public class GenericResourceConfig extends ResourceConfig {

	public static final String CAT_KEY = "cat";
	public static final String DESC_KEY = "desc";
	public static final String VERSION_KEY = "version";
	public static final String STORAGE_TYPE_KEY = "storageType";
	public static final String FORMAT_KEY = "format";
	public static final String INDEX_TEXT_KEY = "indexText";
	public static final String AGGREGATE_TIMESTAMPS_KEY = "aggregateTimestamps";

	public static final String RESOURCES_KEY = "resources";
	public static final String NAME_KEY = "name";
	public static final String PATH_KEY = "path";
	public static final String RECORDS_KEY = "records";
	public static final String RECORD_TYPE_KEY = "recordType";
	public static final String DELIMITERS_KEY = "delimiters";

	private File yamlResourceFile = null;
	private boolean registerCat = false;
	private ResourceCategory resourceCategory = null;

	private String desc = null;
	private int version = 0;
	private boolean aggregateTimestamps = false;
	private boolean indexText = false;
	private ResourceFormat format = null;
	private StorageType storageType = null;

	private Map<String, Field> fieldsMap = null;

	private Map<String, Map<String, RecordLayout>> recordsMap; // Maps resource name -> record layout name -> layout

	/**
	 * Constructor.  
	 * @param ymlResource  The YAML file associated with a resource that can 
	 *  be processed in a "standard" way.
	 * @throws IllegalArgumentException If this method cannot handle its parameters
	 */
	public GenericResourceConfig(File ymlResource) {
		this(ymlResource, false);
	}
	
	/**
	 * Constructor.  
	 * @param ymlResource  The YAML file associated with a resource that can 
	 *  be processed in a "standard" way.
	 * @param registerResourceCategory Whether to create a resource category 
	 *  if none exists for the configured category name
	 * @throws IllegalArgumentException If this method cannot handle its parameters
	 */
	public GenericResourceConfig(File ymlResource, boolean registerResourceCategory) {
		// Only a null file is rejected by throwing. Read and parse problems are recorded through
		// addError.
		if (ymlResource == null) {
			throw new IllegalArgumentException("'ymlResource' is a required parameter");
		}
		this.yamlResourceFile = ymlResource;
		this.registerCat = registerResourceCategory;
		
		// try-with-resources closes the stream even when parsing stops early through an exception.
		try (FileInputStream inputStream = new FileInputStream(yamlResourceFile)) {
			Map<String, Object> yamlMap = null;
			Yaml yaml = new Yaml();
			yamlMap = (Map<String, Object>) yaml.load(inputStream);
			// A missing or empty 'cat' ends the whole parse. The handler below records it and no
			// fields, variables or resources are read.
			String value = (String) yamlMap.get(CAT_KEY);
			if (StringUtils.isEmpty(value)) {
				throw new IllegalArgumentException("Missing 'cat' attribute");
			}
			// Stored in lower case, for example "Server" becomes "server". The category lookup
			// below uses this lowered name.
			super.cat = value.toLowerCase();
			
			desc = (String) yamlMap.get(DESC_KEY);
			
			Object obj = yamlMap.get(VERSION_KEY);
			if (obj == null) {
				addError(new ConfigurationException("45.9998", 
						new Object[] { String.format("No value provided for '%s' in %s resource YAML.", 
								VERSION_KEY, yamlResourceFile.getAbsolutePath())}));
			} else {
				try {
					// The cast unboxes only an Integer. A YAML value such as 1.5 loads as a Double
					// and fails the cast; the error is recorded and version stays 0.
					version = (int) obj;
				} catch (ClassCastException | NumberFormatException nfe) {
					addError(new ConfigurationException("45.9998", 
							new Object[] { String.format("Invalid value: (%s). 'version' must be an integer",obj)}));
				}
			}
			
			value = (String) yamlMap.get(STORAGE_TYPE_KEY);
			if (StringUtils.isEmpty(value)) {
				addError(new ConfigurationException("45.9998", 
						new Object[] { String.format("No value provided for '%s' in %s resource YAML.", 
								STORAGE_TYPE_KEY, yamlResourceFile.getAbsolutePath())}));
			} else {
				// The value is trimmed and upper-cased before lookup, so case in the file does not
				// matter.
				try {
					storageType = StorageType.valueOf(value.trim().toUpperCase());
				} catch (IllegalArgumentException iae) {
					storageType = null;
				}
				if (storageType == null) {
					addError(new ConfigurationException("45.9998", 
							new Object[] { String.format("Value provided for '%s' (%s) in %s resource YAML is invalid.", 
									STORAGE_TYPE_KEY, value, yamlResourceFile.getAbsolutePath())}));
				}
			}
			
			value = (String) yamlMap.get(FORMAT_KEY);
			// A missing format ends the whole parse, unlike a missing storage type. The value is
			// looked up exactly as written, without trimming or case change.
			if (StringUtils.isEmpty(value)) {
				throw new IllegalArgumentException(String.format("No value provided for '%s' in %s resource YAML.", 
								FORMAT_KEY, yamlResourceFile.getAbsolutePath()));
			}
			format = ResourceFormat.valueOf(value);
			if (format == null) {
				addError(new ConfigurationException("45.9998", 
						new Object[] { String.format("Value provided for '%s' (%s) in %s resource YAML is invalid.", 
								FORMAT_KEY, value, yamlResourceFile.getAbsolutePath())}));
			}
			
			Object objVal = yamlMap.get(AGGREGATE_TIMESTAMPS_KEY);
			if (objVal != null) {
				// A non-boolean value fails this cast and ends the rest of the parse in the
				// handler below.
				aggregateTimestamps = (Boolean) objVal;
			}
			
			objVal = yamlMap.get(INDEX_TEXT_KEY);
			if (objVal != null) {
				indexText = (Boolean) objVal;
			}
			
			// This runs before createFields, so the field name set passed to a newly created
			// category holds no names yet. Moving createFields above this would change what the
			// category receives.
			resourceCategory = ResourceCategory.valueOf(cat);
			if (resourceCategory == null) {
				// A category is created only when none exists and registration was requested.
				// Otherwise resourceCategory stays null.
				if (registerResourceCategory) {
					resourceCategory = new ResourceCategory(version, cat, false, ResourceType.CONFIGURED, 
							format, aggregateTimestamps, indexText, getFieldsMap().keySet());
				}
			}
			
			createFields(yamlMap.get(CoreConfig.FIELDS_KEY));
			// Variables are read before resources, because createResources resolves each path
			// through evaluateRValue against this configuration.
			createVariables(yamlMap.get(CoreConfig.VARIABLES_KEY));
			createResources(yamlMap.get(RESOURCES_KEY));
			
		} catch (Exception e) {
			final String msg = String.format("Error processing %s configuration file. Details: %s",
					yamlResourceFile.getAbsolutePath(), e.getMessage());
			ConfigurationException ce = new ConfigurationException("45.9998",
					new Object[] { msg }, e);
			
			addError(ce);
		}
		logErrors();
	}

	/**
	 * Gets the map of record names and their corresponding layouts
	 * associated with a named resource.
	 * 
	 * @param resourceName - The name of the resource associated with this map
	 * @return The map of record names and their corresponding layouts, or NULL
	 *         if none has been registered for that resource
	 */
	public Map<String, RecordLayout> getRecordsMap(String resourceName) {
		// Always creates the outer map. createResources relies on this call happening before it
		// puts into recordsMap directly.
		Map<String, RecordLayout> rMap = null;
		if (recordsMap == null) {
			recordsMap = new HashMap<String, Map<String, RecordLayout>>();
		}
		if (resourceName != null) {
			rMap = recordsMap.get(resourceName);
		}
		return rMap;
	}

	/**
	 * Gets the Field configuration with the given name
	 * 
	 * @param fieldName The name the Field
	 * @return The Field object representing this name-value pair, or NULL if no
	 *         field of that name is declared for this resource.
	 */
	@Override
	public Field getField(String fieldName) {
		return getFieldsMap().get(fieldName);
	}

	/**
	 * Gets the Variable configuration with the given name
	 * 
	 * @param varName The name of the the Variable
	 * @return The Variable definition object representing this name-value pair, or
	 *         NULL if no variable of that name is declared for this resource.
	 */
	@Override
	public Variable getVariable(String varName) {
		return getVariables().get(varName);
	}
	
	/**
	 * Gets the resource category associated with this resource
	 * @return The resource category associated with this resource
	 */
	@Override
	public String getCat() {
		return cat;
	}
	
	/**
	 * Gets the absolutely qualified YAML configuration file path 
	 * associated with this resource.
	 * @return The absolutely qualified YAML configuration file path
	 */
	@Override
	public String getPath() {
		return yamlResourceFile.getAbsolutePath();
	}
	
	/**
	 * Gets the description of the resource
	 * @return The description of the resource
	 */
	public String getDesc() {
		return desc;
	}
	
	/**
	 * Gets the storage type associated with the resource.
	 * @return The storage type associated with the resource
	 */
	public StorageType getStorageType() {
		return storageType;
	}
	
	/**
	 * Gets the state of whether or not all timestamps are to be 
	 * aggregated for the resource.
	 * @return The state of whether or not all timestamps are to be 
	 * aggregated for the resource
	 */
	public boolean isAggregateTimestamps() {
		return aggregateTimestamps;
	}
	
	/**
	 * Gets the resource format of the resource
	 * @return The resource format of the resource
	 */
	public ResourceFormat getFormat() {
		return format;
	}
	
	/**
	 * Gets the state of whether or not the text of the resource is to be indexed 
	 * and queryable
	 * @return The state of whether or not the text of the resource is to be indexed 
	 * and queryable
	 */
	public boolean isIndexText() {
		return indexText;
	}

	/**
	 * Initializes the fields defined in the YAML file
	 * 
	 * @param yamlFieldsObj The field mappings defined in the YAML file
	 */
	@SuppressWarnings("rawtypes")
	protected void createFields(Object yamlFieldsObj) {
		if (yamlFieldsObj instanceof Map) {
			Map yamlFieldsMap = (Map) yamlFieldsObj;
			for (Object keyObj : yamlFieldsMap.keySet()) {
				Field field = YamlUtils.createResourceField(keyObj, yamlFieldsMap.get(keyObj),
						yamlResourceFile.getAbsolutePath(), getParseErrors());
				if (field != null) {
					getFieldsMap().put((String) keyObj, field);
				}
			}
		} else {
			ConfigurationException ce = new ConfigurationException("45.9998",
					new Object[] { String.format("Corrupted YAML file (%s) is missing '%s' key",
							yamlResourceFile.getAbsolutePath(), CoreConfig.FIELDS_KEY) });
			addError(ce);
		}
		// This check runs even when the 'fields' key was missing, so such a file records two
		// errors.
		if (!getFieldsMap().containsKey("ts")) {
			// Special case: all resources must have a timestamp field
			ConfigurationException ce = new ConfigurationException("45.9998",
					new Object[] { String.format("(%s) is a required missing, but it is missing from this resource category: %s",
							"ts", cat) }); 
			addError(ce);
		}

	}

	/**
	 * Initializes the variables defined in the YAML file
	 * 
	 * @param yamlVarsObj The variable mappings defined in the YAML file
	 */
	@SuppressWarnings("rawtypes")
	protected void createVariables(Object yamlVarsObj) {
		// The variables section is optional: an absent key is silently accepted, while a present
		// non-map value is recorded as an error.
		if (yamlVarsObj != null) {
			if (yamlVarsObj instanceof Map) {
				Map yamlVarsMap = (Map) yamlVarsObj;
				for (Object keyObj : yamlVarsMap.keySet()) {
					Variable var = YamlUtils.createVariable(keyObj, yamlVarsMap.get(keyObj),
							yamlResourceFile, getParseErrors());
					if (var != null) {
						getVariables().put((String) keyObj, var);
					}
				}
			} else {
				ConfigurationException ce = new ConfigurationException("45.9998",
						new Object[] { String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects",
								yamlResourceFile.getAbsolutePath(), CoreConfig.VARIABLES_KEY) });
				addError(ce);
			}
		}
	}

	/**
	 * Creates all of the resources defined in the YAML file
	 * 
	 * @param yamlResourcesObj The YAML object that defines all of the resources
	 * @throws ConfigurationException If something goes wrong, and it can't be
	 *                                recovered from.
	 */
	@SuppressWarnings("rawtypes")
	protected void createResources(Object yamlResourcesObj) throws ConfigurationException {
		if (yamlResourcesObj instanceof Map) {
			Map yamlResourcesMap = (Map) yamlResourcesObj;
			for (Object keyObj : yamlResourcesMap.keySet()) {
				final String resourceName = (String) keyObj;
				Object resourceMapObj = yamlResourcesMap.get(resourceName);
				Map resourceMap = null;
				if (resourceMapObj instanceof Map) {
						resourceMap = (Map) resourceMapObj;
				}
				// A resource entry that is empty or not a map is only logged as an internal event.
				// It is not added to the parse errors and produces no layouts.
				if ((resourceMap != null) && (resourceMap.size() != 0)) {
						final String name = (String) resourceMap.get(NAME_KEY);
						final String path = (String) resourceMap.get(PATH_KEY);

						String value = (String) resourceMap.get(RECORD_TYPE_KEY);
						RecordType recordType = null;
						// The record type is trimmed and matched case-insensitively. When it is
						// missing, the error is recorded but every record name is still
						// registered, mapped to null.
						if (StringUtils.isNotEmpty(value)) {
							try {
								recordType = RecordType.valueOf(value.trim().toUpperCase());
							} catch (IllegalArgumentException iae) {
								recordType = null;
							}
						}
						if (recordType == null) {
							ConfigurationException ce = new ConfigurationException(
									"45.9998",
									new Object[] {
											String.format(
													"Corrupted YAML file (%s) field should be a list of  is missing 'recordType' for '%s' layout",
													yamlResourceFile.getAbsolutePath(), resourceName) });
							addError(ce);
						}
						String resolvedPath = YamlUtils.evaluateRValue(path, this);
						// The resolved directory is joined with the file name and made absolute.
						// For example, "/var/log" and "server.log" give "/var/log/server.log"; a
						// relative directory is resolved against the working directory.
						Path filePath = Paths.get(resolvedPath, name);

						final String thePath = filePath.toFile().getAbsolutePath();
						List delimList = null;
						Object delimitersObj = resourceMap.get(DELIMITERS_KEY);
						// Only a YAML list counts as delimiters; any other value is treated as
						// absent.
						if (delimitersObj instanceof List) {
							delimList = (List) delimitersObj;
						}
						// The error is recorded, but delimited layouts are still built below with
						// the missing or empty list.
						if ((recordType == RecordType.DELIMITED) && ((delimList == null) || (delimList.size() == 0))) {
							ConfigurationException ce = new ConfigurationException(
									"45.9998",
									new Object[] {
											String.format(
													"Corrupted YAML file (%s) for resource (%s). The resource should contain an ordered list of delimiters under '%s' field.",
													yamlResourceFile.getAbsolutePath(), resourceName, DELIMITERS_KEY) });
							addError(ce);
						}

						Object recordMapObj = resourceMap.get(RECORDS_KEY);
						Map yamlRecordsMap = null;
						if (recordMapObj instanceof Map) {
							yamlRecordsMap = (Map) recordMapObj;
						}
						if ((yamlRecordsMap == null) || (yamlRecordsMap.size() == 0)) {
							ConfigurationException ce = new ConfigurationException("45.9998",
									new Object[] { String.format("Corrupted YAML file (%s) is missing 'records' for '%s' layout key",
											yamlResourceFile.getAbsolutePath(), resourceName) });
							addError(ce);
						} else {
							for (Object recordKeyObj : yamlRecordsMap.keySet()) {
								String recordName = (String) recordKeyObj;
								String recordFormat = (String) yamlRecordsMap.get(recordKeyObj);

								RecordLayout recordLayout = null;
								if (recordType != null) {
									switch (recordType) {
									case DELIMITED:
										recordLayout = new RecordLayoutDelimited(thePath, resourceName,
												recordName, recordFormat, delimList);

										break;
									case FIXED:
										recordLayout = new RecordLayoutFixed(thePath, resourceName, recordName,
												recordFormat);
										break;

									// Record types other than DELIMITED and FIXED record an error,
									// and the record is mapped to null.
									default:
										ConfigurationException ce = new ConfigurationException(
												"45.9998",
												new Object[] { String.format("'%s' is an unknown record type.",
														recordType) });
										addError(ce);
										break;
									}
								}
								// Creates the per-resource map on the first record of each
								// resource. Its key is the YAML key, not the 'name' attribute.
								Map<String, RecordLayout> layouts = getRecordsMap(resourceName);
								if (layouts == null) {
									layouts = new HashMap<String, RecordLayout>();
									recordsMap.put(resourceName, layouts);
								}
								layouts.put(recordName, recordLayout);
							}
						}
				} else {
					Utils.logInternalEvent(EventType.ERROR, null, "45.9998",
							new Object[] { String.format("Corrupted YAML file (%s) is missing 'resources'.",
									yamlResourceFile.getAbsolutePath()) });
				}
			}
		} else {
			ConfigurationException ce = new ConfigurationException("45.9998",
					new Object[] { String.format("Corrupted YAML file (%s) is missing '%s' key",
							yamlResourceFile.getAbsolutePath(), RESOURCES_KEY) });
			addError(ce);
		}
	}

	/**
	 * Gets the collection of Fields that are defined for a given resource. Returns
	 * an empty collection if no field have been declared for that resource.
	 * 
	 * @return The collection of Fields that are defined for a given resource.
	 */
	public Collection<Field> getFields() {
		// Returns the live view of the map, so later additions to the fields show up in it.
		return getFieldsMap().values();
	}

	/**
	 * Gets the map of field names and corresponding Field objects.
	 * 
	 * @return The map of field names and corresponding Field objects
	 */
	Map<String, Field> getFieldsMap() {
		if (fieldsMap == null) {
			fieldsMap = new HashMap<String, Field>();
		}
		return fieldsMap;
	}

	/**
	 * Gets a map of all of the variable names to resolved values, using the other
	 * YAML configuration tags within this instance to resolve all of the variable
	 * mappings.
	 * 
	 * @return A map of all of the variable names to resolved values.
	 */
	public Map<String, Variable> resolveVariables() {
		// The returned map holds the same Variable objects as getVariables(). Their values are
		// overwritten in place, so a second call evaluates already-resolved values.
		Map<String, Variable> resolved = new HashMap<String, Variable>();
		for (String varName : getVariables().keySet()) {
			Variable variable = getVariable(varName);
			// Evaluate, possibly recursively, any variables in the value that have yet
			// to be assigned a value.
			variable.setValue(YamlUtils.evaluateRValue((String) variable.getValue(), this));
			resolved.put(varName, variable);
		}
		return resolved;
	}
}
