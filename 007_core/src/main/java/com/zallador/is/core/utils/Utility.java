package com.zallador.is.core.utils;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.DosFileAttributes;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class Utility {
	private static final String DEFAULT_ENCODING = "UTF8"; //$NON-NLS-1$
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * Calculate the relative path that must be prepended to basePath to bring
	 * you to targetPath
	 * 
	 * @param basePathStr
	 *            a string representing the start point of the path
	 * @param targetPathStr
	 *            a string representing the target path
	 * 
	 * @return the relative path that must be prepended to basePath to bring
	 *         you to targetPath
	 */
	public static IPath getRelativePath(String basePathStr, String targetPathStr) {
		// The string form treats the base as a file, so its last segment is dropped.
		return (getRelativePath(new Path(basePathStr), new Path(targetPathStr), false));
	}

	/**
	 * Calculate the relative path that must be prepended to basePath to bring
	 * you to targetPath
	 */
	public static IPath getRelativePath(IPath basePath, IPath targetPath) {
		return (getRelativePath(basePath, targetPath, false));
	}

	/*
	 * Calculates the relative path; if isContainer is false, the last segment
	 * of basePath is dropped first.
	 */
	public static IPath getRelativePath(IPath basePath, IPath targetPath, boolean isContainer) {
		// Paths on the same device are compared without it; if only one of them
		// has a device id, no path is computed.
		IPath retPath = null;
		StringBuffer pathBuf = new StringBuffer();
		// When both paths have devices, isContainer is ignored. For base C:/a/b.txt and target
		// D:/x the result is "../../D:/x": one extra "../" plus one per remaining base segment.
		if ((basePath.getDevice() != null) && (targetPath.getDevice() != null)) {
			if (basePath.getDevice().equalsIgnoreCase(targetPath.getDevice())) {
				return getRelativePath(basePath.setDevice(null), targetPath.setDevice(null), isContainer);
			}

			pathBuf.append("../");
			basePath = basePath.removeLastSegments(1);

			int count = basePath.segmentCount();
			if (count != 0) {
				for (int i = 0; i < count; i++)
					pathBuf.append("../");
			}
			pathBuf.append(targetPath.toString());
		} else {
			if (basePath.getDevice() != null || targetPath.getDevice() != null) {
				return (null);
			}

			// At this point, neither path has a device id.
			// Get the first match and all segments "above" that match
			int matched = basePath.matchingFirstSegments(targetPath);
			// Example with isContainer false: base /a/b/c.txt and target /a/d/e.txt share one
			// segment. That leaves b/c.txt and d/e.txt, then b after dropping the file, giving
			// "../d/e.txt".
			if (matched > 0) {
				targetPath = targetPath.removeFirstSegments(matched);
				basePath = basePath.removeFirstSegments(matched);
			}
			if (!isContainer) {
				basePath = basePath.removeLastSegments(1);
			}

			int count = basePath.segmentCount();
			if (count > 0) {
				for (int i = 0; i < count; i++)
					pathBuf.append("../");
			}
			pathBuf.append(targetPath.toString());
		}
		retPath = new Path(pathBuf.toString());

		return retPath;
	}

	/**
	 * Calculate the relative url string from the base project url to the child
	 * object url. The project object is the "root" of the relative object view,
	 * and child object urls are calculated against this project.
	 */
	public static String relativize(IPath basePath, IPath targetPath) {
		String basePathStr = basePath.toString();
		String targetPathStr = targetPath.toString();
		return relativizeAsText(basePathStr, targetPathStr);
	}

	/**
	 * Calculate the relative path object from the base path object to the
	 * target path object. The base path object is the "root" of the relative
	 * object view, and child object paths are calculated against this base
	 * path.
	 */
	public static IPath relativizeAsPath(IPath basePath, IPath targetPath) {
		String basePathStr = basePath.toString();
		String targetPathStr = targetPath.toString();
		return new Path(relativizeAsText(basePathStr, targetPathStr));
	}

	/*
	 * Delegates to XURIUtil.relativizeAsText.
	 */
	public static String relativizeAsText(String baseUrl, String targetUrl) {
		return XURIUtil.relativizeAsText(baseUrl, targetUrl);
	}
	

	/**
	 * Deletes a provided directory and all of its contained files and directories
	 * @param aDir the directory to be deleted
	 * @return the success of the delete operation
	 */
	public static boolean deleteDir(File aDir) {
		  // Stops at the first entry that cannot be deleted. Entries removed before that point
		  // stay removed. A plain file is deleted directly.
		  if (aDir.isDirectory()) {
			  String[] children = aDir.list();
			  for (int i=0; i<children.length; i++) {
				  boolean success = deleteDir(new File(aDir, children[i]));
				  if (!success) {
					  return false;
				  }
			  }
		  }
		  // The directory is now empty so delete it
		  return aDir.delete();
	}

    /**
     * convert IData to string blob
     */
	public static String iDataToString(IData data) throws Exception {
		ByteArrayOutputStream bos = null;
		try {
			// serialize pipeline
			IDataBinCoder coder = new IDataBinCoder();
			bos = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
			coder.encode(bos, data);
            return new String (Base64.encode(bos.toByteArray(), false), DEFAULT_ENCODING);
		} catch (Throwable e) {
			throw e;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Throwable _e) {
				}
				bos = null;
			}
		}
	}

    /**
     * convert string blob to IData
     */
	public static IData stringToIData(String xmlData) throws Exception {
		// Null or empty input gives a new empty IData, not null.
		if (xmlData == null || xmlData.length() == 0) {
			// simply return
			return IDataFactory.create();
		}
		IDataXMLCoder xmlCoder = new IDataXMLCoder();
		byte[] inputData = null;

		
		// Only a leading "<?xml" selects the XML decoder; anything else is read as Base64 binary
		// IData, the format iDataToString writes.
		if (xmlData.startsWith("<?xml")) {
			// xml data
			inputData = xmlData.getBytes();

			if(inputData!=null && inputData.length>0)
	        {
				return xmlCoder.decodeFromBytes(inputData);
	        }
			else
	        {
	            return IDataFactory.create();
	        }
		} else {
			// otherwise treat it as Base64-encoded binary IData
			IData decode = null;
			ByteArrayInputStream bis = null;
			try {
				IDataBinCoder coder = new IDataBinCoder(); 
				bis = new ByteArrayInputStream(Base64.decode(xmlData.getBytes("UTF-8")));
				decode = coder.decode(bis);
				return decode;
			} catch (Exception e) {
				throw e;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (Throwable e) {

					}
					bis = null;
				}
			}
		}
	}
    
	/**
	 * Always false off win32. Reads the private reparseTag field by reflection without following
	 * links. Any failure, including a missing field or a non-Integer value, returns false.
	 */
	public static boolean isJunctionLink(File file) {
		
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}

		try {
			DosFileAttributes fileAtr = Files.readAttributes(Paths.get(file.toURI()), DosFileAttributes.class,
					LinkOption.NOFOLLOW_LINKS);

			Field field = fileAtr.getClass().getDeclaredField("reparseTag");
			field.setAccessible(true);
			Object reparseTag = field.get(fileAtr);

			// 0xA0000003 is the Windows mount point (junction) reparse tag
			return (Integer) reparseTag == -1610612733;
		} catch (Exception ex) {

		}
		return false;
	}
	
	/**
	 * The message takes {0} for the major version and {1} for the minor. Platform.getBundle
	 * returns null when org.eclipse.platform is absent.
	 */
	public static String getEclipseSecureVersion(String message) {
		final Bundle bundle = Platform.getBundle("org.eclipse.platform"); //$NON-NLS-1$
		Version version = bundle.getVersion();
		int major = version.getMajor();
		int minor = version.getMinor();
		
		return NLS.bind(message, major, minor);
	}
	
	/**
	 * Builds <java.io.tmpdir>/ZallaDor/DesignerServiceDevelopment. mkdir results are not
	 * checked, so the returned directory may not exist.
	 */
	public static File getTempDir() {
		String userhome = System.getProperty("java.io.tmpdir");
		File eclipseTemp = new File(userhome, "ZallaDor");
		if (!eclipseTemp.exists()) {
			eclipseTemp.mkdir();
		}
		File sagtemp = new File(eclipseTemp, "DesignerServiceDevelopment");
		if (!sagtemp.exists()) {
			sagtemp.mkdir();
		}
		return sagtemp;
	}
	
}
