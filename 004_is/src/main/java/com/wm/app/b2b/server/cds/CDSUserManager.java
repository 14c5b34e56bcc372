package com.wm.app.b2b.server.cds;

/**
 * The users of the central user directory (an outside directory service). No such directory is
 * part of this server (the "CDS" feature is not available), so a search finds no one.
 */
public final class CDSUserManager {

    private CDSUserManager() {
    }

    /** The names of the directory's users that match the filter; null when no directory is connected. */
    public static String[] searchUsers(String filter) {
        return null;
    }
}
