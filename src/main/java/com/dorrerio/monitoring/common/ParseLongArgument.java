/*
 * Holds one long-option description: its name, a required-argument flag kept as an int, and the
 * matching single-character short option, all fixed at construction.
 */
package com.dorrerio.monitoring.common;

public class ParseLongArgument
{
  private String argument;
  private int isArgRequired;
  private char shortArgument;

  public ParseLongArgument(String argument, int isArgRequired, char shortArgument)
  {
    this.argument = argument;
    this.isArgRequired = isArgRequired;
    this.shortArgument = shortArgument;
  }

  public String getArgument()
  {
    return argument;
  }

  public int getIsArgRequired()
  {
    return isArgRequired;
  }

  public char getShortArgument()
  {
    return shortArgument;
  }
}
