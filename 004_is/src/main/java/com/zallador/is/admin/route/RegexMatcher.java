package com.zallador.is.admin.route;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class defines a candidate to match a request URI to an endpoint in an IS
 * Administrative REST API resource definition.
 */
public class RegexMatcher {

  /** Index to differentiate matchers. */
  private long idx;

  /** Regular expression for pattern matching of the URI. */
  private Pattern pattern;

  /** Endpoint. */
  private Object object;

  /** Matcher instance used for most recent match. */
  Matcher matcher = null;

  /**
   * Construct a RegexMatcher.
   *
   * @param regex
   *          a regular expression to match against a request URL and to break
   *          out any variable elements.
   * @param obj
   *          the endpoint on the resource model.
   */
  public RegexMatcher(String regex, Object obj) {
    // -1 is the index used when none is given. AdminAPIRegexMatcher always goes through this
    // constructor.
    this(-1, regex, obj);
  }

  /**
   * Construct a RegexMatcher.
   *
   * @param i
   *          index to differentiate matchers.
   * @param regex
   *          a regular expression to match against a request URL and to break
   *          out any variable elements.
   * @param obj
   *          the endpoint on the resource model.
   */
  public RegexMatcher(long i, String regex, Object obj) {
    this.idx = i;
    this.object = obj;
    // setPattern is final, so this call from the constructor cannot run a subclass override on a
    // half-built object.
    setPattern(regex);
  }

  /**
   * Returns the index to differentiate matchers.
   *
   * @return the index.
   */
  public long getIndex() {
    return this.idx;
  }

  /**
   * Sets the index to differentiate matchers.
   *
   * @param i
   *          the index.
   */
  public void setIndex(long i) {
    this.idx = i;
  }

  /**
   * Returns the pattern used for matching.
   *
   * @return a Pattern instance.
   */
  public Pattern getPattern() {
    return this.pattern;
  }

  /**
   * Sets the pattern to match against. The pattern is broken into a Pattern
   * instance.
   *
   * @param regex
   *          a regular expression to match against a request URL and to break
   *          out any variable elements.
   * @throws java.lang.IllegalArgumentException
   *           if regex is null.
   * @see java.util.regex.Pattern
   * @see java.util.regex.Matcher
   */
  public final void setPattern(String regex) {
    if (regex == null) {
      throw new IllegalArgumentException("regex must not be null");
    }
    // An invalid expression makes Pattern.compile throw PatternSyntaxException, so construction
    // fails and no matcher exists.
    this.pattern = Pattern.compile(regex);
  }

  /**
   * Returns the endpoint that was matched against.
   *
   * @return the matched Endpoint instance.
   */
  public Object getObject() {
    return this.object;
  }

  /**
   * Sets the object returned when a url matches.
   *
   * @param object
   *          context-specific association for the matcher.
   */
  public void setObject(Object object) {
    this.object = object;
  }

  /**
   * Returns the matcher to examine it for groups.
   *
   * @return the Matcher instance.
   */
  public Matcher getMatcher() {
    return this.matcher;
  }

  /**
   * Attempts to match this pattern against the argument string.
   *
   * @param toMatch
   *          a string to be matched.
   *
   * @return true if the argument string matches.
   */
  public boolean match(String toMatch) {
    boolean matches = false;
    if (this.pattern != null) {
      // Each call replaces the stored Matcher. Its groups describe only the most recent call, so
      // read them before matching again on this instance.
      matcher = this.pattern.matcher(toMatch);
      // matches() requires the whole input to match, not just a prefix or substring. The patterns
      // therefore need no anchors.
      matches = matcher.matches();
    }
    return matches;
  }
}
