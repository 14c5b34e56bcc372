/*
 * Starts the server on a copied example home with the monitor package added, turns on service and
 * error logging, then calls the Administrator API over HTTP to check the audit logs, the service
 * monitor and the dashboard. The home, the server and both logs are static and shared by all three
 * tests, so each test can see service runs left by the others.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.AUTH;
import static com.zallador.is.admin.AdminServer.expect;
import static com.zallador.is.admin.AdminServer.request;
import static com.zallador.is.admin.AdminServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Audit logs of service runs and errors, the monitor over them (the WmMonitor stand-in of stubs/)
 * and the dashboard, over HTTP on a copy of the example home.
 */
class AuditMonitorApiTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // The monitor package is copied after the example home so that it lands inside it. Because
        // AdminServer.start takes no path here, the home reaches the server only through the
        // watt.server.homeDir property, which must be set before start.
        FileUtils.copyDirectory(new File("002_com/example"), home.toFile());
        FileUtils.copyDirectory(new File("stubs/packages/WmMonitor"), home.resolve("packages/WmMonitor").toFile());
        System.setProperty("watt.server.homeDir", home.toString());
        AdminServer.start();
        // Turns service logging on at verbose level and checks that error logging is already on,
        // so both logs get entries once the tests invoke services.
        expect(200, "\"enabled\":true", call("PATCH", "/admin/logger/service", "{\"enabled\":true,\"level\":\"verbose\"}"));
        expect(200, "\"enabled\":true", call("GET", "/admin/logger/error", null));
    }

    @AfterAll
    static void stop() {
        // Stops the server started in start. JUnit removes the TempDir home after this.
        Server.shutdown();
    }

    /**
     * Each request asks for JSON and carries the shared Authorization header AUTH.
     */
    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return send(request(method, path, body).header("Accept", "application/json").header("Authorization", AUTH));
    }

    /**
     * Invokes sample.math:addInts with num2 fixed at 40 and ignores the response. A non-integer
     * num1 such as "bad" makes the run fail and writes an error entry.
     */
    private static void addInts(String num1) throws Exception {
        call("GET", "/invoke/sample.math:addInts?num2=40&num1=" + num1, null);
    }

    /**
     * Counts the non-overlapping matches of part in body. Pattern.quote keeps the quotes and
     * colons literal, so a key-value pair such as "status":"Started" is counted exactly.
     */
    private static int count(String part, String body) {
        Matcher m = Pattern.compile(Pattern.quote(part)).matcher(body);
        int n = 0;
        while (m.find())
            n++;
        return n;
    }

    @Test
    void serviceRunsAndErrorsAreLogged() throws Exception {
        addInts("1");
        addInts("2");
        addInts("bad");
        // Three runs make six log lines: three Started, two Completed and one Failed for the "bad"
        // input. That is why numLines is 6 and the expected counts are 3 and 2.
        String runs = expect(200, "\"status\":\"Failed\"", call("GET", "/admin/log/service?numLines=6", null));
        assertEquals(3, count("\"status\":\"Started\"", runs), runs);
        assertEquals(2, count("\"status\":\"Completed\"", runs), runs);
        assertTrue(runs.contains("\"serviceName\":\"sample.math:addInts\"") && runs.contains("\"userID\":\"Administrator\""), runs);
        // The newest error entry must be the failure of the "bad" call, with its stack trace.
        String errors = expect(200, "Input num1 is not an integer: bad", call("GET", "/admin/log/error?numLines=1", null));
        assertTrue(errors.contains("\"errStackTrace\":"), errors);
    }

    @Test
    void monitorListsResubmitsAndArchivesRuns() throws Exception {
        addInts("7");
        // maxRows=1 gives only the latest run, the addInts("7") call. Its context ID drives the
        // lookups that follow.
        String list = expect(200, "\"LASTSTATUSDECODE\":\"Completed\"", call("GET", "/admin/monitor/service/?maxRows=1", null));
        Matcher m = Pattern.compile("\"CONTEXTID\":\"([^\"]+)\"").matcher(list);
        assertTrue(m.find(), list);
        String cid = m.group(1);
        expect(200, "\"SERVICENAME\":\"sample.math:addInts\"", call("GET", "/admin/monitor/service/" + cid, null));
        expect(200, "\"inputPipeline\":{\"num2\":\"40\",\"num1\":\"7\"}", call("GET", "/admin/monitor/service/" + cid + "/pipeline", null));
        // Comparing the number of context IDs in the full list before and after the resubmit shows
        // that a resubmit adds exactly one run record.
        int before = count("\"CONTEXTID\"", call("GET", "/admin/monitor/service/", null).body());
        expect(200, "{}", call("POST", "/admin/monitor/service/" + cid + "?action=resubmit", null));
        assertEquals(before + 1, count("\"CONTEXTID\"", call("GET", "/admin/monitor/service/", null).body()));
        expect(200, "\"ACTION\":\"Resubmitted\"", call("GET", "/admin/monitor/service/" + cid + "/control_actions", null));
        // An unknown context ID is answered with 400, not 404.
        expect(400, "No service run with the contextID nope", call("GET", "/admin/monitor/service/nope/pipeline", null));

        // The cutoff is one second ahead, so every run made so far falls before it and is
        // archived. This leaves the service list empty.
        long to = System.currentTimeMillis() + 1000;
        expect(200, "records written before", call("POST", "/admin/monitor/archive?archiveAction=ARCHIVE&dataTypes[]=service&todate=" + to, null));
        expect(200, "\"services\":[]", call("GET", "/admin/monitor/service/", null));
        expect(200, "\"COMPONENT\":\"SERVICE ARCHIVE\",\"ACTION\":\"ARCHIVE\",\"STATUS\":\"Completed\"", call("GET", "/admin/monitor/archive/status", null));
        expect(200, "\"ACTION\":\"ARCHIVE\"", call("GET", "/admin/monitor/archive/results", null));
        String info = expect(200, "\"COMPONENT\":\"SERVICE ARCHIVE\"", call("GET", "/admin/monitor/archive/info", null));
        // The archive info must not report a row count of 0 for the service archive.
        assertTrue(!info.contains("\"COMPONENT\":\"SERVICE ARCHIVE\",\"ROWCOUNT\":0"), info);
    }

    @Test
    void freshHomeDashboardSaysCollectionIsOff() throws Exception {
        expect(200, "\"enabledDataCollection\":false", call("GET", "/admin/dashboard/config", null));
        expect(200, "Data collection of the Statistics Data Collector is disabled", call("GET", "/admin/dashboard/current", null));
    }
}
