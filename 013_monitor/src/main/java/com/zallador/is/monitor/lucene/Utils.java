/*
 * Static helpers shared by the Lucene monitor module. They convert stored Serializable values,
 * split and join text lines, rewrite field names and data values into a restricted character set,
 * read metadata and timestamps back through LuceneManager searches, and hash a directory tree. A
 * logging layer is also here: logInternalEvent feeds logToServerLog, which writes through
 * JournalLogger when ConfigManager reports embedded mode and otherwise falls back to
 * logToModuleLog on System.out or System.err. Level checks in isLogLevel use
 * getLuceneModuleLogLevel, whose result is kept in SimpleCacheMap after it is first computed. The
 * module-log path has its own gate in staticLogLevel.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.MonitorState;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.lucene.resource.RecordLayout;
import com.zallador.is.monitor.lucene.search.SearchRequest;
import com.zallador.is.monitor.resources.LuceneMonitorMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.codecs.Codec;
import org.apache.lucene.codecs.PostingsFormat;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.NamedSPILoader;

public class Utils implements Constants {
	
	/**
	 * getBundle instantiates this class reflectively on every lookup, so each message fetch builds
	 * a fresh bundle object. processorErrorMessage falls back to its simple name when that
	 * instantiation fails.
	 */
	private static Class bundleClass = LuceneMonitorMsgBundle.class;
	
	/**
	 * While this is null, isStaticLogged returns false, so the module log prints nothing.
	 * setModuleStaticLogLevel assigns it, and so does the first call to getModuleStaticLogLevel,
	 * which sets it to INFO.
	 */
	private static EventType staticLogLevel = null;
	
	/**
	 * A null input gives an empty list and skips the terminator check. A trailing terminator adds
	 * no empty last element, but adjacent terminators do. For "a\nb\n": pos 1 adds "a" and start
	 * becomes 2; pos 3 adds "b" and start becomes 4; then pos is -1 and start equals the length,
	 * so the result is [a, b]. For "a\n\nb" the result is [a, "", b].
	 */
	public static ArrayList<String> toLineArray(String lines, String terminator) {
        ArrayList<String> lineArray = new ArrayList<String>();

        if (lines != null) {
            if (terminator == null) {
                throw new IllegalArgumentException("'terminator' is a required field.");
            }

            int start = 0;
            int pos = 0;
            do {
                pos = lines.indexOf(terminator, start);

                if (pos >= 0) {
                    lineArray.add(lines.substring(start, pos));
                    // The whole terminator is skipped, so a multi-character terminator such as
                    // "\r\n" does not leak into the next line.
                    start = pos + terminator.length();
                }
                else if (start < lines.length()) {
                    lineArray.add(lines.substring(start));
                }
            } while (pos >= 0);
        }

        return lineArray;
	}

	/**
	 * The terminator follows every line, including the last. So ["a","b"] with "\n" gives
	 * "a\nb\n", which toLineArray splits back into the same two lines. A null list gives "", and a
	 * null element is written as "null" by StringBuilder.
	 */
	public static String fromLineArray(List<String> lines, String terminator) {
        StringBuilder sb = new StringBuilder();

        if (lines != null) {
            if (terminator == null) {
                throw new IllegalArgumentException("'terminator' is a required field.");
            }

            for (String line : lines) {
                sb.append(line).append(terminator);
            }
        }

        return sb.toString();
	}

	/**
	 * Null gives 0 and an Integer is unboxed directly. Anything else is parsed from its
	 * toString(), so "1.5", or a Long beyond int range, throws NumberFormatException.
	 */
	public static int toIntValue(Serializable ser, int... radix) {
        int val = 0;

        if (ser != null) {
            if (ser instanceof Integer) val = (Integer)ser;
            else val = Integer.parseInt(ser.toString());
        }

        return val;
	}

	/**
	 * Only a Long is unboxed. An Integer or String goes through toString() and Long.parseLong, and
	 * null gives 0.
	 */
	public static long toLongValue(Serializable ser, int... radix) {
        long val = 0;

        if (ser != null) {
            if (ser instanceof Long) val = (Long)ser;
            else val = Long.parseLong(ser.toString());
        }

        return val;
	}

	/**
	 * Non-Double input is parsed from text, so forms like "1e3" are accepted. Null gives 0.
	 */
	public static double toDoubleValue(Serializable ser, int... radix) {
        double val = 0;

        if (ser != null) {
            if (ser instanceof Double) val = (Double)ser;
            else val = Double.parseDouble(ser.toString());
        }

        return val;
	}

	/**
	 * Non-Float input is parsed from its toString(), and null gives 0.
	 */
	public static float toFloatValue(Serializable ser) {
        float val = 0;

        if (ser != null) {
            if (ser instanceof Float) val = (Float)ser;
            else val = Float.parseFloat(ser.toString());
        }

        return val;
	}

	/**
	 * Null stays null rather than becoming the text "null".
	 */
	public static String toStringValue(Serializable ser) {
	    String val = null;

	    if (ser != null) {
	        val = ser.toString();
	    }

	    return val;
	}

	/**
	 * Returns the most recent metadata ISearchResult instance for
	 * the given resource type and path.
	 *
	 * @param	resource
	 *			The resource with event records of interest.
	 *
	 * @return	The most recent metadata record written for that
	 *			event file.  If no metadata record exists, null
	 *			is returned.
	 */
	public static ISearchResult loadMetadata(Resource resource) {
		// The category overload is called with onlyLast true, so it returns at most one record.
		// That record is returned only if its stored "path" equals this resource's path. Otherwise
		// the result is null, even if older metadata for this path exists.
		ISearchResult theSR = null;

		if (resource != null) {
			Collection<ISearchResult> catResults = loadMetadata(resource.getResourceCategory(), true);

			if (catResults.size() > 0) {
				for (ISearchResult sr : catResults) {
					if (resource.getPath().equals(sr.getStringValue("path"))) {
						theSR = sr;
						break;
					}
				}
			}
		}

		return theSR;
	}

	/**
	 * Returns all metadata ISearchResult instances for the
	 * given log resource.
	 *
	 * @param	resourceCat
	 *			The type of resource.
	 *
	 * @param	onlyLast
	 *			When set to true, only the most recent metadata instance
	 *			for the specified resource type is returned.
	 *
	 * @return	Metadata record(s), or an empty collection if no metadata
	 *			records were found for the specified log type.
	 */
	public static Collection<ISearchResult> loadMetadata(ResourceCategory resourceCat, boolean onlyLast) {
		// The search returns documents whose "cat" is the METADATA category and whose "name" is
		// the requested category. They are sorted on "ts" as a long with reverse set, so the
		// newest comes first. The result count is capped by LuceneManager's maximum.
		Collection<ISearchResult> srColl = new ArrayList<ISearchResult>();

		if (resourceCat != null) {
			try {
				Query metaQ = new TermQuery(new Term("cat", ResourceCategory.METADATA.getCat()));
				Query catQ = new TermQuery(new Term("name", resourceCat.getCat()));
				BooleanQuery searchQuery = new BooleanQuery.Builder().add(metaQ, BooleanClause.Occur.MUST).add(catQ, BooleanClause.Occur.MUST).build();

				Sort sort = new Sort(new SortField("ts", SortField.Type.LONG, true /* reverse */));
				SearchRequest request = new SearchRequest(searchQuery, sort, LuceneManager.instance().getMaxResults(), false);
				ISearchResults results = LuceneManager.instance().search(request);

				// The finally block closes the results even when iteration throws.
				try {
					ISearchResult sr = null;
					if (results != null) {
						Iterator<ISearchResult> it = results.iterator();

						while (it.hasNext()) {
							sr = it.next();

							// With onlyLast, records lacking a stored "last" property are passed
							// over, and the loop stops at the first record that has one.
							if (onlyLast) {
								Serializable last = sr.getStoredProps().get("last");
								if (last != null) {
									srColl.add(sr);
									break;
								}
							}
							else {
								srColl.add(sr);
							}
						}
					}
				}
				finally {
					if (results != null) {
						results.close();
					}
				}
			}
			catch (Exception e) {
				// A failure is logged as an error rather than thrown, and whatever was collected
				// before it is still returned.
				MonitorException me = new MonitorException("45.63", new Object[] { resourceCat.getCat(), e.getMessage() }, e);
				logInternalEvent(EventType.ERROR, null, me);
			}

			// An empty outcome, whether from no matches or from a failure, is reported at DEBUG
			// with the category name.
			if (srColl.size() == 0) {
				logInternalEvent(EventType.DEBUG, null, "45.29", new Object[] { resourceCat.getCat() });
			}
		}

		return srColl;
	}

	/**
	 * Letters and digits (Character.isLetterOrDigit, so non-ASCII letters too), '.' and ':' are
	 * kept. The listed punctuation becomes word tokens, and every other character becomes '_', so
	 * an existing '_' maps to itself. For example "a b$" becomes "a_space_b_dollar_". A null name
	 * throws a RuntimeException, while an empty name returns null.
	 */
	public static String validateFieldName(String name, boolean cleanse) throws MonitorException {
		if (name == null) {
			throw new RuntimeException("Field name must not be null.");
		}

		String clean = null;
		int len = name.length();

		if (len > 0) {
			int idx = 0;
			StringBuilder sb = new StringBuilder();
			char ch;

			do {
				ch = name.charAt(idx++);

				if (Character.isLetterOrDigit(ch)) {
					sb.append(ch);
					continue;
				}

				switch (ch) {
					case '$' :
						sb.append("_dollar_");
						break;
		
					case '=' :
						sb.append("_equals_");
						break;
		
					case ' ' :
						sb.append("_space_");
						break;
		
					case '-' :
						sb.append("_dash_");
						break;
		
					case '+' :
						sb.append("_plus_");
						break;
		
					case '.' :
					case ':' :
						sb.append(ch);
						break;
		
					case '[' :
					case ']' :
						sb.append("_bracket_");
						break;
		
					case '(' :
					case ')' :
						sb.append("_paren_");
						break;
		
					case '{' :
					case '}' :
						sb.append("_brace_");
						break;
		
					case ',' :
						sb.append("_comma_");
						break;
		
					default :
						sb.append('_');
						break;
				}
			} while (idx < len );

			clean = sb.toString();
			// When the name changed, cleanse false rejects it with MonitorException "45.94".
			// Cleanse true returns the rewritten form.
			if (!clean.equals(name)) {
				if (!cleanse) {
					MonitorException me = new MonitorException("45.94", new Object[] { name, "[ '.', ':', '_' ]" });
					throw me;
				}

				// The TRACE check runs first so the String.format work is skipped unless that
				// level is enabled.
				if (isLogLevel(EventType.TRACE)) {
					logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String.format("Utils.validateField(%s, true) returns: %s", name, clean) });
				}
			}
		}

		return clean;
	}

	/**
	 * Only '=', '^', '|' and '~' are replaced; every other character, including spaces, is kept.
	 * For example "a|b" becomes "a_bar_b". '~' is also the separator convertCollectionToString
	 * writes between elements. A null serVal returns "" rather than null.
	 */
	public static String cleanDataForDelimiters(String field, Serializable serVal, boolean cleanse) throws MonitorException {
		String clean = "";

		if (serVal != null) {
			String data = serVal.toString();

			int len = (data == null) ? 0 : data.length();

			if (len > 0) {
				int idx = 0;
				StringBuilder sb = new StringBuilder();
				char ch;

				do {
					ch = data.charAt(idx++);

					if (Character.isLetterOrDigit(ch)) {
						sb.append(ch);
						continue;
					}
					else if (Character.isLetterOrDigit(ch)) {
						sb.append(ch);
						continue;
					}

					switch (ch) {
						case '=' :
							sb.append("_equals_");
							break;
			
						case '^' :
							sb.append("_carat_");
							break;
			
						case '|' :
							sb.append("_bar_");
							break;
			
						case '~' :
							sb.append("_tilde_");
							break;
			
						default :
							sb.append(ch);
							break;
					}
				} while (idx < len );
	
				clean = sb.toString();
				// If anything was replaced and cleanse is false, MonitorException "45.93" is
				// thrown with the original data.
				if (!clean.equals(data)) {
					if (!cleanse) {
						MonitorException me = new MonitorException("45.93", new Object[] { data, Character.valueOf('|'), Character.valueOf('^') } );
						throw me;
					}

					if (isLogLevel(EventType.TRACE)) {
						logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String.format("Utils.validateField(%s, true) returns: %s", data, clean) });
					}
				}
			}
		}

		return clean;
	}

	/**
	 * A null throwable yields an empty string.
	 */
	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		if (t != null) {
			t.printStackTrace(pw);
		}

		return sw.toString();
	}

	/**
	 * Everything up to and including the first '.' is dropped and the rest is parsed, so "45.9998"
	 * gives 9998. A key with no dot is parsed whole. A key like "45.1.2" leaves "1.2" and throws
	 * NumberFormatException.
	 */
	private static int getJustTheMsgCode(String bundleKey) {
		int idx = bundleKey.indexOf('.');

		if (idx > -1) {
			bundleKey = bundleKey.substring(idx+1);
		}

		return Integer.parseInt(bundleKey);
	}
	
    /**
     * The key itself is returned when the bundle is null, the key is missing, or formatting
     * throws. With null params the raw pattern is returned unformatted, so any placeholders stay
     * as written.
     */
    public static String getString(ResourceBundle bundle, String key, Object[] params) {
        try {
            if (bundle == null) {
                return key;
            }

            String msg = null;

            try {
                msg = bundle.getString(key);
            } catch (MissingResourceException mre) {
                return key;
            }

            if (msg == null) {
                return key;
            }
            if (params == null) {
                return msg;
            }

            MessageFormat mf = new MessageFormat(msg);

            mf.applyPattern(msg);
            return mf.format(params).toString();
        } catch (Exception e) {
        }
        return key;
    }

	/**
	 * Null or empty data is returned unchanged. Longer data is cut to maxLen and the cut is logged
	 * at TRACE, e.g. "abcdef" with maxLen 4 gives "abcd" and logs size 6. A negative maxLen makes
	 * substring throw.
	 */
	public static String clean(String field, String data, int maxLen) {
		String clean = null;

		if (StringUtils.isEmpty(data)) {
			clean = data;
		}
		else {
			int sz = data.length();
			int len = Math.min(maxLen, sz);

			clean = data.substring(0, len);
			if (len != sz) {
				logInternalEvent(EventType.TRACE, null, "45.28", new Object[] { field, sz, maxLen, data });
			}
		}

		return clean;
	}

    public static ResourceLine resolveDelimitedLine(RecordLayout layout, String line) {
        return null;
    }

    public static ResourceLine resolveFixedLine(RecordLayout layout, String line) {
        return null;
    }

    /**
     * The path is taken from the server configuration property, then the environment variable,
     * then java.io.tmpdir; the exception is reached only if all three are empty. A path that does
     * not exist is only reported on System.err, and the File is still returned.
     */
    public static File getHomeDir() {
		String path = Config.getProperty("watt.server.homeDir");

		if (StringUtils.isEmpty(path)) {
			path = System.getenv("WATT_SERVER_HOME_DIR");
		}

		if (StringUtils.isEmpty(path)) {
			path = System.getProperty("java.io.tmpdir");
		}

		if (StringUtils.isEmpty(path)) {
			throw new IllegalArgumentException(String.format("Can't locate default installation path without %s env var or %s Java sys property value", "WATT_SERVER_HOME_DIR", "watt.server.homeDir"));
		}

		File homeDir = new File(path);
		if (!homeDir.exists()) {
			String msg = String.format("Designated installation path (%s) does not exist. (This value is provided by env var '%s' or Java System property '%s')", homeDir.getAbsolutePath(), "WATT_SERVER_HOME_DIR", "watt.server.homeDir");
			System.err.println(msg);
		}

		return homeDir;
    }

	/**
	 * This looks up the message without formatting it. On any failure, including a null key, it
	 * writes to System.err and returns the key.
	 */
	public static String getMessage(String bundleMsg) {
		String localizedMessage = bundleMsg;

		try {
			localizedMessage = getBundle().getString(bundleMsg);
		}
		catch(Exception e) {
			System.err.println(String.format("IS Statistics Data Collector is unable to retrieve '%s' message key from its resource bundle. Details: %s", bundleMsg, e.getMessage()));
		}

		return localizedMessage;
	}

	/**
	 * A call with a single String argument binds to the fixed-arity overload above, not this one.
	 * A null key is returned without a lookup, and a found pattern is filled in with
	 * MessageFormat.format.
	 */
	public static String getMessage(String bundleMsgKey, Object... args) {
		String localizedMessage = bundleMsgKey;

		if (bundleMsgKey != null) {
			try {
				String bundleMsg = getBundle().getString(bundleMsgKey);

				if (bundleMsg != null) {
					// format the pattern with the parameters
					localizedMessage = MessageFormat.format(bundleMsg, args);
				}
			}
			catch(Exception e) {
				System.err.println(String.format("IS Statistics Data Collector is unable to retrieve '%s' message key from its resource bundle. Details: %s", bundleMsgKey, e.getMessage()));
			}
		}

		return localizedMessage;
	}

	/**
	 * A null eventType drops the message. Otherwise it goes to logToServerLog with no throwable.
	 */
	public static void logInternalEvent(EventType eventType, Resource<?> resource, String bundleMsg, Object... objectInBundleMsg) {
		if (eventType != null) {
			logToServerLog(bundleMsg, eventType, null, objectInBundleMsg);
		}
	}

	/**
	 * A MonitorException is logged under its own bundle key and substitutions. Any other throwable
	 * goes through the generic overload under key "45.9998".
	 */
	public static void logInternalEvent(EventType eventType, Resource<?> resource, Throwable t) {
		if (eventType != null) {
			if (t instanceof MonitorException) {
				MonitorException me = (MonitorException) t;

				logToServerLog(me.getBundleKey(), eventType, t, me.getSubs());
			}
			else {
				logToServerLog(eventType, t);
			}
		}
	}

	/**
	 * In embedded mode the numeric part of the key is passed to the JournalLogger method for the
	 * level, and any stack trace follows as a separate debug entry under code 9998. Otherwise
	 * output goes to logToModuleLog. Every exception, including the one a null level causes in the
	 * switch, is swallowed and printed only when the level is TRACE, so logging never throws to
	 * the caller.
	 */
	public static void logToServerLog(String bundleMsg, EventType level, Throwable t, Object... subs) {
		try {
			if (ConfigManager.isRunningEmbedded()) {
				switch (level) {
					case FATAL :
						JournalLogger.logCritical(getJustTheMsgCode(bundleMsg), 45, subs);
						if (t != null) {
							String str = stackTraceToString(t);
							JournalLogger.logDebugPlus(4, 9998, 45, str);
						}
						break;

					case ERROR :
						JournalLogger.logError(getJustTheMsgCode(bundleMsg), 45, subs);
						if (t != null) {
							String str = stackTraceToString(t);
							JournalLogger.logDebugPlus(4, 9998, 45, str);
						}
						break;

					case WARN :
						JournalLogger.logWarning(getJustTheMsgCode(bundleMsg), 45, subs);
						if (t != null) {
							String str = stackTraceToString(t);
							JournalLogger.logDebugPlus(4, 9998, 45, str);
						}
						break;

					case INFO :
						JournalLogger.logInfo(getJustTheMsgCode(bundleMsg), 45, subs);
						if (t != null) {
							String str = stackTraceToString(t);
							JournalLogger.logDebugPlus(4, 9998, 45, str);
						}
						break;

					case DEBUG :
						JournalLogger.logDebugPlus(getJustTheMsgCode(bundleMsg), 45, subs);
						if (t != null) {
							String str = stackTraceToString(t);
							JournalLogger.logDebugPlus(4, 9998, 45, str);
						}
						break;

					// TRACE uses the logDebugPlus form with an explicit first argument of 6 for
					// both the message and the stack trace.
					case TRACE :
						JournalLogger.logDebugPlus(6, getJustTheMsgCode(bundleMsg), 45, subs);
						if (t != null) {
							String str = stackTraceToString(t);
							JournalLogger.logDebugPlus(6, 9998, 45, str);
						}
				}
			}
			else {
				logToModuleLog(bundleMsg, level, t, subs);
			}
		}
		catch (Exception e) {
			if (level == EventType.TRACE) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The message code is fixed at 9998 and the throwable's localized message is the only
	 * substitution, with its full stack trace logged after it. TRACE here passes 5 rather than the
	 * 6 used by the other overload.
	 */
	public static void logToServerLog(EventType level, Throwable t) {
		try {
			if (ConfigManager.isRunningEmbedded()) {
				String str = stackTraceToString(t);

				switch (level) {
					case FATAL :
						JournalLogger.logCritical(getJustTheMsgCode("45.9998"), 45, t.getLocalizedMessage());
						JournalLogger.logDebugPlus(4, 9998, 45, str);
						break;

					case ERROR :
						JournalLogger.logError(getJustTheMsgCode("45.9998"), 45, t.getLocalizedMessage());
						JournalLogger.logDebugPlus(4, 9998, 45, str);
						break;

					case WARN :
						JournalLogger.logWarning(getJustTheMsgCode("45.9998"), 45, t.getLocalizedMessage());
						JournalLogger.logDebugPlus(4, 9998, 45, str);
						break;

					case INFO :
						JournalLogger.logInfo(getJustTheMsgCode("45.9998"), 45, t.getLocalizedMessage());
						JournalLogger.logDebugPlus(4, 9998, 45, str);
						break;

					case DEBUG :
						JournalLogger.logDebugPlus(getJustTheMsgCode("45.9998"), 45, t.getLocalizedMessage());
						JournalLogger.logDebugPlus(4, 9998, 45, str);
						break;

					case TRACE :
						JournalLogger.logDebugPlus(5, getJustTheMsgCode("45.9998"), 45, t.getLocalizedMessage());
						JournalLogger.logDebugPlus(5, 9998, 45, str);
				}
			}
			else {
				logToModuleLog(level, t);
			}
		}
		catch (Exception e) {
			if (level == EventType.TRACE) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This prints nothing unless staticLogLevel is set and permits the level. The text is built by
	 * JournalLogger.getString from a new bundle instance. Levels whose ordinal comes before INFO's
	 * go to System.err, the rest to System.out. The throwable is not printed here.
	 */
	private static void logToModuleLog(String bundleMsg, EventType level, Throwable t, Object... subs)  {
		if (isStaticLogged(level)) {
			try {
				String msg = JournalLogger.getString(getBundle(), bundleMsg, subs);

				if (StringUtils.isNotEmpty(msg)) {
					String line = String.format("%s [%s] %s", new Date(), level.name(), msg);
					if (level.ordinal() < EventType.INFO.ordinal()) {
						System.err.println(line);
					}
					else {
						System.out.println(line);
					}
				}
				else {
					System.err.println(" @@@@@ message empty!");
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The line holds the throwable's class name and message. A stack trace is added only for lines
	 * sent to System.err, and only when isLogLevel(TRACE) holds.
	 */
	private static void logToModuleLog(EventType level, Throwable t)  {
		if (isStaticLogged(level)) {
			String line = String.format("%s [%s] %s %s", new Date(), level.name(), t.getClass().getName(), t.getMessage());

			if (level.ordinal() < EventType.INFO.ordinal()) {
				System.err.println(line);
				if (isLogLevel(EventType.TRACE)) {
					System.err.println(stackTraceToString(t));
				}
			}
			else {
				System.out.println(line);
			}
		}
	}

	/**
	 * The code is zero-padded to four digits, so key "45.63" gives the prefix "[ISS.0045.0063] "
	 * followed by the formatted bundle text. Only reflective bundle failures are caught, so a key
	 * with a non-numeric code throws NumberFormatException out of this method.
	 */
	public static String processorErrorMessage(String bundleKey, Object[] subs) {
		String message = null;

		try {
			StringBuilder sb = new StringBuilder();
			int ikey = getJustTheMsgCode(bundleKey);

			message = sb.append(String.format("[ISS.%04d.%04d] ", 45, ikey)).append(getString(getBundle(), bundleKey, subs)).toString();
		}
		catch (InstantiationException | IllegalAccessException e) {
			message = bundleClass.getSimpleName() + ':' + bundleKey;
			logToServerLog("45.9998", EventType.ERROR, e);
		}

		return message;
	}

	/**
	 * The level starts at INFO. While SimpleCacheMap holds an EventType under this domain key,
	 * that value is returned without rereading settings. Otherwise it is computed from the server
	 * log settings in embedded mode, or from getModuleStaticLogLevel outside it (which also sets
	 * staticLogLevel to INFO if unset), and then stored.
	 */
	public static EventType getLuceneModuleLogLevel() {
		EventType moduleLogLevel = EventType.INFO;
		String key = "getLuceneModuleLogLevel";
		String domainKey = SimpleCacheMap.makeDomainKey(Utils.class, key);

		Object cachedObj = SimpleCacheMap.instance().getValue(domainKey);
		if (cachedObj instanceof EventType) {
			moduleLogLevel = (EventType) cachedObj;
		}
		else {
			SimpleCacheMap.instance().lockForUpdate(domainKey);

			if (ConfigManager.isRunningEmbedded()) {
				String level = null;
				Values data = new Values();

				JournalLogger.getSettings(new Values(), data, Locale.getDefault());
				// component values are in an array keyed by "Components"
				Values compoV = ((Values[])new IDataMap(data).get("Components"))[0];
				IDataMap comMap = new IDataMap(compoV.getIData());
				Values[] fv = (Values[]) comMap.get("Facs");
				for (Values v : fv) {
					if (new IDataMap(v.getIData()).get("FacCode").equals("0045")) {
						level = new IDataMap(v.getIData()).getAsString("Threshold");
						break;
					}
				}

				if (level != null) {
					try {
						// The threshold text is upper-cased to match an EventType constant name. A
						// name with no matching constant throws, which is logged at TRACE and
						// leaves the level at INFO.
						EventType et = EventType.valueOf(level.toUpperCase());
						if (et != null) {
							moduleLogLevel = et;
						}
					}
					catch (Exception e) {
						logToServerLog("45.9999", EventType.TRACE, e, String.format(" Unsupported server log facility level for facility 0045: %s", level));
					}
				}
			}
			else {
				moduleLogLevel = getModuleStaticLogLevel();
			}

			SimpleCacheMap.instance().putValue(domainKey, moduleLogLevel);
		}

		return moduleLogLevel;
	}

	/**
	 * A type passes when its ordinal is at or below the module level's ordinal. For example, with
	 * the level at INFO, INFO and every earlier constant pass. Null never passes.
	 */
	public static boolean isLogLevel(EventType eventType) {
		if (eventType == null) {
			return false;
		}

		return (eventType.ordinal() <= getLuceneModuleLogLevel().ordinal());
	}

	/**
	 * Each call makes a new instance via newInstance, which needs an accessible no-argument
	 * constructor. Reflection failures propagate to callers, which catch them.
	 */
	private static ResourceBundle getBundle() throws IllegalAccessException, InstantiationException {
		return (ResourceBundle) bundleClass.newInstance();
	}

	/**
	 * Null is ignored, so once a level is set the module log cannot be returned to the silent null
	 * state through this method.
	 */
	public static void setModuleStaticLogLevel(EventType eventType) {
		if (eventType != null) {
			staticLogLevel = eventType;
		}
	}

	public static EventType getModuleStaticLogLevel() {
		if (staticLogLevel == null) {
			staticLogLevel = EventType.INFO;
		}

		return staticLogLevel;
	}

	private static boolean isStaticLogged(EventType eventType) {
		if (staticLogLevel != null) {
			return (eventType.ordinal() <= staticLogLevel.ordinal());
		}
		else {
			// when no level set, nothing ever logged
			return false;
		}
	}

	/**
	 * Keys are scanned in the map's iteration order and the first case-insensitive match wins, so
	 * with both "Name" and "NAME" present the result depends on that order. Removal happens only
	 * when the matched value is non-null; a key mapped to null yields null and stays in the map.
	 */
	public static Object getCaseInsensitiveMatch(String matchKey, Map<String,?> values, boolean removeIt) {
		Object matchValue = null;
		String caseMatchKey = null;

		if ((matchKey != null) && (values != null)) {
			for (String key : values.keySet()) {
				if (matchKey.equalsIgnoreCase(key)) {
					caseMatchKey = key;
					matchValue = values.get(key);
					break;
				}
			}
		}

		if ((matchValue != null) && removeIt) {
			values.remove(caseMatchKey);
		}

		return matchValue;
	}

	/**
	 * Unlike the map variant, removal depends only on whether a key matched. A null key or set
	 * gives false.
	 */
	public static boolean getCaseInsensitiveMatch(String matchKey, Set<String> values, boolean removeIt) {
		boolean matched = false;
		String caseMatchKey = null;

		if ((matchKey != null) && (values != null)) {
			for (String key : values) {
				if (matchKey.equalsIgnoreCase(key)) {
					caseMatchKey = key;
					break;
				}
			}

			matched = (caseMatchKey != null);
			if (matched && removeIt) {
				values.remove(caseMatchKey);
			}

			return matched;
		}

		return matched;
	}

	/**
	 * The SPI registries for PostingsFormat and Codec are read through the given loader, or
	 * through this class's loader when null, and failures are ignored. Each service/implementation
	 * pair is then loaded with initialization, and the result reports whether the implementation
	 * is assignable to the service along with both classloaders. Output goes to System.err or the
	 * server log depending on logToConsole. Every Throwable is caught inside the method.
	 */
	public static void luceneCodecDiagnostic(ClassLoader classLoader, boolean logToConsole) {
		Codec defaultCodec = null;
		try {
			try {
				// make sure we're passing in the correct classloader and not deferring to default
				ClassLoader loader = null;
				if (classLoader == null) {
					loader = Utils.class.getClassLoader();
				}
				else {
					loader = classLoader;
				}
	
				// read in SPI service registry
				try {
					new NamedSPILoader<PostingsFormat>(PostingsFormat.class, loader);
				}
				catch (Exception e) {
					// swallow
				}
		
				try {
					new NamedSPILoader<Codec>(Codec.class, loader);
				}
				catch (Exception e) {
					// swallow
				}
		
				// service and implementation class pairs to check
				String[][] luceneClasses = { { "org.apache.lucene.codecs.Codec",  
							       				   "org.apache.lucene.codecs.lucene87.Lucene87Codec"
							           		     } };

				int idx = 0;
				for (String[] servicePair : luceneClasses) {
					String serviceName = servicePair[0];
					String implName = servicePair[1];
					String msg = null;
		
					try {
						// The array has two slots: index 0 holds the service class and index 1 the
						// implementation.
						Class[] classes = new Class[servicePair.length];
		
						msg = String.format("Loading impl (%s) for service (%s) via %s", implName, serviceName, loader);
						if (logToConsole) {
							System.err.println(msg);
						}
						else {
							logToServerLog("45.9999", EventType.TRACE, null, msg);
						}
		
						classes[0] = Class.forName(serviceName, true, loader);
						classes[1] = Class.forName(implName, true, loader);
		
						msg = String.format("Implementatation CL(%s) is assignable to service CL(%s)? %s", classes[1].getClassLoader(), classes[0].getClassLoader(), Boolean.valueOf(classes[0].isAssignableFrom(classes[1])));
						if (logToConsole) {
							System.err.println(msg);
						}
						else {
							logToServerLog("45.9999", EventType.DEBUG, null, msg);
						}
					}
					catch(Throwable t) {
						// A failure on one pair is reported with its cause's message, if any, and
						// the loop moves on to the next pair.
						Throwable cause = t.getCause();
		
						if (cause != null) {
							msg = String.format("Exception %s: %s,  Cause? %s", msg, t.getMessage(), cause.getMessage());
						}
						else {
							msg = String.format("Exception %s: %s", msg, t.getMessage());
						}
		
						if (logToConsole) {
							System.err.println(msg + "\t" + stackTraceToString(t));
						}
						else {
							logToServerLog("45.9998", EventType.TRACE, null, msg);
							logToServerLog("45.9998", EventType.TRACE, t, stackTraceToString(t));
						}
					}
				}
	
				defaultCodec = Codec.getDefault();
			}
			catch (Throwable t) {
				String msg = null;
	
				Throwable cause = t.getCause();
				if (cause != null) {
					msg = String.format("Exception getting Lucene Codec: %s,  Cause? %s", t.getMessage(), cause.getMessage());
				}
				else {
					msg = String.format("Exception getting Lucene Codec: %s", t.getMessage());
				}
	
				logToServerLog("45.9998", EventType.TRACE, null, msg);
				logToServerLog("45.9998", EventType.TRACE, t, stackTraceToString(t));
			}
	
			// When Codec.getDefault could not be obtained, this class's own loader is reported in
			// place of the codec's loader.
			if (logToConsole) {
				System.err.println(String.format("Current Codec for is-lucene-monitor module via Classloader:( %s) is: '%s'", (defaultCodec == null) ? Utils.class.getClassLoader() : defaultCodec.getClass().getClassLoader(), defaultCodec));
			}
			else {
				logToServerLog("45.9999", EventType.DEBUG, null, String.format("Current Codec for is-lucene-monitor module via Classloader:( %s) is: '%s'", (defaultCodec == null) ? Utils.class.getClassLoader() : defaultCodec.getClass().getClassLoader(), defaultCodec));
			}
		}
		catch (Throwable t) {
			try {
				String msg = String.format("Error while inspecting Lucene's Codec setting.  Codec was loaded by classloader: %s", Codec.class.getClassLoader());
				if (logToConsole) {
					System.err.println(msg);
					t.printStackTrace();
				}
				else if (isLogLevel(EventType.DEBUG)) {
					MonitorException me = new MonitorException(msg, t);
					logInternalEvent(EventType.DEBUG, null, me);
				}
			}
			catch (Exception e) {
				if (isLogLevel(EventType.DEBUG)) {
					System.err.println("A caught exception occurred while inspecting the Lucene codec settings");
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * Lets us know whether the object is likely to be a
	 * collection like thing... a Map, a Set, a List
	 */
	public static boolean isCollection(Object obj) {
		// Only Map, List and Set instances count. Other Collection types such as a Queue, and
		// null, give false.
		boolean collection = false;

		if (obj != null) {
			Class clazz = obj.getClass();

            collection = (Map.class.isAssignableFrom(clazz) || List.class.isAssignableFrom(clazz) || Set.class.isAssignableFrom(clazz));
        }

		return collection;
	}

	/*
	 * Convert a collection to a String, ... this could be a Map, Set, List, etc...
	 */
	public static final String convertCollectionToString(Object objColl) {
		// Map entries are written as key=value and elements are joined by '~'. A value that is
		// itself a Collection is flattened recursively without its key, so {a=1, b=[x, y]} gives
		// "a=1~x~y". A nested Map is not a Collection and is written through its toString(). A
		// null element in a Set or List throws NullPointerException. Any other object becomes
		// "className=toString", and null gives "".
		StringBuilder sb = new StringBuilder();
		int sz = 0;

		if (objColl != null) {
			if (objColl instanceof Map) {
				Map map = (Map) objColl;
				sz = map.size();

				Object v;
				for (Object key : map.keySet()) {
					// sz counts down before each separator check, so '~' is written between
					// elements but not after the last one.
					--sz;
					v = map.get(key);
					if (v instanceof Collection) {
						sb.append(convertCollectionToString(v));
					}
					else {
						sb.append(key).append('=').append(v);
					}

					if (sz > 0) {
						sb.append('~');
					}
				}
			}
			else if (objColl instanceof Set) {
				Set set = (Set) objColl;
				sz = set.size();

				for (Object v : set) {
					--sz;
					if (v instanceof Collection) {
						sb.append(convertCollectionToString(v));
					}
					else {
						sb.append(v.toString());
					}

					if (sz > 0) {
						sb.append('~');
					}
				}
			}
			else if (objColl instanceof List) {
				List list = (List) objColl;
				sz = list.size();

				for (Object o : list) {
					--sz;
					if (o instanceof Collection) {
						sb.append(convertCollectionToString(o));
					}
					else {
						sb.append(o.toString());
					}

					if (sz > 0) {
						sb.append('~');
					}
				}
			}
			else {
				sb.append(objColl.getClass().getName()).append('=').append(objColl.toString());
			}
		}

		return sb.toString();
	}

	/**
	 * Integer division truncates, so 1,572,864 bytes gives 1. Zero or negative input gives 0.
	 */
	public static int bytestoMegabytes(long bytes) {
		int mb = 0;

		if (bytes > 0) {
			mb = (int)(bytes/(1024*1024));
		}

		return mb;
	}

	public static long secondsToMilliseconds(int seconds) {
		// Widening to long before multiplying keeps large inputs from overflowing int. For
		// example, 3,000,000 seconds gives 3,000,000,000 ms, which is beyond int range.
		return (long) seconds * 1000;
	}

	/**
	 * The hashed text is each ancestor directory's name and File.length(), followed by every
	 * file's absolute path and length under theDir. It is MD5-digested and printed in hex. Since
	 * BigInteger drops leading zeros, the result can be shorter than 32 characters. Null or a
	 * non-directory gives null. Adding, removing, renaming or resizing any file changes the hash.
	 */
	public static String createDirectoryHash(File theDir) throws NoSuchAlgorithmException {
		String hash = null;
		StringBuilder sb = new StringBuilder();

		if (theDir != null) {
			if (theDir.isDirectory()) {
				// append the names and sizes of all parent directories
				File parentFile = null;
				File dir = theDir;
				do {
					parentFile = dir.getParentFile();
					if (parentFile != null) {
						sb.append(parentFile.getName()).append(parentFile.length());
						dir = parentFile;
					}
				} while (parentFile != null);

				// use recursion to add in the contents of folder and sub-folders
				sb.append(createDirContents(theDir));

				// getBytes() uses the platform default charset, so the same tree can hash
				// differently under different default encodings.
				byte[] bytes = DigestUtils.digest(MessageDigest.getInstance("MD5"), sb.toString().getBytes());
				hash = String.format("%x", new BigInteger(1,bytes));
			}
		}

		return hash;
	}

	public static boolean isValidMonitorState(MonitorState monitorState, MonitorState... validStates) {
		// The state matches only when one listed state is the identical reference. A null state,
		// or no valid states, gives false.
		int sz = ((validStates == null) ? 0 : validStates.length);
		boolean isValid = false;

		if (monitorState != null) {
			for (int idx=0; idx < sz; idx++) {
				if (validStates[idx] == monitorState) {
					isValid = true;
					break;
				}
			}
		}

		return isValid;
	}

	/**
	 * This walks depth-first. A directory contributes only its contents, so empty subdirectories
	 * add nothing, and a directory whose listFiles() returns null is skipped.
	 */
	private static String createDirContents(File dir) {
		StringBuilder sb = new StringBuilder();

		File[] files = dir.listFiles();
		if (files != null) {
			for (int idx=0; idx<files.length; idx++) {
				if (files[idx].isDirectory()) {
					sb.append(createDirContents(files[idx]));
				}
				else {
					sb.append(files[idx].getAbsolutePath()).append(files[idx].length());
				}
			}
		}

		return sb.toString();
	}
	
	/**
	 * Only the first resource from ResourceFactory is consulted, through its loader. With no
	 * resources the result is Long.MAX_VALUE.
	 */
	public static long getOldestTSFromDB() throws Exception {
		long oldest = Long.MAX_VALUE;
		ResourceLoader loader;
		
		Iterator<Resource> it = ResourceFactory.getResources().iterator();
		
		if (it.hasNext()) {
			Resource resource = it.next();
			loader = resource.getLoader();
			oldest = loader.getEarliestTimeStamp();
		}
		return oldest;
	}

	/**
	 * Each resource gets a one-hit search on its category sorted by "ts". A resource with no
	 * documents keeps ts at Long.MAX_VALUE and so cannot lower the minimum. The overall result is
	 * Long.MAX_VALUE when no resource has documents, and it is logged at DEBUG.
	 */
	public static long getOldestTSFromDoc() throws Exception {
		long oldest = Long.MAX_VALUE;
		Iterator<Resource> it = ResourceFactory.getResources().iterator();
		long ts = 0;
		SearchRequest sr = null;
		while (it.hasNext()) {
			Resource resource = it.next();
			ts = Long.MAX_VALUE;
			sr = (SearchRequest) new SearchRequest().addTerm("cat", resource.getResourceCategory().getCat()).sortBy("ts", false);
			sr.setMaxResults(1);
			
			ISearchResults results =  LuceneManager.instance().search(sr);
			try {
				Iterator<ISearchResult> iSearchResultIterator = results.iterator();
				ISearchResult result =  null;

				while (iSearchResultIterator.hasNext()) {
					result = iSearchResultIterator.next();
					ts = result.getTimestamp();
				}
			}
			finally {
				// The results are closed even when reading the hit throws.
				results.close();
			}
			oldest = Math.min(oldest, ts);
		}
		String msg = String.format("The earliest timestamp for the deletion %s is found in the indexed doc", oldest);

		if (isLogLevel(EventType.DEBUG)) {
			logInternalEvent(EventType.DEBUG, null, "45.9999", new Object[] {msg});
		}
		return oldest;
	}

}
