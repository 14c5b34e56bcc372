/*
 * Exposes the server's user-management provider settings and its ordered list of LDAP directory
 * configurations as admin API operations. It translates between API field names and the short
 * field names of the built-in services in the jndi, ldap and access folders. Each operation
 * validates and renames its input, calls Service.doInvoke, then reads the result back and renames
 * it into API form. Directory positions are 1-based in the API and 0-based in the services:
 * validateIndex converts one to the other, and a directory's priority equals its 1-based position.
 * Every directory operation first checks through getSettings that the current provider is LDAP.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@Resource(name = "LDAP configuration", tags = "ldapSetting")
public class LdapResource extends BaseResource {

	/**
	 * Service folder names passed to Service.doInvoke: jndi holds provider and cache settings,
	 * ldap holds the directory list, and access lists groups.
	 */
	static final String LDAP_FOLDER = "wm.server.ldap";
	static final String JNDI_FOLDER = "wm.server.jndi";
	static final String ACCESS_FOLDER = "wm.server.access";
	/**
	 * Keys for a directory's position. In API output both keys hold the same 1-based number.
	 */
	static final String INDEX = "index";
	static final String PRIORITY = "priority";

	@ResourceOperation(description = "Retrieves LDAP settings.", method = "GET", url = "/admin/ldap/", out = "com.zallador.is.admin.rec.ldap.LdapSettingsOut")
	public IDataMap getSettings(IDataMap in) throws AdminAPIException {

		IData inData = IDataFactory.create();
		try {
			String provider = "";
			// The jndi service is called with an empty input. Its raw result is reshaped into
			// provider, cdsRunning and the two cache values.
			IData outData_jndi = Service.doInvoke(JNDI_FOLDER, "getSettings", inData);
			IDataMap ldapSettings = getLdapSettingsInAPIFormat(outData_jndi);

			return ldapSettings;
		}

		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Has no ResourceOperation annotation and is reached through updateSettings with a complete
	 * settings map. Current settings are read first because validation depends on the current
	 * provider. When switching from LDAP to local with non-default cache values, the cache is
	 * first reset to 10 and 60 while the provider is still LDAP. This is needed because the local
	 * path strips the cache fields from the final write. The fresh settings are read back and
	 * returned.
	 */
	public IDataMap updateAllSettings(IDataMap in) throws AdminAPIException {
		try {

			IDataMap userManagementSettings = getSettings(new IDataMap());
			String currentProvider = userManagementSettings.getAsString("provider");

			IDataMap validatedInputMap = validateInputSettingsData(in, currentProvider);
			validateInput(validatedInputMap);
			String wouldBeProvider = validatedInputMap.getAsString("provider");
			if(currentProvider.equals("LDAP") && wouldBeProvider.equals("local")) {
				int currentCacheSize = userManagementSettings.getAsInteger("cacheSize");
				int currentCacheExpire = userManagementSettings.getAsInteger("cacheExpire");
				// Defaults are written only if either value differs. For example, cacheSize 10
				// with cacheExpire 120 triggers the reset.
				if(currentCacheSize!=10 || currentCacheExpire!=60){
					IDataMap cacheMap = new IDataMap();
					cacheMap.put("provider", currentProvider);
					cacheMap.put("CacheSize",  "10");
					cacheMap.put("CacheExpire", "60");
					Service.doInvoke(JNDI_FOLDER, "setSettings", cacheMap.getIData());
				}
			}
			// Converts API keys to the service's CacheSize and CacheExpire strings just before the
			// single write.
			IDataMap inDataMap = getLdapSettingsInServiceFormat(validatedInputMap.getIData());
			Service.doInvoke(JNDI_FOLDER, "setSettings", inDataMap.getIData());
			return getSettings(new IDataMap());
		} catch(AdminAPIException ae){
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Each request key is overlaid on the current settings, so updateAllSettings always receives a
	 * full set. For example, a body holding only cacheSize keeps the current provider and
	 * cacheExpire. An empty body is rejected with 30.395 and status 200.
	 */
	@ResourceOperation(description = "Updates LDAP settings.", method = "PATCH", url = "/admin/ldap", in = "com.zallador.is.admin.rec.ldap.LdapSettingsPatchIn")
	public IDataMap updateSettings(IDataMap in) throws AdminAPIException {


		try {
			IDataMap currData = getSettings(new IDataMap());
			Set<String> keySet = in.keySet();
			if (keySet.isEmpty()) {
				throw new AdminAPIException("30.395", new Object[] { "Ldap Settings"	}, 200); 
			}
			for (String key : keySet) {
				currData.put(key, in.get(key));
			}
			return updateAllSettings(currData);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * The 1-based index from the path becomes a 0-based service index, and the 1-based value
	 * becomes the priority. For example, index "2" reads service entry 1 and reports index and
	 * priority 2.
	 */
	@ResourceOperation(description = "Retrieves an LDAP directory configuration.", method = "GET", url = "/admin/ldap/dir/{index}", out = "com.zallador.is.admin.rec.ldap.LdapConfiguration")
	public IDataMap getLdapDirectory(IDataMap in) throws AdminAPIException {

		IDataFactory.create();
		
		try {

			if (!isLdapManagerInitialized()) {
				throw new AdminAPIException("30.392", new Object[] { "" },
						400);
			}

			String index = AdminAPIUtils.getRequiredStrParam(in, INDEX);
			
			// Throws 30.396 for a non-number and 30.393 for a value outside 1..n.
			int _index = validateIndex(index);//index should be integer greater than 0 and less equal to length
			int intPriority = _index + 1;
			IDataMap ldapConfiguredServer = getLdapDirectoryWithIndex(_index,intPriority);
			return ldapConfiguredServer;
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Without expand, returns one link per directory, numbered 1..n. With expand, returns each
	 * full record in API form, with index and priority set to its 1-based position. For example,
	 * three servers give links "1", "2" and "3". A missing or null ConfiguredServers entry yields
	 * an empty directories array.
	 */
	@ResourceOperation(description = "Retrieves all LDAP directory configurations.", method = "GET", url = "/admin/ldap/dir/", out = "com.zallador.is.admin.rec.ldap.LdapConfigurations")
	public IDataMap getAllLdapDirectories(IDataMap in) throws AdminAPIException {

		boolean expand = in.getAsBoolean("expand");
		IData inData = IDataFactory.create();
		IDataMap ldapConfiguredServer = new IDataMap();

		try {

			if (!isLdapManagerInitialized()) {
				throw new AdminAPIException("30.392", new Object[] { "" },
						400);
			}

			IData outData = Service.doInvoke(LDAP_FOLDER, "getSettings", inData);
			IDataCursor cursor = outData.getCursor();
			boolean found = cursor.first("ConfiguredServers");

			List<IData> serverList = new ArrayList<IData>();
			// A missing key leaves the value null, which is replaced by an empty array so both
			// loops run zero times.
			IData[] listOfServer = found ? (IData[]) cursor.getValue() : null;
			if (listOfServer == null)
				listOfServer = new IData[0];
			if (!expand) {
				for (int i = 1; i <= listOfServer.length; i++) {
					String index = "" + i;
					IData serverLink = AdminAPIUtils.makeLink(index, "admin", "ldap", "dir", index);
					serverList.add(serverLink);
				}
			} else {
				for (int i = 0; i < listOfServer.length; i++) {
					IDataMap iServerMap = new IDataMap(listOfServer[i]);
					iServerMap.put(INDEX, i + 1);
					iServerMap.put(PRIORITY,i + 1);
					serverList.add(getLdapDirectorySettingsInAPIFormat(iServerMap).getIData());
				}
			}

			IData[] serverArray = new IData[serverList.size()];
			serverArray = serverList.toArray(serverArray);
			ldapConfiguredServer.put("directories", serverArray);
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		return ldapConfiguredServer;

	}

	/**
	 * The input is validated and renamed in one step, and any service error message is turned into
	 * a 400. The new directory is then taken to be the last entry: with n directories after the
	 * add, it reads 0-based entry n-1 and reports priority n.
	 */
	@ResourceOperation(description = "Creates an LDAP directory configuration.", method = "POST", url = "/admin/ldap/dir/", in = "com.zallador.is.admin.rec.ldap.LdapConfigurationIn", out = "com.zallador.is.admin.rec.ldap.LdapConfiguration")
	public IDataMap addLdapDirectory(IDataMap in) throws AdminAPIException {

		try {

			if (!isLdapManagerInitialized()) {
				throw new AdminAPIException("30.392", new Object[] { "" },
						400);
			}

			IData input = in.getIData();
			IDataMap inMap = getLdapDirectorySettingsInServiceFormat(input); // validates input
			IData outData = Service.doInvoke(LDAP_FOLDER, "addConfiguredServer", inMap.getIData());
			handleCreateServiceError(outData);

			int index=getDirectoryListLength();
			IDataMap ldapConfiguredServer = getLdapDirectoryWithIndex(index-1,index);
			return ldapConfiguredServer;
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Replaces a directory in full. The path index selects the entry, and an optional priority in
	 * the body moves it afterwards.
	 */
	@ResourceOperation(description = "Replaces an LDAP directory configuration.", method = "PUT", url = "/admin/ldap/dir/{index}", in = "com.zallador.is.admin.rec.ldap.LdapConfigurationUpdateIn", out = "com.zallador.is.admin.rec.ldap.LdapConfiguration")
	public IDataMap updateLdapDirectory(IDataMap in) throws AdminAPIException {

		try {

			if (!isLdapManagerInitialized()) {
				throw new AdminAPIException("30.392", new Object[] { "" },
						400);
			}

			IData inData = in.getIData(); // configuration inputs

			IDataMap updateMap = new IDataMap(inData);

			// When credential is absent, the placeholder "empty" is present only for the duration
			// of validateInput. It is then removed, so the service-format map carries no cred key.
			boolean containsCredential = updateMap.containsKey("credential");
			if(!containsCredential){
				updateMap.put("credential", "empty");
			}

			validateInput(updateMap);

			if(!containsCredential){
				updateMap.remove("credential");
			}
			// intIndex is 0-based. Priority defaults to intIndex+1, which means the position is
			// unchanged.
			String index=AdminAPIUtils.getRequiredStrParam(in, INDEX);
			int intIndex = 0;
			if(index!=null){
				intIndex = validateIndex(index);
			} else {
				intIndex = updateMap.getAsInteger("index");
			}
			int priorityValue = intIndex + 1;

			// The service expects the 0-based index as a string.
			updateMap.put("index",""+intIndex);
			// Priority is removed before conversion, so the edit call never sees it. Any move
			// happens afterwards through updatePriority.
			if(updateMap.containsKey("priority")){
				priorityValue = updateMap.getAsInteger("priority");
				updateMap.remove("priority");
			}

			updateMap=getLdapDirectorySettingsInServiceFormat(updateMap.getIData());

			IData outData = Service.doInvoke(LDAP_FOLDER, "editConfiguredServer", updateMap.getIData());
			handleCreateServiceError(outData);
			// With no move, the result is read at the original 1-based position from the path.
			int new_index_priority = Integer.parseInt(index);
			// Example: index "3" with priority 1 gives intIndex 2. updatePriority moves the entry
			// up twice and returns 1, and entry 0 is read back.
			if(priorityValue != intIndex + 1){	/*priority has been changed in the body*/
				new_index_priority = updatePriority(intIndex, priorityValue);
			}
			return getLdapDirectoryWithIndex(new_index_priority - 1, new_index_priority);
		} catch(AdminAPIException ae){
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Merges the patch over the stored record and delegates to updateLdapDirectory as a full
	 * replacement. The request's index string overwrites the record's integer index. The record's
	 * priority equals its current position, so no move happens unless priority is patched.
	 */
	@ResourceOperation(description = "Updates an LDAP directory configuration.", method = "PATCH", url = "/admin/ldap/dir/{index}", in = "com.zallador.is.admin.rec.ldap.LdapConfigurationPatchIn", out = "com.zallador.is.admin.rec.ldap.LdapConfiguration")
	public IDataMap patchLdapDirectory(IDataMap in) throws AdminAPIException {

		try {

			if (!isLdapManagerInitialized()) {
				throw new AdminAPIException("30.392", new Object[] { "" },
						400);
			}

			String indexS=AdminAPIUtils.getRequiredStrParam(in, INDEX);
			int index=validateIndex(indexS);
			Set<String> keySet = in.keySet();
			// A key set of size 1 means only the index path parameter arrived, with no fields to
			// change. This is rejected with 30.395.
			if (keySet.size() == 1) {
				throw new AdminAPIException("30.395", new Object[] { "Ldap Directory Configuration"	}, 200);
			}

			// The stored record in API form carries no credential, so updateLdapDirectory uses its
			// placeholder path unless the patch supplies one.
			IDataMap outData = getLdapDirectoryWithIndex(index, index + 1);
			IDataMap patchInputIData = preparePatchRequestInputData(in, outData);

			return updateLdapDirectory(patchInputIData);

		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Converts the 1-based path index to the 0-based service index and returns the service output
	 * unchanged.
	 */
	@ResourceOperation(description = "Deletes an LDAP directory configuration.", method = "DELETE", url = "/admin/ldap/dir/{index}")
	public IDataMap deleteLdapDirectory(IDataMap in) throws AdminAPIException {

		IData inData = IDataFactory.create();
		
		try {

			if (!isLdapManagerInitialized()) {
				throw new AdminAPIException("30.392", new Object[] { "" },
						400);
			}

			String indexS = AdminAPIUtils.getRequiredStrParam(in, INDEX);
			int index = validateIndex(indexS);
			
			inData.getCursor().insertBefore(INDEX, "" + index);
			IData outData = Service.doInvoke(LDAP_FOLDER, "deleteConfiguredServer", inData);
			return new IDataMap(outData);
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Accepts 1..n, where n comes from a fresh service call, and returns the value minus one. With
	 * two directories, "2" gives 1, while "0" and "3" give 30.393. "x" gives 30.396, and so does
	 * null, because Integer.parseInt throws NumberFormatException for null. The range exception is
	 * thrown inside the try but is not a NumberFormatException, so it passes through unchanged.
	 */
	private int validateIndex(String index) throws AdminAPIException {
		int in=-1;
		try {
			in = Integer.parseInt(index);
			if (!(in>0 && in<=getDirectoryListLength())){
				/*  indexes of array start from 0 to length,
	             but we start from  1 to length */
				throw new AdminAPIException("30.393", new Object[] { INDEX }, 400);
			}
		}
		catch (NumberFormatException nFE) {
			throw new AdminAPIException("30.396", new Object[] { INDEX },
					400);
		}
		return --in;
	}

	/**
	 * Counts entries in ConfiguredServers and returns 0 when the key is absent or null.
	 */
	private int getDirectoryListLength() throws AdminAPIException{
		IData inData = IDataFactory.create();
		try {
			IData outData = Service.doInvoke(LDAP_FOLDER, "getSettings", inData);
			IDataMap mapResult = new IDataMap(outData);
			IData[] listOfServer = mapResult.getAsIDataArray("ConfiguredServers");
			if (listOfServer == null)
				return 0;
			return listOfServer.length;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, true);
		}
	}

	/**
	 * Works on a copy of the input. Any change is rejected with 30.397 while the current provider
	 * is CDS. A local target drops both cache fields. Any other target requires non-negative cache
	 * values, and a missing or null value is filled with 10 for cacheSize and 60 for cacheExpire.
	 * cdsRunning is always removed before returning.
	 */
	private static IDataMap validateInputSettingsData(IDataMap input, String currentProvider) throws AdminAPIException {

		String provider = input.getAsString("provider");
		IDataMap validatedInputMap = new IDataMap(input);

		if(currentProvider.equalsIgnoreCase("CDS")){
			throw new AdminAPIException("30.397", new Object[] { "" }, 400);
		} else if (provider.equalsIgnoreCase("local")){
			if(validatedInputMap.containsKey("cacheSize")){
				validatedInputMap.remove("cacheSize");
			}
			if(validatedInputMap.containsKey("cacheExpire")){
				validatedInputMap.remove("cacheExpire");
			}
		} else {
			if(validatedInputMap.containsKey("cacheSize") && validatedInputMap.get("cacheSize")!=null){
				int cacheValue = input.getAsInteger("cacheSize");
				if ( (cacheValue < 0) ) { 
					throw new AdminAPIException("30.396",
							new Object[] { "cacheSize" }, 400); 
				}
			} else {
				validatedInputMap.put("cacheSize", 10);		/*put default value*/
			}
			if(validatedInputMap.containsKey("cacheExpire") && validatedInputMap.get("cacheExpire")!=null){
				int cacheValue = input.getAsInteger("cacheExpire");
				if ( (cacheValue < 0) ) { 
					throw new AdminAPIException("30.396",
							new Object[] { "cacheExpire" }, 400); 
				}
			} else {
				validatedInputMap.put("cacheExpire", 60);		/*put default value*/
			}
		}
		if(validatedInputMap.containsKey("cdsRunning"))
			validatedInputMap.remove("cdsRunning");		/*not user's input*/

		return validatedInputMap;
	}

	/**
	 * The service reports cache settings as name/value pairs. The name CacheSize maps to
	 * cacheSize, and every other name is stored as cacheExpire. Without properties, only provider
	 * and cdsRunning are returned.
	 */
	private static IDataMap getLdapSettingsInAPIFormat(IData outData) throws Exception {

		IDataMap ldapSettings = new IDataMap();
		IDataMap inputSettingsMap = new IDataMap(outData);
		ldapSettings.put("provider", inputSettingsMap.get("provider"));
		ldapSettings.put("cdsRunning", inputSettingsMap.getAsBoolean("cdsRunning"));

		com.wm.util.Values[] properties = (com.wm.util.Values[]) inputSettingsMap.get("properties");
		if (properties == null)
			return ldapSettings;

		for (com.wm.util.Values property : properties) {

			if (property.getString("name").equals("CacheSize"))
				ldapSettings.put("cacheSize", property.getInt("value"));
			else
				ldapSettings.put("cacheExpire", property.getInt("value"));

		}

		return ldapSettings;
	}

	/**
	 * Copies provider and, when present, each cache value as a string under the service's
	 * capitalised key. For a local target, the cache keys were already removed, so only provider
	 * is sent.
	 */
	private static IDataMap getLdapSettingsInServiceFormat(IData outData) throws Exception {

		IDataMap ldapSettings = new IDataMap();
		IDataMap inputSettingsMap = new IDataMap(outData);
		ldapSettings.put("provider", inputSettingsMap.get("provider"));
		if(inputSettingsMap.containsKey("cacheSize")){
			ldapSettings.put("CacheSize", inputSettingsMap.get("cacheSize").toString());
		}
		if(inputSettingsMap.containsKey("cacheExpire")){
			ldapSettings.put("CacheExpire", inputSettingsMap.get("cacheExpire").toString());
		}
		return ldapSettings;
	}

	/**
	 * Renames API fields to the service's short names while validating and filling defaults.
	 * useAffix true sends dnprefix and dnsuffix, and false sends uidprop and userrootdn, with null
	 * replaced by "". Without useAffix, none of the four is sent. Negative timeout, poolMin or
	 * poolMax values give 30.396. Missing or null values default to "5", "0" and "10". At least
	 * one of group and memberAttribute must be non-blank, or 30.400 is thrown.
	 */
	@SuppressWarnings("deprecation")
	private IDataMap getLdapDirectorySettingsInServiceFormat(IData outData) throws Exception {

		IDataMap ldapSettings = new IDataMap();
		IDataMap inputSettingsMap = new IDataMap(outData);
		String emptyString = "";

		if (inputSettingsMap.containsKey("useAffix")) {

			ldapSettings.put("useaf", inputSettingsMap.getAsString("useAffix"));

			if (inputSettingsMap.getAsBoolean("useAffix")) {

				if (inputSettingsMap.get("dnPrefix") == null)
					ldapSettings.put("dnprefix", emptyString);
				else
					ldapSettings.put("dnprefix", inputSettingsMap.get("dnPrefix"));

				if (inputSettingsMap.get("dnSuffix") == null)
					ldapSettings.put("dnsuffix", emptyString);
				else
					ldapSettings.put("dnsuffix", inputSettingsMap.get("dnSuffix"));

			} else {

				if (inputSettingsMap.get("userID") == null)
					ldapSettings.put("uidprop", emptyString);
				else
					ldapSettings.put("uidprop", inputSettingsMap.get("userID"));

				if (inputSettingsMap.get("userRootDN") == null)
					ldapSettings.put("userrootdn", emptyString);
				else
					ldapSettings.put("userrootdn", inputSettingsMap.get("userRootDN"));

			}
		}
		
		if(inputSettingsMap.containsKey("timeout") && inputSettingsMap.get("timeout")!=null){
			int timeout = inputSettingsMap.getAsInteger("timeout");
			if ( (timeout < 0) ) { 
				throw new AdminAPIException("30.396",
						new Object[] { "timeout" }, 400); 
			}
			ldapSettings.put("timeout",inputSettingsMap.getAsString("timeout"));
		} else {
			ldapSettings.put("timeout", "5"); /* default value of timeout is 5*/
		}

		if(inputSettingsMap.containsKey("poolMin") && inputSettingsMap.get("poolMin")!=null){
			int poolmin = inputSettingsMap.getAsInteger("poolMin");
			if ( (poolmin < 0) ) { 
				throw new AdminAPIException("30.396",
						new Object[] { "poolMin" }, 400); 
			}
			ldapSettings.put("poolmin",inputSettingsMap.getAsString("poolMin"));
		} else {
			ldapSettings.put("poolmin", "0"); /* default value of poolmin is 0*/
		}
		if(inputSettingsMap.containsKey("poolMax") && inputSettingsMap.get("poolMax")!=null){
			int poolmax = inputSettingsMap.getAsInteger("poolMax");
			if ( (poolmax < 0) ) { 
				throw new AdminAPIException("30.396",
						new Object[] { "poolMax" }, 400); 
			}
			ldapSettings.put("poolmax",inputSettingsMap.getAsString("poolMax"));
		} else {
			ldapSettings.put("poolmax", "10"); /* default value of poolMax is 10*/
		}

		// Compared after defaults are applied. poolMin 5 with no poolMax passes against 10, while
		// poolMin 12 with no poolMax fails with 30.394.
		if(ldapSettings.getAsInteger("poolmin") > ldapSettings.getAsInteger("poolmax")){
			throw new AdminAPIException("30.394", new Object[] { "" }, 400);
		}

		if(inputSettingsMap.containsKey("index"))
			ldapSettings.put("index",inputSettingsMap.get("index"));
		if(inputSettingsMap.containsKey("url"))
			ldapSettings.put("url", inputSettingsMap.get("url"));
		if(inputSettingsMap.containsKey("principal"))
			ldapSettings.put("prin", inputSettingsMap.get("principal"));
		if(inputSettingsMap.containsKey("credential"))
			ldapSettings.put("cred", inputSettingsMap.get("credential"));
		boolean groupFlag = false;
		boolean memberAttributeFlag = false;
		if(inputSettingsMap.containsKey("group")){
			String group = inputSettingsMap.getAsString("group");
			if(StringUtils.isNotBlank(group)) {
				// A non-blank group must match an existing group name exactly, or 30.399 is
				// thrown.
				if(isValidGroup(group)){
					ldapSettings.put("group", inputSettingsMap.get("group"));
					groupFlag = true;
				} else {
					throw new AdminAPIException("30.399", new Object[] { group }, 400);
				}
			}
		}
		if(inputSettingsMap.containsKey("memberAttribute")){
			String memAttr = (String) inputSettingsMap.get("memberAttribute");
			if(StringUtils.isNotBlank(memAttr)){
				ldapSettings.put("mattr", memAttr);
				memberAttributeFlag = true;
			}
		}
		if(!groupFlag && !memberAttributeFlag){
			throw new AdminAPIException("30.400", new Object[] { "" }, 400);
		}

		if(inputSettingsMap.containsKey("groupID"))
			ldapSettings.put("gidprop",inputSettingsMap.get("groupID"));
		// An absent groupRootDN is sent as an explicit null, and an absent userEmail as "", rather
		// than being omitted.
		if(inputSettingsMap.containsKey("groupRootDN"))
			ldapSettings.put("grouprootdn", inputSettingsMap.get("groupRootDN"));
		else
			ldapSettings.put("grouprootdn", null);

		if (inputSettingsMap.containsKey("userEmail"))
			ldapSettings.put("useremail", inputSettingsMap.get("userEmail"));
		else
			ldapSettings.put("useremail", emptyString);

		return ldapSettings;
	}

	/**
	 * Performs the reverse renaming of the service record into API names, converting numbers and
	 * useAffix to typed values. The credential is never copied, so it never appears in API output.
	 * Index and priority come from values the caller placed in the map.
	 */
	private IDataMap getLdapDirectorySettingsInAPIFormat(IDataMap inputSettingsMap) throws Exception {

		IDataMap ldapSettings = new IDataMap();
		ldapSettings.put(INDEX, inputSettingsMap.getAsInteger(INDEX));
		ldapSettings.put(PRIORITY, inputSettingsMap.getAsInteger(PRIORITY));
		ldapSettings.put("url", inputSettingsMap.get("url"));
		ldapSettings.put("principal", inputSettingsMap.get("prin"));
		ldapSettings.put("timeout", inputSettingsMap.getAsInteger("timeout"));
		ldapSettings.put("poolMin", inputSettingsMap.getAsInteger("poolmin"));
		ldapSettings.put("poolMax", inputSettingsMap.getAsInteger("poolmax"));
		ldapSettings.put("useAffix", inputSettingsMap.getAsBoolean("useaf"));
		ldapSettings.put("dnPrefix", inputSettingsMap.get("dnprefix"));
		ldapSettings.put("dnSuffix", inputSettingsMap.get("dnsuffix"));
		ldapSettings.put("userID", inputSettingsMap.get("uidprop"));
		ldapSettings.put("userRootDN", inputSettingsMap.get("userrootdn"));
		ldapSettings.put("userEmail", inputSettingsMap.get("useremail"));
		ldapSettings.put("group", inputSettingsMap.get("group"));
		ldapSettings.put("memberAttribute", inputSettingsMap.get("mattr"));
		ldapSettings.put("groupID", inputSettingsMap.get("gidprop"));
		ldapSettings.put("groupRootDN", inputSettingsMap.get("grouprootdn"));
		return ldapSettings;
	}

	private IDataMap preparePatchRequestInputData(IDataMap patchInputMap, IDataMap currentInputMap) throws Exception {	//copy every non-null patch value over the current configuration
		Set<Map.Entry<String, Object>> keys = patchInputMap.entrySet();
		for (Map.Entry<String, Object> entry : keys) {
			if (entry.getValue() != null)
				currentInputMap.put(entry.getKey(), entry.getValue());
		}
		// Returns the same current map, now changed in place.
		return currentInputMap;
	}

	/**
	 * actualIndex is 0-based and sent as a string. The 1-based priority is written into both index
	 * and priority before renaming. For example, (1, 2) reads service entry 1 and reports it as
	 * directory 2.
	 */
	private IDataMap getLdapDirectoryWithIndex(int actualIndex,int priority) throws Exception{

		IDataMap inputToService = new IDataMap();
		inputToService.put(INDEX, ""+actualIndex);
		IData outData = Service.doInvoke(LDAP_FOLDER, "getConfiguredServer", inputToService.getIData());
		IDataMap resultMap = new IDataMap(outData);
		resultMap.put(INDEX, priority);
		resultMap.put(PRIORITY, priority);
		IDataMap ldapConfiguredServer = getLdapDirectorySettingsInAPIFormat(resultMap);
		return ldapConfiguredServer;

	}

	/**
	 * The service reports its outcome in "message". A null message, or one equal to entry "36" of
	 * the LDAP resource bundle, passes. Any other message becomes a 400 carrying that text.
	 */
	private void handleCreateServiceError(IData result) throws AdminAPIException {

		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");
		if (msg != null && !msg.equals(getMessage("36"))) {
			throw new AdminAPIException(msg, 400);
		}

	}

	/**
	 * Looks up the code in the LDAP resource bundle on each call.
	 */
	private String getMessage(String Code) {

		ResourceBundle bundle = BundleUtil.getBundle("com.wm.app.b2b.server.ldap.resources.LDAPBundle");
		String message = BundleUtil.getString(bundle, Code);
		return message;
	}

	/**
	 * indexVal is 0-based and priority is the 1-based target, which must lie in 1..n or 30.393 is
	 * thrown. Each service call moves the entry one step, passing its current 0-based position and
	 * a direction, until it reaches the target. For example, indexVal 0 with priority 3 sends
	 * index 0 down, then index 1 down, and returns 3. An equal target makes no calls.
	 */
	private int updatePriority(int indexVal, int priority) throws Exception {
		int index = indexVal + 1;
		String direction = "direction";
		if(!(priority>0 && priority<=getDirectoryListLength())) {
			throw new AdminAPIException("30.393",
					new Object[] { "priority" }, 400);
		}

		while (index != priority) {
			IDataMap inputMap = new IDataMap();
			inputMap.put((INDEX), ""+(index - 1));
			if (index < priority) {
				inputMap.put(direction, "down");
				index++;
			} else {
				inputMap.put(direction, "up");
				index--;
			}
			Service.doInvoke(LDAP_FOLDER, "updatePriority", inputMap.getIData());
		}
		return index;
	}

	/**
	 * Reads the settings through getSettings on every call. A missing provider becomes "", and the
	 * comparison ignores case, so "ldap" also counts.
	 */
	private boolean isLdapManagerInitialized() throws Exception{

		IDataMap userManagementSettings= getSettings(new IDataMap());
		IDataCursor cursor = userManagementSettings.getIData().getCursor();
		String provider = "";
		if (cursor.first("provider"))
			provider = (String) cursor.getValue();

		// For LDAP
		if (provider.equalsIgnoreCase("LDAP")) {
			return true;
		}
		return false;
	}

	/**
	 * An empty name is accepted without a lookup. Otherwise the full group list is fetched with no
	 * input and searched for a case-sensitive exact match. Any failure, including a missing list,
	 * is wrapped as an AdminAPIException.
	 */
	private boolean isValidGroup(String groupName) throws AdminAPIException{
		try{
			if(groupName.isEmpty()) {
				return true;
			}

			com.wm.util.Values result = Service.doInvoke(ACCESS_FOLDER, "groupList", null);
			com.wm.util.Values[] groupList = result.getValuesArray("groups");
			for(com.wm.util.Values groupDetails : groupList){
				if(groupDetails.getString("name").equals(groupName)) {
					return true;
				}
			}
		} catch(Exception e){
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		return false;
	}

}
