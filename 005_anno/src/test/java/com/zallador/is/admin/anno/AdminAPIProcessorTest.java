/*
 * Compiles one small source, p/R.java, with the system Java compiler running in this JVM and
 * AdminAPIProcessor attached. Each test then checks either the route table the processor generated
 * or the error it reported. compile returns whether javac exited with 0, and it collects all
 * compiler output in the given stream so failures show it.
 */
package com.zallador.is.admin.anno;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The processor writes the route table of the resources it compiles and rejects malformed operations. */
class AdminAPIProcessorTest {

    @TempDir
    Path dir;

    /**
     * Each test supplies only the class body, so the package and imports are put in front of it
     * here.
     */
    private boolean compile(String source, ByteArrayOutputStream diagnostics) throws Exception {
        Path src = dir.resolve("p/R.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package p;\nimport com.zallador.is.admin.anno.*;\nimport com.zallador.util.IDataMap;\n"
            + "import com.zallador.is.admin.AdminAPIException;\n" + source);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        Files.createDirectories(dir.resolve("gen"));
        // Classes go to dir and generated sources to gen. The test classpath lets the annotations
        // and IDataMap resolve, and output.package.name sends the table to gen/p/api. The same
        // stream takes both output and errors.
        return javac.run(null, diagnostics, diagnostics, "-d", dir.toString(), "-s", dir.resolve("gen").toString(), "-cp",
            System.getProperty("java.class.path"), "-processor", AdminAPIProcessor.class.getName(),
            "-Aoutput.package.name=p.api", src.toString()) == 0;
    }

    @Test
    void writesTheRouteTableOfTheResources() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(compile("@Resource(name = \"R\")\npublic class R {\n"
            + "  @ResourceOperation(description = \"Reads one thing by id.\", method = \"GET\", url = \"/admin/r/{id}\")\n"
            + "  public IDataMap get(IDataMap in) throws AdminAPIException { return in; }\n}\n", out), out.toString());
        // The path follows from -s and the output package p.api.
        String json = Files.readString(dir.resolve("gen/p/api/adminapi.json"));
        // Resources are keyed by qualified class name, and the method is written in lower case,
        // GET becoming get.
        assertTrue(json.contains("\"p.R\""), json);
        assertTrue(json.contains("\"urlTemplate\" : \"/admin/r/{id}\""), json);
        assertTrue(json.contains("\"method\" : \"get\""), json);
    }

    @Test
    void compilesTheSameResourceAgainInTheSameJvm() throws Exception {
        String source = "@Resource(name = \"R\")\npublic class R {\n"
            + "  @ResourceOperation(description = \"Lists all the things.\", method = \"GET\", url = \"/admin/t\")\n"
            + "  public IDataMap list(IDataMap in) throws AdminAPIException { return in; }\n}\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(compile(source, out), out.toString());
        // The second run in the same JVM meets the class and adminapi.json already written to the
        // same directories and must still succeed.
        assertTrue(compile(source, out), out.toString());
    }

    @Test
    void rejectsAnOperationWithTheWrongSignature() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A String return type and no throws clause make the operation malformed.
        assertFalse(compile("@Resource(name = \"R\")\npublic class R {\n"
            + "  @ResourceOperation(description = \"Reads one thing by id.\", method = \"GET\", url = \"/admin/s/{id}\")\n"
            + "  public String get(IDataMap in) { return null; }\n}\n", out));
        assertTrue(out.toString().contains("Incorrect return type"), out.toString());
    }
}
