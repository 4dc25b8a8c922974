package com.dorrerio.monitoring.amazon_cloudwatch;

import java.util.ArrayList;
import java.util.List;

/*Represent all the account related information*/
class AccountFileUpdateDto {
  public List<AmazonAccountConfig> globalAccountConfigList = new ArrayList<AmazonAccountConfig>();
  /**
   * Zero means never loaded, so an existing file's modified time always triggers the first load.
   */
  public long lastModifiedTimeOfConfigFile = 0;
}
