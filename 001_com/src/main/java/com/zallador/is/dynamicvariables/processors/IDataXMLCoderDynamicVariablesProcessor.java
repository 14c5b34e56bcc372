package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Processor for configuration files in IDataXMLCoder format. The whole file is decoded, changed in
 * memory and re-encoded.
 */
public abstract class IDataXMLCoderDynamicVariablesProcessor extends XMLDynamicVariablesProcessor {

    @Override
    protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException {
        // The empty configuration is an IData with no elements, encoded in the same format that
        // readConfigFile expects.
        IData data = IDataFactory.create();
        save(data, cfgFile);
    }

    /**
     * Save IData to a file
     * 
     * @param d the IData that is to be saved
     * @param f the file to save it to
     * 
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void save(IData d, File f) throws DynamicVariablesException {
        try {
            IDataXMLCoder coder = new IDataXMLCoder();

            // FileOutputStream truncates an existing file, so the file is always rewritten
            // completely.
            try (FileOutputStream fos = new FileOutputStream(f)) {
                coder.encode(fos, d);
            }

        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }

    /**
     * Gets the {@link IData} out of the config file, replaces the passed
     * dynamic variables and saves the file when it was modified.
     * 
     * @param f
     *            the configuration file to which this alias is assigned to
     * @param dynamicProperties
     *            the {@link Properties} with the attributes to replace
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void processIDataXML(File f, Properties dynamicProperties) throws DynamicVariablesException {
        // The file is saved only when at least one value actually changed, so untouched files keep
        // their timestamps and content.
        boolean modified = false;
        IData d = readConfigFile(f);

        // Process each dynamic variable that was specified
        modified = processVariables(d, dynamicProperties, f.getName());

        if (modified) {
            // Dynamic variables where updated, save the file
            save(d, f);
        }

    }

    /**
     * Wrapper method to read in the passed file specified by f as an IData
     * 
     * @param f
     *            the file to read in
     * @return the IData that contains the file contents
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected IData readConfigFile(File f) throws DynamicVariablesException {
        // This empty IData is replaced by the decoded content whenever decoding succeeds.
        IData d = IDataFactory.create();
        IDataXMLCoder coder = new IDataXMLCoder();

        try {
            try (FileInputStream fis = new FileInputStream(f)) {
                d = coder.decode(fis);
            }
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }

        return d;
    }

    /**
     * Process configuration, configuration based on the
     * {@link DynamicVariablesConfig} object passed as a parameter. This
     * parameter specifies configuration information such as array and key
     * names.
     * 
     * @param config
     *            the {@link DynamicVariablesConfig} object encapsulated template
     *            configuration information
     * 
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void processIDataXML(DynamicVariablesConfig config) throws DynamicVariablesException {

        IData data = readConfigFile(config.getConfigFile());
        // The IData overload updates or adds entries in place, and the file is written only when
        // it reports a change.
        if (processIDataXML(data, config)) {
            // Dynamic variables where added, update the file
            save(data, config.getConfigFile());
        }
    }

}
