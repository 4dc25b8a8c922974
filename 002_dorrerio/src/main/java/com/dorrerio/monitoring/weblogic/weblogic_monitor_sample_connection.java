/*
 * Connects over JMX with WebLogic's t3 protocol to an admin host's domain runtime MBean server and
 * prints each server runtime's name, followed by the names of that server's JDBC data source
 * runtimes. The connection and connector live in static fields that initConnection sets.
 * initConnection must therefore run before getServerRuntimes or getDetailsOfRuntimeMonitorArgs,
 * and main calls them in that order before closing the connector. Host, port, user name and
 * password come from the command line.
 */
package com.dorrerio.monitoring.weblogic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/***************************************************************************************************************************************************************************/
/**
 * this class prints mbean details as per input
 */
public class weblogic_monitor_sample_connection 
{
  /**
   * Set by initConnection and read by every query method, so it is null until a connection has
   * been made.
   */
  private static MBeanServerConnection connection;
  private static JMXConnector connector;
  /**
   * Name of the DomainRuntimeService MBean, whose ServerRuntimes attribute is the starting point
   * for every lookup.
   */
  private final static ObjectName service;
  
  static {
    try {
      service = new ObjectName("com.bea:Name=DomainRuntimeService," +
          "Type=weblogic.management.mbeanservers.domainruntime." +
          "DomainRuntimeServiceMBean");
    }
    catch (MalformedObjectNameException e) {
      // The name is a fixed literal, so the checked exception is rethrown as an AssertionError;
      // the throw also satisfies definite assignment of the final field.
      throw new AssertionError(e.getMessage());
    }
  }
  
  /**
   * Integer.valueOf runs outside the try, so a non-numeric port throws NumberFormatException to
   * the caller. Connection errors inside the try are printed and thrown as IOException.
   */
  @SuppressWarnings("unchecked")
  public static void initConnection(String hostname, String portString,
      String username, String password)
          throws IOException, MalformedURLException {
    String protocol = "t3";
    Integer portInteger = Integer.valueOf(portString);
    int port = portInteger.intValue();
    String jndiroot = "/jndi/";
    String mserver = "weblogic.management.mbeanservers.domainruntime";
    
    try {
      JMXServiceURL serviceURL =
        new JMXServiceURL(protocol, hostname, port, jndiroot + mserver);
    
      // Environment for the connector: the principal and credentials, plus the provider package
      // that lets JMXConnectorFactory find the t3 protocol handler.
      Hashtable hashtable = new Hashtable();
      hashtable.put(Context.SECURITY_PRINCIPAL, username);
      hashtable.put(Context.SECURITY_CREDENTIALS, password);
      hashtable.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
          "weblogic.management.remote");
      connector = JMXConnectorFactory.connect(serviceURL, hashtable);
      connection = connector.getMBeanServerConnection();
    }catch(Exception ex) {
      System.out.println("Error in making connection with mbean server may be weblogic server is not running." + ex);
      throw new IOException("Error in making connection with mbean server", ex);
    }
  }
  
  public static ObjectName[] getServerRuntimes() throws Exception {
    // Reads ServerRuntimes from the DomainRuntimeService and casts it to ObjectName[]; with no
    // prior initConnection the null connection throws NullPointerException.
    ObjectName[] serverRuntimes = (ObjectName[])
    connection.getAttribute(service, "ServerRuntimes");
    return serverRuntimes;
  }
  
  public void getDetailsOfRuntimeMonitorArgs() throws Exception {
    
    ObjectName[] serverRuntimes = getServerRuntimes();
    int len = serverRuntimes.length;
    String serverName;
    
    for (int i=0;i < len; i++) {
      String temp = serverRuntimes[i].toString();
      serverName = (String)connection.getAttribute(serverRuntimes[i], "Name");
      System.out.println("SERVER_NAME = " + serverName);
      // Builds the JDBCServiceRuntime name from the server name repeated in three keys; for server
      // "ms1" this gives com.bea:Name=ms1,ServerRuntime=ms1,Location=ms1,Type=JDBCServiceRuntime.
      ObjectName jdbcRuntimesName = new ObjectName("com.bea:Name=" + serverName 
          + ",ServerRuntime=" + serverName + ",Location="+ serverName +",Type=JDBCServiceRuntime");
      ObjectName[] jndiDataSourceNames = 
        (ObjectName[]) connection.getAttribute(jdbcRuntimesName,"JDBCDataSourceRuntimeMBeans");
      int lenDataSource = jndiDataSourceNames.length;
      
      // Prints one data source name per line under the SERVER_NAME line of its server; a server
      // with no data sources prints only its header.
      for (int j = 0; j < lenDataSource; j++) {
          String strDataSourceName = (String)connection.getAttribute(jndiDataSourceNames[j], "Name");
          System.out.println(strDataSourceName);
      }     
    
    }
}
  
  public static void main(String[] param) throws Exception
  {
    // With fewer than four arguments it prints usage and exits with status 0; arguments past the
    // fourth are ignored.
    if (param.length < 4)
    {
         System.out.println("<Usage>: java cm_weblogic_monitor_args  adm-host  adm-port adm-username adm-password");
         System.exit(0);
    }
    String hostname, port, username, password;
         hostname = param[0];
         port = param[1];
         username   = param[2];
         password   = param[3];
    
    weblogic_monitor_sample_connection wm = new weblogic_monitor_sample_connection();
    // initConnection is static, so the call through wm still sets the shared class fields that the
    // next call relies on.
    wm.initConnection(hostname, port, username, password);
    wm.getDetailsOfRuntimeMonitorArgs();
    connector.close();
  }
}
