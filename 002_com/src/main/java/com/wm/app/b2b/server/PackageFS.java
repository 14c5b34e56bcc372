package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;

import java.io.File;

/** A package store on the file system, where each node has its own directory (PackageStore). */
public abstract class PackageFS {

    /** The directory of the node. */
    public abstract File getNodePath(NSName name);
}
