package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

/** A list type: a value is a whitespace-separated list of values, each valid for the item type. */
public class WmList extends WmString {

    Datatype _item;

    WmList(String name, String targetNS, Datatype base, Datatype item) {
        super(name, targetNS, base);
        _item = item;
    }

    public static WmList create(String name, String targetNS, Datatype base, Datatype item) {
        return new WmList(name, targetNS, base, item);
    }

    /** What is wrong with the first invalid item of the collapsed value; null when all are valid. */
    String checkItems(String value) {
        for (String i : value.isEmpty() || _item == null ? new String[0] : value.split(" ")) {
            String p = _item.check(i);
            if (p != null)
                return p;
        }
        return null;
    }

    public IData getIData() {
        IData d = super.getIData();
        IDataCursor c = d.getCursor();
        c.last();
        c.insertAfter(KEY_DT_LIST, _item == null ? null : _item.getIData());
        c.destroy();
        return d;
    }
}
