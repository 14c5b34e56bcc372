/*
 * Points Eclipse JDT classpath variables at jars or folders found through OSGi bundles.
 * resetClasspathVariable looks the bundle up and decides, from its Bundle-ClassPath header or from
 * the jar argument, whether the jar is an "external:" entry. An external entry is resolved by
 * substituting a system property; any other jar is located inside the bundle and copied to disk
 * when it is not already a file. toFileName turns the resulting URL text into a path before
 * JavaCore.setClasspathVariable is called. Failures go to ISCorePlugin's error log rather than
 * being thrown.
 */
package com.zallador.is.core.utils;

import com.zallador.is.core.ISCorePlugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

public class ISServiceClasspathInitializer extends ClasspathVariableInitializer implements ISServiceProjectConstants {

	/**
	 * A request from JDT to initialize a variable sets nothing here; this class assigns values in
	 * resetClasspathVariable.
	 */
	@Override
	public void initialize(String variable) {
	}

	/*
	 * Sets a mapped jar for a classpath variable, if bundle is external then the jar should indicate which #external: 
	 */
	public static void resetClasspathVariable(String bundle, String jar, String variable ) {
		try {
			Bundle runtimeJars = Platform.getBundle(bundle);
			if (runtimeJars != null) {
				Dictionary<String, String> headers = runtimeJars.getHeaders();
				String bundleClassPath = null;
				if(headers!=null){
					bundleClassPath = headers.get("Bundle-ClassPath");	
				}
				String jarabsolutePath = null;
				String jarExternalPath=null;
				boolean isExternal = false;
				if ( jar != null && bundleClassPath!=null) {
					StringTokenizer tokenizer = new StringTokenizer(bundleClassPath, ",");
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						// The first header entry that is marked external and ends with the jar
						// name wins; because this is a bare suffix match, "external:lib/x.jar"
						// matches a jar argument of "x.jar".
						if (token.startsWith("external:") && token.endsWith(jar)) {
							jarExternalPath = token;
							isExternal = true;
							break;
						}
					}
				}
				/*the external path may also be given directly in 'jar'*/
				if(!isExternal && jar!= null && jar.startsWith("external:")){
					isExternal = true;
					jarExternalPath = jar;
				}	

				if (isExternal) {
					if( jarExternalPath !=null) {
						// resolve the $property$ token against the system properties
						String tokenizedName = null;
						// Reluctant match of the first $name$ token. For
						// "external:$home$/lib/x.jar" the name is "home" and the rest after the
						// closing $ is "/lib/x.jar", so the path becomes the value of system
						// property home followed by "/lib/x.jar". An unset property or an entry
						// with no token leaves the path null, which is logged.
						Pattern p = Pattern.compile("\\$.*?\\$");
						Matcher matcher = p.matcher(jarExternalPath);
						if (matcher.find())
						{
							tokenizedName = matcher.group().subSequence(1, matcher.group().length()-1).toString();
							
							String jarAbsPath = jarExternalPath.substring(jarExternalPath.indexOf(tokenizedName)+tokenizedName.length() + 1); 
							String configPropertyValue = System.getProperty(tokenizedName);
							jarabsolutePath =  (configPropertyValue == null) ? null : (configPropertyValue + jarAbsPath);
						}
					}
					if (jarabsolutePath != null) {
						IPath runtimeJarPath = new Path(jarabsolutePath);
						JavaCore.setClasspathVariable(variable, runtimeJarPath, null);
					}
					else {
						ISCorePlugin.getDefault().logError("unable to obtain jar for classpath");
					}
				}
				else {
					if (jar != null) {
						URL url = runtimeJars.getEntry(jar);
						if (url != null)
						{
							// Resolves the bundle-internal URL to a platform URL; if its path is
							// not a file on disk, the jar is copied out of the bundle.
							url = FileLocator.resolve(url);
							File file = new File(url.getPath());
							if (!file.exists())
							{
								// the resolved jar is not a file on disk, so copy it
								// out of the bundle and use the copy instead
								url = copyJarOutOfBundle(jar, runtimeJars, url);
							}
						} 
						if (url != null) {
							jarabsolutePath = url.toString();
						}
	
					}
					else {
						// With no jar named, ECLIPSE_OSGI points at the jar that holds the OSGi
						// Bundle class: a file part such as
						// "file:/x/osgi.jar!/org/osgi/framework/" is cut before ".jar!" and gets
						// ".jar" back, giving "file:/x/osgi.jar". Other variables take the
						// bundle's location.
						if("ECLIPSE_OSGI".equals(variable)){
							URL resource = org.osgi.framework.Bundle.class.getResource("");
							String file = resource.getFile();
							int index = file.indexOf(".jar!");
							if (index > 0) {
								jarabsolutePath = file.substring(0, index)+".jar";
							}
						} else {
							jarabsolutePath = runtimeJars.getLocation();
						}
					}

					if (jarabsolutePath != null) {
						jarabsolutePath = toFileName(jarabsolutePath); 
						// Bundles under this prefix that are installed as folders point at their
						// bin/ folder; a slash is added only when the path has no trailing
						// separator.
						if (bundle.startsWith("com.zallador.is")) {
							File f = new File(jarabsolutePath);
							if (f.isDirectory()) {
								// for our bundles in directory form, point to the classes in bin
								jarabsolutePath = jarabsolutePath
										+ (jarabsolutePath.endsWith("/") || jarabsolutePath.endsWith(File.separator) ? "" : "/")
										+ "bin/";
							}
						}
						IPath runtimeJarPath = new Path(jarabsolutePath);
						JavaCore.setClasspathVariable(variable, runtimeJarPath, null);
					}
					else {
						ISCorePlugin.getDefault().logError("unable to obtain jar for classpath");
					}
				}
			}
			else
				ISCorePlugin.getDefault().logError("unable to obtain bundle for classpath");

		}
		catch(Exception ex) {
			ISCorePlugin.getDefault().logError("error setting classpath variable", ex);
		}
	}

	/**
	 * Writes the jar from inside the bundle to the plugins data area of the install location under
	 * the jar name, replacing any earlier copy, and returns the copy's file URL. If the copy does
	 * not exist afterwards, the given url comes back unchanged. The stream is closed in every case
	 * and failures are rethrown to the caller's catch.
	 */
	private static URL copyJarOutOfBundle(String jar, Bundle runtimeJars,
			URL url) throws Exception {
		InputStream initialStream = null;
		try {
			// copy the jar to the plugins dir of the install location
			initialStream = FileLocator.openStream(runtimeJars, new Path(
					runtimeJars.getResource(jar).getPath()), false);
			
			File pluginDir = new File(Platform.getInstallLocation()
					.getDataArea("plugins").getPath());
			 
			File duplicateJar = new File(pluginDir.getPath() + File.separator  + jar);
			
			try {
				if(duplicateJar.exists()) {
					duplicateJar.delete();
				}
				duplicateJar.createNewFile();
			}
			catch(Exception ex3) {
				// ignored
			}
			Files.copy(initialStream, duplicateJar.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			if (duplicateJar.exists()){
				url = duplicateJar.toURI().toURL();
			}
		}
		catch(Exception e1) {
			throw e1;
		}
		finally {
			IOUtils.closeQuietly(initialStream);
		}
		return url;
	}

	/**
	 * Strips a file protocol from URL text: "file:/C:/a/x.jar" becomes "C:/a/x.jar" on other
	 * systems, while on Linux or macOS "file:/home/x.jar" keeps its slash as "/home/x.jar". Text
	 * without "file:" is returned unchanged.
	 */
	public static String toFileName(String urlString) {
		final String FILE_PROTOCOL = "file:/";
		final String FILE_PROTOCOL_SIMPLE = "file:";
		
		/* drop file protocol */
		int fPos = urlString.indexOf(FILE_PROTOCOL);
		if (fPos > -1) {
			// keep the leading slash of the path on linux or macos only
			if ("linux".equals(Platform.getOS()) || "macosx".equals(Platform.getOS()))
				urlString = urlString.substring(fPos + FILE_PROTOCOL_SIMPLE.length());
			else
				urlString = urlString.substring(fPos + FILE_PROTOCOL.length());
			return urlString;
		}
		// A relative "file:plugins/x.jar" is joined to eclipse.home.location, with that location
		// stripped the same way, and made absolute; other relative paths are returned as they are.
		fPos = urlString.indexOf(FILE_PROTOCOL_SIMPLE);
		if (fPos > -1) {
			String path = urlString.substring(fPos + FILE_PROTOCOL_SIMPLE.length());
			// check if relative path into eclipse dir structure
			if (path.startsWith("plugins")) {
				String eclipseHome = System.getProperty("eclipse.home.location");
				if (eclipseHome != null) {
					fPos = eclipseHome.indexOf(FILE_PROTOCOL);
					if ("linux".equals(Platform.getOS()) || "macosx".equals(Platform.getOS()))
						eclipseHome = eclipseHome.substring(fPos + FILE_PROTOCOL_SIMPLE.length());
					else
						eclipseHome = eclipseHome.substring(fPos + FILE_PROTOCOL.length());
					File f = new File(eclipseHome + path);
					path = f.getAbsolutePath();
				}
			}
			return path;
		}
		return urlString;
	}
}
