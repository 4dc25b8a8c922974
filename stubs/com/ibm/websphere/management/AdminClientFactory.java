// Stand-in for WebSphere's com.ibm.websphere.management.AdminClientFactory (no registry serves
// WebSphere's classes). WebSphere's own SOAP and RMI connectors can't be had, so whatever the
// "type" property names, the client hands on to the JDK's JMX RMI connector: the MBean server is
// looked up as "jmxrmi" in the RMI registry at the "host" and "port" properties, with "username"
// and "password" as JMX credentials when "securityEnabled" is "true".
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class AdminClientFactory {

  public static AdminClient createAdminClient(Properties props) throws ConnectorException {
    String url = "service:jmx:rmi:///jndi/rmi://" + props.getProperty("host") + ":" + props.getProperty("port") + "/jmxrmi";
    Map<String, Object> env = new HashMap<String, Object>();
    if ("true".equalsIgnoreCase(props.getProperty("securityEnabled")))
      env.put(JMXConnector.CREDENTIALS, new String[] {props.getProperty("username"), props.getProperty("password")});

    try {
      final MBeanServerConnection connection = JMXConnectorFactory.connect(new JMXServiceURL(url), env).getMBeanServerConnection();
      return new AdminClient() {
        @Override
        public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws ConnectorException {
          try {
            return connection.queryNames(name, query);
          } catch (IOException e) {
            throw new ConnectorException("Lost connection to " + url, e);
          }
        }

        @Override
        public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException {
          try {
            return connection.invoke(name, operationName, params, signature);
          } catch (IOException e) {
            throw new ConnectorException("Lost connection to " + url, e);
          }
        }
      };
    } catch (IOException e) {
      throw new ConnectorException("Unable to connect to " + url, e);
    }
  }
}
