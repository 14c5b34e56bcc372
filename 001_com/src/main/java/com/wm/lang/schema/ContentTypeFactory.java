package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Makes content types from their record form: "contentType" 1 for a simple type (of the
 * datatype version its "dtVersion" names) and 2 for a complex type.
 */
public class ContentTypeFactory {

    private ContentTypeFactory() {
    }

    /** The content type the record describes; null for a record of no content type. */
    public static ContentType create(Namespace ns, IData data) {
        if (data == null)
            return null;
        IDataCursor c = data.getCursor();
        String kind = IDataUtil.getString(c, "contentType");
        String version = IDataUtil.getString(c, "dtVersion");
        c.destroy();
        if ("2".equals(kind))
            return WmComplexType.create(data);
        if (!"1".equals(kind))
            return null;
        if (SimpleType.VERSION_1.equals(version)) {
            try {
                return com.wm.lang.schema.datatype.Datatype.create(data);
            } catch (NSException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return com.wm.lang.schema.datatypev2.Datatype.create(data);
    }

    public static ContentType create(Namespace ns, Values values) {
        return create(ns, (IData) values);
    }
}
