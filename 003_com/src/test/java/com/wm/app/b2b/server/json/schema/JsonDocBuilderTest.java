/*
 * Turns a draft-07 JSON schema into document types with JsonDocBuilder. The builder gets a root
 * record and a map from full names to records, seeded with that root. describeToDoc fills the root
 * and adds a record to the map for each definition it reaches. The first test saves each resulting
 * record through wm.server.ns:makeNode into a package of a running server and reads the nodes
 * back. The second runs the builder with no namespace at all.
 */
package com.wm.app.b2b.server.json.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;

import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A JSON schema made into document types that the server keeps in a package. */
class JsonDocBuilderTest {

    /**
     * The schema covers a required field, an optional field with a kept JSON keyword, and an array
     * of references. It also has recursion: id is a required string, qty an optional integer with
     * a minimum, and items an array of Item, which refers to itself through next.
     */
    private static final String SCHEMA = "{\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"type\":\"object\",\"required\":[\"id\"],"
        + "\"properties\":{\"id\":{\"type\":\"string\",\"maxLength\":8},\"qty\":{\"type\":\"integer\",\"minimum\":1},"
        + "\"items\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/definitions/Item\"}}},"
        + "\"definitions\":{\"Item\":{\"type\":\"object\",\"properties\":{\"sku\":{\"enum\":[\"a\",\"b\"]},\"next\":{\"$ref\":\"#/definitions/Item\"}}}}}";

    @TempDir
    Path home;

    @Test
    void makesDocumentTypesOfTheSchema() throws Exception {
        Files.createDirectories(home.resolve("config"));
        // The package and its interface folder must exist before start, so makeNode has a place to
        // put the new records.
        Files.createDirectories(home.resolve("packages/Orders/ns/orders"));
        Files.writeString(home.resolve("packages/Orders/ns/orders/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">interface</value></Values>\n");
        Files.writeString(home.resolve("packages/Orders/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"enabled\">yes</value><value name=\"version\">1.0</value></Values>\n");
        System.setProperty("watt.server.homeDir", home.toString());
        Main.start(new String[] { "-port", "0" });
        try {
            Namespace ns = Namespace.current();
            NSRecord root = new NSRecord(ns, "Order", 0);
            // Starts with only the root; the builder adds orders:Item to this map.
            Hashtable<NSName, NSRecord> records = new Hashtable<>();
            records.put(NSName.create("orders:Order"), root);
            new JsonDocBuilder(new DocBuilderInfo(SchemaLoader.load(new JSONObject(SCHEMA)), "orders", "Order", root, records,
                "http://json-schema.org/draft-07/schema#", "Orders")).describeToDoc(ns);
            for (Map.Entry<NSName, NSRecord> e : records.entrySet()) {
                IData def = e.getValue().getAsData();
                // Each definition gets its full name, package and node type before makeNode saves
                // it.
                IDataUtil.put(def.getCursor(), "node_nsName", e.getKey().getFullName());
                IDataUtil.put(def.getCursor(), "node_pkg", "Orders");
                IDataUtil.put(def.getCursor(), "node_type", "record");
                Service.doInvoke(NSName.create("wm.server.ns:makeNode"), def);
            }

            NSRecord order = (NSRecord) ns.getNode(NSName.create("orders:Order"));
            // id is listed in required, so it is not optional; qty is optional and keeps minimum
            // among its JSON properties.
            assertFalse(order.getFieldByName("id").isOptional());
            assertTrue(order.getFieldByName("qty").isOptional());
            assertTrue(order.getFieldByName("qty").getJsonProperties().toString().contains("minimum"), order.getFieldByName("qty").getJsonProperties().toString());
            NSRecordRef items = (NSRecordRef) order.getFieldByName("items");
            assertEquals("orders:Item", items.getTargetName().getFullName());
            // The array of Item becomes a reference to orders:Item with one dimension.
            assertEquals(1, items.getDimensions());
            NSRecord item = (NSRecord) ns.getNode(NSName.create("orders:Item"));
            assertEquals("orders:Item", ((NSRecordRef) item.getFieldByName("next")).getTargetName().getFullName());
            // makeNode wrote the Item node to disk under the package's ns folder.
            assertTrue(Files.exists(home.resolve("packages/Orders/ns/orders/Item/node.ndf")));
        } finally {
            // Shut down in finally, so a failed assertion does not leave the server running for
            // later tests.
            Server.shutdown();
        }
    }

    @Test
    void aReferenceToTheRootPointsAtTheRootDocument() {
        // No namespace here: both the record and describeToDoc get null.
        NSRecord root = new NSRecord(null, "Node", 0);
        Hashtable<NSName, NSRecord> records = new Hashtable<>();
        records.put(NSName.create("tree:Node"), root);
        new JsonDocBuilder(new DocBuilderInfo(SchemaLoader.load(new JSONObject("{\"type\":\"object\",\"properties\":{\"child\":{\"$ref\":\"#\"}}}")),
            "tree", "Node", root, records, "http://json-schema.org/draft-07/schema#", "Tree")).describeToDoc(null);
        // "$ref":"#" names the whole schema, so child refers back to tree:Node, and no new record
        // is added.
        assertEquals("tree:Node", ((NSRecordRef) root.getFieldByName("child")).getTargetName().getFullName());
        assertEquals(1, records.size());
    }
}
