package com.dorrerio.monitoring.db.generic.mongodb;

/*This class is used to declare user defined exception*/
public class MongoDBCustomException {
  
  //Exception defined when data collection time out occur
  public static class DBTimeoutException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public DBTimeoutException(Exception ex) {
      super(ex);
    }
    
  }
  
  //Exception defined when some other exception occur
  //except for time out
  public static class DBFailException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public DBFailException(Exception ex) {
      super(ex);
    }
    
  }
  
}
