/*
 * Stand-in for the Eclipse host of the com.zallador.is.core plug-in (007_core): an Eclipse
 * workbench with its workspace can't be started here. It does the host's part for the plug-in:
 * starts its activator with a bundle whose entries are the plug-in's files, reads its plugin.xml
 * with Eclipse's own extension registry (run without OSGi) next to the plugin.xml files of the
 * bundles that declare the extension points, creates the content describers and classpath variable
 * initializers from it as Eclipse does, and hands files of the local disk in as workspace files
 * (IFile) whose problem markers it prints.
 *
 * Start: java standin.eclipse.PluginHost <user>:<password> <schema.xsd> <file.xml>...
 */
package standin.eclipse;

import com.zallador.is.core.ISCorePlugin;
import com.zallador.is.core.propertyeditor.custom.PropertyCellEditorFactory;
import com.zallador.is.core.propertyeditor.model.ElementInfo;
import com.zallador.is.core.propertyeditor.model.PropertyInfo;
import com.zallador.is.core.utils.SecureCredentials;
import com.zallador.is.core.validation.schema.SchemaValidator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class PluginHost {

    public static final String CONTENT_TYPES = "org.eclipse.core.contenttype.contentTypes";
    public static final String CLASSPATH_VARIABLES = "org.eclipse.jdt.core.classpathVariableInitializer";

    private static IExtensionRegistry registry;

    /**
     * Starts the plug-in's activator once, as the framework does when the bundle activates, and
     * builds the extension registry from the plugin.xml files of the plug-in and of the
     * content type and JDT bundles.
     */
    public static synchronized IExtensionRegistry start() throws Exception {
        if (registry != null) {
            return registry;
        }
        URL root = ISCorePlugin.class.getProtectionDomain().getCodeSource().getLocation();
        Bundle bundle = proxy(Bundle.class, (name, args) -> {
            switch (name) {
            case "getSymbolicName": return ISCorePlugin.PLUGIN_ID;
            case "getEntry": return entry(root, (String) args[0]);
            case "getState": return Bundle.ACTIVE;
            default: return null;
            }
        });
        BundleContext context = proxy(BundleContext.class, (name, args) -> "getBundle".equals(name) ? bundle : null);
        new ISCorePlugin().start(context);

        Object token = new Object();
        IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
        add(reg, token, "org.eclipse.core.contenttype", pluginXml(IContentDescriber.class));
        add(reg, token, "org.eclipse.jdt.core", pluginXml(ClasspathVariableInitializer.class));
        add(reg, token, ISCorePlugin.PLUGIN_ID, bundle.getEntry("plugin.xml").openStream());
        registry = reg;
        return reg;
    }

    /** The plug-in's contributions to an extension point, as the host reads them. */
    public static List<IConfigurationElement> contributions(String extensionPoint) throws Exception {
        List<IConfigurationElement> list = new ArrayList<>();
        for (IConfigurationElement e : start().getConfigurationElementsFor(extensionPoint)) {
            if (ISCorePlugin.PLUGIN_ID.equals(e.getNamespaceIdentifier())) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Describes the file's contents with each of the plug-in's content types, the way the host's
     * content type manager does: the describer is created from plugin.xml and gets a stream that
     * resets to the start. Gives content type id to IContentDescriber result.
     */
    public static Map<String, Integer> describe(byte[] contents) throws Exception {
        Map<String, Integer> result = new LinkedHashMap<>();
        for (IConfigurationElement type : contributions(CONTENT_TYPES)) {
            IContentDescriber describer = (IContentDescriber) type.createExecutableExtension("describer");
            result.put(ISCorePlugin.PLUGIN_ID + "." + type.getAttribute("id"),
                    describer.describe(new ByteArrayInputStream(contents), null));
        }
        return result;
    }

    /**
     * A file of the local disk as a workspace file. Markers made on it are kept in the given list,
     * each as its attribute map; deleteMarkers empties the list.
     */
    public static IFile workspaceFile(File file, List<Map<String, Object>> markers) {
        return proxy(IFile.class, (name, args) -> {
            switch (name) {
            case "getContents": return new FileInputStream(file);
            case "getFullPath": return new Path(file.getAbsolutePath());
            case "getName": return file.getName();
            case "deleteMarkers": markers.clear(); return null;
            case "createMarker":
                Map<String, Object> attributes = new TreeMap<>();
                markers.add(attributes);
                return proxy(IMarker.class, (n, a) -> {
                    if ("setAttribute".equals(n)) {
                        attributes.put((String) a[0], a[1]);
                    }
                    return null;
                });
            default: return null;
            }
        });
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || args[0].indexOf(':') < 0) {
            System.err.println("usage: PluginHost <user>:<password> <schema.xsd> <file.xml>...");
            System.exit(2);
        }
        start();
        for (IConfigurationElement e : contributions(CLASSPATH_VARIABLES)) {
            ClasspathVariableInitializer initializer = (ClasspathVariableInitializer) e.createExecutableExtension("class");
            initializer.initialize(e.getAttribute("variable"));
            System.out.println("classpath variable " + e.getAttribute("variable") + ": "
                    + initializer.getClass().getName());
        }

        URL schema = new File(args[1]).toURI().toURL();
        for (int i = 2; i < args.length; i++) {
            File file = new File(args[i]);
            for (Map.Entry<String, Integer> d : describe(Files.readAllBytes(file.toPath())).entrySet()) {
                System.out.println(file.getName() + ": content type " + d.getKey() + " "
                        + (d.getValue() == IContentDescriber.VALID ? "VALID" : "INVALID"));
            }
            List<Map<String, Object>> markers = new ArrayList<>();
            new SchemaValidator(workspaceFile(file, markers), schema).run();
            System.out.println(file.getName() + ": " + markers.size() + " problem marker(s) against " + args[1]);
            for (Map<String, Object> m : markers) {
                System.out.println("  " + (Integer.valueOf(IMarker.SEVERITY_ERROR).equals(m.get(IMarker.SEVERITY))
                        ? "ERROR" : "WARNING") + " line " + m.get(IMarker.LINE_NUMBER) + ": " + m.get(IMarker.MESSAGE));
            }
        }

        PropertyCellEditorFactory.instance();
        Map elements = PropertyCellEditorFactory.getElements("sequencer");
        for (Iterator it = new TreeMap(elements).keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            ElementInfo info = (ElementInfo) elements.get(name);
            if (info == null) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (Object p : info.getProperties().values()) {
                PropertyInfo property = (PropertyInfo) p;
                sb.append(' ').append(property.getDisplayName());
                if (property.getDefaultValue() != null) {
                    sb.append('=').append(property.getDefaultValue());
                }
            }
            System.out.println("property editor sequencer/" + name + " (" + info.getDisplayName() + "):" + sb);
        }

        int colon = args[0].indexOf(':');
        String user = args[0].substring(0, colon);
        byte[] password = args[0].substring(colon + 1).getBytes(StandardCharsets.UTF_8);
        SecureCredentials credentials = new SecureCredentials(user, password.clone());
        System.out.println("credentials of " + credentials.username() + " sealed; password matches: "
                + credentials.isSame(password) + "; header: " + credentials.getBasicAuth(user, "Basic "));
    }

    private static void add(IExtensionRegistry reg, Object token, String contributor, InputStream xml) {
        reg.addContribution(xml, ContributorFactorySimple.createContributor(contributor), false, contributor, null, token);
    }

    /** The plugin.xml of the bundle jar that holds the class. */
    private static InputStream pluginXml(Class<?> type) throws IOException {
        try (ZipFile jar = new ZipFile(new File(type.getProtectionDomain().getCodeSource().getLocation().getPath()))) {
            return new ByteArrayInputStream(jar.getInputStream(jar.getEntry("plugin.xml")).readAllBytes());
        }
    }

    private static URL entry(URL root, String path) throws IOException {
        String name = path.startsWith("/") ? path.substring(1) : path;
        URL url = root.getPath().endsWith("/") ? new URL(root, name) : new URL("jar:" + root + "!/" + name);
        try (InputStream in = url.openStream()) {
            return url;
        } catch (IOException e) {
            return null;
        }
    }

    interface Handler {
        Object invoke(String method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(PluginHost.class.getClassLoader(), new Class<?>[] { type },
                (self, method, args) -> {
                    switch (method.getName()) {
                    case "hashCode": return System.identityHashCode(self);
                    case "equals": return self == args[0];
                    case "toString": return type.getSimpleName();
                    default:
                        Object value = handler.invoke(method.getName(), args);
                        Class<?> returns = method.getReturnType();
                        return value != null || !returns.isPrimitive() || returns == void.class ? value
                                : Array.get(Array.newInstance(returns, 1), 0);
                    }
                });
    }
}
