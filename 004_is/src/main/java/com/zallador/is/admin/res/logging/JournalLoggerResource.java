/*
 * Serves admin endpoints that read and change the server logger's levels. The levels are held as
 * components (CompCode, CompDesc, Threshold) that each carry a "Facs" array of facility codes with
 * their own Threshold. Reads come from JournalLogger.getSettings through a shared cache, and each
 * caller gets a deep clone of it. Writes edit that clone in place, flatten it with
 * getFacilityUpdateList, pass it to JournalLogger.setSettings or the setSettings service, and then
 * clear or reload the cache. URLs name a component by its description with the first letter
 * lower-cased and spaces removed, and getIDfromName scans all components to map that back to a
 * CompCode.
 */
package com.zallador.is.admin.res.logging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.CamelCaser;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Resource(name="Server logger")
public class JournalLoggerResource {
	protected static final String JOURNALLOGGING_GET_FOLDER = "wm.server.query";
	/**
	 * Service folder under which setGlobalDefaultLevel and multipleFacilityUpdate invoke
	 * "setSettings".
	 */
	protected static final String JOURNALLOGGING_POST_FOLDER = "wm.server.admin";

	/**
	 * Accepted levels. validateThreshold uses List.contains, so matching is case-sensitive:
	 * "Debug" passes while "debug" and null are rejected.
	 */
	private static ArrayList<String> validThresholds = new ArrayList<String>();

	/**
	 * Cached raw result of JournalLogger.getSettings, where null means load on the next read. Save
	 * paths either set it to null or replace it with freshly read settings, and volatile makes
	 * that change visible to other request threads.
	 */
	private static volatile Values allJournalFacs = null;
	static {
	      validThresholds.add("Info");
	      validThresholds.add("Debug");
	      validThresholds.add("Error");
	      validThresholds.add("Warn");
	      validThresholds.add("Trace");
	      validThresholds.add("Fatal");
	      validThresholds.add("Off");
	}

	
	/**
	 * Returns every component under "facilities", either as links or, with expand, as full
	 * component data built by calling get once per component. A failure while reading the settings
	 * becomes status 400.
	 */
	@ResourceOperation(description="Retrieves all the top-level components for which the server logger can be configured.", method="GET", url="/admin/logger/server", out="com.zallador.is.admin.rec.logging.JournalLoggerOut", expandable=true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		boolean expand = in.getAsBoolean("expand");
		IDataMap result = null;
		try {
			result = getAllJournalFacilities();
		} catch (Exception e) {
			throw new AdminAPIException( e.getLocalizedMessage(), 400, null, e);
		}

		// With no Components array, the output map has no "facilities" key at all.
		IData[] facilities = result.getAsIDataArray("Components");

		IDataMap output = new IDataMap();
		if (facilities != null) {
			IData[] facArray = createFacilitiesOutputArray(facilities,expand);
			output.put("facilities", facArray);
		}
		return output;
	}

	/**
	 * Swaps the URL name for the component code under "facilityName", because getUpdated reads the
	 * code from that key when given an empty facName.
	 */
	@ResourceOperation(description="Retrieves the server logger facility codes and logging levels for a particular component.", method="GET", url="/admin/logger/server/{component}", out="com.zallador.is.admin.rec.logging.JournalLoggerData")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		String id = getIDfromName(AdminAPIUtils.getRequiredStrParam(in, "component"));
		in.remove("component");
		in.put("facilityName", id);
        return getUpdated(in,"");
	}
	
	/**
	 * Uses the same name-to-code swap as get, then getFacilities looks up the "facilityCode" path
	 * value inside that component.
	 */
	@ResourceOperation(description="Retrieves the logging level for a top-level component and the logging levels for all the facilities in the component.", method="GET", url="/admin/logger/server/{component}/{facilityCode}", out="com.zallador.is.admin.rec.logging.JournalLoggerData")
	public IDataMap getFacility(IDataMap in) throws AdminAPIException {
		String id = getIDfromName(AdminAPIUtils.getRequiredStrParam(in, "component"));
		in.put("facilityName", id);
		in.remove("component");
		return getFacilities(in);
	}
	
	/**
	 * Finds the entry whose FacCode equals facilityCode exactly, renames its keys through
	 * camelCaserFromCur and wraps it under "facility". The whole request map is passed on, so a
	 * request that also carries a threshold first saves that level for the code. If no entry
	 * matches, 30.184 reports the code and the component.
	 */
	private IDataMap getFacilities(IDataMap in ) throws AdminAPIException{
		String facilityCode = null;
		String facilityName = null;
		try {
		    facilityName = AdminAPIUtils.getRequiredStrParam(in, "facilityName")
		        .toUpperCase();
		    facilityCode = AdminAPIUtils.getRequiredStrParam(in, "facilityCode");
		    IDataMap fac = getAllJournalFacilities();
		    IDataMap facilityContent = getJournalLoggerFacCodesUpdated(fac, facilityName,in);
		    IData[] facsOfFacility = facilityContent.getAsIDataArray("Facs");
		    for (IData f : facsOfFacility) {
		    	IDataMap loggerMap = new IDataMap(f);
		    	String facCode = loggerMap.getAsNonEmptyString("FacCode");
		        if (facCode.equals(facilityCode)) {
		        	IDataCursor facilityCur = loggerMap.getIData().getCursor();
		        	camelCaserFromCur(facilityCur);	        	
		        	return new IDataMap("facility", loggerMap);
		        	}
		        }
		} catch (Exception e) {
		      throw AdminAPIUtils.newAdminAPIException(e);
		    }

		// Reached only when no FacCode in the component matched the requested code.
		throw new AdminAPIException("30.184", new Object[] { facilityCode, facilityName }, 400);
	}
	
	/**
	 * An empty facName means the code comes from the input's "facilityName", upper-cased;
	 * otherwise facName is used as given. With expand, the whole component map is returned with
	 * keys renamed, for example CompCode to compCode and FacCode to code. Without expand, one link
	 * per facility is returned. AdminAPIExceptions pass through unchanged, and any other failure
	 * becomes status 400.
	 */
	private IDataMap getUpdated(IDataMap in, String facName )throws AdminAPIException {
		String logger = facName.length() == 0 ? AdminAPIUtils.getRequiredStrParam(in, "facilityName").toUpperCase() : facName;
		try {
			IDataMap fac = getAllJournalFacilities();
	        IDataMap facilityContent = getJournalLoggerFacCodesUpdated(fac, logger, in);
	        if (in.getAsBoolean("expand")) {
		        IDataCursor facilityCur = facilityContent.getIData().getCursor();
		        camelCaserFromCur(facilityCur);
	        	return facilityContent;
	        	}
		        return createLinkForFacilities(facilityContent,logger);
		} catch(AdminAPIException aae) {
	      throw aae;
	    } catch (Exception e) {
	      throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
	    }
	}
	 
	   /**
	    * Builds one link per facility, titled by FacDesc, with path admin/logger/server/{component
	    * name}/{FacCode}. The component name is recovered from the code by getNamefromFaciID on
	    * each iteration, and each call rescans all components.
	    */
	   private IDataMap createLinkForFacilities( IDataMap facilityContent, String logger) throws AdminAPIException {
		    IData[] facsOfFacility = facilityContent.getAsIDataArray("Facs");
			IDataMap output = new IDataMap();
			List<IData> loggerList = new ArrayList<>();
		    for (IData f : facsOfFacility) {
		    	IDataMap loggerMap = new IDataMap(f);
		    	String FacCode = loggerMap.getAsNonEmptyString("FacCode");
		        String FacDesc = loggerMap.getAsNonEmptyString("FacDesc");
		    	IData loggerLink = AdminAPIUtils.makeLink(FacDesc, "admin", "logger", "server",
		    			getNamefromFaciID(logger),FacCode);
		    	loggerList.add( loggerLink );
		    	}
		    IData[] loggerArray = new IData[loggerList.size()];
		    output.put("facilities",loggerList.toArray(loggerArray));
		    return output;
	   }

	   
	/**
	 * With expand, each component is fetched in full by calling get with its camel-cased
	 * description. Otherwise a link is made whose last segment is the description with its first
	 * letter lower-cased and spaces removed, so "Web Service" becomes "webService". That form must
	 * match the one FacilityNameList builds, or getIDfromName cannot resolve the link later.
	 */
	private IData[] createFacilitiesOutputArray( IData[] loggers, boolean expand) throws AdminAPIException {
		List<IData> loggerList = new ArrayList<>();
	    for (IData f : loggers) {
	        IDataMap loggerMap = new IDataMap(f);
	        String loggerName = loggerMap.getAsNonEmptyString("CompDesc");	        
	        if (expand) {
	        	IData inData = IDataFactory.create(new Object[][] {
	        		{"component", CamelCaser.convert(loggerName)},
	        		{"expand", true}
	          	});
	        	// Each expanded component goes through getUpdated and
	        	// getJournalLoggerFacCodesUpdated, which also reloads the shared cache from
	        	// JournalLogger.
	        	IDataMap expandedfunc = this.get(new IDataMap(inData));
	        	loggerList.add ( expandedfunc.getIData() );
	        }
	        else
	        	{
	        	// substring(0, 1) needs a description of at least one character.
	        	String camelCasedKey = loggerName.substring(0, 1).toLowerCase() + loggerName.substring(1);	        	
		        IData loggerLink = AdminAPIUtils.makeLink(loggerName, "admin", "logger", "server",
		        			camelCasedKey.replace(" ", ""));
		        loggerList.add(loggerLink);
				}
	      	}
	    IData[] loggerArray = new IData[loggerList.size()];
	    IData[] result = loggerList.toArray(loggerArray);
	    camelCaser(result);
	    return result;
	}
	
	/**
	 * Validates the new level under the name "Default" and code "0000" before changing anything.
	 * The components and facilities that still sit at the previous global level are moved to the
	 * new one and saved. The full list is then sent with watt.debug.level to setSettings, and the
	 * response is the list output using the caller's expand flag.
	 */
	@ResourceOperation(description="Updates Default logging level for Integration Server.", method="PATCH", url="/admin/logger/server")
	 public IDataMap setGlobalDefaultLevel(IDataMap in)
			 	throws AdminAPIException{
		boolean expand = in.getAsBoolean("expand");
		String threshold = in.getAsNonEmptyString("threshold");
		// Read before anything changes so that checkAndUpdateLogAreas can tell which levels still
		// follow the old default. When the property is unset this is null, equals(null) is false,
		// and no component is moved.
		String oldthreshold = System.getProperties().getProperty("watt.debug.level");
		validateThreshold("Default" ,"0000",threshold );
		try {
			IDataMap pipeline = new IDataMap();
		    pipeline.put("watt.debug.level", threshold);
			pipeline.put("logSettings", true);
			pipeline.put("action", "change"); 
			if(in.containsKey("dateStampFmt")) {
				pipeline.put("watt.server.dateStampFmt" , in.getAsString("dateStampFmt"));
			}
			IDataMap facList = getAllJournalFacilities();
			checkAndUpdateLogAreas(facList,threshold,oldthreshold);
			// Dropping the cache makes the next read fetch the settings just saved, not the
			// snapshot taken before the cascade.
			allJournalFacs = null;
			IDataMap facUpdate = getAllJournalFacilities();
			pipeline.put("facilityList" , getFacilityUpdateList(facUpdate));
		    Service.doInvoke(JOURNALLOGGING_POST_FOLDER, "setSettings", pipeline.getIData());
		}
		catch(AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
		}
		IDataMap inPut = new IDataMap();
		inPut.put("expand", expand);
		return this.list(inPut);
	}
	/**
	 * For each component code, a component whose Threshold equals oldthreshold gets the new level,
	 * and so do its facilities that had oldthreshold. The whole facList is saved once per matched
	 * component, each time carrying every component's levels.
	 */
	private void checkAndUpdateLogAreas( IDataMap facList,String Threshold, String oldthreshold ) throws AdminAPIException {
		try {
			String [] FacilitiesArea = FacilityNameList(null,null,null,null);
			for(String facility : FacilitiesArea) {
				IDataMap fac = getJournalLoggerFacCodes(facList,facility);
				if(fac.getAsNonEmptyString("Threshold").equals(oldthreshold)) {
					fac.put("Threshold" , Threshold);
					checkAndUpdateFacilities( fac ,Threshold,oldthreshold );
					saveIdividualChange(facList);
					}
			}
		} catch (Exception e) {
		      throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
		}
		return;
	}
	
	/**
	 * Returns the codes of the components scanned so far. When a lookup map is given, the scan
	 * stops at the first case-insensitive match and stores name to code or code to name, so the
	 * returned array may be partial. With both maps null, every code is listed.
	 */
	private String [] FacilityNameList (IDataMap nameIDPair,IDataMap idNamePair , String Name, String id) throws AdminAPIException{
		try {
			List<String> FacilitiesArea = new ArrayList<>();
			IDataMap result = getAllJournalFacilities();
			IData[] facilities = result.getAsIDataArray("Components");
		    for (IData facility : facilities) {
		      IDataMap facilityMap = new IDataMap(facility);
		      String facilityCode = facilityMap.getAsNonEmptyString("CompCode");
		      String facilityNameNotCamelCase = facilityMap.getAsNonEmptyString("CompDesc");
		      String facilityName = facilityNameNotCamelCase.substring(0, 1)
		          .toLowerCase() + facilityNameNotCamelCase.substring(1);
		      facilityName = facilityName.replace(" ", "");
		      FacilitiesArea.add(facilityCode);
			  if(nameIDPair != null && facilityName.equalsIgnoreCase(Name)) {
			     nameIDPair.put(Name, facilityCode); 
			     break;
			  }
			  if(idNamePair != null && facilityCode.equalsIgnoreCase(id)) {
			     idNamePair.put(id, facilityName); 
			     break;
			  }
				    }
			return FacilitiesArea.toArray(new String[0]);
		}catch (Exception e) {
		      throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
		}
	}

	/**
	 * Changes only the facilities whose Threshold equals oldthreshold, so a facility set on its
	 * own to a different level keeps it. A null oldthreshold changes nothing.
	 */
	private void checkAndUpdateFacilities(IDataMap logArea, String Threshold , String oldthreshold) {
		IDataMap pipelineIn = logArea;
		IData[] facLists=pipelineIn.getAsIDataArray("Facs");
		for(IData fac :facLists) {
			IDataCursor facMap =fac.getCursor();
			if(facMap.first("Threshold") &&  facMap.getValue().equals(oldthreshold)){
				facMap.setValue(Threshold);
			}
		}
	}
	/**
	 * Saves the complete flattened level list straight through JournalLogger.setSettings, without
	 * going through the service and without touching the cache.
	 */
	private void saveIdividualChange(IDataMap facList) throws AdminAPIException {
		try {
			IDataMap pipeline = createJournalLoggerPipeline();
			pipeline.put("facilityList", getFacilityUpdateList(facList));
			Values piplineValues = Values.use(pipeline.getIData());
			JournalLogger.setSettings(piplineValues);
		}catch(AdminAPIException aae) {
			throw aae;
		}catch(Exception e) {
		      throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
		}
	}
	/**
	 * The threshold is optional. When given, it is set on the component and cascaded to the
	 * facilities that held the component's previous level, then saved with any dateStampFmt, and
	 * the cache is cleared. The request, now keyed by facilityName, then goes to
	 * multipleFacilityUpdate, which applies any facilityList entries, saves again, and raises
	 * 30.297 if neither threshold nor facilityList is present.
	 */
	@ResourceOperation(description="Updates the default logging level for a top-level component.", method="PATCH", url="/admin/logger/server/{component}")
	public IDataMap setFacilityDefaultLevel (IDataMap in) throws AdminAPIException {
		String nameGiven = AdminAPIUtils.getRequiredStrParam(in, "component");
		String facilityId = getIDfromName(nameGiven);
		in.put("facilityName", facilityId);
		in.remove("component");
		boolean expand = in.getAsBoolean("expand");
		String threshold = in.getAsNonEmptyString("threshold");
		if (threshold != null) {
			validateThreshold(nameGiven,"0000",threshold);
		}
		try {
			IDataMap allFacs = getAllJournalFacilities();
			IDataMap fac = getJournalLoggerFacCodes(allFacs, facilityId);
			if (threshold != null) {
				validateThreshold(nameGiven,"",threshold);
				// put returns the component's previous level, which picks the facilities that
				// follow it.
				String oldThreshold = (String)fac.put("Threshold", threshold);
				checkAndUpdateFacilities( fac ,threshold,oldThreshold );
				}
			IDataMap pipeline = new IDataMap();
			pipeline.put("logSettings", true);
			pipeline.put("action", "change"); 
			if(in.containsKey("dateStampFmt")) {
				pipeline.put("watt.server.dateStampFmt" , in.getAsString("dateStampFmt"));
			}
		    pipeline.put("facilityList", getFacilityUpdateList(allFacs));
		    Values piplineValues = Values.use(pipeline.getIData());
		    JournalLogger.setSettings(piplineValues);
		    allJournalFacs = null;
			in.put("expand", expand);
		    }
		catch(AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
		}
		return multipleFacilityUpdate(in);
	}
	
	/**
	 * Rejects a code not found in the component (30.184) or an invalid level, sets the matching
	 * facility's Threshold through its cursor, and saves all levels. getUpdated is then given the
	 * code directly. Because the request still holds facilityCode and threshold,
	 * getJournalLoggerFacCodesUpdated writes the level again and reloads the cache, so the
	 * response shows the new value.
	 */
	@ResourceOperation(description="Updates the logging level for a facility code in a component.", method="PATCH", url="/admin/logger/server/{component}/{facilityCode}")
	public IDataMap patchIndividualFacility(IDataMap in) throws AdminAPIException  {
		String facilityID = getIDfromName(AdminAPIUtils.getRequiredStrParam(in, "component"));
	    in.put("facilityName", facilityID);
	    in.remove("component");
	    String facilityCode = in.getAsNonEmptyString("facilityCode");
	    String threshold = in.getAsNonEmptyString("threshold");
	    try {
	      IDataMap allFacs = getAllJournalFacilities();
	      IDataMap fac = getJournalLoggerFacCodes(allFacs, facilityID);
	      if (!facilityCodeValid(facilityCode, fac)) {
	    		  throw new AdminAPIException("30.184", new Object[] { facilityCode, facilityID }, 400);
	      	}
	      validateThreshold(facilityID,facilityCode,threshold);
	      IDataMap pipeline = createJournalLoggerPipeline();
	      IData[] facCodes = fac.getAsIDataArray("Facs");
	      IDataCursor codeCursor = null;
	      for (IData facCode : facCodes) {
	        codeCursor = facCode.getCursor();
	        if (codeCursor.first("FacCode")) {
	          String oldCode = (String)codeCursor.getValue();
	          if (oldCode.equals(facilityCode)) {
	            if (codeCursor.first("Threshold")) {
	              codeCursor.delete();
	              codeCursor.insertAfter("Threshold", threshold);
	              break;
	            }
	          }
	        }
	        // Releases the cursor of each non-matching entry. After the break, the matching cursor
	        // is still set and is released below.
	        codeCursor.destroy();
	        codeCursor = null;
	      }
	      if (codeCursor != null)
	        codeCursor.destroy();
	      pipeline.put("facilityList", getFacilityUpdateList(allFacs));
	      Values piplineValues = Values.use(pipeline.getIData());
	      JournalLogger.setSettings(piplineValues);
	    }
		catch(AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
		}
	    return getUpdated(in,facilityID);
	  }
	
	/**
	 * Applies an optional component threshold and an optional facilityList of {facCode, threshold}
	 * entries. validateFacList checks every entry before any is applied, so one bad code or level
	 * rejects the whole list. Entries match FacCode exactly, an entry without facCode is skipped,
	 * and one without threshold leaves the level unchanged. The result is saved through the
	 * setSettings service.
	 */
	public IDataMap multipleFacilityUpdate (IDataMap in) throws AdminAPIException 
	  {
	    String facilityId = AdminAPIUtils.getRequiredStrParam(in, "facilityName");
	    String threshold = in.getAsNonEmptyString("threshold");
	    try {
	      boolean expand = in.getAsBoolean("expand");
	      IDataMap allFacs = getAllJournalFacilities();
	      IDataMap fac = getJournalLoggerFacCodes(allFacs, facilityId);
	      if (threshold != null) {
	    	  // Only the component's own level changes here; facility levels change only through
	    	  // the facilityList entries below.
	    	  fac.put("Threshold", threshold);
	      }

	      IDataMap pipeline = createJournalLoggerPipeline();
	      IData[] facilities = in.getAsIDataArray("facilityList");
	      if (facilities != null) {
	    	validateFacList(in, fac, facilityId);
	        IData[] facCodes = fac.getAsIDataArray("Facs");
	        for (IData facData : facilities) {
	          IDataCursor facCursor = facData.getCursor();
	          if (facCursor.first("facCode")) {
	            String newCode = (String)facCursor.getValue();
	            IDataCursor codeCursor = null;
	            for (IData facCode : facCodes) {
	              codeCursor = facCode.getCursor();
	              if (codeCursor.first("FacCode")) {
	                String oldCode = (String)codeCursor.getValue();
	                if (newCode.equals(oldCode)) {
	                  if (facCursor.first("threshold")) {
	                    Object threshold_val = facCursor.getValue();
	                    if (codeCursor.first("Threshold")) {
	                      codeCursor.setValue(threshold_val);
	                      break;
	                    }
	                  }
	                }
	              }
	              codeCursor.destroy();
	              codeCursor = null;
	            }
	            if (codeCursor != null)
	              codeCursor.destroy();
	          }
	          facCursor.destroy();
	        }
	      }
	      // Checked before anything is saved, so a request with neither field leaves the stored
	      // settings unchanged.
	      if (threshold == null && facilities == null) {
	    	String nameFormId = getNamefromFaciID (facilityId); 
	        throw new AdminAPIException("30.297", new Object[] { nameFormId,nameFormId}, 
				  400);
	      }
	      pipeline.put("facilityList", getFacilityUpdateList(allFacs)); 
	      Service.doInvoke(JOURNALLOGGING_POST_FOLDER, "setSettings", 
		        pipeline.getIData());
	      allJournalFacs = null;
		  in.put("expand", expand); 
	    } 
		catch(AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException( e.getLocalizedMessage() , 400 , null ,e );
		}
		return getUpdated(in,facilityId);
	}
	
	/**
	 * Base keys that every save path sends along with the flattened facilityList.
	 */
	private IDataMap createJournalLoggerPipeline() {
	    IDataMap pipeline = new IDataMap(new Object[][] { { "logSettings", Boolean.valueOf(true) }, { "action", "change" } });
	    return pipeline;
	}
	
	 /**
	  * Loads lazily when the cache is empty. Two requests that find it empty together may both
	  * load, and the last assignment stays.
	  */
	 private IDataMap getAllJournalFacilities() throws IOException {
		    Values facs = allJournalFacs;
		    if (facs == null) {
				    facs = new Values();
				    JournalLogger.getSettings(Values.use(IDataFactory.create()),facs,
				        InvokeState.getCurrentLocale());
				    allJournalFacs = facs;
				      }
		    // Callers edit the returned maps in place before saving them, so each call hands out a
		    // deep clone; the shared cache is refreshed after saves that later calls must see.
		    return new IDataMap(IDataUtil.deepClone(facs.getIData()));
	}
	
	/**
	 * Matches CompCode without regard to case. 30.185 is raised when no component matches or the
	 * Components array is absent.
	 */
	private IDataMap getJournalLoggerFacCodes(IDataMap facilities, String facilityName) throws AdminAPIException  {
		IDataMap fac = null;
	    IData[] comps = facilities.getAsIDataArray("Components");
	    if (comps != null) {
	    	for (IData f : comps) { 
	    		IDataMap map = new IDataMap(f);
	    		String compName = map.getAsNonEmptyString("CompCode");
	    		if (compName.equalsIgnoreCase(facilityName)) {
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
	
	// Applies and saves a requested facility threshold, and reloads the cached facilities
	private IDataMap getJournalLoggerFacCodesUpdated(IDataMap facilities, String facilityName,IDataMap input) throws AdminAPIException  {
		// When the input has both facilityCode and threshold, that facility's Threshold in the
		// named component is replaced and the whole facilities map is saved. On any match, the
		// shared cache is also replaced with settings freshly read from JournalLogger.
		IDataMap fac = null;
	    IData[] comps = facilities.getAsIDataArray("Components");
	    IData[] facilitiesInMaps;
	    if (comps != null) {
	    	for (IData f : comps) { 
	    		IDataMap map = new IDataMap(f);
	    		String compName = map.getAsNonEmptyString("CompCode");
	    		if (compName.equalsIgnoreCase(facilityName)) {
	    			facilitiesInMaps = map.getAsIDataArray("Facs");
	    			if (input.get("facilityCode") != null && input.get("threshold") != null) {
	    				for (IData mf : facilitiesInMaps) {
	    					IDataMap innerMap = new IDataMap(mf);
	    					if (innerMap.get("FacCode") != null && input.get("facilityCode").equals(innerMap.get("FacCode"))) {
	    						innerMap.put("Threshold", input.get("threshold"));
	    						}
	    					}
	    			}
	    			fac = map;
	    			if (input.get("facilityCode") != null && input.get("threshold") != null) {
	    	        	saveIdividualChange(facilities);
	    	        }
	    	        // This reload runs on every matched lookup, including read-only gets, so plain
	    	        // reads also refresh the shared cache.
	    	        Values reloaded = new Values();
    			    JournalLogger.getSettings(Values.use(IDataFactory.create()),reloaded,
    			        InvokeState.getCurrentLocale());
	    	        allJournalFacs = reloaded;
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
	 * Every entry needs a facCode that exists in the component and a level from validThresholds.
	 * The first failure throws and nothing is applied. An absent list throws 30.184 with an empty
	 * code.
	 */
	private void validateFacList(IDataMap in, IDataMap fac, String facilityName) throws AdminAPIException  {
		    IData[] facilities = in.getAsIDataArray("facilityList");
		    if (facilities != null) {
		    	for (IData d : facilities) {
		    		IDataMap m = new IDataMap(d);
		    		String facilityCode = m.getAsString("facCode");
		    		if (!facilityCodeValid(facilityCode, fac)) {
		    			throw new AdminAPIException("30.184", new Object[] { facilityCode, facilityName }, 400);
		        }
		        String threshold = m.getAsString("threshold");
		        validateThreshold(facilityName, facilityCode, threshold);
		       } 
		    	return;
		      } 
		    throw new AdminAPIException("30.184", new Object[] { "", facilityName }, 400);
	}
	  /**
	   * The error carries the rejected level, the component and the code, so callers label it, for
	   * example "Default" with "0000" for the global level.
	   */
	  private void validateThreshold(String facilityName, String facilityCode, String threshold) throws AdminAPIException 
	  {
	    if (!validThresholds.contains(threshold)) {
	      throw new AdminAPIException("30.187", new Object[] { threshold, facilityName, facilityCode }, 400);
	    }
	    return;
	  }
	  
	  /**
	   * Compares FacCode case-sensitively with equals, so a null code never matches.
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
	  /**
	   * Flattens every level into strings: "CODE=level" for each component, followed by
	   * "CODE.FacCode=level" for each of its facilities. For example, component ABC at Info with
	   * facility 0001 at Debug gives ["ABC=Info", "ABC.0001=Debug"]. Save paths send this full
	   * list, so unchanged levels are sent again too.
	   */
	  private String[] getFacilityUpdateList(IDataMap allFacs) throws AdminAPIException 
	  {
	    ArrayList<String> updatedLogLevel = new ArrayList<>();
	    IData[] components = allFacs.getAsIDataArray("Components");
	    for (IData comp : components) {
	      IDataMap compMap = new IDataMap(comp);
	      String name = compMap.getAsNonEmptyString("CompCode");
	      String defThreshold = compMap.getAsNonEmptyString("Threshold");
	      updatedLogLevel.add(name + "=" + defThreshold);
	      IData[] facs = compMap.getAsIDataArray("Facs");
	      for (IData fac : facs) {
	        IDataMap facMap = new IDataMap(fac);
	        String code = facMap.getAsNonEmptyString("FacCode");
	        String threshold = facMap.getAsNonEmptyString("Threshold");
	        updatedLogLevel.add(name + "." + code + "=" + threshold);
	      }
	    }
	    return updatedLogLevel.toArray(new String[0]);
	  }
	  
	  private void camelCaser(IData[] facilities) {
		    for (IData facility : facilities) {
		      IDataCursor facilityCur = facility.getCursor();
		      camelCaserFromCur(facilityCur);
		    }
		  }
	  
	  /**
	   * Renames each key in place while walking the cursor, and recurses into "Facs" arrays. It
	   * tests the old key because the new key is already "facs".
	   */
	  private void camelCaserFromCur(IDataCursor facilityCur) {
		    while (facilityCur.next()) {
		      String Oldkey = facilityCur.getKey();
		      facilityCur.setKey(camelCaseKeys(Oldkey));
		      if (Oldkey.equals("Facs")) {
		        IData[] facs = (IData[])facilityCur.getValue();
		        camelCaser(facs);
		      }
		    }
		  }
	  /**
	   * Removes every "Fac" from keys other than "Facs", then lower-cases the first letter:
	   * "FacCode" becomes "code", "FacDesc" becomes "desc", "CompCode" becomes "compCode", and
	   * "Facs" becomes "facs".
	   */
	  private String camelCaseKeys(String key) {
		    String newKey = key;
		    if (!key.equals("Facs"))
		      newKey = key.replace("Fac", "");
		    return newKey.substring(0, 1).toLowerCase() + newKey.substring(1);
		  }
	  /**
	   * Resolves a URL component name to its CompCode, or throws 30.298 when no component's URL
	   * form matches it without regard to case.
	   */
	  private String getIDfromName (String name) throws AdminAPIException {
		    IDataMap facilityNameIdPair = new IDataMap();
		    FacilityNameList(facilityNameIdPair,null,name,null);
		    if(facilityNameIdPair.get(name) == null ) {
			    throw new AdminAPIException("30.298", new Object[] { name}, 
						  400);
		    	}
		    return facilityNameIdPair.get(name).toString();
		}
	  /**
	   * Reverse lookup that turns a component code into the URL name form used in links and
	   * messages.
	   */
	  private String getNamefromFaciID(String id) throws AdminAPIException {
		    IDataMap facilityIdNamePair = new IDataMap();
		    FacilityNameList(null,facilityIdNamePair,null,id);
		    return facilityIdNamePair.get(id).toString();
		  }
	}
