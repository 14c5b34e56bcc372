/*
 * Starts one server on a temporary home and checks the server log, logger settings, the scheduler
 * and the service counts of the Administrator API. The checks cover HTTP responses, live
 * JournalLogger levels and the config files written to the home. Both scheduler tests add a
 * one-time task that runs wm.server.schedule:pauseScheduler, poll until the scheduler reports
 * paused, and then resume it. This matters because the scheduler is shared by all tests.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.AUTH;
import static com.zallador.is.admin.AdminServer.expect;
import static com.zallador.is.admin.AdminServer.port;
import static com.zallador.is.admin.AdminServer.request;
import static com.zallador.is.admin.AdminServer.send;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Logs, loggers, the scheduler and the service monitor of the Administrator API over HTTP. */
class LogSchedulerMonitorApiTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        AdminServer.start(home);
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    /**
     * Each request asks for JSON and carries the shared Authorization header AUTH.
     */
    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return send(request(method, path, body).header("Accept", "application/json").header("Authorization", AUTH));
    }

    /**
     * Returns the first digits-only value of key in a JSON body; for example "totalCompleted":12
     * gives 12. The test fails if no such pair is found.
     */
    private static int number(String key, String body) {
        Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(body);
        assertTrue(m.find(), body);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void serverLogTailIsRead() throws Exception {
        // The startup message naming the bound port must be among the five lines returned.
        expect(200, "Server started on port " + port, call("GET", "/admin/log/server?numLines=5&descending=true", null));
        // An unknown log name is answered with 400.
        expect(400, "[ISS.0030.0433]", call("GET", "/admin/log/nosuch", null));
    }

    @Test
    void loggerSettingsChange() throws Exception {
        expect(200, "integrationServer", call("GET", "/admin/logger/server", null));
        // Facility 25 is not enabled at Debug before the PATCH, so the later assertTrue proves
        // that the change reached the live logger.
        assertFalse(JournalLogger.isLogEnabled(25, JournalLogger.DEBUG));
        expect(200, "integrationServer/0025/", call("PATCH", "/admin/logger/server/integrationServer/0025", "{\"threshold\":\"Debug\"}"));
        expect(200, "\"threshold\":\"Debug\"", call("GET", "/admin/logger/server/integrationServer/0025", null));
        assertTrue(JournalLogger.isLogEnabled(25, JournalLogger.DEBUG));
        // The new threshold is persisted in loggers.cnf under the key SERVER.ISS.0025.
        assertTrue(Files.readString(home.resolve("config/loggers.cnf")).contains("SERVER.ISS.0025=Debug"));
        expect(400, "[ISS.0030.0187]", call("PATCH", "/admin/logger/server/integrationServer/0025", "{\"threshold\":\"Loud\"}"));
        expect(200, "\"logLevel\":\"Debug\"", call("PATCH", "/admin/logger/umClient", "{\"logLevel\":\"Debug\"}"));
        expect(400, "not valid for logLevel", call("PATCH", "/admin/logger/umClient", "{\"logLevel\":\"Loud\"}"));
        // A fresh home starts the service logger at brief.
        expect(200, "\"level\":\"brief\"", call("GET", "/admin/logger/service", null));
        expect(200, "\"level\":\"verbose\"", call("PATCH", "/admin/logger/service", "{\"level\":\"verbose\"}"));
        // The properties file escapes the space in the key as Service\ Logger.
        assertTrue(Files.readString(home.resolve("config/auditing.cnf")).contains("Service\\ Logger.level=verbose"));
        expect(400, "[ISS.0030.0335]", call("PATCH", "/admin/logger/service", "{\"level\":\"loud\"}"));
    }

    @Test
    void aComponentLevelChangeIsKept() throws Exception {
        // The component-wide Warn covers the facilities not listed, such as the one described as
        // Server, while facility 0013 gets its own Trace. The GET then shows that the change
        // persists.
        expect(200, "\"desc\":\"Content Handler\",\"threshold\":\"Trace\"", call("PATCH", "/admin/logger/server/integrationServer?expand=true",
            "{\"threshold\":\"Warn\",\"facilityList\":[{\"facCode\":\"0013\",\"threshold\":\"Trace\"}]}"));
        expect(200, "\"desc\":\"Server\",\"threshold\":\"Warn\"", call("GET", "/admin/logger/server/integrationServer?expand=true", null));
    }

    @Test
    void scheduledTaskRunsItsService() throws Exception {
        expect(200, "\"state\":\"running\"", call("GET", "/admin/scheduler", null));
        // The start is two seconds ahead, written as yyyy/MM/dd and HH:mm:ss in the JVM's default
        // time zone.
        Date at = new Date(System.currentTimeMillis() + 2000);
        String task = "{\"type\":\"once\",\"description\":\"pause\",\"runAsUser\":\"Administrator\",\"service\":\"wm.server.schedule:pauseScheduler\",\"startDate\":\""
            + new SimpleDateFormat("yyyy/MM/dd").format(at) + "\",\"startTime\":\"" + new SimpleDateFormat("HH:mm:ss").format(at) + "\"}";
        String body = expect(200, "\"executionState\":\"ready\"", call("POST", "/admin/scheduledtask/", task));
        // Extracts the taskId from the create response. (?s) lets .* run across line breaks.
        String id = body.replaceAll("(?s).*\"taskId\":\"([^\"]+)\".*", "$1");
        expect(200, "\"name\":\"pause\"", call("GET", "/admin/scheduledtask/", null));
        // Polls up to 50 times at 100 ms, about 5 s, for the task to run and pause the scheduler.
        // The 2 s lead fits within this window.
        for (int i = 0; i < 50 && !call("GET", "/admin/scheduler", null).body().contains("paused"); i++)
            Thread.sleep(100);
        expect(200, "\"state\":\"paused\"", call("GET", "/admin/scheduler", null));
        // Once it has run, the one-time task is gone, so its ID gives 404.
        expect(404, "[ISS.0030.0418]", call("GET", "/admin/scheduledtask/" + id, null));
        // Resumes the scheduler so that other tests find it running.
        expect(200, "resumed", call("POST", "/admin/scheduler?action=resume", null));
        expect(400, "[ISS.0030.0355]", call("POST", "/admin/scheduler?action=stop", null));
        expect(400, "[ISS.0030.0624]", call("POST", "/admin/scheduledtask/", task.replace("pauseScheduler", "noSuchService")));
    }

    @Test
    void onceTaskDueWhilePausedRunsOnResume() throws Exception {
        Date at = new Date(System.currentTimeMillis() + 2000);
        String task = "{\"type\":\"once\",\"description\":\"late\",\"runAsUser\":\"Administrator\",\"service\":\"wm.server.schedule:pauseScheduler\",\"startDate\":\""
            + new SimpleDateFormat("yyyy/MM/dd").format(at) + "\",\"startTime\":\"" + new SimpleDateFormat("HH:mm:ss").format(at) + "\"}";
        // Pausing first means the task's start time passes while the scheduler is paused. The 3.5
        // s sleep outlasts the 2 s lead.
        expect(200, "paused", call("POST", "/admin/scheduler?action=pause", null));
        expect(200, "\"executionState\":\"ready\"", call("POST", "/admin/scheduledtask/", task));
        Thread.sleep(3500);
        // After the resume, the overdue task must still run and pause the scheduler again, which
        // the poll below waits for. The final resume leaves the scheduler running.
        expect(200, "resumed", call("POST", "/admin/scheduler?action=resume", null));
        for (int i = 0; i < 50 && !call("GET", "/admin/scheduler", null).body().contains("paused"); i++)
            Thread.sleep(100);
        expect(200, "\"state\":\"paused\"", call("GET", "/admin/scheduler", null));
        expect(200, "resumed", call("POST", "/admin/scheduler?action=resume", null));
    }

    @Test
    void serviceCountsGrowAsServicesRun() throws Exception {
        // Records totalCompleted as a baseline; the body must also contain totalFailed.
        int done = number("totalCompleted", expect(200, "totalFailed", call("GET", "/admin/monitor/service/counts", null)));
        // This admin call must itself count as a completed service run, which the growing total
        // then shows.
        call("GET", "/admin/scheduler", null);
        assertTrue(number("totalCompleted", call("GET", "/admin/monitor/service/counts", null).body()) > done);
        // Monitoring is disabled in this home, so the service, document and archive endpoints of
        // the monitor all answer 400 with the same code.
        expect(200, "\"status\":\"disabled\"", call("GET", "/admin/monitor/status", null));
        expect(400, "[ISS.0030.0360]", call("GET", "/admin/monitor/service/", null));
        expect(400, "[ISS.0030.0360]", call("GET", "/admin/monitor/document/", null));
        expect(400, "[ISS.0030.0360]", call("GET", "/admin/monitor/archive/status", null));
    }
}
