/*
 * Parses cluster stats JSON into model objects, formats them as text data lines, and tracks which
 * vectors are new or gone. The input can be leader follower stats, per-node self stats or per-node
 * store stats. Each stats type has its own map from vector name to model. A vector name is built
 * from the optional prefix, the separator, the cluster name (leader stats only) and a node name
 * resolved through selfNodeIdNameMap. The call order is: initializemap for a type, then the
 * matching set method once or more, then printResult, which reads only the map for the statsType
 * given at construction. The caller's seqnVectorMap keeps numeric vector ids across cycles and is
 * updated here.
 */
package com.dorrerio.monitoring.etcd;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class EtcdDataReader{
	private CmonLog cmonLog = null;
	private String statsType;
	private final static String className="EtcdDataReader";
	/**
	 * Keys are node names and end up in vector names; values are the ids matched in
	 * getNodeNameFromSelfNodeInfoMap. Insertion order matters because setEachNodeStoreStats picks
	 * a key by position.
	 */
	private LinkedHashMap<String,String> selfNodeIdNameMap = null;
	/**
	 * The last model built by each set method; each call replaces it, and only the map entries are
	 * read when printing.
	 */
	private EtcdLeaderModel etcdLeaderModelObj= null;
	private EtcdSelfNodeModel etcdSelfNodeModelObj= null;
	private EtcdStoreModel etcdStoreModelObj=null;
	private String vecPrefix;
	private String strVectorSeparator;
	/**
	 * These three maps stay null until initializemap runs for their type, so a set method or
	 * printResult called earlier throws a NullPointerException.
	 */
	private HashMap<String,EtcdLeaderModel> etcdLeaderHashMapModel = null;
	private HashMap<String,EtcdSelfNodeModel> etcdSelfNodeHashMapModel =null;
	private HashMap<String,EtcdStoreModel> etcdStoreHashMapModel = null;
	/**
	 * Reused across printResult calls and returned as-is, so a list the caller kept from an
	 * earlier call is cleared and refilled by the next call.
	 */
	ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Vector names present in the current sample; only the keys matter, as the values are empty
	 * strings.
	 */
	Map<String,String> currentVecMap = new HashMap<String,String>();
	/**
	 * Owned by the caller and shared: printResult adds an id for every vector name it has not seen
	 * before.
	 */
	private HashMap<String,Integer> seqnVectorMap;
	private String clusterName;
	/**
	 * Next id for a new vector; it starts at zero for each instance and goes up by one per new
	 * name.
	 */
	private int vecSeqId;
	private CmonUtils cmonUtils = null;
	
	/**
	 * Only stores references and builds none of the model maps; initializemap must be called
	 * before any data is set or printed.
	 */
	public EtcdDataReader(CmonLog cmonLog ,String statsType,LinkedHashMap<String,String> selfNodeIdNameMap,String vecPrefix,String strVectorSeparator,HashMap<String,Integer> seqnVectorMap,String clusterName, CmonUtils cmonUtils)
	{
		this.cmonLog = cmonLog;
		this.statsType = statsType;
		this.selfNodeIdNameMap = selfNodeIdNameMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator = strVectorSeparator;
		this.seqnVectorMap = seqnVectorMap;
		this.clusterName = clusterName;
		this.cmonUtils = cmonUtils;
	}
	
	/**
	 * Replaces the map reference, so later name lookups and store index lookups use the new map.
	 */
	public void updateSelfNodeMap(LinkedHashMap<String,String> selfNodeIdNameMap)
	{
		this.selfNodeIdNameMap = selfNodeIdNameMap;
	}
	
	
	/**
	 * The pattern "###.###" keeps at most three fraction digits, with no trailing zeros and no
	 * grouping: 12.34567 gives "12.346" and 5.0 gives "5". Long counters are widened to double
	 * first. DecimalFormat built from a pattern uses the default locale's decimal symbol.
	 */
	public String fmtDouble(double d) {
		DecimalFormat df= new DecimalFormat("###.###");
		return df.format(d);
	}
	
	//Returns the node name for a node id found as key or as value in the self node map, empty if not found
	private String getNodeNameFromSelfNodeInfoMap(String nodeId)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getNodeNameFromSelfNodeInfoMap", "", "", "method called to get Node Name For Node Id = "+nodeId);
		String ipAddress = "";
		try{

			// A key is already a node name, so it is returned unchanged.
			if(selfNodeIdNameMap.containsKey(nodeId))
			{
				return nodeId;
			}
			
			// Otherwise the values are scanned in insertion order, and the first entry whose value
			// equals the id gives the name.
			for(Map.Entry<String, String> entry :selfNodeIdNameMap.entrySet()) {

				String Value = entry.getValue();
				if(Value != null && Value.equals(nodeId))
					return entry.getKey();
			}	  
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getNodeNameFromSelfNodeInfoMap", "", "", "Exception in getting node info ",e);
		}
		// The empty string is returned both when nothing matches and when an exception occurs;
		// callers treat "" as not found.
		return ipAddress;
	}

	//This will execute when stats type is leader for etcd
	public void setLeaderStats(JSONObject jsonMapObject)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setLeaderStats", "", "", "Method called to get leader stats and set into the models");
		
		Iterator<?> keys;
		try{
			String vecName = null;
			JSONObject innerObuser = null;
			JSONObject innerObjFollowers = null;
			JSONObject counts = null;
			JSONObject latency = null ;
			String nodeName;
			// each follower node id is a key of the "followers" object
			innerObjFollowers = (JSONObject) jsonMapObject.get("followers");
			// Raw Set of the follower ids; each one is resolved to a node name before any stats
			// are read.
			Set hopeToHave = innerObjFollowers.keySet();
			keys = hopeToHave.iterator();
			while( keys.hasNext() )
			{
				Object followerId = keys.next();
				nodeName = getNodeNameFromSelfNodeInfoMap(followerId.toString());
				// Followers that cannot be mapped to a node name get no model and produce no data
				// line.
				if(nodeName.equals(""))
				{
					continue;
				}
				etcdLeaderModelObj = new EtcdLeaderModel();
				// With prefix "etcd", separator "~", cluster "c1" and node "n1" the name is
				// "etcd~c1~n1"; with an empty or null prefix it is "c1~n1". Self and store vector
				// names leave out the cluster name.
				if(vecPrefix!=null && !vecPrefix.equals(""))
					vecName = vecPrefix + strVectorSeparator + clusterName + strVectorSeparator +nodeName;
				else 
					vecName = clusterName + strVectorSeparator +nodeName;
				
				// Each follower object must hold "counts" and "latency" objects; if one is
				// missing, the NullPointerException ends the loop in the catch below.
				innerObuser = (JSONObject) innerObjFollowers.get(followerId);
				counts = (JSONObject) innerObuser.get("counts");
				latency = (JSONObject) innerObuser.get("latency");
				
				// Going through toString lets a numeric or string JSON value be parsed, but a
				// value such as "3.0" throws NumberFormatException for parseLong.
				etcdLeaderModelObj.setRpcRequestFailCount(Long.parseLong(counts.get("fail").toString()));
				if(cmonLog.debugLevel >= 4 )
					cmonLog.debugLog(className, "setLeaderStats", "", "", "setting rpc request fail count = "+ Long.parseLong(counts.get("fail").toString()));
								
				etcdLeaderModelObj.setRpcRequestSuccessCount(Long.parseLong(counts.get("success").toString()));
				if(cmonLog.debugLevel >= 4 )
					cmonLog.debugLog(className, "setLeaderStats", "", "", "setting rpc request success count = "+Long.parseLong(counts.get("success").toString()));
				
				
				// Only the average latency is kept, as a double.
				etcdLeaderModelObj.setLatency(Double.parseDouble(latency.get("average").toString()));
				if(cmonLog.debugLevel >= 4 )
					cmonLog.debugLog(className, "setLeaderStats", "", "", "setting latency = "+ latency.get("average").toString());
				
				// A follower that maps to an existing vector name replaces the earlier model.
				etcdLeaderHashMapModel.put(vecName,etcdLeaderModelObj);
			}
		}catch(Exception e)
		{
			// Any failure stops the whole loop: followers already stored stay in the map, and the
			// rest of the sample is lost.
			cmonLog.errorLog(className, "setLeaderStats", "", "", "Exception in parsing json and setting data into model is = " + e);
		}
	}

	//Builds the data lines for the current stats type, adding the delete vector message if any
	public ArrayList<String> printResult()
	{
		if(cmonLog.debugLevel >= 1)
			cmonLog.debugLog(className, "printResult", "", "", "Method Started");
		// Both collections are cleared first so this sample's lines and names do not mix with the
		// previous call's.
		dataList.clear();
		currentVecMap.clear();
		String key = null;
		
		// The branch follows the statsType field fixed at construction; any value other than
		// "leader" or "self" prints the store map.
		if(statsType.equals("leader"))
		{
			if(cmonLog.debugLevel >= 3)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = " + statsType + "Where current model is " + etcdLeaderModelObj);
			
			for(Iterator<String> itr = etcdLeaderHashMapModel.keySet().iterator(); itr.hasNext();) 
			{
				key = itr.next();
				
				// Marks the vector as present in this sample so it is not reported as deleted.
				if(currentVecMap.get(key) == null) currentVecMap.put(key,"");
				
				// A first-seen vector gets the next id and a header line "id:name|values". For
				// example, "etcd~c1~n1" with vecSeqId 0 gives "0:etcd~c1~n1|120 3 1.5", and
				// vecSeqId becomes 1. Later samples for that name print only "0|...".
				if(seqnVectorMap.get(key) == null)
				{
					seqnVectorMap.put(key, vecSeqId++);

					// Field order is success count, fail count, then average latency, separated by
					// single spaces and ended by a newline.
					dataList.add(seqnVectorMap.get(key) + ":" + key + "|"
							+ fmtDouble(etcdLeaderHashMapModel.get(key).getRpcRequestSuccessCount()) + " "+ fmtDouble(etcdLeaderHashMapModel.get(key).getRpcRequestFailCount()) +" "+ fmtDouble(etcdLeaderHashMapModel.get(key).getLatency()) + "\n");
				}
				else
					dataList.add(seqnVectorMap.get(key) + "|"
							+ fmtDouble(etcdLeaderHashMapModel.get(key).getRpcRequestSuccessCount()) + " "+ fmtDouble(etcdLeaderHashMapModel.get(key).getRpcRequestFailCount()) +" "+ fmtDouble(etcdLeaderHashMapModel.get(key).getLatency()) +"\n");
			}
		}
		else if(statsType.equals("self"))
		{
			if(cmonLog.debugLevel >= 3)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = " + statsType + "Where current model is " + etcdLeaderModelObj);
			
			// HashMap iteration order is not defined, so the order of the lines can change from
			// one call to the next.
			for(Iterator<String> itr = etcdSelfNodeHashMapModel.keySet().iterator(); itr.hasNext();) 
			{
				key = itr.next();
				
				if(currentVecMap.get(key) == null) currentVecMap.put(key,"");

				if(seqnVectorMap.get(key) == null)
				{
					seqnVectorMap.put(key, vecSeqId++);
					
					// Six fields: append requests received and sent, receive and send package
					// rates, then receive and send bandwidth. A follower model has only the
					// receive values set, and other states have only the send values, so the rest
					// print whatever the model holds by default.
					dataList.add(seqnVectorMap.get(key) + ":" + key + "|"
							+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getNumberOfAppendRequestReceived()) + " "+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getNumberOfAppendRequestSend()) +" "+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getPacketReceivingRate()) + " "+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getPacketSendingRate()) + " "+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getBandwidthReceivedKbps()) + " "+fmtDouble(etcdSelfNodeHashMapModel.get(key).getBandwidthSendKbps())+"\n");
				}
				else
					dataList.add(seqnVectorMap.get(key) + "|"
							+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getNumberOfAppendRequestReceived()) + " "+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getNumberOfAppendRequestSend()) +" "+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getPacketReceivingRate()) + " "+  fmtDouble(etcdSelfNodeHashMapModel.get(key).getPacketSendingRate())+" "+ fmtDouble(etcdSelfNodeHashMapModel.get(key).getBandwidthReceivedKbps())+" "+fmtDouble(etcdSelfNodeHashMapModel.get(key).getBandwidthSendKbps())+"\n");
			}
		}
		else
		{
			// Store lines carry fifteen values, in the order of the getters below; the header and
			// plain forms use the same order.
			for(Iterator<String> itr = etcdStoreHashMapModel.keySet().iterator(); itr.hasNext();) 
			{

				key = itr.next();
				
				if(currentVecMap.get(key) == null) currentVecMap.put(key,"");
				
				if(seqnVectorMap.get(key) == null)
				{
					seqnVectorMap.put(key, vecSeqId++);
					
					dataList.add(seqnVectorMap.get(key) + ":" + key + "|"
							+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToGetKey()) + " "+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfReuestFailToGetKey()) +" "+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToSetKey()) + " "+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfReuestFailToSetKey()) + " "+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToDeleteKey()) + " "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToDeleteKey()) + " "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToUpdateKey())+" "+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToUpdateKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToCreateKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToCreateKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfExpiredKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestSucssToCompareAndSwapKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToCompareAndSwapKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestSucssToCompareAndDeleteKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToCompareAndDeleteKey())+"\n");
				}
				else
					dataList.add(seqnVectorMap.get(key) + "|"
							+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToGetKey()) + " "+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfReuestFailToGetKey()) +" "+ fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToSetKey()) + " "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfReuestFailToSetKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToDeleteKey()) + " "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToDeleteKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToUpdateKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToUpdateKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestToCreateKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToCreateKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfExpiredKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestSucssToCompareAndSwapKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToCompareAndSwapKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestSucssToCompareAndDeleteKey())+" "+fmtDouble(etcdStoreHashMapModel.get(key).getNumberOfRequestFailToCompareAndDeleteKey())+"\n");
			}
		}
		
		// Passes the id map and this sample's names to the utility; a non-empty result is added as
		// the last line of the output.
		String message = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap, currentVecMap);
		if(!message.equals(""))
		{
			if(cmonLog.debugLevel >= 3)
				cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + message);
			dataList.add(message);
		}
		
		// Returns the dataList field itself, not a copy.
		return dataList;
	}

	// parses the self stats of one node and stores them in the self node model map
	public void setEachNodeInternalStats(JSONObject jsonMapObject)
	{
		if(cmonLog.debugLevel >= 1)
			cmonLog.debugLog(className, "setEachNodeInternalStats", "","", "Method called to get Each node stats.");
		try{
			String state;
			etcdSelfNodeModelObj = new EtcdSelfNodeModel();
			String selfNodeId = "";
			String selfNodeName = "";
			String vecName = null;
			
			
			// "id" is used when present and "name" otherwise; a non-string value makes the cast
			// throw, which is caught below.
			if(jsonMapObject.containsKey("id"))
				selfNodeId = (String) jsonMapObject.get("id");
			else
				selfNodeId = (String) jsonMapObject.get("name");
			// The result is not checked for "", so an unknown node gives a vector name of just the
			// prefix and separator, or an empty name.
			selfNodeName = getNodeNameFromSelfNodeInfoMap(selfNodeId);

			// Here the name is only prefix and node name, without the cluster name used for leader
			// vectors.
			if(vecPrefix!=null && !vecPrefix.equals(""))
				vecName = vecPrefix +  strVectorSeparator  +selfNodeName;
			else 
				vecName = selfNodeName;

			// A missing "state" leaves null, and the toLowerCase call below then throws into the
			// catch, so nothing is stored.
			state = (String) jsonMapObject.get("state");
			
			String recvAppendRequestCnt = jsonMapObject.get("recvAppendRequestCnt").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeInternalStats", "", "", "recvAppendRequestCnt for Vector" + vecName +"is  = "+recvAppendRequestCnt);

			etcdSelfNodeModelObj.setNumberOfAppendRequestReceived(Double.parseDouble(recvAppendRequestCnt.toString()));
			
			String sendAppendRequestCnt = jsonMapObject.get("sendAppendRequestCnt").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeInternalStats", "", "", "sendAppendRequestCnt for Vector" + vecName +"is  = "+sendAppendRequestCnt);
			
			etcdSelfNodeModelObj.setNumberOfAppendRequestSend(Double.parseDouble(sendAppendRequestCnt.toString()));
			
			
			// The match ignores case and looks only at the ending, so "StateFollower" takes the
			// receive branch, while "StateLeader" or any other state reads the send rates.
			if(state.toLowerCase().endsWith("follower"))
			{
				String recvPkgRate = jsonMapObject.get("recvPkgRate").toString();
				if(cmonLog.debugLevel >= 4 )
					cmonLog.debugLog(className, "setEachNodeInternalStats", "", "", "recvPkgRate for Vector" + vecName +"is  = "+recvPkgRate);
				etcdSelfNodeModelObj.setPacketReceivingRate(Double.parseDouble(recvPkgRate.toString()));

				String recvBandwidthRate = jsonMapObject.get("recvBandwidthRate").toString();
				if(cmonLog.debugLevel >= 4 )
					cmonLog.debugLog(className, "setEachNodeInternalStats", "", "", "recvBandwidthRate for Vector" + vecName +"is  = "+Double.parseDouble(recvBandwidthRate.toString())/128);
				// Bytes per second times 8 bits over 1024 is the same as dividing by 128, so
				// 256000 becomes 2000.
				etcdSelfNodeModelObj.setBandwidthReceivedKbps(Double.parseDouble(recvBandwidthRate.toString())/128); // convert from bytes to kbps
			}
			else
			{
				String sendPkgRate = jsonMapObject.get("sendPkgRate").toString();
				if(cmonLog.debugLevel >= 4 )
					cmonLog.debugLog(className, "setEachNodeInternalStats", "", "", "sendPkgRate for Vector" + vecName +"is  = "+sendPkgRate);
				etcdSelfNodeModelObj.setPacketSendingRate(Double.parseDouble(sendPkgRate.toString()));

				String sendBandwidthRate = jsonMapObject.get("sendBandwidthRate").toString();
				if(cmonLog.debugLevel >= 4 )
					cmonLog.debugLog(className, "setEachNodeInternalStats", "", "", "sendBandwidthRate for Vector" + vecName +"is  = "+Double.parseDouble(sendBandwidthRate.toString())/128);
				etcdSelfNodeModelObj.setBandwidthSendKbps(Double.parseDouble(sendBandwidthRate.toString())/128);
			}
			// Stored under the vector name; a second call for the same node in a cycle replaces
			// the first model.
			etcdSelfNodeHashMapModel.put(vecName,etcdSelfNodeModelObj);
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, "setEachNodeInternalStats", "", "", " Exception in parsing json and setting data into the model = "+e.getMessage());
		}
	}

	//parses the store stats of one node; the vector is named after the node at the given index of the self node map
	public void setEachNodeStoreStats(JSONObject jsonMapObject,int index)
	{
		if(cmonLog.debugLevel >= 1)
			cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "Method called to get and set each node store data");
		try{
			
			etcdStoreModelObj = new EtcdStoreModel();
			String nodeName = "";
			String vecName = null;
			// The key set is copied to a list in insertion order and indexed. With keys n1, n2,
			// n3, index 1, prefix "etcd" and separator "~", the name is "etcd~n2". An index out of
			// range throws IndexOutOfBoundsException, which is caught, and nothing is stored.
			if(vecPrefix!=null && !vecPrefix.equals(""))
				vecName = vecPrefix + strVectorSeparator + new ArrayList<String>(selfNodeIdNameMap.keySet()).get(index);
			else
				vecName = new ArrayList<String>(selfNodeIdNameMap.keySet()).get(index);

			// Each counter is read through toString and parseDouble; a missing key throws a
			// NullPointerException and drops the whole node.
			String getsSuccess = jsonMapObject.get("getsSuccess").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestToGetKey for Vector" + vecName +"is  = "+getsSuccess);
			etcdStoreModelObj.setNumberOfRequestToGetKey(Double.parseDouble(getsSuccess.toString()));
			
			String getsFail = jsonMapObject.get("getsFail").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfReuestFailToGetKey for Vector" + vecName +"is  = "+getsFail);
			etcdStoreModelObj.setNumberOfReuestFailToGetKey(Double.parseDouble(getsFail.toString()));
			
			String setsSuccess = jsonMapObject.get("setsSuccess").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestToSetKey for Vector" + vecName +"is  = "+setsSuccess);
			etcdStoreModelObj.setNumberOfRequestToSetKey(Double.parseDouble(setsSuccess.toString()));
			
			String setsFail = jsonMapObject.get("setsFail").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfReuestFailToSetKey for Vector" + vecName +"is  = "+setsFail);
			etcdStoreModelObj.setNumberOfReuestFailToSetKey(Double.parseDouble(setsFail.toString()));
			
			String deleteSuccess = jsonMapObject.get("deleteSuccess").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestToDeleteKey for Vector" + vecName +"is  = "+deleteSuccess);
			etcdStoreModelObj.setNumberOfRequestToDeleteKey(Double.parseDouble(deleteSuccess.toString()));
			
			String deleteFail = jsonMapObject.get("deleteFail").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestFailToDeleteKey for Vector" + vecName +"is  = "+deleteFail);
			
			etcdStoreModelObj.setNumberOfRequestFailToDeleteKey(Double.parseDouble(deleteFail.toString()));
			
			String updateSuccess = jsonMapObject.get("updateSuccess").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestToUpdateKey for Vector" + vecName +"is  = "+updateSuccess);
			etcdStoreModelObj.setNumberOfRequestToUpdateKey(Double.parseDouble(updateSuccess.toString()));
			
			String updateFail = jsonMapObject.get("updateFail").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestFailToUpdateKey for Vector" + vecName +"is  = "+updateFail);
			etcdStoreModelObj.setNumberOfRequestFailToUpdateKey(Double.parseDouble(updateFail.toString()));
			
			String createSuccess = jsonMapObject.get("createSuccess").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestToCreateKey for Vector" + vecName +"is  = "+createSuccess);
			etcdStoreModelObj.setNumberOfRequestToCreateKey(Double.parseDouble(createSuccess.toString()));
			
			String createFail = jsonMapObject.get("createFail").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestFailToCreateKey for Vector" + vecName +"is  = "+createFail);
			etcdStoreModelObj.setNumberOfRequestFailToCreateKey(Double.parseDouble(createFail.toString()));
			
			String expireCount = jsonMapObject.get("expireCount").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfExpiredKey for Vector" + vecName +"is  = "+expireCount);
			etcdStoreModelObj.setNumberOfExpiredKey(Double.parseDouble(expireCount.toString()));
			
			// Swap fail is read before swap success, but each goes to its own setter, so read
			// order does not affect the output order.
			String compareAndSwapFail = jsonMapObject.get("compareAndSwapFail").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestFailToCompareAndSwapKey for Vector" + vecName +"is  = "+compareAndSwapFail);
			etcdStoreModelObj.setNumberOfRequestFailToCompareAndSwapKey(Double.parseDouble(compareAndSwapFail.toString()));
			
			String compareAndSwapSuccess = jsonMapObject.get("compareAndSwapSuccess").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestSucssToCompareAndSwapKey for Vector" + vecName +"is  = "+compareAndSwapSuccess);
			etcdStoreModelObj.setNumberOfRequestSucssToCompareAndSwapKey(Double.parseDouble(compareAndSwapSuccess.toString()));
			
			String compareAndDeleteSuccess = jsonMapObject.get("compareAndDeleteSuccess").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestSucssToCompareAndDeleteKey for Vector" + vecName +"is  = "+compareAndDeleteSuccess);
			etcdStoreModelObj.setNumberOfRequestSucssToCompareAndDeleteKey(Double.parseDouble(compareAndDeleteSuccess.toString()));
			
			String compareAndDeleteFail = jsonMapObject.get("compareAndDeleteFail").toString();
			if(cmonLog.debugLevel >= 4 )
				cmonLog.debugLog(className, "setEachNodeStoreStats", "", "", "numberOfRequestFailToCompareAndDeleteKey for Vector" + vecName +"is  = "+compareAndDeleteFail);
			etcdStoreModelObj.setNumberOfRequestFailToCompareAndDeleteKey(Double.parseDouble(compareAndDeleteFail.toString()));
			
			// The model is stored only after all fifteen values parse, so a node never holds a
			// partly filled store model.
			etcdStoreHashMapModel.put(vecName,etcdStoreModelObj);
		}catch(Exception e)
		{
			cmonLog.errorLog(className, "setEachNodeStoreStats", "", "", "Exception in Parsing json and setting data into Model" + e);
		}
	}

	//creates or clears the model map for the given stats type
	public void initializemap(String statsType)
	{
		// The parameter hides the statsType field, so this can set up a map for a type other than
		// the one printResult will read.
		if(statsType.equals("leader"))
		{
			// Clearing rather than replacing keeps the same map object; vectors missing from the
			// new sample are then absent from currentVecMap, which is what lets the delete message
			// report them.
			if(etcdLeaderHashMapModel == null)
				etcdLeaderHashMapModel = new HashMap<String,EtcdLeaderModel>();
			else
				etcdLeaderHashMapModel.clear();
		}
		else if(statsType.equals("self"))
		{
			if(etcdSelfNodeHashMapModel == null)
				etcdSelfNodeHashMapModel = new HashMap<String,EtcdSelfNodeModel>();
			else
				etcdSelfNodeHashMapModel.clear();
		}
		else
		{
			if(etcdStoreHashMapModel == null)
				etcdStoreHashMapModel = new HashMap<String,EtcdStoreModel>();
			else
				etcdStoreHashMapModel.clear();
		}
	}
}
