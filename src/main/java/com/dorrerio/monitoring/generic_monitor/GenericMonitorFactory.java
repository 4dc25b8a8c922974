/*
 * Lazily created singleton that maps a mode code to a data manager and a format code to a parser,
 * returning null for any code it does not support.
 */
package com.dorrerio.monitoring.generic_monitor;

public class GenericMonitorFactory implements GenericMonitorConstants
{
  private static volatile GenericMonitorFactory genericFactory = null;
  
  private GenericMonitorFactory() { }
  
  public static GenericMonitorFactory getGenericFactory()
  {
    // Double-checked locking; the volatile field keeps other threads from seeing a half-built
    // instance.
    if(genericFactory == null)
    {
      synchronized (GenericMonitorFactory.class)
      {
        if(genericFactory == null)
          genericFactory = new GenericMonitorFactory();
      }
    }
    return genericFactory;
  }

  public GenericMonDataManager getDataManager(byte type)
  {
    switch (type)
    {
      // Only the command mode has a manager; callers must check for null.
      case CMD : return new GenericCmdMonitor();
      default: return null;
    }
  }
  
  public GenericDataParser getDataParser(byte type)
  {
    switch (type)
    {
      case STRING : 
      case KEY_VALUE :
       // Both plain and key-value formats share the same string parser.
       return new StringDataParser();
      case JSON :
      case XML :
      // JSON and XML fall through to null, same as unknown codes.
      default: return null;
    }
  }
}
