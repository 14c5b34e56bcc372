package com.wm.lang.ns;

/** A node that can be locked against editing. */
public interface Modifiable {

    boolean isModifiable();

    void setModifiable(boolean modifiable);
}
