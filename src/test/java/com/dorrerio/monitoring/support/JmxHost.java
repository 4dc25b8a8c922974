package com.dorrerio.monitoring.support;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A JMX host on loopback: an MBean server of its own, exported over RMI under the registry names
 * given (service:jmx:rmi:///jndi/rmi://127.0.0.1:port/name), holding MBeans whose attributes have
 * the values the test gives under the names a product's server uses.
 */
public final class JmxHost implements AutoCloseable
{
  public final MBeanServer mbeans = MBeanServerFactory.newMBeanServer();
  public final int port;
  private final Registry registry;
  private final List<JMXConnectorServer> connectors = new ArrayList<JMXConnectorServer>();

  public JmxHost(String... names) throws Exception
  {
    port = JavaMain.freePort();
    registry = LocateRegistry.createRegistry(port);
    for (String name : names)
    {
      JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/" + name), null, mbeans);
      connector.start();
      connectors.add(connector);
    }
  }

  /** Registers an MBean under name whose attributes are the given values. */
  public JmxHost add(String name, Map<String, Object> attributes) throws Exception
  {
    mbeans.registerMBean(new Fixed(attributes), new ObjectName(name));
    return this;
  }

  @Override
  public void close() throws Exception
  {
    for (JMXConnectorServer connector : connectors)
      connector.stop();
    UnicastRemoteObject.unexportObject(registry, true);
  }

  private static final class Fixed implements DynamicMBean
  {
    private final Map<String, Object> values;

    Fixed(Map<String, Object> values)
    {
      this.values = values;
    }

    @Override
    public Object getAttribute(String name) throws AttributeNotFoundException
    {
      if (!values.containsKey(name))
        throw new AttributeNotFoundException(name);
      return values.get(name);
    }

    @Override
    public AttributeList getAttributes(String[] names)
    {
      AttributeList list = new AttributeList();
      for (String name : names)
        if (values.containsKey(name))
          list.add(new Attribute(name, values.get(name)));
      return list;
    }

    @Override
    public void setAttribute(Attribute attribute)
    {
      throw new UnsupportedOperationException(attribute.getName());
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes)
    {
      return new AttributeList();
    }

    @Override
    public Object invoke(String action, Object[] params, String[] signature)
    {
      return null;
    }

    @Override
    public MBeanInfo getMBeanInfo()
    {
      // the attributes are advertised as a product's MBeans advertise theirs: monitors read only those listed
      MBeanAttributeInfo[] infos = new MBeanAttributeInfo[values.size()];
      int i = 0;
      for (Map.Entry<String, Object> entry : values.entrySet())
        infos[i++] = new MBeanAttributeInfo(entry.getKey(), entry.getValue().getClass().getName(), entry.getKey(), true, false, false);
      return new MBeanInfo(Fixed.class.getName(), "", infos, null, null, null);
    }
  }
}
