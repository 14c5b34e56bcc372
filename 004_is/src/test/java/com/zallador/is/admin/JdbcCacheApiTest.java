/*
 * Starts one server on a temporary home and checks JDBC pool, driver and function aliases, cache
 * managers and caches through the Administrator API. The checks look at the HTTP responses and
 * also at the files and password store the server writes. The server and home are shared by all
 * tests. Most tests delete what they create, but the ISInternal fail-fast setting and the cache
 * manager Store remain.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Server;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JDBC pools, drivers and functions and the caches of the Administrator API over HTTP. */
class JdbcCacheApiTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // Passing the TempDir home makes the server write its config there, where the file checks
        // below read it.
        AdminServer.start(home);
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    @Test
    void poolIsCreatedTestedListedAndDeleted() throws Exception {
        // The two %d fill minConnections and maxConnections. With 0 and 4 the pool is valid; with
        // 5 and 4 the minimum exceeds the maximum.
        String pool = "{\"name\":\"Orders\",\"driver\":\"Embedded Database Driver\",\"url\":\"jdbc:derby:memory:orders;create=true\","
            + "\"uid\":\"app\",\"password\":\"s3cret\",\"minConnections\":%d,\"maxConnections\":%d,\"poolThresholdPercentage\":0,\"waitingThread\":0}";
        expect(200, "\"url\":\"jdbc:derby:memory:orders;create=true\"", call("POST", "/admin/jdbc/pool/", String.format(pool, 0, 4)));
        // The saved pool XML must not contain the password in plain text.
        assertFalse(Files.readString(home.resolve("config/jdbc/pool/Orders.xml")).contains("s3cret"));
        // The test opens a connection through the in-memory Derby URL, which create=true makes on
        // demand.
        expect(200, "Test of pool alias Orders succeeded.", call("POST", "/admin/jdbc/pool/Orders?action=test", null));
        expect(200, "\"description\":\"patched\"", call("PATCH", "/admin/jdbc/pool/Orders", "{\"description\":\"patched\"}"));
        // The PATCH sent no password, yet the outbound password store still holds s3cret under
        // wm.server.jdbcpool.Orders.
        assertEquals("s3cret", OutboundPasswordManager.retrievePassword("wm.server.jdbcpool.Orders").toString());
        expect(200, "/admin/jdbc/pool/Orders", call("GET", "/admin/jdbc/pool/", null));
        // Posting the same body again, with the alias Orders now taken, is answered with 400.
        expect(400, "[ISS.0030.0264]", call("POST", "/admin/jdbc/pool/", String.format(pool, 0, 4)));
        // The name is changed to Bad so that the only fault left is minConnections 5 above
        // maxConnections 4.
        expect(400, "[ISS.0030.0153]", call("POST", "/admin/jdbc/pool/", String.format(pool, 5, 4).replace("Orders", "Bad")));
        // The built-in pool cannot be deleted while the function alias ISInternal uses it. %20
        // encodes the space in its name.
        expect(400, "in use by function alias ISInternal", call("DELETE", "/admin/jdbc/pool/Embedded%20Database%20Pool", null));
        expect(200, "Pool alias Orders deleted.", call("DELETE", "/admin/jdbc/pool/Orders", null));
        expect(400, "Pool alias Orders does not exist.", call("GET", "/admin/jdbc/pool/Orders", null));
    }

    @Test
    void driverIsCreatedReadAndDeleted() throws Exception {
        expect(200, "\"className\":\"org.apache.derby.jdbc.EmbeddedDriver\"",
            call("POST", "/admin/jdbc/driver/", "{\"name\":\"Derby\",\"description\":\"d\",\"className\":\"org.apache.derby.jdbc.EmbeddedDriver\"}"));
        expect(200, "/admin/jdbc/driver/Derby", call("GET", "/admin/jdbc/driver/", null));
        // A driver body without className is refused.
        expect(400, "[ISS.0030.0157]", call("POST", "/admin/jdbc/driver/", "{\"name\":\"NoClass\",\"description\":\"d\"}"));
        expect(200, "{}", call("DELETE", "/admin/jdbc/driver/Derby", null));
        expect(400, "Driver alias Derby does not exist.", call("GET", "/admin/jdbc/driver/Derby", null));
    }

    @Test
    void internalFunctionReachesTheEmbeddedDatabase() throws Exception {
        expect(200, "\"pool\":\"Embedded Database Pool\"", call("GET", "/admin/jdbc/function/ISInternal", null));
        expect(200, "successful", call("POST", "/admin/jdbc/function/ISInternal?action=test", null));
        // The failFastMode change is not undone, so it stays on the shared server after this test.
        expect(200, "\"failFastMode\":true", call("PATCH", "/admin/jdbc/function/ISInternal", "{\"failFastMode\":true}"));
        expect(400, "[ISS.0030.0256]", call("PATCH", "/admin/jdbc/function/ISInternal", "{\"cache\":\"active\"}"));
    }

    @Test
    void cacheManagerIsCreatedStoppedStartedAndDeleted() throws Exception {
        expect(200, "\"cacheManagerName\":\"Shop\"", call("POST", "/admin/cachemanager/", "{\"cacheManagerName\":\"Shop\"}"));
        // Creating a manager writes config/Caching/<name>.xml into the home.
        assertTrue(Files.exists(home.resolve("config/Caching/Shop.xml")));
        // The list reports system managers such as IS.Core under their own key,
        // systemCacheManagers.
        expect(200, "\"systemCacheManagers\":[{\"name\":\"IS.Core\"", call("GET", "/admin/cachemanager/", null));
        expect(200, "Cache manager Shop stopped.", call("POST", "/admin/cachemanager/Shop?action=stop", null));
        expect(200, "Cache manager Shop started.", call("POST", "/admin/cachemanager/Shop?action=start", null));
        // A name containing a space is refused.
        expect(400, "is not valid", call("POST", "/admin/cachemanager/", "{\"cacheManagerName\":\"bad name\"}"));
        expect(200, "{}", call("DELETE", "/admin/cachemanager/Shop", null));
        // A missing cache manager gives 404, while missing pools and drivers above give 400.
        expect(404, "Cache manager Shop does not exist.", call("GET", "/admin/cachemanager/Shop", null));
    }

    @Test
    void cacheIsCreatedReadAndDeleted() throws Exception {
        // The response is not checked. The manager Store must exist for the cache calls below and
        // is not deleted afterwards.
        call("POST", "/admin/cachemanager/", "{\"cacheManagerName\":\"Store\"}");
        // %s is the cache name. The sizes and the time to live are sent as JSON strings.
        String cache = "{\"cacheName\":\"%s\",\"maxElementsInMemory\":\"100\",\"timeToLiveSeconds\":\"60\"}";
        expect(200, "\"timeToLiveSeconds\":\"60\"", call("POST", "/admin/cachemanager/Store/cache", String.format(cache, "Items")));
        expect(200, "\"maxElementsInMemory\":\"100\"", call("GET", "/admin/cachemanager/Store/cache/Items", null));
        // The PATCH sends only maxElementsInMemory, and timeToLiveSeconds keeps its 60.
        expect(200, "\"timeToLiveSeconds\":\"60\",\"maxElementsInMemory\":\"200\"",
            call("PATCH", "/admin/cachemanager/Store/cache/Items", "{\"maxElementsInMemory\":\"200\"}"));
        expect(200, "/admin/cachemanager/Store/cache/Items", call("GET", "/admin/cachemanager/Store/cache", null));
        // A slash in the cache name is refused.
        expect(400, "[ISS.0030.0171]", call("POST", "/admin/cachemanager/Store/cache", String.format(cache, "bad/name")));
        expect(200, "{}", call("DELETE", "/admin/cachemanager/Store/cache/Items", null));
        expect(404, "[ISS.0030.0175]", call("GET", "/admin/cachemanager/Store/cache/Items", null));
    }
}
