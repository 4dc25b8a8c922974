/*
 * Holds one wildcard pattern, its regex form and two match counters. addToCurCount bumps both
 * counters, and only the current count has a setter.
 */
package com.dorrerio.monitoring.agent;

import java.io.Serializable;

class PatternMatcher implements Serializable {

  private String className = "PatternMatcher";
  private String patternToMatch;
  private String pattern;
  private int curCount = 0;
  private int cumCount = 0;

  public PatternMatcher(String pattern) {
    this.pattern = pattern;
    // Only * is translated, to a repeated character class; other characters stay as regex syntax,
    // so err*log becomes err followed by that class and log.
    patternToMatch = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
  }

  public String getPatternToMatch() {
    return patternToMatch;
  }

  public int getCurCount() {
    return curCount;
  }

  public String getPattern() {
    return pattern;
  }

  public int getCumCount() {
    return cumCount;
  }

  public void addToCurCount() {
    curCount++;
    cumCount++;
  }

  public void setCurCount(int curCount) {
    this.curCount = 0;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }
}
