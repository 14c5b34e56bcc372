package com.wm.data;

/**
 * A position in an IData. A new cursor stands before the first element (home); next() and first()
 * move onto elements, insertAfter/insertBefore add next to the position and move onto the new one.
 */
public interface IDataCursor {

    int DEFAULT_MODE = 0;
    int EXCEPTION_MODE = 1;

    void setErrorMode(int mode);

    DataException getLastError();

    boolean hasMoreErrors();

    void home();

    String getKey();

    void setKey(String key);

    Object getValue();

    void setValue(Object value);

    boolean delete();

    void insertBefore(String key, Object value);

    void insertAfter(String key, Object value);

    IData insertDataBefore(String key);

    IData insertDataAfter(String key);

    boolean next();

    boolean next(String key);

    boolean previous();

    boolean previous(String key);

    boolean first();

    boolean first(String key);

    boolean last();

    boolean last(String key);

    boolean hasMoreData();

    void destroy();

    IDataCursor getCursorClone();
}
