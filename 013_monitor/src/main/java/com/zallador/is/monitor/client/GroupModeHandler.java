/*
 * Builds, runs and prints grouped searches through the monitor API, keeping its work in the
 * environment's shared state map. The search request builder is created lazily under "request" and
 * reused across commands. SET either names the group field on the builder or stores a name=value
 * state variable. RUN can refresh the Lucene index first and stores the results under "results",
 * and SHOW prints the query, range, sort and each result. CLEAR and teardown drop the request,
 * results and range keys, and TEST scripts a clear/group/set/run sequence through TestCase.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.ISearchRequestBuilder;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.Field;

import java.util.Date;
import java.util.Iterator;

public class GroupModeHandler extends ModeHandler {


    public GroupModeHandler(CommandEnv env) {
        super(env);
    }

    @Override
    protected void onTearDown() {
        // With these keys gone, getSearchRequestBuilder builds a new request and getSearchRange
        // falls back to the range from 0 to now on the next use.
        env.getState().remove("request");
        env.getState().remove("results");
        env.getState().remove("range");
    }

    @Override
    protected void onExecute(String commandLine) throws Exception {
        if (env.getCurrentQualifier() != null) {
            switch (env.getCurrentQualifier()) {
            case CLEAR:
                tearDown();
                break;
            case LIST:
                listGroup(commandLine);
                break;
            case RUN:
                runGroup(commandLine);
                // The results are shown right after RUN stores them; showResults closes the result
                // set it prints.
                showResults("");
                break;
            case SHOW:
                showResults(commandLine);
                break;
            case SET:
                setGroup(commandLine);
                break;
            case TEST:
                testCase(commandLine);
                break;
            default:
                throw new IllegalStateException(String.format("%s function does not support %s qualifier.", env.getCurrentFunction(), env.getCurrentQualifier()));                
            }
        }
    }

    private ISearchRequestBuilder getSearchRequestBuilder() throws SearchException {
        ISearchRequestBuilder srb = (ISearchRequestBuilder) env.getState().get("request");
        if (srb == null) {
            // The first builder searches from epoch 0 to the current time. Later calls reuse it,
            // so that stop time stays fixed until the state is cleared.
            srb = API.get().createSearch(new SearchRange(0L, System.currentTimeMillis()));
            env.getState().put("request",srb);
        }
        // The limit is applied again on every call, so a changed "max" takes effect on the next
        // use. Zero or a negative value leaves the builder's limit as it was. The state must hold
        // an Integer under "max" for this unboxing cast to work.
        int maxHits = (Integer)env.getState().get("max");
        if (maxHits > 0) {
            srb.setMaxResults(maxHits);
        }
        return srb;
    }

    private void listGroup(String commandLine) {
        int len = ".....................".length();
        for (String fieldName : ConfigManager.getDefault().getCoreConfig().getCoreFieldNames()) {
            Field field = env.getField(fieldName);
            // Only indexed fields are listed, and they are shown with their labels rather than
            // their types.
            if (field.isIndexed()) {
                env.outLine(String.format("%s %s %s", fieldName, ".....................".substring(0, len - fieldName.length()), field.getLabel()));
            }
        }
    }

    private void runGroup(String commandLine) throws Exception {
        // Refresh is on unless the state holds Boolean false under "refresh"; when it is on, the
        // index reader is closed and reopened before searching.
        if (isRefreshEnabled()) {
            refreshIndex();
        }

        ISearchRequestBuilder srb = getSearchRequestBuilder();

        // Run the query
        ISearchResults searchResults = API.get().search(srb);
        env.outLine(searchResults.getStatus() + " / " + searchResults.getInfo());
        env.outLine("Search time: " + searchResults.getSearchDelta() + " ms");
        env.outLine("Hits: " + searchResults.size());
        // The results are kept for later SHOW commands, which print this result set and close it.
        env.setStateVariable("results", searchResults);
    }

    private void showResults(String commandLine) throws SearchException {
        // Setting the "view" variable to "full" switches from the one-line name=count summary to
        // one line per stored property.
        boolean isFull = "full".equals(env.getState().get("view"));

        ISearchRequestBuilder srb = getSearchRequestBuilder();
        env.outLine(String.format("Lucene query ......... %s", srb.toString()));
        SearchRange searchRange = getSearchRange();

        // Prints both the stored range value (for a Ranger, its expression via toString) and the
        // resolved SearchRange, which is 0 to now when nothing usable is stored.
        env.outLine(String.format("range ................ %s  %s", env.getState().get("range"), searchRange));
        
        env.outLine(String.format("sort ................. %s%n", env.getState().get("sort")));

        ISearchResults searchResults = (ISearchResults) env.getState().get("results");                
        try {
            if (searchResults != null) {
                int idx = 0;
                ISearchResult searchResult = null;
                Iterator<ISearchResult> itSearch = searchResults.iterator();
                while(itSearch.hasNext()) {
                    idx++;
                    searchResult = itSearch.next();
                    showResult(idx, searchResult, isFull);
                }
                // In the compact view the first result opens the brace, so it is closed here only
                // when at least one result was shown.
                if (!isFull && idx > 0) {
                    env.out("}");
                    env.outLine("");
                }
                env.outLine("");
            }
        } finally {
            // The result set is closed even if printing fails part way.
            if (searchResults != null) {
                searchResults.close();
            }
        }
    }

    private void showResult(int count, ISearchResult searchResult, boolean isFull) {
        int len = ".....................".length();
        // The timestamp header is taken from the first result only. "ts" is 2 characters, hence
        // len - 2 dots.
        if (count == 1) {
            env.outLine(String.format("ts %s %s", ".....................".substring(0, len - 2), new Date(searchResult.getTimestamp())));
            if (!isFull) {
                env.out("{ ");
            }
        }
        
        if (isFull) {
            for (String name : new String[] { "GroupName", "GroupTotalHit" }) {
                env.outLine(String.format("%s %s %s", name, ".....................".substring(0, len - name.length()), searchResult.getStoredProps().get(name)));
            }
        } else {
            // Compact output stays on one line; e.g. GroupName "alpha" with GroupTotalHit 12
            // prints "alpha=12, ".
            String name = searchResult.getStringValue("GroupName");
            String serVal = searchResult.getStringValue("GroupTotalHit");
            env.out(String.format("%s=%s, ", name, serVal));
        }

        if (isFull) {
            env.outLine("");
        }
    }

    private void setGroup(String commandLine) throws SearchException {
        if (commandLine != null) {
            // Splitting on '=' works like this. "nsName" gives one token and asks the builder for
            // distinct values of that field, passing the untrimmed line. "max=50" gives two tokens
            // and passes "max" and "50" to setStateVariable. Anything after a second '=' is
            // ignored.
            String[] toks = commandLine.split("\\=");
            int sz = toks == null ? 0 : toks.length;
            if (sz == 1) {
                ISearchRequestBuilder srb = getSearchRequestBuilder();
                srb.getDistinctValueOfField(commandLine);
            } else if (sz > 1) {                
                String lValue = toks[0].trim();
                String rValue = toks[1].trim();
                env.setStateVariable(lValue, rValue);
            }
        }

    }

    private void testCase(String commandLine) throws Exception {
        // Functional test
        ISearchResults results = null;

        // test "default"

        TestCase test = new TestCase("defaultGroupSearch",env);
        // The steps are command strings: clear, switch to the group function, set nsName as the
        // field, then run.
        test.getSteps().add("clear");
        test.getSteps().add("group");
        test.getSteps().add("set nsName");
        test.getSteps().add("run");

        env.err(".....................");
        try {
            test.execute();
            // Success is judged from the results RUN left in shared state, and any hit at all
            // counts as success.
            results = (ISearchResults)env.getState().get("results");
            if (results != null && results.size() > 0) {
                env.err(String.format("group nsName  == %s", TestCase.TestStatus.SUCCESS));
            } else {                
                env.err("group nsName == %s");
                env.err(String.format("group nsName  == %s", TestCase.TestStatus.FAILURE));                
            }
        } catch (Exception e) {
            env.err(String.format("group nsName  == %s", TestCase.TestStatus.ERROR), e);
        } 

        // The clear step is added to the same step list, and the test is executed again to tidy
        // the shared state.
        test.getSteps().add("clear");
        test.execute();
        env.err(".....................");
    }
}
