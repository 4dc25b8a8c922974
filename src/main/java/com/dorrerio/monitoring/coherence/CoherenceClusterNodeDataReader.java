/*
 * Finds every Coherence Node MBean and reads its network, buffer, memory and packet statistics
 * into a new ClusterNodeMbeanModel for each node. Each model goes into the caller's result map
 * under a key built from the node's Id followed by its role, machine, member and process names,
 * with an optional prefix. The map is cleared at the start of every call, so it reflects only the
 * latest pass. Any exception is logged with its stack trace and rethrown wrapped, and the map
 * keeps only the entries added before the failure.
 */
package com.dorrerio.monitoring.coherence;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class CoherenceClusterNodeDataReader implements MBeanDataReader{
    
    /**
     * Tag passed as the class argument to every cmonLog call.
     */
    private String className = "CoherenceClusterNodeDataReader";
    /**
     * This is the caller's own map, taken in the constructor. Puts and clears made here are
     * visible to the caller.
     */
    protected Map<String, Model> resultMap;
    public MBeanServerConnection mbServerConnection = null;
    private CmonLog cmonLog;
    private String strVectorSeparator=null;
    private String  vectorPrefix=null;
	
    /**
     * Keeps the references passed in. The MBean server is not contacted until getAndSetModelData
     * runs.
     */
    public CoherenceClusterNodeDataReader(Map<String, Model> resultMap, MBeanServerConnection mbServerConnection, CmonLog cmonLog, String vectorPrefix, String strVectorSeparator){
        this.cmonLog = cmonLog;
        this.resultMap = resultMap;
        this.mbServerConnection=mbServerConnection;
        this.vectorPrefix = vectorPrefix;
        this.strVectorSeparator = strVectorSeparator;
    }

    @Override
    public void getAndSetModelData() throws Exception{
        // Logged once per call when debugLevel is at least CmonLog.ERROR.
        if(cmonLog.debugLevel >= CmonLog.ERROR) cmonLog.debugLog(className, "getAndSetMbeanData", "", "", "Method" + " Started");
		
        MBeanAttributeInfo[] attributes;
        
        // These identity strings are declared outside the node loop and are never reset for each
        // node. A node whose MBean lacks one of them reuses the value read for the previous node.
        String processName = null;
        String id = null;
        String roleName = null;
        String machineName = null;
        String memberName = null;
        
        // Each numeric local is assigned just before its setter and serves only as a temporary.
        // The model holds the real values.
        int socketCount;
        int burstDelay;
        int bufferPublishSize;
        int burstCount;
        int cpuCount;
        int bufferReceiveSize;
        int memoryAvailable;
        int memoryMax;
        
        long packetsBundled;
        long packetsReceived;
        long packetsRepeated;
        long packetsResent;
        long packetsSent;
        
        // Rates and utilizations are read as float values for the model's float fields. The send
        // queue size holds a Utils.getIntValueFromObject result.
        float publisherPacketUtilization;
        float publisherSuccessRate;
        float receiverPacketUtilization;
        float receiverSuccessRate;
        int sendQueueSize;
        
        try{
            // Clearing happens inside the try, before the query, so stale entries from the
            // previous call are dropped even if the query then throws.
            resultMap.clear();
            // The wildcard matches Node MBeans carrying any further key properties, giving one
            // object name per node.
            ObjectName clusterNodeObject= new ObjectName("Coherence:type=Node,*");
            Set<ObjectName> objectNames = mbServerConnection.queryNames(clusterNodeObject, null);
            // Finding no nodes is treated as an error and leaves the map empty.
            if(objectNames.size() == 0) throw new Exception("No object name found for query Coherence:type=Node,*");
            
            for (ObjectName name : objectNames) {
                // Each node gets its own model
                ClusterNodeMbeanModel clusterNodeModel = new ClusterNodeMbeanModel();
                if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object name = "+name);
                // Only attributes declared in the MBean's info are fetched. Undeclared statistics
                // stay at the model's zero defaults.
                attributes = mbServerConnection.getMBeanInfo(name).getAttributes();
                
                for (int i = 0; i < attributes.length; i++){
                    String attName = attributes[i].getName();
                    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAndSetModelData", "", "", "Attribute name = "+attName);
                    // The identity attributes go into locals and never into the model, because
                    // they are used only to build the map key.
                    if(attName.equals("ProcessName"))
                        processName = (String) mbServerConnection.getAttribute(name, "ProcessName");
                    else if(attName.equals("Id"))
                        id = String.valueOf(mbServerConnection.getAttribute(name, "Id"));
                    else if(attName.equals("RoleName"))
                        roleName = (String) mbServerConnection.getAttribute(name, "RoleName");
                    else if(attName.equals("MachineName"))
                        machineName = (String) mbServerConnection.getAttribute(name, "MachineName");
                    else if(attName.equals("MemberName"))
                        memberName = (String) mbServerConnection.getAttribute(name, "MemberName");
                    
                    else if(attName.equals("SocketCount")){
                        // Int-valued settings and counts are converted with
                        // Utils.getIntValueFromObject and stored directly in the model.
                        socketCount = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "SocketCount"));
                        clusterNodeModel.setSocketCount(socketCount);
                    }
                    else if(attName.equals("BurstDelay")){
                        burstDelay = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "BurstDelay"));
                        clusterNodeModel.setBurstDelay(burstDelay);
                    }
                    else if(attName.equals("BufferPublishSize")){
                        bufferPublishSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "BufferPublishSize"));
                        clusterNodeModel.setBufferPublishSize(bufferPublishSize);
                    }
                    else if(attName.equals("BurstCount")){
                        burstCount = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "BurstCount"));
                        clusterNodeModel.setBurstCount(burstCount);
                    }
                    else if(attName.equals("CpuCount")){
                        cpuCount = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "CpuCount"));
                        clusterNodeModel.setCpuCount(cpuCount);
                    }
                    else if(attName.equals("BufferReceiveSize")){
                        bufferReceiveSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "BufferReceiveSize"));
                        clusterNodeModel.setBufferReceiveSize(bufferReceiveSize);
                    }
                    else if(attName.equals("MemoryAvailableMB")){
                        memoryAvailable = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "MemoryAvailableMB"));
                        clusterNodeModel.setMemoryAvailableMB(memoryAvailable);
                    }
                    else if(attName.equals("MemoryMaxMB")){
                        memoryMax = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "MemoryMaxMB"));
                        clusterNodeModel.setMemoryMaxMB(memoryMax);
                    }
                    else if(attName.equals("PacketsBundled")){
                        // Packet counters use the long conversion.
                        packetsBundled = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "PacketsBundled"));
                        clusterNodeModel.setPacketsBundled(packetsBundled);
                    }
                    else if(attName.equals("PacketsReceived")){
                        packetsReceived = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "PacketsReceived"));
                        clusterNodeModel.setPacketsReceived(packetsReceived);
                    }
                    else if(attName.equals("PacketsRepeated")){
                        packetsRepeated = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "PacketsRepeated"));
                        clusterNodeModel.setPacketsRepeated(packetsRepeated);
                    }
                    else if(attName.equals("PacketsResent")){
                        packetsResent = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "PacketsResent"));
                        clusterNodeModel.setPacketsResent(packetsResent);
                    }
                    else if(attName.equals("PacketsSent")){
                        packetsSent = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "PacketsSent"));
                        clusterNodeModel.setPacketsSent(packetsSent);
                    }
                    else if(attName.equals("PublisherPacketUtilization")){
                        // The double from Utils.getDoubleValueFromObject is narrowed to float to
                        // match the model, which keeps about seven significant digits.
                        publisherPacketUtilization = (float) Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "PublisherPacketUtilization"));
                        clusterNodeModel.setPublisherPacketUtilization(publisherPacketUtilization);
                    }
                    else if(attName.equals("PublisherSuccessRate")){
                        publisherSuccessRate = (float) Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "PublisherSuccessRate"));
                        clusterNodeModel.setPublisherSuccessRate(publisherSuccessRate);
                    }
                    else if(attName.equals("ReceiverPacketUtilization")){
                        receiverPacketUtilization = (float) Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "ReceiverPacketUtilization"));
                        clusterNodeModel.setReceiverPacketUtilization(receiverPacketUtilization);
                    }
                    else if(attName.equals("ReceiverSuccessRate")){
                        receiverSuccessRate = (float) Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "ReceiverSuccessRate"));
                        clusterNodeModel.setReceiverSuccessRate(receiverSuccessRate);
                    }
                    else if(attName.equals("SendQueueSize")){
                        // The send queue size uses the int conversion, unlike the rate and
                        // utilization fields above it.
                        sendQueueSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "SendQueueSize"));
                        clusterNodeModel.setSendQueueSize(sendQueueSize);
                    }
                }
                
                // The key is the Id, followed by each identity part that is not "N/A" in any case,
                // each preceded by "_", in the order role, machine, member, process. For example,
                // Id "3", role "CacheServer", machine "N/A", member "m1" and process "N/A" give
                // "3_CacheServer_m1". If a part has never been read, it is still null here, and
                // the equalsIgnoreCase call throws a NullPointerException that the catch below
                // wraps.
                String vector = id;
                if(!roleName.equalsIgnoreCase("N/A"))
                    vector += "_"+roleName;
                if(!machineName.equalsIgnoreCase("N/A"))
                    vector += "_"+machineName;
                if(!memberName.equalsIgnoreCase("N/A"))
                    vector += "_"+memberName;
                if(!processName.equalsIgnoreCase("N/A"))
                    vector += "_"+processName;
                
                // The prefix rule matches the cluster reader. With prefix "Prod" and separator
                // "|", the key above becomes "Prod|3_CacheServer_m1".
                if(vector != null && vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("NOPREFIX") && !vectorPrefix.equals(""))
                    vector = vectorPrefix + strVectorSeparator + vector;
                
                // The final key is logged only at CmonLog.INFO or above.
                if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector name = "+vector);
                // Two nodes that produce the same key leave only the later model in the map.
                resultMap.put(vector, clusterNodeModel);
            }
        }catch(Exception e){
            cmonLog.stackTraceLog(className, "getAndSetModelData", "", "", "Got exception while fetching data from mbean", e);
            // The wrapped message appends the caught exception's toString to the fixed text.
            throw new Exception("Got exception while fetching data from mbean"+e);
        }
    }
}
