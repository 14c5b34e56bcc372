package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Subclass of {@link XMLDynamicVariablesProcessor} that can be used for
 * components whose configuration files are read and written in terms of
 * Values using the {@link XMLCoder}.
 */
public abstract class XMLCoderDynamicVariablesProcessor extends XMLDynamicVariablesProcessor {

    /**
     * The OID setting is applied to both readConfigFile and save, so a file is read and written
     * with the same encoding choice.
     */
    protected boolean useOIDs = false;

    @Override
    protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException {
        IData data = IDataFactory.create();
        save(data, cfgFile);
    }

    /**
     * Save IData to a file
     *
     * @param d
     *            the IData that is to be saved
     * @param f
     *            the file to save it to
     *
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void save(IData d, File f) throws DynamicVariablesException {
        try {
            XMLCoder coder = new XMLCoder();
            // The coder is switched only when OIDs are enabled. Otherwise its default setting is
            // used.
            if (this.isUseOIDs()) {
                coder.setUseOIDs(true);
            }
            try (FileOutputStream fos = new FileOutputStream(f)) {
                // Values.use wraps the IData so XMLCoder, which encodes Values, can write it.
                coder.encode(fos, Values.use(d));
            }
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }

    /**
     * Parses the configuration file and replaces the property values
     *
     * @param config
     *            the {@link DynamicVariablesConfig} object encapsulated template
     *            configuration information
     *
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void processIDataXML(DynamicVariablesConfig config) throws DynamicVariablesException {
        boolean modified;

        File file = config.getConfigFile();

        // Parse the file to identify the property entries
        Values values = readConfigFile(file);

        // Process each entry
        modified = processIDataXML(values.getIData(), config);

        if (modified) {
            // Dynamic variables where added, update the file
            save(values, config.getConfigFile());
        }

    }

    /**
     * Parses the configuration file and returns the convertable values
     *
     * @param f
     *            the file handle to be parsed
     * @return the parsed file
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected Values readConfigFile(File f) throws DynamicVariablesException {
        Values values = null;

        try {
            XMLCoder coder = new XMLCoder();
            if (this.isUseOIDs()) {
                coder.setUseOIDs(true);
            }
            try (FileInputStream fsStream = new FileInputStream(f)) {
                values = coder.decode(fsStream);
            }
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
        return values;
    }

    /**
     * Reads the XML configuration file, replaces the passed dynamic variables
     * and saves the file when it was modified.
     *
     * @param f
     *            the file that is to be modified
     * @param dynamicProperties
     *            the {@link Properties} with the dynamic variables that are to
     *            be replaced
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void processIDataXML(File f, Properties dynamicProperties)
            throws DynamicVariablesException {

        IData d = IDataFactory.create();

        XMLCoder coder = new XMLCoder();

        try {

            try (FileInputStream fis = new FileInputStream(f)) {
                // decode yields Values. Only its IData is processed here, and save wraps it again with
                // Values.use before writing.
                d = coder.decode(fis).getIData();
            }

            // Process each dynamic variable that was specified
            boolean modified = processVariables(d, dynamicProperties, f.getName());

            // The file is written only when some value changed.
            if (modified) {
                // Dynamic variables where updated, save the file
                save(d, f);
            }
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }

    public boolean isUseOIDs() {
        return useOIDs;
    }

    public void setUseOIDs(boolean useOIDs) {
        this.useOIDs = useOIDs;
    }
}
