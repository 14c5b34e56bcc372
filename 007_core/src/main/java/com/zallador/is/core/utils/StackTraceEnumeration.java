package com.zallador.is.core.utils;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits a printed trace on whitespace; the first token is taken as the message and every later
 * token except "at" becomes one frame entry.
 */
class StackTraceEnumeration implements Enumeration {
  String message;
  Vector lines;
  int current;
  public StackTraceEnumeration (String trace) {
    // tokenise it
    StringTokenizer tokens = new StringTokenizer (trace, " \t\n");
    // get the first token as a message
    lines = new Vector ();
    // Throws NoSuchElementException on an empty or all-whitespace trace.
    message = tokens.nextToken ();
    while (tokens.hasMoreTokens ()) {
      // get the next token
      String next = tokens.nextToken ();
      // skip the "at" markers and keep the frame text
      if (! next.equals ("at"))
        lines.addElement (next);      
    }
    current = 0;
  }
  public boolean hasMoreElements () {
    return current < lines.size ();
  }
  /**
   * Returns null once exhausted rather than throwing.
   */
  public Object nextElement () {
    if (hasMoreElements ())
      return lines.elementAt (current++);
    // no more lines, return null
    else
      return null;
  }
}
