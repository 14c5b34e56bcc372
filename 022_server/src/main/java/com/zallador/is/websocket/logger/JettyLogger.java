/*
 * Routes Jetty's logger calls to JournalLogger. warn and info always log, while debug logs only
 * while this instance's flag is on. newLogger gives each named child its own instance and its own
 * flag. The calls that take text and a throwable use format without arguments, so any "{}" marks
 * in that text stay as they are.
 */
package com.zallador.is.websocket.logger;

import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.wm.util.JournalLogger;

import org.eclipse.jetty.util.log.AbstractLogger;
import org.eclipse.jetty.util.log.Logger;

/**
 * Jetty's log, written to the server log under the WebSocket facility. Jetty's "{}" placeholders
 * are filled in here; the text goes out as message 9999 ("{0}"), a throwable as 9998.
 */
public class JettyLogger extends AbstractLogger {

	private static final int MSG_TEXT = 9999;
	private static final int MSG_EXCEPTION = 9998;

	private final String name;
	/**
	 * Per instance: setDebugEnabled on one logger leaves the others unchanged.
	 */
	private boolean debugEnabled;

	public JettyLogger() {
		this("org.eclipse.jetty");
	}

	public JettyLogger(String name) {
		this.name = name;
		// Read once when the logger is built, so later changes to the journal's debug level do not
		// reach existing loggers.
		this.debugEnabled = JournalLogger.isLogEnabled(WebSocketMsgBundle.FAC, JournalLogger.DEBUG);
	}

	@Override
	protected Logger newLogger(String fullname) {
		return new JettyLogger(fullname);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void warn(String msg, Object... args) {
		JournalLogger.logWarning(MSG_TEXT, WebSocketMsgBundle.FAC, format(msg, args));
	}

	@Override
	public void warn(Throwable thrown) {
		JournalLogger.logWarning(MSG_EXCEPTION, WebSocketMsgBundle.FAC, thrown);
	}

	@Override
	public void warn(String msg, Throwable thrown) {
		// With no arguments, format only adds the name prefix.
		JournalLogger.logWarning(MSG_TEXT, WebSocketMsgBundle.FAC, format(msg), thrown);
	}

	@Override
	public void info(String msg, Object... args) {
		JournalLogger.logInfo(MSG_TEXT, WebSocketMsgBundle.FAC, format(msg, args));
	}

	@Override
	public void info(Throwable thrown) {
		JournalLogger.logInfo(MSG_EXCEPTION, WebSocketMsgBundle.FAC, thrown);
	}

	@Override
	public void info(String msg, Throwable thrown) {
		JournalLogger.logInfo(MSG_TEXT, WebSocketMsgBundle.FAC, format(msg), thrown);
	}

	@Override
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	@Override
	public void setDebugEnabled(boolean enabled) {
		this.debugEnabled = enabled;
	}

	@Override
	public void debug(String msg, Object... args) {
		if (debugEnabled) {
			JournalLogger.logDebug(MSG_TEXT, WebSocketMsgBundle.FAC, format(msg, args));
		}
	}

	@Override
	public void debug(Throwable thrown) {
		if (debugEnabled) {
			JournalLogger.logDebug(MSG_EXCEPTION, WebSocketMsgBundle.FAC, thrown);
		}
	}

	@Override
	public void debug(String msg, Throwable thrown) {
		if (debugEnabled) {
			JournalLogger.logDebug(MSG_TEXT, WebSocketMsgBundle.FAC, format(msg), thrown);
		}
	}

	@Override
	public void ignore(Throwable ignored) {
		// Ignored throwables appear only when debug is on.
		debug(ignored);
	}

	/**
	 * "{}" marks are filled in order; arguments beyond the marks are appended.
	 */
	private String format(String msg, Object... args) {
		// Example: "a {} b {}" with arguments 1, 2, 3 fills both marks, finds no third, appends "
		// 3" and returns "name: a 1 b 2 3".
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int i = 0;
		// A null message becomes the text "null" rather than failing.
		String text = String.valueOf(msg);
		// i carries over to the second loop, so only the arguments left after the marks run out
		// are appended.
		for (; args != null && i < args.length; i++) {
			int mark = text.indexOf("{}", start);
			if (mark < 0) {
				break;
			}
			// A null argument is appended as "null".
			sb.append(text, start, mark).append(args[i]);
			start = mark + 2;
		}
		sb.append(text.substring(start));
		for (; args != null && i < args.length; i++) {
			sb.append(' ').append(args[i]);
		}
		return name + ": " + sb;
	}
}
