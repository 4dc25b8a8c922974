package com.dorrerio.monitoring.agent;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class AgentJarLoad {
  private static String JAR = ".jar";

  public static void listDirToLoadJar(String strJarPath) throws Exception{
    try {
      strJarPath = strJarPath.replace("*", "");
      File file = new File(strJarPath);
      if(file.isDirectory()) {
        File[] listFiles = file.listFiles();
        if(listFiles == null || listFiles.length == 0) {
          return;
        }
        // Only direct children are loaded, with no recursion; loadJar skips files not ending in
        // ".jar".
        for(File currFile : listFiles) {
          if(currFile.isFile()) {
            loadJar(currFile.getAbsolutePath());
          }
        }
      }else {
        loadJar(strJarPath);
      }
    }catch(Exception ex) {
      throw ex;
    }
  }


  public static void loadJar(String strJarPath) throws Exception{
    try {
      if(!strJarPath.endsWith(JAR)) {
        return;
      }

      Method method;
      // Requires the system class loader to be a URLClassLoader; otherwise the cast throws
      // ClassCastException.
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
