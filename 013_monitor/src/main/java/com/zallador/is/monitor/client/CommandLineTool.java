/*
 * Runs an interactive command-line client over the monitor index, either on a local index
 * directory opened through LuceneManager or through a remote MonitorClient. init registers the
 * state variables and one ModeHandler per supported function, then stores default values. doRepl
 * reads standard input line by line and passes each line to processCommand, which takes a function
 * and an optional qualifier from the leading words and hands the rest to the current handler.
 * Handlers share a state map through CommandEnv, and every non-null write is routed through the
 * STATE handler, so that handler must exist before any setStateVariable call.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.module.ModuleCliToolConfig;
import com.zallador.is.monitor.conf.module.ModuleConfig;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.Variable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CommandLineTool implements CommandEnv {

	/**
	 * One handler per function; init registers STATE, SEARCH, GROUP, FIELD, HELP and EXIT, leaving
	 * CONFIG and QUIT without a handler.
	 */
	private Map<CommandFunction, ModeHandler> handlers = null;
	private Map<String, Variable> variables = null;
	private Map<String, Object> state = null;
	/**
	 * Stays the same until a line starts with a valid function name, so a line with no function
	 * word goes to the current mode.
	 */
	private CommandFunction function = CommandFunction.SEARCH; // initial mode
	/**
	 * Set only when a word parses as a CommandQualifier, and reset to null when a new function is
	 * selected.
	 */
	private CommandQualifier qualifier = null;
	private MonitorClient monClient = null;
	private File indexDir = null;
	private ArrayList<String> commandHistory = null;


	/**
	 * Local mode: the given index directory is opened for searching during init.
	 */
	public CommandLineTool(File indexDir) throws IOException, MonitorException {

		if (indexDir == null) {
			throw new IllegalArgumentException("'indexDir' is a required parameter");
		}

		this.indexDir = indexDir;

		commandHistory = new ArrayList<String>();

		init();

	}

	/**
	 * Remote mode: indexDir stays null and the client is stored as state under the client key.
	 */
	public CommandLineTool(MonitorClient grpcClient) throws IOException, MonitorException {

		if( grpcClient == null ) {
			throw new IllegalArgumentException("'grpcClient' is a required parameter");
		}

		monClient = grpcClient;

		commandHistory = new ArrayList<String>();

		init();
	}

	private void init() throws IOException, MonitorException {

		ConfigManager.setRunningEmbedded(false);

		// Fail early, because getCliToolConfig and the defaults below read the module
		// configuration.
		if (ConfigManager.getDefault().getModuleConfig() == null) {
			throw new IllegalStateException("Missing moduleConfig from Command Line Tool.");
		}

		// ---------------------------------------------
		// Register Command Line Tool Modes
		// ---------------------------------------------
		handlers = new HashMap<CommandFunction, ModeHandler>();
		variables = new HashMap<String, Variable>();

		// Register indexDir state variable
		Variable var = new Variable(CommandEnv.INDEX_DIR_KEY);
		var.setDesc("Index Directory");
		var.setHelp("path to the index");
		var.setValue(indexDir); 
		// indexDir must be registered before it is set, because getStateVariable rejects unknown
		// keys; in remote mode the variable's value is null.
		variables.put(CommandEnv.INDEX_DIR_KEY, var);

		//Mandatory state must be registered first. Especially 'indexDir'

		StateModeHandler stateH = new StateModeHandler(this);
		// Registered before any setStateVariable call, because setStateVariable casts and
		// delegates to this handler.
		handlers.put(CommandFunction.STATE, stateH);

		if (indexDir != null) {
			setStateVariable(CommandEnv.INDEX_DIR_KEY, indexDir.getAbsolutePath());
			// LuceneManager is pointed at the directory and opened for search before the search
			// and group handlers are built.
			LuceneManager.instance().setIndexFileDir(indexDir);
			LuceneManager.instance().openSearch();
		} else if (monClient != null) {
			Variable clientVar = new Variable(CommandEnv.GRPC_CLIENT_KEY);
			clientVar.setDesc("Monitor Client");
			clientVar.setHelp("client used for remote requests");
			// The client variable is registered before its value is set, for the same reason as
			// indexDir.
			variables.put(CommandEnv.GRPC_CLIENT_KEY, clientVar);
			setStateVariable(CommandEnv.GRPC_CLIENT_KEY, monClient);
		}

		SearchModeHandler searchH = new SearchModeHandler(this);
		handlers.put(CommandFunction.SEARCH, searchH);


		GroupModeHandler groupH = new GroupModeHandler(this);
		handlers.put(CommandFunction.GROUP, groupH);

		FieldModeHandler fieldH = new FieldModeHandler(this);
		handlers.put(CommandFunction.FIELD, fieldH);

		HelpModeHandler helpH = new HelpModeHandler(this);
		handlers.put(CommandFunction.HELP, helpH);

		ExitModeHandler exitH = new ExitModeHandler(this);
		handlers.put(CommandFunction.EXIT, exitH);


		// -----------------------------------------------------
		// Register all common Command Line Tool state variables :
		// -----------------------------------------------------
		//    range
		//    view
		//    cats
		//    diag
		//    max
		//    sort
		//    logLevel
		//    refresh
		//    request
		//    results
		// -----------------------------------------------------
		var = new Variable(CommandEnv.RANGE_KEY);
		// Each remaining variable is registered here so that the defaults set below, and later
		// user commands, pass the unknown-key check.
		var.setDesc("Search Range");
		var.setHelp("t-30, t-5m, t-12h");
		variables.put(CommandEnv.RANGE_KEY, var);

		var = new Variable(CommandEnv.VIEW_KEY);
		var.setDesc("view style ( compact or full )");
		var.setHelp("How compact will results be displayed?");
		variables.put(CommandEnv.VIEW_KEY, var);

		var = new Variable(CommandEnv.CATEGORIES_KEY);
		var.setDesc("Resource Categories");
		var.setHelp("Set of category names (e.g. jvmstats, servicestats, ... ");
		variables.put(CommandEnv.CATEGORIES_KEY, var);

		var = new Variable(CommandEnv.DIAG_KEY);
		var.setDesc("Boolean to enable diagnostic fields?");
		var.setHelp("true or false");
		variables.put(CommandEnv.DIAG_KEY, var);

		var = new Variable(CommandEnv.MAX_KEY);
		var.setDesc("Maximum number of document hits to return.");
		var.setHelp("Positive integer");
		variables.put(CommandEnv.MAX_KEY, var);

		var = new Variable(CommandEnv.SORT_KEY);
		var.setDesc("Sort expression for search results");
		var.setHelp("<fieldName> asc|desc <fieldName> asc|desc ...  e.g. ts desc  OR  execMs desc execTot asc");
		variables.put(CommandEnv.SORT_KEY, var);

		var = new Variable(CommandEnv.LOG_LEVEL_KEY);
		var.setDesc("Log level for the module");
		var.setHelp(String.format("One of these: %s", Arrays.asList(EventType.values())));
		variables.put(CommandEnv.LOG_LEVEL_KEY, var);

		var = new Variable(CommandEnv.REFRESH_KEY);
		var.setDesc("Boolean to refresh index reader for every search");
		var.setHelp("true or false. True is needed if searching against a running lucene-monitor engine.");
		variables.put(CommandEnv.REFRESH_KEY, var);

		var = new Variable(CommandEnv.SEARCH_REQUEST_KEY);
		var.setDesc("The current search request");
		var.setHelp("");
		variables.put(CommandEnv.SEARCH_REQUEST_KEY, var);

		var = new Variable(CommandEnv.SEARCH_RESULTS_KEY);
		var.setDesc("The current search results");
		var.setHelp("");
		variables.put(CommandEnv.SEARCH_RESULTS_KEY, var);

		// Update the ModuleCliToolConfig from the indexDir, if indexDir was given!
		if (indexDir != null) {
			// Copies the directory into the CLI tool configuration; getCliToolConfig throws if
			// that configuration section is missing.
			getCliToolConfig().setIndexDirPath( indexDir.getAbsolutePath() );
		}

		// Initialize all default values
		setStateVariable(CommandEnv.RANGE_KEY, new Ranger("t-5m"));
		outLine("default searchRange ...... " + CommandEnv.RANGE_KEY + "=t-5m");

		setStateVariable(CommandEnv.MAX_KEY, 10); 
		outLine("default max results ...... " + CommandEnv.MAX_KEY + "=10");

		setStateVariable(CommandEnv.SORT_KEY, new Sorter("ts desc")); 
		outLine("default sort ............. " + CommandEnv.SORT_KEY + "=ts desc");

		setStateVariable( CommandEnv.DIAG_KEY, getCliToolConfig().isDiagnosticsEnabled() );

		setStateVariable( CommandEnv.LOG_LEVEL_KEY, Utils.getModuleStaticLogLevel() );

		if (indexDir != null) {
			outLine("indexDir ................. " + indexDir.getAbsolutePath());
		}

		// By default: make the Index Reader refresh for every search.
		setStateVariable( CommandEnv.REFRESH_KEY, true ); 

		// compact is the starting view; full is the other documented choice.
		setStateVariable( CommandEnv.VIEW_KEY, "compact" );

	}

	@Override
	public ModuleCliToolConfig getCliToolConfig() {

		// Looked up from ConfigManager on every call rather than cached, so later configuration
		// changes are seen.
		ModuleCliToolConfig cliToolConfig = (ModuleCliToolConfig) ConfigManager.getDefault().getModuleConfig().getConfigByType(ModuleConfig.AliasType.CLI_TOOL);

		if (cliToolConfig == null) {
			throw new IllegalStateException("Missing cliToolConfig from Command Line Tool.");
		}

		return cliToolConfig;
	}

	@Override
	public ArrayList<String> getCommandHistory(){

		return commandHistory;
	}

	@Override
	public Map<String, Object> getState() {
		if (state == null) {
			state = new HashMap<String, Object>();
		}
		return state;
	}

	@Override
	public Set<CommandFunction> getFunctions() {
		// Returns the live key set of handlers, so only functions that have a handler are listed.
		return handlers.keySet();
	}

	@Override
	public Map<String, Variable> getVariables() {
		if (variables == null) {
			variables = new HashMap<String, Variable>();
		}
		return variables;
	}

	@Override
	public Field getField(String fieldName) {

		if (fieldName != null) {
			// Delegates to the core configuration; a null name returns null without a lookup.
			return ConfigManager.getDefault().getCoreConfig().getField(fieldName);
		} else {
			return null;
		}
	}

	@Override
	public CommandFunction getCurrentFunction() {
		return function;
	}

	@Override
	public CommandQualifier getCurrentQualifier() {
		return qualifier;
	}


	/**
	 * Calls init on each registered handler; stop mirrors this with tearDown.
	 */
	public void start() {
		handlers.forEach((key, handler)->{
			handler.init();
		});
	}


	public void stop() {
		handlers.forEach((key, handler)->{
			handler.tearDown();
		});	
	}

	/**
	 * Loops until standard input ends or the current function becomes EXIT or QUIT; any exception
	 * is reported through err and the loop goes on.
	 */
	public void doRepl() {
		Scanner scan = new Scanner(System.in);
		boolean cont = true;
		String line;

		do {

			prompt();

			try {
				String commandLine = null;

				// The end of input ends the session, just as exit does.
				if (!scan.hasNextLine()) {
					break;
				}
				line = scan.nextLine();
				if (line != null) {
					commandLine = line.trim();
					// Blank or whitespace-only lines are skipped, so they leave the mode,
					// qualifier and history unchanged.
					if( StringUtils.isNotEmpty(commandLine) ) {
						processCommand(line.trim());
					}
				}
				if (function == CommandFunction.EXIT || function == CommandFunction.QUIT) {
					cont = false;
				}

				// QUIT is turned into EXIT only after the loop flag is cleared, leaving the stored
				// function as EXIT.
				if (CommandFunction.QUIT == function) {
					function = CommandFunction.EXIT;
				}

			} catch (Exception e) {
				this.err( String.format("Unexpected error: %s", e.getMessage()), e );
			}

		} while (cont);
	}

	@Override
	public void processCommand( String commandLine ) {

		Throwable funcExc = null;
		Throwable qualExc = null;

		if (commandLine == null) {
			return;
		}


		String keyword = null;
		// A line with no space, or one that starts with a space, is treated as a single keyword
		// with empty arguments.
		int pos = commandLine.indexOf(' ');
		if (pos > 0) {
			keyword = commandLine.substring(0, pos);
		} else {
			keyword = commandLine;
			// reset commandLine so that handler.excute gets empty command args.
			commandLine = "";
		}

		if( "?".equalsIgnoreCase(keyword) ) {
			keyword = "help";
		}

		try {
			// valueOf throws for words that are not function names, leaving function unchanged; a
			// successful switch tears the handler down and re-initialises it, so each switch
			// starts fresh.
			function = CommandFunction.valueOf(keyword.toUpperCase());

			// Reset the qualifier
			qualifier = null;

			// Re-initialize the current handler
			handlers.get(function).tearDown();
			handlers.get(function).init();

		} catch (Exception e) {
			funcExc = e;
		}

		if (funcExc == null) {
			// Then the keyword previously processed was indeed a command function
			// and it successfully at setting the new ModeFunction.

			// Prepare parsing for command qualifier
			if (commandLine.length() > pos + 1) {
				commandLine = commandLine.substring(pos + 1);
			} else {
				commandLine = "";
			}
			pos = commandLine.indexOf(' ', 0);
			if (pos > 0) {
				keyword = commandLine.substring(0, pos);
			} else {
				keyword = commandLine;
				// reset commandLine so that handler.execute gets empty command args.
				commandLine = "";
			}
		}

		// Try to interpret keyword as a command Qualifier
		try {
			// When the word is not a qualifier, the assignment never runs, so the previous
			// qualifier stays in effect.
			qualifier = CommandQualifier.valueOf(keyword.toUpperCase());
		} catch (Exception e) {
			qualExc = e;
		}

		if (qualExc == null) {
			// Then the keyword previously processed was indeed a command qualifier
			// which is now successfully set to ModeQualifier

			if (commandLine.length() > pos + 1) {
				commandLine = commandLine.substring(pos + 1);
			} else {
				commandLine = "";
			}
		} else if (pos <= 0) {
			// commandLine was reset above, so restore the keyword as the command args
			commandLine = keyword + commandLine;
		}

		// Get the ModeHandler of the current ModeFunction and execute command
		ModeHandler h = handlers.get(function);
		if (h != null) {
			h.execute(commandLine);
		}

		//add previous command to the history
		commandHistory.add(String.format("%s %s %s", getCurrentFunction(), getCurrentQualifier(), commandLine));

	}


	protected void prompt() {
		// The prompt shows the qualifier in brackets only when one is set, e.g. " SEARCH [SHOW] >
		// ".
		if (qualifier != null) {
			System.out.print(String.format(" %s [%s] > ", function, qualifier));
		} else {
			System.out.print(String.format(" %s > ", function));
		}
	}

	@Override
	public Object setStateVariable(String lValue, Object rValue) {
		Object oldValue = getStateVariable(lValue);
		if (rValue == null) {
			getState().remove(lValue);
		} else {
			((StateModeHandler)handlers.get(CommandFunction.STATE)).setState(lValue, rValue);
		}
		return oldValue;
	}

	@Override
	public Object getStateVariable(String key) {
		// A registered key that was never set returns null, unlike an unregistered key, which
		// throws.
		Variable var = getVariables().get(key);
		if (var == null) {
			throw new IllegalArgumentException(String.format("'%s' is an unknown state variable.", key), null );
		}
		return getState().get(key);
	}


	@Override	
	public void outLine(String text) {
		System.out.println(text);
	}

	@Override	
	public void out(String text) {
		System.out.print(text);
	}

	@Override
	public void err(String text) {
		err(text, null);
	}

	@Override
	public void err(String text, Throwable t) {

		System.err.println(text);
		// The stack trace is printed only when diagnostics are enabled in the CLI tool
		// configuration.
		if ((t != null) && getCliToolConfig().isDiagnosticsEnabled() ) {
			t.printStackTrace();
		}
	}


}
