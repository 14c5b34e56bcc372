/*
 * Stand-in for the cloud tenant that the hybrid connector (011/012) works with (a hosted service
 * that can't be had). It answers the REST calls named in cloudEndpoints.properties over HTTP for
 * one tenant (any non-empty basic or bearer credentials are taken), uses the tenant's messaging
 * realm at its URL (started as its own process with the request and reply queues, see the README;
 * when none answers there, it starts one in this JVM with those queues), and plays the cloud's
 * side of a hybrid request: call publishes a request for an on-premise service on the request
 * queue and waits for the reply on the reply queue; POST /call?service=S&application=A with a
 * JSON object of text inputs does it over HTTP and answers the reply's pipeline. Uploaded
 * connections and applications are kept in memory.
 *
 * Start: java standin.cloud.CloudTenantServer <port> <realm URL> <tenant id>   (port 0 picks one)
 * The realm's queues are <tenant id>_to_on_premise and <tenant id>_from_on_premise.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pcbsys.nirvana.client.RealmServer;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nEventProperties;
import com.pcbsys.nirvana.client.nQueueAsyncTransactionReader;
import com.pcbsys.nirvana.client.nQueueReaderContext;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class CloudTenantServer {

    private static final String ENDPOINTS = "/com/zallador/is/scaffolding/cloud/cloudEndpoints.properties";
    private static final String USER = "cloud";

    private final String realmURL;
    private final String tenantId;
    private final RealmServer realm;
    private final HttpServer http;
    private final Map<String, String> paths = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private final List<JsonElement> connections = new ArrayList<>();
    private final List<JsonElement> applications = new ArrayList<>();
    private nSession session;

    public CloudTenantServer(int port, String realmURL, String tenantId) throws IOException {
        this.realmURL = realmURL;
        this.tenantId = tenantId;
        RealmServer started = null;
        try {
            session();
        } catch (Exception e) {
            started = RealmServer.start(realmURL);
            started.createQueue(getRequestQueue());
            started.createQueue(getReplyQueue());
        }
        this.realm = started;
        Properties endpoints = new Properties();
        try (InputStream in = CloudTenantServer.class.getResourceAsStream(ENDPOINTS)) {
            endpoints.load(in);
        }
        for (String name : endpoints.stringPropertyNames()) {
            paths.put(endpoints.getProperty(name), name);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: CloudTenantServer <port> <realm URL> <tenant id>");
            System.exit(1);
        }
        CloudTenantServer cloud = new CloudTenantServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Cloud tenant stand-in at " + cloud.getURL() + ", realm " + args[1]);
    }

    /** The URL to give an account as its cloud URL. */
    public String getURL() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public String getRequestQueue() {
        return tenantId + "_to_on_premise";
    }

    public String getReplyQueue() {
        return tenantId + "_from_on_premise";
    }

    /** The realm this stand-in started, or null when it uses one running elsewhere. */
    public RealmServer getRealm() {
        return realm;
    }

    /** Connections the on-premise side uploaded, as JSON. */
    public synchronized List<JsonElement> getConnections() {
        return new ArrayList<>(connections);
    }

    /**
     * Asks the on-premise server to run a service of the given application: publishes the encoded
     * input on the request queue and returns the reply event, or null when none came in time.
     */
    public nConsumeEvent call(String serviceName, String applicationName, byte[] input, long timeoutMillis) throws Exception {
        String requestID = UUID.randomUUID().toString();
        nEventProperties props = new nEventProperties();
        props.put("serviceName", serviceName);
        props.put("$applicationName", applicationName);
        props.put("requestID", requestID);
        CompletableFuture<nConsumeEvent> reply = new CompletableFuture<>();
        nQueueAsyncTransactionReader[] reader = new nQueueAsyncTransactionReader[1];
        nChannelAttributes replyQueue = new nChannelAttributes();
        replyQueue.setName(getReplyQueue());
        reader[0] = session().findQueue(replyQueue).createAsyncTransactionalReader(new nQueueReaderContext(event -> {
            try {
                reader[0].commit(event.getEventID(), false);
            } catch (Exception e) {
                reply.completeExceptionally(e);
            }
            reply.complete(event);
        }, "requestID='" + requestID + "'", 1));
        try {
            nChannelAttributes requestQueue = new nChannelAttributes();
            requestQueue.setName(getRequestQueue());
            session().findQueue(requestQueue).push(new nConsumeEvent(props, input));
            return reply.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            return null;
        } finally {
            reader[0].destroyReader();
        }
    }

    private synchronized nSession session() throws Exception {
        if (session == null) {
            nSession s = nSessionFactory.create(new nSessionAttributes(realmURL), null, USER, "");
            s.init();
            session = s;
        }
        return session;
    }

    public void stop() {
        http.stop(0);
        if (session != null) {
            session.close();
        }
        if (realm != null) {
            realm.stop();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().equals("/call") ? "call" : paths.get(exchange.getRequestURI().getPath());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status;
        Object body;
        if (name == null) {
            status = 404;
            body = Map.of("message", "No such endpoint");
        } else if (auth == null || auth.trim().matches("(?i)(basic|bearer)\\s*")) {
            status = 401;
            body = Map.of("message", "Credentials required");
        } else {
            status = 200;
            body = answer(name, exchange);
        }
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object answer(String name, HttpExchange exchange) throws IOException {
        switch (name) {
        case "getTenantInfo":
        case "edgeServerTenantInfo":
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("tenantId", tenantId);
            info.put("umURL", realmURL);
            info.put("stages", List.of(Map.of("stageName", "stage00", "stageDisplayName", "Default", "umURL", realmURL)));
            info.put("queueNames", Map.of("toOnPremiseQueueName", getRequestQueue(), "fromOnPremiseQueueName", getReplyQueue()));
            info.put("status", "success");
            info.put("message", "Tenant " + tenantId);
            return info;
        case "createConnection":
            connections.add(read(exchange));
            return Map.of("message", "Connection saved");
        case "call":
            return request(exchange);
        case "createApplication":
            applications.add(read(exchange));
            return Map.of("message", "Application saved");
        default:
            read(exchange);
            return Map.of("message", name + " done");
        }
    }

    /** Runs a cloud request from HTTP: the reply's pipeline as text values, or a message when none came. */
    private Object request(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        IData input = IDataFactory.create();
        IDataCursor in = input.getCursor();
        for (Map.Entry<String, JsonElement> e : read(exchange).getAsJsonObject().entrySet()) {
            IDataUtil.put(in, e.getKey(), e.getValue().getAsString());
        }
        in.destroy();
        nConsumeEvent reply;
        try {
            reply = call(query.get("service"), query.get("application"), new IDataBinCoder().encodeToBytes(input), 20000);
        } catch (Exception e) {
            return Map.of("message", "Request failed: " + e);
        }
        if (reply == null) {
            return Map.of("message", "No reply in time");
        }
        Map<String, String> output = new LinkedHashMap<>();
        IDataCursor out = new IDataBinCoder().decodeFromBytes(reply.getEventData()).getCursor();
        while (out.next()) {
            output.put(out.getKey(), String.valueOf(out.getValue()));
        }
        return output;
    }

    private JsonElement read(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }
}
