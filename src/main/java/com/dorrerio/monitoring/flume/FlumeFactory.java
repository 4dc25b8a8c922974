/*
 * Maps a component type string, case-insensitively SOURCE, SINK or CHANNEL, to a new reader built
 * with the given logger, prefix and separator.
 */
package com.dorrerio.monitoring.flume;

import monitor.common.CmonLog;

public class FlumeFactory 
{
  public static AbsFlumeDataReader getFlumeFactoryInstance(String type,CmonLog cmonLog,String vectorPrefix,String strVectorSeparator)
  {
    if(type.equalsIgnoreCase("SOURCE")){
      return new FlumeSourceDataReader(cmonLog,vectorPrefix,strVectorSeparator);
    }else if(type.equalsIgnoreCase("SINK")){
      return new FlumeSinkDataReader(cmonLog,vectorPrefix,strVectorSeparator);
    }else if(type.equalsIgnoreCase("CHANNEL")){
      return new FlumeChannelDataReader(cmonLog,vectorPrefix,strVectorSeparator);
    }
    
    // Any other type yields null, so callers must check. A null type throws NullPointerException
    // at the first equalsIgnoreCase.
    return null;
  }
}
