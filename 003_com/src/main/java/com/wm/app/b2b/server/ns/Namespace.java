package com.wm.app.b2b.server.ns;

public class Namespace {
}
