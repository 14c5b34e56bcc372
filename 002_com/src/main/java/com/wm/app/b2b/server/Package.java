package com.wm.app.b2b.server;

public class Package extends com.wm.lang.ns.NSPackage {
    Package() { super("x"); }
}
