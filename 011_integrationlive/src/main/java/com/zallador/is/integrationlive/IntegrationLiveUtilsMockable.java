package com.zallador.is.integrationlive;

import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.metadata.Application;
import com.zallador.is.integrationlive.metadata.ApplicationManager;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.JournalLogger;
import com.wm.util.security.WmSecureString;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for password vault access and for looking up applications deployed on a
 * connection.
 */
public class IntegrationLiveUtilsMockable {

	// Base string to be used if storing/retrieving password in password vault 
	public static final String ILIVE_PASSWORD_HANDLE_PREFIX = "wm.is.admin.ilive.";

	/**
	 * Store the specified password from the specified ILIVE_PASSWORD_HANDLE name.  In many cases this name will be of the
	 * format: wm.is.admin.ilive.<connection-id>.  Where password is stored
	 * @param handleBase - the key as which the password should be stored under within the password vault
	 * @param user - the user name, currently unused
	 * @param password - the password to be stored
	 * @return handle where the password is stored
	 */
	public static String savePassword(String handleBase, String user, String password) {
		// A null handleBase stores nothing and returns this empty string.
		String handle = "";
		if (handleBase != null) {
			PasswordManager pmgr = OutboundPasswordManager.getPasswordManager();
			WmSecureString secPw = new WmSecureString(password);
			// The handle is used exactly as given; no prefix is added here.
			handle = handleBase;
			try {
				// If the store fails, the handle is still returned, so the caller keeps its slot.
				pmgr.storePassword(handle, secPw); 
			} catch (PasswordManagerException pme) {
				// log debug error, as although the password was not stored, the slot has been allocated in the accounts file
				JournalLogger.logDebugPlus(ILiveMsgBundle.PASSMAN_CREATE_FAILURE, 21,
						new Object[] { IntegrationLiveUtils.stackToString(pme) });
			}
		}
		return handle;
	}
	 
	/**
	 * Retrieve the specified password from the specified ILIVE_PASSWORD_HANDLE name.  In many cases this name will be of the 
	 * format: wm.is.admin.ilive.<connection-id>.
	 * @param inHandle - the key as which the password should be retrieved under within the password vault
	 * @return String representation of the retrieved password, the handle itself if none is stored,
	 * or an empty string on failure
	 */
	public static String loadPassword(String inHandle) {
		// A null or empty handle returns null without touching the vault.
		String returnPass = null;
		if ((inHandle != null) && (inHandle.length() > 0)) {
			PasswordManager pmgr = OutboundPasswordManager.getPasswordManager(); 
			WmSecureString secPw;
			try {
				secPw = pmgr.retrievePassword(inHandle); 
				// With nothing stored, the handle itself is returned in place of a password.
				if (secPw == null) {
					returnPass = inHandle;
				} else {
					returnPass = secPw.toString();
				}
			} catch (PasswordManagerException pme) {
				JournalLogger.logDebugPlus(ILiveMsgBundle.PASSMAN_RETRIEVE_FAILURE, 21,
						new Object[] {inHandle, IntegrationLiveUtils.stackToString(pme)});
				// A vault failure gives an empty string, which keeps it distinct from null and
				// from the handle.
				returnPass = "";
			}
		}
		return returnPass;
	}

	/**
	 * Fetch all the application deployed for the underlying UM server instance.
	 * 
	 * @param key - the {@link UMConnectionKey} representing the relevant UM connection
	 * @return collection of {@link Application} instances, may be empty but not null
	 */
	public static Set<Application> getDeployedApplications(UMConnectionKey key) {
		// Always returns a set, which is empty when no application uses the key.
		Set<Application> deployedApps = new HashSet<>();
		Collection<Application> appColl = ApplicationManager.getAllApplications();
		Iterator<Application> it = appColl.iterator();
		Application app = null;
		List<UMConnectionKey> connKeys = null;
		while (it.hasNext()) {
			app = it.next();
			connKeys = app.getConnections();
			// Membership uses UMConnectionKey equality, and applications without connections are
			// skipped.
			if(connKeys != null && connKeys.contains(key)) {
				deployedApps.add(app);
			}
		}
		return deployedApps;
	}

}
