/*
 * Runs CommStubGen on JDK interfaces and compiles the three sources it writes with the system Java
 * compiler. For Iterator, it also loads the compiled classes in a new class loader and makes calls
 * through a Connection. Calls on the client stub reach the exported iterator. An exception thrown
 * by that iterator comes back as a RemoteObjectException whose cause is the original exception. A
 * class that is not an interface is refused when the generator is constructed.
 */
package com.wm.app.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.io.comm.Connection;
import com.wm.util.BasisException;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommStubGenTest {

    @TempDir
    Path dir;

    @Test
    void generatedStubsCompileAndCarryCalls() throws Exception {
        File src = dir.resolve("gen").toFile();
        // The arguments are the interface to stub, the package for the generated classes and the
        // output directory; the files are named X_, C_ and S_ followed by the interface's simple
        // name.
        CommStubGen.main(new String[] { "java.util.Iterator", "gen", src.getPath() });
        String[] files = src.list();
        assertEquals(3, files.length);
        // Compiled against the test class path so the generated code can see the runtime classes
        // it uses; a return code of 0 means no compile errors.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", dir.toString(), "-cp",
                System.getProperty("java.class.path"), new File(src, "X_Iterator.java").getPath(),
                new File(src, "C_Iterator.java").getPath(), new File(src, "S_Iterator.java").getPath());
        assertEquals(0, rc);

        // The test's own loader is the parent, so Connection and RemoteObjectException resolve to
        // the same classes as in the test, which lets the cast and assertThrows below match.
        ClassLoader cl = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader());
        // The static registerServer of the server stub is invoked before any call goes through the
        // client stub.
        cl.loadClass("gen.S_Iterator").getMethod("registerServer").invoke(null);
        Connection conn = new Connection();
        // export returns the id under which the client stub below refers to an iterator over the
        // single element a.
        String id = conn.export(List.of("a").iterator());
        Iterator<?> it = (Iterator<?>) cl.loadClass("gen.C_Iterator").getConstructor(Connection.class, String.class)
                .newInstance(conn, id);
        assertTrue(it.hasNext());
        assertEquals("a", it.next());
        assertFalse(it.hasNext());
        // Once its only element is used up the exported iterator throws, and the client receives
        // that NoSuchElementException wrapped as the cause.
        RemoteObjectException e = assertThrows(RemoteObjectException.class, it::next);
        assertInstanceOf(NoSuchElementException.class, e.getCause());
    }

    @Test
    void stubsOfCharMethodsCompile() throws Exception {
        File src = dir.resolve("gen").toFile();
        // CharacterIterator has methods that take and return char, so stubs are generated and
        // compiled for primitive char types as well.
        CommStubGen.main(new String[] { "java.text.CharacterIterator", "gen", src.getPath() });
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", dir.toString(), "-cp",
                System.getProperty("java.class.path"), new File(src, "X_CharacterIterator.java").getPath(),
                new File(src, "C_CharacterIterator.java").getPath(), new File(src, "S_CharacterIterator.java").getPath());
        assertEquals(0, rc);
    }

    @Test
    void onlyInterfacesAreStubbed() {
        BasisException e = assertThrows(BasisException.class, () -> new CommStubGen("java.lang.String", "gen"));
        assertEquals("Runtime Exception: class is not an interface:java.lang.String", e.getMessage());
    }
}
