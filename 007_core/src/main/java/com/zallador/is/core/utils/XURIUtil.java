package com.zallador.is.core.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for URI.
 */
public class XURIUtil {
	// CentraSite-specific path markers found in URIs
	public static final String CENTRASITE_INO_DAV_PROJECT_SO = "CentraSite/ino:dav/ino:dav/projects/ServiceOrchestrator";
	public static final String CENTRASITE_INO_DAV_DOC_ESI = "CentraSite/ino:dav/ino:dav/documents/ESI_Repository";
	/**
	 * Relativizes URIs as text strings. This removes as much of the "child"
	 * path as possible beyond a "root" or "base" path, working on the path
	 * text. If schemes or authorities differ, the child is returned unchanged.
	 */
	public static String relativizeAsText(String theBaseProject,
	    String theChild) {
		// A null on either side returns the child unchanged.
		if (theBaseProject == null || theChild == null) {
			return theChild;
		}

		URI baseURI = null;
		URI childURI = null;
		try {
			baseURI = new URI(theBaseProject);
			childURI = new URI(theChild);
		} catch (URISyntaxException ex) {
			return theChild;
		}

		// are the schemes the same?
		if (!compareAttr(baseURI.getScheme(), childURI.getScheme()))
			return theChild;
		if (!compareAttr(baseURI.getAuthority(), childURI.getAuthority())) {			
			return theChild;
		}

		String bpath = baseURI.getPath();
		String cpath = childURI.getPath();

		List bcomp = getComponents(bpath);
		List ccomp = getComponents(cpath);
		int bsiz = bcomp.size();
		int csiz = ccomp.size();
		// A path with no components, such as "/", returns the child unchanged.
		if (bsiz == 0 || csiz == 0) {
			return theChild;
		}
		
		// In the case of a local file, make sure the Drive spec or root match...
		// Else return the full path
		if ("file".equals(baseURI.getScheme())) { //$NON-NLS-1$
			String b0 = (String)bcomp.get(0);
			if (b0.length() == 2 && b0.endsWith(":")) {
				String c0 = (String)ccomp.get(0);
				if (c0.length() != 2 || c0.charAt(0) != b0.charAt(0) || c0.charAt(1) != ':') {
					return theChild;
				}
			}
		}
		
		// cnt bounds the common-prefix scan by the shorter path.
		int cnt = (bsiz <= csiz) ? bsiz : csiz;
		int i;
		for (i = 0; i < cnt; i++) {
			if (!bcomp.get(i).equals(ccomp.get(i)))
				break;
		}
		int lcnt = i;

		// compute number of segments in base path starting at first differing
		// segment
		int remcnt = bcomp.size() - i;
		StringBuffer sb = new StringBuffer();
		// add as many ../ s as there are components to get to the common directory
		for (i = 0; i < remcnt; i++) {
			sb.append("../");
		}

		// add final path
		for (i = lcnt; i < csiz; i++) {
			sb.append(ccomp.get(i));
			// No trailing slash is added. The scheme, query and fragment are not carried into the
			// result.
			if (i != csiz - 1) {
				sb.append('/');
			}
		}

		return (sb.toString());
	}

	/**
	 * Given a String path, return a list of all components in the path,
	 * excluding the leading and trailing '/'.
	 * <P>
	 * 
	 * For example, /webMethods/projects/scissors/source/com return a list of
	 * exactly five elements, "webMethods","projects","scissors", "source" and "com".
	 */
	private static List getComponents(String s) {
		List res = new ArrayList();
		int i = 0;
		int limit = s.length();
		while (i < limit) {
			char ch = s.charAt(i);
			if (ch != '/') {
				i++;
				continue;
			}
			if (i == limit - 1)
				break;
			StringBuffer sb = new StringBuffer();
			int j = i + 1;
			// skip over consecutive forward slashes
			if (s.charAt(j) == '/') {
				i++;
				continue;
			}
			for (; j < limit && s.charAt(j) != '/'; j++)
				sb.append(s.charAt(j));
			String p = sb.toString();
			res.add(p);
			// increment counter past last element in line
			i += p.length() + 1;
		}
		return res;
	}

	/**
	 * This is a rather simplistic approach to comparing attributes in the URI class.
	 * 
	 * @param a1
	 *            the first attribute to compare
	 * @param a2
	 *            the second attribute to compare
	 * @return true if the attrs are the same or both null, false otherwise
	 */
	private static boolean compareAttr(String a1, String a2) {
		boolean out = false;
		if (a1 == null && a2 == null) {
			out = true;
		} else if ((a1 == null && a2 != null) || (a1 != null && a2 == null)) {
			out = false;
		} else {
			out = a1.equals(a2);
		}
		return out;
	}

	/**
	 * Relativizes URIs using relativizeAsText; returns the child unchanged
	 * if the result is not a valid URI.
	 */
	public static URI relativize(URI theBaseProject,
	    URI theChild) {

		// Falls back to the unchanged child when the relative text is not a valid URI.
		URI retUri = theChild;
		try {
			retUri = new URI(relativizeAsText(theBaseProject.toString(),
			    theChild.toString()));
		} catch (URISyntaxException ex) {
		}

		return retUri;
	}
	
	public static boolean isCentraSiteURL (String path)
	{
		// Matches either marker anywhere in the path.
		if (path != null && (path.indexOf(CENTRASITE_INO_DAV_PROJECT_SO) != -1
				|| path.indexOf(CENTRASITE_INO_DAV_DOC_ESI) != -1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Strips everything up to and including the first marker found. Example:
	 * ".../ServiceOrchestrator/proj/a" gives "proj/a", or "a" with skipFirstSegment.
	 */
	public static String getRelativePath (String path, String pattern, boolean skipFirstSegment)
	{
		int i;
		if (path == null) {
			return null;
		}
		String patternToMatch = null;
		String useThis = CENTRASITE_INO_DAV_PROJECT_SO;
		i = path.indexOf(CENTRASITE_INO_DAV_PROJECT_SO);

		// A marker at index 0 counts as not found here.
		if (i <= 0) {
			i = path.indexOf(CENTRASITE_INO_DAV_DOC_ESI);
			if (i >= 0)
				useThis = CENTRASITE_INO_DAV_DOC_ESI;
		}

		String res = path;
		// With a pattern, "/ws/src/a/b" and "src" give "src/a/b", or "a/b" when skipping. If the
		// pattern is absent, the whole trimmed path still gets the pattern prefix.
		if (i <= 0 && pattern != null) {
			patternToMatch = pattern;
			i = path.indexOf(pattern);
		} else
			patternToMatch = useThis;

		if (i >= 0) {
			res = path.substring(i + patternToMatch.length());
		}
		res = trimPrecedingSlash(res);

		// a caller-supplied pattern is kept as the leading segment unless segments are skipped
		if (!CENTRASITE_INO_DAV_PROJECT_SO.equals(patternToMatch)
				&& !CENTRASITE_INO_DAV_DOC_ESI.equals(patternToMatch)) {
			if (skipFirstSegment)
				return res;
			res = patternToMatch + "/" + res;
		}

		if (skipFirstSegment) {
			return skipProject(res);
		}
		else
			return res;
	}

	private static String trimPrecedingSlash(String sequence) {
		int count = 0;
		while (count < sequence.length() && sequence.charAt(count) == '/')
			count++;
		if (count > 0) {
			return sequence.substring(count);
		}
		return sequence;
	}

	/**
	 * Drops everything through the first '/'; a path without one is returned unchanged.
	 */
	private static String skipProject(String path) {
		int first = path.indexOf('/');
		if (first < 0)
			return path;
		else
			return path.substring(first + 1);
	}

}
