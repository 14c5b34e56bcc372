package com.wm.data;

/**
 * A cursor over the elements of a BasicXData, with their own keys (String or QName). Position -1
 * is home, before the first element; a deletion leaves the cursor on the element before.
 */
public class BasicXDataCursor {

    final BasicXData data;
    private int pos = -1;

    BasicXDataCursor(BasicXData data) {
        this.data = data;
    }

    public BasicXData getDocument() {
        return data;
    }

    /** A cursor on the same document at the same position, moving on its own. */
    public BasicXDataCursor getCopy() {
        BasicXDataCursor c = new BasicXDataCursor(data);
        c.pos = pos;
        return c;
    }

    public void home() {
        pos = -1;
    }

    public boolean isHome() {
        return pos < 0 || pos >= data.elements.size();
    }

    public Object getKey() {
        return isHome() ? null : data.elements.get(pos).key;
    }

    public Object getValue() {
        return isHome() ? null : data.elements.get(pos).value;
    }

    public void rename(Object key) {
        if (!isHome())
            data.elements.get(pos).key = key;
    }

    public void setValue(Object value) {
        if (isHome())
            return;
        BasicXDataElementExtended e = data.elements.get(pos);
        e.value = value;
        if (value instanceof BasicXData)
            ((BasicXData) value).referringEntry = e;
    }

    public void delete() {
        if (!isHome())
            data.elements.remove(pos--);
    }

    public void insertElementBefore(Object key, Object value) {
        insertAt(Math.max(pos, 0), key, value);
    }

    public void insertElementAfter(Object key, Object value) {
        insertAt(Math.min(pos + 1, data.elements.size()), key, value);
    }

    /** Inserts an element holding a new empty document before the current one; returns that document. */
    public BasicXData insertNewDataElementBefore(Object key) {
        BasicXData d = new BasicXData();
        insertElementBefore(key, d);
        return d;
    }

    public BasicXData insertNewDataElementAfter(Object key) {
        BasicXData d = new BasicXData();
        insertElementAfter(key, d);
        return d;
    }

    private void insertAt(int at, Object key, Object value) {
        data.elements.add(at, new BasicXDataElementExtended(key, null));
        pos = at;
        setValue(value);
    }

    public boolean next() {
        if (pos + 1 < data.elements.size()) {
            pos++;
            return true;
        }
        return false;
    }

    public boolean previous() {
        if (pos > 0) {
            pos--;
            return true;
        }
        return false;
    }

    /** Moves to the next element with the key; stays where it is when there is none. */
    public boolean nextElement(Object key) {
        for (int i = pos + 1; i < data.elements.size(); i++) {
            if (key.equals(data.elements.get(i).key)) {
                pos = i;
                return true;
            }
        }
        return false;
    }

    public boolean previousElement(Object key) {
        for (int i = Math.min(pos, data.elements.size()) - 1; i >= 0; i--) {
            if (key.equals(data.elements.get(i).key)) {
                pos = i;
                return true;
            }
        }
        return false;
    }

    public boolean first() {
        if (data.elements.isEmpty())
            return false;
        pos = 0;
        return true;
    }

    public boolean last() {
        if (data.elements.isEmpty())
            return false;
        pos = data.elements.size() - 1;
        return true;
    }
}
