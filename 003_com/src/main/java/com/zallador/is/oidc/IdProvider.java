package com.zallador.is.oidc;

/** An OpenID Connect identity provider that the server accepts sign-ins from, by its name. */
public class IdProvider {

    private final String name;

    public IdProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
