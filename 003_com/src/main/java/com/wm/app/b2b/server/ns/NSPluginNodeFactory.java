package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.NodeFactory;

import java.util.Locale;

/** A node factory that a plug-in registers for its own node type, with names for tools. */
public interface NSPluginNodeFactory extends NodeFactory {

    /** The node type this factory makes, as in "node_type". */
    String getNSType();

    String getDisplayName(Locale locale);

    String getDisplayInfo(Locale locale);
}
