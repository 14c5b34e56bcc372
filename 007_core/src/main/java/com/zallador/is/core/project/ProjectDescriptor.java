package com.zallador.is.core.project;

import com.zallador.is.core.ISCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Stores and manages the project level properties
 */
public class ProjectDescriptor extends Properties
{

	private static final long serialVersionUID = 1L;

	private IProject currentProject;
	
	private IFile propertiesFile;
	
	/**
	 * private to force using static load
	 */
	private ProjectDescriptor() {
		super();
		currentProject = null;
		propertiesFile = null;
	}

	/**
	 * attempts to find an existing properties file. if one does not exist, one
	 * is created with default outputs.
	 * 
	 * @param project
	 *            project to load properties for
	 * @return the properties if they exist, or a fresh set of properties, or
	 *         null if the file could not be created or access, or the project is
	 *         invalid
	 */
	public static ProjectDescriptor getProjectDescriptor(IProject project) 
	{
		return getProjectDescriptor(project, true);
	}
	
	/**
	 * attempts to find an existing properties file. if one does not exist and
	 * create is set, one is created with default outputs.
	 * 
	 * @param project
	 *            project to load properties for
	 * @return the properties if they exist, or a fresh set of properties, or
	 *         null if the file could not be created or access, or the project is
	 *         invalid
	 */
	public static ProjectDescriptor getProjectDescriptor(IProject project, boolean create) 
	{
		if (project == null || !project.exists()) {
			return null;
		}	
		
		ProjectDescriptor projectProperties = null;
	
		IResource propFile = project.findMember(ProjectConstants.PROP_FILE_NAME);
		if (propFile == null) {
		    // With create false, a missing file gives null and nothing is written.
		    if(!create) return null;
			projectProperties = createPropertiesFile(project);
		} else {
			projectProperties = new ProjectDescriptor();
			projectProperties.currentProject = project;
			// A member with this name that is a folder, or no longer exists, gives null; no new
			// file is created.
			if (!propFile.exists() || !(propFile instanceof IFile)) {
				return null;
			}
			projectProperties.propertiesFile = (IFile) propFile;
		}

		if (projectProperties == null) {
			return null; // something went wrong
		}
	
		// we have a Properties object
		// load its values from disk
		try {
			// Runs for both new and existing files, so a freshly created descriptor is read back
			// from what was just written.
			InputStream in = projectProperties.propertiesFile.getContents();
			try {
				projectProperties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e1) {
			ISCorePlugin.getDefault().logError("error loading project descriptor", e1);	//$NON-NLS-1$
			// Any read failure gives null rather than a half-loaded descriptor.
			projectProperties = null;
		}
	
		return projectProperties;
	}

	private static ProjectDescriptor createPropertiesFile(IProject project) 
	{
		IFile propFile = project.getFile(ProjectConstants.PROP_FILE_NAME);
		ProjectDescriptor projectProperties = new ProjectDescriptor();
		projectProperties.currentProject = project;
		projectProperties.propertiesFile = propFile;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			projectProperties.store(out, ProjectConstants.PROP_HEADER);
			// With force false, creation fails if the file already exists or the workspace is out
			// of sync, and the result is then null.
			propFile.create(new ByteArrayInputStream(out.toByteArray()), false, null);
		} catch (Exception e) {
			ISCorePlugin.getDefault().logError("error creating project descriptor", e);				//$NON-NLS-1$
			projectProperties = null;
		}
		
		return projectProperties;
	}
	
	/**
	 * set a property value
	 * 
	 * @param key
	 *            property key to set
	 * @param value
	 *            property value, or null if removing property
	 * 
	 * @return the previous value, or null if none set
	 */
	public synchronized String setProperty(String key, String value) {
		return setProperty(key, value, true);
	}
	
	/**
	 * set a property value
	 * 
	 * @param key
	 *            property key to set
	 * @param value
	 *            property value, or null if removing property
	 * 
	 * @return the previous value, or null if none set
	 */
	private String setProperty(String key, String value, boolean write) {
		// A null key changes nothing and writes nothing.
		if (key == null) {
			return null;
		}
		Object previousValueObj;
		// A null value removes the key, since Properties cannot hold null values.
		if (value == null) {
			previousValueObj = super.remove(key);
		} else {
			previousValueObj = super.setProperty(key, value);
		}
		if(write) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				this.store(out, ProjectConstants.PROP_HEADER);
				// The whole map is rewritten each time, and KEEP_HISTORY keeps the prior content
				// in local history. A failed write is only logged, and the in-memory change stays.
				propertiesFile.setContents(	new ByteArrayInputStream(out.toByteArray()),
											IFile.KEEP_HISTORY, null);
			} catch (Exception e) {
				ISCorePlugin.getDefault().logError("error writing project descriptor", e);			//$NON-NLS-1$
			}	
		}
		// Entries put in directly as non-String objects report no previous value.
		if (previousValueObj instanceof String) {
			return (String) previousValueObj;
		}
		return null;
	}
	
	/**
	 * returns the property value for the specified key
	 * @param key
	 */
	public String getProperty(String key) {
		return super.getProperty(key);
	}
	
	/**
	 * generates a guaranteed unique name based on the original suggested name
	 * and the current map of property names
	 * 
	 * @param suggestedKey
	 *            this may already be unique, or may have been used previously
	 * @return unique  key based on the suggestedKey
	 */
	public String getUniqueName(String suggestedKey) {
		if (getProperty(suggestedKey) == null) {
			return suggestedKey;
		}
		// Appends 0, 1, 2 and so on until a key is unused: if "key" is taken this gives "key0",
		// then "key1". The name is not reserved, so two calls in a row return the same one.
		for (int i=0 ;; i++) {
			String newKey = suggestedKey + i;
			if (getProperty(newKey) == null) {
				return newKey;
			}
		}
	}
	
	/**
	 * gets a copy of the properties as a map
	 * @return map
	 */
	public Map getMap() {
		// Changes to the returned copy are not written back.
		return new Hashtable<Object,Object>(this);
	}
	
	/**
	 * replaces the current properties with the new map contents and writes them
	 * to disk
	 * 
	 * @param map
	 *            map to use for the properties
	 */
	public void replaceMap(Map map) {
		// Memory is replaced first; if store then fails, for example with ClassCastException on a
		// non-String entry, the change stays in memory and is only logged.
		this.clear();
		this.putAll(map);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			this.store(out, ProjectConstants.PROP_HEADER);
			propertiesFile.setContents(	new ByteArrayInputStream(out.toByteArray()),
										IFile.KEEP_HISTORY, null);
		} catch (Exception e) {
			ISCorePlugin.getDefault().logError("error replacing project descriptor", e);				//$NON-NLS-1$
		}	
	}
		
	protected URL[] getJarURLs(URL projectURL, String jars) {
		List<URL> listOfUrls = new ArrayList<URL>();
		if (jars != null) {
			// Entries are relative to the project folder and split on ";", with empty entries
			// dropped: "lib/a.jar;;lib/b.jar" gives two URLs.
			StringTokenizer tok = new StringTokenizer(jars, ";"); //$NON-NLS-1$
			while (tok.hasMoreElements()) {
				String extJarURL = tok.nextToken();
				try {
					URL url = new URL(projectURL, extJarURL);
					listOfUrls.add(url);
				} catch (MalformedURLException e) {
					// A malformed entry is skipped, and the remaining entries are still returned.
					System.err.println("FATAL: jar URI is malformed: URI is " + extJarURL + " " + e.getMessage());	//$NON-NLS-1$	//$NON-NLS-2$
				}
			}
		}
		return listOfUrls.toArray(new URL[0]);
	} 
	
	/**
	 * returns list of URLs 
	 * @return array of URL's
	 */
	public URL[] getJarURLs() {
		try {
			String jars = this.getJars();
			URL projectURL = currentProject.getLocation().toFile().toURL();
			return getJarURLs(projectURL, jars);
		} catch (MalformedURLException e) {
			// A malformed project URL gives an empty array instead of null.
			return new URL[0];
		}
	}
	

	
	/**
	 * Returns the configured jars.
	 * @return jars (seperater by ';')
	 */
	public String getJars() {
		return getProperty(ProjectConstants.PROP_PROJECT_JARS);
	}
	
	/**
	 * is set to the value "true"
	 * @return useClassLoader
	 */
	public boolean isUseClassLoader() {
		// True only for "true" in any letter case; a missing or other value gives false.
		return Boolean.valueOf(getProperty(ProjectConstants.PROP_USE_CLASS_LOADER));
	}
}
