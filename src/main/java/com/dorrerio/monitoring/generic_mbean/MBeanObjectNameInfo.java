/*
 * Holds the parts of a JMX object-name query and the attributes to read from the matching MBeans,
 * and assembles them into a pattern string. Key/value pairs go into two parallel lists,
 * objectTypeList and objectNameList, and the entries at the same position form one "key=value"
 * pair, so they must be added in step. getObjectName starts with the domain, or "*" when none is
 * set, then joins the pairs with commas and appends otherInfo only when at least one pair exists.
 * An attribute list with nothing added is turned into the wildcard "*" when it is read.
 */
package com.dorrerio.monitoring.generic_mbean;

import java.util.ArrayList;
import java.util.List;

//Name=catalina,type=Executor,className=org.apache.catalina.core.StandardThreadExecutor
//Name=ajp-nio-8009,type=ThreadPool
//Name=*,type=Session,context=/default,className=org.apache.io.Session
//catalina:name=*,type=ProtocolHandler,className=org.apache.catalina.mbeans.ProtocolHandlerMBean

//Service Example:
//   <Service name="Catalina">
//Executor example:
//   <Executor name="tomcatThreadPool" namePrefix="catalina-exec-"
//      maxThreads="150" minSpareThreads="4"/>
//ProtocolHandler, ThreadPool Example
//   <Connector executor="tomcatThreadPool"
//              port="8080" protocol="HTTP/1.1"
//              connectionTimeout="20000"
//              redirectPort="8443" />
/*
java.lang:type=ClassLoading
java.lang:type=Compilation
java.lang:type=GarbageCollector,name=PS Scavenge
java.lang:type=GarbageCollector,name=PS MarkSweep
java.lang:type=MemoryManager,name=CodeCacheManager
java.lang:type=MemoryManager,name=Metaspace Manager
java.lang:type=Memory
java.lang:type=MemoryPool,name=Code Cache
java.lang:type=MemoryPool,name=Metaspace
java.lang:type=MemoryPool,name=Compressed Class Space
java.lang:type=MemoryPool,name=PS Eden Space
java.lang:type=MemoryPool,name=PS Survivor Space
java.lang:type=MemoryPool,name=PS Old Gen
java.lang:type=OperatingSystem
java.lang:type=Runtime
java.lang:type=Threading
*/

class MBeanObjectNameInfo {
  /**
   * name, type, j2eetype, service and id are plain holders that getObjectName never reads; only
   * domain, the two lists and otherInfo shape the query.
   */
  String name = null; //catalina, encyclopedia, Tomcat, localhost, null(*) Generic key
  String type = null; //Executor, Connector, Session, ThreadPool, Manager, Catalina, null(*) Generic key
  String j2eetype = null; //WebModule, Servlet, JVM, Generic key (modeler, dump everything)
  String domain = null;  //Catalina(is in strict), Users Non strict(dump everything)for both cases
  String service = null;
  String id = null;
  /**
   * addAttr lower-cases what it adds, but setAttrs stores the given list exactly as passed.
   */
  List<String> attrs = new ArrayList<String>();
  String otherInfo = null;

  /**
   * Parallel to objectNameList: index i of both lists forms the i-th "key=value" pair.
   */
  public ArrayList<String> objectTypeList = new ArrayList<String>();
  public ArrayList<String> objectNameList = new ArrayList<String>();

  //Keys
  public static final String NAME = "NAME";
  public static final String TYPE = "TYPE";
  public static final String J2EETYPE = "J2EETYPE";
  public static final String DOMAIN = "DOMAIN";
  public static final String SERVICE = "SERVICE";
  public static final String ID = "ID";
  public static final String ATTRS = "ATTRIBUTES";
  
  //not key. 
  public static final String MULTIPLY_BY = "multiplyby";
  public static final String DIVIDE_BY = "divideby";
  public static final String YES = "yes";
  public static final String NO = "no";

  public void addObjectType(String objectType){
    objectTypeList.add(objectType);
  }

  public void addObjectName(String objectName){
    objectNameList.add(objectName);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getJ2EEType() {
    return j2eetype;
  }

  public void setJ2EEType(String j2eetype) {
    this.j2eetype = j2eetype;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  /**
   * This getter changes state: on an empty list it stores "*", so a later addAttr("HeapUsed")
   * leaves ["*","heapused"].
   */
  public List<String> getAttrs() {
    if(0 == attrs.size())
      attrs.add("*");
    return attrs;
  }

  public void setAttrs(List<String> attrs) {
    this.attrs = attrs;
  }

  public void addAttr(String attr){
    attrs.add(attr.toLowerCase());
  }

  public String getOtherInfo() {
    return otherInfo;
  }

  public void setOtherInfo(String otherInfo) {
    this.otherInfo = otherInfo;
  }

  /**
   * Successive calls build a comma-joined string: "a=1" followed by "b=2" gives "a=1,b=2".
   */
  public void addOtherInfo(String otherInfo){
    if(null != this.otherInfo)
      this.otherInfo = this.otherInfo + "," +otherInfo;
    else
      this.otherInfo = otherInfo;
  }
  
  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }
  
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Example: domain "Catalina", types [type,name], names [Executor,tomcatThreadPool] and otherInfo
   * "x=y" give "Catalina:type=Executor,name=tomcatThreadPool,x=y"; with no domain and no pairs the
   * result is "*:".
   */
  public String getObjectName(){
    StringBuffer objectName = new StringBuffer("*:");
    if(getDomain() != null)
      objectName = new StringBuffer(getDomain()+":");

    if(objectTypeList.size() > 0){
      for (int i = 0; i < objectTypeList.size(); i++){
        if(i == 0)
          objectName.append(objectTypeList.get(i)+"="+objectNameList.get(i));
        else
          objectName.append(","+objectTypeList.get(i)+"="+objectNameList.get(i));
      }
      // otherInfo is used only when pairs exist: domain "java.lang" with only otherInfo
      // "type=Memory" gives "java.lang:".
      if(otherInfo != null)
        objectName.append(","+getOtherInfo());
    }

    return objectName.toString();
  }

  @Override
  public String toString() {
    // Because getObjectName is used here, the printed query matches what a caller would receive.
    return "MBeanObjectNameInfo [mbean object query = " + getObjectName() + ", attrs=" + getAttrsAsString() + ", otherInfo=" + otherInfo + "]" ;
  }

  /**
   * Returns null for a null or empty list; otherwise every entry is followed by a comma, the last
   * one included, so ["a","b"] gives "a,b,".
   */
  private String getAttrsAsString(){
    if(attrs == null || attrs.size() <= 0){
      return null;
    }

    StringBuffer buffer = new StringBuffer();
    for(Object attr : attrs){
      buffer.append(attr);
      buffer.append(",");
    }
    return buffer.toString();
  }
}
