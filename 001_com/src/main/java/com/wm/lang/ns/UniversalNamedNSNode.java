package com.wm.lang.ns;

import com.wm.util.QName;

/** A node that is also known by a universal name, unique across namespaces. */
public interface UniversalNamedNSNode {

    QName getUniversalName();
}
