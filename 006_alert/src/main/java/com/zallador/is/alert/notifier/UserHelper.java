/*
 * Resolves a user name for the current invocation, falling back to an administrator account when
 * there is no invoke state.
 */
package com.zallador.is.alert.notifier;

import com.wm.app.b2b.server.Group;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;

import java.util.Vector;

public class UserHelper {

    public static String getUser() {
        InvokeState state = InvokeState.getCurrentState();
        // With no invoke state, the administrator's name is used, or null if no administrator can
        // be found.
        if (state == null) {
            User adminUser = getAdminUser();
            return adminUser != null ? adminUser.getName() : null;
        }

        User currentUser = InvokeState.getCurrentUser();
        return currentUser != null ? currentUser.getName() : null;
    }
    
    public static User getAdminUser() {
        // Looks up the user named Administrator first; if that user is absent, takes the first
        // member of the Administrators group, and returns null when the group is missing or empty.
        User adminUsr = UserManager.getUser("Administrator");
        if (adminUsr == null) {
            Group adminGrp = UserManager.getGroup("Administrators");
            if (adminGrp != null) {
                Vector<String> admins = adminGrp.membershipNames();
                if (admins != null && !admins.isEmpty()) {
                    adminUsr = UserManager.getUser(admins.elementAt(0));
                }
            }
        }

        return adminUsr;
    }
}
