package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The head of an HTTP request or response: its first line and its fields, in the order they came.
 * Field names match ignoring case. Requests name their method by number (see {@link #METHODS}).
 */
public class HttpHeader {

    public static final int REQUEST = 1;
    public static final int RESPONSE = 2;

    /** Method names by their number: GET is 0, PUT 1, POST 2, ... DELETE 8, MERGE (OData V2) 9. */
    public static final String[] METHODS = { "GET", "PUT", "POST", "HEAD", "CONNECT", "OPTIONS", "PATCH", "TRACE", "DELETE", "MERGE" };

    private static final int MAX_LINE = 65536;

    private final int type;
    private URL url;
    private final List<String[]> fields = new ArrayList<>();
    private int requestType;
    private String requestUrl;
    private String version = "HTTP/1.1";
    private int responseCode;
    private String responseMessage;
    private int connectPort = -1;
    private boolean usingProxy;

    public HttpHeader(int type) {
        this.type = type;
    }

    public HttpHeader(int type, URL url) {
        this.type = type;
        setRequestUrl(url);
    }

    /** The number of a method name, ignoring case; -1 when unknown. */
    public static int getMethodValue(String method) {
        for (int i = 0; method != null && i < METHODS.length; i++) {
            if (METHODS[i].equalsIgnoreCase(method))
                return i;
        }
        return -1;
    }

    public static String getMethodName(int method) {
        return method >= 0 && method < METHODS.length ? METHODS[method] : null;
    }

    public int getType() {
        return type;
    }

    public int getNumFields() {
        return fields.size();
    }

    /** The name of the i-th field. */
    public String getFieldAttribute(int i) {
        return i >= 0 && i < fields.size() ? fields.get(i)[0] : null;
    }

    /** The value of the i-th field. */
    public String getFieldValue(int i) {
        return i >= 0 && i < fields.size() ? fields.get(i)[1] : null;
    }

    /** The value of the first field of that name, or null. */
    public String getFieldValue(String name) {
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase(name))
                return f[1];
        }
        return null;
    }

    /** Replaces the fields of that name by one. */
    public void setField(String name, String value) {
        clearField(name);
        addField(name, value);
    }

    public void addField(String name, int value) {
        addField(name, String.valueOf(value));
    }

    public void addField(String name, String value) {
        if (name != null && value != null)
            fields.add(new String[] { name, value });
    }

    public void clearField(String name) {
        fields.removeIf(f -> f[0].equalsIgnoreCase(name));
    }

    /** The fields by name; of repeated fields, the last. */
    public Map<String, String> getFieldsMap() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String[] f : fields)
            m.put(f[0], f[1]);
        return m;
    }

    /** The cookies a response sets. */
    public List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase("Set-Cookie"))
                cookies.add(new HttpCookie(f[1]));
        }
        return cookies;
    }

    /** The base of relative URLs: the Content-Base or Content-Location field, else the request's URL. */
    public URL getBaseURL() {
        String base = getFieldValue("Content-Base");
        if (base == null)
            base = getFieldValue("Content-Location");
        try {
            return base == null ? url : new URL(url, base);
        } catch (IOException e) {
            return url;
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /** The target of a request as sent: its path and query. */
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRequestUrl(URL url) {
        this.url = url;
        if (url != null)
            requestUrl = url.getFile().isEmpty() ? "/" : url.getFile();
    }

    public URL getURL() {
        return url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponse(int code, String message) {
        responseCode = code;
        responseMessage = message;
    }

    /** True when the request asks for a 100 Continue before its body. */
    public boolean expectsContinue() {
        return "100-continue".equalsIgnoreCase(getFieldValue("Expect"));
    }

    public void setConnectPort(int port) {
        connectPort = port;
    }

    public void setUsingProxy(boolean proxy) {
        usingProxy = proxy;
    }

    /**
     * Reads a head from the stream: the first line, then fields up to an empty line.
     * @throws NetEOFException when the stream ends before the first line
     * @throws HttpFormatException when the head is malformed
     */
    public void read(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty())
            line = readLine(in);
        if (line == null)
            throw new NetEOFException("Connection closed");
        String[] parts = line.split(" ", 3);
        if (type == REQUEST) {
            if (parts.length != 3 || !parts[2].startsWith("HTTP/"))
                throw new HttpFormatException("Malformed request line", 400);
            requestType = getMethodValue(parts[0]);
            if (requestType < 0)
                throw new HttpFormatException("Unknown method " + parts[0], 501);
            requestUrl = parts[1];
            version = parts[2];
        } else {
            if (parts.length < 2 || !parts[0].startsWith("HTTP/"))
                throw new HttpFormatException("Malformed status line", 502);
            version = parts[0];
            try {
                responseCode = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                throw new HttpFormatException("Malformed status line", 502);
            }
            responseMessage = parts.length > 2 ? parts[2] : "";
        }
        fields.clear();
        String[] last = null;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && last != null) {
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0)
                throw new HttpFormatException("Malformed header field", 400);
            last = new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() };
            fields.add(last);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int n = sb.length();
                if (n > 0 && sb.charAt(n - 1) == '\r')
                    sb.setLength(n - 1);
                return sb.toString();
            }
            if (sb.length() >= MAX_LINE)
                throw new HttpFormatException("Header line too long", 400);
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Writes the head: its first line, its fields and an empty line. */
    public void write(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (type == REQUEST) {
            String target = requestUrl == null ? "/" : requestUrl;
            if (requestType == 4 && url != null)
                target = url.getHost() + ":" + (connectPort > 0 ? connectPort : url.getPort() > 0 ? url.getPort() : url.getDefaultPort());
            else if (usingProxy && url != null)
                target = url.toString();
            sb.append(getMethodName(requestType)).append(' ').append(target).append(' ').append(version);
        } else {
            sb.append(version).append(' ').append(responseCode).append(' ').append(responseMessage == null ? "" : responseMessage);
        }
        sb.append("\r\n");
        for (String[] f : fields)
            sb.append(f[0]).append(": ").append(f[1]).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    public String toString() {
        return (type == REQUEST ? getMethodName(requestType) + " " + requestUrl : responseCode + " " + responseMessage) + " " + fields.size() + " fields";
    }
}
