/*
 * Holds the settings for one TIBCO EMS admin connection and turns them into a TibjmsAdmin.
 * initializeTibcoAdmin builds the server URL, decrypts passwords when they are flagged as
 * encrypted, and adds SSL properties only for the ssl protocol. It returns the connected admin, or
 * null on any failure. closeConection ends that connection. The data generators read the vector
 * prefix and separator to build metric names.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.Hashtable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Connection settings for the TIBCO EMS server, used to create and close the TibjmsAdmin connection.
 */
public class ConnectionConfiguration {
	private String protocolName = "tcp"; // Protocol type for example tcp, ssl
	private String hostName; // HostName on which the TIBCO EMS Sever is running
	private int portNumber; // Port number on which the TIBCO server should be listening

	private String userName; // TIBCO User
	private String password = ""; // Password for TIBCO

	private String sslIdentityFile; // Path of identity file
	private String identityPassword = ""; // Password of the identity file
	private String trustedCACertsPath; // Path of trusted CA certificates
	private String sslPrivatekey;
	private boolean sslVerifyHostName = true; // false disables host name verification
	private String sslHostNameToBeVerify;
	/**
	 * When true, both password and identityPassword go through cmonUtils.decryptText before use,
	 * while the stored fields keep the encrypted text.
	 */
	private boolean isPasswordEncrypted;
	private String sslVendor;
	private String ssLHostName;
	private String connectionName;
	private String destinationType; //This type can be only queue or topic
	private final String className = "ConnectionConfiguration";
	/**
	 * Joins the prefix to the rest of each metric name; the consumer generator also uses it
	 * between the destination and the consumer part.
	 */
	private String vectorSeparator = "_";
	/**
	 * Empty means the generators build names without a prefix.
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

	@Override
	public String toString() {
		// password and identityPassword are written as **** instead of their values.
		return "ConnectionConfiguration [protocolName=" + protocolName + ", hostName=" + hostName + ", portNumber=" + portNumber
				+ ", userName=" + userName + ", password=****" + ", sslIdentityFile=" + sslIdentityFile + ", identityPassword="
				+ "****" + ", trustedCACertsPath=" + trustedCACertsPath + ", trustStorePassword=" + sslPrivatekey
				+ ", sslVerifyHostName=" + sslVerifyHostName + ", sslHostNameToBeVerify=" + sslHostNameToBeVerify + ", isPasswordEncrypted="
				+ isPasswordEncrypted + ", sslVendor=" + sslVendor + ", ssLHostName=" + ssLHostName + ", connectionName=" + connectionName
				+ ", destinationType=" + destinationType + "]";
	}

	public TibjmsAdmin initializeTibcoAdmin(CmonLog cmonLog, CmonUtils cmonUtils) {
		try {
			cmonLog.debugLog(className, "initializeTibcoAdmin", "", "", "Method called." + "initializeTibcoAdmin");
			String tibjmsServerUrl = String.format("%s://%s:%s", protocolName, hostName, portNumber);
			cmonLog.debugLog(className, "initializeTibcoAdmin", "", "", "EMS Server URL :" + tibjmsServerUrl);
			// decrypt password
			String loginPassword = password;
			if (isPasswordEncrypted && !"".equals(getPassword())) {
				// Skipped for an empty password. The decrypted text is kept in a local variable,
				// so the password field keeps its stored value for the next connect.
				loginPassword = cmonUtils.decryptText(password);
			}
			// Stays empty for any protocol other than ssl and is passed to TibjmsAdmin either way.
			// The ssl check below is case-sensitive, and a null protocolName throws, which ends in
			// the null return. In the SSL branch each property is added only when its field is
			// non-null and non-empty, so unset values are absent. Host name verification is put
			// only when it is disabled, as Boolean false. The identity password is decrypted under
			// the same isPasswordEncrypted flag as the login password.
			Hashtable sslTrustedProperties = new Hashtable();
			
			// if we have ssl configuration
			if (protocolName.equals("ssl")) {
				// Set SSL Vendor
				if (!isNullOrEmpty(sslVendor))
					sslTrustedProperties.put("com.tibco.tibjms.ssl.vendor", sslVendor);

				// Set SSL HostName
				if (!isNullOrEmpty(ssLHostName))
					sslTrustedProperties.put("com.tibco.tibjms.ssl.expected_hostname", ssLHostName);
				//put false if we have not check host verification
				if(!isSslVerifyHostName())
				 sslTrustedProperties.put("com.tibco.tibjms.ssl.enable_verify_hostname", new Boolean(false));

				// Set SSL ID
				if (!isNullOrEmpty(sslIdentityFile))
					sslTrustedProperties.put("com.tibco.tibjms.ssl.identity", sslIdentityFile);

				// Set Identity password
				if (!isNullOrEmpty(identityPassword)) {
					// decrypt password
					if(isPasswordEncrypted)
						sslTrustedProperties.put("com.tibco.tibjms.ssl.password", cmonUtils.decryptText(identityPassword));
					else
						sslTrustedProperties.put("com.tibco.tibjms.ssl.password", identityPassword);	
				}
				
				// Set Trust store
				if (!isNullOrEmpty(trustedCACertsPath))
					sslTrustedProperties.put("com.tibco.tibjms.ssl.trusted_certs", trustedCACertsPath);

				// Set PrivateKey
				if (!isNullOrEmpty(sslPrivatekey))
					sslTrustedProperties.put("com.tibco.tibjms.ssl.private_key", sslPrivatekey);
			}

			TibjmsAdmin tibjmsAdmin = null;
			// The constructor connects with the login password worked out above. A
			// TibjmsAdminException is logged with the connection name and user, and any other
			// exception is logged separately. Both lead to the null return, so callers must check
			// for null.
			tibjmsAdmin = new TibjmsAdmin(tibjmsServerUrl, userName, loginPassword, sslTrustedProperties); 

			return tibjmsAdmin;
		} catch(TibjmsAdminException adminExp) {
			cmonLog.stackTraceLog(className, "initializeTibcoAdmin", "", "", "Exception in making connection to tibco server '"+connectionName+"', for user: '"+userName+"'", adminExp);
		}catch (Exception ex) {
			cmonLog.stackTraceLog(className, "initializeTibcoAdmin", "", "", "Exception in initializing tibco admin utiliy :- ", ex);
		}
		return null;
	}
	
	/**
	 * A string of only whitespace counts as non-empty.
	 */
	private boolean isNullOrEmpty(String value) {
		return (value == null || value.isEmpty()) ? true : false;
	}
	
	/**
	 * Returns true when admin is null or closes without error, and false only when close throws.
	 */
	public boolean closeConection(CmonLog cmonLog, TibjmsAdmin admin){
		cmonLog.debugLogAlways(className, "closeConection", "","","Method called.");
		try{
		  if(admin != null){
			admin.close();
		  }
		}catch(Exception ex){
		cmonLog.stackTraceLog(className, "closeConection", "","", "Exception in closing connection with Tibco :-", ex);
		  return false;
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
