package com.wm.security;

/** Makes the trust deciders of outbound SSL connections: one new decider a connection. */
public class TrustDeciderManager {

    public Object createTrustDecider() {
        return new wmTrustDecider();
    }
}
