package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.wm.util.SortedPropertiesWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

/**
 * Dynamic Variables Processor for files in properties format that have no
 * associated dtd.
 */
public abstract class PropertiesDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {

    /**
     * Save Properties to a file
     *
     * @param p
     *            the properties that are to be saved
     * @param f
     *            the file to save it to
     *
     * @throws IOException
     */
    protected void save(Properties p, File f) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(f)) {
            SortedPropertiesWriter spw = new SortedPropertiesWriter(p);
            spw.store(fos, "");
        }
    }

    /**
     * Read property file and return as Properties object
     * @param f the property file that we need to access
     * @return the Properties object with the key/value pairs of the file
     * @throws IOException
     */
    protected Properties getProperties(File f) throws IOException {
        Properties p = new Properties();
        
        // try-with-resources closes the stream even when load fails.
        try (FileInputStream fin = new FileInputStream(f);) {
            p.load(fin);
        }
        return p;
    }


    /**
     * Performs a simple properties processing, without the associate dtd and
     * array/table key entries.
     *
     * @param f
     *            the properties file that is to be modified
     * @param dynamicProperties
     *            the {@link Properties} with the dynamic variables that are to
     *            be replaced
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void processProperties(File f, Properties dynamicProperties)
            throws DynamicVariablesException {

        try {
            Properties p = getProperties(f);

            // For each dynamic variable entry specified
            Set<String> keys = dynamicProperties.stringPropertyNames();
            boolean modified = false;
            for (String key : keys) {

                // Missing keys fall back to "", so an absent entry and an empty entry are compared
                // the same way.
                String value = dynamicProperties.getProperty(key, "");
                // A key absent from the file compares as "", so it is added only when the resolved
                // value differs from "".
                String orgValue = p.getProperty(key, "");

                DynamicVariable variable = this.processVariable(value);
                Object newValue = variable.getValue();
                // New value is different from the current entry value
                if ((newValue != null) && (!newValue.equals(orgValue))) {
                    p.put(key, variable.getValue());
                    modified = true;

                    // Mask password value, when masking is enabled
                    if (DynamicVariablesHelper.isKeyMasked(key)) {
                        DynamicVariablesLogger.logInfo(7, new Object[] { f.getAbsolutePath(), "******", "******", key });
                    } else {
                        DynamicVariablesLogger.logInfo(7,
                                new Object[] { f.getAbsolutePath(), orgValue, newValue, key });
                    }
                }
            }

            // The file is written at most once per call, after every key has been processed.
            if (modified) {
                // Dynamic variables where updated, save the file
                save(p, f);
            }
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }
}
