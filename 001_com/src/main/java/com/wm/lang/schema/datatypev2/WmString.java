package com.wm.lang.schema.datatypev2;

/** A string type: xsd:string or a type derived from it. */
public class WmString extends Datatype {

    WmString(String name, String targetNS, Datatype base) {
        super(name, targetNS, base);
    }
}
