package com.dorrerio.monitoring.common;

import com.sun.tools.attach.VirtualMachine;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import net.iharder.Base64;

public class JMXConnectionProvider 
{
  public String processID; // process Id to which monitor will connect in case of local
  public ArrayList<String> searchPatternList = new ArrayList<String>(5); //in Case of local
  public int occurenceID=1;//the occurrence of process which is search by search pattern to connect monitor with it
  // IP address of JMX Server to which monitor will connect in case of remote connection type.
  public String hostName;
  // Port of JMX Server to which monitor will connect in case of remote connection type
  public String port;
  //user name of JMX Server to which monitor will connect in case of remote connection type.
  public String userName;
  //password for user name of JMX Server to which monitor will connect in case of remote connection type.
  public String password; 
  public String trustStore;
  //password for trustStore
  public String trustStorePassword;
  // keystore 
  public String keyStore;
  //keystore password 
  public String keyStorePassword;
  // This flag is for showing where the password is encrypted or not.
  public boolean isPasswordEncrypted = false;
  public String trustStoreType;
  //Logger object that is be user for debug.
  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null;
  // JMXConnector is connection of the JMX server.
  private JMXConnector jmxc = null;
  // className is used by logger.
  private static final String className = "JMXConnectonProvider";
  public static final String JMX_RMI = "service:jmx:rmi:///jndi/rmi://{0}:{1}/jmxrmi";
  public static final String JMX_CONNECTOR = "service:jmx:rmi:///jndi/rmi://{0}:{1}/jmxconnector";
  public static final String JMX_HTTP = "service:jmx:remote+http://{0}:{1}";
  protected static final String JMX_REMOTING = "service:jmx:remoting-jmx://{0}:{1}";
  public String connectorURL = JMX_RMI;
  public MBeanServerConnection mbServerConnection = null;  // MBeanServerConnection is connection of the MBean server.
  protected boolean retryFlag = false;
  
  protected static String algorithm = "AES";
  protected static String passwordSecretKey="PLACEHOLDER_SECRET_KEY_X";
  protected static String passwordEnDeAlgo="TripleDES";
  protected static String TRIPLE_DES_TRANSFORMATION = "DESede/ECB/PKCS5Padding";

  public JMXConnectionProvider(CmonLog cmonLog,CmonUtils cmonUtils) 
  {
    this.cmonLog = cmonLog; //Initialize Logger
    this.cmonUtils = cmonUtils;
  }

  public JMXConnectionProvider()
  {
  }

  public String getPassword()
  {
    if(password == null)
      return password;
    
    if( isPasswordEncrypted )
      return decryptText(password);
    else
      return password;
  }

  public String getTrustStorePassword()
  {
    if(trustStorePassword == null)
      return trustStorePassword;
    
    if( isPasswordEncrypted )
      return decryptText(trustStorePassword);
    else
      return trustStorePassword;
  }

  public String getKeyStorePassword()
  {
    if(keyStorePassword == null)
      return keyStorePassword;
 
    if( isPasswordEncrypted )   
      return decryptText(keyStorePassword);
    else
      return keyStorePassword;
  }

  /*
   * This function is to create connection on the basis of conn type 
   * it gets MBeanServerConnection
   */
  public void createMBeanServerConnection() throws Exception 
  {
    try
    {
      if(processID != null)
        cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "JVM Process ID "+ processID);
      else if(searchPatternList.size() > 0) 
        cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "JVM Process Search Pattern "+ searchPatternList);
      else
         cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "Method Started with Connection Parameters = host :" + hostName + ", Port :" + port + ", userName : " + userName + " ,password: ****");
      // in case of connection is previously created but inactive.
      if(this.jmxc != null) 
      {
        try
        {
          this.jmxc.close();
        }
        catch(Exception e)
        {
          cmonLog.errorLog(className, "createConnection", "", "", "unable to close connection , connection is already closed by other end.");
        }
        this.jmxc  = null;
      }
      this.jmxc = initConnection();
      cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "Connecton established with Connection Id : " + this.jmxc.getConnectionId());
      mbServerConnection = this.jmxc.getMBeanServerConnection();
    }
    catch(Exception e) 
    {
      throw e;
    }
  }

  /*
   * This function is get process id when connection type is local.
   */
  private String getProcessID()
  {
    if(processID != null)
    {
      if(cmonUtils.isProcessRunning(processID))
        return processID;
      else
        return null;
    }
    else // search the process Id from token pattern if there is no PID, available
    {
      return cmonUtils.getPidBySearchPattern(searchPatternList, occurenceID); 
    }
  }

  private JMXConnector createLocalConnectionUsingPid() throws Exception
  {
    // Initialize connection
    String connectorURL = "";
    String pid = getProcessID();
    cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "Process ID = " + pid);
    VirtualMachine jvm = null;
    try
    {
      if (pid == null) //in case: PID not found
      {
        if (processID == null)
          throw new Exception("Process ID does not found from given search pattern = " + searchPatternList);
        else
          throw new Exception("Process ID(" + processID + ") is not running");
      }
      jvm = VirtualMachine.attach(pid);
      connectorURL = jvm.getAgentProperties().getProperty("com.sun.management.jmxremote.localConnectorAddress");
      if (connectorURL != null)
        cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "JMX Connector URL = " + connectorURL);
      if (connectorURL == null) 
      {
        cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "\"com.sun.management.jmxremote.localConnectorAddress\" property is not set in JVM argument.");
        String agent = jvm.getSystemProperties().getProperty("java.home") + File.separator
                       + "lib"                       + File.separator + "management-agent.jar";
        cmonLog.debugLogAlways(className,"createLocalConnectionUsingPid","","","Fetching connector URL using ="+agent);
        jvm.loadAgent(agent);
        connectorURL = jvm.getAgentProperties().getProperty("com.sun.management.jmxremote.localConnectorAddress");
        cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "JMX Connector URL = " + connectorURL);
      }
      return JMXConnectorFactory.connect(new JMXServiceURL(connectorURL));
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createLocalConnectionUsingPid", "", "", "Excepton in initializing JMX connection for process id = " + processID, e);
      throw e;
    } finally {
      if (jvm != null)
      {
        try
        {
          jvm.detach();
        }
        catch (IOException e)
        {
          cmonLog.stackTraceLog(className, "createLocalConnectionUsingPid", "", "", "Exception in detaching from process id = " + pid, e);
        }
      }
    }
  }

  /*
   * This method will connect to the remote Host.
   * @return
   * @throws Exception
   */
  private JMXConnector createRemoteConnection() throws Exception 
  {
      cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "Method Started for URL : " + connectorURL);
      JMXServiceURL url = null;
      try 
      {
         String hostConnectorURL = MessageFormat.format(connectorURL, hostName, port);
         
         cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "JMX Connection URL = " + hostConnectorURL);

         if(this.trustStore != null && getTrustStorePassword() != null)
         {
            cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "trust store password =****, TrustStore File = " + this.trustStore);
            System.setProperty("javax.net.ssl.trustStore", this.trustStore);
            System.setProperty("javax.net.ssl.trustStorePassword", getTrustStorePassword());
         }
         if(this.keyStore != null && getKeyStorePassword() != null)
         {
            cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "key store password =****, KeyStore = " + this.keyStore);
            System.setProperty("javax.net.ssl.keyStore", this.keyStore);
            System.setProperty("javax.net.ssl.keyStorePassword", getKeyStorePassword());
         }
         if(this.trustStoreType != null)
         {
            cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "trustStoreType="+ this.trustStoreType);
            System.setProperty("javax.net.ssl.trustStoreType",this.trustStoreType);
         }

         url = new JMXServiceURL(hostConnectorURL);
         Map env = new HashMap();
         //setting username and password credentials if present.
         if ((userName != null) && !(userName.equals("")))
         {
           String[] credentials = new String[] { userName, getPassword() };
           env.put("jmx.remote.credentials", credentials);
         }
         cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "Service URL = " + url + " ,Environment = " + env);
         if (trustStore != null && connectorURL.equals(JMX_RMI))
         {
           cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "trust store is not null. hence setting rmi settings.");
           Object loadedSslRmiClientSocketFactory =  new SslRMIClientSocketFactory();
           env.put("com.sun.jndi.rmi.factory.socket", loadedSslRmiClientSocketFactory);
         }
         return JMXConnectorFactory.connect(url, env);
            
      } 
      catch (Exception e) 
      {
         cmonLog.stackTraceLog(className, "createRemoteConnection", "", "", "Excepton in initializing connection for service URL " + url, e);
         throw e;
      }
  }

  /*
   * Method to get connection on the basis of connecton type
   * @return
   * @throws Exception
   */
  private JMXConnector initConnection() throws Exception
  {
    if(processID == null && searchPatternList.size() == 0)
      return createRemoteConnection();
    else
      return createLocalConnectionUsingPid();
  }

  
  private String decryptText(String text) 
  {
    try 
    {
      SecretKeySpec sKey = new SecretKeySpec(passwordSecretKey.getBytes(), passwordEnDeAlgo);
      Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, sKey);
      String decryptedString = new String(cipher.doFinal(Base64.decode(text.getBytes())));
      cmonLog.debugLog(className, "decryptText", "","","Decrypted Password : ****");
      return decryptedString;
    } 
    catch(Exception e) 
    {
      cmonLog.debugLog(className, "decryptText", "","","Exception in decrypting password ****");
      return text;
    }
  }

 /*
  * This method will close this connection.
  */
  public void closeConnection() 
  {
    cmonLog.debugLog(className, "closeConnection", "","","Close Connection Method called. Going to Close connection : " + jmxc);
    if (jmxc != null) 
    {
       try 
       {
         cmonLog.debugLog(className, "closeConnection", "","","Going to Close connection : " + jmxc.getConnectionId());
         jmxc.close();
       } 
       catch (IOException e) 
       {
          cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception", e);
          jmxc = null;
       }
    }
  }

  //setter Host Name.
  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  //setter Port.
  public void setPort(String port) {
    this.port = port;
  }
  //setting user name.
  public void setUserName(String userName) {
    this.userName = userName;
  }
  //setting password.
  public void setPassword(String password) {
    this.password = password;
  }
  //setting logger.
  public void setCmonLog(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }
  //getting mbean server connection.
  public MBeanServerConnection getMbServerConnection() {
    return mbServerConnection;
  }
}
