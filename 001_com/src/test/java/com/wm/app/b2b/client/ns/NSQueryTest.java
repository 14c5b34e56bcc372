/*
 * Starts a server in-process on a temporary home directory holding one package, Orders, and
 * connects a client Context to it. The package contains an interface node orders with a service
 * orders:submit beneath it. NSQuery then walks this namespace: it finds the package by name, lists
 * its top level to reach the interface, and lists the interface to reach the service. Lookups of a
 * package or node that does not exist return null. The server is shut down in a finally block, so
 * a failed assertion still stops it.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lists the nodes of a package of a server, started in-process, through the client namespace. */
class NSQueryTest {

    /**
     * JUnit creates a fresh directory for each test and removes it afterwards; here it becomes the
     * server's home directory.
     */
    @TempDir
    Path home;

    @Test
    void listsThePackagesAndNodesOfARunningServer() throws Exception {
        // Files.writeString does not create parent directories, so config and the node folders
        // must exist before their files are written.
        Files.createDirectories(home.resolve("config"));
        // The folder path mirrors the node names: ns/orders is the interface and ns/orders/submit
        // is the service below it.
        Files.createDirectories(home.resolve("packages/Orders/ns/orders/submit"));
        Files.writeString(home.resolve("packages/Orders/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"enabled\">yes</value><value name=\"version\">1.0</value></Values>\n");
        Files.writeString(home.resolve("packages/Orders/ns/orders/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">interface</value></Values>\n");
        Files.writeString(home.resolve("packages/Orders/ns/orders/submit/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">service</value><value name=\"node_nsName\">orders:submit</value>"
            + "<value name=\"svc_type\">java</value><value name=\"svc_subtype\">default</value></Values>\n");
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        // Set before Main.start so the server starts on this temporary home rather than on any
        // other.
        System.setProperty("watt.server.homeDir", home.toString());
        // Port 0 lets the system pick a free port; the port actually bound is returned and used to
        // build the client URL.
        int port = Main.start(new String[] { "-port", "0" });
        try {
            Context ctx = new Context();
            // Logs in with the user and password written into users.cnf above.
            ctx.connect("http://localhost:" + port, "Administrator", "secret");
            NSQuery query = new NSQuery(ctx);
            NSPackage pkg = query.getPackage("Orders");
            assertEquals("Orders", pkg.getName());
            assertNull(query.getPackage("Nope"));

            // Listing from the root returns only the package's top-level node, orders, and not the
            // service nested inside it.
            NSNode[] top = query.getNodes(query.getRootNode(), pkg, null);
            assertEquals(1, top.length);
            assertEquals("orders", top[0].getNSName().getFullName());
            assertTrue(top[0] instanceof NSInterface);
            // Descending into the interface yields the service, whose full name joins folder and
            // node with a colon, orders:submit.
            NSNode[] inside = query.getNodes((NSInterface) top[0], pkg, null);
            assertEquals(1, inside.length);
            assertEquals("orders:submit", inside[0].getNSName().getFullName());
            assertTrue(inside[0] instanceof NSService);
            // These lookups take only a full name, with no package, and return null for a name
            // with no node.
            assertTrue(query.nodeExists(NSName.create("orders:submit")));
            assertNull(query.getNode(NSName.create("orders:nosuch")));
        } finally {
            Server.shutdown();
        }
    }
}
