package com.dorrerio.monitoring.agent;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Child-first loader: a class found in these URLs is used even when the parent could load it too.
 */
public class CmonClassLoader extends URLClassLoader {

  public CmonClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    
    // First, check if the class has already been loaded
    Class c = findLoadedClass(name);
    if(c == null) {
      // Try own URLs first, fall back to the parent class loader
      try {
        c = findClass(name);
      } catch(ClassNotFoundException e) {
        // Only on a miss in our URLs does normal parent delegation apply.
        c = super.loadClass(name, resolve);
      }
    }
    
    if(resolve) {
      resolveClass(c);
    }
    return c;
  }
}
