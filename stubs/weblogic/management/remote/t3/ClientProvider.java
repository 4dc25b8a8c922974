// Stand-in for WebLogic Server's t3 JMX client connector (no registry serves WebLogic's classes).
// The monitors name the package weblogic.management.remote as their JMX protocol provider package
// and connect with service:jmx:t3://host:port/jndi/<name>; JMXConnectorFactory then loads this
// class. It hands on to the JDK's RMI connector: the MBean server stub is looked up under <name>
// in the RMI registry at host:port, e.g. service:jmx:rmi:///jndi/rmi://host:port/<name>.
package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

public class ClientProvider implements JMXConnectorProvider {

  @Override
  public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException {
    String name = serviceURL.getURLPath();
    if (name.startsWith("/jndi/"))
      name = name.substring("/jndi/".length());

    JMXServiceURL rmiURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + serviceURL.getHost() + ":" + serviceURL.getPort() + "/" + name);
    return JMXConnectorFactory.newJMXConnector(rmiURL, environment);
  }
}
