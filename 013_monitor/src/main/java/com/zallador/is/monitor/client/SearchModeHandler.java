/*
 * Handles the search-mode commands, picking the action from the current qualifier and keeping its
 * working objects in the shared env state map under "request", "results", "sort", "range" and
 * "max". Initialisation seeds a range and a "ts desc" sort and makes sure a request builder
 * exists. SET either passes a field constraint through a Constrainer to the builder or stores a
 * known variable in state. RUN applies sort, time range and hit limit, searches through API and
 * stores the results, which SHOW then prints and closes. TEST replays scripted command sequences
 * through TestCase and reports each outcome.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.ISearchRequestBuilder;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.lucene.resource.Variable;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements Search Mode
 *
 */
public class SearchModeHandler extends ModeHandler {
	
	/**
	 * Value of the stored "type" property whose hits showResult hides unless diagnostics are on.
	 */
	private static final String MBEAN_METRIC = "IS StatisticsMetric";

	// filler used to pad labels and as a separator line
	private static final String DOTS_TRANSITION = ".....................";

	public SearchModeHandler(CommandEnv env) {
		super(env);
	}

	@Override
	protected void onInit() throws Exception {
		// Reuses any range already in state so it survives a re-init; only a missing one is
		// replaced by a default Ranger.
		Ranger ranger = (Ranger) env.getState().get("range");
		if (ranger == null) {
			ranger = new Ranger();
			env.getState().put("range", ranger);
		}
		Sorter sorter = (Sorter) env.getState().get("sort");
		if (sorter == null) {
			sorter = new Sorter("ts desc");
			env.setStateVariable("sort", sorter);
		}
		// Called for its side effect: the builder is created and stored under "request" before any
		// SET or SHOW reads it.
		getSearchRequestBuilder();
	}

	@Override
	protected void onTearDown() {
		// Only the request and results are dropped; range and sort stay, and the next
		// getSearchRequestBuilder call builds a fresh builder.
		env.getState().remove("request");		
		env.getState().remove("results");
	}

	@Override
	protected void onExecute(String commandLine) throws  Exception {
		// A null qualifier makes the command a no-op.
		if (env.getCurrentQualifier() != null) {
			switch (env.getCurrentQualifier()) {
			case CLEAR:
				tearDown();
				break;
			case SET:
				setSearch(commandLine);
				break;
			case RUN:
				runSearch(commandLine);
				// RUN prints the results straight away, with an empty command line for SHOW.
				showResults("");
				break;
			case SHOW:
				showResults(commandLine);
				break;
			case TEST:
				testCase(commandLine);
				break;
			default:
				throw new IllegalStateException(String.format("%s function does not support %s qualifier.", env.getCurrentFunction(), env.getCurrentQualifier()));
			}
		}
	}

	/**
	 * search run
	 */
	private void runSearch(String commandLine)  throws  Exception {
		if (isRefreshEnabled()) {
			refreshIndex();
		}
		ISearchRequestBuilder srb = getSearchRequestBuilder();
		Sorter sorter = (Sorter) env.getState().get("sort");
		if (sorter != null) {
			sorter.setSort(srb);
			sorter.resetSorted();
		}
		// The builder's time range and hit limit are set again on every run from the current
		// state.
		srb.addTimeRange(getSearchRange());
		srb.setMaxResults(getMaxHits());
		ISearchResults searchResults = API.get().search(srb);
		env.outLine(searchResults.getStatus() + " / " + searchResults.getInfo());
		env.outLine("Search time: " + searchResults.getSearchDelta() + " ms");
		env.outLine("Hits: " + searchResults.size());		
		// Stored so that SHOW and the testCase checks can read this run's results from state.
		env.setStateVariable("results",searchResults);
	}

	/*
	 * search show
	 */
	private void showResults(String commandLine) throws  Exception {
		// Reads "diag" from state with an unboxing cast; any "view" value other than "full" gives
		// the compact layout.
		boolean isDiag = (Boolean) env.getState().get("diag");
		boolean isFull = "full".equals( env.getState().get("view"));
		
		ISearchRequestBuilder srb = getSearchRequestBuilder();
		env.outLine(String.format("Lucene query ......... %s", srb.toString()));
		SearchRange searchRange = getSearchRange();
		env.outLine(String.format("range ................ %s  %s", env.getState().get("range"), searchRange));
		env.outLine(String.format("sort ................. %s%n", env.getState().get("sort")));
		// Results of the last RUN; none are printed if RUN has not run since the last teardown.
		ISearchResults searchResults = (ISearchResults) env.getState().get("results");
		try {
			if (searchResults != null) {
				// Numbering starts at 1 and counts every hit, so hits that showResult hides still
				// use up a number and leave gaps.
				int idx = 0;
				ISearchResult searchResult = null;
				Iterator<ISearchResult> itSearch = searchResults.iterator();
				while (itSearch.hasNext()) {
					idx++;
					searchResult = itSearch.next();
					showResult(idx, searchResult, isDiag, isFull);
				}
			}
		} finally {
			// Closed in finally so the results are released even when printing a hit throws.
			if (searchResults != null) {
				searchResults.close();
			}
		}
		if (!isFull) {
			env.outLine("");
		}
		env.outLine("");
	}

	private int setMaxHits(String newIntValue) {
		// Non-numeric input keeps -1, so "abc" takes the same fallback path as "0" or "-5": the
		// configured default is stored and an error is printed.
		int maxHits = -1;
		try {
			maxHits = Integer.parseInt(newIntValue);
		} catch (NumberFormatException e) {
		}
		if (maxHits <= 0) {
			maxHits = env.getCliToolConfig().getMaxHits();
			env.err(String.format("'%s' is not a positive integer.", newIntValue));
			env.err(String.format("Defaulting back to '%s'", maxHits));
		}
		env.setStateVariable("max", maxHits);
		return maxHits;
	}
	
	/**
	 * Normalises "max": a missing, non-Integer or non-positive value is replaced by the configured
	 * default, which is written back to state.
	 */
	private int getMaxHits(){
		int maxHits = -1;
		Object obj = env.getState().get("max");
		if (obj instanceof Integer){
			maxHits = (Integer) obj;
		}
		if (maxHits <= 0){
			maxHits = env.getCliToolConfig().getMaxHits();
		}
		env.setStateVariable("max", maxHits);
		return maxHits;		
	}

	private void setSearch(String commandLine) throws Exception {
		if (commandLine != null) {
			ISearchRequestBuilder srb = getSearchRequestBuilder();
			// Requires exactly one '=': "cat=servicestats" splits into two tokens, while "a=b=c"
			// gives three and "a=" gives one because split drops the trailing empty token, so both
			// are rejected.
			String[] toks = commandLine.split("\\=");
			int sz = toks == null ? 0 : toks.length;
			if (sz == 2) {
				String lValue = toks[0].trim();
				String rValue = toks[1].trim();
				Variable var = env.getVariables().get(lValue);
				Constrainer constrainer = null;
				// A left side that is not a known variable name is taken as a field constraint,
				// and the whole command line goes to the Constrainer.
				if (var == null) {
					constrainer = new Constrainer();
					constrainer.addConstraint(commandLine);
					constrainer.setConstraints(srb);
				} else {
					// Known variables are stored as the trimmed right-hand string, for example
					// sort=ts desc.
					env.setStateVariable(lValue, rValue);
				}
			}  else {
				env.err(String.format("'%s' is an invalid 'SET' expression. 'lValue = rValue' e.g (fieldname) cat=servicestats,  (var) sort=ts desc", commandLine));
			}
	
		}
	}
	
	private ISearchRequestBuilder getSearchRequestBuilder() throws SearchException{
		ISearchRequestBuilder srb = (ISearchRequestBuilder) env.getState().get("request");
		if (srb == null) {
			// The first builder spans from epoch 0 to the current time.
			srb = API.get().createSearch(new SearchRange(0L, System.currentTimeMillis()));
			env.setStateVariable("request", srb);
		}
		// The hit limit is reapplied on every call from "max", falling back to the configured
		// default, so a SET of max takes effect at once.
		int maxHits = -1;
		Object o = env.getState().get("max");
		if (o instanceof Integer) {
			maxHits = (Integer) o;
		}
    	if (maxHits <= 0) {
    		maxHits = env.getCliToolConfig().getMaxHits();
    	}
    	srb.setMaxResults(maxHits);
		return srb;
	}
	private void showResult(int idx, ISearchResult searchResult, boolean isDiag, boolean isFull) {
		int len = DOTS_TRANSITION.length();
		if (!isDiag && MBEAN_METRIC.equals(searchResult.getStoredProps().get("type"))) {
			// skip mbean data unless diagnostics are enabled
			return;
		}
		// Pads the number line to the dots width; for idx 3, delta = 21 - (1 + 4) = 16 dots.
		String count = "" + idx;
		int delta = len - (count.length() + 4);		
		env.outLine(String.format("%s. ts %s %s", count, DOTS_TRANSITION.substring(0, delta), new Date(searchResult.getTimestamp())));
		if (!isFull) {
			env.out("{ ");
		}
		// A TreeSet puts the fields in alphabetical order for display.
		TreeSet<String> sorted = new TreeSet<String>(searchResult.getStoredProps().keySet());
		for (String fieldName : sorted) {
			Serializable serVal = searchResult.getStoredProps().get(fieldName);
			String val;
			String displayName = null;
			// Fields listed in the config's sorted field names are hidden unless diagnostics are
			// on; with diagnostics they appear with a "(diag)" suffix.
			if (env.getCliToolConfig().getSortedFieldNames().contains(fieldName)) {
				if (!isDiag) {
					continue;
				} else {
					displayName = fieldName + "(diag)";
				}
			} else {
				displayName = fieldName;
			}
			// Null and empty values are left out entirely.
			if (serVal != null) {
				val = serVal.toString();
				if (StringUtils.isNotEmpty(val)) {
					if (isFull) {
						// Full view puts one field per line, with the name padded to 21
						// characters; "cat" gets 18 dots, and names of 21 characters or more get
						// none.
						env.outLine(String.format("%s %s %s", displayName, DOTS_TRANSITION.substring(0, Math.max(0, len - displayName.length())), serVal));
					} else {
						// Compact view writes every field on one line inside braces as
						// "name=value, ".
						env.out(String.format("%s=%s, ", displayName, serVal));
					}
				} 
			}
		}
		if (!isFull) {
			env.out("}");
			env.outLine("");
		}
		env.outLine("");
	}
	
	/**
	 * Runs four scenarios, each a step list replayed through TestCase. After each one it reads
	 * "results" from state: a non-empty result is SUCCESS, an empty or missing one is FAILURE, and
	 * any thrown exception is ERROR with the exception logged.
	 */
	private void testCase(String commandLine) throws Exception {
		ISearchResults results = null;
		env.err(DOTS_TRANSITION);

		TestCase test = new TestCase("defaultSearch", env);
		// The first scenario enters search mode; each later one starts with "clear" so that
		// constraints from earlier steps are dropped.
		test.getSteps().add("search");
		test.getSteps().add("set max=1");
		test.getSteps().add("set cat=servicestats");
		test.getSteps().add("run");

		try {
			test.execute();
			results = (ISearchResults) env.getState().get("results");
			if (results != null && results.size() > 0 ) {
				env.err(String.format("servicestats  == %s", TestCase.TestStatus.SUCCESS));
			} else {
				env.err(String.format("servicestats  == %s", TestCase.TestStatus.FAILURE));				
			}
		}  catch ( Exception e) {
			env.err(String.format("servicestats  == %s", TestCase.TestStatus.ERROR), e);
		}

		env.err(DOTS_TRANSITION);
		
		test.getSteps().clear();
		test.getSteps().add("clear");
		test.getSteps().add("set cat=serverstats");
		test.getSteps().add("run");

		try {
			test.execute();
			results = (ISearchResults) env.getState().get("results");
			if (results != null && results.size() > 0 ) {
				env.err(String.format("serverstats  == %s", TestCase.TestStatus.SUCCESS));
			} else {
				env.err(String.format("serverstats  == %s", TestCase.TestStatus.FAILURE));				
			}
		}  catch ( Exception e) {
			env.err(String.format("serverstats  == %s", TestCase.TestStatus.ERROR), e);				
		}
		
		env.err(DOTS_TRANSITION);
		
		test.getSteps().clear();
		test.getSteps().add("clear");
		// A wide range is set before searching serverdetails.
		test.getSteps().add("set range=T-1000d");
		test.getSteps().add("set cat=serverdetails");
		test.getSteps().add("run");
		
		try {
			test.execute();
			results = (ISearchResults) env.getState().get("results");
			if (results != null && results.size() > 0 ) {
				env.err(String.format("serverdetails  == %s", TestCase.TestStatus.SUCCESS));
			} else {
				env.err(String.format("serverdetails  == %s", TestCase.TestStatus.FAILURE));				
			}
		}  catch ( Exception e) {
			env.err(String.format("serverdetails  == %s", TestCase.TestStatus.ERROR), e);				
		}	
		
		env.err(DOTS_TRANSITION);

		test.getSteps().clear();
		test.getSteps().add("clear");
		test.getSteps().add("set cat=jvmstats");
		test.getSteps().add("run");
		
		try {
			test.execute();
			results = (ISearchResults) env.getState().get("results");
			if (results != null && results.size() > 0 ) {
				env.err(String.format("jvmstats  == %s", TestCase.TestStatus.SUCCESS));
			} else {
				env.err(String.format("jvmstats  == %s", TestCase.TestStatus.FAILURE));				
			}
		}  catch ( Exception e){
			env.err(String.format("jvmstats  == %s", TestCase.TestStatus.ERROR), e);												
		}
		env.err(DOTS_TRANSITION);

		test.getSteps().add("clear");

	}

}
