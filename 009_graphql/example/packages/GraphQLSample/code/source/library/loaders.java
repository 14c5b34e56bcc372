package library;

import com.wm.data.IData;
import com.zallador.util.IDataMap;

/** Loader services of the GraphQL descriptor library:api. */
public final class loaders {

    private loaders() {
    }

    /**
     * The authors of the documents in keys (each with an id), one value a key, in order; each
     * author tells how many keys its batch held.
     */
    public static void authors(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        IData[] keys = p.getAsIDataArray("keys");
        IData[] values = new IData[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String id = new IDataMap(keys[i]).getAsString("id");
            String name = "a1".equals(id) ? "Frank Herbert" : "a2".equals(id) ? "William Gibson" : null;
            IData author = name == null ? null : IDataMap.of("id", id, "name", name, "batchSize", keys.length).getIData();
            values[i] = IDataMap.of("outputValue", author).getIData();
        }
        p.put("values", values);
    }
}
