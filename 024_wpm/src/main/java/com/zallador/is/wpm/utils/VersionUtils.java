package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.wm.util.VersionComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public final class VersionUtils {
	
	/**
	 * Constructor
	 */
	private VersionUtils() {
		super();
	}

	/**
	 * Get the maximum version of all versions or "Main" or "Master"
	 * 
	 * @param versions
	 * @return Maximum version found
	 */
	public static String getMaxVersionOrMain(List<String> versions) {
		
		String maxVersion = getMaxVersion(versions);
		return maxVersion != null && isVersionHigher(maxVersion, "0") <= 0 ? maxVersion : versions.stream().filter(version -> "main".equalsIgnoreCase(version) || "master".equalsIgnoreCase(version)).findFirst()
				.orElse(maxVersion);
	}
	
	/**
	 * Get the maximum version number of the given list
	 * 
	 * @param versions
	 * @return Maximum version
	 */
	public static String getMaxVersion(List<String> versions) {
				
		// Sorts the caller's list in place, so the list must be mutable. The comparator puts
		// higher versions first, e.g. [1.2, 1.10, 1.9] becomes [1.10, 1.9, 1.2].
		versions.sort(VersionUtils::isVersionHigher);
		return versions.stream().findFirst().orElse(null);
	}
	
	/**
	 * Checks if a new version is higher than an existing one
	 * 
	 * @param existingVersion Existing version
	 * @param incomingVersion Incoming version
	 * @return 1 if the incoming version is higher or either version is missing, 0 if both are equal, -1 otherwise
	 */
	public static int isVersionHigher(String existingVersion, String incomingVersion) {
		
		// A null or empty version on either side counts as the incoming version being higher.
		if (existingVersion == null || incomingVersion == null || "".equals(existingVersion) || "".equals(incomingVersion)) {
			return 1;
		}
		
		String[] existingVersions = getVersion(existingVersion);
		String[] incomingVersions = getVersion(incomingVersion);
		
		if (existingVersions.length == 0 || incomingVersions.length == 0) {
			return 1;
		}

		// The shared leading components are compared first; if they match, the version with more
		// components is higher, e.g. 1.2 against 1.2.5 returns 1, and two equal versions return 0.
		for (int i = 0; i < Math.min(existingVersions.length, incomingVersions.length); i++) {
			int incomingComponent = -1;
			int existingComponent = -1;
			
			try {
				// A non-numeric component becomes -1, so any number beats it, e.g. existing "main"
				// against incoming "1.0" returns 1.
				incomingComponent = Integer.parseInt(incomingVersions[i]);
			} catch (NumberFormatException e) {
				// Branches are not a number - This is fine
			}
			
			try {
				existingComponent = Integer.parseInt(existingVersions[i]);
			} catch (NumberFormatException e) {
				// Branches are not a number - This is fine
			}
			
			if (incomingComponent > existingComponent) {
				return 1;
			} else if (existingComponent > incomingComponent) {
				return -1;
			}
		}

		return Integer.compare(incomingVersions.length, existingVersions.length);
	}
	
	/**
	 * Verify that the requested target runtime is compatible with the one of the installation
	 * this WPM is running in.
	 *
	 * @param isLibFolder The lib folder of the target IS installation
	 * @param packageFolder The package folder
	 * 
	 * @return A message. If there is no error, the message type will be set to OUT. If there is an
	 *   error, the message type will be set to error. In both scenarios a user readable description is provided.
	 */
	public static IMessage verifyDestinationRuntimeVersion(File isLibFolder, File packageFolder) {
				
		IMessage result = new Messages(MessageType.OUT);
		
		try {
			
			PackageManifestWrapper manifestWrapper = new PackageManifestWrapper(new File(packageFolder, "manifest.v3"));

			String requestedVersion = manifestWrapper.getRequiredRuntimeVersion();
			if (requestedVersion == null) {
				// A manifest with no target runtime passes with message 58, and no comparison is
				// made.
				LogUtils.logTrace(WpmMsgBundle.DEBUG, "VersionUtils: package does not specify a required target runtime version. Proceeding.");
				
				result = new Messages(MessageType.OUT, LogUtils.getString(WpmMsgBundle.NO_TARGET_RUNTIME_IN_PACKAGE));
				return result;
			}
			
			LogUtils.logTrace(WpmMsgBundle.DEBUG, "VersionUtils: requested runtime version in the package manifest is " + requestedVersion);
			
			// Read from the Implementation-Version attribute of wm-isserver.jar in the lib folder;
			// null when that jar is absent.
			String targetBuildVersion = getImplementationVersion(isLibFolder);			
			LogUtils.logTrace(WpmMsgBundle.DEBUG, "VersionUtils: target runtime version is " + targetBuildVersion);
			
			VersionComparator vCompare = new VersionComparator();
			// An error results only when the requested version is above the installed one; an
			// equal or lower version passes.
			if (vCompare.compare(requestedVersion, targetBuildVersion) > 0) {
				result = new Messages(MessageType.ERR, LogUtils.getString(WpmMsgBundle.LOWER_DESTINATION_RUNTIME_VERSION, new Object[]{requestedVersion, targetBuildVersion}));
		        
			} else {
				result = new Messages(MessageType.OUT, LogUtils.getString(WpmMsgBundle.DESTINATION_RUNTIME_VERSION_OK, new Object[]{requestedVersion, targetBuildVersion}));
			}
			
		} catch (IOException | WpmException e) {

			// A read failure results in an error message.
			LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.CRITICAL, e);
			result = new Messages(MessageType.ERR, e.getMessage());
		}
		
		return result;
	}
	
	private static String getImplementationVersion(File isLibDir) throws IOException { 
		
	    File wsServerJar = new File(isLibDir, "wm-isserver.jar");
	    if (wsServerJar.exists() ) {
	    	
			// Closing the JarInputStream also closes the wrapped FileInputStream.
			try (JarInputStream jarStream = new JarInputStream(new FileInputStream(wsServerJar))) {
				Manifest mani = jarStream.getManifest(); 
				Attributes attrs = mani.getMainAttributes();
				return attrs.getValue("Implementation-Version");
			}
	    
	    }
	    
	    return null;
	}
	
	/**
	 * Tokenize a version string and return as a String array
	 * 
	 * @param version Version
	 * @return String array
	 */
	private static String[] getVersion(String version) {
		
		// Consecutive dots produce no empty tokens, e.g. "1..2" gives [1, 2].
		StringTokenizer st = new StringTokenizer(version, ".");
		List<String> versions = new ArrayList<>();
		
		while (st.hasMoreTokens()) {
			versions.add(st.nextToken());
		}
		
		return versions.toArray(new String[0]);
	}
}
