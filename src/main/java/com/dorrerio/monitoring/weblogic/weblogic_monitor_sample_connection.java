/*
 * Connects to a WebLogic domain runtime MBean server over JMX and prints the name of each server
 * runtime it reports, followed by the names of that server's JDBC data sources. The static
 * connection and connector are set by initConnection, which must succeed before getServerRuntimes
 * or getDetailsOfRuntimeMonitorArgs is called. main checks its arguments, connects, lists, and
 * then closes the connector.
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

public class weblogic_monitor_sample_connection {

    private static MBeanServerConnection connection;
    private static JMXConnector connector;
    /**
     * Names the DomainRuntimeServiceMBean, whose ServerRuntimes attribute gives the entry point
     * for every lookup here; it is built once when the class loads.
     */
    private final static ObjectName service;

    static {
        try {
            service = new ObjectName("com.bea:Name=DomainRuntimeService," +
                    "Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
        } catch (MalformedObjectNameException e) {
            // A static initializer cannot throw the checked exception, and the final field must be
            // assigned unless the block throws, so a bad name fails class loading with an error.
            throw new AssertionError(e.getMessage());
        }
    }

    /**
     * Connects to the WebLogic domain runtime MBean server over t3 with the given host, port and credentials.
     */
    public static void initConnection(String hostname, String portString, String username, String password) throws IOException, MalformedURLException {
        String protocol = "t3";
        // A non-numeric port throws NumberFormatException here, before the try, so it is not
        // wrapped into IOException.
        int portNum = Integer.valueOf(portString);
        String jndiroot = "/jndi/";
        String mserver = "weblogic.management.mbeanservers.domainruntime";

        try {
            JMXServiceURL serviceURL = new JMXServiceURL(protocol, hostname, portNum, jndiroot + mserver);
            Hashtable h = new Hashtable();
            h.put(Context.SECURITY_PRINCIPAL, username);
            h.put(Context.SECURITY_CREDENTIALS, password);
            // Tells JMXConnectorFactory which package supplies the t3 protocol provider.
            h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
            connector = JMXConnectorFactory.connect(serviceURL, h);
            connection = connector.getMBeanServerConnection();
        } catch (Exception e) {
            // On failure this prints and throws IOException; connection and connector keep their
            // previous values, null if no earlier call succeeded.
            System.out.println("Error in making connection with mbean server may be weblogic server is not running."+e);
            throw new IOException("Error in making connection with mbean server", e);
        }
    }

    public static ObjectName[] getServerRuntimes() throws Exception {
        // Throws NullPointerException if no initConnection call has succeeded, since connection is
        // still null.
        return (ObjectName[]) connection.getAttribute(service, "ServerRuntimes");
    }

    public void getDetailsOfRuntimeMonitorArgs() throws Exception {
        ObjectName[] servers = getServerRuntimes();
        int len = servers.length;
        for (int i = 0; i < len; i++) {
            String myServerName = servers[i].toString();
            String retVal = (String) connection.getAttribute(servers[i], "Name");
            System.out.println("SERVER_NAME = " + retVal);

            // The server name fills the Name, ServerRuntime and Location keys, so for a server
            // named AdminServer it becomes
            // com.bea:Name=AdminServer,ServerRuntime=AdminServer,Location=AdminServer,Type=JDBCServiceRuntime.
            ObjectName JDBCServiceRuntime_serverObj = new ObjectName("com.bea:Name=" + retVal + ",ServerRuntime=" + retVal + ",Location=" + retVal + ",Type=JDBCServiceRuntime");
            ObjectName[] DataSources_objarr = (ObjectName[]) connection.getAttribute(JDBCServiceRuntime_serverObj, "JDBCDataSourceRuntimeMBeans");
            int dataSourceArrLength = DataSources_objarr.length;
            for (int j = 0; j < dataSourceArrLength; j++) {
                String DS_name = (String) connection.getAttribute(DataSources_objarr[j], "Name");
                System.out.println(DS_name);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("<Usage>: java cm_weblogic_monitor_args  adm-host  adm-port adm-username adm-password");
            // Fewer than four arguments ends the run with status 0; arguments after the fourth are
            // ignored.
            System.exit(0);
        }
        String hostName = args[0];
        String adminPortStr = args[1];
        String userName = args[2];
        String password = args[3];
        weblogic_monitor_sample_connection weblogic_args = new weblogic_monitor_sample_connection();
        initConnection(hostName, adminPortStr, userName, password);
        weblogic_args.getDetailsOfRuntimeMonitorArgs();
        // Closes the JMX connection opened by initConnection once the listing has finished.
        connector.close();
    }
}
