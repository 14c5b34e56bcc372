package com.wm.security;

/**
 * Holds, for the running thread, the client key and certificate chain that its outbound SSL
 * connections present; null when they present none.
 */
public class TrustManager {

    private static final ThreadLocal<Object> keyAndChain = new ThreadLocal<>();

    private TrustManager() {
    }

    public static Object getKeyAndChain() {
        return keyAndChain.get();
    }

    public static void setKeyAndChain(Object kac) {
        if (kac == null)
            keyAndChain.remove();
        else
            keyAndChain.set(kac);
    }

    private static volatile TrustDeciderManager manager;

    /** Sets up the maker of the trust deciders of outbound SSL connections. */
    public static synchronized void init() {
        if (manager == null)
            manager = new TrustDeciderManager();
    }

    /** The maker of trust deciders; null before init. */
    public static TrustDeciderManager getManager() {
        return manager;
    }
}
