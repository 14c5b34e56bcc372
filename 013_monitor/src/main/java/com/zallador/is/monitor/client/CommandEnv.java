/*
 * Declares the services that mode handlers use to talk to the command-line tool: a shared state
 * map keyed by the constants below, the registered variable descriptions, field lookup, the
 * current function and qualifier, the history, and output. CommandLineTool implements it and
 * passes itself to every handler, so that state set by one mode is visible to the others.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.module.ModuleCliToolConfig;
import com.zallador.is.monitor.lucene.resource.Variable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public interface CommandEnv {

	// Common constants defined to help get/set CommandEnv State.
	public static final String INDEX_DIR_KEY     = "indexDir";
	/**
	 * Key under which the remote MonitorClient is stored when the tool runs without a local index.
	 */
	public static final String GRPC_CLIENT_KEY     = "client";
	/**
	 * The request and results keys let one search's request and hits stay available to later
	 * commands.
	 */
	public static final String SEARCH_RESULTS_KEY = "results";
	public static final String SEARCH_REQUEST_KEY = "request";
	public static final String CATEGORIES_KEY     = "cats";
	public static final String RANGE_KEY        = "range";
	public static final String MAX_KEY          = "max";
	public static final String SORT_KEY         = "sort";
	public static final String DIAG_KEY         = "diag";
	public static final String LOG_LEVEL_KEY    = "logLevel";
	public static final String REFRESH_KEY      = "refresh"; // whether the index reader is refreshed for every search
	public static final String NEXT_KEY         = "next";
	public static final String PREVIUS_KEY      = "prev";
	public static final String PAGE_KEY         = "page";
	public static final String VIEW_KEY         = "view";   // view style ("compact" or "full")
	public static final String DOTS = ".....................";
	
	
	/**
	 * Raw state map; getStateVariable and setStateVariable add a check that the key is a
	 * registered variable.
	 */
	Map<String, Object> getState();
	Set<CommandFunction> getFunctions();
	Map<String, Variable> getVariables();
	Field getField(String fieldName);
	CommandFunction getCurrentFunction();
	CommandQualifier getCurrentQualifier();
	ModuleCliToolConfig getCliToolConfig();
	ArrayList<String> getCommandHistory();

	/**
	 * Splits a line into a function, an optional qualifier and arguments, then runs the matching
	 * handler.
	 */
	void processCommand(String commandLine);

	void outLine(String text);
	void out(String text);
	void err(String text);
	void err(String text, Throwable t);
	
	Object getStateVariable(String key);
	/**
	 * Returns the previous value; in CommandLineTool a null value removes the key, and an
	 * unregistered key throws IllegalArgumentException.
	 */
	Object setStateVariable(String key, Object value);

}
