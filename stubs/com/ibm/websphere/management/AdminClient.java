// Stand-in for WebSphere's admin client interface com.ibm.websphere.management.AdminClient (no
// registry serves WebSphere's classes). Holds the two calls the WebSphere monitor makes on the
// server's MBeans; AdminClientFactory hands out an implementation over a JMX connection.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public interface AdminClient {

  Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws ConnectorException;

  Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
      throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException;
}
