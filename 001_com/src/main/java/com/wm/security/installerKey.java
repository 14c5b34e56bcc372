/*
 * Reads the administrator password through the decrypter, using the first argument and a key taken
 * from an environment variable, then hashes it and writes the hash under a conf directory one
 * level above the working directory, along with a Yes or No flag from the second argument; any
 * failure inside the try block prints the stack trace and exits with status 1.
 */
package com.wm.security;

import com.zallador.installer.security.AESGCMDecrypt;
import com.wm.util.EncUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

public class installerKey {

	public static void main(String[] args) {

		// Fewer than two arguments throws here, outside the try block.
		String encryptedPassword = args[0];
		String flag = args[1];
		final String userName = "Administrator";
		String decryptKeySystemVariable = "ADMIN_PASSWORD_DECRYPT_KEY";
		String decryptKey = System.getenv(decryptKeySystemVariable);

		AESGCMDecrypt decrypter = new AESGCMDecrypt();
		try {
			// If the environment variable is unset, decryptKey is null and getBytes throws, which
			// ends in exit status 1.
			String plaintTextPass = new String(decrypter.decryptBase64EncodedData(encryptedPassword.getBytes(), decryptKey.getBytes()));						
			// The hash input is the user name followed directly by the password, with no
			// separator.
			String passHash = PasswordUtil.getPasswordHash(userName.concat(plaintTextPass), EncUtil.getNetEncoding(), null); 
			
			String workingDirectory = System.getProperty("user.dir");
			System.out.println("working directory is : "+workingDirectory);
			
			boolean isConfExist = Files.exists(Paths.get(workingDirectory, "..","conf"));
			// createDirectory makes only this one level, so it fails if the parent is missing.
			if(!isConfExist)
				Files.createDirectory(Paths.get(workingDirectory, "..","conf"));
			// write the hash to the installerKeyFile file
			Files.write(Paths.get(workingDirectory, "..", "conf", "installerKeyFile"), passHash.getBytes());
			// write the changeFlagFile file
			if ("true".equalsIgnoreCase(flag)) {
				Files.write(Paths.get(workingDirectory, "..", "conf", "changeFlagFile"), "Yes".getBytes());			
			}			
			else {			
				// Any second argument other than true, ignoring case, writes No.
				Files.write(Paths.get(workingDirectory, "..", "conf", "changeFlagFile"), "No".getBytes());			
			}
		} catch (Exception e) {
			e.printStackTrace();				
			System.exit(1);
		}
	}	
}
