package com.wm.app.b2b.server;

/** A group of users; its members are the names of its users. */
public class Group extends UGClass {

    /** For the coder, which sets the fields from a stored group. */
    public Group() {
        super();
    }

    public Group(String name) {
        super(name);
    }
}
