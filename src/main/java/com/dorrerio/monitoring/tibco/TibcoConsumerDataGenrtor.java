/*
 * Fetches consumer statistics from a connected EMS admin. Each consumer that has a destination
 * name is mapped to a TibcoConsumerModel with its byte and message rates, its totals, and its
 * pending message count and size. Keys combine the optional vector prefix, the destination kind
 * and name, and the consumer, connection and session ids. A null admin, a failed fetch, an empty
 * result or any exception returns null, and a failed fetch also closes the admin.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.ConsumerInfo;
import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;

import monitor.common.CmonLog;

public class TibcoConsumerDataGenrtor implements ITibcoDataGenerator{

	private final String className = "TibcoConsumerDataGenrtor";
	private String vectorSeparator = "_";

	@Override
	public HashMap<String, TibcoModel> getAndSetData(CmonLog cmonLog, TibjmsAdmin admin, ConnectionConfiguration connectionConfig) {
		cmonLog.debugLog(className, "getAndSetData","","","Method called.");
		ConsumerInfo[] consumerInfo = null;
		try{
		  if(admin == null){
			cmonLog.errorLog(className, "getAndSetData","","","It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
			return null;
		  }
		  String consumerName;
		  try{
			consumerInfo = admin.getConsumersStatistics();
		  }catch(TibjmsAdminException adminExp){
			cmonLog.stackTraceLog(className, "getAndSetData","","","Exception in getting consumer info :- ", adminExp);
			if(admin != null){
			  admin.close();
			}
			return null;
		  }
		  
		  //if no consumer exist then we need to end from here
		  if(consumerInfo == null || consumerInfo.length == 0){
			cmonLog.errorLog(className, "getAndSetData","","","No consumer found, hence furhter data genration process will be stopped.");
			return null;
		  }
		  
		  HashMap<String,TibcoModel> model = new HashMap<String,TibcoModel>();
		  for(ConsumerInfo consumer : consumerInfo){
			int tibcoDestinatioType = consumer.getDestinationType();
			String queueName = consumer.getDestinationName();
			// Consumers with a null or empty destination name are skipped, so the returned map can
			// be empty.
			if(queueName != null && !queueName.equals("")){
			  String destinationType;
			  // destination type 2 is a topic
			  if (tibcoDestinatioType == 2)
				destinationType = "topic-";
			  else
				destinationType = "queue-";
			  consumerName = "";
			  // For example, prefix EMS1, separator _, a topic named orders, consumer 7,
			  // connection 3 and session 2 give
			  // EMS1_topic-orders_Consumer-7-ConnectionId-3-SessionId-2. With an empty prefix the
			  // leading EMS1_ is dropped, but the separator is still used before Consumer.
			  if(!"".equals(connectionConfig.getVectorPrefix())){
				consumerName = connectionConfig.getVectorPrefix() + connectionConfig.getVectorSeparator() + destinationType + queueName 
					   + connectionConfig.getVectorSeparator()+"Consumer-" + consumer.getID() + "-ConnectionId-" + consumer.getConnectionID() + "-SessionId-" + consumer.getSessionID();
			  }else{
				consumerName = destinationType + queueName 
					   + connectionConfig.getVectorSeparator()+"Consumer-" + consumer.getID() + "-ConnectionId-" + consumer.getConnectionID() + "-SessionId-" + consumer.getSessionID();  
			  }
			  TibcoConsumerModel consumerInfoModel = new TibcoConsumerModel();
			  
			  StatData statistics = consumer.getStatistics();
			  // Without statistics, the rate and total fields keep their model defaults, but the
			  // pending values are still set and the entry is still stored.
			  if(statistics == null){
				cmonLog.errorLog(className, "getAndSetData","","","Consumer Statistics could not found from tibco server.");
			  }else{
				consumerInfoModel.setConsumedBytesPerSec(statistics.getByteRate());
				consumerInfoModel.setConsumedMessagePerSec(statistics.getMessageRate());
				consumerInfoModel.setConsumedTotalBytes(statistics.getTotalBytes());
				consumerInfoModel.setConsumedTotalMessages(statistics.getTotalMessages());
			  }
			  //set data into the model
			  consumerInfoModel.setPendingMsgCount(consumer.getPendingMessageCount());
			  consumerInfoModel.setPendingMsgSize(consumer.getPendingMessageSize());
			  cmonLog.debugLog(className, "getAndSetData","","","Consumer Statistics =:" + consumerInfoModel.toString());
			  // A later consumer with the same name replaces the earlier entry.
			  model.put(consumerName, consumerInfoModel);
			}
		  }
		  return model;
		}catch(Exception ex){
		  cmonLog.stackTraceLog(className, "getAndSetData","","","Exception in getting consumer info and setting into the model :-", ex);
		}
		return null;
	}
}
