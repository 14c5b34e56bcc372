/*
 * Holds a named list of command lines and replays them in order through env.processCommand, as if
 * each had been typed. The constructor requires a non-empty name and an env. The step list is
 * created lazily and returned by getSteps, so callers add and clear steps on it directly between
 * executions.
 */
package com.zallador.is.monitor.client;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class TestCase {

	/**
	 * Outcome labels that SearchModeHandler's test scenarios print.
	 */
	enum TestStatus {
		SUCCESS,
		FAILURE,
		ERROR
	}
	
	private String name = null;
	private ArrayList<String> steps = null;
	private CommandEnv env = null;
	
	public TestCase(String name, CommandEnv env) {
		if (StringUtils.isEmpty(name)) {
			throw new IllegalArgumentException("'name' is required");
		}
		if (env == null) {
			throw new IllegalArgumentException("'env' is required");
		}
		this.name = name;
		this.env = env;
	}
	
	public String getName(){
		return name;
	}

	public ArrayList<String> getSteps() {
		if (steps == null) {
			steps = new ArrayList<String>();
		}
		return steps;
	}

	public void setSteps(ArrayList<String> steps) {
		this.steps = steps;
	}
	
	/**
	 * Steps run in list order; the first exception stops the remaining steps and reaches the
	 * caller.
	 */
	public void execute() throws Exception {
		for (String step : getSteps()) {
			env.processCommand(step);
		}
	}
}
