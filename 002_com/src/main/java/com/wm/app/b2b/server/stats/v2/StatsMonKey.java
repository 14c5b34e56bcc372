/*
 * Describes one service invocation for statistics as a key made of API category, origin, namespace
 * name, code, status, stateful flag, method and execution path. A key can be built from a service,
 * taking the category from its implementation class name. It can also be built from a service plus
 * invoke state, which adds the caller path, statefulness and any category or origin set in
 * protocol properties. Or it can be parsed from the pipe-delimited text that toKey writes. Getters
 * report null fields as "Unknown" or UNKNOWN_SERVICE, and setters return this so calls can be
 * chained. Unparseable or null text yields the shared KEY_CORRUPTED or KEY_NULL instances.
 */
package com.wm.app.b2b.server.stats.v2;

import com.zallador.is.monitor.api.ApiCategory;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public class StatsMonKey {
	public static final String NULL = "Unknown";
	private static final String CORRUPT = "Corrupted";
	/**
	 * These shared instances are returned by valueOf(String) for null and malformed text, so every
	 * such call gets the same object.
	 */
	public static final StatsMonKey KEY_NULL = new StatsMonKey(NULL, NULL, NULL);
	public static final StatsMonKey KEY_CORRUPTED = new StatsMonKey(CORRUPT, CORRUPT, CORRUPT);

	/**
	 * A placeholder service named wm.stats:nullService, whose invoke methods return null.
	 */
	public static final NSService NULL_SERVICE = new NullService();

	private String apiCat = null;
	private String origin = null;
	private String nsName = null;
	/**
	 * This is the value until setCode is called; toKey writes it unchanged.
	 */
	private int code = -110;
	/**
	 * sendServiceStats always replaces this default with 'Y' or 'N'.
	 */
	private char status = 'U';
	private boolean stateful = false;
	private String method = null;
	private String execPath = null;

	public StatsMonKey() {
	}

	public StatsMonKey(String apiCat, String origin, String nsName) {
		this.apiCat = apiCat;
		this.origin = origin;
		this.nsName = nsName;
	}

	public String getApiCat() {
		// toKey reads the raw field, so a null category is written there as "null" rather than as
		// this fallback.
		if (apiCat == null) return ApiCategory.UNKNOWN_SERVICE.name();
		return apiCat;
	}

	public StatsMonKey setApiCat(String apiCat) {
		this.apiCat = apiCat;
		return this;
	}

	public String getOrigin() {
		if (origin == null) return NULL;
		return origin;
	}

	public StatsMonKey setOrigin(String origin) {
		this.origin = origin;
		return this;
	}

	public String getMethod() {
		if (method == null) return NULL;
		return method;
	}

	public StatsMonKey setMethod(String method) {
		this.method = method;
		return this;
	}

	public String getExecPath() {
		return execPath;
	}

	public StatsMonKey setExecPath(String execPath) {
		this.execPath = execPath;
		return this;
	}

	public String getNsName() {
		if (nsName == null) return NULL;
		return nsName;
	}
	
	/**
	 * Returns null when nsName is null or no service by that name is registered in the namespace.
	 */
	public String getPackage() {
		return getPackage(nsName);
	}

	public int getCode() {
		return code;
	}

	public StatsMonKey setCode(int code) {
		this.code = code;
		return this;
	}

	public char getStatus() {
		return status;
	}

	public StatsMonKey setStatus(char status) {
		this.status = status;
		return this;
	}

	public boolean getStateful() {
		return stateful;
	}

	public StatsMonKey setStateful(boolean state) {
		this.stateful = state;
		return this;
	}

	@Override
	public String toString() {
		return toKey();
	}

	/**
	 * Writes eight fields, each followed by '|'. Null origin, method or execPath become empty, but
	 * null apiCat or nsName become "null". For example, INVOKE_SERVICE, no origin,
	 * sample.folder:simpleInvoke, code 0, status P, stateful true, method invoke and no path gives
	 * "INVOKE_SERVICE||sample.folder:simpleInvoke|0|P|true|invoke||".
	 */
	public String toKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(apiCat).append('|');
		if (StringUtils.isNotEmpty(origin)) sb.append(origin);
		sb.append('|').append(nsName)
				.append('|').append(code)
				.append('|').append(status)
				.append('|').append(stateful)
				.append('|');
		if (StringUtils.isNotEmpty(method)) sb.append(method);
		sb.append('|');
		if (StringUtils.isNotEmpty(execPath)) sb.append(execPath);
		sb.append('|');
		
		return sb.toString();
	}

	public static StatsMonKey valueOf(String key) {
		StatsMonKey monKey = null;
		if (key != null) {
			//expected format is [0] apiCat|[1] origin|[2]nsName|[3]code|[4]status|[5]stateful|[6]method|[7]execPath
			//eg INVOKE_SERVICE||sample.folder:simpleInvoke|0|P|true|invoke||
			String[] parts = key.split("\\|");
			// Text with fewer than six parts, such as "a|b", returns KEY_CORRUPTED.
			if (parts != null && parts.length >= 6) {
				monKey = new StatsMonKey(parts[0], parts[1], parts[2]);
				// A non-numeric code or an empty status part throws here, which yields
				// a new corrupted key with the exception message as its origin.
				try {
					monKey.setCode(Integer.valueOf(parts[3]));
					monKey.setStatus(parts[4].charAt(0));
					// Boolean.valueOf never throws; anything except "true", in any letter case,
					// gives false.
					monKey.setStateful(Boolean.valueOf(parts[5]));

					if (parts.length > 6)
						monKey.setMethod(parts[6]);

					if (parts.length > 7)
						monKey.setExecPath(parts[7]);
				}
				catch (Exception e) {
					final IllegalArgumentException iae = new IllegalArgumentException(String.format(" Corrupted Stats monitor key: %s", key));
					JournalLogger.logDebugPlus(4, 9998, 109, iae.getLocalizedMessage(), iae);
					monKey = new StatsMonKey(CORRUPT, e.getMessage(), CORRUPT);
				}
			}
			else {
				final IllegalArgumentException iae = new IllegalArgumentException(String.format(" Corrupted Stats monitor key: %s", key));
				JournalLogger.logDebugPlus(4, 9998, 109, iae.getLocalizedMessage(), iae);
				monKey = KEY_CORRUPTED;
			}
		}
		// A null key gives KEY_NULL.
		if (monKey == null) monKey = KEY_NULL;
		
		return monKey;
	}

	public static StatsMonKey valueOf(NSService svc) {
		StatsMonKey monKey = null;
		if (svc == null) {
			// With no service, every getter falls back to its default, such as "Unknown" or
			// UNKNOWN_SERVICE.
			monKey = new StatsMonKey();
		}
		else {
			try {
				// Origin is left null here. If the category or name lookup throws, an empty key is
				// returned and the failure is logged.
				monKey = new StatsMonKey(apiFromClassName(svc), null, svc.getNSName().getFullName());
			}
			catch (Exception e) {
				monKey = new StatsMonKey();
				final IllegalStateException ise = new IllegalStateException(String.format("Unable to derive apiCat from service (%s).  Details: %s", svc.getNSName(), e.getMessage()));
				JournalLogger.logDebugPlus(4, 9998, 109, ise.getLocalizedMessage(), ise);
			}
		}
		return monKey;
	}

	public static StatsMonKey valueOf(ApiCategory apiCat, String origin, NSName nsName) {
		// A null category falls back to UNKNOWN_SERVICE, but a null name is rejected.
		if (apiCat == null) apiCat = ApiCategory.UNKNOWN_SERVICE;

		if (nsName == null) {
			throw new IllegalArgumentException("'nsName' is a required parameter");
		}

		return new StatsMonKey(apiCat.name(), origin, nsName.getFullName());
	}
	
	public static StatsMonKey valueOf(NSService svc, InvokeState state) {
		StatsMonKey monKey = valueOf(svc);
		// Without protocol info, the key keeps only what valueOf(svc) derived, and execPath and
		// stateful keep their defaults.
		if (state != null && state.getProtocolInfoIf() != null) {
			monKey.setExecPath(getExecPath(state));
			monKey.setStateful(!state.isStatelessSession());
			
			String apiCat = (String)state.getProtocolInfoIf().getProtocolProperty("apicat");
			String apiOrigin=(String)state.getProtocolInfoIf().getProtocolProperty("origin"); 
			// A protocol-set category replaces the class-derived one, even when origin is null. An
			// empty category leaves both unchanged.
			if (StringUtils.isNotEmpty(apiCat)){
				
				monKey.setApiCat(apiCat).setOrigin(apiOrigin);
				// remove properties - no leakage
				state.getProtocolInfoIf().setProtocolProperty("apicat", "");
				// Blanking both properties makes the isNotEmpty check fail for later keys built
				// from the same state, so they fall back to the class-derived category.
				state.getProtocolInfoIf().setProtocolProperty("origin", "");
			}
		}
		return monKey;
	}
	
	public static String apiFromClassName(NSService nss) {
		ApiCategory apiCategory = ApiCategory.UNKNOWN_SERVICE;
		String cName = null;
		if (nss != null) {
			Class clazz = nss.getClass();
			if (clazz != null) {
				cName = clazz.getName();
				// Reduces the class name to its lowercased simple name, so a class whose simple
				// name is any casing of "FlowSvcImpl" maps to SERVICE_FLOW. A class name with no
				// dot is compared unlowercased, and unmatched names give UNKNOWN_SERVICE.
				if (cName.indexOf('.') > 0) {
					int pos = cName.lastIndexOf('.');
					if (pos > 0) {
						String v = cName.substring(pos+1);
						if (StringUtils.isNotEmpty(v)) cName = v.toLowerCase();
					}
				}
			}
		}
		
		if ("javaservice".equals(cName)) {
			apiCategory = ApiCategory.SERVICE_JAVA;
		}
		else if ("flowsvcimpl".equals(cName)) {
			apiCategory = ApiCategory.SERVICE_FLOW;
		}
		else if ("adapterservicenode".equals(cName)) {
			apiCategory = ApiCategory.SERVICE_ADAPTER;
		}
				
		return apiCategory.name();
	}
	
	public static String getPackage(String nsName) {
		String pkg = null;
		if (nsName != null) {
			BaseService bs = null;
			bs = Namespace.getService(NSName.create(nsName));
			if (bs != null) {
				pkg = bs.getPackageName();
			}
		}
		return pkg;
	}
	
	/**
	 * Joins the names of all stack entries except the last pushed one, outermost first, with "->".
	 * A stack of A, B, C gives "A->B", and a stack of size 0 or 1 gives null. Entries that are not
	 * NSService are skipped.
	 */
	public static String getExecPath(InvokeState state) {
		String execPath = null;
		Stack callStack = state.getCallStack();
		int sz = callStack == null ? 0 : callStack.size();
		if (sz > 1) {
			sz--;
			StringBuilder sb = new StringBuilder();
			for (int idx = 0; idx < sz; idx++) {
				Object obj = callStack.get(idx);
				if (obj instanceof NSService) {
					sb.append(((NSService)obj).getNSName().getFullName());
					if (idx + 1 <  sz) sb.append("->");
				}
			}
			execPath = sb.toString();
		}
		
		return execPath;
	}
	
	public static class NullService extends NSService {
		NullService() {
			super(Namespace.current(), new NullPackage(), NSName.create("wm.stats:nullService"), new NSServiceType());
		}

		@Override
		public Values invoke(Values input) throws Exception {
			return null;
		}

		public IData invoke(IData input) throws Exception {
			return null;
		}
	}
	
	/**
	 * Owns NullService, so the placeholder has a package without any real package being loaded.
	 */
	static class NullPackage extends NSPackage {
		NullPackage() {
			super("NullPackage");
		}
	}
}
