/*
 * Base for the client's command handlers. Each subclass implements onExecute and may override
 * onInit and onTearDown. The public final wrappers execute, init and tearDown catch every
 * Exception and print its stack trace, so a failing command does not propagate to the caller.
 * Shared helpers read the environment's state map: they resolve the stored search range, read the
 * refresh flag and reopen the Lucene index.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.resource.Variable;

import java.io.File;
import java.io.IOException;

public abstract class ModeHandler {

    protected CommandEnv env = null;

    public ModeHandler(CommandEnv env) {
        if (env == null) {
            throw new IllegalArgumentException("'env' is a required parameter");
        }
        this.env = env;
    }

    /**
     * Execute command line
     * 
     * @param commandLine
     */
    public final void execute(String commandLine) {
        // Exceptions thrown by handlers, including unsupported-qualifier errors, end here as
        // printed stack traces.
        try {
            onExecute(commandLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void init() {
        try {
            onInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void tearDown() {
        try {
            onTearDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onExecute(String commandLine) throws Exception;

    protected void onInit() throws Exception {
    };

    protected void onTearDown() throws Exception {
    };

    protected SearchRange getSearchRange() {
        SearchRange searchRange;
        // Only a Ranger stored under "range" is used. Any other value, or no value, gives the
        // range from 0 to the current time.
        Object obj = env.getState().get("range");
        if (obj instanceof Ranger) {
            searchRange = ((Ranger) obj).getSearchRange();
        } else {
            searchRange = new SearchRange(0L, System.currentTimeMillis());
        }
        return searchRange;
    }

    protected boolean isRefreshEnabled() {
        // Refresh is on by default. Only a Boolean under "refresh" changes it; other types are
        // ignored.
        boolean refresh = true;
        Object obj = env.getState().get("refresh");
        if (obj instanceof Boolean) {
            refresh = (Boolean) obj;
        }
        return refresh;
    }

    protected void refreshIndex() throws IOException, SearchException {
        env.outLine("Refreshing index reader");
        // The manager is closed before the directory is reset. Search is then reopened on the
        // directory held by the "indexDir" variable, whose value must be a File.
        LuceneManager.instance().close();

        // open the lucene directory again.
        Variable indexDirVar = env.getVariables().get("indexDir");
        LuceneManager.instance().setIndexFileDir((File) indexDirVar.getValue());
        LuceneManager.instance().openSearch();
    }

}
