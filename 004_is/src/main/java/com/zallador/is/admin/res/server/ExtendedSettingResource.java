/*
 * Exposes the server's extended settings, which are keys starting with "watt.", as admin
 * operations: reading all or matching settings, listing those that differ from their defaults,
 * updating, creating, resetting, deleting and starring them. Reads go through fetchVisibleList,
 * which invokes query services under wm.server.query. filterOutput then narrows the result, and
 * changeOutPutType or buildPipeline shapes the reply. Writes are checked against the visible list
 * and the static defaultValue map, turned into "key=value" lines by createPipeline, and sent by
 * updateExtendedSettingList to a wm.server.admin service, which is followed by the
 * getExtendedSettings query. The starred list is one semicolon-separated value that is read and
 * rewritten as a whole.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerConfiguration;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Resource(name = "Extended settings")
public class ExtendedSettingResource {

	private static final String QUERY_FOLDER = "wm.server.query";
	private static final String ADMIN_FOLDER = "wm.server.admin";
	/**
	 * Computed once when the class loads; defaultValue below is derived from it at the same time.
	 */
	public static Resources gResources = new Resources(
			Server.getResources());
	/**
	 * Maps a setting name to its default as a string; a missing name gives null, which the type
	 * checks treat as a free-text setting with no type rule.
	 */
	public static Map<String, String> defaultValue = ServerConfiguration.getDefaults(gResources);
	private static String _ALTERED = "altered";
	private static String _Favorite = "starred";
	/**
	 * Setting whose value holds the starred names joined by ";", e.g. "watt.a;watt.b".
	 */
	private static String _ExtendedSettingVisibleList = "watt.server.extendedSettingsList";
	/**
	 * Query service returning every visible setting; the next constant names the service whose
	 * reply carries the starred list.
	 */
	private static final String _visibleList = "getExtendedSettingsVisible";
	private static final String _staredList = "getExtendedSettingsForView";
	private static final String _matchCase = "matchcase";


	//GET ALL EXTENDED SETTINGS
	@ResourceOperation(description = "Retrieves values for all extended settings in Integration Server.", method = "GET", url = "/admin/server/setting", out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput", expandable = false)
	public IDataMap getSetting(IDataMap in) throws AdminAPIException {

		// filterOutput with areaGiven false keeps every key starting with "watt." and drops the
		// rest.
		IData settingsResponse = fetchVisibleList(_visibleList);
		IDataMap filteredSettings = filterOutput(settingsResponse, false, false, null, false);
		
		// expand without altered gives buildPipeline's record list, altered goes to
		// fetchAlteredList, and anything else, including the null input used by multipleUpdate and
		// bulkRemove, gives the flat typed name-to-value map.
		if(in != null && !in.getAsBoolean(_ALTERED) && in.getAsBoolean("expand")) {
			return buildPipeline(filteredSettings);
		}else if(in != null && in.getAsBoolean(_ALTERED) ){
			return fetchAlteredList(filteredSettings, in.getAsBoolean("expand"));
		}else {
			return changeOutPutType(filteredSettings);
		}
	}

	/**
	 * Returns settings whose value differs from their default, plus settings with no default that
	 * hold something other than null, "null" or "". A null allSettings makes it fetch the list
	 * itself, which filteredSettingValue relies on.
	 */
	private IDataMap fetchAlteredList(IDataMap allSettings, boolean expand) throws AdminAPIException {

		if(allSettings == null) {
			IData settingsResponse = fetchVisibleList(_visibleList);
			allSettings = filterOutput(settingsResponse, false, false, null, false);

		}
		String favoriteString = new IDataMap(fetchVisibleList(_staredList)).getAsNonEmptyString(_ExtendedSettingVisibleList);
		List<String> favList = favoriteString != null ? new ArrayList<String>(Arrays.asList(favoriteString.split(";"))) : new ArrayList<String>();

		IDataCursor allSettingsCur = allSettings.getIData().getCursor();
		IDataArray array = new IDataArray();
		IDataMap alteredValues  = new IDataMap();

		// Example: default "true" with value "true" is skipped, value "false" is kept; no default
		// with value "x" is kept, with value "" it is skipped.
		while(allSettingsCur.next()) {
			String key = allSettingsCur.getKey();

			// skip settings that are unset or still hold their default value
			if((defaultValue(key) ==  null && (allSettingsCur.getValue() == null || allSettingsCur.getValue().equals("null") || allSettingsCur.getValue().equals("")))
					|| ((defaultValue(key) != null || (allSettingsCur.getValue() == null && allSettingsCur.getValue().equals("")))
					&& (allSettingsCur.getValue() != null || (defaultValue(key) == null && defaultValue(key).equals("")))
					&& (defaultValue(key) == null || defaultValue(key).equals(allSettingsCur.getValue())))) {
			}else {
				if(expand) {
					IDataMap val = new IDataMap();
					val.put("key", key);
					val.put("value", allSettingsCur.getValue());
					val.put("default", defaultValue(key));
					val.put("restart", ServerConfiguration.isRestartRequired(key));
					val.put("starred", (!favList.isEmpty() && favList.contains(key))  ? true : false);
					// Converts value and default strings, so "10" becomes 10 and "false" becomes
					// false in the record.
					val = changeOutPutType(val);
					array.add(val);
				}else {
					alteredValues.put(key, allSettingsCur.getValue());
				}
			}
		}
		// The expanded reply is {"settings": [records]} and is not converted again; the flat map
		// goes through changeOutPutType.
		if(expand) {
			alteredValues.put("settings", array.toIDataArray());
			return alteredValues;
		}
		return changeOutPutType(alteredValues);
	}

	/**
	 * Turns a flat name-to-value map into {"settings": [...]} with one record per entry holding
	 * key, value, default, restart and starred, in the input's cursor order. Example: watt.x with
	 * value "10" and default "5" becomes value 10, default 5, starred false unless watt.x is in
	 * the starred list.
	 */
	private IDataMap buildPipeline(IDataMap setting) throws AdminAPIException{
		String favoriteString = new IDataMap(fetchVisibleList(_staredList)).getAsNonEmptyString(_ExtendedSettingVisibleList);
		List<String> favList = favoriteString != null ? new ArrayList<String>(Arrays.asList(favoriteString.split(";"))) : new ArrayList<String>();
		IDataMap mapOfAllSetings = new IDataMap();
		IDataArray array = new IDataArray();
		IDataCursor cur = setting.getIData().getCursor();
		while(cur.next()) {
			String key = cur.getKey();
			IDataMap val = new IDataMap();
			val.put("key", key);
			val.put("value", cur.getValue());
			val.put("default", defaultValue(key));
			val.put("restart", ServerConfiguration.isRestartRequired(key));
			val.put("starred", (!favList.isEmpty() && favList.contains(key))  ? true : false);
			val = changeOutPutType(val);
			array.add(val);
		}
		mapOfAllSetings.put("settings", array.toIDataArray());
		return mapOfAllSetings;
	}


	/**
	 * Keeps entries whose key starts with "watt."; when areaGiven is set, the key must also
	 * contain settingName, or equal it when isFullName is set. Without matchCase both sides are
	 * lowercased for the test, but the original key is stored, so "Server.Port" matches
	 * "watt.server.port".
	 */
	private IDataMap filterOutput(IData input, boolean areaGiven, boolean isFullName, String settingName, boolean matchCase) {
		
		IDataMap filteredValue = new IDataMap();
		IDataCursor inputCur = input.getCursor();
		if(!matchCase && settingName != null) {
			settingName = settingName.toLowerCase();			
		}
		while(inputCur.next()) {
			// With matchCase the "watt." prefix test is case sensitive too, so a key written as
			// "WATT.x" is dropped.
			String key =  matchCase == true ? inputCur.getKey() : inputCur.getKey().toLowerCase();
			if(key.startsWith("watt.") && 
					(!areaGiven 
					  || (!isFullName && key.contains(settingName))
					  || (isFullName && key.equals(settingName))))
				filteredValue.put(inputCur.getKey(), inputCur.getValue());
		}
		inputCur.destroy();
		return filteredValue;
	}


	//GET SETTING VALUE
		@ResourceOperation(description = "Retrieves the value of a specific extended setting.",
				method = "GET", url = "/admin/server/internal/setting/",
				out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput",
				expandable = false, internal = true)
		public IDataMap getSettingByAreaUISupport(IDataMap in) throws AdminAPIException {
			// A non-empty "key" is renamed to settingName and handled by getSettingByArea, which
			// matches it as a substring unless fullName is set.
			try {
				if (in.containsKey("key") && in.getAsNonEmptyString("key") != null) {
					in.put("settingName", in.getAsNonEmptyString("key"));
					in.remove("key");
					return getSettingByArea(in);
				} else {
					String favList = new IDataMap(fetchVisibleList(_staredList)).getAsNonEmptyString(_ExtendedSettingVisibleList);
					boolean expand = in.getAsBoolean("expand");
					// expand is forced to false in the caller's map so getSetting returns the flat
					// map that commonSettingFinder and buildPipeline expect; the requested expand
					// is kept in the local.
					in.put("expand", false);
					IDataMap settings = getSetting(in);
					// favMap holds only starred settings, in starred-list order.
					IDataMap favMap = commonSettingFinder(settings, favList);

					if (in.getAsBoolean(_Favorite)) {

						if (expand)
							return buildPipeline(favMap);
						
						return favMap;
					}

					if (!expand)
						return settings;

					return buildPipeline(settings);
				}
			} catch (AdminAPIException e) {

				// A 404 from the lookup, meaning no matching setting, becomes an empty reply;
				// other errors are rethrown through newAdminAPIException with status 400.
				if (e.getStatusCode() == 404) {
					return new IDataMap();
				}

				throw AdminAPIUtils.newAdminAPIException(e, 400, false);
			}
		}


	@ResourceOperation(description = "Retrieves the value of a specific extended setting.",
			method = "GET", url = "/admin/server/setting/{settingName}",
			out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput",
			expandable = false)
	public IDataMap getSettingByArea(IDataMap in) throws AdminAPIException {
		boolean isFullName = false;
		String settingName = AdminAPIUtils.getRequiredStrParam(in, "settingName");

		// Exact matching comes from the fullName flag; otherwise settingName is matched as a
		// substring of each key.
		if(in.containsKey("fullName") || in.containsKey("exactMatch")) {
			isFullName = in.getAsBoolean("fullName");
		}
		Boolean expandResult = in.getAsBoolean("expand");
		IDataMap filteredSettingValues = filteredSettingValue(in, isFullName);

		if(filteredSettingValues !=  null && !filteredSettingValues.isEmpty()) {

			// When restartRequired is set, which updateSetting does for settings needing a
			// restart, message 30.437 is added: beside the record list when expanded, or as a
			// "message" entry in the flat map.
			if(in.containsKey("restartRequired") && in.getAsBoolean("restartRequired")) {
				String msg = AdminAPIUtils.formatMessage("30.437");
				if(expandResult) {
					IDataMap expanded = buildPipeline(filteredSettingValues);
					expanded.put("message", msg);
					return expanded;
				}
				filteredSettingValues.put("message", msg);
			}

			if(filteredSettingValues != null && expandResult)
				return buildPipeline(filteredSettingValues);
					

			return changeOutPutType(filteredSettingValues);
		}
	
		// No match at all gives 404 carrying the requested name; getSettingByAreaUISupport turns
		// that into an empty reply.
		throw new AdminAPIException("30.436", new Object[] { settingName }, 404);

	}



	/**
	 * Picks the pool to search: altered settings, starred settings, both, or all visible settings.
	 * It then applies the name filter. With both flags and name "port", the result is the altered
	 * settings containing "port" that are also starred.
	 */
	private IDataMap filteredSettingValue(IDataMap in, boolean isFullName) throws AdminAPIException {
		IDataMap filteredSettingValues = null;
		IData settingsResponse = fetchVisibleList(_visibleList);
		// all is the flat typed map of every watt. setting, fetched through the UI-support path
		// with an empty request; the starred list is read from it as the value of
		// watt.server.extendedSettingsList.
		IDataMap all = getSettingByAreaUISupport(new IDataMap());
		String settingName = AdminAPIUtils.getRequiredStrParam(in, "settingName").trim();
		Boolean searchThroughAlteredList = in.getAsBoolean(_ALTERED);
		Boolean searchThroughFavList = in.getAsBoolean(_Favorite);
		Boolean matchCase = in.getAsBoolean(_matchCase);

		 String favoriteList = all.getAsNonEmptyString(_ExtendedSettingVisibleList);

		if (searchThroughAlteredList) {
			settingsResponse = fetchAlteredList(null, false).getIData();
			filteredSettingValues = filterOutput(settingsResponse, true, isFullName, settingName, matchCase);
		}

		if (searchThroughFavList) {
			if (searchThroughAlteredList) {
				if (filteredSettingValues != null) {
					filteredSettingValues = commonSettingFinder(filteredSettingValues, favoriteList);
				}
			} else {
				// Starred only: intersect all settings with the starred list, then filter by name.
				settingsResponse = commonSettingFinder(all, favoriteList).getIData();
				filteredSettingValues = filterOutput(settingsResponse, true, isFullName, settingName.trim(), matchCase);
			}
		}

		if (!searchThroughAlteredList && !searchThroughFavList) {
			// Neither flag: filter the raw reply of the visible-list service by name.
			filteredSettingValues = filterOutput(settingsResponse, true, isFullName, settingName.trim(), matchCase);
		}

		return filteredSettingValues;
	}

	/**
	 * Intersects the map with the ";"-separated list. The result follows the list's order and
	 * drops names the map lacks. A null or empty list gives an empty map, so starred filters then
	 * return nothing.
	 */
	private IDataMap commonSettingFinder(IDataMap filteredSettingValues, String favoriteList) {
		if (favoriteList != null && !favoriteList.isEmpty()) {
			List<String> favLists = Arrays.asList(favoriteList.split(";"));
			IDataMap filtered = new IDataMap();
			favLists.forEach(name -> {
				if (filteredSettingValues.containsKey(name)) {
					filtered.put(name, filteredSettingValues.get(name));
				}
			});
			return filtered;
		}
		return new IDataMap();
	}

	//UPDATE INDIVIDUAL SETTING
	@ResourceOperation(description = "Updates an extended setting.",
			method = "PATCH", url = "/admin/server/setting/{settingName}",
			in = "com.zallador.is.admin.rec.server.ExtendedResourceValueInput",
			out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput", expandable = false)
	public IDataMap updateIndividualSettings(IDataMap in) throws AdminAPIException {
		try {
			// fullName is forced so the closing getSettingByArea returns exactly the updated
			// setting, not every setting containing its name.
			in.put("fullName", true);
			return updateSetting(in, false);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}




	//RESET SETTINGS TO DEFAULT
	private IDataMap setToDefault(IDataMap in) throws AdminAPIException {
		try {
			// fullName is forced here as well before the reset is run through updateSetting.
			in.put("fullName", true);
			return updateSetting(in, true);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	//UPDATE MULTIPLE SETTINGS
	@ResourceOperation(description = "Updates multiple extended settings.",
			method = "PATCH", url = "/admin/server/setting/",
			in = "com.zallador.is.admin.rec.server.ExtendedSettingInput",
			out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput", expandable = false)
	public IDataMap patchMultiple(IDataMap in) throws AdminAPIException {
		return multipleUpdate(in, false);
	}

	/**
	 * Runs filterInputForUdpate twice. The first pass checks request values against the visible
	 * list and their default's type, dropping unknown names unless create is set. After the write,
	 * the second pass reports the requested keys that now exist, using the request's values.
	 */
	private IDataMap multipleUpdate(IDataMap in, boolean create) throws AdminAPIException {
		IDataMap multipleInputs = null;

		// An empty request is rejected with 30.334 before any service call.
		if (in.isEmpty()) {
			throw new AdminAPIException("30.334", new Object[]{"value"}, 400);
		}

		IData settingsResponse = fetchVisibleList(_visibleList);
		multipleInputs = filterInputForUdpate(settingsResponse, in, false, create);	

		if(!multipleInputs.isEmpty() && multipleInputs != null) {

			// The restartReq marker moves from the validated map to the request so it is not
			// written as a setting, and so the second pass can add the restart message.
			if(multipleInputs.containsKey("restartReq")) {in.put("restartReq", multipleInputs.getAsBoolean("restartReq")); multipleInputs.remove("restartReq");}
			updateSettingVal(multipleInputs);
			// getSetting(null) yields the flat map of watt. settings, used here only to test which
			// keys exist.
			return filterInputForUdpate(getSetting(null).getIData(), in, true, create);
		}

		// Reached when none of the requested names is a visible setting and create is false.
		throw new AdminAPIException("30.438", null, 400);

	}

	//RESET OR DELETE SETTINGS
	@ResourceOperation(description = "Resets specified extended settings to their default values.",
			method = "POST", url = "/admin/server/setting",
			in = "com.zallador.is.admin.rec.server.ExtendedSettingPostInput",
			out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput", expandable = false)
	@Parameter(description = "Action to take on the extended setting.", name = "action", values = { "reset", "delete" })
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// action must be reset or delete. reset hands the request to setToDefault; delete takes
		// names from settingNames, or from settingName when that is absent, and calls bulkRemove.
		// Any exception leaves through newAdminAPIException with status 400.
		String action = in.getAsNonEmptyString("action");
		try {
			if (action == null || !(action.equals("reset") || action.equals("delete")))
				throw new AdminAPIException("30.439", null, 400);


			if (action.equals("reset")) {
				in.remove("action");

				if (in.getAsStringArray("settingNames") == null && in.getAsStringArray("settingName") == null) {
					throw new AdminAPIException("30.440", null, 400);
				}
				return setToDefault(in);
			}
			if (action.equals("delete")) {
					in.remove("action");
					String[] settings = in.getAsStringArray("settingNames") == null ? in.getAsStringArray("settingName")
							: in.getAsStringArray("settingNames");
					if (settings == null) {
						throw new AdminAPIException("30.440", null, 400);
					}
					return bulkRemove(Arrays.asList(settings));
				
			}
			
			throw new AdminAPIException("30.439", null, 400);
				
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	//ADD OR REMOVE FAVORITE
	@ResourceOperation(description = "Retrieves the value of a specific extended setting.",
			method = "POST", url = "/admin/server/internal/setting/",
			out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput",
			expandable = false, internal = true)
	@Parameter(description = "Add setting to favorite list or remove them", name = "action", values = { "addstar", "removestar" })
	public IDataMap removeOrAddToFavorite(IDataMap in) throws AdminAPIException {
		// Reads the starred list from the getExtendedSettingsForView reply and applies addstar or
		// removestar to the requested names that are keys of that same reply, ignoring others
		// silently. It writes the joined list back through setSettings and returns the list read
		// again. Example: "watt.a;watt.b" with removestar watt.a becomes "watt.b".
		try {
			IDataMap settings = new IDataMap(fetchVisibleList(_staredList));
			String action = in.getAsNonEmptyString("action");
			String fav = settings.getAsNonEmptyString(_ExtendedSettingVisibleList);
			List<String> favLists = fav != null ? new ArrayList<String>(Arrays.asList(fav.split(";"))) : new ArrayList<String>();
			String[] inputSettings = in.getAsStringArray("settingName");
			// settingName is checked before action, so a request missing names reports 30.440 even
			// when its action is also invalid.
			if (inputSettings == null) {
				throw new AdminAPIException("30.440", null, 400);
			}
			List<String> inputSettingFiltered = new ArrayList<String>();

			for (String name : inputSettings) {
				if (settings.containsKey(name)) {
					inputSettingFiltered.add(name);
				}
			}

			String finalFavList = "";

			if (action == null || !(action.equals("addstar") || action.equals("removestar"))) {
				throw new AdminAPIException("30.439", null, 400);
			}

			if (favLists != null) {

				for (String inputName : inputSettingFiltered) {

					// Adding appends only when absent, so repeated stars don't duplicate; removing
					// deletes one occurrence.
					if (action.equals("addstar") && !favLists.contains(inputName)) {
						favLists.add(inputName);
					} else if (action.equals("removestar") && favLists.contains(inputName)) {
						favLists.remove(inputName);
					}

				}

			} else {

				if (favLists == null && action.equals("removestar"))
					return new IDataMap();

			}

			if (favLists != null) {
				// Removing the last star yields "", which is written as the new list value.
				finalFavList = String.join(";", favLists);
			}
			updateExtendedSettingList(new IDataMap(_ExtendedSettingVisibleList, finalFavList), "setSettings");
			return new  IDataMap(_ExtendedSettingVisibleList, new IDataMap(fetchVisibleList(_staredList)).getAsNonEmptyString(_ExtendedSettingVisibleList));

		} catch (AdminAPIException e) {

			// A 404 becomes an empty reply; other errors are rethrown with status 400.
			if (e.getStatusCode() == 404) {
				return new IDataMap();
			}

			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	//CREATE SETTINGS
	@ResourceOperation(description = "Updates multiple extended settings.",
			method = "PUT", url = "/admin/server/setting/",
			in = "com.zallador.is.admin.rec.server.ExtendedSettingInput",
			out = "com.zallador.is.admin.rec.server.ExtendedSettingOutput", expandable = false)

	public IDataMap create(IDataMap in) throws AdminAPIException {
		// Every key must start with "watt."; the first that doesn't aborts with 30.441 before
		// anything is written.
		if (!in.isEmpty()) {
			IDataCursor providedSettings = in.getIData().getCursor();
			while(providedSettings.next()) {
				if(!providedSettings.getKey().startsWith("watt.")) {
					throw new AdminAPIException("30.441", new Object[] { providedSettings.getKey() }, 400);

				}
			}
			// create true lets names unknown to the visible list through without type checks.
			return multipleUpdate(in, true);
		}
		throw new AdminAPIException("30.334", null, 400);
	}


	//REMOVE SETTING
	@ResourceOperation(description = "Remove multiple extended settings.",
			method = "DELETE", url = "/admin/server/setting/{settingName}",expandable = false)
	public IDataMap remove(IDataMap in) throws AdminAPIException {
		// Wraps the single path name in a list so deletion shares bulkRemove's checks.
		String removeKey = in.getAsNonEmptyString("settingName");
		List<String> listParmToRemove = new ArrayList<String>();

		listParmToRemove.add(removeKey);
		return bulkRemove(listParmToRemove);
	}


	/**
	 * Invokes setSettings with an empty input, then the getExtendedSettings query; failures are
	 * printed rather than thrown, so a removal already applied to Config still reports success.
	 */
	private void removeHelper() {
		try {
			updateExtendedSettingList(new IDataMap(), "setSettings");

		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Every name is checked against the current watt. settings before any removal; the first
	 * unknown name gives 404 and nothing is removed.
	 */
	private IDataMap bulkRemove(List<String> parmsListToRemove) throws AdminAPIException {

		IDataMap wattParms = getSetting(null);

		for (String parm : parmsListToRemove) {
			if (!wattParms.containsKey(parm))
				throw new AdminAPIException("30.436", new Object[] { parm }, 404);
		}
		
		removeSettingFromConfig(parmsListToRemove);
		removeHelper();
		String msg = AdminAPIUtils.formatMessage("30.710");
		// The message is the 30.710 text followed by the list's toString, e.g. "[watt.a, watt.b]".
		return new IDataMap("message", msg + parmsListToRemove.toString());
	}
	
	private void removeSettingFromConfig(List<String> visibleListArray) {
		
		for(String key: visibleListArray) {
			Config.setProperty(key, null);
		}
	}

	/**
	 * With toDefault, builds a name-to-default map for names in the visible list and resubmits it
	 * through multipleUpdate. Otherwise a value is required and one setting is type-checked and
	 * written. Without a value and without toDefault it fails with 30.245.
	 */
	private IDataMap updateSetting(IDataMap in, boolean toDefault) throws AdminAPIException {
		IDataMap inputToUpdate = null;
		IData settingsResponse = fetchVisibleList(_visibleList);
		IDataMap settingsResponseMap = new IDataMap(settingsResponse);
		String val = in.getAsString("value");
		inputToUpdate = new IDataMap();

		if (toDefault || val != null) {

			if (toDefault) {
				boolean restartReq = false;
				// settingNames takes precedence over settingName.
				String[] settingNames2Default = in.getAsStringArray("settingNames") == null
						? in.getAsStringArray("settingName")
						: in.getAsStringArray("settingNames");

				if (settingNames2Default == null || settingNames2Default.length == 0) {
					AdminAPIUtils.getRequiredStrParam(in, "settingNames");
				}

				for (String settingName2Default : settingNames2Default) {
					// Once one name needing a restart is found, the restart lookup is skipped for
					// the rest.
					if (!restartReq) {
						if (ServerConfiguration.isRestartRequired(settingName2Default)) {
							restartReq = true;
							in.put("restartRequired", true);
						}
					}

					// Names missing from the visible list are skipped silently; if none match,
					// multipleUpdate rejects the empty map with 30.334.
					if (settingsResponseMap.containsKey(settingName2Default)) {
						String defaultValForKey = defaultValue(settingName2Default);
						String defaultVal = defaultValForKey == null ? null : defaultValForKey;
						inputToUpdate.put(settingName2Default, defaultVal);
						continue;
					}

				}
				return multipleUpdate(inputToUpdate, false);
			} else {
				String settingName = AdminAPIUtils.getRequiredStrParam(in, "settingName");
				
				// Recorded on the request so the closing getSettingByArea adds the restart
				// message.
				if (ServerConfiguration.isRestartRequired(settingName)) {
					in.put("restartRequired", true);
				}
				// An unknown name writes nothing, and the exact lookup below then finds no match.
				if (settingsResponseMap.containsKey(settingName)) {

					String defaultValForKey = defaultValue(settingName);
					String defaultVal = defaultValForKey == null ? null : defaultValForKey;


					// The default's type decides the check. A boolean default needs "true" or
					// "false", except for the two named settings. A numeric default needs a long.
					// Anything else, including no default, is taken as is. Example: default "100"
					// with value "abc" gives 30.204.
					if (isBoolean(defaultVal)) {
						if (isBoolean(val) || "watt.server.httplog".equals(settingName)
								|| "watt.server.http.returnException".equals(settingName)) {
							inputToUpdate.put(settingName, val);
							updateSettingVal(inputToUpdate);
						}else {
							throw new AdminAPIException("30.203", new Object[]{settingName, "true", "false"}, 400);
						}
					}else {
						
						if (isNumber(defaultVal)) {
							if (isNumber(val)) {
								inputToUpdate.put(settingName, val);
								updateSettingVal(inputToUpdate);
							} else {
								throw new AdminAPIException("30.204", new Object[]{settingName, val}, 400);
							}
						} else {
							inputToUpdate.put(settingName, val);
							updateSettingVal(inputToUpdate);
						}
					}						
					
				}				
				return getSettingByArea(in);
			}		
						

		} 
		
		throw new AdminAPIException("30.245", new Object[]{"value"}, 400);

	}

	private void updateSettingVal(IDataMap in) throws AdminAPIException {
		try {
			// Put before createPipeline, which pulls this flag out into its own pipeline field so
			// it is not serialized as a setting line.
			in.put("updateExtendedSettings", false);
			IDataMap pipeline = createPipeline(in);
			updateExtendedSettingList(pipeline, "setExtendedSettings");
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}

	}

	//SERVICE ERROR CHECKER
	private void serviceErrorChecker(IData settingsResponse) throws AdminAPIException {
		// A FAILURE status becomes a 400 carrying the service's own message; any other reply is
		// accepted.
		IDataMap extendedSetting = new IDataMap(settingsResponse);
		if (extendedSetting.containsKey("status") && extendedSetting.getAsString("status").equals("FAILURE")) {
			 throw new AdminAPIException(extendedSetting.getAsString("message"), 400);
		}
	}

	//GET DEFAULT VALUE FOR INPUT
	private String defaultValue(String settingName) {
		// Null for a setting without a default.
		return defaultValue.get(settingName);
	}



	private boolean isBoolean(String val) {
		// Only exact lowercase "true" or "false" count, so "TRUE" is not boolean.
		if (val != null && (val.equals("true") || val.equals("false"))) {
			return true;
		}
		return false;
	}

	private boolean getBoolean(String val) {
		// Only exact "true" gives true; null and anything else give false.
		if (val != null && val.equals("true")) {
			return true;
		}
		return false;
	}

	private boolean isNumber(String val) {
        // Long.parseLong rejects null, "1.5" and values outside the long range; "-3" passes.
        try {
            Long.parseLong(val);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
	}

	/**
	 * Example: {watt.a: "1", watt.b: "x"} gives settings "watt.a=1\r\nwatt.b=x\r\n" plus action
	 * "change", submit "Save Changes" and updateExtendedSettings, which is true unless the input
	 * carries the flag. A null value is written as the text "null".
	 */
	private IDataMap createPipeline(IDataMap in) {
		boolean updateVisibleList = true;

		if (in.containsKey("updateExtendedSettings")) {
			updateVisibleList = in.getAsBoolean("updateExtendedSettings");
			// Removed before the loop so the flag is not written as a setting line.
			in.remove("updateExtendedSettings");
		}
		IDataMap pipeline = new IDataMap(
				new Object[][] { { "action", "change" }, { "updateExtendedSettings", updateVisibleList },
					{ "submit", "Save Changes" } });

		IDataCursor pointToFirstInput = in.getIData().getCursor();
		StringBuilder inputFormat = new StringBuilder();

		while (pointToFirstInput.next()) {
			String vals = pointToFirstInput.getKey() + "=" + pointToFirstInput.getValue();
			inputFormat.append(vals);
			inputFormat.append("\r\n");
		}
		pipeline.put("settings", inputFormat.toString());
		return pipeline;
	}



	/**
	 * For each request key found in searchFrom, the first pass validates and converts it through
	 * checkInputType, while the output pass copies the request value unchanged; any key needing a
	 * restart sets restartReq. Keys not found are kept only when create is set.
	 */
	private IDataMap filterInputForUdpate(IData searchFrom, IDataMap in, boolean filterForOutput, boolean create) throws AdminAPIException {
		IDataMap searchFromMap = new IDataMap(searchFrom);
		IDataMap returnVal = new IDataMap();
		IData inputProvidedForUpdate = in.getIData();
		IDataCursor inputForUpdateCur = inputProvidedForUpdate.getCursor();
		boolean restartReq = false;

		try {
			while (inputForUpdateCur.next()) {
				String key = inputForUpdateCur.getKey();
				if (searchFromMap.containsKey(key)) {
					if(!filterForOutput) {
						checkInputType(returnVal, key, inputForUpdateCur.getValue() == null ? null : inputForUpdateCur.getValue().toString(), defaultValue(key), false);
					}else {
						returnVal.put(key, inputForUpdateCur.getValue());
					}
					if(!restartReq) {
						if(ServerConfiguration.isRestartRequired(key)){
							restartReq = true;
						}
					}
					continue;
				}

				if (create) {
					returnVal.put(key, inputForUpdateCur.getValue());
				}

			}
			
			// The first pass returns the restartReq marker inside the validated map for
			// multipleUpdate to move out.
			if(!filterForOutput && restartReq) {
				returnVal.put("restartReq", restartReq);
				return returnVal;
			}

			if (filterForOutput) {
				// The output pass adds message 30.437 and typed values when the request carries
				// restartReq; otherwise the raw request values are returned.
				if (in.containsKey("restartReq") && in.getAsBoolean("restartReq")) {
					String msg = AdminAPIUtils.formatMessage("30.437");
					returnVal.put("message", msg);
					return changeOutPutType(returnVal);
				}
			}
			return returnVal;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	

	
	/**
	 * Applies the same type rules as updateSetting, plus a unit-suffixed form for the size-limit
	 * setting; toDefault writes the default regardless of val.
	 */
	private void checkInputType(IDataMap inputToUpdate, String settingName, String val, String defaultVal, boolean toDefault) throws AdminAPIException {
		try {
		if (isBoolean(defaultVal)) {
			if (toDefault) {
				inputToUpdate.put(settingName, defaultVal);
			} else {
				if (isBoolean(val) || "watt.server.httplog".equals(settingName)
						|| "watt.server.http.returnException".equals(settingName)) {
					inputToUpdate.put(settingName, val);
				} else {
					throw new AdminAPIException("30.203", new Object[]{settingName, "true", "false"}, 400);
				}
			}

		} else {
			if (isNumber(defaultVal)) {
				if (toDefault) {
					inputToUpdate.put(settingName, defaultVal);
				} else {
					if (isNumber(val)) {
						inputToUpdate.put(settingName, val);
					} else {
						// e.g. "10MB" is accepted for this setting although it is not a plain
						// number.
						if("watt.server.http.interceptor.preprocess.sizeLimit".equals(settingName) && checkSizeLimit(val)) {
							inputToUpdate.put(settingName, val);
						}else{
							throw new AdminAPIException("30.204", new Object[]{settingName, val}, 400);
						  }
					}
				}

			} else {
				if (toDefault) {
					inputToUpdate.put(settingName, defaultVal);
				} else {
					inputToUpdate.put(settingName, val);
				}
			}
		}
	}catch(AdminAPIException aae) {
		throw aae;
	}catch (Exception e) {
		throw AdminAPIUtils.newAdminAPIException(e, 400, false);
	}
	}
	
	/**
	 * Accepts a plain long, or a number followed by KB, MB or GB in any case, with spaces allowed.
	 * "10 mb" gives the prefix "10 ", which trims to "10" and passes; "MB" is too short; "1.5GB"
	 * fails.
	 */
	private boolean checkSizeLimit(String val) {
		boolean returnValue = false;
		val = val.trim();

		if (isNumber(val)) {
			returnValue = true;
		}
		else if (val.length() >= 3) {
			String first = val.substring( 0, Math.max( 0,  val.length() - 2));
			String last2 = val.substring( Math.max( val.length() - 2, 0));
			if (last2.equalsIgnoreCase("MB") || last2.equalsIgnoreCase("KB") || last2.equalsIgnoreCase("GB")) {
				if (isNumber(first.trim())) {
					returnValue = true;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Returns a new map and leaves the input untouched. "true"/"false" become Boolean,
	 * long-parsable text becomes Long (so "0755" becomes 755), "null" in any case becomes null,
	 * and other values become their toString text.
	 */
	private IDataMap changeOutPutType(IDataMap idMap) {
		IDataMap newMap = new IDataMap();
		idMap.forEach((k,v) -> {
			if(v != null) {
				String newVal = v.toString();
				if(isBoolean(newVal)) {
					newMap.put(k, getBoolean(newVal));
				}else if(isNumber(newVal)) {
					newMap.put(k, Long.parseLong(newVal));
				}else if(newVal.equalsIgnoreCase("null")){
					newMap.put(k, null);
				}else {
					newMap.put(k, newVal);
				}
			}else {
				newMap.put(k, null);
			}
		});
		return newMap;
	}

	//WATT.PARM CALLOUT
	private void updateExtendedSettingList(IDataMap in, String rootServiceName) throws AdminAPIException {
		try {
			// Invokes the wm.server.admin service, checks its status, then invokes the
			// getExtendedSettings query with the same input; any failure, including a FAILURE
			// status, is rethrown through newAdminAPIException with status 400.
			IData updateExtendedSettingWattParm = Service.doInvoke(ADMIN_FOLDER, rootServiceName, in.getIData());
			serviceErrorChecker(updateExtendedSettingWattParm);
			Service.doInvoke(QUERY_FOLDER, "getExtendedSettings", in.getIData());
		}catch(Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	//VISIBLE LIST
	private IData fetchVisibleList(String serviceName) throws AdminAPIException {
		try {
			// Invokes the query service with no input; failures are rethrown with status 400.
			return Service.doInvoke(QUERY_FOLDER, serviceName, null);
		}catch(Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

}
