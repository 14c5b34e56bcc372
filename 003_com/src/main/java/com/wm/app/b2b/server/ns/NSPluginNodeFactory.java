package com.wm.app.b2b.server.ns;

public interface NSPluginNodeFactory extends com.wm.app.b2b.server.NodeFactory {
}
