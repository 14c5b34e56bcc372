package com.zallador.is.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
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

    private static int port;
    private static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("config"));
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        System.setProperty("watt.server.homeDir", home.toString());
        port = Main.start(new String[] { "-port", "0" });
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json").header("Accept", "application/json")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)))
            .build();
        return http.send(r, HttpResponse.BodyHandlers.ofString());
    }

    private static String expect(int status, String part, HttpResponse<String> r) {
        assertEquals(status, r.statusCode(), r.body());
        assertTrue(r.body().contains(part), r.body());
        return r.body();
    }

    private static int number(String key, String body) {
        Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(body);
        assertTrue(m.find(), body);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void serverLogTailIsRead() throws Exception {
        expect(200, "Server started on port " + port, call("GET", "/admin/log/server?numLines=5&descending=true", null));
        expect(400, "[ISS.0030.0433]", call("GET", "/admin/log/nosuch", null));
    }

    @Test
    void loggerSettingsChange() throws Exception {
        expect(200, "integrationServer", call("GET", "/admin/logger/server", null));
        assertFalse(JournalLogger.isLogEnabled(25, JournalLogger.DEBUG));
        expect(200, "integrationServer/0025/", call("PATCH", "/admin/logger/server/integrationServer/0025", "{\"threshold\":\"Debug\"}"));
        expect(200, "\"threshold\":\"Debug\"", call("GET", "/admin/logger/server/integrationServer/0025", null));
        assertTrue(JournalLogger.isLogEnabled(25, JournalLogger.DEBUG));
        assertTrue(Files.readString(home.resolve("config/loggers.cnf")).contains("SERVER.ISS.0025=Debug"));
        expect(400, "[ISS.0030.0187]", call("PATCH", "/admin/logger/server/integrationServer/0025", "{\"threshold\":\"Loud\"}"));
        expect(200, "\"logLevel\":\"Debug\"", call("PATCH", "/admin/logger/umClient", "{\"logLevel\":\"Debug\"}"));
        expect(400, "not valid for logLevel", call("PATCH", "/admin/logger/umClient", "{\"logLevel\":\"Loud\"}"));
        expect(200, "\"level\":\"brief\"", call("GET", "/admin/logger/service", null));
        expect(200, "\"level\":\"verbose\"", call("PATCH", "/admin/logger/service", "{\"level\":\"verbose\"}"));
        assertTrue(Files.readString(home.resolve("config/auditing.cnf")).contains("Service\\ Logger.level=verbose"));
        expect(400, "[ISS.0030.0335]", call("PATCH", "/admin/logger/service", "{\"level\":\"loud\"}"));
    }

    @Test
    void scheduledTaskRunsItsService() throws Exception {
        expect(200, "\"state\":\"running\"", call("GET", "/admin/scheduler", null));
        Date at = new Date(System.currentTimeMillis() + 2000);
        String task = "{\"type\":\"once\",\"description\":\"pause\",\"runAsUser\":\"Administrator\",\"service\":\"wm.server.schedule:pauseScheduler\",\"startDate\":\""
            + new SimpleDateFormat("yyyy/MM/dd").format(at) + "\",\"startTime\":\"" + new SimpleDateFormat("HH:mm:ss").format(at) + "\"}";
        String body = expect(200, "\"executionState\":\"ready\"", call("POST", "/admin/scheduledtask/", task));
        String id = body.replaceAll("(?s).*\"taskId\":\"([^\"]+)\".*", "$1");
        expect(200, "\"name\":\"pause\"", call("GET", "/admin/scheduledtask/", null));
        for (int i = 0; i < 50 && !call("GET", "/admin/scheduler", null).body().contains("paused"); i++)
            Thread.sleep(100);
        expect(200, "\"state\":\"paused\"", call("GET", "/admin/scheduler", null));
        expect(404, "[ISS.0030.0418]", call("GET", "/admin/scheduledtask/" + id, null));
        expect(200, "resumed", call("POST", "/admin/scheduler?action=resume", null));
        expect(400, "[ISS.0030.0355]", call("POST", "/admin/scheduler?action=stop", null));
        expect(400, "[ISS.0030.0624]", call("POST", "/admin/scheduledtask/", task.replace("pauseScheduler", "noSuchService")));
    }

    @Test
    void serviceCountsGrowAsServicesRun() throws Exception {
        int done = number("totalCompleted", expect(200, "totalFailed", call("GET", "/admin/monitor/service/counts", null)));
        call("GET", "/admin/scheduler", null);
        assertTrue(number("totalCompleted", call("GET", "/admin/monitor/service/counts", null).body()) > done);
        expect(200, "\"status\":\"disabled\"", call("GET", "/admin/monitor/status", null));
        expect(400, "[ISS.0030.0360]", call("GET", "/admin/monitor/service/", null));
        expect(400, "[ISS.0030.0360]", call("GET", "/admin/monitor/document/", null));
        expect(400, "[ISS.0030.0360]", call("GET", "/admin/monitor/archive/status", null));
    }
}
