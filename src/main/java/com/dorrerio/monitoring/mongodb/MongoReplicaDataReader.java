/*
 * Reads replica-set status from MongoDB and turns each member into a MongoDBReplicaModel, keyed by
 * vector name in the inherited modelDataMap. fetchMetrics runs the replSetGetStatus command and
 * hands the reply to getMetric, which walks the members list and fills the map. In single-node
 * mode the constructor first stores this host's name and address as JVM system properties, and
 * getMetric uses them to keep only the member matching this host.
 */
package com.dorrerio.monitoring.mongodb;

import com.mongodb.BasicDBList;
import com.mongodb.DBObject;
import com.mongodb.client.MongoDatabase;

import java.util.HashMap;

import monitor.common.CmonUtils;

import org.bson.Document;

public class MongoReplicaDataReader extends MongoDBDataReader {

  private final String className = "MongoReplicaDataReader";
  private MongoDBConfiguration configuration = null;
  private String separator = " ";


  /**
   * Sets hostName and ipAddress only in single-node mode and only while hostName is unset; these
   * are JVM-wide properties, so once set, later constructors in the same process leave them as
   * they are.
   */
  public MongoReplicaDataReader(MongoDBConfiguration configuration, CmonUtils cmonUtils) {
    this.configuration = configuration;      
      if(this.configuration.isSingleNode() && (System.getProperty("hostName") == null)){
        System.setProperty("hostName", cmonUtils.getHostName("HOST"));
        System.setProperty("ipAddress", cmonUtils.getHostName("ipAddress"));
      }
  }

  /**
   * Returns null when database is null or anything throws. Returns the cleared, empty map when the
   * command gives no output, and otherwise the map filled by getMetric. Clearing first keeps
   * members from an earlier call out of the result.
   */
  @Override
  public HashMap<String, MongoDBModel> fetchMetrics(MongoDatabase database) {
    cmonLog.debugLog(className, "fetchMetrics", "", "", "method called.");
    DBObject output = null;
    try {
      if (database == null) {
        return null;
      }
      modelDataMap.clear();

      Document command = new Document();
      command.append("replSetGetStatus", 1);
      output = executeMongoCommand(database, command);
      if (output == null) {
        cmonLog.errorLog(className, "fetchMetrics", "", "", "Error in getting command output. = " + output);
        return modelDataMap;
      } else {
        getMetric(output);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in excuting command = ", e);
      return null;
    }
    return modelDataMap;

  }

  private void getMetric(DBObject dbObject) {
    cmonLog.debugLog(className, "getMetric", "", "", "method called.");
    
    String key;
    key = "";
    cmonLog.debugLog(className, "getMetric", "", "", "hostName = "+ System.getProperty("hostName") +" | IpAddress = "+System.getProperty("ipAddress"));    
    try {
      BasicDBList members = (BasicDBList) dbObject.get("members");
      for (int i = 0; i < members.size(); i++) {
        MongoDBReplicaModel mongoDBReplicaModel = new MongoDBReplicaModel();
        DBObject replicaObj = (DBObject) members.get(i);
        String name = (String) replicaObj.get("name");
        // A member is skipped only when all of these hold: single-node mode is on, its name is
        // set, hostName is set and absent from the name, and ipAddress is set and absent from the
        // name. A name containing either the host or the address is kept.
        if((configuration.isSingleNode() && (name != null) && (System.getProperty("hostName") != null) && !name.contains(System.getProperty("hostName"))) && ((System.getProperty("ipAddress") != null) && !name.contains(System.getProperty("ipAddress")))) {
          continue;
        }
        String vectorName = "";
        // An empty prefix or "NOPREFIX" (any case) leaves the bare member name; otherwise the name
        // is the prefix, then the configured separator, then the member name.
        if ((configuration.getVectorPrefix() != null) && (!configuration.getVectorPrefix().equals("")) && (!configuration.getVectorPrefix().equalsIgnoreCase("NOPREFIX"))) {
          vectorName = configuration.getVectorPrefix() + configuration.getStrVectorSeparator() + name;
        } else {
          vectorName = name;
        }
        // Example: an uptime of 7200 gives 2.0; state and health are narrowed to byte values.
        mongoDBReplicaModel.setUpTime((((Number) replicaObj.get("uptime")).longValue()) / 3600.0); //In Hour
        mongoDBReplicaModel.setReplicaMode(((Number) replicaObj.get("state")).byteValue());
        mongoDBReplicaModel.setHealthState(((Number) replicaObj.get("health")).byteValue());
        
        //insert into hashmap
        modelDataMap.put(vectorName, mongoDBReplicaModel);
        // In single-node mode the loop stops after the first member kept.
        if(configuration.isSingleNode()){
       return;
        }
     
      }
    } catch (Exception ex) {
      // An exception, such as a missing field read as a Number, ends the loop; entries already put
      // stay in the map.
      cmonLog.stackTraceLog(className, "getMetric", "", "", "Exception in dbObject data = ", ex);
    }
  }

  /**
   * Three NaN fields, one for each metric getMetric sets.
   */
  @Override
  public String printResultNaN() {
    return "NaN" + separator + "NaN" + separator + "NaN";

  }
}
