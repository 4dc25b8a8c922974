/*
 * Runs a Kafka consumer-group monitor that gets its options from a command line, then samples on a
 * fixed interval until it is closed or an exception escapes. parseOption must run first because it
 * creates the KafkaProperties that every later step reads. In each pass, runOnce clears stale SSL
 * config files and checks whether the test is over. It writes the SSL client properties file when
 * SSL is on, then calls createAndSetData, which lists consumer groups through ConsumerGroupCommand
 * and runs one callable per group on a thread pool. The per-group results are merged into dataMap,
 * and sendKafkaData turns them into vector lines, using indexResultMap to keep each key's id
 * across samples.
 */
package com.dorrerio.monitoring.kafka.kafka_v2;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.dorrerio.monitoring.kafka.KafkaProperties;
import com.dorrerio.monitoring.kafka.ReplicationModel;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kafka.admin.ConsumerGroupCommand;

import monitor.common.CmonLog;

import scala.collection.JavaConverters;
import scala.collection.immutable.List;

public class cm_kafka_replication_v2 extends cm_generic_monitor implements Monitor {

	/**
	 * Next id to give a vector key seen for the first time. It starts at 0, only ever increases,
	 * and an id freed by a deleted vector is not handed out again.
	 */
	private int vecSeqID;
	/**
	 * Maps each vector key to its id across samples. Whether a key is present decides if
	 * sendKafkaData sends the full "id:name|data" line or the short "id|data" line.
	 */
	private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Replaced by a new instance on every parseOption call, so the options of earlier calls do not
	 * carry over.
	 */
	private KafkaProperties kafka_properties;
	/**
	 * Results of one sample keyed by vector name. createAndSetData clears and fills it, and
	 * runOnce clears it again after the data has been sent.
	 */
	private HashMap<String, ReplicationModel> dataMap = new HashMap<>();
	/**
	 * Modification time of the SSL config file right after this instance last wrote it.
	 * createSSLConfigFile compares against it to detect changes made from outside.
	 */
	private long lastModifiedTime=0;
	/**
	 * Set by createSSLConfigFile and passed as --command-config in createAndSetData. It stays null
	 * until SSL is enabled and the file has been created.
	 */
	private File sslConfigFile=null;
	/**
	 * First argument handed to ConsumerGroupCommand. createAndSetData switches it to
	 * --bootstrap-server in broker mode, and no shown code switches it back.
	 */
	private String kafka_type="--zookeeper";
	/**
	 * Broker or ZooKeeper address chosen by createAndSetData for the current sample.
	 */
	private String requestURL="";
	/**
	 * Starts from the inherited strVectorSeparator. The no-argument constructor replaces it with
	 * ">".
	 */
	private String vectorSeparator=strVectorSeparator; // Seperator used in creating vector
	
	 /**
	  * Stays null under the no-argument constructor, which makes sendKafkaData skip the
	  * SAMPLE_BEGIN and SAMPLE_END markers.
	  */
	 private MonParameters monParam = null;// This is used to store sampling information
	
	
	public KafkaProperties getKafka_properties() {
		return kafka_properties;
	}

	public void setKafka_properties(KafkaProperties kafka_properties) {
		this.kafka_properties = kafka_properties;
	}


	public File getSslConfigFile() {
		return sslConfigFile;
	}

	public void setSslConfigFile(File sslConfigFile) {
		this.sslConfigFile = sslConfigFile;
	}

	public String getKafka_type() {
		return kafka_type;
	}

	public void setKafka_type(String kafka_type) {
		this.kafka_type = kafka_type;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}
	
	
	public String getVectorSeparator() {
		return vectorSeparator;
	}

	public void setVectorSeparator(String vectorSeparator) {
		this.vectorSeparator = vectorSeparator;
	}

	/**
	 * Used by main for a standalone run with neither a server nor an executor. For that reason log
	 * setup receives null parameters.
	 */
	public cm_kafka_replication_v2() {
		super.className = "cm_kafka_replication_v2";
		super.debugLogfileName = "cm_kafka_replication_v2_debug";
		super.errorLogfileName = "cm_kafka_replication_v2_error";
		super.configureLogsAndParam(null);
        vectorSeparator=">";
	}

	/**
	 * Used when a monitor server drives the monitor. startMonitor later writes to this server's
	 * client socket, and sampling settings come from its parameters.
	 */
	public cm_kafka_replication_v2(Server server) {
		super.className = "cm_kafka_replication_v2";
		super.debugLogfileName = "cm_kafka_replication_v2_debug";
		super.errorLogfileName = "cm_kafka_replication_v2_error";
		this.server = server;
		monParam=server.monParameters;
		
		super.configureLogsAndParam(server.monParameters);
	}
	
	/**
	 * Used when a MonitorExecutor drives the monitor. Both the arguments and the sampling settings
	 * come from the executor's parameters.
	 */
	public cm_kafka_replication_v2(MonitorExecutor executor) {
		super.className = "cm_kafka_replication_v2";
		super.debugLogfileName = "cm_kafka_replication_v2_debug";
		super.errorLogfileName = "cm_kafka_replication_v2_error";
		this.executor = executor;
		monParam=executor.getMonParameters();
		super.configureLogsAndParam(executor.getMonParameters());
	}
	
	/**
	 * Takes the argument string from the server when one is set, and otherwise from the executor.
	 * It parses that string and, on success, hands control to runOnce, which has no normal exit of
	 * its own. Any exception is logged as a Critical event and the monitor is closed.
	 */
	@Override
	public void startMonitor() {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "startMonitor", "", "",
					"Method called.");
		}
		
		try {
			String strArgs = null;

		    // This case will execute if monitor is getting called from Monitor Server
			if (server != null) {
				// Output is wrapped around the client socket so that sendData reaches the monitor
				// server. In executor mode no stream is created here.
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "startMonitor", "", "",
							"Creating OutputStream Object and haveing clientSocket Output stream");
				//Create object of Output stream
				outToClient = new DataOutputStream(
						server.clientSocket.getOutputStream());

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "startMonitor", "", "",
							"DataOutputStream Object outToclient.");
				
				strArgs = server.monParameters.cmdArgs;// Copy arguments into string
			} else {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "startMonitor", "", "",
							"Method called from MonitorExecutor  = "
									+ executor.getMonParameters().cmdArgs);
				strArgs = executor.getMonParameters().cmdArgs;// Copy arguments into string
			}

			// The single argument string is split into an array for getopt. A parse failure closes
			// the monitor without taking any sample.
			if (parseOption(cmonUtils.convertStringTOStringArray(strArgs))) {
				// Function to parse arguments
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "startMonitor", "", "",
							"Parsing of argument done successfully.");
				//Starting to get metric
				runOnce();
			} else {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "startMonitor", "", "",
							"Error occured while argument parsing.");
				closeMonitor();// Monitor is getting close here
			}
		} catch (Exception ex) {
			Utils.logErrorMsg(this.className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "startMonitor", "", "",
					"Exception - ", ex);
			logEvent("Critical", "exception to start the mOnitor");
			// Monitor is getting close here
			closeMonitor();
		}
	}
	
	// To print command usage
	@Override
	public void usage(String errorMessage) {
		// Print error message
		logEvent("Critical", errorMessage);
		// Closing the monitor
		closeMonitor();
	}
	
	/**
	 * Sends one line per dataMap key and then one DELETE_VECTOR line for keys that vanished.
	 * Example, with no prefix: the first sample has keys A and B and sends "0:A|..." and
	 * "1:B|...". The next sample has only B, so it sends "1|..." followed by "DELETE_VECTOR|0:A ".
	 * Returns false if any step throws.
	 */
	public boolean sendKafkaData(){
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "sendKafkaData", "", "",
					"Method called.");
		try {
			
			
			// Markers wrap the sample only when more than one sample is configured. The matching
			// SAMPLE_END is sent from the finally block, so it still goes out after a failure.
			if(monParam!=null && monParam.getNumSamples() > 1)
				sendData("SAMPLE_BEGIN\n");
			
			for (String key : dataMap.keySet()) {
				boolean isNewVector = false;
				StringBuffer messageBuf = new StringBuffer();
				// A key with no id yet gets the next sequence number, and that number is written
				// only on this first line.
				if (indexResultMap.get(key) == null) {
					indexResultMap.put(key, vecSeqID++);
					isNewVector = true;
				}

				if (isNewVector) {// If vector is new then send new vector to NetStorm else send old one
					// With the prefix "p", key A gets the name "p_A". A null prefix or an empty
					// one (set by the NOPREFIX option) leaves the key bare.
					if (vectorPrefix!=null && !"".equals(vectorPrefix)) {
						messageBuf.append(indexResultMap.get(key)).append(":").append(vectorPrefix).append("_").append(key)
						.append("|").append(dataMap.get(key).printData())
						.append("\n");// Output format:=  VectorID:VectorName|ValueNonSeparated
					} else {
						messageBuf.append(indexResultMap.get(key)).append(":")
						.append(key).append("|")
						.append(dataMap.get(key).printData()).append("\n");
					}
				} else {// When vector is old
					messageBuf.append(indexResultMap.get(key)).append("|")
					.append(dataMap.get(key).printData()).append("\n");// Output format:= VectorID|ValueNonSeparated
				}
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendKafkaData", "", "",
							"Going to sendData. Data = " + messageBuf.toString());
				//this will send data using newtwork
				sendData(messageBuf.toString());
			}
			// Known vectors that are missing from this sample are dropped from indexResultMap. If
			// such a key returns later, it gets a new id and a full line again.
			StringBuffer delVec = new StringBuffer();
			for (String key : Utils.getKeySet(indexResultMap)) {
				if (dataMap.get(key) == null) {// If dataMap not contain any key then remove that key and that vector from NetStorm
					delVec.append(indexResultMap.get(key)).append(":")
							.append((vectorPrefix!=null && !"".equals(vectorPrefix)) ? vectorPrefix + "_" + key : key).append(" ");
					indexResultMap.remove(key);
				}
			}

			// Sent only when at least one vector disappeared. Every removed vector goes into one
			// space-separated line, using the same prefixed name it was created with.
			if (delVec != null
					&& !delVec.toString().equals("")) {// Sending delete vector messsage if any vector no longer exist
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendKafkaData", "", "",
							"Sending delete vector messsage for " + delVec);
				sendData("DELETE_VECTOR|" + delVec.toString() + "\n");
			}
		} catch (Exception ex) {
			Utils.logErrorMsg(this.className, this.outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
			cmonLog.errorLog(className, "sendKafkaData", "", "",
					"Exception Occur in generating data. Exception = " + ex);
			return false;
		}finally{
			try{
			if(monParam!=null && monParam.getNumSamples() > 1)
				sendData("SAMPLE_END\n");
			}catch(Exception ex){
				cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception in SAMPLE_END. Exception = " + ex);			
			}
		}
		return true;
	}
	
	
    /**
     * Deletes SSL config files in the sys directory whose test no longer has an entry under
     * logs/running_tests. It skips everything in a standalone run. Returns true when either
     * directory is missing or the scan completes, and false only if an exception occurs.
     */
    public boolean checkAndDeleteConfigFile(){
    	try{
    		if(isFromMain)
    			return true;
    		
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Method Called.");
    		
    	  // Both directories sit under the configured work path. If either one is absent, nothing
    	  // can be matched, so the method reports success.
    	  File sysDirectory=new File(cmonConfig.getCmonWorkPath()+"/sys/");
    	  File[] listFiles=null;
    	  if(!sysDirectory.exists()){
    		  return true;
    	  }else{
    		  listFiles=sysDirectory.listFiles();
    	  }
    	  
          File runningTestsDirectory=new File(cmonConfig.getCmonWorkPath()+"/logs/running_tests/");
    	  File[] fileList=null;
          if(!runningTestsDirectory.exists()){
        	  return true;
          }else{
        	  fileList=runningTestsDirectory.listFiles(); 	  
          }
    	  
    	  for(int i=0;i<listFiles.length;i++){
    		  String testName="NA";
    		  // The test name is the part of a file name before the first underscore. For example,
    		  // "1234_99kafka_ssl_config.properties" gives "1234". Subdirectories keep the name
    		  // "NA".
    		  if(listFiles[i].isFile()){
    			  // Files with no underscore carry no test name and are never deleted.
    			  if(listFiles[i].getName().indexOf('_') ==-1){
    				  continue;
    			  }
    			  testName=listFiles[i].getName().substring(0,listFiles[i].getName().indexOf('_'));
    		  }
    		  
    		  int j=0;
    		  // The search stops at the first running_tests entry whose name starts with the test
    		  // name. That means the test is still running and its file is kept.
    		  for(j=0;j<fileList.length;j++){
    				if (cmonLog.debugLevel >= CmonLog.INFO)
        				cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraring running_tests Directory. Iteration count = "+j);
    			  if(fileList[j].getName().startsWith(testName)){
    				  break;
    			  }
    		  }
    		  
    		  // j reaches the length only when no entry matched. Even then, only files whose names
    		  // contain kafka_ssl_config are deleted.
    		  if(j==fileList.length){
    			  if(listFiles[i].getName().contains("kafka_ssl_config")){
    				  if (cmonLog.debugLevel >= CmonLog.INFO)
        				cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Deleting File = "+listFiles[i]);
    				  listFiles[i].delete();
    			  }
    		  }
    	  }
    	  if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraration complete.");
    	  return true;
    	  
    	}catch(Exception e){
    		Utils.logErrorMsg(this.className, this.outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
    		cmonLog.stackTraceLog(className, "checkAndDeleteConfigFile", "", "", "", e);
    		return false;	
    	}
    }
    
	/**
	 * Takes one sample per pass of an endless loop. Each failing step raises currRetry. Below
	 * maxRetryConnection, the continue restarts the loop immediately with no sleep. When the count
	 * equals maxRetryConnection, the monitor is closed. For example, with a limit of 3, the first
	 * two consecutive failures retry at once and the third closes. Any exception that escapes,
	 * including one thrown while sleeping, ends the loop through the catch at the end.
	 */
	@Override
	public void runOnce() {
		boolean isSuccess = true;
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
		try {
			
			do {
				// Start of the sample, used later to subtract processing time from the sleep.
				long timeStamp = System.currentTimeMillis();
				
			    if(!checkAndDeleteConfigFile()){
			    	cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while deleting config file.");
			    	currRetry++;
			    	if (currRetry == maxRetryConnection) {

						// This should be equal to rerty count
						String strErrMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
						Utils.logErrorMsg(this.className, this.outToClient, "ERR_E308", strErrMsg, executor, cmonLog);
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runOnce", "", "",
									"Current retry (" + currRetry
											+ ") exceed maximum retry limit "
											+ maxRetryConnection
											+ ". So closing monitor.");
						closeMonitor();
					} else {
						// Monitor retry
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runOnce", "", "",
									"Monitor Retry Count = " + currRetry);
						continue;
					}
			    }
				
				// A result of 1 means the test run for this partition has ended.
				if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
		    		String msg = "Test is over = "+strTestRun+", Partiton Id = "+partitionID+". Hence closing monitor.";
		    		Utils.logErrorMsg(this.className, this.outToClient, "ERR_E296", msg, executor, cmonLog);
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runOnce", "", "",
								"Test is over = " + strTestRun
										+ ", hence closing the monitor.");
					
					// Closing the monitor
					closeMonitor();
				}
				
				//if is ssl enabled....we have to create config
				if(kafka_properties.isSslEnabled() == true){
					if(!createSSLConfigFile()){
						cmonLog.errorLog(className, "runOnce", "", "", "Not able to create or write in ssl config file. Going to close monitor.");
						currRetry++;
				    	if (currRetry == maxRetryConnection) {	
				    		// This should be equal to rerty count
							String strErrMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
							Utils.logErrorMsg(this.className, this.outToClient, "ERR_E308", strErrMsg, executor, cmonLog);
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "runOnce", "", "",
										"Current retry (" + currRetry
												+ ") exceed maximum retry limit "
												+ maxRetryConnection
												+ ". So closing monitor.");
							closeMonitor();
						} else {
							// Monitor retry
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "runOnce", "", "",
										"Monitor Retry Count = " + currRetry);
							continue;
						}
					}
				}
				
				// This function will fetch data from required URL
				isSuccess = createAndSetData();// It will fetch data from required URL and parse it

				if (!isSuccess) {
					currRetry++;

					if (currRetry == maxRetryConnection) {
						// This should be equal to rerty count
						String strErrMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
						Utils.logErrorMsg(this.className, this.outToClient, "ERR_E308", strErrMsg, executor, cmonLog);
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runOnce", "", "",
									"Current retry (" + currRetry
											+ ") exceed maximum retry limit "
											+ maxRetryConnection
											+ ". So closing monitor.");
						closeMonitor();
					} else {
						// Monitor retry
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runOnce", "", "",
									"Monitor Retry Count = " + currRetry);
						continue;
					}
				} else {
					isSuccess = sendKafkaData(); // This function will build data into message and will send it to Netstorm
					if (!isSuccess) {
						
						cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while sending data.");
						// When no -g group id was given, clearing the cached group list makes the
						// next createAndSetData list the consumer groups again.
						if(kafka_properties.getGroup_id()==null)
							kafka_properties.setGroup_list(null);
						currRetry++;
						if (currRetry == maxRetryConnection) {
							// This should be equal to rerty count
							String strErrMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
							Utils.logErrorMsg(this.className, this.outToClient, "ERR_E308", strErrMsg, executor, cmonLog);
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "runOnce", "", "",
										"Current retry (" + currRetry
												+ ") exceed maximum retry limit "
												+ maxRetryConnection
												+ ". So closing monitor.");
							closeMonitor();
						} else {
							// Monitor retry
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "runOnce", "", "",
										"Monitor Retry Count = " + currRetry);
							continue;
						}
					}
					
					// Setting current retry to 0
					currRetry = 0;
				}
				
				// Sleeps for the interval minus the time the sample took. For example, with an
				// interval of 10000 ms and 2500 ms of work, it sleeps 7500 ms. With 12000 ms of
				// work the result is negative, and the loop starts the next sample at once.
				long timeGap = System.currentTimeMillis() - timeStamp;
				long sleepTime = interval;
				// Emptied here so the next sample starts clean even if createAndSetData were not
				// reached.
				dataMap.clear();
				// This will provide time as per required Monitoring time
				if (timeGap > 0) {
					sleepTime = interval - timeGap;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runOnce", "", "",
								"Time Taken in processing sample = "
										+ timeGap + ", sleep interval = "
										+ sleepTime);

					if (sleepTime < 1) {
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runOnce", "", "",
									"Time Taken in processing sample = "
											+ timeGap
											+ " is more then or equal inteval, so monitor continue to next sample.");
						// This continue also skips the group-list reset below, so after an overrun
						// the next sample reuses the cached groups.
						continue;
					}
				}
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "runOnce", "", "",
							"Monitor is going to sleep for interval = "
									+ sleepTime + " millisecond.");
				
				// Without -g, the group list is dropped before every sleep, so each normal sample
				// lists the groups again.
				if(kafka_properties.getGroup_id()==null)
					kafka_properties.setGroup_list(null);
				Thread.sleep(sleepTime);
			} while (true);

		} catch (Exception e) {
			Utils.logErrorMsg(this.className, this.outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ",
					e);
			logEvent("Critical", "Not able to get data, please check the given url.");
			closeMonitor();// Monitor is getting close here
		}
	}
	
	
	/**
	 * Writes the Kafka client SSL properties file used by the group listing command. It returns
	 * false on any I/O error, and runOnce counts that as a failed retry.
	 */
	private boolean createSSLConfigFile(){
		try{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Method called.");
			
			// The name is the test run, an underscore, this instance's hashCode, then
			// kafka_ssl_config.properties. The prefix before the underscore is what
			// checkAndDeleteConfigFile matches against running tests. A standalone run whose test
			// run is NA uses the fixed name instead.
			if(!isFromMain)
				sslConfigFile=new File(cmonConfig.getCmonWorkPath()+"/sys/"+strTestRun+"_"+hashCode()+"kafka_ssl_config.properties");
			else if(strTestRun.equalsIgnoreCase("NA"))
				sslConfigFile=new File(cmonConfig.getCmonWorkPath()+"/sys/"+"kafka_ssl_config.properties");
			else
				sslConfigFile=new File(cmonConfig.getCmonWorkPath()+"/sys/"+strTestRun+"_"+hashCode()+"kafka_ssl_config.properties");
			
			// A new file gets the truststore settings and protocol, and gets keystore and key
			// passwords only when two-way SSL is on. Its modification time is then recorded.
			if(!sslConfigFile.exists()){
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Creating ssl config file.");
				 
				sslConfigFile.createNewFile();
				FileWriter fileWriter=new FileWriter(sslConfigFile);
				fileWriter.write("security.protocol=SSL"+"\n");
				fileWriter.write("ssl.truststore.location="+kafka_properties.getTruststore_path()+"\n");
				fileWriter.write("ssl.truststore.password="+kafka_properties.getTruststore_password()+"\n");
				fileWriter.write("ssl.protocol="+kafka_properties.getProtocol_version()+"\n");
				if(kafka_properties.isTwoWaySSLEnabled()==true){
					fileWriter.write("ssl.keystore.location="+kafka_properties.getKeystore_path()+"\n");
					fileWriter.write("ssl.keystore.password="+kafka_properties.getKeystore_password()+"\n");
					fileWriter.write("ssl.key.password="+kafka_properties.getKey_password());
				}
				fileWriter.flush();
				fileWriter.close();
				lastModifiedTime=sslConfigFile.lastModified();
			}else if((sslConfigFile.lastModified()-lastModifiedTime) > 0){
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "createSSLConfigFile", "", "", "SSL config file has been modified.");
				
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Going to override SSL configuration in config file.");
				
				FileWriter fileWriter=new FileWriter(sslConfigFile);
				fileWriter.write("security.protocol=SSL"+"\n");
				fileWriter.write("ssl.truststore.location="+kafka_properties.getTruststore_path()+"\n");
				fileWriter.write("ssl.truststore.password="+kafka_properties.getTruststore_password()+"\n");
				fileWriter.write("ssl.protocol="+kafka_properties.getProtocol_version()+"\n");
				if(kafka_properties.isTwoWaySSLEnabled()==true){
					fileWriter.write("ssl.keystore.location="+kafka_properties.getKeystore_path()+"\n");
					fileWriter.write("ssl.keystore.password="+kafka_properties.getKeystore_password()+"\n");
					fileWriter.write("ssl.key.password="+kafka_properties.getKey_password());
				}
				fileWriter.flush();
				fileWriter.close();
				lastModifiedTime=sslConfigFile.lastModified();
			}
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "createSSLConfigFile", "", "", "Exception = ",e);
			return false;
		}
		return true;
	}

	// Function to parse arguments
	@Override
	public boolean parseOption(String[] args) {

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");
		
		kafka_properties=new KafkaProperties();
		try {
			
		    boolean bUrl = false;
		    boolean cIDUrl = false;
		    boolean iTrustPath = false;
		    boolean iTrustPwd = false;
		    boolean iKeyPath = false;
		    boolean iKeyPwd = false;
		    boolean iKeyPasswd = false;
		    boolean isZUrl = false;
		    boolean tIsTwoWaySSLProvided = false;
		    boolean rIsRetry = false;
		    boolean tISIntervalSet = false;
		    boolean vecIsProvided = false;
		    boolean protocolProvided = false;
		    boolean threadCount=false;
		    
		    boolean isSSLProvided = false;
		    
		    //Handling command line of Broker
		    commandOptionsAsString = "b:g:a:m:c:d:j:z:X:i:r:L:v:T:lBwDOe"; 
		    	
		    // Sized exactly to the 19 long names that are filled in below.
		    LongOpt[] longOptions = new LongOpt[19];
		    
		    longOptions[0] = new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT, null, 'b');
		    longOptions[1] = new LongOpt("consGroup", LongOpt.REQUIRED_ARGUMENT, null, 'g');
		    longOptions[2] = new LongOpt("isTwoWaySSL", LongOpt.NO_ARGUMENT, null, 'w');
		    longOptions[3] = new LongOpt("isBroker", LongOpt.NO_ARGUMENT, null, 'B');
		    longOptions[4] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'v');
		    longOptions[5] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'a');
		    longOptions[6] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'm');
		    longOptions[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
		    longOptions[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
		    longOptions[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
		    longOptions[10] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
		    longOptions[11] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'c');
		    longOptions[12] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'd');
		    longOptions[13] = new LongOpt("keyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'j');
		    longOptions[14] = new LongOpt("zookeeperUrl", LongOpt.REQUIRED_ARGUMENT, null, 'z');
		    longOptions[15] = new LongOpt("isOverall", LongOpt.NO_ARGUMENT, null, 'O');
		    longOptions[16] = new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 'T');
		    longOptions[17] = new LongOpt("isSSL", LongOpt.NO_ARGUMENT, null, 'l');
		    longOptions[18] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
		    
		    Getopt options = new Getopt(this.className, args, commandOptionsAsString, longOptions);
		    // Unknown options come back as '?' and are logged and skipped instead of ending the
		    // parse.
		    options.setOpterr(false); // We'll do our own error handling
		    
		    int opt; // Returned option on command line
		    opt = options.getopt();
		    while (opt != -1)
		    {
		        switch (opt)
		        {
		            case 'w':
		            	tIsTwoWaySSLProvided = true;
		            	kafka_properties.setTwoWaySSLEnabled(tIsTwoWaySSLProvided);
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Two way SSL enabled.");
		                break;
		                
		            case 'l':
		                isSSLProvided = true;
		                kafka_properties.setSslEnabled(true);
		                if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "SSL is enabled.");
		                break;
		                
		            case 'b':
		            	// The flag passed to getAndCheckOptArg tells it whether this option has
		            	// already been seen.
		            	kafka_properties.setBroker_url(getAndCheckOptArg(bUrl, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the broker url = "+kafka_properties.getBroker_url());
		            	bUrl = true;
		                break;
		                
		            case 'g':
		            	kafka_properties.setGroup_id(getAndCheckOptArg(cIDUrl, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the group id = "+kafka_properties.getGroup_id());
		            	cIDUrl = true;
		                break;	                
		                     
		            case 'z':
		            	kafka_properties.setZookeeper_url(getAndCheckOptArg(isZUrl, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the zookeeper url = "+kafka_properties.getZookeeper_url());
		            	isZUrl = true;
		            	break;
		                  
		            case 'a':
		            	kafka_properties.setTruststore_path(getAndCheckOptArg(iTrustPath, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the Trust store path = "+kafka_properties.getTruststore_path());
		            	iTrustPath = true;
		                break; 
		            
		            case 'm':
		            	kafka_properties.setTruststore_password(getAndCheckOptArg(iTrustPwd, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the Trust store password.");
		            	iTrustPwd = true;
		                break;  
		              
		            case 'e':
		                if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Password encryption is enabled.");
		                kafka_properties.setPasswordEncrypted(true);
		            	break;
		            	
		            case 'T':
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Per thread group Count = "+getAndCheckOptArg(threadCount, opt, options));
		            	// Integer.parseInt throws on a non-numeric value, and the outer catch then
		            	// makes parseOption return false.
		            	kafka_properties.setGroupProcessingByOneThreadCount(Integer.parseInt(getAndCheckOptArg(threadCount, opt, options)));
		            	threadCount = true;
		            	break;

		            case 'c':
		            	kafka_properties.setKeystore_path(getAndCheckOptArg(iKeyPath, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the Key store path = "+kafka_properties.getKeystore_path());
		            	iKeyPath = true;
		                break;  
		                  
		            case 'd':
		            	kafka_properties.setKeystore_password(getAndCheckOptArg(iKeyPasswd, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the key store Password.");
		            	iKeyPasswd = true;
		                break;
		                
		            case 'j':
		            	kafka_properties.setKey_password(getAndCheckOptArg(iKeyPwd, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the key password.");
		            	iKeyPwd = true;
		            	break;	               
		                
		            case 'i':
		            	String strInterval = getAndCheckOptArg(tISIntervalSet, opt, options);
		            	tISIntervalSet = true;
		            	// To check valid interval
		            	interval = cmonUtils.ValidateInterval(strInterval);
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Argument Interval = "+interval);
			            break;
			            
		            case 'X':
		            	vectorPrefix = getAndCheckOptArg(vecIsProvided, opt, options);
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Argument Vector Prefix = "+vectorPrefix);
		            	// NOPREFIX in any letter case becomes an empty prefix, so vector names are
		            	// the bare keys.
		            	if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
		            		vectorPrefix="";
		            	break;
			                
		            case 'r':
		                // An unparsable or negative value falls back to 60. For example, "abc"
		                // gives 60 and "-5" gives 60, while "0" is kept as 0.
		                String strRetry = getAndCheckOptArg(rIsRetry, opt, options);
		                try {
		                    maxRetryConnection = Integer.parseInt(strRetry);
		                    if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parseOption", "", "", "Argument Retry = "+strRetry);
		                } catch (Exception e) {
		                    maxRetryConnection = 60;
		                    if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parseOption", "", "", "Incorrect Argument Retry = "+strRetry+", Setting default value 60");
		                }
		                if(maxRetryConnection<0){
		                	maxRetryConnection = 60;
		                	if (cmonLog.debugLevel >= CmonLog.INFO)
		                		cmonLog.debugLog(className, "parseOption", "", "", "Argument Retry is less than zero = "+strRetry+", Setting default value 60");
		                }
		                if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Monitor Maximum Retry Count = "+maxRetryConnection);
		                break;
		            case 'v':
		            	kafka_properties.setProtocol_version(getAndCheckOptArg(protocolProvided, opt, options));
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting the protocol version = "+kafka_properties.getProtocol_version());
		            	protocolProvided = true;
		            	break;
		            
		            case 'D':
		                cmonConfig.addConfigParam("debugFlag", "on");
		                if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Debug Level = on");
		                break;
		              
		            case 'B':
		            	kafka_properties.setBrokerenabled(true);
		            	if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Setting broker as priority to fetch metric from broker.");
		            	break;
		            	
		            case 'O':
		            	if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "OverAll flag is enabled.");
		            	kafka_properties.setOverAllFlag(true);
		            	break;
		                
		            case '?':
		                if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+((char)options.getOptopt()));
		                break;
		            default:
		                break;
		        }
		        
		        opt = options.getopt();
		    }
		    
		    
		    // Decryption runs after every option has been read, so -e may appear before or after
		    // the password options. It applies only when SSL is on, and keystore passwords are
		    // decrypted only for two-way SSL.
		    if(kafka_properties.isPasswordEncrypted() && kafka_properties.isSslEnabled()){
		    	kafka_properties.setTruststore_password(cmonUtils.decryptText(kafka_properties.getTruststore_password()));
		    	if(kafka_properties.isTwoWaySSLEnabled()){
		    		kafka_properties.setKeystore_password(cmonUtils.decryptText(kafka_properties.getKeystore_password()));
		    		kafka_properties.setKey_password(cmonUtils.decryptText(kafka_properties.getKey_password()));
		    	}
		    }
		    
		    // Broker mode with -B requires -b and rejects -z. Without -B, -z is required and -b is
		    // rejected.
		    if(kafka_properties.isBrokerenabled()){
		    	if(!bUrl){
		    		String msg = "Bootstrap server is Mandatory when -B option is passed.";
		    		Utils.logErrorMsg(this.className, this.outToClient, "ERR_E106", msg, executor, cmonLog);
			    	usage(msg);	
			    }
		    	if(isZUrl){
		    		String msg = "Zookeeper URL should not be passed when -B option is used.";
		    		Utils.logErrorMsg(this.className, this.outToClient, "ERR_E268", msg, executor, cmonLog);
			    	usage(msg);
		    	}
		    }else{
		    	if(bUrl){
		    		String msg = "Bootstrap server is should not be passed when -B option is disabled.";
		    		Utils.logErrorMsg(this.className, this.outToClient, "ERR_E107", msg, executor, cmonLog);
			    	usage(msg);
		    	}
		    	if(!isZUrl){
		    		String msg = "Zookeeper URL is Mandatory when -B option is not passed.";
		    		Utils.logErrorMsg(this.className, this.outToClient, "ERR_E267", msg, executor, cmonLog);
			    	usage(msg);
		    	}	    		
		    }
		    
		    // Without -l, no truststore or keystore option is checked. One-way SSL needs -a and -m
		    // and ignores keystore options. Two-way SSL needs -a, -m, -c, -d and -j.
		    if(!isSSLProvided){
		      return true;
		    }else if(!tIsTwoWaySSLProvided){
		      if(iKeyPwd || iKeyPath || iKeyPasswd){
		    	  if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOption", "", "", "Ony Truststore is required for one way SSL. So ignoring keystore value.");
		      }
		      if(iTrustPath && iTrustPwd){
		        return true;
		      }else{
		    	  String msg = "Either trust store file or truststore password is missing. Both are required.";
		    	  Utils.logErrorMsg(this.className, this.outToClient, "ERR_E314", msg, executor, cmonLog);
		    	  usage(msg);
		          return false;
		      }
		    }else{
		      if(iKeyPwd && iKeyPath && iKeyPasswd && iTrustPath && iTrustPwd){
		        return true;
		      }else{
		    	  String msg = "Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.";
		    	  Utils.logErrorMsg(this.className, this.outToClient, "ERR_E315", msg, executor, cmonLog);
		    	  usage(msg);		    	  
		    	  return false; 
		      }
		    }
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "",
					"Exception in parsing monitor argument = ", e);
			return false;
		}
	}
	
	
	/**
	 * Lists consumer groups when none are cached, then runs one callable per group on a fixed
	 * thread pool and merges their maps into dataMap. It returns false when no groups are found or
	 * an exception escapes. Failures in single groups are logged and skipped.
	 */
	private boolean createAndSetData() {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "createAndSetData", "", "",
					"Method called.");
		
		ConsumerGroupCommand.KafkaConsumerGroupService kafkaConsumerGroupService=null;
    	ConsumerGroupCommand.ZkConsumerGroupService zkConsumerGroupService=null;
        ExecutorService executorService=null;
        
		try {
			dataMap.clear();
		    ConsumerGroupCommand.ConsumerGroupCommandOptions options=null;

			if(kafka_properties.isBrokerenabled()){
				// Once broker mode has run, kafka_type stays --bootstrap-server, because nothing
				// here switches it back.
				this.kafka_type="--bootstrap-server";// Input for Kafka
				requestURL = kafka_properties.getBroker_url(); // To get requested URL
			}else{
				requestURL = kafka_properties.getZookeeper_url(); // To get requested URL
			}
			if (cmonLog.debugLevel >= CmonLog.INFO)
    			cmonLog.debugLog(className, "createAndSetData", "", "", "Kafka type = "+kafka_type);
			// Get and check consumer group
			if(kafka_properties.getGroup_list() == null){
				if(kafka_properties.isSslEnabled()){
			      // The SSL properties file from createSSLConfigFile is handed to the command, so
			      // that method must have run earlier in the same sample.
			      options = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{kafka_type,requestURL,"--list","--command-config",sslConfigFile.getAbsolutePath()});
				}else{
			      options = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{kafka_type,requestURL,"--list"});
				}	  
			  Object kafkaConsumerGroupCommand;
			  // Broker mode asks the bootstrap server for groups, and otherwise ZooKeeper is
			  // asked. Either service is closed right after listing.
			  if(kafka_properties.isBrokerenabled()){
				kafkaConsumerGroupCommand = new ConsumerGroupCommand.KafkaConsumerGroupService(options);
			  }else{
				kafkaConsumerGroupCommand = new ConsumerGroupCommand.ZkConsumerGroupService(options);  
			  }
		      List list=null;
		      if(kafkaConsumerGroupCommand instanceof ConsumerGroupCommand.KafkaConsumerGroupService){
		       kafkaConsumerGroupService= (ConsumerGroupCommand.KafkaConsumerGroupService) kafkaConsumerGroupCommand;
		       list = ((ConsumerGroupCommand.KafkaConsumerGroupService) kafkaConsumerGroupCommand).listGroups();
		      if (cmonLog.debugLevel >= CmonLog.INFO)
		    	cmonLog.debugLog(className, "createAndSetData", "", "", "KafkaConsumerGroupService closed after getting group list.");
		       ((ConsumerGroupCommand.KafkaConsumerGroupService)kafkaConsumerGroupCommand).close();
		      }else if(kafkaConsumerGroupCommand instanceof ConsumerGroupCommand.ZkConsumerGroupService){
		       zkConsumerGroupService= (ConsumerGroupCommand.ZkConsumerGroupService) kafkaConsumerGroupCommand;
		       list = ((ConsumerGroupCommand.ZkConsumerGroupService) kafkaConsumerGroupCommand).listGroups();
			  if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createAndSetData", "", "", "ZkConsumerGroupService closed after getting group list.");
		       ((ConsumerGroupCommand.ZkConsumerGroupService)kafkaConsumerGroupCommand).close();
		      }
			  
		      if (list.size() == 0 || list == null) {
		    	if (cmonLog.debugLevel >= CmonLog.INFO)
			    	cmonLog.debugLog(className, "createAndSetData", "", "", "GroupList is either empty or null.");
		        return false;
		      }
		      if (cmonLog.debugLevel >= CmonLog.INFO)
		    	cmonLog.debugLog(className, "createAndSetData", "", "", "Group List = "+list);
		      // Converts the Scala list into a Java list and stores it as a String array, which is
		      // what the loop below iterates.
		      kafka_properties.setGroup_list(((java.util.List<String>) JavaConverters.seqAsJavaListConverter(list).asJava()).toArray(new String[0]));
		    }
			
			long startTime=System.currentTimeMillis();
			
			// Creating array list of threads
			ArrayList<Callable<HashMap<String, ReplicationModel>>> threads=new ArrayList<Callable<HashMap<String, ReplicationModel>>>();
			// Each group becomes one Callable. It receives the group name, this monitor and the
			// log, and returns a map of vector key to ReplicationModel.
			for(String consumerGroup:kafka_properties.getGroup_list()){
				KafkaService kafkaService=new KafkaService(consumerGroup, this, cmonLog);
			    threads.add(kafkaService);
			 }
			
			if(threads.size() == 0){
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "createAndSetData", "", "", "No group is found.");
				return false;
			}
			startTime= System.currentTimeMillis();
			
			// Creating executor service having fixed size thread pool
			executorService= Executors.newFixedThreadPool((threads.size()/kafka_properties.getGroupProcessingByOneThreadCount()+1));
			// invokeAll returns only after every task has finished, so isDone is true for each
			// future and get does not block.
			java.util.List<Future<HashMap<String, ReplicationModel>>> futures=executorService.invokeAll(threads);
			for(int i=0;i<futures.size();i++){				
				Future<HashMap<String, ReplicationModel>> future=null;
				try{
					future=futures.get(i);
				    if(future.isDone()){
					// get throws when a task failed. That is logged and that group is skipped
					// while the others still merge. A key returned by two groups keeps the later
					// group's value.
					if(future.get()!=null){
			           dataMap.putAll(future.get());
					}
				   }
				}catch(Exception e){
					cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = ", e);
				    future.cancel(false);
				}
			}
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createAndSetData", "", "", "Time taken in creating data = "+(System.currentTimeMillis()-startTime)+"ms.");
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = ", ex);
			return false;
		}finally{
    	   if(kafkaConsumerGroupService != null){
    		   if (cmonLog.debugLevel >= CmonLog.INFO)
    	    		cmonLog.debugLog(className, "createAndSetData", "", "", "KafkaConsumerGroupService closed after getting group list.");
    		kafkaConsumerGroupService.close();
    	   }
    	   if(zkConsumerGroupService != null){
    		   if (cmonLog.debugLevel >= CmonLog.INFO)
   	    		cmonLog.debugLog(className, "createAndSetData", "", "", "ZkConsumerGroupService closed after getting group list.");
    		zkConsumerGroupService.close();
    	   }
    	   if(executorService != null){
    		   if (cmonLog.debugLevel >= CmonLog.INFO)
   	    		cmonLog.debugLog(className, "createAndSetData", "", "", "Going to close executor service.");
    		executorService.shutdown();
    	   }
        }
		return true;
	}	  
    
	/**
	 * Standalone run that writes output to standard output. isFromMain makes
	 * checkAndDeleteConfigFile skip its cleanup and changes how the SSL file is named.
	 */
	public static void main(String[] args) {
		cm_kafka_replication_v2 myConImpl = new cm_kafka_replication_v2();
		myConImpl.outToClient = new DataOutputStream(System.out);
		myConImpl.isFromMain = true;

		if (myConImpl.parseOption(args)) {
			myConImpl.runOnce();
		} else {
			myConImpl.closeMonitor();
		}
	}
    
}
