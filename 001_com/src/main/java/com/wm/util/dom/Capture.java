package com.wm.util.dom;

import java.util.ArrayList;
import java.util.HashMap;

/** instances of this class capture snapshots of stack-trace info at
 *	points in the executing program.
 */
public class Capture {
	/** stack trace at the time this entry was created */
	public StackTraceElement[] trace;
		
	/** optional identifying tags, meaningless to this class */
	public HashMap<String, Object> tags;

	/** all instances recorded by trace() are tracked */
	public static ArrayList<Capture> allEntries = new ArrayList<Capture>();

	//
	// static fields to control printing
	//
	
	/** max number of frames to print */
	public static int depth = 999999999;
	
	/** control how many stack frames are logged out (eg to a file).  defaults to all */
	public static void setDepth(int d) {
		depth = d;
	}	
	
	/** package-private constructor; tags are given as alternating name/value pairs */
	Capture (StackTraceElement[] trace, Object ... tags) {
		this.trace = trace;
		// Tags are read as name/value pairs, and an odd count maps the last name to null, so ("a",
		// 1, "b") gives {a=1, b=null}. Each name must be a String or the cast throws
		// ClassCastException. With no tags the map stays null.
		if (tags.length > 0) {
			this.tags = new HashMap<String, Object>();
			for (int i = 0; i < tags.length; i+=2) {
				if (i < (tags.length - 1))
					this.tags.put((String)tags[i],  tags[i+1]);
				else
					this.tags.put((String)tags[i],  null);
			}
		}
	}
	
	//
	// instance methods
	//
	
	public StringBuilder appendTrace (StringBuilder sb) {
		return appendTrace(sb, "");
	}
	
	public StringBuilder appendTrace (StringBuilder sb, String margin) {
		if (sb == null) {
			sb = new StringBuilder();
		}
		int i = 0;
		
		for (StackTraceElement e : trace) {
			i++;
			// Frames past depth are left out, so depth 3 prints only the first three frames.
			if (i > depth) break;
			sb.append(margin).append(e.toString()).append("\n");
		}
		
		return sb;
	}
	
	public StringBuilder appendTags (StringBuilder sb) {
		return appendTags(sb, "");
	}
	
	public String toString() {
		StringBuilder sb = appendTags(null);
		return appendTrace(sb).toString();
	}
	
	public StringBuilder appendTags (StringBuilder sb, String margin) {
		if (sb == null)
			sb = new StringBuilder();
		sb.append(margin).append("tags:");
		
		// With no tags the "tags:" label is written without a newline, so toString puts the first
		// frame on the same line.
		if (tags == null)
			return sb;
		
		for (String k: tags.keySet()) {
			sb.append(" ").append(k);
		}
		sb.append("\n");
		
		return sb;
	}
	
	//
	// static methods
	//
	
	public static void clear() {
		allEntries.clear();
	}
	
	/**
	 * @param entries - list of entries to be searched
	 * @param type - query type to do, "all" or "any"
	 * @param terms - terms to check for to be included in the query results
	 */
	public static ArrayList<Capture> query (ArrayList<Capture> entries, String type, Object ... terms) {
		ArrayList<Capture> result = new ArrayList<Capture>();
		
		// "all" keeps an entry only if it holds every term, so null or empty terms keep every
		// entry. "any" needs a match, so null or empty terms return nothing.
		if (type.equals("all")) {
			nextEntry:
			for (Capture c: entries) {
				HashMap<String, Object> entryTags = c.tags;
				
				if (terms != null) {
					for (Object o : terms) {
						if (entryTags == null || !entryTags.containsKey((String)o)) {
							continue nextEntry;
						}
					}
				}
				result.add(c);
			}
		}
		else if (type.equals("any")) {
			if (terms != null) {
				for (Capture c: entries) {
					HashMap<String, Object> entryTags = c.tags;
					for (Object o : terms) {
						if (entryTags != null && entryTags.containsKey((String)o)) {
							result.add(c);
							break;
						}
					}
				}
			}
		}
		
		else {
			throw new RuntimeException("unknown query type:" + type);
		}
		
		return result;
	}

	public static ArrayList<Capture> queryAll (String type, Object ... terms) {
		return query(allEntries, type, terms);
		
	}
	
	/** records the current stack trace with the given tags */
	public static void trace (Object ... tags) {
 		StackTraceElement[] t = Thread.currentThread().getStackTrace();
		Capture c = new Capture(t, tags);
		// Entries accumulate here until clear() is called.
		allEntries.add(c);
	}
}
