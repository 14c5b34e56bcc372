package com.wm.app.b2b.server;

public abstract class BaseService extends com.wm.lang.ns.NSService {
    BaseService() { super(null, null, null, null); }
}
