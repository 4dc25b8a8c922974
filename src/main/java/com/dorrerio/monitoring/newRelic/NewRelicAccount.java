/*
 * Holds one account's query key, API key, account name and account id, all set and read through
 * plain accessors with no validation. The services use NewRelicAccount objects as HashMap keys.
 * Because equals and hashCode are not overridden, those keys match only by object identity.
 */
package com.dorrerio.monitoring.newRelic;

public class NewRelicAccount
{
  private String queryKey;
  private String apikey;
  private String account_name;
  private String accId;
  public String getQueryKey() {
    return queryKey;
  }
  public void setQueryKey(String queryKey) {
    this.queryKey = queryKey;
  }
  public String getApikey() {
    return apikey;
  }
  public void setApikey(String apikey) {
    this.apikey = apikey;
  }
  public String getAccount_name() {
    return account_name;
  }
  public void setAccount_name(String account_name) {
    this.account_name = account_name;
  }
  public String getAccId() {
    return accId;
  }
  public void setAccId(String accId) {
    this.accId = accId;
  }
  @Override
  public String toString() {
    return "NewRelicAccount [queryKey=" + queryKey + ", apikey=" + apikey + ", account_name=" + account_name
        + ", accId=" + accId + "]";
  }
}
