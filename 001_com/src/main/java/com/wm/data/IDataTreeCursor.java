package com.wm.data;

/**
 * The tree cursor kind of an IData; it moves like an IDataCursor.
 */
public interface IDataTreeCursor extends IDataCursor {
}
