package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The record of map errors a caller asks for by putting a "$mapError" document into the
 * pipeline: map statements that fail add an entry to its "errors" and note the last field they
 * set in "lastField".
 */
public class MapError {

    public static final String KEY_MAP_ERROR = "$mapError";

    private final IData record;

    private MapError(IData record) {
        this.record = record;
    }

    /** The pipeline's error record; null when the pipeline asks for none. */
    public static MapError create(IData pipeline) {
        if (pipeline == null)
            return null;
        IDataCursor c = pipeline.getCursor();
        IData r = IDataUtil.getIData(c, KEY_MAP_ERROR);
        c.destroy();
        return r == null ? null : new MapError(r);
    }

    public void logError(String step, String message) {
        IDataCursor c = record.getCursor();
        IData[] old = IDataUtil.getIDataArray(c, "errors");
        IData[] errors = old == null ? new IData[1] : java.util.Arrays.copyOf(old, old.length + 1);
        IData e = IDataFactory.create();
        IDataCursor ec = e.getCursor();
        ec.insertAfter("step", step);
        ec.insertAfter("message", message);
        ec.destroy();
        errors[errors.length - 1] = e;
        IDataUtil.put(c, "errors", errors);
        c.destroy();
    }

    public void logLastField(String pathId) {
        IDataCursor c = record.getCursor();
        IDataUtil.put(c, "lastField", pathId);
        c.destroy();
    }
}
