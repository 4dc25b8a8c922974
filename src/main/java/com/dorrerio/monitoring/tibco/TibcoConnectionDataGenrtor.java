/*
 * Reads each client connection from a connected EMS admin and turns it into a
 * TibcoConnectionModel. The model holds the session, consumer and producer counts and the uptime
 * in minutes, keyed by a name built from the connection id, host and type. Null is returned for a
 * null admin, a failed fetch, no connections or any other exception, so callers get either null or
 * a map.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.ConnectionInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;

import monitor.common.CmonLog;

public class TibcoConnectionDataGenrtor implements ITibcoDataGenerator {

	private final String className = "TibcoConnectionDataGenrtor";

	@Override
	public HashMap<String, TibcoModel> getAndSetData(CmonLog cmonLog, TibjmsAdmin admin, ConnectionConfiguration connectionConfig) {
		cmonLog.debugLog(className, "getAndSetData","","","Method called.");
		ConnectionInfo[] connectionsInfo = null;
		try{
		  if(admin == null){
			cmonLog.errorLog(className, "getAndSetData","","","It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
			return null;
		  }
		  String connectionName;
		  try{
			// On failure the admin is closed before null is returned, so the caller has to create
			// a new admin for the next sample.
			connectionsInfo = admin.getConnections();
		  }catch(TibjmsAdminException adminExp){
			cmonLog.stackTraceLog(className, "getAndSetData","","","Exception in getting consumer info :- ", adminExp);
			if(admin != null){
			  admin.close();
			}
			return null;
		  }
		  
		  //if no connectionsInfo object exist then we need to end from here
		  if(connectionsInfo == null || connectionsInfo.length == 0){
			cmonLog.errorLog(className, "getAndSetData","","","No connection found, hence no metrics would get capture.");
			return null;
		  }
		  
		  HashMap<String,TibcoModel> model = new HashMap<String,TibcoModel>();
		  
		  for(ConnectionInfo connection : connectionsInfo ){
			// Null array entries are skipped, so the map can hold fewer entries than the server
			// reported.
			if(connection != null){
			  //prepare connection name 
			  connectionName = "";
			  // For example, prefix EMS1, separator _, id 5, host h1 and type J give
			  // EMS1_Connection--5-h1-J; with an empty prefix the name is Connection-5-h1-J.
			  if(!"".equals(connectionConfig.getVectorPrefix())){
				connectionName = connectionConfig.getVectorPrefix() + connectionConfig.getVectorSeparator() + "Connection--" + connection.getID() + "-" + connection.getHost() + "-" + connection.getType();  
			  }else{
				connectionName = "Connection-" + connection.getID() + "-" + connection.getHost() + "-" + connection.getType();
			  }
			  TibcoConnectionModel connectionInfoModel = new TibcoConnectionModel();
			  //set data into the model
			  connectionInfoModel.setTibcoSession(connection.getSessionCount());
			  connectionInfoModel.setTibcoConsumer(connection.getConsumerCount());
			  connectionInfoModel.setTibcoProducer(connection.getProducerCount());
			  // uptime in minutes
			  connectionInfoModel.setConnectionUptime((connection.getUpTime())/60000.00);

			  cmonLog.debugLog(className, "getAndSetData","","","Connection Name :- " + connectionName + ", Connection Stats =" + connectionInfoModel.toString());
			  // If two connections yield the same name, only the later one stays in the map.
			  model.put(connectionName, connectionInfoModel);
			}
		  }
		  return model;
		}catch(Exception ex){
		  cmonLog.stackTraceLog(className, "getAndSetData","","","Exception in getting Connection metrics :- ",ex);
		}
		return null;
	}
}
