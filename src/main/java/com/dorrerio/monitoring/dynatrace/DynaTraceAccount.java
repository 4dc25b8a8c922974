package com.dorrerio.monitoring.dynatrace;

/**
 * One Dynatrace account of the account file (a JSON array): its name, its API token and the
 * base URL of its environment.
 */
public class DynaTraceAccount
{
  private String account_name;
  private String token;
  private String dynaTraceURL;

  public String getAccount_name()
  {
    return account_name;
  }

  public String getToken()
  {
    return token;
  }

  public String getDynaTraceURL()
  {
    return dynaTraceURL;
  }

  /* The token is not logged. */
  @Override
  public String toString()
  {
    return "DynaTraceAccount [account_name=" + account_name + ", dynaTraceURL=" + dynaTraceURL + "]";
  }
}
