/*
 * Removes one pipeline variable during a map. The target path is held both as text in field and in
 * parsed form, and delete passes the parsed steps to IDataWmPathProcessor.putNode with a null
 * value, which removes the entry. The text is saved and restored under the "field" key in both the
 * Values and the IData forms.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/** A statement of a map that drops the variable at a pipeline path. */
public class FlowMapDelete extends FlowElement implements MapIf {

    public static final String KEY_FIELD = "field";

    protected String field;
    /**
     * Parsed form of field; it is null when field is null or does not parse as a path.
     */
    protected MapWmPathInfo parsedPath;

    public FlowMapDelete(Values values) {
        super(values);
        type = "MAPDELETE";
    }

    public FlowMapDelete(IData data) {
        super(data);
        type = "MAPDELETE";
    }

    public String getField() {
        return field;
    }

    public void setField(String path) {
        field = path;
        parsedPath = MapWmPathInfo.create(path);
    }

    public MapWmPathInfo getParsedPath() {
        // Fills the cache when field was assigned directly rather than through setField.
        if (parsedPath == null && field != null)
            parsedPath = MapWmPathInfo.create(field);
        return parsedPath;
    }

    /** Drops the variable from the pipeline. */
    public void delete(IData pipeline) {
        MapWmPathInfo p = getParsedPath();
        // Without a parseable path, delete leaves the pipeline as it is.
        if (p != null)
            IDataWmPathProcessor.putNode(pipeline, null, p.getPathItems());
    }

    public Values getValues() {
        Values v = super.getValues();
        v.put(KEY_FIELD, field);
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        setField(values.getString(KEY_FIELD));
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_FIELD, field);
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        setField(IDataUtil.getString(c, KEY_FIELD));
        c.destroy();
    }
}
