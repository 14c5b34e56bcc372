package com.wm.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML-like IData: an ordered list of elements whose keys are Strings or QNames. A document
 * nested in another knows the element that holds it, whose metadata are its attributes.
 */
public class BasicXData extends BasicData {

    final List<BasicXDataElementExtended> elements = new ArrayList<>();
    /** The element of the enclosing document whose value this is; null for a top document. */
    BasicXDataElementExtended referringEntry;

    public BasicXData() {
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /** A cursor over the elements with their own keys, positioned at home. */
    public BasicXDataCursor getXDataCursor() {
        return new BasicXDataCursor(this);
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

    /** The IData cursor, which shows the keys as Strings, for every cursor kind. */
    private static class Cursor extends XIDataCursor implements IDataSharedCursor, IDataIndexCursor, IDataTreeCursor, IDataHashCursor {

        Cursor(BasicXData data) {
            super(data);
        }
    }
}
