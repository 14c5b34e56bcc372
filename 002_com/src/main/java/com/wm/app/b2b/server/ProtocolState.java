package com.wm.app.b2b.server;

public abstract class ProtocolState implements ProtocolInfoIf {
}
