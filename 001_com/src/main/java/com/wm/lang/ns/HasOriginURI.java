package com.wm.lang.ns;

/** A node that remembers the URI of the document it was generated from. */
public interface HasOriginURI {

    String getOriginURI();

    void setOriginURI(String originURI);
}
