/*
 * Reads name-node metrics over a JMX connection into one NameNodeDataModel and publishes it in a
 * caller-supplied map under the key Custom_Monitor. getAndSetModelData queries every MBean
 * matching Hadoop:service=NameNode,name=*, keeps only those whose name key is FSNamesystemState,
 * FSNamesystem or NameNodeActivity, and copies each known attribute those beans list into the
 * matching setter. After each kept bean it derives the used and remaining capacity percentages
 * from the values gathered so far and puts the model into the map again.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class NameNodeDataReader implements HadoopMBeanDataReader{

	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	private final static String className = "NameNodeDataReader";
	/**
	 * Caller-owned map that this reader writes into; it is not cleared here, so other entries
	 * already in it stay beside Custom_Monitor.
	 */
	private HashMap<String,Model> resultMap = null;
	private HashMap<String,Model> previousResultMap;

	/**
	 * Stores the logger, the connection and both maps as the same references it is given, so
	 * writes to resultMap are seen by whoever passed that map in.
	 */
	public NameNodeDataReader(CmonLog cmonLog , MBeanServerConnection  mBServerConnection , HashMap<String,Model> resultMap, HashMap<String,Model> previousResultMap){
		this.cmonLog = cmonLog;
		this.mbServerConnection = mBServerConnection;
		this.resultMap = resultMap;
		this.previousResultMap = previousResultMap;
	}

	/**
	 * JMX and conversion failures are thrown to the caller rather than caught; the only handler is
	 * the ArithmeticException catch around the percentage step.
	 */
	public void getAndSetModelData() throws Exception {
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
		// The wildcard matches every name-node bean and the null query adds no further filter; the
		// returned set has no defined order, so nothing below may depend on which bean comes
		// first.
		Set<ObjectName> set = mbServerConnection.queryNames(new ObjectName("Hadoop:service=NameNode,name=*"), null);
		// One model is shared by all matched beans, so each bean fills only its own fields while
		// the rest keep their earlier values or their zero defaults.
		NameNodeDataModel  model= new NameNodeDataModel();
		String property = null;
		//Name property can be FSNamesystemState(DataNodes), FSNamesystem(Capacity, Blocks, Files) , NameNodeActivity
		for(ObjectName objectName:set){
			property = objectName.getKeyProperty("name");
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+ objectName+"property = "+property);
			// Beans with any other name value, or with no name key at all, are skipped entirely
			// and never cause a put into the map.
			if(property!=null && (property.equals("FSNamesystemState") || property.equals("FSNamesystem") || property.equals("NameNodeActivity"))){
				String name = objectName.getKeyProperty("name");
				cmonLog.debugLog(className,"getAndSetModelData","","","vector Name"+name);
				MBeanInfo mBeanInfo = mbServerConnection.getMBeanInfo(objectName);
				MBeanAttributeInfo[] attrInfo = mBeanInfo.getAttributes();
				// Only attributes listed in the bean's MBeanInfo are fetched, with one
				// getAttribute call each, so an attribute the bean lacks leaves its model field at
				// zero, and listed attributes not named below are ignored.
				for(int i = 0 ; i < attrInfo.length ; i++){
					String attrName= attrInfo[i].getName();
					cmonLog.debugLog(className,"getAndSetModelData","","","attribute Name: "+attrName);
					if("FSNamesystemState".equals(property)){
						if("NumLiveDataNodes".equals(attrName))
							model.setNumLiveDataNodes(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "NumLiveDataNodes")));
						else if("NumDeadDataNodes".equals(attrName))
							model.setNumDeadDataNodes(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "NumDeadDataNodes")));	
						else if("NumStaleDataNodes".equals(attrName))
							model.setNumStaleDataNodes(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "NumStaleDataNodes")));
					}//FSNamesystemState
					else if("FSNamesystem".equals(property)){	
						// Capacity values are read as long and divided by 1024*1024*1024.0, that
						// is 2^30; the .0 makes the division floating point, so 5368709120 becomes
						// 5.0 and 1610612736 becomes 1.5 instead of being truncated.
						if("CapacityTotal".equals(attrName))
							model.setCapacityTotal(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "CapacityTotal"))/(1024*1024*1024.0));
						else if("CapacityUsed".equals(attrName))
							model.setCapacityUsed(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "CapacityUsed"))/(1024*1024*1024.0));
						else if("CapacityRemaining".equals(attrName))
							model.setCapacityRemaining(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "CapacityRemaining"))/(1024*1024*1024.0));
						else if("FilesTotal".equals(attrName))
							model.setFilesTotal(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "FilesTotal")));
						else if("BlocksTotal".equals(attrName))
							model.setBlocksTotal(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "BlocksTotal")));
						else if("CorruptBlocks".equals(attrName))
							model.setCorruptBlocks(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "CorruptBlocks")));
						else if("ExcessBlocks".equals(attrName))
							model.setExcessBlocks(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "ExcessBlocks")));
						else if("PendingDeletionBlocks".equals(attrName))
							model.setPendingDeletionBlocks(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "PendingDeletionBlocks")));
						else if("PendingReplicationBlocks".equals(attrName))
							model.setPendingReplicationBlocks(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "PendingReplicationBlocks")));
						else if("ScheduledReplicationBlocks".equals(attrName))
							model.setScheduledReplicationBlocks(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "ScheduledReplicationBlocks")));
						else if("BlockCapacity".equals(attrName))
							model.setBlockCapacity(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "BlockCapacity")));
						else if("MissingBlocks".equals(attrName))
							model.setMissingBlocks(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "MissingBlocks")));
					}//FSNamesystem
					else if("NameNodeActivity".equals(property)){
						if("FilesDeleted".equals(attrName))
							model.setFilesDeleted(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "FilesDeleted")));
						else if("FilesCreated".equals(attrName))
							model.setFilesCreated(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "FilesCreated")));
						else if("FilesAppended".equals(attrName))
							model.setFilesAppended(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "FilesAppended")));
						else if("FilesRenamed".equals(attrName))
							model.setFilesRenamed(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "FilesRenamed")));			
					}//NameNodeActivity
					else
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :"+attrName);
				}//Inner for
				//Calculating Capacity percentage 
				double capacityTotal = model.getCapacityTotal();
				// The percentages are recomputed after every kept bean, even one that set no
				// capacity fields; their inputs change only when the FSNamesystem bean is read, so
				// the final values are the same whatever order the beans arrive in.
				double capacityUsed = model.getCapacityUsed();
				double capacityRemaining = model.getCapacityRemaining();
				double capacityUsedPerc,capacityRemainingPcnt;
				try{
					// Used share is used divided by total times 100, so used 1.5 of total 5.0
					// gives 30.0; if either is zero or negative the field is left alone and keeps
					// its previous value, 0.0 unless it was set earlier.
					if(capacityUsed > 0 && capacityTotal > 0){
						capacityUsedPerc = (capacityUsed/capacityTotal)*100;
						model.setCapacityUsedPercentage(capacityUsedPerc);
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "calculated value of capacity used pct ("+capacityUsedPerc+") of capacity remaining ("+capacityUsed+") and Total capacity ("+capacityTotal+").");
					}
					// The remaining share follows the same rule, so remaining 3.5 of total 5.0
					// gives 70.0; each share is computed on its own, so the two need not add up to
					// 100.
					if(capacityRemaining > 0 && capacityTotal > 0){
						capacityRemainingPcnt = (capacityRemaining/capacityTotal)*100;
						model.setCapacityRemainingPercentage(capacityRemainingPcnt);
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "calculated value of capacity remaining pct ("+capacityRemainingPcnt+") of capacity used ("+capacityRemaining+") and Total capacity ("+capacityTotal+").");
					}//if
				}
				catch(ArithmeticException e){
					cmonLog.errorLog(className, "getAndSetModelData", "", "", "Unable to Set Capacity Metrics" +e);
				}
				// The same model object goes under the same key after each kept bean, so the entry
				// is overwritten with itself; if a later bean throws, the partly filled model is
				// already in the map, and if no bean matches, nothing is put.
				resultMap.put("Custom_Monitor", model);
			}//If
		}// Outer for
	}//method

	/**
	 * Replaces the previous-results map reference that the constructor stored.
	 */
	public void setPreviousResultMap(HashMap<String,Model> previousResultMap) {
	    this.previousResultMap = previousResultMap;
	}
}
