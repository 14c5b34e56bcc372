/*
 * Stores a composite under one root folder as XML-encoded IData. writeCompositeConfig flattens the
 * components, their properties and their reference names into the descriptor, and
 * readCompositeConfig rebuilds them from it. writeData and readData keep each component's data in
 * one file per folder and component name. Secure property values are written through encryptData
 * and come back decrypted when CipherUtil recognises them as encrypted. Reading an absent file
 * fails with FileNotFoundException; writing creates missing folders and replaces an existing file.
 */
package com.wm.app.b2b.server.deployer.repository;

import com.webmethods.deployer.common.cipher.CipherUtil;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.config.ImplementationConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.config.ReferenceConfig;
import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.util.IDataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A composite on disk: a folder with composite.xml (its components, their properties and
 * references; secure values encrypted) and, in one folder per plug-in, a file of each component's
 * data. All files hold IData as XML.
 */
public class FileHandler {

    private static final String DESCRIPTOR = "composite.xml";

    private final File root;

    public FileHandler(File root) {
        this.root = root;
    }

    /** The resources (config folder and so on) of the server the plug-ins run in. */
    public Resources getResources() {
        return Server.getResources();
    }

    public void writeData(String folder, String componentName, IData data) throws IOException {
        write(dataFile(folder, componentName), data);
    }

    public IData readData(String folder, String componentName) throws IOException {
        return read(dataFile(folder, componentName));
    }

    public void writeCompositeConfig(CompositeConfig composite) throws Exception {
        List<IData> components = new ArrayList<IData>();
        for (ComponentConfig component : composite.getComponents()) {
            List<IData> properties = new ArrayList<IData>();
            for (PropertyConfig property : component.getProperties()) {
                // secure is stored as the string "true" or "false", which Boolean.parseBoolean
                // reads back; a secure value is written only in encrypted form.
                properties.add(IDataMap.of("name", property.getName(), "displayName", property.getDisplayName(),
                    "dynamicVariableKey", property.getDynamicVariableKey(), "secure", String.valueOf(property.isSecure()),
                    "value", property.isSecure() ? property.encryptData() : property.getValue()).getIData());
            }
            // Only reference names are kept. On read, each name fills the reference's first three
            // arguments and the fourth is null, so any other reference detail set during extract
            // is not stored.
            List<String> references = new ArrayList<String>();
            for (ReferenceConfig reference : component.getReferences()) {
                references.add(reference.getName());
            }
            components.add(IDataMap.of("name", component.getName(), "displayName", component.getDisplayName(),
                "implementation", component.getImplementationType(), "dynamicVariableKey", component.getDynamicVariableKey(),
                "properties", properties.toArray(new IData[0]), "references", references.toArray(new String[0])).getIData());
        }
        // The descriptor is written once, after all components are gathered; an exception before
        // this leaves any earlier descriptor unchanged.
        write(new File(root, DESCRIPTOR), IDataMap.of("name", composite.getName(), "components", components.toArray(new IData[0])).getIData());
    }

    public CompositeConfig readCompositeConfig() throws Exception {
        IDataMap data = new IDataMap(read(new File(root, DESCRIPTOR)));
        CompositeConfig composite = new CompositeConfig(data.getAsString("name"));
        // Missing arrays read as empty, so a descriptor without components yields an empty
        // composite.
        for (IData c : data.getAsIDataArray("components", new IData[0])) {
            IDataMap componentData = new IDataMap(c);
            ComponentConfig component = new ComponentConfig(componentData.getAsString("name"));
            component.setDisplayName(componentData.getAsString("displayName"));
            component.setImplementation(new ImplementationConfig(componentData.getAsString("implementation")));
            component.setDynamicVariableKey(componentData.getAsString("dynamicVariableKey"));
            for (IData p : componentData.getAsIDataArray("properties", new IData[0])) {
                IDataMap propertyData = new IDataMap(p);
                // parseBoolean treats anything but "true", in any letter case, as false, including
                // a missing flag.
                boolean secure = Boolean.parseBoolean(propertyData.getAsString("secure"));
                String value = propertyData.getAsString("value", "");
                // A secure value that does not look encrypted, such as plain text, is taken as
                // written; a missing value becomes the empty string.
                PropertyConfig property = new PropertyConfig(propertyData.getAsString("name"),
                    secure && CipherUtil.isEncrypted(value) ? CipherUtil.decrypt(value) : value, propertyData.getAsString("displayName"));
                property.setDynamicVariableKey(propertyData.getAsString("dynamicVariableKey"));
                property.setSecure(secure);
                component.addProperty(property);
            }
            for (String reference : componentData.getAsStringArray("references", new String[0])) {
                component.addReference(reference, reference, reference, null);
            }
            composite.addComponent(component);
        }
        return composite;
    }

    private File dataFile(String folder, String componentName) {
        // The name is URL-encoded so separators cannot form subfolders or odd file names:
        // "wmCloudApplication#orders" becomes "wmCloudApplication%23orders.xml", and "/" and "@"
        // become "%2F" and "%40".
        return new File(new File(root, folder), URLEncoder.encode(componentName, StandardCharsets.UTF_8) + ".xml");
    }

    private static void write(File file, IData data) throws IOException {
        // This creates the plug-in folder on the first write. If the folder cannot be made,
        // opening the stream throws FileNotFoundException.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            new IDataXMLCoder().encode(out, data);
        }
    }

    private static IData read(File file) throws IOException {
        // Checked first so the error names the path; a directory at that path also counts as
        // absent. Deploy reports carry this text.
        if (!file.isFile()) {
            throw new FileNotFoundException("The composite has no " + file);
        }
        try (InputStream in = new FileInputStream(file)) {
            return new IDataXMLCoder().decode(in);
        }
    }
}
