package com.wm.data;

/**
 * One element of an XData document: its key (a String or a QName), its value, and its metadata
 * (the element's attributes), made on first use.
 */
class BasicXDataElementExtended {

    Object key;
    Object value;
    private IData metadata;

    BasicXDataElementExtended(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    IData getMetadata() {
        if (metadata == null)
            metadata = IDataFactory.create();
        return metadata;
    }
}
