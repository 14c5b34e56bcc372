/*
 * Handles state-mode commands, which inspect and change the shared env state map that other modes
 * read. Initialisation fills "max" and "diag" from the tool config only if they are missing. CLEAR
 * resets several keys to config defaults and removes range, sort and max. SET parses
 * "lValue=rValue" and routes known keys to typed handling; any other key is stored as given. SHOW
 * prints key = value pairs and LIST prints the keys only.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * Implements State Mode
 *
 */
public class StateModeHandler extends ModeHandler {

	public static final String VIEW_COMPACT = "compact";

	public static final String VIEW_FULL = "full";
	
	
	public StateModeHandler(CommandEnv env) {
		super(env);
	}

	@Override
	protected void onInit() throws Exception {
		if (env.getState().get("max") == null){
			env.setStateVariable("max", env.getCliToolConfig().getMaxHits());
		}
		if (env.getState().get("diag") == null){
			env.setStateVariable("diag", env.getCliToolConfig().isDiagnosticsEnabled());
		}
	}
	
	@Override
	protected void onTearDown() {
		// "max" is set and then removed below, so after teardown readers such as getMaxHits fall
		// back to the configured default.
		env.setStateVariable("max", env.getCliToolConfig().getMaxHits());
		env.setStateVariable("diag", env.getCliToolConfig().isDiagnosticsEnabled());
		// With range and sort gone, the next SearchModeHandler init creates a default Ranger and a
		// "ts desc" Sorter.
		env.getState().remove("range");
		env.getState().remove("sort");
		env.getState().remove("max");
		env.setStateVariable("indexDir", env.getCliToolConfig().getIndexDir());
		env.setStateVariable("view", VIEW_COMPACT); 		
	}
	
	@Override
	protected void onExecute(String commandLine) throws Exception {
		if (env.getCurrentQualifier() != null) {
			switch (env.getCurrentQualifier()) {
			case CLEAR:
				tearDown();
				break;
			case SET:
				setState(commandLine);
				break;
			case LIST:
				listState(commandLine);
				break;				
			case SHOW:
				showState(commandLine);
				break;
			default:		
				throw new IllegalStateException(String.format("%s function does not support %s qualifier.", env.getCurrentFunction(), env.getCurrentQualifier()));
			}
		}
	}
	
	/*
	 * state show
	 */
	private void showState(String commandLine) {
		for (String key : env.getState().keySet()) {
			env.outLine(String.format("%s = %s", key, env.getState().get(key)));
		}
	}
	
	private void listState(String commandLine) {
		for (String key : env.getState().keySet()) {
			env.outLine(key);
		}
	}
	
	public void setState(String lValue, Object rValue){
		String strValue = null;
		int sz = 0;

		// A missing value becomes "", so diag and refresh turn false and max fails to parse.
		if (rValue == null){
			strValue = "";
		} else {
			strValue = rValue.toString();
		}
	
		if ("diag".equals(lValue)){
			// parseBoolean gives true only for "true" in any case; anything else stores false.
			Boolean bool = Boolean.parseBoolean(strValue);
			env.getState().put("diag", bool);
		} else if ("indexDir".equals(lValue)){
			File currentDir = env.getCliToolConfig().getIndexDir();
			File newIndexDir = null;
			if (rValue != null){
				if (rValue instanceof File){
					newIndexDir = (File) rValue;
				} else {
					newIndexDir = new File(rValue.toString());
				}				
				try {
					// Paths are compared canonically, so a different spelling of the current
					// directory changes nothing and the index is not reopened.
					if (!newIndexDir.getCanonicalPath().equals(currentDir.getCanonicalPath())) { //directory changed
						env.getCliToolConfig().setIndexDirPath(strValue);
						File indexDir = env.getCliToolConfig().getIndexDir();
						if (indexDir != null){
							File[] files = indexDir.listFiles();
							sz = files == null ? 0 : files.length;
							env.outLine(String.format("indexDir has %s segment files", sz));												
						}
						// The Lucene manager is pointed at the new directory and reopened only
						// when the directory changed.
						LuceneManager.instance().setIndexFileDir(indexDir);
						LuceneManager.instance().openSearch();
						env.getState().put("indexDir", indexDir);
					}
				} catch (Exception e){
					env.err(String.format("'state set %s' failed: %s", "indexDir", e.getMessage()));
				}
			} 
		} else if ("logLevel".equals(lValue)){
			if (rValue == null) {
				throw new IllegalArgumentException(String.format("'%s' requires a value.  %s ",  "logLevel", Arrays.asList(EventType.values())));
			}
			// The name is upper-cased first, so case does not matter; an unknown name throws
			// IllegalArgumentException from valueOf.
			EventType logLevel = EventType.valueOf(strValue.toUpperCase()); //throws IAE if not found
			Utils.setModuleStaticLogLevel(logLevel); 
			env.getState().put("logLevel", logLevel);
			env.outLine(String.format("'%s' set to '%s'", "logLevel", logLevel));
		} else if ("refresh".equals(lValue)){
			Boolean bool = Boolean.parseBoolean(strValue);
			env.getState().put("refresh", bool);
		} else if ("view".equals(lValue)){
			// A missing view value is ignored; anything other than compact or full, in any case,
			// is rejected.
			if (rValue != null) {
				String view = rValue.toString().toLowerCase();
				if (!view.equals(VIEW_COMPACT) && !view.equals(VIEW_FULL)) {
					throw new IllegalArgumentException(String.format("Select either '%s' or '%s'",  VIEW_COMPACT, VIEW_FULL));
				} else {
					env.getState().put("view", view);
				}
			}
		} else if ("max".equals(lValue)) {
			// A non-numeric value throws NumberFormatException; zero or negative values are
			// stored, and the search side replaces them with the default.
			env.getState().put("max", Integer.parseInt(strValue));
		} else if ("sort".equals(lValue)){
			// Building the Sorter validates the expression, so a bad one throws before state
			// changes.
			Sorter sorter = new Sorter(strValue);
			env.getState().put("sort", sorter);
		} else if ("range".equals(lValue)) {
			Ranger ranger = new Ranger(strValue);
			env.getState().put("range", ranger);
		} else {
			env.getState().put(lValue, rValue);
		}
	}
	/**
	 * state set lValue=rValue
	 */
	public void setState(String commandLine) {
		// Only the first two tokens are used: "diag" alone gives a null value, and "a=b=c" sets a
		// to "b".
		String[] toks = commandLine.split("\\=");
		int sz = toks == null ? 0 : toks.length;
			
		if (sz > 0) {
			String lValue = toks[0].trim();
			String rValue = null;
			if (sz > 1) {
				rValue = toks[1].trim();
			}
			setState(lValue, rValue);
		}
	}	
}
