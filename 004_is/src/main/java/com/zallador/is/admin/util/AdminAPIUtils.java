package com.zallador.is.admin.util;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.util.DataConverter;
import com.zallador.util.IDataMap;
import com.webmethods.util.Pair;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;
import com.wm.util.i18n.MessageFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

public final class AdminAPIUtils
{
	/** camel-cased product name */
	public static final String PRODUCT_NAME = getProductName();
	
	/** product display name */
	public static final String DISPLAY_NAME = getProductDisplayName();
	
	/** object-paylod used to represent the root array for JSON payloads **/
	public static final String JSON_ROOT_ARRAY = "$rootArray";

	/** default mask for passwords */
	public static final String PASSWORD_MASK = "******";
	
	private static final String INTEGRATION_SERVER = "Integration Server";
	
	private static final String UTF_8 = "UTF-8";
	
	/** protocol place-holder value for SSL connections */
	private static final String HTTPS = "https";
	
	/** protocol place-holder value for non-SSL connections */
	private static final String HTTP = "http";
	
	public static final String REQUEST_HEADER_KEY ="RequestHeaderKey";
	public static final String REQUEST_HEADER_VALUE ="RequestHeaderValue";
	public static final String ACCEPT = "Accept";
	public static final String TEXT_CSV = "text/csv";

	public enum SUPPORTED_TYPE {
	    STRING, INTEGER, DOUBLE, BYTE, LONG, FLOAT, BOOLEAN, STRING_ARRAY    
	}
	
	private AdminAPIUtils()
	{
		
	}


	// ---------------------------------------------------------------
	//   link creation
	// ---------------------------------------------------------------


	public static IData makeLink(String name, String... path)
	{
		return makeLink(name, path, null);
	}


	/**
	 * The URL is built with encoding on. See makeURL for the format.
	 */
	public static IData makeLink(String name, String[] path, Pair<String, String>[] query)
	{
		String url = makeURL(path, query);
		return IDataFactory.create(
				new Object[][] { 
					{ "name", name },
					{ "url", url }
		} );
	}
	
	public static IData makeLink(String name, String[] path, Pair<String, String>[] query, boolean urlEncode)
	{
		String url = makeURL(path, query, urlEncode);
		return IDataFactory.create(
				new Object[][] { 
					{ "name", name },
					{ "url", url }
		} );
	}
	
	
	//---------------------------------------------------------------
	//  URL creation
	//---------------------------------------------------------------
	
	
	public static String makeURL(String... path)
	{
		return makeURL(path, null);
	}
	
	
	public static String makeURL(String[] path, Pair<String, String>[] query)
	{
		return makeURL(path, query, true);
	}
	
	public static String makeURL(String[] path, Pair<String, String>[] query, boolean urlEncode)
	{
		StringBuilder url = new StringBuilder();
		String protocolHostPort = getCurrentSchemeAndAuthority();
		if (protocolHostPort != null) {
			url.append(protocolHostPort);
		}	
		url.append('/');
		
		try 
		{
			if (path != null) {
				for (String pathElement : path) {
					if(urlEncode) {
						url.append(URLEncoder.encode(pathElement, UTF_8));
					} else {
						url.append(pathElement);
					}
					url.append('/');
				}
			}
			if (query != null && query.length > 0) {
				if (path != null && path.length > 0) {
					// Drops the slash that follows the last path element, so the query follows it
					// directly. With no path elements the root "/" stays.
					url.setLength(url.length() - 1);
				}
				url.append('?');
				for (Pair<String, String> param : query) {
					if(urlEncode) {
						url.append(URLEncoder.encode(param.getFirst(), UTF_8));
					} else {
						url.append(param.getFirst());
					}
					if (param.getSecond() != null) {
						// A null value emits the key alone, with no '='.
						url.append('=');
						if(urlEncode) {
							url.append(URLEncoder.encode(param.getSecond(), UTF_8));
						} else {
							url.append(param.getSecond());
						}
					}
					url.append('&');
				}
				// Removes the '&' after the last parameter. The query is non-empty here, so one is
				// always present.
				url.setLength(url.length() - 1);
			}
		} 
		catch (UnsupportedEncodingException uex) 
		{ 
			// absence of this encoding is extremely unlikely
		}
		return url.toString();
	}
	
	
	public static String getCurrentSchemeAndAuthority() 
	{
		String hostAndPort = null;
		String scheme = null;
		
		ProtocolInfoIf protocolInfo = InvokeState.getCurrentState().getProtocolInfoIf();
		if (protocolInfo != null) 
		{
			IData transport = (IData) protocolInfo.getProtocolProperty("transport");
			if (transport != null) 
			{
				IDataMap transportMap = new IDataMap(transport);
				hostAndPort = (String)transportMap.getNested("http", "requestHdrs", "Host");
				if(HTTP.equalsIgnoreCase(transportMap.getAsNonEmptyString("protocol")))
				{
					if(HTTPS.equalsIgnoreCase(transportMap.getAsNonEmptyString("subprotocol")))
					{
						scheme = HTTPS;
					}
					else
					{
						scheme = HTTP;
					}
				}
			}
		}
		if (scheme==null || hostAndPort==null) return null;
		else
		{
			return scheme+"://"+hostAndPort;
		}
	}
	
	/**
	 * Same scheme detection as getCurrentSchemeAndAuthority, without the host.
	 */
	public static String getCurrentScheme() 
	{
		String scheme = null;
		
		ProtocolInfoIf protocolInfo = InvokeState.getCurrentState().getProtocolInfoIf();
		if (protocolInfo != null) 
		{
			IData transport = (IData) protocolInfo.getProtocolProperty("transport");
			if (transport != null) 
			{
				IDataMap transportMap = new IDataMap(transport);
				if(HTTP.equalsIgnoreCase(transportMap.getAsNonEmptyString("protocol")))
				{
					if(HTTPS.equalsIgnoreCase(transportMap.getAsNonEmptyString("subprotocol")))
					{
						scheme = HTTPS;
					}
					else
					{
						scheme = HTTP;
					}
				}
			}
		}
		return scheme == null ? null : scheme+"://";
	}
	
	
	/** removes query and fragment elements */
	public static String stripQueryAndFragmentFromURL(String url)
	{
		int idx = url.indexOf('?');
		String newurl;
		if(idx > -1) 
		{ 
			newurl = url.substring(0,idx); 
		}
		else
		{ 
			newurl = url; 
		}
		idx = newurl.indexOf('#');
		if(idx > -1) { newurl = newurl.substring(0,idx); }
		return newurl;
	}


	//---------------------------------------------------------------
	//  HTTP response code setting
	//---------------------------------------------------------------

	/** 
	 * set the response code
	 * @param code  the http response code to set
	 * @throws ServiceException if the service-result data cannot be accessed
	 */
	public static void setResponseCode(String code) throws ServiceException 
	{
		setResponseCode(code, null);
	}
	
	
	/** 
	 * set the response code
	 * @param code    the http response code to set
	 * @param reason  the reason to associate (if any)
	 * @throws ServiceException if the service-result data cannot be accessed
	 */
	public static void setResponseCode(String code, String reason) throws ServiceException 
	{
		// A null reason is passed through as null.
		IData idata = IDataFactory.create(new Object[][] {
			{ "responseCode", code },            
			{ "reasonPhrase", reason }
		});
		HTTPServerUtil.setResponseCode(idata, false);
	}
	

	//---------------------------------------------------------------
	//  common parameter requirements
	//---------------------------------------------------------------

	public static String getRequiredStrParam(IDataMap data, String key) throws AdminAPIException
	{
		// A present non-String value gets the type error 30.34 before the emptiness check, instead
		// of the missing-value error. Both are 400.
		if(data.get(key)!=null && !(data.get(key) instanceof String))
		{
			String msg = formatMessage("30.34", key);
			throw new AdminAPIException(msg, AdminAPILogUtil.STATUS_400);
		}

		String str = data.getAsNonEmptyString(key);
		if (str == null || str.isEmpty())   
		{
			String msg = formatMessage("30.5", key);
			throw new AdminAPIException(msg, AdminAPILogUtil.STATUS_400);
		}
		return str;
	}


	/**
	 * Absence and failed conversion both yield null and so report 30.5. The cast is unchecked, so
	 * Type must match cls.
	 */
	public static <Type> Type getRequiredParam(Class cls, IDataMap data, String key) throws AdminAPIException 
	{
		Type t = (Type) DataConverter.getAsType(cls, data.get(key), null);
		if (t == null) 
		{
			String msg = formatMessage("30.5", key);
			throw new AdminAPIException(msg, AdminAPILogUtil.STATUS_400);
		}
		return t;
	}


	// ---------------------------------------------------------------
	// Message Bundle handling
	// ---------------------------------------------------------------

	
	/**
	 * Get the message bundle associated with this package.
	 * 
	 * @return a resource bundle
	 */
	public static ResourceBundle getBundle() {
		return BundleUtil.getBundle("com.zallador.is.resources.AdminAPIMsgBundle");
	}


	/** 
	 * formatMessage formats a message with no substitutions and returns it localized
	 * @param key  a valid msgKey from this component
	 * @return  the localized message
	 */
	public static String formatMessage(String key)
	{
		StringBuilder sb = new StringBuilder();
		int ikey = getIntKey(key);
		// Example: key "30.5" gives the prefix "[ISS.0030.0005] ", followed by the bundle text. An
		// unknown key throws MissingResourceException.
		sb.append(String.format("[ISS.%04d.%04d] ", 30, ikey));
		sb.append(getBundle().getString(key));
		return MessageFormatter.format( sb.toString() );
	}


	/** 
	 * formatMessage formats a given message with supplied substitutions and returns it localized
	 * 
	 * @param key   a valid msgKey from this component
	 * @param args  substitution values referenced by the message format
	 * @return      the localized message
	 */
	public static String formatMessage(String key, Object... args)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("[ISS.%04d.%04d] ", 30, getIntKey(key)));
		sb.append(getBundle().getString(key));
		return MessageFormatter.format( sb.toString(), args );
	}
	
	
	/**
	 * "30.360" gives 360 and "360" gives 360. A non-numeric part throws NumberFormatException.
	 */
	private static int getIntKey(String key)
	{
		// message keys may carry a prefix (e.g. "30.5"); only the part after the dot is the numeric key
		if (key.contains("."))
			return Integer.parseInt(key.split("\\.")[1]);
		
		return Integer.parseInt(key);
	}


	//-------------------------------------------------------------------
	// convenience methods
	//-------------------------------------------------------------------
	
	
	public static AdminAPIException newAdminAPIException(Throwable t)
	{
		return newAdminAPIException(t, AdminAPILogUtil.STATUS_500, false);
	}
	
	
	public static AdminAPIException newAdminAPIException(Throwable t, boolean nest)
	{
		return newAdminAPIException(t, AdminAPILogUtil.STATUS_500, nest);
	}
	
	
	public static AdminAPIException newAdminAPIException(Throwable t, int statusCode, boolean nest)
	{
		return newAdminAPIException(t, null, statusCode, nest);
	}
	
	
	/**
	 * An AdminAPIException is returned unchanged, ignoring msg and statusCode. With nest, t
	 * becomes the cause and the message is "msg: text". Otherwise the class name is added ("msg:
	 * java.io.IOException: text"), t's stack trace is copied, and t's own cause, not t, becomes
	 * the cause.
	 */
	public static AdminAPIException newAdminAPIException(Throwable t, String msg, int statusCode, boolean nest)
	{
		if (t instanceof AdminAPIException) return (AdminAPIException) t;
		
		if (nest)
		{
			String message = Strings.isEmpty(msg) ? t.getLocalizedMessage() : new StringBuilder(msg).append(": ").append(t.getLocalizedMessage()).toString();
			return new AdminAPIException(message, statusCode, null, t);
		}
		else
		{
			String message = Strings.isEmpty(msg) ? new StringBuilder(t.getClass().getName()).append(": ").append(t.getLocalizedMessage()).toString() :
				new StringBuilder(msg).append(": ").append(t.getClass().getName()).append(": ").append(t.getLocalizedMessage()).toString();
			AdminAPIException ex = new AdminAPIException(message, statusCode);
			ex.setStackTrace(t.getStackTrace());
			ex.initCause(t.getCause());
			return ex;
		}
	}

	/**
	 * Utility method for merging inputs. Values from inputMap are copied into baseMap, replacing
	 * existing values; keys not yet in baseMap are added. Keys listed in noMerge are skipped.
	 * 
	 * @param inputMap  the values to merge
	 * @param baseMap   the map receiving the values
	 * @param noMerge   keys that are not merged
	 * @return a map wrapping the merged base data
	 */
	public static IDataMap mergeInputs(IDataMap inputMap, IDataMap baseMap, String... noMerge){
		// Modifies baseMap's IData in place and wraps that same object. noMerge must not be null.
		IData input = inputMap.getIData();
		IData base = baseMap.getIData();
		ArrayList<String> donotMerge = new ArrayList<String>();
		for(String k : noMerge) { donotMerge.add(k);}
		
		IDataCursor inc = input.getCursor();
		IDataCursor basec = base.getCursor();
		while(inc.next()){
			String key = inc.getKey();
			Object val = inc.getValue();
			if (!donotMerge.contains(key)) {
				if(basec.first(key)){
					basec.setValue(val);
				}else{
					basec.insertAfter(key,val);
				}
			}
		}
		inc.destroy();
		basec.destroy();
		return new IDataMap(base);
	}
	
	public static void throwExIfNotEnabled(String packageName, String friendlyName) throws AdminAPIException {
		boolean isEnabled = PackageManager.isEnabled(packageName);
		if(!isEnabled) {
			// Reported as 400 with friendlyName in the message, not packageName.
			String msg = formatMessage("30.360", friendlyName);
			throw new AdminAPIException(msg, AdminAPILogUtil.STATUS_400);
		}
	}
	
	/**
	 * utilities to handle IData returned from invoking internal services
	 */
	public static void handleServiceInvocationError(IData result) throws AdminAPIException {
		// "success" returns even when a message is present. "failed" throws "message failed". Any
		// other or absent status throws only if a message exists.
		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");
		if(resultMap.containsKey("status")){
			String status = resultMap.getAsNonEmptyString("status");
			if("failed".equals(status)) {
				throw new AdminAPIException(msg+" "+status, AdminAPILogUtil.STATUS_400);
			}else if("success".equals(status)){
				return;
			}
		}
		if(msg!=null) {
			throw new AdminAPIException(msg, AdminAPILogUtil.STATUS_400);
		}
	}
	
	/**
	 * replaces a String value at the given key with a Boolean ("true" only counts as true)
	 */
	public static void convertStringToBoolean(IDataCursor cur, String key ) {
		if(cur.first(key)) {
			Object o = cur.getValue();
			if(o instanceof String) {
				// Comparison is case-sensitive, so "TRUE" becomes false. Non-String values stay as
				// they are.
				cur.setValue("true".equals(o));
			}
		}
	}
	
	/**
	 * removes all elements from the map except those with the provided keys
	 * @param map
	 * @param doNotRemove
	 */
	public static void removeExcept(IDataMap map ,String... doNotRemove) {
		// Keys must match exactly to be kept.
		HashSet<String> except = new HashSet<String>(Arrays.asList(doNotRemove));
		Set<String> keys = map.keySet();
		for(String key:keys) {
			if(!except.contains(key)) {
				map.remove(key);
			}
		}
	}

	
	/**
	 * get the camel-cased product name from the server
	 */
	private static String getProductName()
	{
		String name = getProductDisplayName();
		return CamelCaser.convert(name);
	}
	
	
	private static String getProductDisplayName()
	{
		String productName;
		try
		{
			IData data = Service.doInvoke("wm.server.query", "getServerInstanceName", IDataFactory.create());
	        IDataCursor cur = data.getCursor();
	        if (cur.first("productname"))
	        	productName = (String)cur.getValue();
	        else
	        	productName = INTEGRATION_SERVER;
	        cur.destroy();
		}
		catch(Exception e)
		{
			// Any failure, including during class initialization, is logged and falls back to the
			// default name. A missing productname also uses the default.
			productName = INTEGRATION_SERVER;
			AdminAPILogUtil.error(e);
		}
        return productName;
	}

	/**
	 * Nested IData keys are lifted to the top level and the parent key is dropped. Later keys
	 * overwrite earlier ones: {a:1, b:{a:2,c:3}} gives {a:2, c:3}. IData arrays are copied as they
	 * are.
	 */
	public static IDataMap flattenIDataMap(IDataMap in) {
		IDataMap map = new IDataMap();
		
		IDataCursor idc = in.getIData().getCursor();
		idc.home();
		while(idc.next()){
			String key = idc.getKey();
			Object o = idc.getValue();
			if(o instanceof IData) {
				map.putAll(flattenIDataMap(new IDataMap((IData)o)));
			}else {
				map.put(key, o);
			}
		}
		return map;
	}
	
	/**
	 * Converts in place and returns the same map. Reference values are compared by identity with
	 * the enum constants. Only INTEGER, BOOLEAN and STRING are converted.
	 */
	public static IDataMap fixDataTypeUsingAReferenceMap(IDataMap originalMap, IDataMap referenceMap) {
	    
	    for(String key: originalMap.keySet()) {
	        if(referenceMap.containsKey(key)) {
	            if(referenceMap.get(key) == SUPPORTED_TYPE.INTEGER) {
	                originalMap.put(key, originalMap.getAsInteger(key));
	            }else if(referenceMap.get(key) == SUPPORTED_TYPE.BOOLEAN) {
	                originalMap.put(key, originalMap.getAsBoolean(key));
	            }else if(referenceMap.get(key) == SUPPORTED_TYPE.STRING) {
	                originalMap.put(key,originalMap.getAsString(key));
	            }
	        }
	    }
	    return originalMap;
	}

    public static void changeKeyForAndTo(String originalKey, String desiredKey, IDataMap originalDataMap) 
    {
        IDataCursor dc = originalDataMap.getIData().getCursor();
        dc.first(originalKey);
        // Inserting before the old entry keeps the renamed key at its original position.
        dc.insertBefore(desiredKey,originalDataMap.get(originalKey));
        originalDataMap.remove(originalKey);
    }

}
