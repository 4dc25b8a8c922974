package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.Hashtable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 *  ConnectionConfiguration are the parameters which are required to make connection between the monitor and Tibco,
 *   in this class we are loading all parameter.
 */
public class ConnectionConfiguration {

	// properties 
	private String protocolName = "tcp"; // It can be tcp or ssl based on feature support by Tibco
	private String hostName;
	private int portNumber;
	private String userName;
	private String password = "";
	
	// it is path of identify file if we choose ssl protocol
	private String sslIdentityFile;
	// password of above identify file, this is optional property if ssl was found and its identify was secured
	private String identityPassword = "";
	// ssl ca file, to create trusted store on the client
	private String trustedCACertsPath;
	// private key to create trusted store on the client
	private String sslPrivatekey;	
	// Optional. Instruct the client to use the OpenSSL certificate host
	// verification logic. The expected hostname against which certificates are
	// to be verified is specified by the parameter setting expected_hostname.
	// May be true or false
	private boolean sslVerifyHostName = false;
	// The server certificate hostname that the client checks against
	// when ssl_verify_hostname is true. The format is host:port.
	private String sslHostNameToBeVerify;
	// if password is encrypted 
	private boolean isPasswordEncrypted;
	// ssl vendor name
	private String sslVendor;
	// Name of the server as found in the server certificate. This option is
	// required if ssl_verify_hostname is true.
	private String ssLHostName;
	// is the user defined name of connection. This property is required to 
	// SyntheticMonitoring to uniquely identified connection, on which metrics would be capture.
	private String connectionName;
	// is destinationType value, whether data should be capture for queue or topic level or both
	// possible values are  1. queue
	//						2. topic
	//						3. both 
	private String destinationType;
	private final String className="ConnectionConfiguration";
	
	 // vector separator is required for creating vecor name
	  // which separate each name from other 
	  private String vectorSeparator = "_";
	  /**
	   * When the prefix is empty, the data generators start keys with the entity label. Otherwise
	   * they prepend the prefix and vectorSeparator.
	   */
	  private String vectorPrefix = "";
	
	public String getProtocolName() {
		return protocolName;
	}

	public void setProtocolName(String protocolName) {
		this.protocolName = protocolName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSslIdentityFile() {
		return sslIdentityFile;
	}

	public void setSslIdentityFile(String sslIdentityFile) {
		this.sslIdentityFile = sslIdentityFile;
	}

	public String getIdentityPassword() {
		return identityPassword;
	}

	public void setIdentityPassword(String identityPassword) {
		this.identityPassword = identityPassword;
	}

	public String getTrustedCACertsPath() {
		return trustedCACertsPath;
	}

	public void setTrustedCACertsPath(String trustedCACertsPath) {
		this.trustedCACertsPath = trustedCACertsPath;
	}

	public String getSslPrivatekey() {
		return sslPrivatekey;
	}

	public void setSslPrivatekey(String sslPrivatekey) {
		this.sslPrivatekey = sslPrivatekey;
	}

	public boolean isSslVerifyHostName() {
		return sslVerifyHostName;
	}

	public void setSslVerifyHostName(boolean sslVerifyHostName) {
		this.sslVerifyHostName = sslVerifyHostName;
	}

	public String getSslHostNameToBeVerify() {
		return sslHostNameToBeVerify;
	}

	public void setSslHostNameToBeVerify(String sslHostNameToBeVerify) {
		this.sslHostNameToBeVerify = sslHostNameToBeVerify;
	}

	public boolean isPasswordEncrypted() {
		return isPasswordEncrypted;
	}

	public void setPasswordEncrypted(boolean isPasswordEncrypted) {
		this.isPasswordEncrypted = isPasswordEncrypted;
	}

	public String getSslVendor() {
		return sslVendor;
	}

	public void setSslVendor(String sslVendor) {
		this.sslVendor = sslVendor;
	}

	public String getSsLHostName() {
		return ssLHostName;
	}

	public void setSsLHostName(String ssLHostName) {
		this.ssLHostName = ssLHostName;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(String destinationType) {
		this.destinationType = destinationType;
	}

	/**
	 * it will return all paramater information as a single string
	 */
	@Override
	public String toString() {
		return "ConnectionConfiguration [protocolName=" + protocolName
				+ ", hostName=" + hostName + ", portNumber=" + portNumber
				+ ", userName=" + userName + ", password=****"
				+ ", sslIdentityFile=" + sslIdentityFile
				+ ", identityPassword=****"
				+ ", trustedCACertsPath=" + trustedCACertsPath
				+ ", trustStorePassword=" + sslPrivatekey
				+ ", sslVerifyHostName=" + sslVerifyHostName
				+ ", sslHostNameToBeVerify=" + sslHostNameToBeVerify
				+ ", isPasswordEncrypted=" + isPasswordEncrypted
				+ ", sslVendor=" + sslVendor + ", ssLHostName=" + ssLHostName
				+ ", connectionName=" + connectionName + ", destinationType="
				+ destinationType + "]";
	}

	/**
	 * it will initialze TibjmsAdmin utility to collect monitoring data.
	 * 
	 * @param cmonLog
	 * @param cmonUtils
	 * @return
	 * @throws Exception
	 */
	public TibjmsAdmin initializeTibcoAdmin(CmonLog cmonLog,
			CmonUtils cmonUtils) throws Exception {
		TibjmsAdmin admin = null;
		
		try {
			if (cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "initializeTibcoAdmin", "", ""
						, "Method called.initializeTibcoAdmin");

			String serverUrl = String.format("%s://%s:%s"
					, this.protocolName, this.getHostName(), this.getPortNumber());
			if (cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "initializeTibcoAdmin", "", ""
						, "EMS Server URL :" + serverUrl);
			
			// The decrypted text is kept in a local variable, so the password field keeps its
			// stored value.
			String loginPassword = this.password;
			if(this.isPasswordEncrypted && this.getPassword()!="")
				loginPassword = cmonUtils.decryptText(this.password);
			
			
			// SSL properties for the admin connection
			Hashtable<String, Object> sslParams = new Hashtable<String, Object>();
			// SSL keys are added only when protocolName is exactly "ssl" (case-sensitive). For any
			// other protocol the table stays empty.
			if (protocolName.equals("ssl")) {
				// Each value that is null or empty is left out of the table rather than passed as
				// an empty entry.
				if (!isNullOrEmpty(this.sslVendor))
					sslParams.put("com.tibco.tibjms.ssl.vendor", this.sslVendor);
				if (!isNullOrEmpty(this.ssLHostName))
					sslParams.put("com.tibco.tibjms.ssl.expected_hostname",
							this.ssLHostName);
				// The verify-hostname key is set, to false, only when verification is off. When
				// verification is on, no key is added.
				if (!this.isSslVerifyHostName())
					sslParams.put("com.tibco.tibjms.ssl.enable_verify_hostname",
							new Boolean(false));
				if (!isNullOrEmpty(this.sslIdentityFile))
					sslParams.put("com.tibco.tibjms.ssl.identity", this.sslIdentityFile);
				if (!isNullOrEmpty(this.identityPassword))
				{
					// The identity password follows the same encryption flag as the main password.
					if(this.isPasswordEncrypted)
					sslParams.put("com.tibco.tibjms.ssl.password", cmonUtils.decryptText(this.identityPassword));
					else
					sslParams.put("com.tibco.tibjms.ssl.password", this.identityPassword);
				}
				if (!isNullOrEmpty(this.trustedCACertsPath))
					sslParams.put("com.tibco.tibjms.ssl.trusted_certs", this.trustedCACertsPath);
				if (!isNullOrEmpty(this.sslPrivatekey))
					sslParams.put("com.tibco.tibjms.ssl.private_key", this.sslPrivatekey);
			}
			
			// Create an TibjmsAdmin Object
			admin = new TibjmsAdmin(serverUrl, userName, loginPassword, sslParams);

		} catch (TibjmsAdminException ae) {
			// The admin error message includes the connection name and user so the failing server
			// can be identified. The exception is rethrown to the caller.
			cmonLog.stackTraceLog(className, "initializeTibcoAdmin", "", "", "Exception in making connection to tibco server '"
							+ this.connectionName + "', for user: '"
							+ this.userName + "'", ae);
			throw ae;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "initializeTibcoAdmin"
					, "", "", "Exception in initializing tibco admin utiliy :- ", e);
			throw e;
		}

		return admin;

	}
	
	 /**
	  * Treats null and "" the same, as an unset value.
	  */
	 private boolean isNullOrEmpty(String value){
         if (value == null || value.isEmpty())
                  return true;
         return false;
}
	 
	 /**
	 * it will close the given admin connection.
	 * @param cmonLog
	 * @param admin
	 * @return
	 */
	public boolean closeConection(CmonLog cmonLog, TibjmsAdmin admin)
	{
		// Returns false only when close throws. A null admin counts as success.
		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, "closeConection", "", ""
					, "Method called.");
	    try
	    {
	      if (admin != null)
	    	  admin.close();
	    }
	    catch (Exception e)
	    {
	    	cmonLog.stackTraceLog(className, "closeConection"
	              , "", "", "Exception in closing connection with Tibco :-", e);
	      return false;
	    }
	    finally
	    {
	      admin = null;
	    }
	    return true;
	  }
	 
	 public String getVectorSeparator() {
	    return vectorSeparator;
	  }

	  public void setVectorSeparator(String vectorSeparator) {
	    this.vectorSeparator = vectorSeparator;
	  }
	  public String getVectorPrefix() {
		    return vectorPrefix;
		  }

		  public void setVectorPrefix(String vectorPrefix) {
		    this.vectorPrefix = vectorPrefix;
		  }

}
