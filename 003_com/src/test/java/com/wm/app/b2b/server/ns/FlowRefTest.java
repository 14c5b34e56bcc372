/*
 * Exercises FlowRef on one small flow that flow() builds fresh for each use. The flow is a root
 * with one invoke step, whose input map copies order/id to id and deletes order. The tests cover
 * listing the referenced services and document types, and renaming a service and a document type
 * in place with one report item per path. They also cover finding map paths that a given document
 * type lacks.
 */
package com.wm.app.b2b.server.ns;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** References of a flow: listing them, renaming a service and a document type, checking map paths. */
class FlowRefTest {

    /**
     * A reference path: the step /0, its input map's first node and that node's from field. After
     * # comes the field path that names the document type.
     */
    static final String REF_PATH = "/0/$inputMap/0/$from_field#/order;4;0;pkg.docs:Order";

    /** One step: invoke pkg.util:old, whose input map links order/id to id and drops order. */
    private static FlowRoot flow() {
        // Each field path segment is a field name followed by semicolon-separated values; the
        // order segment ends with the document type pkg.docs:Order.
        Values copy = new Values(new Object[][] { { "type", "MAPCOPY" }, { "from", "/order;4;0;pkg.docs:Order/id;1;0" }, { "to", "/id;1;0" } });
        Values drop = new Values(new Object[][] { { "type", "MAPDELETE" }, { "field", "/order;4;0;pkg.docs:Order" } });
        Values in = new Values(new Object[][] { { "type", "MAP" }, { "nodes", new Values[] { copy, drop } } });
        Values invoke = new Values(new Object[][] { { "type", "INVOKE" }, { "service", "pkg.util:old" }, { "inputMap", in } });
        return (FlowRoot) FlowElement.create(new Values(new Object[][] { { "type", "ROOT" }, { "nodes", new Values[] { invoke } } }));
    }

    private static Info.InfoCode code(Item item) {
        // Report items are checked by the code of their first info.
        return item.getItemInfos().get(0).getCode();
    }

    @Test
    void listsReferencesInTheOrderTheyRun() {
        // The type reference in the copy comes first, and the invoke's service comes last at the
        // step path /0.
        NSReference[] refs = FlowRef.getReferencedServices(flow());
        assertEquals(3, refs.length);
        assertEquals("pkg.docs:Order", refs[0].getName().getFullName());
        assertEquals(REF_PATH, refs[0].getPath());
        assertEquals("pkg.util:old", refs[2].getName().getFullName());
        assertEquals("/0", refs[2].getPath());
    }

    @Test
    void renamesServicesAndDocumentTypesAndReportsWhatItCannotReach() {
        FlowRoot root = flow();
        FlowInvoke invoke = (FlowInvoke) root.getNodeAt(0);
        List<Item> items = new ArrayList<>();
        // There is no step /7, yet the call still returns true. It reports /0 as renamed and /7 as
        // NOT_REFACTORED with a message.
        assertTrue(FlowRef.changeFlowReferences(root, new String[] { "/0", "/7" }, NSName.create("pkg.util:old"),
            NSName.create("pkg.util:new"), items, null, true));
        assertEquals("pkg.util:new", invoke.getService().getFullName());
        assertEquals(2, items.size());
        assertEquals("/0", items.get(0).getPath());
        assertEquals(Info.InfoCode.REFACTORED_OK, code(items.get(0)));
        assertEquals("/7", items.get(1).getPath());
        assertEquals(Info.InfoCode.NOT_REFACTORED, code(items.get(1)));
        assertNotNull(items.get(1).getItemInfos().get(0).getMessage());

        // The link named by the path is rewritten; the drop that refers to the same type follows.
        items.clear();
        assertTrue(FlowRef.changeFlowReferences(root, new String[] { REF_PATH }, NSName.create("pkg.docs:Order"),
            NSName.create("pkg.docs:PurchaseOrder"), items, null, false));
        assertEquals("/order;4;0;pkg.docs:PurchaseOrder/id;1;0", ((FlowMapCopy) invoke.getInputMap().getNodeAt(0)).getMapFrom());
        assertEquals("/order;4;0;pkg.docs:PurchaseOrder", ((FlowMapDelete) invoke.getInputMap().getNodeAt(1)).getField());
        assertEquals(1, items.size());
        assertEquals(REF_PATH, items.get(0).getPath());
        assertEquals(Info.InfoCode.REFACTORED_OK, code(items.get(0)));
    }

    @Test
    void marksMapPathsTheDocumentTypeLacks() {
        NSRecord record = new NSRecord(null);
        ((NSRecord) record.addField("order", NSField.FIELD_RECORD, 0)).addField("id", NSField.FIELD_STRING, 0);
        String from = "/0/$inputMap/0/$from_field";
        String to = "/0/$inputMap/0/$to_field";
        String missing = "/0/$inputMap/5/$field";
        // When every path is valid the result is null rather than an array.
        assertNull(FlowRef.getInvalidFlowMapPaths(flow(), new String[] { from, REF_PATH }, record));
        // Otherwise the result lines up with the input: null for a valid path, and the path itself
        // where the field is missing. Here the top-level id target is missing from the record, and
        // node 5 is missing from the map.
        assertArrayEquals(new String[] { null, to, missing }, FlowRef.getInvalidFlowMapPaths(flow(), new String[] { from, to, missing }, record));
    }
}
