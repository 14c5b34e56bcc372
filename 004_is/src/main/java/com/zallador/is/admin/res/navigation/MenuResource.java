/*
 * Serves navigation data for the admin UI by invoking the server's main-menu service and reshaping
 * its result. menu returns the buttonUrls document as is. adapters and solutions each pick one
 * named section and copy a fixed set of string keys from every submenu item. license looks up two
 * menu item ids, checks the license settings and license details services, and returns the
 * Integration Server license entry with camel-cased keys plus yes/no flags for those ids. feature
 * reports whether one named feature is available. Every operation invokes the main-menu or license
 * services again on each call, and getException maps most failures.
 */
package com.zallador.is.admin.res.navigation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.CamelCaser;
import com.zallador.msc.Features;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.LicenseManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

@Resource(name = "Menu navigation", internal = true)
public class MenuResource
{
	private final String SERVER_UI_FOLDER 			= "wm.server.ui";
	private final String LICENSE_FOLDER 			= "wm.server.query";
	private final String MAIN_MENU 					= "mainMenu";
	private final String BUTTON_URLS 				= "buttonUrls";
	private final String SECTIONS 					= "sections";
	private final String SECTION_NAME 				= "name";
	private final String SECTION_SUB_MENU 			= "submenu";
	private final String SECTION_ADAPTERS 			= "Adapters";
	private final String SECTION_SOLUTIONS 			= "Solutions";
	
	private final String NAME_KEY 					= "name";
	private final String TEXT_KEY 					= "text";
	private final String URL_KEY 					= "url";
	private final String TARGET_KEY 				= "target";
	private final String NOARROWL_KEY 				= "noarrow";	
	
	private final String LIC_DETAILS_KEY 			= "LicenseDetails";
	private final String LIC_DETAILS_SETTINGS 		= "getLicenseSettings";
	private final String GET_LIC_DETAILS 			= "getLicenseDetails";
	
	/**
	 * Solutions items keep these four keys; adapters items additionally keep noarrow. Any key with
	 * no string value in an item is left out.
	 */
	private final String []	SOLUTIONS_KEYSET 		= { NAME_KEY, TEXT_KEY,	URL_KEY, TARGET_KEY };
	private final String [] ADAPTERS_KEYSET 		= { NAME_KEY, TEXT_KEY, URL_KEY, TARGET_KEY, NOARROWL_KEY };
	
	// Menu item ids of "Enterprise Gateway Rules" & "OAuth", looked up in the main menu sections
	private static final String ENTERPRISE_GATEWAY 	= "49";
	private static final String OAUTH_SETTINGS 		= "51";
	private static final String ENTERPRISE_GATEWAY_K= "enterpriseGatewayRules";
	private static final String OAUTH_SETTINGS_K 	= "oAuth";
	/**
	 * getSubItemsByID stops scanning as soon as it has collected as many distinct ids as this
	 * array holds.
	 */
	private final String []	ADDITIONAL_IDS 			= { ENTERPRISE_GATEWAY, OAUTH_SETTINGS };

	private final String YES 						= "yes";
	private final String NO 						= "no";
	
	private final String IS_K 						= "integrationServer";
	private final String IS_LIC_K 					= "Integration Server";
	
	private final String FEATURE_K 					= "feature";
	private final String FEATURE_NAME_K 			= "name";
	private final String FEATURE_ENABLED_K 			= "enabled";
	private final String EXPIRED_K 					= "keyExpired";
		
	@ResourceOperation(description = "Retrieves the server main menu.", method = "GET", url = "/admin/navigation/", expandable = false)
	public IDataMap menu(IDataMap input) throws AdminAPIException
	{
		try
		{
			return getMainMenu(input);
		}
		catch (Exception e)
		{
			throw getException(e);
		}
	}
	
	// ---------------------------- adapters ------------------------------
	@ResourceOperation(description = "Retrieves the adapters section of the server main menu.", method = "GET", url = "/admin/navigation/adapters/", expandable = false)
	public IDataMap adapters(IDataMap input) throws AdminAPIException
	{
		try
		{
			return getSubmenus(input, SECTION_ADAPTERS, ADAPTERS_KEYSET);
		}
		catch (Exception e)
		{
			throw getException(e);
		}
	}

	// ---------------------------- solutions -----------------------------
	@ResourceOperation(description = "Retrieves the solutions section of the server main menu.", method = "GET", url = "/admin/navigation/solutions/", expandable = false)
	public IDataMap solutions(IDataMap input) throws AdminAPIException
	{
		try
		{
			return getSubmenus(input, SECTION_SOLUTIONS, SOLUTIONS_KEYSET);
		}
		catch (Exception e)
		{
			throw getException(e);
		}
	}

	// ---------------------------- license -------------------------------
	@ResourceOperation(description = "Retrieves licensing information and the OAuth and Enterprise Gateway security information.", method = "GET", 
													 url = "/admin/navigation/license/", expandable = false)
	public IDataMap license(IDataMap input) throws AdminAPIException
	{
		try
		{
			return getLicense(input);
		}
		catch (Exception e)
		{
			throw getException(e);
		}
	}
	
	@ResourceOperation(description = "Retrieves a specific feature information.", method = "GET", url = "/admin/navigation/feature/{name}", expandable = false)
	public IDataMap feature(IDataMap input) throws AdminAPIException
	{
		try
		{
			return getFeature(input); 
		}
		catch (Exception e)
		{
			// Unlike the other operations, every failure here becomes a new 400 error, even one
			// that is already an AdminAPIException.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	private IDataMap getFeature(IDataMap input) throws Exception
	{
		String feature		= AdminAPIUtils.getRequiredStrParam(input, NAME_KEY);
		// The response shape is feature → {name, enabled}, with enabled holding this availability
		// result.
		boolean isAvailable	= Features.isAvailable(feature);
		IDataMap result 	= new IDataMap();
		IDataMap featureMap	= new IDataMap();
		
		featureMap.put(NAME_KEY, feature);
		featureMap.put(FEATURE_ENABLED_K, isAvailable);
		result.put(FEATURE_K, featureMap);
		
		return result;
	}


	private IDataMap getLicense(IDataMap input) throws Exception
	{
		Map<String, String> nameToTextMap 	= getSubItemsByID(input, ADDITIONAL_IDS);
		IDataMap additions					= new IDataMap();
		// A flag is yes only when the id was found with a non-null text. An item that is found but
		// has a null text stores null and so yields no.
		String egwFlag 						= nameToTextMap.get(ENTERPRISE_GATEWAY) == null ? NO : YES;
		String oauthFlag 					= nameToTextMap.get(OAUTH_SETTINGS) 	== null ? NO : YES;
		
		additions.put(ENTERPRISE_GATEWAY_K, egwFlag);
		additions.put(OAUTH_SETTINGS_K, 	oauthFlag);
		
		IDataMap result 					= new IDataMap();
		
		// This result feeds isInvalidKey; a null result counts as an invalid key.
		IData LicSettingsRes 				= Service.doInvoke(LICENSE_FOLDER, LIC_DETAILS_SETTINGS, (Values) null);
		IData[] licenseDetails 				= getLicenseDetails();
		IData   IS 							= getIntegrationServer(licenseDetails);
		
		// The error is raised only when the license entry is missing or its key is invalid, no
		// edge server is connected, and licensing is enabled. If any of these conditions fails,
		// processing continues.
		if ((IS == null || isInvalidKey(LicSettingsRes)) && 
			!Server.isEdgeServerConnected() &&
			 LicenseManager.isLicenseEnabled())
		{
			// The raw license details are written to the journal as JSON before the error is
			// thrown.
			logLicenseDetails(licenseDetails);
			String msg = AdminAPIUtils.formatMessage("30.218");
			throw new AdminAPIException(msg, 500);
		}

		camelCaseKeys(IS);
		// The two yes/no flags are merged into the same document as the camel-cased license fields
		// and returned under integrationServer.
		IDataUtil.merge(additions.getIData(), IS);
		
		result.put(IS_K, IS);		
		
		return result;
	}
	
	// Key names mix capitalized words and spaces; convert them to camel case
	private void camelCaseKeys(IData is)
	{
		IDataCursor cursor 	= is.getCursor();
		while (cursor.next())
		{
			String key 			= cursor.getKey();
			String camelCaseKey = null;
			// Keys with spaces go through CamelCaser. Other keys only get their first letter
			// lower-cased, so LicenseKey becomes licenseKey. The rename happens in place through
			// the cursor.
			if (key.contains(" "))
				camelCaseKey = CamelCaser.convert(key);
			else
				camelCaseKey = key.substring(0, 1).toLowerCase() + key.substring(1);
			
			cursor.setKey(camelCaseKey);
		}
		cursor.destroy();
	}


	private void logLicenseDetails(IData[] licenseDetails) throws IOException, IOException
	{
		IDataMap iDataMap = new IDataMap();
		// Null details are logged as an empty array, so the JSON always contains the
		// LicenseDetails key.
		iDataMap.put(LIC_DETAILS_KEY, licenseDetails != null ? licenseDetails : new IData[0]);
		
		ByteArrayOutputStream bos	= new ByteArrayOutputStream(); 
		IDataJSONCoder coder 		= new IDataJSONCoder();
		coder.encode(bos, iDataMap.getIData());
		String licenseDetailsString = bos.toString();	
		
		JournalLogger.logError(9998, 30, licenseDetailsString);
	}


	private IData[] getLicenseDetails() throws AdminAPIException
	{
		try
		{
			IData LicenseDetailsRes = Service.doInvoke(LICENSE_FOLDER, GET_LIC_DETAILS, (Values) null);
			IDataMap licMap 		= new IDataMap(LicenseDetailsRes);
			IData[] LicenseDetails 	= licMap.getAsIDataArray(LIC_DETAILS_KEY);	
			return LicenseDetails;
		}
		catch (Exception e)
		{
			// Any failure of the details service call is converted by AdminAPIUtils rather than
			// wrapped as a 400.
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	
	private IData getIntegrationServer(IData[] LicenseDetails)
	{
		// Returns null when the details are null or empty, or when no entry has an Integration
		// Server key. Otherwise it returns that key's value from the first matching entry.
		if (LicenseDetails != null && LicenseDetails.length > 0)
		{
			Optional<IData> IS 	= Arrays.stream(LicenseDetails)
									   		.filter(entry -> isIntegrationServer(entry))
									   		.findFirst();
			
			if (IS.isPresent())
			{
				IDataMap iDataMap = new IDataMap(IS.get());
				return iDataMap.getAsIData(IS_LIC_K);
			}								   		
		}
		return null;
	}

	private boolean isIntegrationServer(IData idata)
	{
		IDataMap iDataMap 	= new IDataMap(idata);
		IData IS 			= iDataMap.getAsIData(IS_LIC_K);
		return  IS != null;
	}
	
	private boolean isInvalidKey(IData licSettings)
	{
		// The key is invalid only when keyExpired equals yes ignoring case, so YES also counts as
		// expired.
		if ( licSettings != null)
		{
			IDataMap map = new IDataMap(licSettings);
			return YES.equalsIgnoreCase(map.getAsNonEmptyString(EXPIRED_K));
		}
		else
			return true;
	}
	//---------------------------------------------------------------------
	
	private IDataMap getSubmenus(IDataMap input, String section, String [] keys) throws Exception
	{
		IData [] submenu = getSection(section, input);
		
		IData [] links;
		// A missing section gives an empty array, so the response always carries the section key.
		if (submenu == null)
			links = new IData[0];
		else
			links = getSubmenus(submenu, keys);
		
		IDataMap resultMap = new IDataMap();
		resultMap.put(section, links);
		
		return resultMap;
	}
	
	
	private IData[] getSubmenus(IData[] submenuArray, String [] keys)
	{
		ArrayList<IData> submenus = new ArrayList<IData>();
		
		for (IData entry : submenuArray)
		{
			// Null items are skipped. Each kept item becomes a fresh IData holding only the listed
			// keys whose string value is non-null, so an adapter item lacking target and noarrow
			// yields three keys.
			if (entry != null)
			{	
				IData submenuIData = IDataFactory.create();
				IDataCursor cursor = submenuIData.getCursor();
				
				for (String key : keys)
				{
					String value = ValuesEmulator.getString(entry, key);
					
					if (value != null)
						ValuesEmulator.put(cursor, key, value);
				}
				
				cursor.destroy();
				
				submenus.add(submenuIData);
			}
		}
		
		IData[] linkArray = new IData[submenus.size()];
		return submenus.toArray(linkArray);
	}


	private IDataMap getMainMenu(IDataMap input) throws Exception
	{
		IDataMap resultMap 	= new IDataMap();
		IData urls 			= invokeGetMainMenu(input);

		// buttonUrls is omitted when the service result has no IData under that key, which gives
		// an empty result map.
		if (urls != null)
			resultMap.put(BUTTON_URLS, urls);
		
		return resultMap;
	}
	
	private IData[] getSection(String name, IDataMap input) throws Exception
	{
		IData urls = invokeGetMainMenu(input);
		
		if (urls != null)
		{
			IData[] submenu = getSectionSubmenu(name, urls);
			return submenu;
		}
		
		return null;
	}
	
	private IData invokeGetMainMenu(IDataMap input) throws Exception
	{
		// The service is called with a fresh empty document each time, so every operation here
		// triggers its own invocation.
		IData inData 		= IDataFactory.create();
		IData result 		= Service.doInvoke(SERVER_UI_FOLDER, MAIN_MENU, inData);
		Object urls 		= ValuesEmulator.get(result, BUTTON_URLS);
		
		if (urls instanceof IData)
			return (IData) urls;
		else
			return null;
	}


	private IData[] getSectionSubmenu(String sectionName, IData buttonUrls)
	{
		Object array 			= ValuesEmulator.get(buttonUrls, SECTIONS);
		// The first section whose name matches exactly, with case counted, wins; null is returned
		// when none matches or sections is not an IData array.
		if (array instanceof IData[])
		{
			for (IData section : (IData[]) array)
			{
				String key = ValuesEmulator.getString(section, SECTION_NAME);
				
				if (sectionName.equals(key))
				{
					// A submenu value that is not an IData array throws ClassCastException, which
					// the calling operation maps through getException.
					IData[] submenu = (IData[]) ValuesEmulator.get(section, SECTION_SUB_MENU);
					return submenu;
				}
			}
		}
		
		return null;
	}
	
	
	// Maps each of the given menu item ids found in the main menu to the item's text
	private Map<String, String> getSubItemsByID(IDataMap input, String[] ids) throws Exception
	{
		Map<String, String> IDtoSubmenuMap = new HashMap<String, String>(); 
		
		IData buttonUrls 	= invokeGetMainMenu(input);
		Object array 		= ValuesEmulator.get(buttonUrls, SECTIONS);
		
		if (array instanceof IData[])
		{
			IData [] sections 	= (IData[]) array;
			return getSubItemsByID(sections, ids); 
		}
		
		return IDtoSubmenuMap;
	}
	
	
	private Map<String, String> getSubItemsByID(IData[] sections, String[] ids)
	{
		Map<String, String> IDtoSubmenuMap = new HashMap<String, String>(); 
		
		for (IData section : sections)
		{	
			IData[] submenus = (IData[]) ValuesEmulator.get(section, SECTION_SUB_MENU);
			
			if (submenus != null)
			{
				for (IData submenu : submenus)
				{
					IDataMap map 			= new IDataMap(submenu);
					String itemID 			= map.getAsNonEmptyString(NAME_KEY);

					// Ids must match exactly. putIfAbsent keeps the text of the first occurrence
					// when an id appears in several sections.
					if (itemID != null && Arrays.stream(ids).anyMatch(itemID::equals))
					{
						String itemText 	= map.getAsNonEmptyString(TEXT_KEY);
						
						IDtoSubmenuMap.putIfAbsent(itemID, itemText);
						
						// With two ids this returns as soon as both have been seen; a repeated id
						// does not grow the map, so it cannot trigger an early return.
						if (IDtoSubmenuMap.size() == ids.length)
							return IDtoSubmenuMap;
					}
				}
			}
		}
		
		return IDtoSubmenuMap;
	}

	private AdminAPIException getException(Exception e)
	{
		// ServerException goes through AdminAPIUtils, and an AdminAPIException is passed through
		// unchanged so its status is kept. Anything else becomes a 400.
		if (e instanceof ServerException)
			return AdminAPIUtils.newAdminAPIException(e);
		else if (e instanceof AdminAPIException)
			return ((AdminAPIException) e);
		else
			return new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	}
}
