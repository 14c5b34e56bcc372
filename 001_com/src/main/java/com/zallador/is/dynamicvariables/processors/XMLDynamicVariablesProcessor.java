package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Subclass of {@link AbstractDynamicVariablesProcessor} that contains 
 * processing functions for XML configuration files.
 */
public abstract class XMLDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {
    
    /**
     * Method to perform variables.lookup entry processing. Replaces variable.
     * AND compares document to check whether update changed it
     * 
     * @param data
     *            contains the document that gets updated
     * @param dynamicProperties
     *            contains the dynamic variables that are to be replaced
     * @param fileName
     *            contains the name of the file being processed, used to provide
     *            detailed message if key is not found
     * @return true when document got modified
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected boolean processVariables(IData data, Properties dynamicProperties, String fileName)
            throws DynamicVariablesException {
        // One cursor serves all keys. Each first() repositions it, so only top-level keys of data
        // are looked up.
        IDataCursor cursor = data.getCursor();

        // For each dynamic variable entry specified
        Set<String> keys = dynamicProperties.stringPropertyNames();
        boolean modified = false;

        // The password mapping is fetched once per call rather than once per key.
        Properties passwordFields = getPasswordFields();
        for (String key : keys) {
            String value = dynamicProperties.getProperty(key, "");

            // Password keys skip the lookup and comparison, and they never set modified. The value
            // goes to the encryptor, not into the file.
            if (passwordFields.containsKey(key)) {
                handlePassword(passwordFields, key, value, cursor);
                continue;
            }

            // A key missing from the data is logged as error 3 and skipped. This method never adds
            // keys.
            if (!cursor.first(key)) {
                // Key not found, report this and continue with next key
                DynamicVariablesLogger.logError(3,
                        new Object[] { key, fileName });
                continue;
            }

            Object orgValue = cursor.getValue();

            // Ensure Dynamic Variable - ie "variables.lookup"
            // expressions are replaced, if not just wrap original value
            // in object with same interface
            DynamicVariable variable = this.processVariable(value);
            Object newValue = variable.getValue();

            // Ensure the retrieved Dynamic Variable value is compatible
            // with the original value from the config file
            newValue = DynamicVariablesHelper.checkDynamicVariablesType(variable.getValue(), orgValue);

            // New value is different from the current entry value
            if ((newValue != null) && (!newValue.equals(orgValue))) {
                cursor.setValue(newValue);
                modified = true;

                // Mask password value, when masking is enabled
                if (DynamicVariablesHelper.isKeyMasked(key)) {
                    DynamicVariablesLogger.logInfo(7,
                            new Object[] { fileName, "******", "******", key });
                } else {
                    DynamicVariablesLogger.logInfo(7,
                            new Object[] { fileName, orgValue, newValue, key });
                }
            }
        }
        // The continue branches keep the cursor open until this point, so it is destroyed exactly
        // once.
        cursor.destroy();

        return modified;
    }
    
    /**
     * Process configuration as IData XML. Optionally add a new entry to the
     * configuration file when this is requested in the passed Configuration
     *
     * @param data
     *            contains the data that gets updated
     * @param config
     *            the template configuration object encapsulated template info
     * @return true when data got modified
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected boolean processIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {

        // If the structure of the data to be processed is an array
        // process data as array
        if (config.isArray()) {
            // isArray selects between a layout of one IData[] of records and a layout of records
            // stored under their own keys.
            return processArrayIDataXML(data, config);
        } else {
            return processNonArrayIDataXML(data, config);
        }
    }
    
    /**
     * Subclasses can define a transformKey method (defaults to an identity
     * function) to say that incoming table keys are transformation versions of
     * keys in the file that are to be processed. The default implementation
     * just returns the value of the passed parameter.
     *
     * @param passedKey
     *            the key that was passed in and is to be transformed
     * @return the transformed key. Subclasses can decide to return a new
     *         transformed key
     */
    protected String transformKey(String passedKey) {
        // The identity default means record key values in the file must equal the incoming keys
        // exactly.
        return passedKey;
    }
    
    /**
     * Searches the nested IData entries of the XML structure for the one whose
     * searchKey value equals the record value and returns it as Values.
     *
     * @param config
     *              The associated {@link DynamicVariablesConfig}
     * @param values
     *              The Values of the processed file.
     * @param record
     *              The record with the dynamic variables
     * @return Values object that contains the searching result as original record from the file, or null.
     */
    private Values searchIData(DynamicVariablesConfig config, Values values, DynamicVariablesRecord record){
        IData data = values.getIData();
        String searchKey = config.getSearchKey();
        Values searchValues = null;

        IDataCursor cursor = data.getCursor();
        // Only direct IData children of data are searched, one level deep, and the first match
        // wins.
        while (cursor.next()) {
            Object value = cursor.getValue();
            if(value instanceof IData){
                IData d = (IData) value;
                IDataCursor c = d.getCursor();
                if(c.first(searchKey)){
                    // This cast expects the searchKey value to be a String.
                    String alias = (String)c.getValue();
                    if(alias.equals(record.getRecordValue())) {
                        searchValues = Values.use(d);
                        break;
                    }
                }
            }
        }
        return searchValues;
    }
    
    /**
     * Method to perform array lookup for a specific type of configuration
     *
     * @param arraysConfig
     *            the values of the IData[] array which contains the
     *            configuration
     * @param dynamicVariablesRecordDataKey
     *            the key used for lookup the property, when the XML has nested arrays
     * @param key
     *            the key used for lookup the property
     * @return configuration entry if found otherwise null
     */
    private IData getExistingConfig(IData[] arraysConfig, String dynamicVariablesRecordDataKey, String key) {

        return Arrays.stream(arraysConfig)
                .filter((IData item) -> {
                    IDataCursor cursor = item.getCursor();
                    // The file's record key value goes through toString and transformKey before it
                    // is compared with the incoming key. The first matching entry wins.
                    return (cursor.first(dynamicVariablesRecordDataKey) && transformKey(cursor.getValue().toString()).equals(key));
                })
                .findFirst()
                .orElse(null);
    }

    /**
     * Method to process an array based IData structure
     *
     * @param data
     *            contains the data that gets updated
     * @param config
     *            the template configuration object encapsulated template info
     * @return true when values have been modified
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    private boolean processArrayIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {

        boolean modified = false; // No modification yet

        // Obtain the array key out of the data passed as parameter
        IDataCursor cursor = data.getCursor();
        IData[] arraysConfig;
        // When the array key is absent, an empty array is inserted so the final setValue on this
        // cursor has an entry to write to.
        if (!cursor.first(config.getArrayKey())) {
            // Array in configuration data is not specified, so this is not
            // specified, add it when there is data to be added
            arraysConfig = new IData[0];
            cursor.insertAfter(config.getArrayKey(), arraysConfig);
        } else {
            arraysConfig = (IData[]) cursor.getValue();
            // A null array value is treated as an empty array.
            if (arraysConfig == null) {
                // When only specifying this, and no entries, no need to
                // specify an init
                arraysConfig = new IData[0];
            }
        }
        // The list copy allows new entries to be appended. Lookups still use the original array,
        // so records added in this loop are never matched again.
        List<IData> resultConfigs = Arrays.stream(arraysConfig).collect(Collectors.toList());

        // Loop through the configured elements, to update
        String dynamicVariablesRecordDataKey = config.getRecordKey();
        for (String configRecordKey : config.getDynamicVariablesRecords().keySet()) {
            DynamicVariablesRecord incomingRecord = config.getDynamicVariablesRecord(configRecordKey);
            Properties properties = incomingRecord.getProperties();
            // Records without properties are skipped entirely: they are neither updated nor added.
            if(properties == null) continue;
            
            IData existingConfig = getExistingConfig(arraysConfig, dynamicVariablesRecordDataKey, configRecordKey);
            if (existingConfig != null) {
                // Configuration found, update it with passed data
                if (processVariables(existingConfig, properties, config.getConfigFile().getName())) {
                    modified = true;
                }
            } else if (config.getTemplateFileName() != null) {
                // Configuration not found, add new entry when
                // specified

                // Read template information from the template file
                IData templateData = getTemplateRecordData(config);

                // New key, when not set in incoming XML file
                properties.putIfAbsent(config.getRecordKey(), configRecordKey);

                // Create a new handle, when needed
                if (config.getPasswordHandleKey() != null) {
                    // The handle is placed in the template before substitution and uses the record
                    // key as its identifier.
                    setPasswordHandle(templateData, configRecordKey, config.getPasswordHandleKey(), properties);
                }

                // Process the data using the dynamic variable information
                // passed in
                IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, properties);

                // Update the config
                processVariables(resultData, properties, config.getConfigFile().getName());

                // Create the result objects for further processing
                resultConfigs.add(resultData);

                // Update boolean to indicate data has been updated
                modified = true; // Data added to IData
            }
        }

        // Save the entries
        cursor.setValue(resultConfigs.toArray(new IData[resultConfigs.size()]));
        cursor.destroy();

        return modified;
    }

    /**
     * Method to process a non array based IData structure
     *
     * @param data
     *            contains the data that gets updated
     * @param config
     *            the template configuration object encapsulated template info
     * @return true when values have been modified
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    private boolean processNonArrayIDataXML(IData data, DynamicVariablesConfig config)
            throws DynamicVariablesException {
        boolean modified = false;

        // Handle the IData/Values
        Values values = Values.use(data);
        // With isIData, records live under recordKey. If that entry is missing, nothing is updated
        // or added.
        if (config.isIData()) {
            // When this is an IData structure, get the Values representation
            values = values.getValues(config.getRecordKey());
            if (values == null) {
                return false;
            }
        }

        // Loop through the dynamic variable entries
        Map<String, DynamicVariablesRecord> records = config.getDynamicVariablesRecords();
        Set<String> keys = records.keySet();
        Values aliasValue = null;
        for (String key : keys) {
            DynamicVariablesRecord record = records.get(key);
            // Records are found either by the value of searchKey inside each child IData, or
            // directly by the record key as an entry name.
            if(config.isSearchIData()){
                aliasValue = searchIData(config, values, record);
            } else {
                aliasValue = values.getValues(key);
            }
            // When there is neither an existing entry nor a record, there is nothing to update or
            // create.
            if (aliasValue == null && record == null) {
                // Nothing to do
                continue;
            } else if (aliasValue == null) {
                // Configuration not found, add new entry when specified
                if (processNewNonArrayEntry(config, record, key, values)) {
                    modified = true;
                }
            } else {
                // Configuration for this alias is available
                // Create dynamic properties containing name/value pairs for replacing values in the file
                Properties dynamicProperties = record.getProperties();
                if (dynamicProperties == null) continue;
              
                // Process the values, replacing variables
                if (processVariables(aliasValue, dynamicProperties, config.getConfigFile().getName())) {
                    modified = true;
                }
            }
        }
        return modified;
    }
    
    /**
     * Method to add a new entry to a non array based IData structure from the
     * configured template
     *
     * @param config
     *            the template configuration object encapsulated template info
     * @param record
     *            the record with the dynamic variables of the new entry
     * @param key
     *            the key under which the new entry is inserted
     * @param dataValues
     *            contains the data that gets updated
     * @return true when values have been modified
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    private boolean processNewNonArrayEntry(DynamicVariablesConfig config, DynamicVariablesRecord record, String key, Values dataValues) 
            throws DynamicVariablesException {
        
        boolean modified = false;
        
        // Without a template nothing is added, and the method returns false.
        if (config.getTemplateFileName() != null) {
            // Read template information from the template file
            IData templateData = getXMLDataTemplate(config.getTemplateFileName());

            IDataCursor dc = templateData.getCursor();

            // Should only be one record
            dc.first();

            // Create dynamic properties containing name/value pairs for replacing values in the file
            Properties properties = record.getProperties();

            // New key, when not set in incoming XML file
            properties.putIfAbsent(config.getRecordKey(), key);

            // Create a new handle, when needed
            if (config.getPasswordHandleKey() != null) {
                // The handle is written into the template's first record, identified by the entry
                // key.
                setPasswordHandle((IData) dc.getValue(), key, config.getPasswordHandleKey(), properties);
            }

            // Process the data using the dynamic variable information passed in
            IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, properties);

            IDataCursor resultDc = resultData.getCursor();
            // Should only be one record
            resultDc.first();

            // Update the config
            processVariables((Values) resultDc.getValue(), properties, config.getConfigFile().getName());

            // Update boolean to indicate data has been updated
            modified = true;

            // Create the result objects for further processing
            IData valData = dataValues.getIData();
            IDataCursor valCursor = valData.getCursor();
            // The new entry is inserted under the record key into the data being processed.
            valCursor.insertAfter(key, resultDc.getValue());
            valCursor.destroy();
            dc.destroy();
            resultDc.destroy();
        }
        
        return modified;
    }

    /**
     * Handles processing of cleartext passwords. The cleartext password is 
     * stored in the password alias file, the alias name (e.g. "myPassword") is 
     * stored in the dynamic variables object.
     * 
     * @param passwordFields A map of cleartext password keys to password alias keys 
     * (e.g. "password" -> "passwordAlias").
     * @param key The entry to be updated (e.g. "password")
     * @param value The alias that is used to store the password (e.g. "task.replyPassword")
     * @param cursor The cursor to access self of the entry (e.g. passwordAlias)
     * @throws DynamicVariablesException
     */
    private void handlePassword(Properties passwordFields, String key, String value, IDataCursor cursor)
            throws DynamicVariablesException {
        // passwordFields maps a cleartext key to the name of the field holding the handle, for
        // example "password" -> "passwordAlias". When that field is missing, nothing is stored and
        // no error is raised.
        String handleField = passwordFields.getProperty(key);
        if (cursor.first(handleField)) {
            try {
                // Any failure from the encryptor is wrapped so callers see only
                // DynamicVariablesException.
                this.dynamicVariablesEncryptor.updatePasswordInPassMan((String) cursor.getValue(), value);
            } catch (Exception e) {
                throw new DynamicVariablesException(e);
            }
        }
    }
}
