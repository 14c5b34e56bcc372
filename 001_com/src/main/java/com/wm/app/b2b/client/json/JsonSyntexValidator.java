/*
 * Checks that JSON object and array tokens close in matching pairs by pushing a marker on each
 * start and popping it on each end.
 */
package com.wm.app.b2b.client.json;

import com.fasterxml.jackson.core.JsonToken;

import java.util.Stack;

public class JsonSyntexValidator {
	private Stack<Character> sequence;

	public JsonSyntexValidator() {
		sequence = new Stack<Character>();
	}

	public boolean validate(JsonToken token) {
		boolean valid = true;

		if (JsonToken.START_OBJECT == token)
			sequence.push('{');
		if (JsonToken.START_ARRAY == token)
			sequence.push('[');

		// An end token with nothing open makes pop throw EmptyStackException.
		if (JsonToken.END_OBJECT == token) {
			char s = sequence.pop();
			if ('{' != s)
				valid = false;
		}

		if (JsonToken.END_ARRAY == token) {
			char s = sequence.pop();
			if ('[' != s)
				valid = false;
		}

		return valid;
	}
}
