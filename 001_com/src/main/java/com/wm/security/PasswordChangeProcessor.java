package com.wm.security;

import java.util.HashSet;

public class PasswordChangeProcessor {
    
    /**
     * One set is shared by every caller in the JVM. A listener already present by equals is not
     * added again, and nothing here removes one.
     */
    private static final HashSet<IPasswordChangeListener> listeners = new HashSet<>();

    /**
     * Registers password change listener
     * @param listener Password listener callback
     */
    public static final void registerPasswordChangeListener(IPasswordChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Notifies all password change listeners about a password change
     * @param username User name
     * @param decryptedPassword New password value
     */
    public static final void notifyListeners(String username, String decryptedPassword) {
        // The set has no defined order. An exception from one listener ends the loop, so later
        // listeners are not called.
        final HashSet<IPasswordChangeListener> snapshot;
        synchronized (listeners) {
            snapshot = new HashSet<>(listeners);
        }
        for(IPasswordChangeListener listener : snapshot) {
            listener.passwordChanged(username, decryptedPassword);
        }
    }
}
