/*
 * Stand-in for the package registry server that the package manager's RemoteRegistry calls (a
 * hosted service that can't be had). It answers the same REST calls from a local folder:
 * <folder>/<registry>/<package> is a git repository (working tree or bare <package>.git) that
 * the client clones. Sign-in is a plain stand-in: any non-empty user and password get a token.
 *
 * Start: java standin.wpr.PackageRegistryServer <port> <folder>   (port 0 picks a free one)
 */
package standin.wpr;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PackageRegistryServer {

    private static final String BASE = "/rad/wx.packages:manager/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final File folder;
    private final Gson gson = new Gson();

    public PackageRegistryServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: PackageRegistryServer <port> <folder>");
            System.exit(1);
        }
        PackageRegistryServer registry = new PackageRegistryServer(new File(args[1]).getAbsoluteFile());
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/rad/", registry::handle);
        server.start();
        System.out.println("Package registry stand-in listening on http://localhost:" + server.getAddress().getPort()
                + ", serving " + registry.folder);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Object body;
        if (path.endsWith("/authenticate") && "POST".equals(exchange.getRequestMethod())) {
            body = authenticate(exchange);
        } else if (path.equals(BASE + "registries")) {
            body = registries(query.get("type"));
        } else if (path.equals(BASE + "packages")) {
            body = packages(query.get("registry"));
        } else if (path.startsWith(BASE + "package/")) {
            body = packageLocation(query.get("registry"), path.substring((BASE + "package/").length()));
        } else {
            body = null;
        }
        byte[] out = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object authenticate(HttpExchange exchange) throws IOException {
        JsonObject in = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        if (in == null || !in.has("username") || !in.has("password")
                || in.get("username").getAsString().isEmpty() || in.get("password").getAsString().isEmpty()) {
            return null;
        }
        return Map.of("accessToken", UUID.randomUUID().toString());
    }

    /** Every registry folder is public: none is private. */
    private Object registries(String type) {
        List<Map<String, String>> list = new ArrayList<>();
        File[] dirs = folder.listFiles(File::isDirectory);
        if (!"private".equals(type) && dirs != null) {
            for (File dir : dirs) {
                list.add(Map.of("name", dir.getName(), "description", "Packages in " + dir.getAbsolutePath()));
            }
        }
        return Map.of("private".equals(type) ? "private" : "public", list);
    }

    private Object packages(String registry) throws IOException {
        File dir = registryDir(registry);
        File[] repos = dir == null ? null : dir.listFiles(PackageRegistryServer::isRepository);
        if (repos == null) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (File repo : repos) {
            Map<String, String> pkg = new LinkedHashMap<>();
            pkg.put("packageName", packageName(repo));
            pkg.put("description", description(repo));
            pkg.put("registeredDate", DATE.format(Instant.ofEpochMilli(repo.lastModified()).atZone(ZoneId.systemDefault())));
            list.add(pkg);
        }
        return Map.of("packages", list);
    }

    private Object packageLocation(String registry, String name) {
        File dir = registryDir(registry);
        File[] repos = dir == null ? null : dir.listFiles(f -> isRepository(f) && packageName(f).equals(name));
        if (repos == null || repos.length == 0) {
            return null;
        }
        return Map.of("sourceUrl", "file://" + new File(repos[0].getParentFile(), name + ".git").getAbsolutePath());
    }

    private File registryDir(String registry) {
        File dir = new File(folder, registry == null ? "default" : registry);
        return dir.isDirectory() ? dir : null;
    }

    private static boolean isRepository(File dir) {
        return new File(dir, ".git").isDirectory() || new File(dir, "HEAD").isFile() && new File(dir, "objects").isDirectory();
    }

    private static String packageName(File repo) {
        String name = repo.getName();
        return name.endsWith(".git") ? name.substring(0, name.length() - 4) : name;
    }

    /** The git repository's own description file. */
    private static String description(File repo) throws IOException {
        File file = new File(new File(repo, ".git").isDirectory() ? new File(repo, ".git") : repo, "description");
        return file.isFile() ? Files.readString(file.toPath()).trim() : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
