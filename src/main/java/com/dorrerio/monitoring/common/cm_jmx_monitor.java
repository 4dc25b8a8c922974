/*
 * Connects a monitor to a JMX MBean server, either by attaching to a local JVM found by pid, pid
 * file or command-line search pattern, or by connecting to a remote host and port with optional
 * credentials and one- or two-way SSL. parseJMXOption reads the command line into the public
 * fields, and validateJMXArguments checks which connection mode they describe, filling in default
 * CMON keystore and truststore values for two-way SSL. createMBeanServerConnection then closes any
 * previous connector, lets initConnection choose the local or remote path from those same fields,
 * and keeps both the connector and its MBeanServerConnection for subclasses. Passwords are stored
 * as given and are decrypted by the getters when the encrypted flag is set.
 */
package com.dorrerio.monitoring.common;

import com.sun.tools.attach.VirtualMachine;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

abstract public class cm_jmx_monitor  extends cm_generic_monitor {
	  
	  //-------------------------------------------------------------------------------------------------------------------
	  // Member Variable Definition
	  //-------------------------------------------------------------------------------------------------------------------
	  //logging variables
	  protected String className = "cm_jmx_monitor"; // For logging

	  //command line option(s)
	  public String processID;
	  /**
	   * Each -m option appends one decoded pattern, so several patterns can build up here; a
	   * non-empty list switches initConnection to the local attach path.
	   */
	  protected ArrayList<String> searchPatternList = new ArrayList<String>(5);
	  /**
	   * Picks which match to use when the search patterns match more than one process; it stays 1
	   * unless -o parses as an integer.
	   */
	  public int occurenceID = 1;
	  public String hostName; //The remote host to connect to.
	  public String port;
	  public String userName;
	  public String password;

	  /* keyStore is the keystore file path and trustStore is the truststore file path.
	   * If two way SSL is enabled and either of them is missing, the CMON client keystore/truststore
	   * (and their passwords, if not given) are used instead.
	   */
	  public String trustStore;
	  public String trustStorePassword;
	  public String keyStore;
	  public String keyStorePassword;
	  /**
	   * Used both as the KeyStore type for the one-way SSL truststore and as the
	   * javax.net.ssl.trustStoreType system property; when null, the platform default type is
	   * used.
	   */
	  public String trustStoreType;
	  /**
	   * One flag covers all three passwords: when it is true, getPassword, getTrustStorePassword
	   * and getKeyStorePassword each decrypt their stored value.
	   */
	  public boolean isPasswordEncrypted = false;
	  public boolean isTwoWaySSLEnabled = false;
	  /**
	   * A non-null path makes initConnection take the local path, and getProcessID reads the pid
	   * from this file.
	   */
	  public String processIdFilePath;

	  
	  // JMX Server Connection settings and state used by sub classes
	  public static final String JMX_RMI = "service:jmx:rmi:///jndi/rmi://{0}:{1}/jmxrmi";
	  public static final String JMX_CONNECTOR = "service:jmx:rmi:///jndi/rmi://{0}:{1}/jmxconnector";
	  public static final String JMX_HTTP = "service:jmx:remote+http://{0}:{1}";	
	  public static final String JMX_REMOTING = "service:jmx:remoting-jmx://{0}:{1}";
	  /**
	   * Holds a MessageFormat template where {0} is the host and {1} the port; -u may replace it
	   * with one of the constants above or with a literal URL.
	   */
	  public String connectorURL = JMX_RMI; //default value
	  /**
	   * Replaced on every createMBeanServerConnection call and set to null by closeConnection.
	   */
	  public JMXConnector jmxc = null;
	  /**
	   * Reassigned only after a new connector has been obtained, so it always comes from the
	   * latest successful connect.
	   */
	  public MBeanServerConnection mbServerConnection = null;
	  public static final int JAVA_VERSION_8 = 8;
	  public boolean retryFlag = false;
	  
	  /**
	   * Turns the symbolic names JMX_RMI, JMX_CONNECTOR, JMX_REMOTING and JMX_HTTP, in any letter
	   * case, into their URL templates; any other string is returned unchanged and is used as the
	   * template itself.
	   */
	  protected String mapURLStrToServiceURL(String strURL)
	  {
	    cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Before mapping url = " + strURL);
	    String serviceURL = strURL;
	    
	    if (strURL.equalsIgnoreCase("JMX_RMI"))
	      serviceURL = JMX_RMI; 
	    else if (strURL.equalsIgnoreCase("JMX_CONNECTOR"))
	      serviceURL = JMX_CONNECTOR;
	    else if (strURL.equalsIgnoreCase("JMX_REMOTING"))
	      serviceURL = JMX_REMOTING;
	    else if(strURL.equalsIgnoreCase("JMX_HTTP"))
	      serviceURL = JMX_HTTP;
	    
	    cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Before mapping url = " + serviceURL);
	    
	    return serviceURL;
	  }
	  
	  /**
	   * Walks the command line with Getopt, storing each recognised option in its field and noting
	   * whether it was seen, then returns the result of validateJMXArguments; any exception during
	   * parsing is logged and turned into false.
	   */
	  public boolean parseJMXOption(String[] argv) {
	    cmonLog.debugLevel = CmonLog.TRACE;
	    cmonLog.debugLogAlways(className, "parseJMXOption", "", "", "Method called.");
	    /* This will set flag for each option. 
	     * hostSet(host name) and portSet(host port number) are for create non-local(for different ip and host machine) remote connection using JMX*/
	    boolean hostSet = false;
	    boolean portSet =false ;
	    boolean userSet =false;
	    boolean passSet = false;
	    boolean trustStoreSet = false;
	    boolean trustStorePasswordSet = false;
	    boolean trustStoreTypeSet = false;
	    boolean keyStoreSet = false;
	    boolean keyStorePasswordSet = false;
	    boolean urlSet = false;
	    int index = 0;
	    boolean seachPatternSet = false;
	    boolean processIdSet = false;
	    boolean occurenceIDSet = false;
	    boolean processIdFilePathSet = false;

	    // The array has exactly sixteen slots for the sixteen options below, so adding an option
	    // means enlarging it first.
	    LongOpt[] longopts = new LongOpt[16];

	    longopts[index++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
	    longopts[index++] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
	    longopts[index++] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
	    longopts[index++] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
	    longopts[index++] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 't');
	    longopts[index++] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
	    longopts[index++] = new LongOpt("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, null, 'y');
	    longopts[index++] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
	    longopts[index++] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'K');
	    longopts[index++] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
	    longopts[index++] = new LongOpt("searchPattern", LongOpt.REQUIRED_ARGUMENT, null, 'm');
	    longopts[index++] = new LongOpt("index", LongOpt.REQUIRED_ARGUMENT, null, 'o');
	    longopts[index++] = new LongOpt("pid", LongOpt.REQUIRED_ARGUMENT, null, 'n');
	    longopts[index++] = new LongOpt("pidFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
	    longopts[index++] = new LongOpt("isTwoWaySSL", LongOpt.NO_ARGUMENT, null, 'R');
	    longopts[index++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

	    try {
	      // create an instance of getopt with command line args
	      Getopt g = new Getopt(className, argv.clone(), commandOptionsAsString, longopts);
	      
	      // Suppress getopt's own error messages
	      g.setOpterr(false);

	      String decodedStr;
	      int c;
	      // Each short option in commandOptionsAsString and its long form return the same
	      // character code, so both spellings reach the same case.
	      while ((c = g.getopt()) != -1) // returns the code of each option
	      {
	        switch (c) {
	          // Process options
	          case 'h':
	            // The flag passed in says whether this option was already seen, which lets
	            // getAndCheckOptArg react to a repeated option.
	            hostName = getAndCheckOptArg(hostSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption", "", "","Argument JMX Server host = " + hostName);
	            hostSet = true;
	            break;

	          case 'p':
	            port = getAndCheckOptArg(portSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption","", "", "Argument JMX Server port = " + port);
	            portSet = true;
	            break;

	          case 'U':
	            userName = getAndCheckOptArg(userSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption", "", "","Argument JMX Server user name = " + userName);
	            userSet = true;
	            break;

	          case 'P':
	            password = getAndCheckOptArg(passSet, c, g);

	            cmonLog.debugLog(className, "parseJMXOption", "", "","Argument JMX Server password = ******");
	            passSet = true;
	            break;

	          case 't':
	            trustStore = getAndCheckOptArg(trustStoreSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption","","","Truststore file = " + trustStore);
	            trustStoreSet = true;
	            break;

	          case 'T':
	            trustStorePassword = getAndCheckOptArg(trustStorePasswordSet, c, g);

	            cmonLog.debugLog(className, "parseJMXOption", "", "", "Truststore password = ******");
	            
	            trustStorePasswordSet = true;
	            break;

	          case 'y':
	            trustStoreType = getAndCheckOptArg(trustStoreTypeSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption","", "", "Truststore type = " + trustStoreType);
	            trustStoreTypeSet = true;
	            break;

	          case 'Z':
	          keyStore = getAndCheckOptArg(keyStoreSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption", "","","KeyStore path = " + keyStore);
	            keyStoreSet = true;
	            break;

	          case 'K':
	            keyStorePassword = getAndCheckOptArg(keyStorePasswordSet, c, g);

	            cmonLog.debugLog(className, "parseJMXOption", "", "","KeyStore Password = ******");
	            keyStorePasswordSet = true;
	            break;

	          case 'u':
	            // The raw value goes through mapURLStrToServiceURL, so "--url jmx_http" stores the
	            // JMX_HTTP template rather than the literal text.
	            connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(urlSet, c, g));
	            cmonLog.debugLogAlways(className, "parseJMXOption", "", "","Argument JMX Server connectorURL = " + connectorURL);
	            urlSet = true;
	            break;

	          case 'R':
	            cmonLog.debugLogAlways(className, "parseJMXOption", "", "", "Two way SSL is Enabled");
	            isTwoWaySSLEnabled = true;
	            break;

	          case 'e':
	            cmonLog.debugLog(className, "parseJMXOption", "", "", "Encrypted password = ******");
	            isPasswordEncrypted = true;
	            break;

	          case 'm':   
	            // Passes false every time, so -m is never treated as a repeat; each occurrence is
	            // decoded and added to the list.
	            decodedStr = cmonUtils.decode(getAndCheckOptArg(false, c, g));
	            searchPatternList.add(decodedStr);
	            cmonLog.debugLogAlways(className, "parseJMXOption", "", "", "Setting search pattern = " + searchPatternList);
	            seachPatternSet = true;
	            break;

	          case 'n':
	            processID = getAndCheckOptArg(processIdSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption", "","", "Setting JVM Process Id = " + processID);
	            processIdSet = true;
	            break;

	          case 'o':
	            String id = getAndCheckOptArg(occurenceIDSet, c, g);

	            // If the value is not an integer, the exception is logged and occurenceID keeps
	            // its earlier value, which is 1 unless set before.
	            try {
	              occurenceID = Integer.parseInt(id);
	              cmonLog.debugLogAlways(className, "parseJMXOption", "", "", "Setting Occurence Id = " + occurenceID);
	            } catch (Exception ex) {
	              cmonLog.stackTraceLog(className,"parseJMXOption", "", "","Caught exception in parsing Occurence ID ("+ id + "), Setting Default value as 1.",ex);
	            }

	            occurenceIDSet = true;
	            break;

	          case 'f':
	            processIdFilePath = getAndCheckOptArg(processIdFilePathSet, c, g);
	            cmonLog.debugLogAlways(className, "parseJMXOption", "","", "process Id file path = " + processIdFilePath);
	            processIdFilePathSet = true;
	            break;
	     
	          // Options this method does not handle, including unrecognised ones (Getopt reports
	          // them silently because opterr is off), are ignored.
	          default:
	            break;
	        }
	      }
	      
	      // The store and password variables may be changed by validateJMXArguments, but only the
	      // fields it fills in carry over; the local flags here are not updated.
	      if(validateJMXArguments(hostSet, portSet, userSet, passSet, trustStoreSet, trustStorePasswordSet, keyStoreSet, keyStorePasswordSet, seachPatternSet, processIdSet, processIdFilePathSet))
	    	  return true;
	      else
	    	  return false;
	      

	    } catch (Exception ex) {
	      cmonLog.stackTraceLog(className, "parseJMXOption","","", "Exception in parsing command line arguments :- ", ex);
	      return false;
	    }
	   
	  }
	  
	  /**
	   * Enforces the mode rules. Any local selector (pattern, pid or pid file) rules out host and
	   * port. With no local selector, host and port are required, user and password must come
	   * together, and each store must have its password. For example, "-h db1 -p 9010 -t ts.jks"
	   * without -T fails the truststore check, unless -R is given and a default password is
	   * supplied below.
	   */
	  protected boolean validateJMXArguments(boolean hostSet, boolean portSet, boolean userSet, boolean passSet, boolean trustStoreSet, 
			  boolean trustStorePasswordSet, boolean keyStoreSet, boolean keyStorePasswordSet, boolean seachPatternSet, boolean processIdSet, boolean processIdFilePathSet) {
		  // Returns before any later check, so in local mode none of the user, password or SSL
		  // rules are applied.
		  if((seachPatternSet || processIdSet || processIdFilePathSet) && (hostSet || portSet)) {
			  usage("JMX host and port option should not be used with JVM process pid or jvm process serach pattern or process id file path option to create connection."); 
		      return false;
	      }

	      if(!seachPatternSet && !processIdSet && !processIdFilePathSet)
	      {
	        if(!hostSet){
	          usage("Mandatory option [-h/--host <host name>] is required."); 
	          return false;
	        }
	         
	        if(!portSet){
	          usage("Mandatory option [-p/--port <port>] is required."); 
	          return false;
	        }
	         
	        if ((userSet || passSet)) {
	          // Example: "-U admin" without -P reaches the else branch, prints usage and returns
	          // false.
	          if (userSet && passSet) {} else {
	            usage("Either both username and password should be specified or none of them should be specified."); 
	            return false;
	          }
	        }
	         
	        //if keyStore/TrustStore is missing and isTwoWaySSLEnabled is true then auto load CMON keyStore/TrustStore detail
	        if((keyStore == null || trustStore == null) && isTwoWaySSLEnabled == true){
	          // Fills in only the store that the user left out, so an explicit -Z or -t is kept.
	          if(keyStore == null)
	            keyStore = cmonUtils.getCmonClientKeyStorePath();
	          if(trustStore == null)
	            trustStore = cmonUtils.getCmonClientTrustStorePath();
	          
	          cmonLog.debugLogAlways(className, "parseJMXOption", "", "", "CMON Keystore: " + keyStore + ", truststore: " + trustStore);
	          
	          // A null here means neither the user nor cmonUtils supplied a keystore path, so
	          // two-way SSL cannot go ahead.
	          if(keyStore == null) {
	            usage("Two way ssl is enabled but CMON keystore file is not available on path - " + CmonConfig.getCmonWorkPath() + File.separator + "certs or not provided by the user");
	            return false;
	          }
	           
	          if(trustStore == null){
	            usage("Two way ssl is enabled but CMON trustStore file is not available on path - " + CmonConfig.getCmonWorkPath() + File.separator + "certs or not provided by the user");
	            return false;
	          }
	            
	          // The default password is fetched with the same encryption flag that
	          // getTrustStorePassword later uses to decide whether to decrypt it.
	          if(trustStorePassword == null) {
	              trustStorePassword = cmonUtils.getTrustStorePassword(isPasswordEncrypted);
	              trustStorePasswordSet = true;
	          }
	          
	          if(keyStorePassword == null) {
	              keyStorePassword = cmonUtils.getkeyStorePassword(isPasswordEncrypted);
	              keyStorePasswordSet = true;
	          }
	          
	          // These local flags are set so the pairing checks below accept the filled-in
	          // defaults.
	          keyStoreSet = true;
	          trustStoreSet = true;
	        }
	         
	        // The truststore file and its password must be given together; keystore pairs are
	        // checked the same way just below.
	        if ((trustStoreSet || trustStorePasswordSet)) {
	          if (trustStoreSet && trustStorePasswordSet) {
	            
	          } else {
	            usage("Either both truststore and truststore password should be specified or none of them should be specified.");
	            return false;
	          }
	        }
	         
	        if ((keyStoreSet || keyStorePasswordSet)) {
	          if (keyStoreSet && keyStorePasswordSet) {
	          } else {
	            usage("Either both key-store-path and keystore password should be specified or none of them should be specified.");
	            return false;
	          }
	        }
	      }
	      return true;
	  }
	  
	  /**
	   * Returns null when no password was set, otherwise either the stored text or, when -e was
	   * given, the text after cmonUtils.decryptText.
	   */
	  public String getPassword()
	  {
	    if(password != null) {
	      if(isPasswordEncrypted)
	        return cmonUtils.decryptText(password);
	    }
	    
	    return password;
	  }

	  public String getTrustStorePassword()
	  {
	    if(trustStorePassword != null) {
	      if(isPasswordEncrypted)
	        return cmonUtils.decryptText(trustStorePassword);
	    }
	    
	    return trustStorePassword;
	  }

	  public String getKeyStorePassword()
	  {
	    if(keyStorePassword != null) {
	      if(isPasswordEncrypted)
	        return cmonUtils.decryptText(keyStorePassword);
	    }
	    
	    return keyStorePassword;
	  }
	  
	  /**
	   * Creates (or recreates) the JMX connection, either to a local JVM by process id / search pattern / pid file,
	   * or to a remote JMX server by host and port.
	   */
	  public void createMBeanServerConnection() throws Exception
	  {
	    // The mode-logging branches below only write trace output; the real choice between local
	    // and remote is made in initConnection.
	    try {
	      if (processID != null) {
	        if (cmonLog.debugLevel >= CmonLog.TRACE) {
	          cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "JVM Process ID " + processID);
	        }
	      } else if(searchPatternList.size() > 0) {
	        if (cmonLog.debugLevel >= CmonLog.TRACE) {
	          cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "JVM Process Search Pattern " + searchPatternList);
	        }
	      } else if(processIdFilePath != null) {
	        if(cmonLog.debugLevel >= CmonLog.TRACE) {
	          cmonLog.debugLogAlways(className, "createMBeanServerConnection", "","","process ID file path  = " + processIdFilePath);
	        }
	      } else {
	        if (cmonLog.debugLevel >= CmonLog.TRACE) {
	          cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "Method Started with Connection Parameters = host :" + hostName + ", Port :" + port + ", userName : " + userName + " ,password: ******");
	        }
	      }
	       
	      // Any earlier connector is closed and dropped before reconnecting; a close failure is
	      // only logged, so a peer that has already disconnected does not stop the new connection.
	      if (jmxc != null) {
	        try {
	          jmxc.close();
	        } catch (Exception ex1) {
	          //If connection closed is done. or already disconnected, no need to throw exceptions
	          cmonLog.errorLog(className, "createConnection", "", "", "unable to close connection , connection is already closed by other end.");
	        }
	        
	        jmxc = null;
	      }
	       
	      //initialize the connection
	      jmxc = initConnection();
	       
	      // If initConnection throws, the exception propagates before this point, jmxc stays null
	      // and mbServerConnection is not reassigned.
	      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
	        cmonLog.debugLogAlways(className, "createMBeanServerConnection", "", "", "Connecton established with Connection Id : " + jmxc.getConnectionId());
	      }

	      mbServerConnection = jmxc.getMBeanServerConnection();
	    } catch (Exception ex) {
	      throw ex;
	    }
	  
	  }
	  
	  /**
	   * Resolves the pid by priority: an explicit pid wins, but is returned only if that process
	   * is running, otherwise null; next comes the pid file; the search patterns with occurenceID
	   * are used last.
	   */
	  private String getProcessID() throws IOException
	  {
	    String processId = null;
	    String osName = CmonUtils.getOSName();

	    if(processID != null) {
	      // Chooses the Windows or non-Windows check by whether the OS name starts with "win".
	      if(osName.startsWith("win")) {
	        if(cmonUtils.isWinProcessRunning(processID)){
	          processId = processID;
	        }
	      } else {
	        if(cmonUtils.isProcessRunning(processID)) {
	          processId = processID;
	        }
	      }

	    }else if(processIdFilePath != null) {
	      processId = cmonUtils.getProcessIdByFile(processIdFilePath);

	    } else {
	      if(osName.startsWith("win")){
	        processId = cmonUtils.getWinPidBySearchPattern(searchPatternList, occurenceID);
	      } else {
	        processId = cmonUtils.getPidBySearchPattern(searchPatternList, occurenceID);
	      }
	    }
	    
	    return processId;
	  }
	  
	 
	  /**
	   * Attaches to the JVM whose pid getProcessID resolves, obtains that JVM's local JMX
	   * connector address, and connects to it; the error message on a missing pid names whichever
	   * selector was used.
	   */
	  private JMXConnector createLocalConnectionUsingPid() throws Exception
	  {
	   cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "Method Called.");
	   
	   //Resolve the PID from process id, pid file or search pattern
	   String processID = getProcessID();
       
       cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "Process ID = " + processID);
	   
	    try {
	    	if (processID == null) {
	    	  if(searchPatternList != null && searchPatternList.size() > 0) {
                throw new Exception("Process ID does not found from given search pattern = " + searchPatternList);
              } else if(processIdFilePath != null) {
                throw new Exception("Process ID does not found from given PID File = " + processIdFilePath);
              } 
	    		
	    		// Uses this.processID because the local variable of the same name is null at this
	    		// point.
	    		throw new Exception("Process ID(" + this.processID + ") is not running");
	    	}
	      
	      cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "","","After Process ID ");
	    
	    	// attach to the target application
	    	VirtualMachine vm = VirtualMachine.attach(processID);
	    	try {
	    	String connectorAddr = null;
	        
	        cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "","","After VirtualMachine");
	      
	      //get the connector address
	        if(Utils.getJavaVersion() >= JAVA_VERSION_8) { // For Java version 8 and later
	            cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "","","In Java Version.");
	            // no need to check if its already started or not, as api returns same address if it is already started
	            // if not started then start it.
	            connectorAddr = vm.startLocalManagementAgent();
	            cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "","","connectorAddr = " + connectorAddr);
	            
	        } else {
		    	connectorAddr = vm.getAgentProperties().getProperty("com.sun.management.jmxremote.localConnectorAddress");
		        
		        if(connectorAddr != null)
		          cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "JMX Connector URL = " + connectorAddr);
		        //no connector address? no problem, we can load it!
		      if (connectorAddr == null){
		    	cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "", "", "\"com.sun.management.jmxremote.localConnectorAddress\" property is not set in JVM argument.");
		        // build path to management-agent.jar
		        String connectorJar = vm.getSystemProperties().getProperty("java.home") + File.separator + "lib" + File.separator + "management-agent.jar";
		        cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "","", "Fetching connector URL using ="+ connectorJar);
		        
		        //load the jar
		        vm.loadAgent(connectorJar);
		        
		        //now fetch the address again
		        connectorAddr = vm.getAgentProperties().getProperty("com.sun.management.jmxremote.localConnectorAddress");
		        cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "","", "JMX Connector URL = "+ connectorAddr);        
		      }
	        }
	        
	        cmonLog.debugLogAlways(className, "createLocalConnectionUsingPid", "","", "JMX Connector URL = "+ connectorAddr);
	      
	      //use the agent address to create a JMX connector to the agent
	    	JMXServiceURL url = new JMXServiceURL(connectorAddr);
	    	// The connection is made to the address the agent published, so it does not depend on
	    	// the attach channel closed in the finally block.
	    	return JMXConnectorFactory.connect(url);
	    	} finally {
	    	  try {
	    	    // Detaching runs whether connecting succeeded or failed; a detach error is only
	    	    // logged so it cannot hide the connect result.
	    	    vm.detach();
	    	  } catch (IOException e) {
	    	    cmonLog.stackTraceLog(className, "createLocalConnectionUsingPid", "", "", "Unable to detach from JVM", e);
	    	  }
	    	}
	    
	    } catch(Exception ex) {
	      throw ex;
	    }
	  }
	  
	  
	  /**
	   * Builds the service URL from the template, sets up SSL, adds credentials and, for plain RMI
	   * with a truststore, an SSL socket factory for the registry lookup, then connects.
	   */
	  private JMXConnector createRemoteConnection() throws Exception
	  {
	    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
	      cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "Method Started for URL : " + connectorURL);
	    }
	    
	    JMXConnector jmxc = null;
	    try{
	    	String connectionUrl = MessageFormat.format(connectorURL, new Object[] {hostName, port});
	    	if (cmonLog.debugLevel >= CmonLog.DEBUG) {
	        cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "JMX Connection URL = " + connectionUrl);
	      }
	    	
	    	// One-way SSL applies only when a truststore is given without a keystore; the
	    	// resulting SSLContext becomes the JVM-wide default for every later SSL socket in the
	    	// process.
	    	if(trustStore != null && keyStore == null) {
	    	  // one way SSL: trust the certificates of the given truststore
	        KeyStore ts = KeyStore.getInstance(trustStoreType != null ? trustStoreType : KeyStore.getDefaultType());
	        try (FileInputStream in = new FileInputStream(trustStore)) {
	          String tsPassword = getTrustStorePassword();
	          // With a null password, KeyStore.load reads the store without checking its
	          // integrity.
	          ts.load(in, tsPassword != null ? tsPassword.toCharArray() : null);
	        }
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        tmf.init(ts);
	        
	        TrustManager[] trustCerts = tmf.getTrustManagers();
	        
	        SSLContext sc = SSLContext.getInstance("SSL");
	        sc.init(null, trustCerts, new SecureRandom());
	        SSLContext.setDefault(sc);
	      }
	    	
	    	if(trustStore != null && getTrustStorePassword() != null) {
	    	  if(cmonLog.debugLevel >= CmonLog.TRACE)
	    	    cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "trust store password =******, TrustStore File = " + trustStore);
	    	  
          // These system properties apply to the whole JVM, so every connection made afterwards
          // sees the same store settings.
          System.setProperty("javax.net.ssl.trustStore", trustStore);
          System.setProperty("javax.net.ssl.trustStorePassword", getTrustStorePassword());
        }
        
        if(keyStore != null && getKeyStorePassword() != null) {
          if(cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "key store password =******, KeyStore = " + keyStore);

          System.setProperty("javax.net.ssl.keyStore", keyStore);
          System.setProperty("javax.net.ssl.keyStorePassword", getKeyStorePassword());
        }
        
        if(trustStoreType != null) {
          if(cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "trustStoreType="+trustStoreType);
          System.setProperty("javax.net.ssl.trustStoreType",trustStoreType);
        }
        
	      JMXServiceURL url = new JMXServiceURL(connectionUrl);
	      // Credentials are added only for a non-empty user name, as a two-element array of user
	      // and decrypted password.
	      Map env = new HashMap();
	      
	      if(userName != null && !userName.equals("")){
	        env.put(JMXConnector.CREDENTIALS, new String[]{userName, getPassword()});
	      }
	      
	      if(cmonLog.debugLevel >= CmonLog.TRACE)
	        cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "Service URL = " + url + ", Environment = " + env);
	      
	      // The check uses equals on the template, so it holds only for the default or the
	      // "JMX_RMI" mapping, not for a literal URL typed in by hand.
	      if(trustStore != null && connectorURL.equals(JMX_RMI)){
	        if (cmonLog.debugLevel >= CmonLog.TRACE)
	          cmonLog.debugLogAlways(className, "createRemoteConnection", "", "", "trust store is not null. hence setting RMI settings.");
	        env.put("com.sun.jndi.rmi.factory.socket", new SslRMIClientSocketFactory());
	      }
	      
	      jmxc = JMXConnectorFactory.connect(url, env);
	    } catch(Exception e) {
	      throw e;
	    }

	    return jmxc;
	  }
	  
	  
	  /**
	   * The local attach path is chosen whenever any of pid, search pattern or pid file is
	   * present; only when all three are absent is the remote host and port used.
	   */
	  private JMXConnector initConnection() throws Exception
	  {
	    JMXConnector jmxc = null;
	    
	    if(processID == null && searchPatternList.size() == 0 && processIdFilePath ==null)
	      jmxc = createRemoteConnection();
	    else {
	      jmxc = createLocalConnectionUsingPid();
	    }
	    
	    return jmxc;
	  }
	  
	  /**
	   * jmxc is cleared in finally, so a later createMBeanServerConnection does not close it
	   * again; mbServerConnection is left unchanged.
	   */
	  public void closeConnection()
	  {
	    cmonLog.debugLog(className, "closeConnection", "", "", "Close Connection Method called. Going to Close connection : " + jmxc);
	    
	    if (jmxc != null) {
	      try {
	          jmxc.close();
	      } catch (IOException e) {
	          cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception",e);
	      } finally {
	        jmxc = null;
	      }
	    }   
	  }

	  /**
	   * Setting a host here only makes the remote path active if no pid, pattern or pid file is
	   * set.
	   */
	  public void setHostName(String hostName)
	  {
	    this.hostName = hostName;
	  }
	  
	  public void setPort(String port)
	  {
	    this.port = port;
	  }
	  
	  public void setUserName(String userName)
	  {
	    this.userName = userName;
	  }
	  
	  public void setPassword(String password)
	  {
	    this.password = password;
	  }
	  
	  /**
	   * Replaces the logger used by every method of this object from now on.
	   */
	  public void setCmonLog(CmonLog cmonLog) {
		  this.cmonLog = cmonLog;
	  }
	  
	  /**
	   * Null until the first successful createMBeanServerConnection.
	   */
	  public MBeanServerConnection getMbServerConnection() {
        return mbServerConnection;
    }
	}
