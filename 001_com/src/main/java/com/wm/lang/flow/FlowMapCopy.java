/*
 * Represents one link statement of a map: a source path string, a target path string, their parsed
 * MapWmPathInfo forms and an optional condition. copy checks the condition on the pipeline, reads
 * the node at the source path and, when there is one, puts it at the target path. Every overload
 * of setMapFrom and setMapTo builds a path string and passes it through the string setter, so the
 * string and the parsed form are always changed together. getValidation is a static check of
 * whether two parsed paths can be linked, giving a localized message instead of throwing. The
 * paths and the condition are written to and read from both the Values and the IData forms.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Values;

import java.util.Locale;

/**
 * A link of a map: copies the value at one pipeline path ("from") to another ("to"), when its
 * condition, if any, holds. Documents are linked, not copied.
 */
public class FlowMapCopy extends FlowElement implements MapIf {

    public static final String KEY_FROM = "from";
    public static final String KEY_TO = "to";
    public static final String KEY_CONDITION = "condition";

    protected String mapFrom;
    protected String mapTo;
    protected String condition;
    /**
     * Parsed caches of the path strings; each setter refreshes them and the getters fill them in
     * when they are null.
     */
    protected MapWmPathInfo parsedFrom;
    protected MapWmPathInfo parsedTo;

    public FlowMapCopy(Values values) {
        super(values);
        type = "MAPCOPY";
    }

    public FlowMapCopy(IData data) {
        super(data);
        type = "MAPCOPY";
    }

    public String getMapFrom() {
        return mapFrom;
    }

    public String getMapTo() {
        return mapTo;
    }

    public void setMapFrom(String path) {
        mapFrom = path;
        // Parsing on every set keeps the cache from going stale after the paths are rewritten.
        parsedFrom = MapWmPathInfo.create(path);
    }

    public void setMapTo(String path) {
        mapTo = path;
        parsedTo = MapWmPathInfo.create(path);
    }

    public void setMapFrom(String name, int type, int dim) {
        // Builds the path string and delegates, so the parsed form is updated by the same code as
        // a plain string.
        setMapFrom(WmPathInfo.getPath(name, type, dim));
    }

    public void setMapTo(String name, int type, int dim) {
        setMapTo(WmPathInfo.getPath(name, type, dim));
    }

    public void setMapFrom(String[] names, int[] types, int[] dims) {
        setMapFrom(WmPathInfo.getPath(names, types, dims));
    }

    public void setMapTo(String[] names, int[] types, int[] dims) {
        setMapTo(WmPathInfo.getPath(names, types, dims));
    }

    public void setMapFrom(String[] names, int[] types, int[] dims, NSName[] refs) {
        setMapFrom(WmPathInfo.getPath(names, types, dims, refs));
    }

    public void setMapTo(String[] names, int[] types, int[] dims, NSName[] refs) {
        setMapTo(WmPathInfo.getPath(names, types, dims, refs));
    }

    public MapWmPathInfo getParsedFrom() {
        // A path that parsed to null is parsed again on each call, since a null cache is never
        // remembered.
        if (parsedFrom == null && mapFrom != null)
            parsedFrom = MapWmPathInfo.create(mapFrom);
        return parsedFrom;
    }

    public MapWmPathInfo getParsedTo() {
        if (parsedTo == null && mapTo != null)
            parsedTo = MapWmPathInfo.create(mapTo);
        return parsedTo;
    }

    /** The condition under which the link copies; null when it always copies. */
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        // Blank or whitespace-only conditions are stored as null, so "  " means the link always
        // copies and is left out of the stored record.
        this.condition = condition == null || condition.trim().isEmpty() ? null : condition;
    }

    public boolean isValid() {
        // Goes through the getters so that paths set without a parse are still checked.
        return getValidation(getParsedFrom(), getParsedTo()) == null;
    }

    /**
     * Why a link between the paths is not valid; null when it is. The ends must be paths, and
     * their data must agree in dimension and, unless one is an object, in type.
     */
    public static String getValidation(MapWmPathInfo from, MapWmPathInfo to) {
        // A path that did not parse is reported as invalid rather than failing later in copy.
        if (from == null)
            return message(FlowExceptionBundle.INVALID_SOURCE_PATH, null);
        if (to == null)
            return message(FlowExceptionBundle.INVALID_TARGET_PATH, null);
        int ft = from.getDataType();
        int tt = to.getDataType();
        // Types fit when they are equal, when either side is an object, when both are record
        // types, or when both are string or field reference. For example, a string linked to a
        // field reference fits.
        boolean typesFit = ft == tt || ft == NSField.FIELD_OBJECT || tt == NSField.FIELD_OBJECT || (NSField.isRecordType(ft) && NSField.isRecordType(tt))
            || ((ft == NSField.FIELD_FIELDREF || ft == NSField.FIELD_STRING) && (tt == NSField.FIELD_FIELDREF || tt == NSField.FIELD_STRING));
        if (!typesFit)
            return message(FlowExceptionBundle.DATA_TYPE_NOT_MATCH, null);
        // The dimension check is skipped when either end is an object; for example, a string list
        // linked to a single string gives BAD_COPY with the target's path ID.
        if (from.getDataDimension() != to.getDataDimension() && ft != NSField.FIELD_OBJECT && tt != NSField.FIELD_OBJECT)
            return message(FlowExceptionBundle.BAD_COPY, to.getPathID());
        return null;
    }

    private static String message(String key, String arg) {
        // The optional argument is wrapped in a one-element array, and the message is formatted in
        // the default locale.
        return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName(), key, arg == null ? null : new Object[] { arg },
            FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(Locale.getDefault());
    }

    /** Copies the value when the condition holds and the source has one. */
    public void copy(IData pipeline) {
        // The condition is checked before the paths are touched, so a false condition changes
        // nothing; a malformed one throws IllegalStateException.
        if (condition != null) {
            try {
                if (!ExpressionEvaluator.evalToBoolean(condition, pipeline))
                    return;
            } catch (MalformedExpressionException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        MapWmPathInfo from = getParsedFrom();
        MapWmPathInfo to = getParsedTo();
        // A path that does not parse makes the link do nothing instead of throwing.
        if (from == null || to == null)
            return;
        Object v = IDataWmPathProcessor.getNode(pipeline, from.getPathItems());
        // A missing or null source value leaves the target untouched rather than clearing it.
        if (v != null)
            IDataWmPathProcessor.putNode(pipeline, v, to.getPathItems());
    }

    public Values getValues() {
        Values v = super.getValues();
        // from and to are written even when null; the condition is written only when set.
        v.put(KEY_FROM, mapFrom);
        v.put(KEY_TO, mapTo);
        if (condition != null)
            v.put(KEY_CONDITION, condition);
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        // These are set after super.setValues so the parsed caches are built from the values just
        // read.
        setMapFrom(values.getString(KEY_FROM));
        setMapTo(values.getString(KEY_TO));
        setCondition(values.getString(KEY_CONDITION));
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_FROM, mapFrom);
        IDataUtil.put(c, KEY_TO, mapTo);
        if (condition != null)
            IDataUtil.put(c, KEY_CONDITION, condition);
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        setMapFrom(IDataUtil.getString(c, KEY_FROM));
        setMapTo(IDataUtil.getString(c, KEY_TO));
        setCondition(IDataUtil.getString(c, KEY_CONDITION));
        c.destroy();
    }

    public Values getReportable() {
        Values v = super.getReportable();
        v.put(KEY_FROM, mapFrom);
        v.put(KEY_TO, mapTo);
        // As in getValues, the condition appears only when the link has one.
        if (condition != null)
            v.put(KEY_CONDITION, condition);
        return v;
    }
}
