package com.dorrerio.monitoring.cloudFoundry.events;

/**
 * An event type pattern of the Cloud Foundry alert file as a regular expression: each * stands
 * for any run of characters.
 */
public class CFPatternMatcher
{
  private String patternToMatch;

  public CFPatternMatcher(String pattern)
  {
    patternToMatch = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
  }

  public String getPatternToMatch()
  {
    return patternToMatch;
  }
}
