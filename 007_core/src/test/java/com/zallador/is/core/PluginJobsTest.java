/*
 * Starts PluginHost once, then reaches the plug-in's classes through it. The tests check the
 * content describer, the classpath-variable contributions and their logging, the property metadata
 * and its lookups, and the markers that SchemaValidator leaves on a workspace file. Marker results
 * are read from a plain list passed to PluginHost.workspaceFile.
 */
package com.zallador.is.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.core.describers.IContentConstants;
import com.zallador.is.core.l10n.CoreDynamicMessages;
import com.zallador.is.core.propertyeditor.custom.PropertyCellEditorFactory;
import com.zallador.is.core.propertyeditor.model.BaseProperty;
import com.zallador.is.core.propertyeditor.model.ElementInfo;
import com.zallador.is.core.propertyeditor.model.PropertyInfo;
import com.zallador.is.core.utils.DOMHelper;
import com.zallador.is.core.utils.ISServiceClasspathInitializer;
import com.zallador.is.core.utils.ISServiceProjectConstants;
import com.zallador.is.core.validation.schema.SchemaValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import standin.eclipse.PluginHost;

/** The plug-in's jobs, run through the classes the host creates from plugin.xml. */
class PluginJobsTest {

    /**
     * Runs once before any test, so every test shares one started host.
     */
    @BeforeAll
    static void startPlugin() throws Exception {
        PluginHost.start();
    }

    @Test
    void contentDescriberFromPluginXmlRecognizesSequenceFiles() throws Exception {
        Map<String, Integer> seq = PluginHost.describe("<?xml version='1.0'?><sequence><step/></sequence>".getBytes());
        // The single-entry map must equal the result, so for this input the describer reports only
        // the sequence content type.
        assertEquals(Map.of(IContentConstants.SEQUENCE_CONTENT_ID, IContentDescriber.VALID), seq);
        assertEquals(IContentDescriber.INVALID,
                PluginHost.describe("<deployment/>".getBytes()).get(IContentConstants.SEQUENCE_CONTENT_ID));
        // A sequence root alone is not enough: the unterminated document is rejected too.
        assertEquals(IContentDescriber.INVALID,
                PluginHost.describe("<sequence>".getBytes()).get(IContentConstants.SEQUENCE_CONTENT_ID));
    }

    @Test
    void classpathInitializerIsRegisteredAndLogsAMissingBundle() throws Exception {
        List<String> variables = new ArrayList<>();
        for (IConfigurationElement e : PluginHost.contributions(PluginHost.CLASSPATH_VARIABLES)) {
            // Each contribution's class attribute must create an ISServiceClasspathInitializer.
            assertTrue(e.createExecutableExtension("class") instanceof ISServiceClasspathInitializer);
            variables.add(e.getAttribute("variable"));
        }
        assertTrue(variables.contains(ISServiceProjectConstants.CORE_CLASSPATH_VARIABLE));
        PrintStream out = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Captures standard output because the expected log line is printed there. The original
        // stream is restored in finally so later output is unaffected even if the call throws.
        System.setOut(new PrintStream(logged, true));
        try {
            ISServiceClasspathInitializer.resetClasspathVariable("no.such.bundle", "a.jar", "IS_CORE");
        } finally {
            System.setOut(out);
        }
        // trim drops the trailing line separator of the printed status.
        assertEquals("Status ERROR: com.zallador.is.core code=0 unable to obtain bundle for classpath",
                logged.toString().trim());
    }

    @Test
    void propertyMetadataMergesAllGroupAndOwnArguments() {
        Map props = PropertyCellEditorFactory.instance().getProperties("sequencer", "SagFtpGateway");
        // The expected keys are in alphabetical order, so this holds only if the returned map
        // iterates its keys sorted by name.
        assertEquals(List.of("Host", "LineEnding", "Name", "Notes", "Password", "Port", "RemoteDir", "TransferMode", "User"),
                new ArrayList<>(props.keySet()));
        PropertyInfo mode = (PropertyInfo) props.get("TransferMode");
        assertEquals(List.of("ASCII", "Binary"), mode.getValues());
        assertEquals("Binary", mode.getDefaultValue());
        assertEquals("com.zallador.is.ui.editor.propertyeditor.view.ExtendedComboBoxCellEditor", mode.getPropertyClassName());
        // Choosing ASCII brings in LineEnding, which must equal the entry held in the same map.
        assertEquals(List.of(props.get("LineEnding")), mode.getConditionalPropertyInfo().getConditionalProperties("ASCII"));
        assertEquals("Transfer Mode", mode.getDisplayName());
        // Sort index orders the display independently of the keys: TransferMode comes before
        // LineEnding although LineEnding comes first alphabetically.
        assertTrue(mode.getSortIndex() < ((PropertyInfo) props.get("LineEnding")).getSortIndex());
    }

    @Test
    void propertyLookupsFallBackToCommonAndCollectUrls() throws Exception {
        PropertyCellEditorFactory factory = PropertyCellEditorFactory.instance();
        // Timeout is not among the SagFtpGateway keys above, yet the lookup finds it with default
        // "30".
        assertEquals("30", factory.getPropertyInfo("sequencer", "SagFtpGateway", "Timeout").getDefaultValue());
        assertNull(factory.getPropertyInfo("sequencer", "SagFtpGateway", "Nothing"));
        PropertyInfo secure = factory.getPropertyInfo("sequencer", "HttpGateway", "Secure");
        assertEquals("Keystore", ((PropertyInfo) secure.getEnablementProperties("true").get(0)).getName());
        // Of the URL and Host values, only the URL one comes back as a BaseProperty.
        List urls = PropertyCellEditorFactory.getUrls("sequencer", "HttpGateway", Map.of("URL", "http://h/x", "Host", "h"));
        assertEquals(1, urls.size());
        assertEquals("http://h/x", ((BaseProperty) urls.get(0)).getValue());
        assertEquals(List.of(secure), PropertyCellEditorFactory.getElementInfo("sequencer", "HttpGateway").getEnablementPropertyInfo("Keystore"));
        Element arg = DOMHelper.getDocument(new StringReader("<argument name='Plain' enablement='true'/>")).getDocumentElement();
        PropertyInfo plain = new PropertyInfo(arg, "", 0, new CoreDynamicMessages());
        // Plain gets Secure's "true" enablement list, which holds Keystore, as its disablement
        // list. The assertion below then shows that disablement links also count in ElementInfo's
        // enablement lookup.
        plain.addDisablementProperties("true", secure.getEnablementProperties("true"));
        ElementInfo element = new ElementInfo(arg, "", new TreeMap(Map.of("Plain", plain)), null, null, false, 0);
        assertEquals(List.of(plain), element.getEnablementPropertyInfo("Keystore"));
    }

    @Test
    void schemaValidatorMarksProblemsOfTheWorkspaceFile(@TempDir Path dir) throws Exception {
        File xsd = write(dir, "s.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='sequence'><xs:complexType><xs:attribute name='n' type='xs:int'/>"
                + "</xs:complexType></xs:element></xs:schema>");
        File bad = write(dir, "bad.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n<xs:element/></xs:schema>");
        List<Map<String, Object>> markers = new ArrayList<>();
        // A valid document leaves the shared list empty.
        new SchemaValidator(PluginHost.workspaceFile(write(dir, "ok.xml", "<sequence n='1'/>"), markers), xsd.toURI().toURL()).run();
        assertEquals(0, markers.size());

        SchemaValidator wrong = new SchemaValidator(
                PluginHost.workspaceFile(write(dir, "no.xml", "<sequence\n n='x'/>"), markers), xsd.toURI().toURL());
        wrong.run();
        wrong.run();
        // The count stays 2 after a second run and drops to 1 for the next file below, so earlier
        // markers are removed rather than piled up.
        assertEquals(2, markers.size());
        assertEquals(IMarker.SEVERITY_ERROR, markers.get(0).get(IMarker.SEVERITY));
        assertEquals(2, markers.get(0).get(IMarker.LINE_NUMBER));

        new SchemaValidator(PluginHost.workspaceFile(xsd, markers), bad.toURI().toURL()).run();
        assertEquals(1, markers.size());
        assertEquals(2, markers.get(0).get(IMarker.LINE_NUMBER));
        new SchemaValidator(PluginHost.workspaceFile(xsd, markers), null).run();
        // A null schema URL produces a marker with this message instead of throwing.
        assertEquals("No validation for null", markers.get(0).get(IMarker.MESSAGE));
    }

    private static File write(Path dir, String name, String text) throws Exception {
        // Creates or overwrites the file in the temporary directory, written as UTF-8 by default.
        return Files.writeString(dir.resolve(name), text).toFile();
    }
}
