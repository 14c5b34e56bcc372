/*
 * Copies the example server home into a temporary folder, starts a server on it in the same
 * process, and calls sample.math:addInts through both the JSON client and the IData Context. It
 * also checks that an empty input, a wrong password and a disconnected context each fail with the
 * expected exception. The server is shut down in finally, whether or not an assertion fails.
 */
package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Calls the sample service of the example server, started in-process, as a Java client. */
class JSONClientTest {

    @TempDir
    Path home;

    @Test
    void invokesServicesOfARunningServer() throws Exception {
        // Resolved from the working directory, so the test must run from the folder that contains
        // 002_com.
        Path example = Paths.get(System.getProperty("user.dir"), "002_com", "example");
        FileUtils.copyDirectory(example.toFile(), home.toFile());
        System.setProperty("watt.server.homeDir", home.toString());
        // Port 0 leaves the choice of port to the server; the returned number is used for every
        // connection below.
        int port = Main.start(new String[] { "-port", "0" });
        try {
            JSONClient json = new JSONClient();
            json.connect("localhost:" + port, "Administrator", "secret");
            // 2 + 40 must come back as the text "42" inside the JSON reply.
            assertTrue(json.invoke("sample.math", "addInts", "{\"num1\":\"2\",\"num2\":\"40\"}").contains("\"value\":\"42\""));
            assertTrue(json.invokeThreaded("sample.math", "addInts", "{\"num1\":\"7\",\"num2\":\"-10\"}").getData().contains("\"value\":\"-3\""));

            Context ctx = new Context();
            ctx.connect("http://localhost:" + port, "Administrator", "secret");
            IData in = IDataFactory.create();
            IDataUtil.put(in.getCursor(), "num1", "3");
            // num2 is an Integer while num1 is text; the service still returns "7".
            IDataUtil.put(in.getCursor(), "num2", 4);
            assertEquals("7", IDataUtil.getString(ctx.invoke("sample.math", "addInts", in).getCursor(), "value"));
            // An empty input must fail with a message naming the missing num1.
            ServiceException missing = assertThrows(ServiceException.class, () -> ctx.invoke("sample.math", "addInts", IDataFactory.create()));
            assertTrue(missing.getMessage().contains("num1"), missing.getMessage());

            JSONClient wrong = new JSONClient();
            wrong.connect("localhost:" + port, "Administrator", "nope");
            // The wrong password is only detected on invoke, as an AccessException.
            assertThrows(AccessException.class, () -> wrong.invoke("sample.math", "addInts", "{}"));
            ctx.disconnect();
            assertThrows(ServiceException.class, () -> ctx.invoke("sample.math", "addInts", in));
        } finally {
            // Shutdown in finally keeps a failed assertion from leaving the server running for
            // later tests.
            Server.shutdown();
        }
    }
}
