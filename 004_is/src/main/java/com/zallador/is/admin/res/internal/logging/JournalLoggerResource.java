/*
 * Reads and changes journal logging levels through the server's own settings services. Every
 * operation first fetches the complete settings with getSettings under JOURNALLOGGING_GET_FOLDER
 * and finds a component whose CompCode matches the requested facility name. Write operations then
 * change thresholds in that fetched data and flatten every component and code into "Comp=Level"
 * and "Comp.Code=Level" strings. These are sent with setSettings under JOURNALLOGGING_POST_FOLDER,
 * so each write resends all facilities, not only the changed one. Failures other than
 * AdminAPIException are wrapped as AdminAPIException with status 400.
 */
package com.zallador.is.admin.res.internal.logging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

public class JournalLoggerResource {

	protected static final String JOURNALLOGGING_GET_FOLDER = "wm.server.query";
	protected static final String JOURNALLOGGING_POST_FOLDER = "wm.server.admin";
	/**
	 * Accepted level names, matched case-sensitively by contains, so "debug" is rejected while
	 * "Debug" passes; null never matches.
	 */
	private static ArrayList<String> validThresholds = new ArrayList<String>();

	static {
		validThresholds.add("Info");
		validThresholds.add("Debug");
		validThresholds.add("Error");
		validThresholds.add("Warn");
		validThresholds.add("Trace");
		validThresholds.add("Fatal");
		validThresholds.add("Off");
	}

	@ResourceOperation(description = "Retrieves specified Journal Logger facilities codes and logging levels.", method = "GET", url = "/admin/journallogger/{facilityName}", out = "com.zallador.is.admin.rec.logging.JournalLoggerData")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		String logger = AdminAPIUtils.getRequiredStrParam(in, "facilityName");

		try {
			IDataMap fac = getAllJournalFacilities();
			return getJournalLoggerFacCodes(fac, logger);

		} catch (AdminAPIException aae) {
			// AdminAPIException is rethrown as is so its own message key and status survive
			// instead of being rewrapped as a generic 400.
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Returns list of all Journal Loggers Facilities.", method = "GET", url = "/admin/journallogger/", out = "com.zallador.is.admin.rec.logging.JournalLoggerOut", expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		boolean expand = in.getAsBoolean("expand");
		IDataMap result = null;

		try {
			result = getAllJournalFacilities();
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}

		// When the fetched settings have no Components array, the output carries no "facilities"
		// key at all rather than an empty array.
		IData[] facilities = result.getAsIDataArray("Components");
		IDataMap output = new IDataMap();
		if (facilities != null) {
			IData[] facArray = createFacilitiesOutputArray(facilities, expand);
			output.put("facilities", facArray);
		}
		return output;
	}

	private IData[] createFacilitiesOutputArray(IData[] loggers, boolean expand) throws AdminAPIException {
		List<IData> loggerList = new ArrayList<IData>();
		for (IData f : loggers) {
			IDataMap loggerMap = new IDataMap(f);
			String loggerName = loggerMap.getAsNonEmptyString("CompCode");

			if (expand) {
				// Expansion calls get() once per facility, and each call fetches the settings
				// again, so n facilities cost n+1 getSettings invocations.
				IData inData = IDataFactory.create(new Object[][] { { "facilityName", loggerName }, { "expand", true } });
				IDataMap expandedfunc = get(new IDataMap(inData));
				loggerList.add(expandedfunc.getIData());
			} else {
				// Without expand, each entry is only a link built from the facility name, pointing
				// at the single-facility GET.
				IData loggerLink = AdminAPIUtils.makeLink(loggerName, "admin", "journallogger", loggerName);
				loggerList.add(loggerLink);
			}
		}
		IData[] loggerArray = new IData[loggerList.size()];
		return loggerList.toArray(loggerArray);
	}

	@ResourceOperation(description = "Sets logging Global Default level.", method = "POST", url = "/admin/journallogger/Default/{loggingLevel}")
	public IDataMap setGlobalDefaultLevel(IDataMap in) throws AdminAPIException {
		String loggingLevel = in.getAsNonEmptyString("loggingLevel");
		// "Default" and "0000" only fill the error message arguments; they select nothing.
		validateThreshold("Default", "0000", loggingLevel);

		try {
			IDataMap pipeline = new IDataMap();
			// The global level travels in watt.debug.level, while every component and code
			// threshold is resent exactly as fetched.
			pipeline.put("watt.debug.level", loggingLevel);
			pipeline.put("logSettings", true);
			pipeline.put("action", "change");
			// The date stamp format is forwarded only when the caller supplied the key, so an
			// absent key leaves the server setting untouched.
			if (in.containsKey("dateStampFmt"))
				pipeline.put("watt.server.dateStampFmt", in.getAsString("dateStampFmt"));

			IDataMap facUpdate = getAllJournalFacilities();

			pipeline.put("facilityList", getFacilityUpdateList(facUpdate));
			Service.doInvoke(JOURNALLOGGING_POST_FOLDER, "setSettings", pipeline.getIData());
			return in;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Sets logging Default level for a facility.", method = "POST", url = "/admin/journallogger/{facilityName}/{loggingLevel}")
	public IDataMap setFacilityDefaultLevel(IDataMap in) throws AdminAPIException {
		String loggingLevel = in.getAsNonEmptyString("loggingLevel");
		String facilityName = in.getAsNonEmptyString("facilityName");
		// The level is validated before any settings are fetched, so a bad level never costs a
		// service call.
		validateThreshold("Default", "0000", loggingLevel);

		try {
			IDataMap allFacs = getAllJournalFacilities();
			IDataMap fac = getJournalLoggerFacCodes(allFacs, facilityName);
			// Only the component's own Threshold is set here; its per-code thresholds keep their
			// fetched values.
			fac.put("Threshold", loggingLevel);
			IDataMap pipeline = new IDataMap();
			pipeline.put("logSettings", true);
			pipeline.put("action", "change");
			if (in.containsKey("dateStampFmt"))
				pipeline.put("watt.server.dateStampFmt", in.getAsString("dateStampFmt"));
			
			pipeline.put("facilityList", getFacilityUpdateList(allFacs));
			Service.doInvoke(JOURNALLOGGING_POST_FOLDER, "setSettings", pipeline.getIData());
			return in;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Sets logging level for the specified Journal Logger facility's code.", method = "POST", url = "/admin/journallogger/{facilityName}/{facilityCode}/{loggingLevel}")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		String facilityName = in.getAsNonEmptyString("facilityName");
		String facilityCode = in.getAsNonEmptyString("facilityCode");
		String loggingLevel = in.getAsNonEmptyString("loggingLevel");

		try {
			IDataMap allFacs = getAllJournalFacilities();
			IDataMap fac = getJournalLoggerFacCodes(allFacs, facilityName);
			// The code is checked before the level, so a request with both an unknown code and a
			// bad level reports 30.184.
			if (!facilityCodeValid(facilityCode, fac)) {
				throw new AdminAPIException("30.184", new Object[] { facilityCode, facilityName },
						400);
			}
			validateThreshold(facilityName, facilityCode, loggingLevel);
			IDataMap pipeline = createJournalLoggerPipeline();

			IData[] facCodes = fac.getAsIDataArray("Facs");
			IDataCursor codeCursor = null;
			// The first entry whose FacCode equals the requested code has its Threshold replaced;
			// an entry with no Threshold key is passed over and the loop goes on.
			for (IData facCode : facCodes) {
				codeCursor = facCode.getCursor();
				if (codeCursor.first("FacCode")) {
					String oldCode = (String) codeCursor.getValue();
					if (oldCode.equals(facilityCode)) {
						if (codeCursor.first("Threshold")) {
							// The old Threshold is deleted and the new one inserted at the cursor,
							// keeping the key in the same place within the entry.
							codeCursor.delete();
							codeCursor.insertAfter("Threshold", loggingLevel);
							break;
						}
					}
				}
				codeCursor.destroy();
				codeCursor = null;
			}
			// Cursors of entries passed over are destroyed in the loop; the cursor of the entry where
			// the loop stopped is destroyed here.
			if (codeCursor != null)
				codeCursor.destroy();

			pipeline.put("facilityList", getFacilityUpdateList(allFacs));
			Service.doInvoke(JOURNALLOGGING_POST_FOLDER, "setSettings", pipeline.getIData());
			return in;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Sets logging level for multiple Journal Logger facility codes.", method = "POST", url = "/admin/journallogger/{facilityName}", in = "com.zallador.is.admin.rec.logging.JournalLoggerIn")
	public IDataMap multiple(IDataMap in) throws AdminAPIException {
		String facilityName = in.getAsNonEmptyString("facilityName");
		// The top-level Threshold becomes the component default, while per-code levels come from
		// facilityList.
		String loggingLevel = in.getAsNonEmptyString("Threshold");
		validateThreshold("Default", "0000", loggingLevel);

		try {
			IDataMap allFacs = getAllJournalFacilities();
			IDataMap fac = getJournalLoggerFacCodes(allFacs, facilityName);
			fac.put("Threshold", loggingLevel);
			// Every listed code and level is validated before any code threshold is changed, so
			// one bad entry rejects the whole request without sending anything.
			validateFacList(in, fac, facilityName);
			IDataMap pipeline = createJournalLoggerPipeline();

			IData[] facilities = in.getAsIDataArray("facilityList");
			IData[] facCodes = fac.getAsIDataArray("Facs");

			// Each requested entry overwrites the matching fetched code, so duplicates resolve to
			// the last one: entries 0001=Debug then 0001=Error leave 0001 at Error.
			for (IData facData : facilities) {

				IDataCursor facCursor = facData.getCursor();
				if (facCursor.first("FacCode")) {
					String newCode = (String) facCursor.getValue();

					IDataCursor codeCursor = null;
					for (IData facCode : facCodes) {
						codeCursor = facCode.getCursor();
						if (codeCursor.first("FacCode")) {
							String oldCode = (String) codeCursor.getValue();

							if (newCode.equals(oldCode)) {
								if (facCursor.first("Threshold")) {
									Object threshold = facCursor.getValue();
									if (codeCursor.first("Threshold")) {
										// setValue replaces the value in place, unlike post(),
										// which deletes and reinserts.
										codeCursor.setValue(threshold);
										break;
									}
								}
							}
						}
						codeCursor.destroy();
						codeCursor = null;
					}
					// The inner loop destroys cursors of entries it passes over; the cursor of the
					// entry where it stopped is destroyed here.
					if (codeCursor != null)
						codeCursor.destroy();
				}
				facCursor.destroy();
			}

			pipeline.put("facilityList", getFacilityUpdateList(allFacs));
			Service.doInvoke(JOURNALLOGGING_POST_FOLDER, "setSettings", pipeline.getIData());
			return in;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * These two flags are shared by every write that changes facility levels;
	 * setGlobalDefaultLevel builds the same pair itself alongside watt.debug.level.
	 */
	private IDataMap createJournalLoggerPipeline() {
		IDataMap pipeline = new IDataMap();
		pipeline.put("logSettings", true);
		pipeline.put("action", "change");
		return pipeline;
	}

	private IDataMap getAllJournalFacilities() throws AdminAPIException {
		try {
			IData in = IDataFactory.create();
			IData data = Service.doInvoke(JOURNALLOGGING_GET_FOLDER, "getSettings", in);

			return new IDataMap(data);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Returns the first component whose CompCode equals the name; a missing Components array and
	 * no match both end in error 30.185.
	 */
	private IDataMap getJournalLoggerFacCodes(IDataMap facilities, String facilityName) throws AdminAPIException {

		IDataMap fac = null;
		IData[] comps = facilities.getAsIDataArray("Components");
		if (comps != null) {
			for (IData f : comps) {
				IDataMap map = new IDataMap(f);
				String compName = map.getAsNonEmptyString("CompCode");
				if (compName.equals(facilityName)) {
					fac = map;
					break;
				}
			}
		}

		if (fac == null) {
			throw new AdminAPIException("30.185", new Object[] { facilityName }, 400);
		}
		return fac;
	}

	/**
	 * A missing facilityList is rejected as 30.184 with an empty code. An entry whose code is
	 * valid but whose Threshold is absent fails validateThreshold, because contains(null) is
	 * false.
	 */
	private void validateFacList(IDataMap in, IDataMap fac, String facilityName) throws AdminAPIException {
		IData[] facilities = in.getAsIDataArray("facilityList");
		if (facilities != null) {
			for (IData d : facilities) {
				IDataMap m = new IDataMap(d);
				String facilityCode = m.getAsString("FacCode");

				if (!facilityCodeValid(facilityCode, fac))
					throw new AdminAPIException("30.184", new Object[] { facilityCode, facilityName },
							400);

				String threshold = m.getAsString("Threshold");
				validateThreshold(facilityName, facilityCode, threshold);
			}
		} else {
			throw new AdminAPIException("30.184", new Object[] { "", facilityName }, 400);
		}
	}

	private void validateThreshold(String facilityName, String facilityCode, String threshold)
			throws AdminAPIException {
		if (!validThresholds.contains(threshold)) {
			throw new AdminAPIException("30.187", new Object[] { threshold, facilityName, facilityCode },
					400);
		}
	}

	/**
	 * Linear scan of the component's Facs, returning on the first equal FacCode. A null code never
	 * equals a stored one, so it yields false.
	 */
	private boolean facilityCodeValid(String code, IDataMap fac) throws AdminAPIException {
		IData[] facs = fac.getAsIDataArray("Facs");
		for (IData d : facs) {
			IDataMap m = new IDataMap(d);
			String c = m.getAsString("FacCode");
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}
	
	// Builds "Comp=Level" and "Comp.Code=Level" entries for every component and facility code
	private String[] getFacilityUpdateList(IDataMap allFacs) throws AdminAPIException {
		// Example: component Comp with Threshold Info and one code 0001 at Debug gives
		// ["Comp=Info", "Comp.0001=Debug"]. The order follows the fetched Components and Facs
		// arrays.
		ArrayList<String> updatedLogLevel = new ArrayList<String>();
		IData[] components = allFacs.getAsIDataArray("Components");
		for (IData comp : components) {
			IDataMap compMap = new IDataMap(comp);
			String name = compMap.getAsNonEmptyString("CompCode");
			String defThreshold = compMap.getAsNonEmptyString("Threshold");
			updatedLogLevel.add(name+"="+defThreshold);
			IData[] facs = compMap.getAsIDataArray("Facs");
			for(IData fac:facs) {
				IDataMap facMap = new IDataMap(fac);
				String code = facMap.getAsNonEmptyString("FacCode");
				String threshold = facMap.getAsNonEmptyString("Threshold");
				updatedLogLevel.add(name+"."+code+"="+threshold);
			}
		}
		// An empty list yields a zero-length array.
		return updatedLogLevel.toArray(new String[0]);
	}
}
