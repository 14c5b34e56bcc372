/*
 * Copies from a pipeline only the values a signature declares, so an output holds no working
 * variables. Each field is looked up by name, and document or document-list values under a record
 * field are filtered again by that record's own fields.
 */
package com.zallador.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

/**
 * Pipeline helpers.
 */
public final class PipelineUtil {

    private PipelineUtil() {
    }

    /**
     * The values of the pipeline that the signature names, and nothing else; documents named by a
     * record field keep only that record's fields.
     */
    public static IData getOutputSignatureData(NSRecord signature, IData pipeline) {
        // An empty IData, not null, comes back when there are no fields or no pipeline.
        IData out = IDataFactory.create();
        NSField[] fields = signature.getFields();
        if (fields == null || pipeline == null) {
            return out;
        }
        IDataCursor in = pipeline.getCursor();
        IDataCursor oc = out.getCursor();
        for (NSField field : fields) {
            // Missing or null values are skipped, so an undeclared or absent field never appears
            // in the output.
            Object value = IDataUtil.get(in, field.getName());
            if (value == null) {
                continue;
            }
            if (field instanceof NSRecord && value instanceof IData) {
                value = getOutputSignatureData((NSRecord) field, (IData) value);
            } else if (field instanceof NSRecord && value instanceof IData[]) {
                IData[] docs = (IData[]) value;
                IData[] kept = new IData[docs.length];
                for (int i = 0; i < docs.length; i++) {
                    // A null element of the list becomes an empty IData, since the recursive call
                    // returns an empty result for a null pipeline.
                    kept[i] = getOutputSignatureData((NSRecord) field, docs[i]);
                }
                value = kept;
            }
            IDataUtil.put(oc, field.getName(), value);
        }
        in.destroy();
        oc.destroy();
        return out;
    }
}
