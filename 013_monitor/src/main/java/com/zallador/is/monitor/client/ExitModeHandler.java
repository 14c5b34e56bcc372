/*
 * Handles the exit function by printing "Done"; it keeps no state of its own.
 */
package com.zallador.is.monitor.client;

public class ExitModeHandler extends ModeHandler {

    public ExitModeHandler(CommandEnv env) {
        super(env);
    }

    @Override
    protected void onExecute(String commandLine) throws Exception {
        env.outLine("Done");
    }
}
