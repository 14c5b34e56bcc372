package com.zallador.is.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

/**
 * Captures stack traces through one shared Exception and one shared buffer, so every use of them
 * is synchronized.
 */
public class StackTrace {
  // constant for UTF-8
  private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
  // refilled on demand to capture the current stack trace
  static Exception exc = new Exception ();
  static ByteArrayOutputStream bary = new ByteArrayOutputStream();
  static PrintStream out;

  static {
    try {
      out = new PrintStream(bary, true, UTF8);
    } catch (UnsupportedEncodingException e) {
      out = new PrintStream(bary);
    }
  }
  public static String getStackTrace(Exception e) {
    String s = null;
    // Locks the shared stream so that the reset, print and read of bary by one caller cannot
    // interleave with another's.
    synchronized(out) {
      bary.reset();
      e.printStackTrace(out);
      try {
        s = bary.toString(UTF8);
      } catch (UnsupportedEncodingException e1) {
        s = bary.toString();
      }
    }
    return s;
  }
  /**
   * Print the stack trace for the region of interest.
   */
  public static void printStackTrace () {
    // Prints three frames by default.
    printStackTrace0 (3);
  }
  /**
   * Print the stack trace for a region that involves the given number
   * of methods. The parameter is the number of stack frames that are
   * printed.
   */
  public static void printStackTrace (int n) {
    printStackTrace0 (n);
  }
  /**
   * Print the stack trace for a region that involves the given number
   * of methods. The parameter is the number of stack frames that are
   * printed.
   */
  protected static void printStackTrace0 (int n) {
    // A count below one prints nothing, not even the header.
    if (n < 1)
      return;
    int sofar = 0;
    Enumeration e = getStackTrace ();
    // Skips the frames of getStackTrace(), printStackTrace0 and the public printStackTrace, so
    // output starts at the caller; calling printStackTrace0 directly would skip one caller frame.
    for (int i = 0; i < 3; i++)
      e.nextElement();
    System.err.println ("stack trace:");
    // loop through the lines of the stack trace
    for (; e.hasMoreElements() && sofar < n; sofar++) 
      System.err.println ("  at " + e.nextElement());
  }
  /**
   * Capture a stack trace and provide an iterator over the lines of
   * the stack.
   */
  protected static Enumeration getStackTrace () {
    StackTraceEnumeration enumeration;
    // Locks exc before getStackTrace(exc) locks out, so the shared exception is not refilled while
    // it is being printed.
    synchronized(exc) {
      // reset the stack trace to the last point
      exc.fillInStackTrace ();
      // convert that to a string, which will be tokenised for subsequent access
      String trace = getStackTrace (exc);
      // tokenise the string
      enumeration = new StackTraceEnumeration (trace);
    }
    return enumeration;
  }
  public static void main (String[] args) {
    printStackTrace ();
    printStackTrace (2);
  }
}
