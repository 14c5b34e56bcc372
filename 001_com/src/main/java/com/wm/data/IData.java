package com.wm.data;

/**
 * An ordered collection of key/value pairs, read and changed through cursors. Keys may repeat.
 */
public interface IData {

    IDataCursor getCursor();

    IDataSharedCursor getSharedCursor();

    @Deprecated
    IDataIndexCursor getIndexCursor();

    @Deprecated
    IDataTreeCursor getTreeCursor();

    @Deprecated
    IDataHashCursor getHashCursor();
}
