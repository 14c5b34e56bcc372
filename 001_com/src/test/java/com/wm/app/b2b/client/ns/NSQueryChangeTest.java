/*
 * Builds a minimal server home in a temporary folder, with one package Orders and one user, and
 * starts the server once for the whole class. Each test changes the namespace through NSQuery and
 * checks the resulting node.ndf files under packages, with node names mapped to folders, such as
 * orders.docs:Order to ns/orders/docs/Order. Tests share the server, the context and the package,
 * and each uses its own node names, so their order does not matter. The first test also restarts
 * the server to check that its changes were written to disk.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Changes the namespace of a server, started in-process, through the client namespace. */
class NSQueryChangeTest {

    @TempDir
    static Path home;
    static Context ctx;
    static NSQuery query;
    static NSPackage pkg;

    @BeforeAll
    static void start() throws Exception {
        // The manifest enables Orders at version 1.0, and users.cnf holds the Administrator
        // account with the password that connect uses.
        Files.createDirectories(home.resolve("config"));
        Files.createDirectories(home.resolve("packages/Orders/ns"));
        Files.writeString(home.resolve("packages/Orders/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"enabled\">yes</value><value name=\"version\">1.0</value></Values>\n");
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        // Set before the server starts, so it reads this home instead of a default.
        System.setProperty("watt.server.homeDir", home.toString());
        ctx = new Context();
        connect();
        query = new NSQuery(ctx);
        // Fetched once and used by all tests, including after the restart in the first test.
        pkg = query.getPackage("Orders");
    }

    /** Starts the server over the home and connects the context to it. */
    static void connect() throws Exception {
        // Each start picks a new port, so a restart must reconnect the context through this
        // method.
        ctx.connect("http://localhost:" + Main.start(new String[] { "-port", "0" }), "Administrator", "secret");
    }

    @AfterAll
    static void stop() {
        // Stops whichever server is running at the end, the second one if the first test restarted
        // it.
        Server.shutdown();
    }

    @Test
    void nodesAreMadeCopiedMovedExportedAndDeletedInThePackageFolders() throws Exception {
        // record builds the node in memory only; makeNode writes it into the Orders folder.
        NSRecord order = record("orders.docs:Order");
        query.makeNode(order);
        assertTrue(ndf("orders/docs/Order"));
        order.setComment("An order of a shop");
        // putNode rewrites the stored node, so the new comment appears in its node.ndf.
        query.putNode(order);
        assertTrue(Files.readString(home.resolve("packages/Orders/ns/orders/docs/Order/node.ndf")).contains("An order of a shop"));
        query.copyNode(order, pkg, NSName.create("orders.copies:Order"));
        assertTrue(ndf("orders/copies/Order"));
        // The node is read back from the server before moving, and after the move its old folder
        // is gone.
        query.moveNode(query.getNode(NSName.create("orders.copies:Order")), pkg, NSName.create("orders.moved:Order"), false);
        assertFalse(ndf("orders/copies/Order"));
        assertTrue(query.nodeExists(NSName.create("orders.moved:Order")));

        // Exporting one node gives only its node.ndf, while a package export also holds
        // manifest.v3.
        assertEquals(List.of("ns/orders/moved/Order/node.ndf"), entries(query.exportNode(query.getNode(NSName.create("orders.moved:Order")))));
        assertTrue(entries(query.exportPackage(pkg)).containsAll(List.of("manifest.v3", "ns/orders/docs/Order/node.ndf")));

        query.deleteNode(order);
        assertFalse(ndf("orders/docs/Order"));
        assertFalse(query.nodeExists(NSName.create("orders.docs:Order")));
        // Once the node is deleted, copying it fails with NSRuntimeException.
        assertThrows(NSRuntimeException.class, () -> query.copyNode(order, pkg, NSName.create("orders:Again")));

        // The restart reads the namespace back from disk, so the moved node must still be found.
        Server.shutdown();
        connect();
        assertTrue(query.nodeExists(NSName.create("orders.moved:Order")));
    }

    @Test
    void severalNodesAreMadeCopiedMovedAndDeleted() throws Exception {
        // makeNodes takes an IData whose "nodes" array holds the value sets of the nodes to
        // create.
        query.makeNodes(nodes(record("orders.many:A").getValues(), record("orders.many:B").getValues()));
        // Copying the folder orders.many copies both its children, A and B, into orders.twice.
        query.copyNodes(nodes(move("orders.many", "orders.twice")));
        assertTrue(ndf("orders/twice/A") && ndf("orders/twice/B"));
        query.moveNodes(nodes(move("orders.twice:A", "orders.once:A")));
        assertFalse(ndf("orders/twice/A"));
        assertTrue(ndf("orders/once/A"));
        // Deleting the folder removes its nodes and its directory on disk.
        query.deleteNodes(nodes(IDataFactory.create(new Object[][] { { NSNode.KEY_NSNAME, "orders.many" } })));
        assertFalse(query.nodeExists(NSName.create("orders.many:B")));
        assertFalse(Files.exists(home.resolve("packages/Orders/ns/orders/many")));
    }

    @Test
    void aNodeMovedToAnotherPackageUnderItsNameLeavesOnlyItsOldPackage() throws Exception {
        NSPackage shop = query.createPackage("Shop");
        query.makeNode(record("orders.kept:Order"));
        // Moving into another package under the same name keeps the node, writes it under Shop and
        // leaves nothing under Orders.
        query.moveNode(query.getNode(NSName.create("orders.kept:Order")), shop, NSName.create("orders.kept:Order"), false);
        assertTrue(query.nodeExists(NSName.create("orders.kept:Order")));
        assertTrue(Files.isRegularFile(home.resolve("packages/Shop/ns/orders/kept/Order/node.ndf")));
        assertFalse(ndf("orders/kept/Order"));
    }

    @Test
    void referencesSchemasAndDescriptorsAreWhatTheServerHas() throws Exception {
        query.makeNode(record("orders.ref:Doc"));
        // A new record references nothing, so the reference list is empty; an unknown node name
        // fails instead.
        IData out = ctx.invoke("wm.server.ns.dependency", "getReferenced", IDataFactory.create(new Object[][] { { "node", "orders.ref:Doc" } }));
        assertEquals(0, IDataUtil.getIDataArray(IDataUtil.getIData(out.getCursor(), "referenced").getCursor(), "reference").length);
        assertThrows(ServiceException.class, () -> ctx.invoke("wm.server.ns.dependency", "getReferenced",
            IDataFactory.create(new Object[][] { { "node", "orders:none" } })));
        query.refreshSchemaRegistry();
        // getGRPCDescriptor on a plain record fails with ServiceException.
        assertThrows(ServiceException.class, () -> ctx.invoke("wm.server.grpc", "getGRPCDescriptor",
            IDataFactory.create(new Object[][] { { "NSName", "orders.ref:Doc" } })));
    }

    private static NSRecord record(String name) {
        // Only a name and the type "record" are given; setPackage places the node in Orders.
        NSRecord r = NSRecord.createRecord(query, new Values(new Object[][] { { NSNode.KEY_NSNAME, name }, { NSNode.KEY_TYPE, "record" } }));
        r.setPackage(pkg);
        return r;
    }

    private static IData move(String source, String target) {
        // Used for both copyNodes and moveNodes, always with Orders as the target package.
        return IDataFactory.create(new Object[][] { { "source", source }, { "target", target }, { "targetpkg", "Orders" } });
    }

    private static IData nodes(IData... nodes) {
        return IDataFactory.create(new Object[][] { { "nodes", nodes } });
    }

    /**
     * Checks under Orders only, so nodes moved to another package are not found here.
     */
    private static boolean ndf(String path) {
        return Files.isRegularFile(home.resolve("packages/Orders/ns/" + path + "/node.ndf"));
    }

    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Entry names are collected in the order the zip stores them.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                names.add(e.getName());
        }
        return names;
    }
}
