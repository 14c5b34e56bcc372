package com.zallador.is.admin.route;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains a list of RegexMatchers.
 *
 */
public class RegexMatcherList {

  /** List of RegexMatchers. */
  List<RegexMatcher> list;

  /** Find only first or all. */
  private enum Mode {
    /** Return the first match. */
    FIRST,
    /** Return all matches. */
    ALL;
  }

  /**
   * Creates a RegexMatcherList.
   */
  public RegexMatcherList() {
    // A null list stands for an empty one. addMatcher and match create it when first needed, so
    // getList returns null until then.
    this.list = null;
  }

  /**
   * Creates a RegexMatcherList for the specified list.
   *
   * @param curList
   *          a list of RegexMatcher instances.
   */
  public RegexMatcherList(List<RegexMatcher> curList) {
    // The given list is used as is, not copied, so later changes to it are visible here.
    this.list = curList;
  }

  /**
   * Returns the list of matchers.
   *
   * @return the list.
   */
  public List<RegexMatcher> getList() {
    return this.list;
  }

  /**
   * Adds a RegexMatcher to the list.
   *
   * @param matcher
   *          the matcher to add.
   */
  public void addMatcher(RegexMatcher matcher) {
    if (this.list == null) {
      this.list = new ArrayList<>();
    }
    // Insertion order is the order of evaluation, so in matchFirst the matcher added first wins
    // when several match.
    this.list.add(matcher);
  }

  /**
   * Returns the first RegexMatcher in the list that matches. A null is returned
   * if the list is empty or none match.
   *
   * @param input
   *          a uri to match.
   *
   * @return the first matching RegexMatcher, or null.
   */
  public RegexMatcher matchFirst(String input) {
    RegexMatcher[] matched = match(Mode.FIRST, input);
    if (matched.length > 0) {
      return matched[0];
    }
    return null;
  }

  /**
   * Returns the first RegexMatcher in the list that matches. If mutiple matchers
   * match an Exception is thrown. A null is returned if the list is empty or
   * none match.
   *
   * @param input
   *          a uri to match.
   *
   * @return the first RegexMatcher, or null.
   *
   * @throws Exception
   *           if multiple matches are detected.
   */
  public RegexMatcher matchStrict(String input) throws Exception {
    // All matchers are evaluated so that an ambiguous input is detected instead of silently taking
    // the first.
    RegexMatcher[] matched = match(Mode.ALL, input);
    if (matched.length == 0) {
      return null;
    } else if (matched.length == 1) {
      return matched[0];
    } else {
      throw new Exception("multiple matches");
    }
  }

  /**
   * Returns all the RegexMatchers in the list that match. An empty array is
   * returned if none match.
   *
   * @param input
   *          a uri to match.
   *
   * @return a set of matching Matchers.
   */
  public RegexMatcher[] matchAll(String input) {
    return match(Mode.ALL, input);
  }

  /**
   * Returns a portion of RegexMatchers in the list that match.
   *
   * @param mode
   *          the mode to use when stopping for a match.
   * @param input
   *          a uri to match.
   *
   * @return a set of matching Matchers.
   */
  private RegexMatcher[] match(Mode mode, String input) {
    if (this.list == null) {
      // Ensures the loop below never sees a null list, even for a list created empty.
      this.list = new ArrayList<>();
    }
    List<RegexMatcher> matched = new ArrayList<>();
    for (RegexMatcher m : this.list) {
      if (m.match(input)) {
        matched.add(m);
        if (mode == Mode.FIRST) {
          // In FIRST mode the result has at most one element.
          break;
        }
      }
    }
    if (matched.isEmpty()) {
      // Never returns null. Callers check the length, and an empty array means no match.
      return new RegexMatcher[0];
    }
    RegexMatcher[] arr = new RegexMatcher[matched.size()];
    return matched.toArray(arr);
  }
}
