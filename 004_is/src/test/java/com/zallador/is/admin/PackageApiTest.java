/*
 * Exercises the package, node, asset, project, documentation and dashboard endpoints of the admin
 * API over HTTP against one server started on a temporary home. start() writes four packages
 * before the server starts. Orders has an interface and a home page, and Shop requires Orders, is
 * a project package with a Java service and a git repository. Ops has a suspended JMS trigger and
 * a flow calling pub.demo:hello, and WmDemo holds that service and one more. The tests share this
 * server and home, so packages, jars and reference data they create are mostly deleted again. Each
 * step calls an endpoint, and expect checks its status and a fragment of the body.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.route.RequestRouter;
import com.zallador.util.IDataMap;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The packages of the Administrator API over HTTP, in a server started from its main class. */
class PackageApiTest {

    /**
     * Static, so all tests of the class see the same home and the packages written in start().
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // Gives Orders the folder orders, which the node and dependency listings report.
        Files.createDirectories(home.resolve("packages/Orders/ns/orders"));
        Files.writeString(home.resolve("packages/Orders/ns/orders/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">interface</value></Values>\n");
        // Orders is enabled at version 1.0, the version Shop requires below.
        Files.writeString(home.resolve("packages/Orders/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"enabled\">yes</value><value name=\"version\">1.0</value></Values>\n");
        // Shop requires Orders and holds the Java service shop:order
        Files.createDirectories(home.resolve("packages/Shop/ns/shop/order"));
        // Version 2.1, the project flag and the requires record are what the scaffolding and
        // project listings later report.
        Files.writeString(home.resolve("packages/Shop/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"enabled\">yes</value><value name=\"version\">2.1</value><value name=\"isProjectPackage\">true</value>"
            + "<record name=\"requires\" javaclass=\"com.wm.util.Values\"><value name=\"Orders\">1.0</value></record></Values>\n");
        // Registers shop:order as a Java service, which the service, asset and statistics tests
        // look up.
        Files.writeString(home.resolve("packages/Shop/ns/shop/order/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">service</value><value name=\"node_nsName\">shop:order</value>"
            + "<value name=\"svc_type\">java</value><value name=\"svc_subtype\">default</value></Values>\n");
        // Orders has a home page; Ops holds a suspended JMS trigger and a flow invoking the public service of the server's package WmDemo
        Files.createDirectories(home.resolve("packages/Ops/ns/ops/onOrder"));
        // The suspended flag is what the asset listing shows as state Suspended.
        Files.writeString(home.resolve("packages/Ops/ns/ops/onOrder/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"node_type\">webMethods/trigger</value><value name=\"trigger_type\">jms-trigger</value><value name=\"suspended\">true</value></Values>\n");
        Files.createDirectories(home.resolve("packages/Orders/pub"));
        // This home page makes Orders appear under the navigation's Solutions with the URL
        // /Orders/index.html.
        Files.writeString(home.resolve("packages/Orders/pub/index.html"), "<html></html>");
        Files.createDirectories(home.resolve("packages/Ops/ns/ops/greet"));
        // A single invoke of pub.demo:hello gives the reference that the restricted, allowed and
        // dependency listings report for ops:greet.
        Files.writeString(home.resolve("packages/Ops/ns/ops/greet/flow.xml"), "<FLOW><INVOKE TIMEOUT=\"\" SERVICE=\"pub.demo:hello\"/></FLOW>");
        // Writes one service under pub and one under wm, which the restricted and allowed listings
        // tell apart.
        for (String svc : new String[] { "pub/demo/hello", "wm/demo/secret" }) {
            Files.createDirectories(home.resolve("packages/WmDemo/ns/" + svc));
            Files.writeString(home.resolve("packages/WmDemo/ns/" + svc + "/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
                + "<value name=\"node_type\">service</value><value name=\"svc_type\">java</value></Values>\n");
        }
        // Ops and WmDemo carry no version; only the enabled flag is set.
        Files.writeString(home.resolve("packages/Ops/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\"><value name=\"enabled\">yes</value></Values>\n");
        Files.writeString(home.resolve("packages/WmDemo/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\"><value name=\"enabled\">yes</value></Values>\n");
        // Makes Shop a git working directory, so its change listing works while Orders is refused;
        // the Git handle is closed at once.
        Git.init().setDirectory(home.resolve("packages/Shop").toFile()).call().close();
        // Started only after every package file exists, so all of them are loaded at startup.
        AdminServer.start(home);
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    /**
     * This resource is found by name through counts/adminapi.json when the product API is
     * registered; get hands its input back, and out names Counts by its binary name so the
     * document describes Counts' fields.
     */
    @Resource(name = "counts", tags = "counts")
    public static class CountsResource {
        @ResourceOperation(description = "Retrieves the counts.", method = "GET", url = "/admin/counts", out = "com.zallador.is.admin.PackageApiTest$Counts")
        public IDataMap get(IDataMap in) {
            return in;
        }
    }

    /**
     * Its one field is an int array, which the product's document must describe as integers of
     * format int32.
     */
    @ApiRec(description = "Counts.")
    public static class Counts {
        @ApiField(description = "The counts.")
        public int[] counts;
    }

    @Test
    void packagesAreListedDisabledEnabledCreatedAndDeleted() throws Exception {
        // The list names each package with a URL.
        expect(200, "{\"name\":\"Orders\",\"url\":", call("GET", "/admin/package"));
        expect(200, "{\"packageName\":\"Orders\",\"enabled\":true", call("GET", "/admin/package/Orders"));
        // Disabling rewrites the manifest's enabled value to no, checked in the file next.
        expect(200, "Orders disabled", call("POST", "/admin/package/Orders?action=disable"));
        assertTrue(Files.readString(home.resolve("packages/Orders/manifest.v3")).contains("\"enabled\">no<"));
        expect(200, "\"enabled\":false", call("GET", "/admin/package/Orders"));
        expect(200, "Orders enabled", call("POST", "/admin/package/Orders?action=enable"));
        expect(200, "Orders reloaded", call("POST", "/admin/package/Orders?action=reload"));
        // Reloading a package that doesn't exist answers 400 with its name.
        expect(400, "Nope does not exist.", call("POST", "/admin/package/Nope?action=reload"));
        // An unknown action answers 400 with this error code.
        expect(400, "[ISS.0030.0221]", call("POST", "/admin/package/Orders?action=explode"));
        expect(200, "Fresh package created.", call("POST", "/admin/package/Fresh/create"));
        expect(200, "\"packageName\":\"Fresh\"", call("GET", "/admin/package/Fresh"));
        // Deleting answers an empty object and removes the package directory; a later read gives
        // 400.
        expect(200, "{}", call("DELETE", "/admin/package/Fresh"));
        assertFalse(Files.exists(home.resolve("packages/Fresh")));
        expect(400, "Fresh does not exist.", call("GET", "/admin/package/Fresh"));
    }

    @Test
    void nodesAreReadWithTheirPermissionsAndAuditSettings() throws Exception {
        // The folder orders has no list of its own and inherits Default; its auditing reads never.
        expect(200, "\"aclExecute\":{\"name\":\"Default\",\"inherited\":true}", call("GET", "/admin/node/orders"));
        expect(200, "\"auditSettings\":{\"enableAuditing\":\"never\"", call("GET", "/admin/node/orders"));
        // An unknown node answers 404, and a listing filtered by an unknown package answers 400.
        expect(404, "[ISS.0030.0750]", call("GET", "/admin/node/nosuch"));
        expect(400, "[ISS.0030.0850]", call("GET", "/admin/node/?package=Nope"));
        // Without expand the listing gives names and URLs; with expand=true it adds each node's
        // type.
        expect(200, "{\"nodes\":[{\"name\":\"order\",\"url\":", call("GET", "/admin/node/?package=Shop"));
        expect(200, "\"nodeType\":\"service\"", call("GET", "/admin/node/?package=Shop&expand=true"));
    }

    @Test
    void referenceDataNodeIsCreatedReadAndDeleted() throws Exception {
        // The second record's name is quoted because it holds a comma; it must come back as one
        // field.
        Path csv = Files.writeString(home.resolve("colors.csv"), "code,name\nR,red\nG,\"green, light\"\n");
        // Backslashes become slashes so that the path needs no escaping inside the JSON string.
        String body = "{\"descriptorName\":\"orders:colors\",\"packageName\":\"Orders\",\"filePath\":\"" + csv.toString().replace("\\", "/") + "\"}";
        // Creation reads the header row into the column names and writes the node under
        // orders/colors.
        expect(200, "\"columnNames\":[\"code\",\"name\"]", call("POST", "/admin/referencedata/", body));
        assertTrue(Files.exists(home.resolve("packages/Orders/ns/orders/colors/node.ndf")));
        expect(200, "{\"code\":\"G\",\"name\":\"green, light\"}", call("GET", "/admin/referencedata/orders:colors"));
        expect(200, "\"nodeType\":\"referencedata\"", call("GET", "/admin/node/orders/colors"));
        // Creating the same descriptor twice answers 400.
        expect(400, "[ISS.0030.0959]", call("POST", "/admin/referencedata/", body));
        expect(200, "{}", call("DELETE", "/admin/referencedata/orders:colors"));
        assertFalse(Files.exists(home.resolve("packages/Orders/ns/orders/colors")));
        // After deletion the directory is gone and a read answers 400.
        expect(400, "[ISS.0030.0750]", call("GET", "/admin/referencedata/orders:colors"));
        // A CSV file that doesn't exist answers 400 with its own code.
        expect(400, "[ISS.0030.0026]", call("POST", "/admin/referencedata/", body.replace("colors.csv", "none.csv")));
        // a file of only the header row gives a node without records
        Files.writeString(csv, "code,name\n");
        expect(200, "\"columnNames\":[\"code\",\"name\"]", call("POST", "/admin/referencedata/", body));
        expect(200, "\"dataRecords\":[]", call("GET", "/admin/referencedata/orders:colors"));
        expect(200, "{}", call("DELETE", "/admin/referencedata/orders:colors"));
    }

    @Test
    void scaffoldingOfAPackageIsWrittenAsYamlWithItsDependencies() throws Exception {
        // Writes Shop.yml under Shop's config/scaffolding directory.
        expect(200, "Scaffolding for package Shop generated.", call("POST", "/admin/projectScaffolding", "{\"projectPackageName\":\"Shop\"}"));
        String yaml = Files.readString(home.resolve("packages/Shop/config/scaffolding/Shop.yml"));
        // The YAML must list the service, the required package Orders and Shop's quoted version;
        // the whole file is the failure message.
        assertTrue(yaml.contains("- serviceName: shop:order") && yaml.contains("name: Orders") && yaml.contains("version: '2.1'"), yaml);
        // The scaffolding is returned as YAML text in one string field.
        expect(200, "\"projectPackageName\":\"Shop\",\"scaffolding\":\"version:", call("GET", "/admin/scaffolding/Shop"));
        // Orders, never scaffolded, answers 400.
        expect(400, "No scaffolding for package Orders exists.", call("GET", "/admin/scaffolding/Orders"));
        expect(400, "[ISS.0030.0005] projectPackageName is required.", call("POST", "/admin/projectScaffolding", "{}"));
    }

    @Test
    void apiDocumentsHelpAndPackageApisAreServed() throws Exception {
        // expect returns the body, so the whole OpenAPI document is searched below.
        String doc = expect(200, "\"openapi\":", call("GET", "/admin/swagger"));
        // record fields are described by the type of what they hold
        for (String field : new String[] { "\"javaPackage\":{\"description\":\"Java package name where service is located.\",\"type\":\"string\"}",
            "\"failureAction\":{\"description\":\"Action the event trigger takes when a fatal error occurs during event processing.\",\"type\":\"string\"}",
            "\"truststoreAliases\":{\"description\":\"Description of the truststore alias. \",\"type\":\"array\",\"items\":{\"$ref\":\"#/components/schemas/TruststoreOut\"}}" })
            assertTrue(doc.contains(field), field);
        assertTrue(doc.contains("\"tags\":[\"server\"]"));
        // an action answers 200, not 201
        assertTrue(doc.contains("\"responses\":{\"200\":{\"description\":\"Result of an administrative action on a gRPC channel.\""));
        // The internal document of integrationServer also describes the scaffolding record with
        // its array fields.
        expect(200, "\"projectPackageName\":{\"description\":\"Name of the project package.\",\"type\":\"string\"},\"packages\":{\"description\":\"Information about packages in the scaffolding.\","
            + "\"type\":\"array\",\"items\":{\"$ref\":\"#/components/schemas/Package\"}},\"security\":{\"description\":\"Information about security configurations in the scaffolding.\","
            + "\"type\":\"array\",\"items\":{\"$ref\":\"#/components/schemas/Security\"}}", call("GET", "/admin/swagger/integrationServer?internal=true"));
        // A port that is not a number answers 400.
        expect(400, "[ISS.0030.0179]", call("GET", "/admin/swagger?port=abc"));
        // a product registered at run time documents its record's array of int
        Files.createDirectories(home.resolve("counts"));
        // Maps the get method of CountsResource to GET /admin/counts for the product counts.
        Files.writeString(home.resolve("counts/adminapi.json"), "{\"resources\":[{\"" + CountsResource.class.getName()
            + "\":[{\"method\":\"get\",\"httpMethod\":\"GET\",\"urlTemplate\":\"/admin/counts\"}]}]}");
        // The loader's root is the home, so counts/adminapi.json lies on its path; its parent is
        // the test's loader, which holds CountsResource.
        RequestRouter.registerProductAPI("counts", "Counts", "counts", new URLClassLoader(new URL[] { home.toUri().toURL() }, PackageApiTest.class.getClassLoader()));
        // The product's document describes the int array of Counts as integers of format int32.
        expect(200, "\"counts\":{\"description\":\"The counts.\",\"type\":\"array\",\"items\":{\"type\":\"integer\",\"format\":\"int32\"}}", call("GET", "/admin/swagger/counts"));
        // Orders defines no APIs, so its list is empty.
        expect(200, "\"packageName\":\"Orders\",\"api\":[]", call("GET", "/admin/client/apis/Orders"));
        // An unexpected query parameter answers 400.
        expect(400, "[ISS.0030.0921]", call("GET", "/admin/client/apis/?foo=1"));
        // Rewrites Shop's home page, which then lists its service shop:order.
        expect(200, "\"success\":true", call("PUT", "/admin/package/updateHomePage", "{\"packageName\":\"Shop\",\"replaceHTML\":\"true\"}"));
        assertTrue(Files.readString(home.resolve("packages/Shop/pub/index.html")).contains("<li>shop:order</li>"));
        // replaceHTML must be true or false; maybe answers 400.
        expect(400, "[ISS.0030.0162]", call("PUT", "/admin/package/updateHomePage", "{\"packageName\":\"Shop\",\"replaceHTML\":\"maybe\"}"));
        expect(200, "{\"command\":\"referencedata\",\"name\":\"Reference Data\"}", call("GET", "/admin/cli/help"));
        expect(200, "\"command\":\"delete referencedata {descriptorName}\"", call("GET", "/admin/cli/help/referencedata"));
        // Help for an unknown command is an empty object with status unchecked.
        assertEquals("{}", call("GET", "/admin/cli/help/nosuch").body());
    }

    @Test
    void projectsTheirLocalChangesAndRestrictedServicesAreListed() throws Exception {
        // Shop appears as a project because of its project flag.
        expect(200, "\"projects\":[{\"name\":\"Shop\"", call("GET", "/admin/project"));
        // In the fresh repository with no commit, the asset order counts as one addition;
        // modifiedCount comes back as a string.
        expect(200, "\"addedCount\":1,\"modifiedCount\":\"0\"", call("GET", "/admin/project/Shop/listchanges?assetName=order"));
        expect(400, "Package Orders is not a git working directory.", call("GET", "/admin/project/Orders/listchanges"));
        // Syncing with no agents answers 400.
        expect(400, "[ISS.0030.0953]", call("POST", "/admin/project/Shop/sync", "{\"agentIds\":[]}"));
        // Shop's restricted services are its one Java service.
        expect(200, "\"javaServices\":[\"shop:order\"]", call("GET", "/admin/service/restricted/Shop"));
        // A missing package answers 500 here, unlike the 400 of the package endpoints.
        expect(500, "Package Nope does not exist.", call("GET", "/admin/service/restricted/Nope"));
        // Each restricted service lists the services that invoke it, and the allowed list keeps
        // only pub.demo:hello.
        expect(200, "{\"services\":[{\"name\":\"pub.demo:hello\",\"references\":[\"ops:greet\"]},{\"name\":\"wm.demo:secret\",\"references\":[]}]}", call("GET", "/admin/service/restricted"));
        expect(200, "{\"services\":[{\"name\":\"pub.demo:hello\",\"references\":[\"ops:greet\"]}]}", call("GET", "/admin/service/allowed"));
    }

    @Test
    void assetsOfAPackageAreListedAndDescribed() throws Exception {
        // The trigger's type, category and Suspended state come from its node file.
        expect(200, "\"assets\":[{\"assetId\":\"ops:onOrder\",\"displayName\":\"ops:onOrder\",\"type\":\"jmsTrigger\",\"category\":\"Trigger\",\"state\":\"Suspended\"", call("GET", "/admin/asset?packageName=Ops"));
        // Filtering by state enabled drops the suspended trigger, leaving no assets.
        expect(200, "\"assets\":[]", call("GET", "/admin/asset?packageName=Ops&state=enabled"));
        expect(500, "Package Nope does not exist.", call("GET", "/admin/asset?packageName=Nope"));
        // A single asset is described with the package it comes from.
        expect(200, "\"sourceMetadata\":{\"packageName\":\"Ops\"}", call("GET", "/admin/asset/jmsTrigger/ops:onOrder?agentId=a1"));
        expect(500, "Asset ops:none of type jmsTrigger does not exist.", call("GET", "/admin/asset/jmsTrigger/ops:none?agentId=a1"));
    }

    @Test
    void navigationSummarizesMenuLoggersLicenceAndCertificates() throws Exception {
        // The menu entries carry a name and a text.
        expect(200, "{\"name\":\"49\",\"text\":\"Enterprise Gateway Rules\"", call("GET", "/admin/navigation/"));
        expect(200, "{\"Solutions\":[{\"name\":\"Orders\",\"text\":\"Orders\",\"url\":\"/Orders/index.html\"", call("GET", "/admin/navigation/solutions/"));
        expect(200, "{\"Adapters\":[]}", call("GET", "/admin/navigation/adapters/"));
        // The licence entry answers 500 with this code in this home.
        expect(500, "[ISS.0030.0218]", call("GET", "/admin/navigation/license/"));
        expect(200, "{\"feature\":{\"name\":\"CDS\",\"enabled\":false}}", call("GET", "/admin/navigation/feature/CDS"));
        expect(200, "\"guaranteedDelivery\":{\"enabled\":false", call("GET", "/admin/navigation/logger"));
        String ks = home.resolve("ks.p12").toString();
        // Generates a key pair valid for five days with the running JDK's keytool, so the
        // certificate counts as expiring soon; exit code 0 is asserted.
        assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "server",
            "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "5", "-storetype", "PKCS12", "-keystore", ks, "-storepass", "changeit").start().waitFor());
        // Registers the new store as keystore alias ks1 with its key alias server.
        expect(200, "Created keystore alias ks1", call("POST", "/admin/keystore/", "{\"keyStoreName\":\"ks1\",\"keyStoreType\":\"PKCS12\",\"keyStoreProvider\":\"SUN\","
            + "\"keyStoreLocation\":\"" + ks.replace("\\", "/") + "\",\"keyStorePassword\":\"changeit\",\"configuredKeyAliases\":[{\"keyAlias\":\"server\",\"password\":\"changeit\"}]}"));
        // Makes the server certificate come from ks1 and key alias server.
        expect(200, "\"sslKeyAlias\":\"server\"", call("PATCH", "/admin/certificate/server", "{\"sslKeyStoreAlias\":\"ks1\",\"sslKeyAlias\":\"server\"}"));
        // The overview warns that the certificate is expiring, naming its subject and keystore;
        // the day count that follows is not checked.
        expect(200, "\"selectedKeyAlias\":\"server\",\"messageSubject\":\"Certificate in keystore expiring soon.\",\"warningMessage\":\"Certificate from 'CN=localhost' in keystore 'ks1' is expiring in '",
            call("GET", "/admin/navigation/security/overview/certificate"));
    }

    @Test
    void servicesOfAPackageAreListedTheirCachesResetAndTheirRunsFound() throws Exception {
        // Lists only the services of package Shop.
        expect(200, "{\"services\":[\"shop:order\"]}", call("GET", "/admin/dashboard/service/services?package=Shop&matchPackage=true"));
        // Resetting the cache of a missing service answers 500, and clear is not a valid action
        // here.
        expect(200, "Cache of service shop:order reset.", call("POST", "/admin/service/cache?action=reset&serviceName=shop:order"));
        expect(500, "Service shop:none does not exist.", call("POST", "/admin/service/cache?action=reset&serviceName=shop:none"));
        expect(400, "[ISS.0030.0479]", call("POST", "/admin/service/cache?action=clear"));
        // Expects one running instance of the service named in the path, with its thread, while
        // shop:order is not running and has none.
        expect(200, "{\"instanceCount\":1,\"instances\":[{\"threadId\":", call("GET", "/admin/service/running/wm.server.query:getRunningInstances"));
        expect(200, "{\"instanceCount\":0}", call("GET", "/admin/service/running/shop:order"));
        expect(500, "Service shop:none does not exist.", call("GET", "/admin/service/running/shop:none"));
    }

    @Test
    void statisticsCountTheRunsOfAServiceWithItsClosedCircuitBreaker() throws Exception {
        // Results are not checked; only the count of two runs matters.
        call("GET", "/invoke/shop:order");
        call("GET", "/invoke/shop:order");
        // The breaker of shop:order stays closed and has counted both requests.
        expect(200, "\"serviceName\":\"shop:order\",\"state\":\"closed\",\"circuitOpenCount\":0,\"requestCount\":2",
            call("GET", "/admin/dashboard/timeseries/service/circuit_breaker"));
        // the statistics read the monitor's metrics too, so its data collection is turned on
        expect(200, "\"enabledDataCollection\":true", call("POST", "/admin/dashboard/config?action=restoreDefaults"));
        long now = System.currentTimeMillis();
        // The window covers the last minute, which holds both runs above.
        HttpResponse<String> r = call("GET", "/admin/dashboard/timeseries/service/allServices?package=Shop&startTimeStamp=" + (now - 60000) + "&endTimeStamp=" + now);
        expect(200, "\"totalCounts\":1,", r);
        // Shop has one service, and its access total is the two runs.
        expect(200, "\"name\":\"shop:order\",\"ifc\":\"shop\",\"svc\":\"order\",\"sAccessTotal\":2,\"sRunning\":0", r);
    }

    @Test
    void packageIsReleasedRecoveredAndInstalledFromTheInbound() throws Exception {
        expect(200, "Kit package created.", call("POST", "/admin/package/Kit/create"));
        Files.createDirectories(home.resolve("packages/Kit/ns/kit/hello"));
        Files.writeString(home.resolve("packages/Kit/ns/kit/hello/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"node_type\">service</value><value name=\"svc_type\">java</value></Values>\n");
        // Writes Kit.zip to replicate/outbound; the version 2.0 given here is read back after the
        // install.
        expect(200, "Package Kit archived to Kit.zip.", call("POST", "/admin/package/Kit?action=archive", "{\"name\":\"Kit\",\"version\":\"2.0\",\"jvm_version\":\"17.0\"}"));
        // A safe delete leaves the package recoverable, as the next step shows.
        expect(200, "{}", call("DELETE", "/admin/package/Kit?safe=true"));
        expect(200, "Package Kit recovered.", call("POST", "/admin/package/Kit?action=recover&activateOnRecover=true"));
        // A second recovery with nothing left answers 400.
        expect(400, "[ISS.0030.0300]", call("POST", "/admin/package/Kit?action=recover"));
        expect(200, "{}", call("DELETE", "/admin/package/Kit"));
        Files.createDirectories(home.resolve("replicate/inbound"));
        // Install reads the archive from replicate/inbound, so the zip is moved there from
        // outbound.
        Files.move(home.resolve("replicate/outbound/Kit.zip"), home.resolve("replicate/inbound/Kit.zip"));
        expect(200, "Package Kit installed.", call("POST", "/admin/package?action=install&filename=Kit.zip"));
        // The installed package carries the archive's version and its service kit:hello.
        expect(200, "\"version\":\"2.0\"", call("GET", "/admin/package/Kit"));
        expect(200, "\"nodeType\":\"service\"", call("GET", "/admin/node/kit/hello"));
        // A file that is not in the inbound answers 400.
        expect(400, "Bad filename None.zip", call("POST", "/admin/package?action=install&filename=None.zip"));
    }

    @Test
    void jarOfAPackageIsUploadedListedFetchedReplacedAndDeleted() throws Exception {
        expect(200, "Jar lib.jar uploaded to package Orders.", jar("POST", "first"));
        // The size is the five bytes of first.
        expect(200, "{\"jars\":[{\"name\":\"lib.jar\",\"size\":5,", call("GET", "/admin/package/Orders/jar?expand=true"));
        assertEquals("first", call("GET", "/admin/package/Orders/jar/lib.jar").body());
        // A second POST for the same name answers 400 rather than replacing the jar.
        expect(400, "already exists", jar("POST", "again"));
        expect(200, "Jar lib.jar replaced in package Orders.", jar("PUT", "second"));
        // The replaced content is checked on disk under code/jars.
        assertEquals("second", Files.readString(home.resolve("packages/Orders/code/jars/lib.jar")));
        expect(200, "Jar lib.jar deleted from package Orders.", call("DELETE", "/admin/package/Orders/jar/lib.jar"));
        // After deletion a fetch answers 400, as does listing the jars of a missing package.
        expect(400, "Jar lib.jar does not exist in package Orders.", call("GET", "/admin/package/Orders/jar/lib.jar"));
        expect(400, "Package Nope does not exist.", call("GET", "/admin/package/Nope/jar"));
    }

    private static HttpResponse<String> jar(String method, String content) throws Exception {
        // Sends the content as a raw body; setHeader replaces any Content-Type the built request
        // already carries, the file name comes from Content-Disposition, and POST uploads while
        // PUT replaces.
        return AdminServer.send(AdminServer.request(method, "/admin/package/Orders/jar", content).setHeader("Content-Type", "application/octet-stream")
            .header("Content-Disposition", "attachment; filename=\"lib.jar\"").header("Authorization", AdminServer.AUTH));
    }

    @Test
    void packageDescriptionIsChangedAndSurvivesAReload() throws Exception {
        // The new description must still be there after a reload, so it is written to the package
        // and not only held in memory.
        expect(200, "\"description\":\"Order book\"", call("PATCH", "/admin/package/WmDemo", "{\"packageSetting\":{\"description\":\"Order book\"}}"));
        expect(200, "WmDemo reloaded", call("POST", "/admin/package/WmDemo?action=reload"));
        expect(200, "\"description\":\"Order book\"", call("GET", "/admin/package/WmDemo"));
        // Patching a missing package answers 400.
        expect(400, "[ISS.0030.0850]", call("PATCH", "/admin/package/Nope", "{\"packageSetting\":{\"description\":\"x\"}}"));
    }

    @Test
    void assetTypesListedFirstStillFilterAssets() throws Exception {
        // Listing asset types first must not change the filtering that follows.
        expect(200, "\"assetTypes\":[", call("GET", "/admin/assettype"));
        expect(200, "{\"assets\":[{\"name\":\"shop:order\"", call("POST", "/admin/package/Shop/asset", "{\"assetType\":[\"service\"]}"));
    }

    @Test
    void assetsOfAPackageItsRequiredPackagesAndItsDependentsAreListed() throws Exception {
        expect(200, "{\"assets\":[{\"name\":\"shop:order\",\"type\":\"service\",\"displayName\":\"order\",\"category\":\"Service\"",
            call("POST", "/admin/package/Shop/asset", "{\"assetType\":[\"service\"]}"));
        // Shop's own services come first, and without a type filter the assets of its required
        // package Orders are listed too.
        expect(200, "{\"Shop\":[{\"name\":\"shop:order\"", call("GET", "/admin/package/Shop/dependent/asset?assetType=service"));
        expect(200, "\"Orders\":[{\"name\":\"orders\",\"type\":\"folder\"", call("GET", "/admin/package/Shop/dependent/asset"));
        // pub.demo:hello lists ops:greet in Ops as its dependent, while asking for it under Shop
        // answers 400.
        expect(200, "\"dependents\":[\"Ops/ops:greet\"]", call("GET", "/admin/package/WmDemo/asset/pub.demo:hello"));
        expect(400, "Asset pub.demo:hello is not in package Shop.", call("GET", "/admin/package/Shop/asset/pub.demo:hello"));
        // WmDemo has one referenced item, pub.demo:hello, used by ops:greet in Ops.
        expect(200, "{\"referencedItemsCount\":1,\"referencedItems\":[{\"referencedItemName\":\"pub.demo:hello\",\"dependentItems\":[{\"packageName\":\"Ops\",\"name\":\"ops:greet\"}]}]}",
            call("GET", "/admin/package/WmDemo/dependency"));
    }
}
