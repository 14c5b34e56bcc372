package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.processors.AbstractDynamicVariablesProcessor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a processor finds its records in one configuration file: as entries of an IData[] under an
 * array key, or as entries under their own keys (optionally inside a record, or found by the value
 * of a search key), and the template a missing record is made from. Records are kept by their
 * record value in the order they were added.
 */
public class DynamicVariablesConfig {

    /** Templates of the configuration files whose new records are made from one. */
    private static final Map<String, String> TEMPLATES = Map.of(
            "globalVariables.cnf", AbstractDynamicVariablesProcessor.GLOBALVARIABLES_TEMPLATE);

    private final File configFile;
    private final String templateFileName;
    private final Map<String, DynamicVariablesRecord> records = new LinkedHashMap<String, DynamicVariablesRecord>();
    private boolean array;
    private String arrayKey;
    private String recordKey;
    private boolean iData;
    private boolean searchIData;
    private String searchKey;

    public DynamicVariablesConfig(File configFile) {
        this.configFile = configFile;
        this.templateFileName = TEMPLATES.get(configFile.getName());
    }

    public File getConfigFile() {
        return configFile;
    }

    /** The template resource that a record missing from the file is made from; null for none. */
    public String getTemplateFileName() {
        return templateFileName;
    }

    /** The template field that gets a new password handle; none of the templates has one. */
    public String getPasswordHandleKey() {
        return null;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public String getArrayKey() {
        return arrayKey;
    }

    public void setArrayKey(String arrayKey) {
        this.arrayKey = arrayKey;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public boolean isIData() {
        return iData;
    }

    public void setIData(boolean iData) {
        this.iData = iData;
    }

    public boolean isSearchIData() {
        return searchIData;
    }

    public void setSearchIData(boolean searchIData) {
        this.searchIData = searchIData;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void addDynamicVariablesRecord(DynamicVariablesRecord record) {
        records.put(record.getRecordValue(), record);
    }

    public Map<String, DynamicVariablesRecord> getDynamicVariablesRecords() {
        return records;
    }

    public DynamicVariablesRecord getDynamicVariablesRecord(String key) {
        return records.get(key);
    }
}
