/*
 * Applies one compiled set statement to a pipeline. set first honours the overwrite flag, then
 * either rebuilds the stored value with variables substituted or copies it, and writes the result
 * through IDataWmPathProcessor.putNode. Substitution splits each string with parseVars, turns
 * references into path steps with processPath, and resolve joins the literals and looked-up values
 * back into one string.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled set statement: the value to put at a path. With variable substitution on, each
 * "%path%" in the value's strings is replaced by the text of the pipeline variable at that path
 * (an empty text when there is none). Without overwrite, a variable that has a value keeps it.
 */
public class MapSet {

    private final Object data;
    private final boolean variables;
    private final boolean globalVariables;
    private final boolean overwrite;
    private final MapWmPathInfo path;

    public MapSet(Object data, boolean variables, boolean globalVariables, boolean overwrite, MapWmPathInfo path) {
        this.data = data;
        this.variables = variables;
        this.globalVariables = globalVariables;
        this.overwrite = overwrite;
        this.path = path;
    }

    /** Sets the value in the pipeline; variables are read from source. */
    public void set(IData pipeline, IData source, FlowState state) {
        WmPathItem[] items = path.getPathItems();
        // Without overwrite, an existing non-null value is kept. An entry holding null counts as
        // absent and is written.
        if (!overwrite && IDataWmPathProcessor.getNode(pipeline, items) != null)
            return;
        // Both branches build new documents and string lists rather than handing over those held
        // in data, so changes made later in the pipeline do not reach the value used by the next
        // run.
        Object value = variables ? substitute(data, source) : MapUtil.cloneData(data);
        IDataWmPathProcessor.putNode(pipeline, value, items);
    }

    /**
     * Rebuilds strings, string lists and tables, documents and document lists, level by level. Any
     * other value, including other arrays, is returned as it is and shared.
     */
    private Object substitute(Object v, IData source) {
        if (v instanceof String)
            return resolve((String) v, source);
        if (v instanceof String[]) {
            String[] a = ((String[]) v).clone();
            for (int i = 0; i < a.length; i++)
                a[i] = (String) substitute(a[i], source);
            return a;
        }
        if (v instanceof String[][]) {
            String[][] t = new String[((String[][]) v).length][];
            for (int i = 0; i < t.length; i++)
                t[i] = (String[]) substitute(((String[][]) v)[i], source);
            return t;
        }
        if (v instanceof IData) {
            IData out = IDataFactory.create();
            IDataCursor in = ((IData) v).getCursor();
            IDataCursor oc = out.getCursor();
            while (in.next())
                oc.insertAfter(in.getKey(), substitute(in.getValue(), source));
            in.destroy();
            oc.destroy();
            return out;
        }
        if (v instanceof IData[]) {
            IData[] a = new IData[((IData[]) v).length];
            for (int i = 0; i < a.length; i++)
                a[i] = (IData) substitute(((IData[]) v)[i], source);
            return a;
        }
        return v;
    }

    private String resolve(String s, IData source) {
        Object[] parts = processPath(parseVars(s));
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (p instanceof WmPathItem[]) {
                Object v = IDataWmPathProcessor.getNode(source, (WmPathItem[]) p);
                // With global variables on and nothing found in source, the system property named
                // after the path's first step is tried, so a deeper path falls back to the name of
                // its top variable.
                if (v == null && globalVariables)
                    v = System.getProperty("watt.globalVariable." + ((WmPathItem[]) p)[0].getName());
                sb.append(v == null ? "" : v.toString());
            } else if (p instanceof String[]) {
                sb.append('%').append(((String[]) p)[0]).append('%');
            } else {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /**
     * Splits a value into literal texts (String) and variable references (a String[] holding the
     * path); "%%" stands for a '%'.
     */
    public static Object[] parseVars(String s) {
        List<Object> parts = new ArrayList<>();
        if (s == null)
            return new Object[0];
        StringBuilder lit = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%') {
                // A '%' with no closing '%' after it is kept as literal text, so "50%" stays one
                // literal. For example, "a%%b%x%c" gives the literal "a%b", the reference x, then
                // the literal "c".
                int end = s.indexOf('%', i + 1);
                if (end == i + 1) {
                    lit.append('%');
                    i += 2;
                    continue;
                }
                if (end > i + 1) {
                    if (lit.length() > 0) {
                        parts.add(lit.toString());
                        lit.setLength(0);
                    }
                    parts.add(new String[] { s.substring(i + 1, end) });
                    i = end + 1;
                    continue;
                }
            }
            lit.append(c);
            i++;
        }
        if (lit.length() > 0)
            parts.add(lit.toString());
        return parts.toArray();
    }

    /** The parts with each variable reference parsed into its path steps; malformed ones stay. */
    public static Object[] processPath(Object[] parts) {
        // Works on a copy, so the caller's array still holds the raw reference texts.
        Object[] out = parts.clone();
        for (int i = 0; i < out.length; i++) {
            if (out[i] instanceof String[]) {
                WmPathItem[] items = WmPathInfo.parsePath(((String[]) out[i])[0]);
                // A path that fails to parse or yields no steps keeps its String[] form.
                if (items != null && items.length > 0)
                    out[i] = items;
            }
        }
        return out;
    }
}
