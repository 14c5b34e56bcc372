package com.wm.data;

/**
 * The hash cursor kind of an IData; it moves like an IDataCursor.
 */
public interface IDataHashCursor extends IDataCursor {
}
