/*
 * Drives node changes through the admin API on a copy of the example server home in a temporary
 * directory, with one server started for the whole class. The tests share that server, so users,
 * groups, ACLs, audit settings and the service sample.math:echo made by one test stay for the
 * others. Two tests shut the server down and start it again to show that their changes were saved
 * to disk. Requests go through AdminServer.call, and expect checks a status and a fragment of the
 * response body.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.lang.ns.NSName;
import com.zallador.is.graphql.schema.WmGraphQLResolverBuilder;
import com.zallador.is.graphql.schema.WmGraphQLSchemaParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The node changes of the Administrator API, on the example server home: access lists, audit and logged fields, flow services kept over a restart, and the namespace's references. */
class NodeApiTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // Copied so that only the copy changes; the source is found relative to the working
        // directory.
        FileUtils.copyDirectory(Path.of(System.getProperty("user.dir"), "002_com", "example").toFile(), home.toFile());
        // The home property names the copy before the server starts without an explicit home.
        System.setProperty("watt.server.homeDir", home.toString());
        AdminServer.start();
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    @Test
    void theExecuteListOfANodeDecidesWhoRunsIt() throws Exception {
        // Both users get the password that addInts sends.
        for (String user : new String[] { "dev1", "dev2" })
            expect(200, user, call("POST", "/admin/user/", "{\"username\":\"" + user + "\",\"password\":\"Dev-passw0rd1\"}"));
        // Only dev1 joins devs, and DevsOnly allows only that group, so the two users differ in
        // access.
        expect(200, "devs", call("POST", "/admin/group/", "{\"groupName\":\"devs\",\"users\":[\"dev1\"]}"));
        expect(200, "DevsOnly", call("POST", "/admin/acl/", "{\"name\":\"DevsOnly\",\"allow\":[\"devs\"]}"));
        String own = "{\"nodePermissions\":{\"aclExecute\":{\"name\":\"DevsOnly\",\"inherited\":false}}}";
        expect(200, "\"aclExecute\":{\"name\":\"DevsOnly\",\"inherited\":false}", call("PATCH", "/admin/node/sample.math/addInts", own));
        // dev1 passes the execute list, while dev2 is refused with 401.
        assertEquals(200, addInts("dev1"));
        assertEquals(401, addInts("dev2"));
        String inherit = "{\"nodePermissions\":{\"aclExecute\":{\"inherited\":true}}}";
        // Switching back to inheritance drops the node's own list, so the node reports the
        // inherited Default list, which lets dev2 in.
        expect(200, "\"aclExecute\":{\"name\":\"Default\",\"inherited\":true}", call("PATCH", "/admin/node/sample.math/addInts", inherit));
        assertEquals(200, addInts("dev2"));
    }

    @Test
    void auditSettingsAndLoggedFieldsAreSavedWithTheServiceAndFollowed() throws Exception {
        String audit = "{\"auditSettings\":{\"enableAuditing\":\"always\",\"logOn\":\"errorsAndSuccess\"}}";
        expect(200, "\"enableAuditing\":\"always\",\"logOn\":\"errorsAndSuccess\"", call("PATCH", "/admin/node/sample.math/addInts", audit));
        String logged = "{\"loggedFields\":{\"loggedInputFields\":{\"inputField\":[\"num1\"]}}}";
        expect(200, "\"loggedFields\"", call("PATCH", "/admin/node/sample.math/addInts", logged));
        String settings = "\"auditSettings\":{\"enableAuditing\":\"never\",\"logOn\":\"errorsAndSuccess\",\"includePipeline\":\"never\"}";
        // A patch naming only enableAuditing keeps logOn from the first patch, so stored settings
        // are merged field by field.
        expect(200, settings, call("PATCH", "/admin/node/sample.math/addInts", "{\"auditSettings\":{\"enableAuditing\":\"never\"}}"));
        // The restart shows the settings were written with the service and not just held in
        // memory.
        Server.shutdown();
        AdminServer.start();
        expect(200, settings, call("GET", "/admin/node/sample.math/addInts"));
        // with the service logger on, addInts (never) writes no records while a service without settings still does
        expect(200, "\"enabled\":true", call("PATCH", "/admin/logger/service", "{\"enabled\":true}"));
        // Makes a flow service in Sample with no audit settings of its own; the response is not
        // checked.
        call("POST", "/invoke/wm.server.ns:makeNode", "{\"node_nsName\":\"sample.math:echo\",\"node_pkg\":\"Sample\",\"node_type\":\"service\",\"svc_type\":\"flow\"}");
        assertEquals(200, call("GET", "/invoke/sample.math:addInts?num1=2&num2=40").statusCode());
        assertEquals(200, call("GET", "/invoke/sample.math:echo").statusCode());
        String records = Files.readString(home.resolve("logs/ServiceAudit.log"));
        // The audit log holds a record for echo but none for addInts, whose auditing is now never;
        // the file content is the failure message.
        assertTrue(records.contains("\"serviceName\":\"sample.math:echo\"") && !records.contains("sample.math:addInts"), records);
    }

    @Test
    void flowServicesMadeByTheServerAreLoadedAgainAtStart() throws Exception {
        call("POST", "/invoke/wm.server.ns:makeNode", "{\"node_nsName\":\"sample.math:echo\",\"node_pkg\":\"Sample\",\"node_type\":\"service\",\"svc_type\":\"flow\"}");
        // Generates resolver services for a one-field Query type into package Sample under
        // hello.api_; they too must survive the restart.
        new WmGraphQLResolverBuilder(new WmGraphQLSchemaParser().parse("type Query { hello: String }"), "Sample", NSName.create("hello.api_")).addResolversToNS();
        Server.shutdown();
        AdminServer.start();
        // The input x coming back shows echo was loaded again from disk.
        expect(200, "\"x\":\"1\"", call("POST", "/invoke/sample.math:echo", "{\"x\":\"1\"}"));
        assertEquals(200, call("POST", "/invoke/hello.api_.resolvers.Query:helloResolver", "{}").statusCode());
    }

    @Test
    void referencedNodesOfADocumentTypeAndARestDescriptorAreListed() throws Exception {
        // Creates a document type Order whose field customer references the document
        // sample.docs:Customer.
        call("POST", "/invoke/wm.server.ns:makeNode", "{\"node_nsName\":\"sample.docs:Order\",\"node_pkg\":\"Sample\",\"node_type\":\"record\","
            + "\"rec_fields\":[{\"node_type\":\"record\",\"field_name\":\"customer\",\"field_type\":\"recref\",\"rec_ref\":\"sample.docs:Customer\"}]}");
        // The reference is found through the recref field.
        expect(200, "\"reference\":[{\"name\":\"sample.docs:Customer\"}]", call("POST", "/invoke/wm.server.ns.dependency:getReferenced", "{\"node\":\"sample.docs:Order\"}"));
        // The example home's REST descriptor sample.rest:mathApi references addInts.
        expect(200, "{\"name\":\"sample.math:addInts\"}", call("POST", "/invoke/wm.server.ns.dependency:getReferenced", "{\"node\":\"sample.rest:mathApi\"}"));
    }

    private static int addInts(String user) throws Exception {
        // Builds a Basic header from the user and the shared password; only the status code is
        // returned, 200 when allowed and 401 when refused.
        String auth = "Basic " + Base64.getEncoder().encodeToString((user + ":Dev-passw0rd1").getBytes(StandardCharsets.UTF_8));
        return call("GET", "/invoke/sample.math:addInts?num1=2&num2=40", null, auth).statusCode();
    }
}
