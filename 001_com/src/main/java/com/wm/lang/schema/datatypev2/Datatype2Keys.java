package com.wm.lang.schema.datatypev2;

/** The keys of the record form of a simple type of the second datatype version. */
public interface Datatype2Keys {

    String KEY_DT_CONTENTTYPE = "contentType";
    String KEY_DT_VERSION = "dtVersion";
    String KEY_DT_NAME = "name";
    String KEY_DT_TARGETNS = "targetNamespace";
    String KEY_DT_PRIMITIVE = "primitive";
    String KEY_DT_BASE = "base";
    String KEY_DT_CONSTRAINTS = "constraints";
    String KEY_DT_MEMBERS = "memberTypes";
    String KEY_DT_LIST = "listItemType";
    String KEY_DT_PROXY = "isProxy";
    String KEY_DT_REF = "ref";
}
