package com.wm.data;

/**
 * The shared cursor kind of an IData; it moves like an IDataCursor.
 */
public interface IDataSharedCursor extends IDataCursor {
}
