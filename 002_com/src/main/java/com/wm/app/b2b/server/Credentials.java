package com.wm.app.b2b.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The credentials a user holds; a credential is accepted when one of them matches it. */
public class Credentials {

    private final List<Credential> list = new CopyOnWriteArrayList<>();
    private String user;
    private String password;

    public Credentials() {
    }

    /** A user name and password pair, as used to sign in to an outside store. */
    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void add(Credential cred) {
        list.add(cred);
    }

    public boolean check(Credential cred) {
        for (Credential c : list) {
            if (c.matches(cred))
                return true;
        }
        return false;
    }
}
