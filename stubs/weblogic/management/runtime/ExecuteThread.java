// Stand-in for WebLogic Server's weblogic.management.runtime.ExecuteThread (no registry serves
// WebLogic's classes). Holds only what the thread pool monitor reads from the objects in a thread
// pool runtime's "ExecuteThreads" attribute; a stand-in WebLogic JMX host hands in objects of a
// serializable class that implements it.
package weblogic.management.runtime;

public interface ExecuteThread {

  String getName();

  String getWorkManagerName();

  String getCurrentRequest();

  int getServicedRequestTotalCount();

  boolean isStuck();

  boolean isHogger();

  boolean isIdle();

  boolean isStandby();
}
