/*
 * Gathers agent identity and connection details through a nested builder and turns them into a
 * single semicolon-separated key=value request string for a collector. The builder's setters fill
 * its own fields, build() hands the builder to the constructor, and the constructor copies every
 * value into the message. getMessage then chooses one of two layouts based on the protocol byte it
 * is given. The non-SaaS layout calls the helper for property-file modification times, so that
 * path needs a non-null helper set through setAgentHelper before build().
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.monitoring.agent.CavMonAgent;

import java.net.InetAddress;

public class ServerMessage {

	/**
	 * Read only by toString.
	 */
	private String className = "ServerMessage";
	private String serverName = "";
	private String tierName = "";
	/**
	 * These initial values are always overwritten in the constructor, so a built message carries
	 * the builder's defaults instead, which differ in places (cmonJavaHome, cmonStartTime,
	 * requestType, authToken, protoVersion).
	 */
	private String cmonVersion = "NA";
	private String serverIp = "";
	private String cmonHome = "NA";
	private long cmonPid = 0;
	private String cmonJavaHome = "NA";
	private long cmonStartTime = 0;
	private String envName = "";
	private String machineType = "NA";
	private String instanceName = "";
	private String agentType = "";
	private String hostName = "";
	/**
	 * A message built without setRequestType carries -1 here, not 1, because the constructor
	 * copies the builder default.
	 */
	private byte requestType = 1;
	private long lastConnectionTimeStamp = -1;
	private long lastConnectionDuration = 0;
	/**
	 * getMessage treats 0 as "look it up from the helper"; any other value, including the builder
	 * default -1, is sent as it is.
	 */
	private long cmonEnvLastModifiedTime = -1;
	private String lastConnectionDestination = "NA";
	/**
	 * The builder's field has no initializer, so this stays null unless setSupportedProtocols was
	 * called, and getMessage then appends the text null.
	 */
	private String supportedProtocols = "TCP";
	private String tags = "";
	private String attributes = "";
	private String projectKey = "" ;
	private String authToken = "NA";
	private String protoVersion = "";
	
	/**
	 * Used only by the non-SaaS branch of getMessage, which calls it on every invocation.
	 */
	private ServerAgentHelper helper;
	
	/**
	 * Returns the local host name when configHostType is "HOST", otherwise the local host address.
	 * Returns an empty string if the lookup fails.
	 */
	public static String getHostName(String configHostType){
		// Also the result when the lookup throws or configHostType is null, because the null check
		// happens inside the try block.
		String hostName = "";
		try {
			InetAddress  address = InetAddress.getLocalHost();
			// Case-sensitive match: "host" falls through to the IP address branch.
			if(configHostType.equals("HOST"))
				hostName = address.getHostName();
			else
				hostName = address.getHostAddress();

		}catch(Exception e){

		}
		return hostName;
	}


	/**
	 * Constructs server message for sending it to collector.
	 */
	public ServerMessage(ServerMessagePropBuilder builder) {
		// Field-by-field copy. Strings and numbers are fixed once built, but the helper object is
		// shared with the builder.
		serverName = builder.serverName;
		tierName = builder.tierName;
		cmonVersion = builder.cmonVersion;
		serverIp = builder.serverIp;
		cmonHome = builder.cmonHome;
		cmonPid = builder.cmonPid;
		cmonJavaHome = builder.cmonJavaHome;
		cmonStartTime = builder.cmonStartTime;
		envName = builder.envName;
		machineType = builder.machineType;
		instanceName = builder.instanceName;
		agentType = builder.agentType;
		hostName = builder.hostName;
		lastConnectionDestination = builder.lastConnectionDestination;
		requestType = builder.requestType;
		lastConnectionDuration = builder.lastConnectionDuration;
		lastConnectionTimeStamp = builder.lastConnectionTimeStamp;
		supportedProtocols = builder.supportedProtocols;
		cmonEnvLastModifiedTime = builder.cmonEnvLastModifiedTime;
		projectKey = builder.projectKey;
		authToken = builder.authToken;
		protoVersion = builder.protoVersion;
		tags = builder.tags;
		attributes = builder.attributes;
		helper = builder.helper;
	}

	/**
	 * Each field starts from a default, so any setter may be skipped and build() still succeeds.
	 */
	public static class ServerMessagePropBuilder{
		ServerMessage serverMessage = null;
		private String serverName = "";
		private String tierName = "";
		private String cmonVersion = "NA";
		private String serverIp = "";
		private String cmonHome = "NA";
		private long cmonPid = 0;
		/**
		 * Evaluated when the builder is created, so it reports the JVM running this agent.
		 */
		private String cmonJavaHome = System.getProperty("java.home");
		/**
		 * Read once, when the builder is created, not when build() is called.
		 */
		private long cmonStartTime = CavMonAgent.startTimeStamp;
		private String envName = "";
		private String machineType = "NA";
		private String instanceName = "";
		private String agentType = "";
		private String hostName = "";
		private byte requestType = -1;
		private long lastConnectionTimeStamp = -1;
		private long lastConnectionDuration = 0;
		private String lastConnectionDestination = "NA";
		private long cmonEnvLastModifiedTime = -1;
		private String tags = "";
		private String attributes = "";
		private String projectKey = "" ;
		private String authToken = "";
		private String protoVersion = "1";

		public String supportedProtocols;
		private ServerAgentHelper helper;

		public ServerMessagePropBuilder setProjectKey(String projectKey) {
			this.projectKey = projectKey;
			return this;
		}

		public ServerMessagePropBuilder setProtoVersion(String protoVersion) {
			this.protoVersion = protoVersion;
			return this;
		}

		public ServerMessagePropBuilder setAuthToken(String authToken) {
			this.authToken = authToken;
			return this;
		}

		public ServerMessagePropBuilder setLastConnectionDestination(String lastConnectionDestination) {
			this.lastConnectionDestination = lastConnectionDestination;
			return this;
		}

		public ServerMessagePropBuilder setLastConnectionDuration(long lastConnectionDuration) {
			this.lastConnectionDuration = lastConnectionDuration;
			return this;
		}

		public ServerMessagePropBuilder setLastConnectionTimeStamp(long lastConnectionTimeStamp) {
			this.lastConnectionTimeStamp = lastConnectionTimeStamp;
			return this;
		}

		public ServerMessagePropBuilder setRequestType(byte requestType) {
			this.requestType = requestType;
			return this;
		}

		public ServerMessagePropBuilder setAgentType(String agentType) {
			this.agentType = agentType;
			return this;
		}

		public ServerMessagePropBuilder setHostName(String hostName) {
			this.hostName = hostName;
			return this;
		}

		public ServerMessagePropBuilder setTierName(String tierName) {
			this.tierName = tierName;
			return this;
		}

		/**
		 * Despite its name, writes serverIp and has the same effect as setServerIp.
		 */
		public ServerMessagePropBuilder setServerMessage(String serverIp) {
			this.serverIp = serverIp;
			return this;
		}

		public ServerMessagePropBuilder setServerName(String serverName) {
			// An empty name falls back to the local host name. If that lookup also fails,
			// serverName stays "". A null argument throws here.
			if(serverName.equals("")){
				this.serverName = ServerMessage.getHostName("HOST");
			}else{
				this.serverName = serverName;
			}
			return this;
		}

		public ServerMessagePropBuilder setCmonVersion(String cmonVersion) {
			this.cmonVersion = cmonVersion;
			return this;
		}

		public ServerMessagePropBuilder setServerIp(String serverIp) {
			this.serverIp = serverIp;
			return this;
		}

		public ServerMessagePropBuilder setCmonHome(String cmonHome) {
			this.cmonHome = cmonHome;
			return this;
		}

		public ServerMessagePropBuilder setCmonPid(long cmonPid) {
			this.cmonPid = cmonPid;
			return this;
		}

		public ServerMessagePropBuilder setCmonJavaHome(String cmonJavaHome) {
			this.cmonJavaHome = cmonJavaHome;
			return this;
		}

		public ServerMessagePropBuilder setCmonStartTime(long cmonStartTime) {
			this.cmonStartTime = cmonStartTime;
			return this;
		}

		public ServerMessagePropBuilder setEnvName(String envName) {
			this.envName = envName;
			return this;
		}

		public ServerMessagePropBuilder setMachineType(String machineType) {
			this.machineType = machineType;
			return this;
		}

		public ServerMessagePropBuilder setInstanceName(String instanceName) {
			this.instanceName = instanceName;
			return this;
		}

		public ServerMessagePropBuilder setCmonEnvLastModifiedTime(
				long cmonEnvLastModifiedTime) {
			this.cmonEnvLastModifiedTime = cmonEnvLastModifiedTime;
			return this;
		}

		/**
		 * Each call makes a fresh message from the current builder values, so later setter calls
		 * leave earlier messages unchanged.
		 */
		public ServerMessage build(){
			return new ServerMessage(this);
		}

		public ServerMessagePropBuilder setSupportedProtocols(
				String supportedProtocols) {
			this.supportedProtocols = supportedProtocols;
			return this;
		}

		public ServerMessagePropBuilder setAgentHelper(ServerAgentHelper helper) {
			this.helper = helper;
			return this;
		}

		public ServerMessagePropBuilder setTag(String tags) {
			this.tags = tags;
			return this;
		}

		public ServerMessagePropBuilder setAttributes(String attributes) {
			this.attributes = attributes;
			return this;
		}
	}

	/**
	 * Constructs the string to be sent to collector. 
	 */
	public String getMessage(byte supportedProtocols){
		StringBuilder stringBuilder = new StringBuilder();
		// Local copy, so filling in a 0 from the helper never alters the stored field and every
		// call looks it up again.
		long cmonEnvLastModifiedTime = this.cmonEnvLastModifiedTime;

		// The SaaS layout sends agentType=1 whatever agentType holds, and sends serverName as
		// agentHostName. It omits tierName, instanceName, hostName, envName and authToken, and it
		// never touches the helper.
		if(supportedProtocols == NDCServerInfo.CONNECT_SAAS_CONTROLLER){
			stringBuilder.append("cav_saas_auth_agent_msg_req:");
			stringBuilder.append("agentVersion=");
			stringBuilder.append(cmonVersion.trim());
			stringBuilder.append(";agentStartTime=");
			stringBuilder.append(cmonStartTime);
			stringBuilder.append(";cmonHome=");
			stringBuilder.append(cmonHome.trim());
			stringBuilder.append(";pid=");
			stringBuilder.append(cmonPid);
			stringBuilder.append(";javaHome=");
			stringBuilder.append(cmonJavaHome.trim());
			stringBuilder.append(";machineType=");
			stringBuilder.append(machineType.trim());
			stringBuilder.append(";supportedProtocols=");
			stringBuilder.append(this.supportedProtocols);
			stringBuilder.append(";requestType=");
			stringBuilder.append(requestType);
			stringBuilder.append(";lastConnectionTimeStamp=");
			stringBuilder.append(lastConnectionTimeStamp);
			stringBuilder.append(";connDuration=");
			stringBuilder.append(lastConnectionDuration);
			stringBuilder.append(";connDestination=");
			stringBuilder.append(lastConnectionDestination);
			stringBuilder.append(";projectKey=");
			stringBuilder.append(projectKey);
			stringBuilder.append(";protoVer=");
			stringBuilder.append(protoVersion);
			stringBuilder.append(";agentType=1;agentIp=");
			stringBuilder.append(serverIp.trim());
			stringBuilder.append(";agentHostName=");
			stringBuilder.append(serverName.trim());
			stringBuilder.append(";reqVersion=1");
			stringBuilder.append(";tags=");
			stringBuilder.append(tags);
			stringBuilder.append(";attributes=");
			stringBuilder.append(attributes);
			stringBuilder.append(";");			
		}else{
			// For example, a stored value of 0 is replaced by the helper's property-file time,
			// while the builder default -1 is sent as cmon_env_lmd=-1.
			if(this.cmonEnvLastModifiedTime == 0){
				cmonEnvLastModifiedTime = helper.getLastModifiedCmonPropertyFile();
			}
 
		// Produces text such as cmon_ctrl_msg_req:Server=host1;tierName=T1;... Unlike
		// cmon_env_lmd, cmon_prop_lmd is always fetched from the helper, and cmonPort comes from
		// the shared CavMonAgent.port.
		stringBuilder.append("cmon_ctrl_msg_req:Server=" + serverName.trim()
				+ ";tierName=" + tierName.trim()
				+ ";cmonVersion=" + cmonVersion.trim()
				+ ";serverIp=" + serverIp.trim()
				+ ";cmonHome=" + cmonHome.trim()
				+ ";cmonPid=" + cmonPid
				+ ";cmonJavaHome=" + cmonJavaHome.trim()
				+ ";cmonStartTime=" + cmonStartTime
				+ ";machineType=" + machineType.trim()
				+ ";instance=" + instanceName.trim()
				+ ";hostName=" + hostName.trim()
				+ ";agentType=" + agentType.trim()
				+ ";requestType=" + requestType
				+ ";lastConnectionTimeStamp=" + lastConnectionTimeStamp
				+ ";connDuration=" + lastConnectionDuration
				+ ";connDestination=" + lastConnectionDestination
				+ ";supportedProtocols=" + this.supportedProtocols
				+ ";cmon_env_lmd=" + cmonEnvLastModifiedTime
				+ ";cmon_prop_lmd=" + helper.getLastModifiedCmonPropertyFile()
				+ ";cmonPort=" + CavMonAgent.port
				+ ";tags=" + tags
				+ ";attributes=" + attributes
				+ "");
		
		// The env pair is added only for a non-empty name, so envName "prod " yields ;env=prod,
		// while "" adds nothing.
		if(envName!=null && !envName.equals("")){
			stringBuilder.append(";env="+envName.trim());
		}
		

		// Not trimmed, and the builder default "" produces ;authtoken=; with an empty value.
		stringBuilder.append(";authtoken=");
		stringBuilder.append(authToken);
		stringBuilder.append(";protoVer=");
		stringBuilder.append(protoVersion);

		// reqVersion is fixed at 1 in both layouts, and the trailing semicolon closes the last
		// pair.
		stringBuilder.append(";reqVersion=1"); // Last parameter

		stringBuilder.append(";"); // Delimiter

		}

		return stringBuilder.toString();
	}

	/**
	 * Leaves out projectKey, authToken, protoVersion and the helper. Its reqVersion=1 is a
	 * constant, not a field.
	 */
	@Override
	public String toString() {
		return "ServerMessage [className=" + className + ", serverName="
				+ serverName + ", tierName=" + tierName + ", cmonVersion="
				+ cmonVersion + ", serverIp=" + serverIp + ", cmonHome="
				+ cmonHome + ", cmonPid=" + cmonPid + ", cmonJavaHome="
				+ cmonJavaHome + ", cmonStartTime=" + cmonStartTime
				+ ", envName=" + envName + ", machineType=" + machineType
				+ ", instanceName=" + instanceName + ", agentType=" + agentType
				+ ", hostName=" + hostName + ", requestType=" + requestType
				+ ", lastConnectionTimeStamp=" + lastConnectionTimeStamp
				+ ", lastConnectionDuration=" + lastConnectionDuration
				+ ", lastConnectionDestination=" + lastConnectionDestination
				+ ", supportedProtocols=" + supportedProtocols
				+ ", cmonEnvLastModifiedTime=" + cmonEnvLastModifiedTime
				+ ", reqVersion=1"+",tags="+tags+",attributes ="+attributes+"]";
	}
}
