/*
 * Stand-in for the messaging client's reader settings (com.pcbsys.nirvana.client, served by no
 * registry): the listener, an optional selector and the window (the most uncommitted events the
 * reader holds at once). A selector is a list of property comparisons joined by AND, such as
 * agentID='a1' AND isEdgeService = 'true'; a property matches when its text equals the value.
 */
package com.pcbsys.nirvana.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class nQueueReaderContext {

    private static final Pattern COMPARISON = Pattern.compile("\\s*([\\w$.]+)\\s*=\\s*(?:'((?:[^']|'')*)'|(\\S+))\\s*");

    final nEventListener listener;
    final String selector;
    final int windowSize;

    public nQueueReaderContext(nEventListener listener, int windowSize) {
        this(listener, null, windowSize);
    }

    public nQueueReaderContext(nEventListener listener, String selector, int windowSize) {
        this.listener = listener;
        this.selector = selector;
        this.windowSize = windowSize;
    }

    /** The selector as property name to required value; empty when there is none. */
    Map<String, String> parseSelector() throws nIllegalArgumentException {
        Map<String, String> required = new LinkedHashMap<>();
        if (selector == null || selector.trim().isEmpty()) {
            return required;
        }
        for (String clause : selector.split("(?i)\\s+AND\\s+")) {
            Matcher m = COMPARISON.matcher(clause);
            if (!m.matches()) {
                throw new nIllegalArgumentException("Selector not understood: " + clause);
            }
            required.put(m.group(1), m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3));
        }
        return required;
    }
}
