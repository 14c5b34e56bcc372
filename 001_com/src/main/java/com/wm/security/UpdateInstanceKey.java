/*
 * Writes a salted hash of "Administrator" plus the password to installerKeyFile, and a Yes/No flag
 * to changeFlagFile, in the given directory; failures print a stack trace and exit with status 1.
 */
package com.wm.security;

import com.wm.util.EncUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateInstanceKey {
	
	/**
	 * Writes the installer key file and the change flag file.
	 * Arguments: save directory, admin password, change-on-login flag.
	 */
	public static void main(String[] args) {
		String saveDirectory = args[0];
		String adminPass = args[1];
		String changeOnLogin = args[2];
		// "true" or "yes" become "Yes"; other values become "No" unless they still hold the
		// unresolved placeholder, which then suppresses the flag file.
		if ("true".equalsIgnoreCase(changeOnLogin) || "Yes".equalsIgnoreCase(changeOnLogin)){
			changeOnLogin = "Yes";
		} else {
			if (!changeOnLogin.contains("${admin.changeOnLogin}")) {
				changeOnLogin = "No";
			}
		}
		try {
			String key = "Administrator" + adminPass;
			String passHash = PasswordUtil.getPasswordHash(key, EncUtil.getNetEncoding(), null);
			if (adminPass != null && adminPass.trim().length() > 0 && !adminPass.contains("${admin.password}")) {
				Files.write(Paths.get(saveDirectory, "installerKeyFile"), passHash.getBytes());
			}
			if (changeOnLogin != null && changeOnLogin.trim().length() > 0 && !changeOnLogin.contains("${admin.changeOnLogin}")) {
				Files.write(Paths.get(saveDirectory, "changeFlagFile"), changeOnLogin.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
