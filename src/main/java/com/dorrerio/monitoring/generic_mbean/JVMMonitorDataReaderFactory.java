package com.dorrerio.monitoring.generic_mbean;

import java.io.Serializable;

import monitor.common.CmonLog;

public class JVMMonitorDataReaderFactory implements Serializable{
  
  private static final long serialVersionUID = -2280486187517573841L;
  
  long interval;

  CmonLog cmonLog;


  // this class shall be singleton for each JVM.
  private static volatile JVMMonitorDataReaderFactory dataReaderFactory = null;

  // it is being used in this class only.
  private JVMMonitorDataReaderFactory(CmonLog cmonLog, long interval) {
    this.interval = interval;
    this.cmonLog = cmonLog;
  }

  /**
   * function : getFactory This method will return instance of
   * JVMMonitorDataReaderFactory. class. We have implemented singelton design
   * pattern in this class, so only instance will be created for each JVM.
   * 
   * @param cmonLog
   *            logger used by the readers
   * @param interval
   *            monitor interval
   * @return JVMMonitorDataReaderFactory object
   */
  public static JVMMonitorDataReaderFactory getFactory(CmonLog cmonLog, long interval) {
    // Double-checked creation of the single shared factory. Only the first caller's logger and
    // interval are used; later arguments are ignored.
    if (dataReaderFactory == null) {
      synchronized (JVMMonitorDataReaderFactory.class) { // Check for the
                                                        // second time.
                                                        // if there is no
                                                        // instance, then
                                                        // create new
                                                        // one
        if (dataReaderFactory == null) {
          dataReaderFactory = new JVMMonitorDataReaderFactory(cmonLog,interval);
        }
      }
    }
    
    return dataReaderFactory;
  }
  
  /**
   * Returns the shared factory. This instance's logger and interval only matter if none exists
   * yet.
   */
  public Object getFactory() {
    return getFactory(cmonLog, interval);
  }

  /**
   * function : getDataReader This method will return reader based on reader
   * name passed in argument
   * 
   * @param readerName
   *            : name of reader for which you want object of class
   * @return MBeanDataReader object
   */
  public DataReader getDataReader(String readerName) {
    // Names match case-insensitively. An unknown name returns null and a null name throws
    // NullPointerException. Each call builds a new reader, so no previous sample is shared between
    // callers.
    DataReader dataReader = null;
    if (readerName.equalsIgnoreCase("Threading")) {
      dataReader =  new ThreadDataReader(cmonLog, interval);
    }else if(readerName.equalsIgnoreCase("OperatingSystemV2")){
      dataReader = new OSDataReaderV2(cmonLog, interval);
    } else if(readerName.equalsIgnoreCase("OperatingSystem")){
      dataReader = new OSDataReader(cmonLog, interval);
    }
    
    return dataReader;
  }
}
