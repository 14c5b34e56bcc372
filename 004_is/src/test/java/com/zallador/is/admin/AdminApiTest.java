/*
 * Drives the Administrator API over HTTP against one server started in @BeforeAll and shut down in
 * @AfterAll, using the shared helpers of AdminServer for requests and assertions. Each test checks
 * a status code and a fragment of the JSON body for users, groups, ACLs, account locking and
 * password rules. Several tests chain calls, so each expectation depends on the state the calls
 * before it left. The restart test is ordered first, so every other test runs against the
 * restarted server.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wm.app.b2b.server.Server;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Administrator API over HTTP, in a server started from its main class. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminApiTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // Writes a users.cnf whose only user is the Administrator that every call authenticates
        // as, then starts the server on a free port.
        AdminServer.start(home);
    }

    @AfterAll
    static void stop() {
        // One shutdown for the whole class.
        Server.shutdown();
    }

    @Test
    void usersAreListedCreatedChangedAndDeleted() throws Exception {
        // On a fresh home the only listed user is Administrator.
        expect(200, "{\"name\":\"Administrator\",\"url\":", call("GET", "/admin/user/", null));
        // The response echoes the groups given at creation.
        expect(200, "\"Administrators\"",
            call("POST", "/admin/user/", "{\"username\":\"ann\",\"password\":\"Passw0rd!x\",\"groups\":[\"Administrators\"]}"));
        // A second create of the same username is a conflict, and the body names the user.
        expect(409, "ann", call("POST", "/admin/user/", "{\"username\":\"ann\",\"password\":\"Passw0rd!x\"}"));
        // A username containing '<' is rejected as a bad request.
        expect(400, "[ISS.0030.0449]", call("POST", "/admin/user/", "{\"username\":\"a<b\",\"password\":\"Passw0rd!x\"}"));
        // Emptying the groups still leaves the user in Everybody.
        expect(200, "\"groups\":[\"Everybody\"]", call("PATCH", "/admin/user/ann", "{\"groups\":[]}"));
        expect(200, "\"enabled\":false", call("POST", "/admin/user/ann?action=disable", null));
        // A delete answers with an empty object, and the next GET of the user is 404.
        expect(200, "{}", call("DELETE", "/admin/user/ann", null));
        expect(404, "[ISS.0030.0442]", call("GET", "/admin/user/ann", null));
    }

    @Test
    void groupsAreCreatedChangedAndDeleted() throws Exception {
        // The status of this setup call is not checked; the user only has to exist for the PATCH
        // below.
        call("POST", "/admin/user/", "{\"username\":\"gus\",\"password\":\"Passw0rd!x\"}");
        expect(200, "{\"groupName\":\"ops\",\"users\":[]}", call("POST", "/admin/group/", "{\"groupName\":\"ops\"}"));
        expect(200, "\"users\":[\"gus\"]", call("PATCH", "/admin/group/ops", "{\"users\":[\"gus\"]}"));
        // An unknown member is rejected with 400, so the group keeps only gus.
        expect(400, "[ISS.0030.0702]", call("PATCH", "/admin/group/ops", "{\"users\":[\"nobody\"]}"));
        // The Administrators group cannot be deleted.
        expect(400, "[ISS.0030.0706]", call("DELETE", "/admin/group/Administrators", null));
        expect(200, "{}", call("DELETE", "/admin/group/ops", null));
        expect(404, "[ISS.0030.0700]", call("GET", "/admin/group/ops", null));
    }

    @Test
    void aclsAreCreatedChangedAndDeleted() throws Exception {
        call("POST", "/admin/user/", "{\"username\":\"al\",\"password\":\"Passw0rd!x\"}");
        call("POST", "/admin/group/", "{\"groupName\":\"readers\",\"users\":[\"al\"]}");
        // The users of an ACL are resolved from its allowed groups, so al shows up through
        // readers.
        expect(200, "\"allow\":[\"readers\"],\"deny\":[],\"users\":[\"al\"]",
            call("POST", "/admin/acl/", "{\"name\":\"ReadACL\",\"allow\":[\"readers\"]}"));
        // Once readers is denied, the resolved users list becomes empty.
        expect(200, "\"deny\":[\"readers\"],\"users\":[]", call("PATCH", "/admin/acl/ReadACL", "{\"deny\":[\"readers\"]}"));
        expect(400, "[ISS.0030.0732]", call("PUT", "/admin/acl/ReadACL", "{\"allow\":[\"nosuchgroup\"]}"));
        // The Default ACL cannot be deleted.
        expect(400, "[ISS.0030.0733]", call("DELETE", "/admin/acl/Default", null));
        expect(200, "{}", call("DELETE", "/admin/acl/ReadACL", null));
    }

    @Test
    void accountLockingIsReadAndChanged() throws Exception {
        expect(200, "\"lockoutDuration\":{\"duration\":2,\"timeUnit\":\"Hours\"}", call("PATCH", "/admin/account/locking",
            "{\"lockingEnabled\":\"true\",\"lockoutDuration\":{\"duration\":2,\"timeUnit\":\"Hours\"}}"));
        // An unknown time unit is rejected; the GET after it shows that locking is still enabled
        // from the first PATCH.
        expect(400, "[ISS.0030.0476]", call("PATCH", "/admin/account/locking", "{\"lockoutDuration\":{\"timeUnit\":\"Weeks\"}}"));
        expect(200, "\"lockingEnabled\":true", call("GET", "/admin/account/locking", null));
        expect(200, "\"lockingEnabled\":false", call("PATCH", "/admin/account/locking", "{\"lockingEnabled\":\"false\"}"));
    }

    @Test
    void passwordRestrictionsAreReadAndChanged() throws Exception {
        expect(200, "\"minLength\":9", call("PATCH", "/admin/account/password/restriction", "{\"minLength\":9}"));
        // An out-of-range length is rejected, and the GET confirms that 9 is kept.
        expect(400, "[ISS.0030.0457]", call("PATCH", "/admin/account/password/restriction", "{\"minLength\":99}"));
        expect(200, "\"enforcementMode\":\"lax\",\"minLength\":9", call("GET", "/admin/account/password/restriction", null));
    }

    @Test
    void passwordExpirationIsReadAndChanged() throws Exception {
        expect(200, "\"expirationEnabled\":true,\"expirationInterval\":30", call("PATCH", "/admin/account/password/expiration",
            "{\"expirationEnabled\":\"true\",\"expirationInterval\":30,\"daysToExpireNotice\":5}"));
        // The notice days are rejected with 400 after the interval was set to 30.
        expect(400, "[ISS.0030.0459]", call("PATCH", "/admin/account/password/expiration", "{\"daysToExpireNotice\":40}"));
    }

    @Test
    void routerAnswersUnknownUrlsWrongMethodsAndStrangers() throws Exception {
        expect(404, "[ISS.0030.0007]", call("GET", "/admin/nosuch", null));
        // PUT is not a method of this resource; the Allow header lists the methods it does accept.
        HttpResponse<String> r = call("PUT", "/admin/account/locking", "{}");
        expect(405, "[ISS.0030.0008]", r);
        assertEquals("GET,HEAD,PATCH,OPTIONS", r.headers().firstValue("Allow").orElse(null));
        assertEquals("GET,HEAD,POST,OPTIONS", call("OPTIONS", "/admin/user/", null).headers().firstValue("Allow").orElse(null));
        // The four-argument call with a null auth sends no Authorization header, which gives 401.
        assertEquals(401, call("GET", "/admin/user/", null, null).statusCode());
    }

    /**
     * Order 1 makes this run before the unordered tests, so they all use the server restarted
     * here.
     */
    @Test
    @Order(1)
    void changesSurviveARestart() throws Exception {
        call("POST", "/admin/user/", "{\"username\":\"kept\",\"password\":\"Passw0rd!x\"}");
        call("POST", "/admin/group/", "{\"groupName\":\"keepers\",\"users\":[\"kept\"]}");
        call("POST", "/admin/acl/", "{\"name\":\"KeepACL\",\"allow\":[\"keepers\"]}");
        call("PATCH", "/admin/account/password/restriction", "{\"maxIdenticalChars\":4}");
        // Nothing the server kept in memory can answer the GETs below, so they read what was
        // stored in the home.
        Server.shutdown();
        // Clears the JVM property so the value checked after the restart can come only from the
        // stored configuration.
        System.clearProperty("watt.server.password.maxIdenticalCharsInARow");
        // The no-argument start reuses the homeDir property from the first start without rewriting
        // users.cnf, and it records the new port that call uses.
        AdminServer.start();
        expect(200, "\"keepers\"", call("GET", "/admin/user/kept", null));
        expect(200, "\"users\":[\"kept\"]", call("GET", "/admin/acl/KeepACL", null));
        expect(200, "\"maxIdenticalChars\":4", call("GET", "/admin/account/password/restriction", null));
    }
}
