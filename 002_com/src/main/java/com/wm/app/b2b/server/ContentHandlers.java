/*
 * Chooses a request and response codec by media type and converts between bodies and pipelines.
 * forType builds a fresh handler on each call. The form handler relies on parseQuery and readAll,
 * so URL queries and form bodies are parsed the same way. JSON pretty printing is the only output
 * choice taken from the InvokeState; the other handlers ignore it.
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The content handlers of the server by media type: forms (application/x-www-form-urlencoded,
 * also used for URL queries), JSON (application/json), XML (text/xml, application/xml) and, for
 * output only, HTML (text/html).
 */
public final class ContentHandlers {

    public static final String FORM = "application/x-www-form-urlencoded";
    public static final String JSON = "application/json";
    public static final String XML = "text/xml";
    public static final String HTML = "text/html";

    private ContentHandlers() {
    }

    /** The handler of a media type (parameters such as charset ignored); null when none. */
    public static ContentHandler forType(String mediaType) {
        if (mediaType == null)
            return null;
        // Strips parameters and case, so "Application/JSON; charset=utf-8" becomes
        // "application/json". Structured suffixes also match: "application/hal+json" gets the JSON
        // handler.
        String t = mediaType.split(";")[0].trim().toLowerCase(Locale.ROOT);
        if (t.equals(FORM))
            return new Form();
        if (t.equals(JSON) || t.endsWith("+json"))
            return new Json();
        if (t.equals(XML) || t.equals("application/xml") || t.endsWith("+xml"))
            return new Xml();
        if (t.equals(HTML))
            return new Html();
        return null;
    }

    /** Parses "a=1&b=2" into values; a key given more than once gets a String[]. */
    public static Values parseQuery(String query, Values into) {
        // A given into is filled in place and returned, so query values merge into the caller's
        // pipeline.
        Values v = into == null ? new Values() : into;
        if (query == null || query.isEmpty())
            return v;
        for (String pair : query.split("&")) {
            // Empty pieces, such as those from "a=1&&b=2" or a trailing '&', are skipped.
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            // A pair without '=' becomes a key with an empty value, so "flag" gives flag="".
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String val = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // Repeated keys accumulate: "a=1&a=2&a=3" stores "1", then {"1","2"}, then
            // {"1","2","3"}. An existing value of another type, for example one already in into,
            // is replaced.
            Object old = v.get(k);
            if (old instanceof String) {
                v.put(k, new String[] { (String) old, val });
            } else if (old instanceof String[]) {
                String[] a = (String[]) old;
                String[] b = java.util.Arrays.copyOf(a, a.length + 1);
                b[a.length] = val;
                v.put(k, b);
            } else {
                v.put(k, val);
            }
        }
        return v;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole body is read and decoded as UTF-8, whatever charset the request declares.
        in.transferTo(bos);
        return bos.toString(StandardCharsets.UTF_8);
    }

    static final class Form implements ContentHandler {
        public String getContentType() {
            return FORM;
        }

        public Values getInputValues(InputStream in, InvokeState state) throws IOException {
            return parseQuery(readAll(in), null);
        }

        public void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException {
            StringBuilder sb = new StringBuilder();
            IDataCursor c = values.getCursor();
            while (c.next()) {
                Object val = c.getValue();
                // A String[] gives one pair per item, so a={"1","2"} writes "a=1&a=2", which
                // parseQuery reads back as the same array. Other values go through String.valueOf,
                // so null is written as "null".
                for (Object o : val instanceof String[] ? (String[]) val : new Object[] { val }) {
                    if (sb.length() > 0)
                        sb.append('&');
                    sb.append(java.net.URLEncoder.encode(c.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(o), StandardCharsets.UTF_8));
                }
            }
            c.destroy();
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Json implements ContentHandler {
        public String getContentType() {
            return JSON;
        }

        public Values getInputValues(InputStream in, InvokeState state) throws IOException {
            return Values.use(new IDataJSONCoder().decode(in));
        }

        public void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException {
            IDataJSONCoder coder = new IDataJSONCoder();
            // Pretty printing is on only when the state's setting is exactly the string "true"; a
            // null state turns it off.
            coder.setPrettyPrint(state != null && "true".equals(state.getJsonPrettyPrint()));
            coder.encode(out, values.getIData());
        }
    }

    static final class Xml implements ContentHandler {
        public String getContentType() {
            return XML;
        }

        public Values getInputValues(InputStream in, InvokeState state) throws IOException {
            return Values.use(new IDataXMLCoder().decode(in));
        }

        public void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException {
            new IDataXMLCoder().encode(out, values.getIData());
        }
    }

    /**
     * Writes the pipeline as nested HTML tables, or, when it names a $template, that template (a
     * resource under templates/ beside this class) with each %value name% replaced by the
     * pipeline's value of name (a list's items joined by spaces); reads nothing.
     */
    static final class Html implements ContentHandler {
        public String getContentType() {
            return HTML;
        }

        public Values getInputValues(InputStream in, InvokeState state) {
            return new Values();
        }

        public void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException {
            Object template = values.get("$template");
            // The template name is resolved under templates/ relative to this class's package. If
            // no such resource exists, the pipeline is written as tables instead.
            InputStream in = template == null ? null : ContentHandlers.class.getResourceAsStream("templates/" + template);
            if (in != null) {
                String page;
                try (InputStream t = in) {
                    page = new String(t.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Placeholders have the form "%value name%", where the name holds no '%' or
                // whitespace.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("%value ([^%\\s]+)%").matcher(page);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    Object v = values.get(m.group(1));
                    // For example {"a","b"} becomes "a b", and a name missing from the pipeline
                    // becomes an empty string.
                    String text = v instanceof Object[] ? String.join(" ", java.util.Arrays.stream((Object[]) v).map(String::valueOf).toArray(String[]::new))
                        : v == null ? "" : String.valueOf(v);
                    // quoteReplacement keeps '$' and '\' in the text from being read as group
                    // references, and esc stops values from adding markup.
                    m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(esc(text)));
                }
                m.appendTail(sb);
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder sb = new StringBuilder("<html><body>\n");
            table(sb, values.getIData());
            sb.append("</body></html>\n");
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static void table(StringBuilder sb, IData data) {
            sb.append("<table border=\"1\">\n");
            IDataCursor c = data.getCursor();
            while (c.next()) {
                sb.append("<tr><td>").append(esc(c.getKey())).append("</td><td>");
                value(sb, c.getValue());
                sb.append("</td></tr>\n");
            }
            c.destroy();
            sb.append("</table>\n");
        }

        /**
         * Nested IData becomes a nested table, array items are each followed by <br/>, and other
         * values are written as escaped text.
         */
        private static void value(StringBuilder sb, Object v) {
            if (v instanceof IData) {
                table(sb, (IData) v);
            } else if (v instanceof Object[]) {
                for (Object o : (Object[]) v) {
                    value(sb, o);
                    sb.append("<br/>");
                }
            } else {
                sb.append(esc(String.valueOf(v)));
            }
        }

        private static String esc(String s) {
            // '&' is replaced first so that the ampersands of entities added by the later
            // replacements are not escaped again.
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
