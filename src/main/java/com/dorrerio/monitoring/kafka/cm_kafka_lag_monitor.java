/*
 * Periodically measures how far the summed positions of a Kafka topic's partitions run ahead of an
 * offset total stored in a ZooKeeper node, and writes the Kafka total, the ZooKeeper total and
 * their lag as one line per cycle. Startup comes through startMonitor (server or executor) or
 * main: parseOption reads the options, setKafkaConsumerProperties fills the consumer properties,
 * and then runOnce loops. Each cycle builds a fresh consumer, stores the Kafka total in
 * kafkaLagModel, reads and sums the ZooKeeper node into the same model, computes the lag and sends
 * it. Both fetches must succeed before the lag is computed; otherwise the cycle waits out the rest
 * of the interval and retries, sharing one retry counter up to maxRetryConnection.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

public class cm_kafka_lag_monitor
	extends cm_generic_monitor
	implements Monitor
{
	
	/**
	 * Shared result holder: setKafkaTopicOffset and setZoookeeperTopicOffset write their totals
	 * here, calculationKafkaZkLag derives the lag from them, and printData reads all three.
	 */
	kafkaLagModel kafkaLagModel = new kafkaLagModel();
	 
	//kafka specific variables
    private Properties properties = new Properties();
    /**
     * Bootstrap server list from -b, copied into the consumer properties as bootstrap.servers.
     */
    private String kafkaUrl;
    /**
     * ZooKeeper connect string from -z; setZoookeeperTopicOffset refuses to connect when it is
     * null or empty.
     */
    private String zookeeperUrl;
    /**
     * ZooKeeper node path from -p; its last '/' segment becomes topicName, so one option supplies
     * both the node to read and the Kafka topic to measure.
     */
    private String topicPath;
    private String topicName;
    
    private MonParameters  monParam = null;// can be null, if monitor is run from command prompt
    
	/**
	 * Replaced on every pass of runOnce and closed in the finally block of setKafkaTopicOffset, so
	 * each instance serves exactly one fetch.
	 */
	private KafkaConsumer<String, String> kafkaConsumer;
	
    /**
     * Command-line constructor: no parameters are passed, so monParam stays null and runOnce only
     * loops because main sets isFromMain.
     */
    public cm_kafka_lag_monitor() {
        className = "cm_kafka_lag_monitor";
        debugLogfileName ="cm_kafka_lag_monitor_debug";
        errorLogfileName ="cm_kafka_lag_monitor_error";
        configureLogsAndParam(null);
    }
    
    /**
     * Executor flavour: monParam comes from the executor, so runOnce can stop on interruption and
     * add sample markers.
     */
    public cm_kafka_lag_monitor(MonitorExecutor ex) {
        className = "cm_kafka_lag_monitor";
        debugLogfileName ="cm_kafka_lag_monitor_debug";
        errorLogfileName ="cm_kafka_lag_monitor_error";
        this.executor = ex;
        monParam = ex.getMonParameters();
        configureLogsAndParam(monParam);
    }

    /**
     * Server flavour: startMonitor later wraps this server's client socket as the output stream.
     */
    public cm_kafka_lag_monitor(Server server) {
        className = "cm_kafka_lag_monitor";
        debugLogfileName ="cm_kafka_lag_monitor_debug";
        errorLogfileName ="cm_kafka_lag_monitor_error";
        this.server = server;
        monParam = server.monParameters;
        configureLogsAndParam(monParam);
    }

    
    /**
     * Logs the message as a Critical event and closes the monitor; parseOption calls it when a
     * mandatory option is absent.
     */
    @Override
    public void usage(String msg) {
        logEvent("Critical", msg);
        closeMonitor();
    }
    
	@Override
	public void runOnce() {
		
		cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
		
		try
		{
			// With parameters present the loop stops once they report an interrupt; when started
			// from main monParam is null and isFromMain keeps it running until a return or an
			// exception.
			while ((monParam != null && monParam.isInterrupted() == false) || isFromMain)//Interrupted check only when it is Monitor Executor flavour
			{
                // Start time of this cycle, used on the retry paths so a failed cycle sleeps only
                // what is left of the interval.
                long mCurrTime = System.currentTimeMillis();
                
                // A new consumer is needed each pass because setKafkaTopicOffset closes the one it
                // used, on success and failure alike.
                kafkaConsumer = new KafkaConsumer<String, String>(properties);
                
                // Check if test session is over
	            if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
	            {
	            	String errMsg = "Test is over = "+strTestRun+", Partiton Id = "+partitionID+". Hence closing monitor.";
	            	Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
	            	cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = "+strTestRun+", hence closing the monitor.");
	            	closeMonitor(); //This monitor is done now
	            }
	            
	            //set kafka offset if not able to set then go for next retry
	    		if(setKafkaTopicOffset(topicName) == false)
	    		{
	    			// Failures of the Kafka fetch and the ZooKeeper fetch share this counter, so a
	    			// mix of both kinds counts toward the same limit.
	    			currRetry++;
	    			
	    			// The counter grows by one from zero, so with maxRetryConnection 3 the third
	    			// consecutive failed cycle closes the monitor.
	    			if (currRetry ==  maxRetryConnection) //If current retry reaches max retry then goto logic for closing monitor
					{
	    				String errMsg = "Metric is not captured in maximum retry("+currRetry+") count. Hence monitor is gettig closed";
					    Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
					    cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry ("+currRetry+") exceed maximum retry limit "+maxRetryConnection+". So closing monitor.");
					    closeMonitor(); //This monitor is done now
					    return;
					}

					cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
					// Remaining time of the cycle: with interval 10000 and a failed fetch that
					// took 2500, the thread sleeps 7500; if the fetch took longer than the
					// interval the result is not positive and no sleep happens.
					mCurrTime = interval - (System.currentTimeMillis() - mCurrTime);
					if (mCurrTime > 0) 
					{
						Thread.sleep(mCurrTime);
					}
					continue;
	    		}
	    		// retry count is reset only after both fetches succeed
	    		
	    		// set the kafka offset from zookeeper
	    		
	    		if(setZoookeeperTopicOffset() == false)
	    		{
	    			// A failure here also discards the Kafka total just fetched; the next pass
	    			// fetches both again.
	    			cmonLog.errorLog(className, "runOnce", "", "", " Unable to fetch offset from path "+this.topicPath);
	    			
		    		currRetry++;
	    			
	    			if (currRetry ==  maxRetryConnection) //If current retry reaches max retry then goto logic for closing monitor
					{
	    				String errMsg = "Metric is not captured in maximum retry("+currRetry+") count. Hence monitor is gettig closed";
	    				Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
	    				cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry ("+currRetry+") exceed maximum retry limit "+maxRetryConnection+". So closing monitor.");
					    closeMonitor(); //This monitor is done now
					    return;
					}
	    			cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
					mCurrTime = interval - (System.currentTimeMillis() - mCurrTime);
					if (mCurrTime > 0) 
					{
						Thread.sleep(mCurrTime);
					}
					continue;// go for next retry
	    		}
	    		// reset the retry count
	    		currRetry = 0;
	    		cmonLog.debugLog(className, "runOnce", "", "", "Going to calculate lag between kafka topic offset and zookeeper topic offset");
	    		calculationKafkaZkLag();
	    		cmonLog.debugLog(className, "runOnce", "", "", "going to send data");
	            // When more than one sample is configured each data line is wrapped in
	            // SAMPLE_BEGIN and SAMPLE_END markers; runs from main never have monParam and send
	            // no markers.
	            if (monParam != null && monParam.getNumSamples() > 1)
	                sendData("SAMPLE_BEGIN\n");
	            
	            sendData(printData());
	            
	            if (monParam != null && monParam.getNumSamples() > 1)
	            	sendData("SAMPLE_END\n");

	            cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is going to sleep for "+ interval);
				// After a successful cycle the full interval is slept, unlike the retry paths that
				// subtract the time already spent.
				Thread.sleep(interval);
			}
		}catch(Exception ex)
		{
			// Any exception escaping the loop, including an interrupt during sleep, reports an
			// error and a Critical event and ends the monitor.
			Utils.logErrorMsg(className, outToClient, "ERR_E277", "Not able to get data, please check the given url.", executor, cmonLog);
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
	        logEvent("Critical", "Not able to get data, please check the given url.");
	        closeMonitor();
		} 
	}
	
	 public String printData()
	 {
		 // One line of three space-separated values in the order Kafka total, ZooKeeper total,
		 // lag, each formatted by fmtDouble and ended with a newline.
		 return cmonUtils.fmtDouble(kafkaLagModel.getKafkaOffset())+" "+
				 cmonUtils.fmtDouble(kafkaLagModel.getZookeeperOffset())+" "+
				 cmonUtils.fmtDouble(kafkaLagModel.getLag())+"\n";
	 }
	 
	 @Override
	 public boolean parseOption(String[] args)
	 {
		 cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
	    	
	    	try
	    	{
	    		// Each flag records whether its option was seen; getAndCheckOptArg receives the
	    		// flag, and the URL and topic flags decide the mandatory-option checks after the
	    		// loop.
	    		boolean isKafkaUrlOn = false;
	    		boolean isZkUrl = false;
	    		boolean isMonitorMaxRetryCountOn = false;
	    		boolean isIntervalOn = false;
	    		boolean isTopicNameOn = false;
	    		
	    		// Short forms b, z, p, r and i take an argument and D takes none, matching the
	    		// long options below.
	    		commandOptionsAsString = "b:z:p:r:i:D";
		        LongOpt[] loo = {
		            new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT,  null, 'b'),
		            new LongOpt("zookeeperUrl", LongOpt.REQUIRED_ARGUMENT,  null, 'z'),
		            new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT,  null, 'r'),
		            new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT,  null, 'i'),
		            new LongOpt("topic", LongOpt.REQUIRED_ARGUMENT,  null, 'p'),
		            new LongOpt("isDebug", LongOpt.NO_ARGUMENT,  null, 'D')
		        };
		        Getopt g = new Getopt(className, args, commandOptionsAsString, loo);
		        // Getopt's own error printing is turned off; unknown options come back as '?' and
		        // are logged and skipped.
		        g.setOpterr(false);

		        int oc;
	    		String errMsg = "";
	    		
		        while ((oc = g.getopt()) != -1) 
		        {
		        	switch (oc)
		        	{
		        		case 'b':
		        			kafkaUrl = getAndCheckOptArg(isKafkaUrlOn, oc, g);
		        			cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the broker url = " + kafkaUrl);
		        			isKafkaUrlOn = true;
		        		continue;
		        			
		        		case 'z':
		        			zookeeperUrl = getAndCheckOptArg(isZkUrl, oc, g);
		        			cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the zookeeper url = " + zookeeperUrl);
		        			isZkUrl = true;
		        		continue;
		        			
		        		case 'p':
		        			topicPath = getAndCheckOptArg(isTopicNameOn, oc, g);
		        		
		        			// topic name is the last element of the zookeeper path
		        			topicName = topicPath.substring(topicPath.lastIndexOf('/') + 1, topicPath.length());
		        			cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting topic name = " + topicName);
		        			cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting topic path of zookeeper " + topicPath);
		        			isTopicNameOn = true;
		        		continue;
		        		
	                    case 'r':
	                    	String maxRetry = getAndCheckOptArg(isMonitorMaxRetryCountOn, oc, g);
	                    	isMonitorMaxRetryCountOn = true;
	                        try {
	                            // A non-numeric value falls back to 60 in the catch, and a
	                            // negative one to 60 below; zero is accepted unchanged.
	                            maxRetryConnection = Integer.parseInt(maxRetry);
	                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Retry Count = " + maxRetry);
	                        } catch (Exception es) {
	                            maxRetryConnection = 60;
	                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Retry = " + maxRetry + ", Setting default value 60");
	                        }
	                        if (maxRetryConnection < 0) {
	                            maxRetryConnection = 60;
	                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry is less than zero = " + maxRetry + ", Setting default value 60");
	                        }
	                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
	                    continue;
	                    
	                    case 'i':
	                    	String svd_interval = getAndCheckOptArg(isIntervalOn, oc, g);
	                    	isIntervalOn = true;
	                        // The validated value becomes the sleep passed to Thread.sleep in
	                        // runOnce, so it is taken in milliseconds there.
	                        interval = cmonUtils.ValidateInterval(svd_interval);
	                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Sample Interval = " + interval);
	                    continue;
	                    
		        		case 'D': // for adding debugging
		        	        // Debug is enabled by storing the flag in the shared configuration
		        	        // rather than in a field here.
		        	        cmonConfig.addConfigParam("debugFlag", "on");
		                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
		        		continue;
		        		 		
		        		case '?':
	                        cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) g.getOptopt()));
                    	continue;
                    	
		        		default:
		        	}
		        	continue;
		        }      
		   
		        // Missing broker or ZooKeeper URL, or missing topic path, is reported with its own
		        // error code and handed to usage.
		        if(isKafkaUrlOn == false || isZkUrl == false)
		        {
		        	errMsg = "Both kafka broker url and zookeper url are Mandatory.";
		        	Utils.logErrorMsg(className, outToClient, "ERR_E108", errMsg, executor, cmonLog);
		        	usage(errMsg);
		        }
		        if (isTopicNameOn == false)
		        {
		        	errMsg = "Topic path is missing.";
		        	Utils.logErrorMsg(className, outToClient, "ERR_E239", errMsg, executor, cmonLog);
		        	usage("Topic path is mandatory option.");
				}
	    	
	    		return true;
	    		
	    	}catch (Exception e) 
			{
	    		// Returning false makes startMonitor and main close the monitor without reaching
	    		// runOnce.
	    		cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
	    		return false;
	    	}
	    	
	 }
	 
	 @Override
	  public void startMonitor() 
	  {
	    	cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
	    	
	    	try 
	    	{
	    		String cmdArg = null;
		        // The server path sends output over the client socket and takes arguments from the
		        // server's parameters; otherwise the executor must be set, since its parameters
		        // supply the argument string.
		        if (server != null) //If running from server
		        {
		        	cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and having clientSocket Output stream");
		        	outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
		        	cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");

		        	cmdArg = server.monParameters.cmdArgs;
		        } 
		        else 
		        {
		        	cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
		        	cmdArg = executor.getMonParameters().cmdArgs;
		        }
		 
		        // The argument string is split into an array so the same parseOption serves both
		        // this path and main.
		        if (parseOption(cmonUtils.convertStringTOStringArray(cmdArg))) 
		        {
		        	cmonLog.debugLog(className, "startMonitor", "", "", "Parsing of argument done successfully.");
		        	if(setKafkaConsumerProperties())
				    {
				    	cmonLog.debugLog(className, "startMonitor", "", "", "Consumer properties set successfully.");
				    	runOnce();
				    }else
				   	{
				    	cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while setting consumer properties.");
				    	closeMonitor();
				   	}
		        }else
		        {
		        	cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while argument parsing.");
		        	closeMonitor();
		        }
		        
		     } catch (Exception e) 
		     {
		    	 Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
		    	 cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
		    	 logEvent("Critical", "exception to start the monitor");
		    	 closeMonitor();
		     }
	   }
	 
	 /**
		 * This method set the properties for kafkaConsumer
		 * @return boolean
		 */
		public boolean setKafkaConsumerProperties()
		{
			try
			{
				cmonLog.debugLog(className, "setKafkaConsumerProperties", "", "", "Setting properties for kafka Consumer.");
				this.properties.put("bootstrap.servers", kafkaUrl);
				this.properties.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
				this.properties.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
				this.properties.put("enable.auto.commit", "true");
				this.properties.put("auto.offset.reset", "latest");	

			}catch (Exception ex)
			{
				cmonLog.errorLog(className, "setKafkaConsumerProperties", "", "", "Exception occured while setting Kafka consumer properties. Exception = "+ex);
				return false;
			}
			
			return true;
		}
	 /**
		 * The method sets the topic offset captured from the kafka topic
		 * @param topicName
		 * @return boolean
		 */
		public boolean setKafkaTopicOffset(String topicName)
		{
			cmonLog.debugLogAlways(className, "setKafkaTopicOffset", "", "", "Method Called.");
			List<PartitionInfo> partitionInfoList = null;
			try
			{
				 Map<String, List<PartitionInfo>> topic = kafkaConsumer.listTopics();
			  		 
				 List<TopicPartition> topicInfoList = new ArrayList<TopicPartition>();
				
				 // A topic absent from the listing leaves partitionInfoList null, which the next
				 // check turns into a false result.
				 if(topic.get(topicName) != null)
					 partitionInfoList = topic.get(topicName); 
				 
				 if(partitionInfoList == null)
				 {
					 cmonLog.debugLogAlways(className, "setKafkaTopicOffset", "", "", "The given topic = "+topicName+", is not found in kafka topic list hence returing false");
					 return false;
				 }
				
				 for (int i = 0; i< partitionInfoList.size(); i++)
				 {
						// Partitions are named with the field topicName; runOnce passes that same
						// field as the argument, so both refer to the topic taken from the path.
						TopicPartition topicInfo = new TopicPartition(this.topicName, i);
						topicInfoList.add(topicInfo);
				 }
				
				 kafkaConsumer.assign(topicInfoList);
				
				 long kafkaOffset = 0;
				
				 for (TopicPartition topicPartition : topicInfoList) 
				 {
					 kafkaOffset = kafkaOffset + kafkaConsumer.position(topicPartition);
				 }

				 cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Setting overall kafka topic offset in model. Over all kafka topic offset = "+kafkaOffset);
				 kafkaLagModel.setKafkaOffset(kafkaOffset);
			}
			catch (Exception e) 
			{
				Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
				cmonLog.stackTraceLog(className, "setKafkaTopicOffset", "", "", "Exception occured = ", e);
				cmonLog.errorLog(className, "setKafkaTopicOffset", "", "", "Exception occured = "+e);
				return false;
				
			}finally {
				cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Going to close Consumer");
				kafkaConsumer.close();
			}
			
			return true;
		}
		
		/**
		 * Reads the ZooKeeper node at topicPath and sums its offsets into the model. It opens a
		 * session with a 10000 ms timeout and a watcher that ignores events, reads the node bytes
		 * with the platform charset, splits on commas and colons and adds every odd-index element,
		 * so "0:120,1:80" splits into 0, 120, 1, 80 and sums to 200. Any ZooKeeper, I/O or parse
		 * error returns false, and the finally block closes the session, which is why
		 * InterruptedException is declared.
		 */
		public boolean setZoookeeperTopicOffset() throws InterruptedException
		{
			
			  double zookeeperOffset = 0;
			  ZooKeeper zooKeeper = null;
			try
			{
				if(zookeeperUrl == null || zookeeperUrl.equals(""))
				{
					cmonLog.debugLogAlways(className, "setZoookeeperTopicOffset", "", "", "zookeeper url is null or empty hence returning false");
					return false;
				}
				   
				zooKeeper = new ZooKeeper(zookeeperUrl, 10000, 
				    	new Watcher () {
			            public void process(WatchedEvent we) {

			            } 
				    	}
				    );
				  
				byte[] topicZk = zooKeeper.getData(topicPath, null, null);
				String data = new String(topicZk);
				
				// every odd element after splitting on ',' and ':' is a partition offset
				String topicData[] = data.split(",|:");
				if(topicData.length == 0)
				{
					cmonLog.debugLogAlways(className, "setZoookeeperTopicOffset", "", "", "Unable to fetch data from given zookeeper Storage path");
					return false;
				}
				
				for(int i = 0; i< topicData.length; i++)
				{	
					// Odd indexes hold the values after each colon; even indexes are the keys and
					// are skipped.
					if(i%2 != 0 )
					{
						zookeeperOffset = zookeeperOffset + Double.parseDouble(topicData[i].toString());
					}
				}
				cmonLog.debugLog(className, "setZoookeeperTopicOffset", "", "", "Overall zookeeper topic offset = "+zookeeperOffset);
				kafkaLagModel.setZookeeperOffset(zookeeperOffset);
				
			} catch (KeeperException e)
			{
				cmonLog.stackTraceLog(className, "setZoookeeperTopicOffset", "", "", "Exception occured in zookeeper. Exception ", e);
				return false;
				
			}catch (IOException ioe)
			{
				cmonLog.stackTraceLog(className, "setZoookeeperTopicOffset", "", "", "Exception occured in fetching zookeeper offset. Exception ", ioe);
				return false;
			} catch (Exception ex)
			{
				cmonLog.stackTraceLog(className, "setZoookeeperTopicOffset", "", "", "Exception Occured  ", ex);
				return false;
				
			} finally
			{
				if (zooKeeper != null)
					zooKeeper.close();
			}
			return true;
			
		}
		
		public void calculationKafkaZkLag()
		{
			cmonLog.debugLog(className, "calculationKafkaZkLag", "", "", "method called");
			double lag = 0.0;
			lag = kafkaLagModel.getKafkaOffset() - kafkaLagModel.getZookeeperOffset() ;
			if(lag < 0 ) // if negative then render zero
			{
				cmonLog.debugLogAlways(className, "calculationKafkaZkLag", "", "", "Lag value is negative so setting default lag value 0");
				kafkaLagModel.setLag(0);
			}else
			{
				kafkaLagModel.setLag(lag);
			}
		}
		
		 /**
		  * Command-line entry: writes to standard output and sets isFromMain so runOnce keeps
		  * looping without executor parameters.
		  */
		 public static void main(String[] args) 
		    {
			 	cm_kafka_lag_monitor monitor = new cm_kafka_lag_monitor();
		        monitor.outToClient = new DataOutputStream(System.out);
			 	monitor.isFromMain= true;
			    
			    // The && keeps consumer properties unset when parsing fails, and either failure
			    // closes the monitor.
			    if(monitor.parseOption(args) && monitor.setKafkaConsumerProperties())
			    {
			    	monitor.runOnce();
			    }else
			    {
			    	monitor.closeMonitor();
			    }
		    }
}
