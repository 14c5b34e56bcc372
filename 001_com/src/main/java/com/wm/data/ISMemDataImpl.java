/*
 * Keeps an IData as two parallel lists, keys and values, that share each index, and gives every
 * cursor kind as one Cursor class that walks them by an int position. All cursors of one instance
 * read and change the same lists, so an insert or delete through one shifts the elements under the
 * positions of the others. Every move clears the record of the last deletion, which insertBefore
 * reads so that an insert right after a delete lands in the freed slot. setKey, setValue and
 * delete off an element keep the failure as lastError, or throw it in EXCEPTION_MODE.
 */
package com.wm.data;

import java.util.ArrayList;

/**
 * The in-memory IData: an ordered list of key/value pairs that its cursors move over.
 */
public class ISMemDataImpl implements IData, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each Cursor change adds, removes or sets at one index in both lists, so they keep the same
     * length and size() reads keys alone.
     */
    final ArrayList<String> keys;
    final ArrayList<Object> values;

    public ISMemDataImpl() {
        this(10);
    }

    public ISMemDataImpl(int capacity) {
        // A negative capacity is clamped to 0, since ArrayList throws on a negative initial
        // capacity.
        keys = new ArrayList<>(Math.max(capacity, 0));
        values = new ArrayList<>(Math.max(capacity, 0));
    }

    public static IData create() {
        return new ISMemDataImpl();
    }

    public static IData create(int capacity) {
        return new ISMemDataImpl(capacity);
    }

    public int size() {
        return keys.size();
    }

    public IDataCursor getCursor() {
        return new Cursor(this);
    }

    public IDataSharedCursor getSharedCursor() {
        return new Cursor(this);
    }

    @Deprecated
    public IDataIndexCursor getIndexCursor() {
        return new Cursor(this);
    }

    @Deprecated
    public IDataTreeCursor getTreeCursor() {
        return new Cursor(this);
    }

    @Deprecated
    public IDataHashCursor getHashCursor() {
        return new Cursor(this);
    }

    public String toString() {
        return IDataUtil.prettyString(this);
    }

    /**
     * Position -1 is home, before the first element.
     */
    static class Cursor implements IDataSharedCursor, IDataIndexCursor, IDataTreeCursor, IDataHashCursor {

        private final ISMemDataImpl data;
        private int pos = -1;
        private int errorMode = DEFAULT_MODE;
        private DataException lastError;
        /** The index of the element just deleted, where insertBefore puts its element; -1 after any move. */
        private int deletedAt = -1;

        Cursor(ISMemDataImpl data) {
            this.data = data;
        }

        public void setErrorMode(int mode) {
            errorMode = mode;
        }

        public DataException getLastError() {
            // Reading the error clears it, so hasMoreErrors is false until the next failed check.
            DataException e = lastError;
            lastError = null;
            return e;
        }

        public boolean hasMoreErrors() {
            return lastError != null;
        }

        /**
         * Only setKey, setValue and delete go through this check; getKey and getValue give null
         * off an element without recording anything. Each failed check replaces lastError, so only
         * the latest one is kept.
         */
        private boolean on() {
            if (pos >= 0 && pos < data.keys.size()) {
                return true;
            }
            lastError = new DataException("cursor is not on an element");
            if (errorMode == EXCEPTION_MODE) {
                throw lastError;
            }
            return false;
        }

        public void home() {
            deletedAt = -1;
            pos = -1;
        }

        public String getKey() {
            return pos >= 0 && pos < data.keys.size() ? data.keys.get(pos) : null;
        }

        public void setKey(String key) {
            if (on()) {
                data.keys.set(pos, key);
            }
        }

        public Object getValue() {
            return pos >= 0 && pos < data.values.size() ? data.values.get(pos) : null;
        }

        public void setValue(Object value) {
            if (on()) {
                data.values.set(pos, value);
            }
        }

        public boolean delete() {
            if (!on()) {
                return false;
            }
            data.keys.remove(pos);
            data.values.remove(pos);
            // The cursor steps back to the element before the deleted one, or home, so a following
            // next() lands on the element that took the deleted index.
            deletedAt = pos--;
            return true;
        }

        public void insertBefore(String key, Object value) {
            // After a delete the cursor sits one before the freed slot, and this puts the new
            // element back into it. Example: on b in [a, b, c], delete gives deletedAt 1 and pos
            // 0; insertBefore then adds at 1, between a and c, where max(pos, 0) would have put it
            // before a.
            int at = pos == deletedAt - 1 ? deletedAt : Math.max(pos, 0);
            deletedAt = -1;
            data.keys.add(at, key);
            data.values.add(at, value);
            pos = at;
        }

        public void insertAfter(String key, Object value) {
            // From home (pos -1) this inserts at index 0; the min keeps the index within the list,
            // so the element is at most appended.
            int at = Math.min(pos + 1, data.keys.size());
            data.keys.add(at, key);
            data.values.add(at, value);
            pos = at;
        }

        public IData insertDataBefore(String key) {
            IData d = IDataFactory.create();
            insertBefore(key, d);
            return d;
        }

        public IData insertDataAfter(String key) {
            IData d = IDataFactory.create();
            insertAfter(key, d);
            return d;
        }

        public boolean next() {
            deletedAt = -1;
            if (pos + 1 < data.keys.size()) {
                pos++;
                return true;
            }
            return false;
        }

        public boolean next(String key) {
            deletedAt = -1;
            for (int i = pos + 1; i < data.keys.size(); i++) {
                if (key.equals(data.keys.get(i))) {
                    pos = i;
                    return true;
                }
            }
            return false;
        }

        public boolean previous() {
            deletedAt = -1;
            if (pos > 0) {
                pos--;
                return true;
            }
            return false;
        }

        public boolean previous(String key) {
            deletedAt = -1;
            // The min makes a position past the end, left by deletions through another cursor,
            // start the search at the last element.
            for (int i = Math.min(pos, data.keys.size()) - 1; i >= 0; i--) {
                if (key.equals(data.keys.get(i))) {
                    pos = i;
                    return true;
                }
            }
            return false;
        }

        public boolean first() {
            deletedAt = -1;
            if (data.keys.isEmpty()) {
                return false;
            }
            pos = 0;
            return true;
        }

        public boolean first(String key) {
            deletedAt = -1;
            // indexOf matches by equals and also matches null, so first(null) finds an entry
            // stored under a null key.
            int i = data.keys.indexOf(key);
            if (i < 0) {
                return false;
            }
            pos = i;
            return true;
        }

        public boolean last() {
            deletedAt = -1;
            if (data.keys.isEmpty()) {
                return false;
            }
            pos = data.keys.size() - 1;
            return true;
        }

        public boolean last(String key) {
            deletedAt = -1;
            int i = data.keys.lastIndexOf(key);
            if (i < 0) {
                return false;
            }
            pos = i;
            return true;
        }

        public boolean hasMoreData() {
            // True exactly when next() would move.
            return pos + 1 < data.keys.size();
        }

        /**
         * There is nothing to release; callers still call it as for any cursor.
         */
        public void destroy() {
        }

        public IDataCursor getCursorClone() {
            // The clone copies the position and error mode but starts with no last error and no
            // deletion record.
            Cursor c = new Cursor(data);
            c.pos = pos;
            c.errorMode = errorMode;
            return c;
        }
    }
}
