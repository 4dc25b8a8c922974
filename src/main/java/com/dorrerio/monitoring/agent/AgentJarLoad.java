package com.dorrerio.monitoring.agent;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

public class AgentJarLoad {
  private static String JAR = ".jar";

  /**
   * Returns the URLs of the jars loaded, for the class loaders of monitors run as threads.
   */
  public static URL[] listDirToLoadJar(String strJarPath) throws Exception{
    ArrayList<URL> jarUrls = new ArrayList<URL>();
    try {
      strJarPath = strJarPath.replace("*", "");
      File file = new File(strJarPath);
      if(file.isDirectory()) {
        File[] listFiles = file.listFiles();
        if(listFiles == null || listFiles.length == 0) {
          return new URL[0];
        }
        // Only direct children are loaded, with no recursion; loadJar skips files not ending in
        // ".jar".
        for(File currFile : listFiles) {
          if(currFile.isFile() && currFile.getName().endsWith(JAR)) {
            loadJar(currFile.getAbsolutePath());
            jarUrls.add(currFile.toURI().toURL());
          }
        }
      }else if(strJarPath.endsWith(JAR)) {
        loadJar(strJarPath);
        jarUrls.add(file.toURI().toURL());
      }
    }catch(Exception ex) {
      throw ex;
    }
    return jarUrls.toArray(new URL[0]);
  }


  public static void loadJar(String strJarPath) throws Exception{
    try {
      if(!strJarPath.endsWith(JAR)) {
        return;
      }

      Method method;
      // Only a system class loader that is a URLClassLoader (Java 8) can take more jars; on later
      // Java the jars reach the monitors through the URLs listDirToLoadJar returns.
      if(!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader)) {
        return;
      }
      URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
      Class<URLClassLoader> sysclass = URLClassLoader.class;

      File f = new File(strJarPath);
      // addURL is protected, so reflection is needed to add the jar to the system class loader.
      method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class });
      method.setAccessible(true);
      method.invoke(sysloader, new Object[] { f.toURI().toURL() });
    }catch(Exception ex) {
      throw ex;
    }
  }
}
