package com.wm.data;

/**
 * The index cursor kind of an IData; it moves like an IDataCursor.
 */
public interface IDataIndexCursor extends IDataCursor {
}
