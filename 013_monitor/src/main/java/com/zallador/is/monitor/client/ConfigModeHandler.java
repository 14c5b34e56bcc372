/*
 * Handler for the CONFIG function that rejects any command by throwing
 * UnsupportedOperationException naming the current function.
 */
package com.zallador.is.monitor.client;

public class ConfigModeHandler extends ModeHandler {

	public ConfigModeHandler(CommandEnv env) {
		super(env);
	}

	@Override
	protected void onExecute(String commandLine) throws Exception {

		throw new UnsupportedOperationException(String.format("%s function is not implemented.", env.getCurrentFunction()));

	}

}
