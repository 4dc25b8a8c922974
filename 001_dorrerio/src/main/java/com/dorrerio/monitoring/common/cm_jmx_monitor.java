/*
 * Reads command-line options for a JMX monitor and opens a JMX connection in one of two ways:
 * remotely by host and port, or locally to a JVM found by pid, pid file or process search pattern.
 * parseJMXOption fills the public connection fields and then calls validateJMXArguments, which
 * rejects mixing the two modes and fills in default stores for two-way SSL.
 * createMBeanServerConnection closes any earlier connector, lets initConnection pick the mode, and
 * keeps the result in jmxc and mbServerConnection. Passwords are stored as given and decrypted
 * only when read through the getters while isPasswordEncrypted is set.
 */
package com.dorrerio.monitoring.common;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Abstract base that keeps connection settings as public mutable fields. The parsing, validation
 * and connect methods all read and write these fields. One instance holds at most one connector,
 * in jmxc, at a time.
 */
public abstract class cm_jmx_monitor extends cm_generic_monitor {

	protected String className = "cm_jmx_monitor";
	
	public String processID;
	/**
	 * Each -m option appends one decoded pattern here. A non-empty list sends initConnection down
	 * the local-pid path.
	 */
	protected ArrayList<String> searchPatternList = new ArrayList<String> (5);
	/**
	 * Passed with the search patterns to the pid lookup so it can pick among several matching
	 * processes. It stays 1 unless a parseable -o is given.
	 */
	public int occurenceID = 1;

	public String hostName;
	public String port;
	public String userName;
	public String password;
	public String trustStore;
	public String trustStorePassword;
	public String keyStore;
	public String keyStorePassword;
	public String trustStoreType;
	/**
	 * One flag covers the user, trust store and key store passwords alike, and it is checked when
	 * each password is read through its getter.
	 */
	public boolean isPasswordEncrypted = false;
	public boolean isTwoWaySSLEnabled = false;
	public String processIdFilePath;
	
	/**
	 * Templates where {0} is the host and {1} the port, filled in by MessageFormat in
	 * createRemoteConnection.
	 */
	public final static String JMX_RMI = "service:jmx:rmi:///jndi/rmi://{0}:{1}/jmxrmi";
	public final static String JMX_CONNECTOR = "service:jmx:rmi:///jndi/rmi://{0}:{1}/jmxconnector";
	public final static String JMX_HTTP = "service:jmx:remote+http://{0}:{1}";
	public final static String JMX_REMOTING = "service:jmx:remoting-jmx://{0}:{1}";
	
	/**
	 * Holds either one of the templates above or a user-supplied string from -u that
	 * mapURLStrToServiceURL passed through unchanged.
	 */
	public String connectorURL = JMX_RMI;
	public JMXConnector jmxc = null;
	public MBeanServerConnection mbServerConnection = null;
	public final static int JAVA_VERSION_8 = 8;
	public boolean retryFlag=false;
	
	
	
	/**
	 * Maps the symbolic names JMX_RMI, JMX_CONNECTOR, JMX_REMOTING and JMX_HTTP,
	 * case-insensitively, to their templates. For example "jmx_http" becomes JMX_HTTP. Any other
	 * string is returned as is, so a caller can pass a custom template that uses {0} and {1}.
	 */
	protected String mapURLStrToServiceURL(String urlStr){
		
		if(cmonLog.debugLevel >= CmonLog.TRACE)
			cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Before mapping url = " + urlStr);
		String url = urlStr;
		
		if(urlStr.equalsIgnoreCase("JMX_RMI"))
			url = JMX_RMI;
		else if(urlStr.equalsIgnoreCase("JMX_CONNECTOR"))
			url = JMX_CONNECTOR;
		else if(urlStr.equalsIgnoreCase("JMX_REMOTING"))
			url = JMX_REMOTING;
		else if(urlStr.equalsIgnoreCase("JMX_HTTP"))
			url = JMX_HTTP;
		
		if(cmonLog.debugLevel > CmonLog.TRACE)
			cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Before mapping url = " + url);
		
		return url;
	}
	
	/**
	 * Returns the result of validateJMXArguments, or false if parsing throws. Each local *Set flag
	 * records whether its option has been seen; it is handed to getAndCheckOptArg and later to
	 * validation.
	 */
	public boolean parseJMXOption(String[] args) {
		if(cmonLog.debugLevel > CmonLog.TRACE)
			cmonLog.debugLog(className, "parseJMXOption", "", "", "Method called.");		
			
		boolean hostNameSet = false;
		boolean portSet = false;
		boolean userNameSet = false;
		boolean passwordSet = false;
		boolean trustStoreSet = false;
		boolean trustStorePwdSet = false;
		boolean trustStoreTypeSet = false;
		boolean keystoreFileSet = false;
		boolean keyStorePasswordSet = false;
		boolean urlSet = false;
		boolean isSearchPatternSet = false;
		boolean isOccurenceIdSet = false; 
		boolean processIdSet = false;
		boolean processIdFileSet = false;
			
		// The array size must match the sixteen entries below, and each short letter must also
		// appear in commandOptionsAsString for the short form to be accepted.
		LongOpt[] longopts = new LongOpt[16];
		longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
		longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
		longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
		longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
		longopts[4] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 't');
		longopts[5] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
		longopts[6] = new LongOpt("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, null, 'y');
		longopts[7] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
		longopts[8] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'K');
		longopts[9] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
		longopts[10] = new LongOpt("searchPattern", LongOpt.REQUIRED_ARGUMENT, null, 'm');
		longopts[11] = new LongOpt("index", LongOpt.REQUIRED_ARGUMENT, null, 'o');
		longopts[12] = new LongOpt("pid", LongOpt.REQUIRED_ARGUMENT, null, 'n');
		longopts[13] = new LongOpt("pidFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
		longopts[14] = new LongOpt("isTwoWaySSL", LongOpt.NO_ARGUMENT, null, 'R');
		longopts[15] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
		
		
		try{
			// Getopt gets a copy because GNU-style getopt can reorder the array it parses, and the
			// caller's args should stay as they were.
			Getopt g = new Getopt(className, args.clone(), commandOptionsAsString, longopts);  
			// Unknown options come back as '?'. No case in the switch matches it, so they are
			// skipped without a message.
			g.setOpterr(false); // We'll do our own error handling
			int option;
			
		   while ((option = g.getopt()) != -1) {
	      switch (option) {
	        case 'h':
	        	hostName = getAndCheckOptArg(hostNameSet, option, g);
	        	hostNameSet = true;
	          break;
	          
	        case 'p':
	        	port = getAndCheckOptArg(portSet, option, g);
	          portSet = true;
	          break;
	          
	        case 'U':
	        	userName = getAndCheckOptArg(userNameSet, option, g);
	        	userNameSet = true;
	          break;
	          
	        case 'P':
	        	password = getAndCheckOptArg(passwordSet, option, g);
	        	passwordSet = true;
	          break;
	          
	        case 't':
	        	trustStore =  getAndCheckOptArg(trustStoreSet, option, g);
	        	trustStoreSet = true;
	          break;
	          
	        case 'T':
	        	trustStorePassword = getAndCheckOptArg(trustStorePwdSet, option, g);
	        	trustStorePwdSet = true;
	          break;
	          
	        case 'y':
	        	trustStoreType = getAndCheckOptArg(trustStoreTypeSet, option, g);
	        	trustStoreTypeSet = true;
	         break;
	          
	        case 'u':   
	        	// The raw -u value goes through mapURLStrToServiceURL before it is stored.
	        	connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(urlSet, option, g));
	        	urlSet =true;
	          break;
	          
	        case 'm':
	        	// Passing false instead of a seen flag lets -m repeat; every occurrence is decoded
	        	// and added to the list.
	        	String searchPattern = getAndCheckOptArg(false, option, g);

 	        	searchPattern = cmonUtils.decode(searchPattern);
	        	searchPatternList.add(searchPattern);
	        	isSearchPatternSet = true;
	        	if(cmonLog.debugLevel >= CmonLog.INFO)
	        		cmonLog.debugLog(className, "parseJMXOption", "", "", "searchPattern = " + searchPattern);
	          break;
	          
	        case 'o':
	        	String occurenceIdASString = getAndCheckOptArg(isOccurenceIdSet, option, g);
	        	// If parsing fails, occurenceID keeps its current value, which is 1 unless an
	        	// earlier -o set it, and the error is logged.
	        	try {
	            occurenceID = Integer.parseInt(occurenceIdASString);
	          } catch (Exception e) {
	        		cmonLog.stackTraceLog(className, "parseJMXOption", "","", "Caught exception in parsing Occurence ID ("+occurenceIdASString+"), Setting Default value as 1.", e);
	          }  
	        	isOccurenceIdSet = true;
	        	if(cmonLog.debugLevel >= CmonLog.INFO)
	        		cmonLog.debugLog(className, "parseJMXOption", "", "", "occurenceIdASString = " + occurenceIdASString);
	          break;
	        
	        case 'n':
	        	processID = getAndCheckOptArg(processIdSet, option, g);
	        	processIdSet = true;
	          break;      
          
	        case 'f':
	        	processIdFilePath = getAndCheckOptArg(processIdFileSet, option, g);
	        	processIdFileSet =true;
	        break;
	        
	        case 'Z':
	        	keyStore = getAndCheckOptArg(keystoreFileSet, option, g);
	        	keystoreFileSet = true;
	          break;  
	          
	        case 'K':
	        	keyStorePassword = getAndCheckOptArg(keyStorePasswordSet, option, g);
	        	keyStorePasswordSet = true;
	          break; 
	        // Options without an argument simply switch their flag on; no option switches it back
	        // off.
	        case 'R':
	        	isTwoWaySSLEnabled = true;
	        	break;
	        case 'e':
	        	isPasswordEncrypted = true;
	      }
		   
       // This runs after every option inside the loop, so the log shows the state as it builds up.
       // All three passwords are masked.
       if(cmonLog.debugLevel >= CmonLog.INFO){
      	cmonLog.debugLog(className, "parseOption", "", "", 
      			"Command Line Options: hostName = " +hostName + ", port = " + port +
      			", userName = " + userName + ", password = " + (password != null ? "*****" : null) +
      			", connectorURL = " + connectorURL + ", trustStore = " + trustStore + 
      			", trustStorePassword = " + (trustStorePassword != null ? "*****" : null) + ", trustStoreType = " + trustStoreType +  ", isPasswordEncrypted = " + isPasswordEncrypted +
      			", isTwoWaySSLEnabled = " + isTwoWaySSLEnabled +
      			", keyStore = " + keyStore + ", keyStorePassword = " + (keyStorePassword != null ? "*****" : null) +  ", processID = " + processID);
      }
		   }
	 
	    // Validation runs once, after every option has been consumed, using the seen flags
	    // gathered above.
	    return validateJMXArguments(hostNameSet, portSet, userNameSet, passwordSet, trustStoreSet, trustStorePwdSet, keystoreFileSet,
	    		keyStorePasswordSet, isSearchPatternSet, processIdSet, processIdFileSet);	   
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseJMXOption", "","", "Exception in parsing command line arguments :- ", e);
			return false;
		}
	}

	/**
	 * Any of search pattern, pid or pid file means local mode, and in that mode only the no-mixing
	 * rule is checked before returning true. For example, --pid 1234 alone passes, while --pid
	 * 1234 --host app1 is rejected. With none of the three set, host and port are required and
	 * credentials and stores must come in pairs.
	 */
	protected boolean validateJMXArguments(boolean hostNameSet, boolean portSet, boolean userNameSet, boolean passwordSet, boolean trustStoreSet,
			boolean trustStorePwdSet, boolean keystoreFileSet,boolean keyStorePasswordSet, boolean isSearchPatternSet, boolean processIdSet, boolean processIdFileSet) {
		
		if((isSearchPatternSet || processIdSet|| processIdFileSet) && (hostNameSet || portSet)){
			usage("JMX host and port option should not be used with JVM process pid or jvm process serach pattern or process id file path option to create connection.");
			return false;
		}
			
		if(!isSearchPatternSet && !processIdSet && !processIdFileSet) {
			if(!hostNameSet ) {
				usage("Mandatory option [-h/--host <host name>] is required.");
				return false;
			}
			
			if(!portSet) {
				usage("Mandatory option [-p/--port <port>] is required.");
				return false;
			}
			
			// True only when exactly one of the two is set; for example, --user without --pwd
			// fails here.
			if((userNameSet || passwordSet) && (!userNameSet || !passwordSet)) {
				usage("Either both username and password should be specified or none of them should be specified.");
				return false;
			}
			
			// Two way SSL without explicit stores: fall back to the CMON client key/trust stores
			if((keyStore == null || trustStore == null) && isTwoWaySSLEnabled){
				// The cmonUtils lookups return null when no default store is found, and that null
				// is turned into the usage errors below.
				if(keyStore == null)
					keyStore = cmonUtils.getCmonClientKeyStorePath();
				if(trustStore == null)
					trustStore = cmonUtils.getCmonClientTrustStorePath();
				if(cmonLog.debugLevel > CmonLog.TRACE)
		    		cmonLog.debugLog(className, "parseJMXOption", "", "", "CMON Keystore: " + keyStore +
		    			", truststore: " + trustStore);
				if(keyStore == null) {
					usage("Two way ssl is enabled but CMON keystore file is not available on path - " + CmonConfig.getCmonWorkPath() + File.separator + "certs" + " or not provided by the user");
					return false;
				}
				
				if(trustStore == null) {
					usage("Two way ssl is enabled but CMON trustStore file is not available on path - " + CmonConfig.getCmonWorkPath() + File.separator + "certs" + " or not provided by the user");
					return false;
				}
				// Default passwords are filled in and their flags marked so the pairing checks
				// further down accept stores the user never named.
				if(trustStorePassword == null){
					trustStorePassword = cmonUtils.getTrustStorePassword(isPasswordEncrypted);
					trustStorePwdSet = true;
				}
				if(keyStorePassword == null ){
					keyStorePassword = cmonUtils.getkeyStorePassword(isPasswordEncrypted);
					keyStorePasswordSet = true;
				}
				// Both stores are now known to be non-null, so they are marked set for the pairing
				// checks.
				keystoreFileSet = true;
				trustStoreSet = true;
				
			}
			
			// Catches a trust store without a password or the reverse, unless the two-way SSL
			// block above has already filled in the missing half.
			if((trustStoreSet || trustStorePwdSet) && (!trustStoreSet || !trustStorePwdSet)) {
				usage("Either both truststore and truststore password should be specified or none of them should be specified.");
				return false;
			}
			
				if((keystoreFileSet || keyStorePasswordSet) && (!keystoreFileSet || !keyStorePasswordSet)) {
					usage("Either both key-store-path and keystore password should be specified or none of them should be specified.");
					return false;
				}
				
			}
		return true;
	}
	
	/**
	 * Decrypts on every call while isPasswordEncrypted is set; the field itself keeps the form
	 * given on the command line. A null password stays null.
	 */
	public String getPassword(){
		if(password != null && isPasswordEncrypted){
			return cmonUtils.decryptText(password);
		}
		return password;
	}
	
	public String getTrustStorePassword(){
		if(trustStorePassword != null && isPasswordEncrypted){
			return cmonUtils.decryptText(trustStorePassword);
		}
		return trustStorePassword;
	}
	
	public String getKeyStorePassword(){
		if(keyStorePassword != null && isPasswordEncrypted){
			return cmonUtils.decryptText(keyStorePassword);
		}
		return keyStorePassword;
	}
	
	/**
	 * Closes any existing connector first; a failed close is only logged. jmxc is cleared before
	 * reconnecting, and exceptions from initConnection reach the caller.
	 */
	public void createMBeanServerConnection() throws Exception {

		try {
			if (jmxc != null) {
				try {
					jmxc.close();
				}catch(Exception e){
					cmonLog.errorLog(className, "createConnection", "", "", "unable to close connection , connection is already closed by other end.");
				}
				jmxc = null;
			}

			jmxc = initConnection();
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "createMBeanServerConnection", "", "", "Connecton established with Connection Id : " + jmxc.getConnectionId());
			mbServerConnection = jmxc.getMBeanServerConnection();
		}
		catch(Exception ex) {
			throw ex;
		}
	}
	  
	/**
	 * Resolves the target pid in a fixed order of priority. An explicit pid is returned only if
	 * that process is running, otherwise null. A pid file comes next, then the search patterns
	 * with occurenceID, using the Windows or Unix lookup depending on whether the OS name starts
	 * with "win".
	 */
	private String getProcessID()throws IOException{
		
		String osName = CmonUtils.getOSName();
		
		if(processID != null){
			if (osName.startsWith("win")){
				if(cmonUtils.isWinProcessRunning(processID))
		    	return processID;
			 else
			    	return null;
		//For UNIX
		}else{
			if(cmonUtils.isProcessRunning(processID))
		    	return processID;
			 else
			    	return null;
		}
			
		}else if(processIdFilePath != null){
			return cmonUtils.getProcessIdByFile(processIdFilePath);
			
		}else if(osName.startsWith("win")){
			return cmonUtils.getWinPidBySearchPattern(searchPatternList, occurenceID);	
		}
		return cmonUtils.getPidBySearchPattern(searchPatternList, occurenceID);
	}
	
	/**
	 * Attaches to the target JVM through the attach API, reached by reflection, so those classes
	 * are resolved only when this path runs. It then finds the local JMX connector address and
	 * connects to it. The finally block detaches whenever the attach succeeded, whether or not
	 * connecting worked; the returned connector does not depend on the attachment.
	 */
	private  JMXConnector createLocalConnectionUsingPid() throws Exception { 
		
		// This local variable hides the field of the same name, which is why the message below
		// uses this.processID.
		String processID = getProcessID();

		if(cmonLog.debugLevel > CmonLog.TRACE)
			cmonLog.debugLog(className, "createLocalConnectionUsingPid", "", "", "Process ID = " + processID);
		Object attachedVm = null;
		
	    try { 
	    	
	    	// The error names the source that failed, checked in this order: search patterns, then
	    	// pid file, then the explicit pid.
	    	if(processID == null){
	    		
	    		if(searchPatternList != null && searchPatternList.size() > 0)
	    			throw new Exception("Process ID does not found from given search pattern = " + searchPatternList);
	    		
	    		if(processIdFilePath != null)
	    			throw new Exception("Process ID does not found from given PID File = " + processIdFilePath);
	   
	    		throw new Exception("Process ID("+this.processID+") is not running");
	    	}
	    	
	    	Object vm; 
	    	Class vmClass = Class.forName("com.sun.tools.attach.VirtualMachine");
	    	
	    	Method attachMethod = vmClass.getMethod("attach", new Class[] { String.class }); 
	    	
	    	vm = attachMethod.invoke(null, new Object[] { processID }); 
	    	attachedVm = vm;
	    	
	    	Method startManagementAgent; 
	    	String connectorAddress = null;
	    	try {
	    		// Not every JVM provides startLocalManagementAgent; otherwise fall back to the agent properties
	    		startManagementAgent = vmClass.getMethod("startLocalManagementAgent", new Class[] { }); 
	    		connectorAddress = (String) startManagementAgent.invoke(vm, new Object[] {}); 
	    		
	    	} catch (NoSuchMethodException nsme) {
	    	}
	    	
	    	// Used when startLocalManagementAgent is missing or returned no address.
	    	if(connectorAddress == null){
	    		Method getAgentProperties; 
	    		getAgentProperties = vmClass.getMethod("getAgentProperties", new Class[] { }); 
	    	    Properties agentProps = (Properties) getAgentProperties.invoke(vm, new Object[] { }); 
	    	    connectorAddress = agentProps.getProperty("com.sun.management.jmxremote.localConnectorAddress");
	    		// agent not running yet: load management-agent.jar and read the address again
	    		if(connectorAddress == null){
	    			Method getSystemProperties = vmClass.getMethod("getSystemProperties", new Class[] { }); 
	    			Properties systemProps = (Properties) getSystemProperties.invoke(vm, new Object[] { }); 
	    			String javaHomePath = systemProps.getProperty("java.home");
	    			// The agent jar path is built from the target JVM's java.home, not from the
	    			// java.home of the monitoring process.
	    			String agentPath = javaHomePath + File.separator + "lib" + File.separator + "management-agent.jar";
	    			Method loadAgent = vmClass.getMethod("loadAgent", new Class[] { String.class });
	    			loadAgent.invoke(vm, new Object[] { agentPath });
	    			agentProps = (Properties) getAgentProperties.invoke(vm, new Object[] { }); 
	    			connectorAddress = agentProps.getProperty("com.sun.management.jmxremote.localConnectorAddress");
	    		}
	    	}
	    	
	     	if(cmonLog.debugLevel > CmonLog.TRACE)
	     		cmonLog.debugLog(className, "createLocalConnectionUsingPid", "", "", "JMX Connector URL = " + connectorAddress);
	    
	    	JMXServiceURL serviceURL; 
	    	JMXConnector jmxc = null; 
		    serviceURL = new JMXServiceURL(connectorAddress); 
		    jmxc = JMXConnectorFactory.connect(serviceURL); 
		    
		    return jmxc;
	    } catch (Exception ex) { 
	    	throw ex;
	    } finally {
	    	if(attachedVm != null){
	    		try {
	    			Class.forName("com.sun.tools.attach.VirtualMachine").getMethod("detach", new Class[] { }).invoke(attachedVm, new Object[] { });
	    		} catch (Exception e) {
	    			// A failed detach is only logged, so it does not hide the connector being
	    			// returned or the exception being thrown.
	    			cmonLog.errorLog(className, "createLocalConnectionUsingPid", "", "", "Unable to detach from process " + processID);
	    		}
	    	}
	    }
	  }

	/**
	 * Builds the service URL from the template and applies any SSL settings. It passes credentials
	 * only when a user name is present, then connects.
	 */
	private JMXConnector createRemoteConnection() throws Exception {

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "createRemoteConnection", "", "", "Method Started for URL : " + connectorURL);
		
		Object result = null;
		try {
			String serviceURL = MessageFormat.format(connectorURL, hostName, port);

			if(cmonLog.debugLevel >= CmonLog.DEBUG)
	     		cmonLog.debugLog(className, "createRemoteConnection", "", "", "JMX Connection URL = " + serviceURL);

			// Trust store without key store: trust the certificates of the given trust store
			if(trustStore != null && keyStore  == null){
			    // The store type falls back to the platform default when none is given. A null
			    // password loads the store without an integrity check. SSLContext.setDefault
			    // changes the default for the whole JVM.
			    KeyStore trustKeyStore = KeyStore.getInstance(trustStoreType != null ? trustStoreType : KeyStore.getDefaultType());
			    String trustPwd = getTrustStorePassword();
			    try (FileInputStream in = new FileInputStream(trustStore)) {
			        trustKeyStore.load(in, trustPwd != null ? trustPwd.toCharArray() : null);
			    }
			    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			    tmf.init(trustKeyStore);
			    
			    SSLContext sc = SSLContext.getInstance("SSL");
			    sc.init(null, tmf.getTrustManagers(), new SecureRandom());
			    SSLContext.setDefault(sc);

			}
			// These system properties are JVM-wide and stay set after this call. Each store is
			// applied only when both its path and its password are available.
			if(trustStore != null && getTrustStorePassword() != null){
				if(cmonLog.debugLevel >= CmonLog.TRACE)
		     		cmonLog.debugLog(className, "createRemoteConnection", "", "", 
		     				"trust store password =*****, TrustStore File = " + trustStore);
				System.setProperty("javax.net.ssl.trustStore", trustStore);
				System.setProperty("javax.net.ssl.trustStorePassword", getTrustStorePassword());
			}
			if(keyStore != null && getKeyStorePassword() != null){
				if(cmonLog.debugLevel >= CmonLog.TRACE)
		     		cmonLog.debugLog(className, "createRemoteConnection", "", "", 
		     				"key store password =*****, KeyStore = " + keyStore);
				System.setProperty("javax.net.ssl.keyStore", keyStore);
				System.setProperty("javax.net.ssl.keyStorePassword", getKeyStorePassword());
			}
			if(trustStoreType != null){
				if(cmonLog.debugLevel >= CmonLog.TRACE)
		     		cmonLog.debugLog(className, "createRemoteConnection", "", "", "trustStoreType=" + trustStoreType );
				System.setProperty("javax.net.ssl.trustStoreType", trustStoreType);
			}
		

			JMXServiceURL url = new JMXServiceURL(serviceURL);
			Map environment = new HashMap();
			if (userName != null && !userName.equals("") ){
				// Credentials go under the standard key as a two-element String array of user and
				// decrypted password; an empty user name sends no credentials.
				environment.put("jmx.remote.credentials", new String[] {userName, getPassword() });
				}
			if(cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLog(className, "createRemoteConnection", "", "", "Service URL = " + url + ", Environment = " + environment);
			// The SSL socket factory for the RMI registry lookup is added only when the template
			// equals JMX_RMI exactly, so other templates and custom URLs never get it.
			if(trustStore != null && connectorURL.equals(JMX_RMI)){
				if(cmonLog.debugLevel >= CmonLog.TRACE)
					cmonLog.debugLog(className, "createRemoteConnection", "", "", "trust store is not null. hence setting RMI settings.");
				environment.put("com.sun.jndi.rmi.factory.socket", new SslRMIClientSocketFactory());
			}		
			result = JMXConnectorFactory.connect(url, environment);
		} catch (Exception ex) {
			throw ex;
		}
		return (JMXConnector)result;
	}

	/**
	 * The remote path is taken only when no pid, pid file or search pattern was given; any one of
	 * them selects the local attach path.
	 */
	private JMXConnector initConnection() throws Exception {
		if(processID == null && searchPatternList.size() == 0 && processIdFilePath == null)
			return createRemoteConnection();
		else
			return createLocalConnectionUsingPid();
	}
	/**
	 * jmxc is cleared in the finally block even when close throws, so a later
	 * createMBeanServerConnection starts fresh.
	 */
	public void closeConnection() {
		if(cmonLog.debugLevel >= CmonLog.TRACE)
			cmonLog.debugLog(className, "closeConnection", "", "", "Close Connection Method called. Going to Close connection : " + jmxc);
		
		if (jmxc != null) {
			try {
				if(cmonLog.debugLevel >= CmonLog.TRACE)
					cmonLog.debugLog(className, "closeConnection", "", "", "Going to Close connection : " + jmxc.getConnectionId());
				
				jmxc.close();
			} catch (IOException e) {
				cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception", e);
			} finally {
			  jmxc = null;
			}
		}
	}
	
	
	/**
	 * The setters assign fields directly and skip validateJMXArguments, so values set this way are
	 * not checked.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The value is treated as encrypted and decrypted by getPassword whenever isPasswordEncrypted
	 * is true.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param cmonLog The cmonLog to set.
	 */
	public void setCmonLog(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}
	
	/**
	 * Null until createMBeanServerConnection has succeeded at least once.
	 */
	public MBeanServerConnection getMbServerConnection(){
		return mbServerConnection;
	}  
	

}
