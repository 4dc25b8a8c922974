/*
 * Polls one SNMP target for a configured set of OIDs and turns the result into lines sent through
 * the owning cm_snmp_monitor object. call chooses a table walk (getTable) when the OID
 * configuration names a table, and a single GET (getGet) otherwise. Both build an SnmpDataModel by
 * passing every configured metric, subject and tag, in that order, through setDataSub with a
 * running index into the returned bindings. setDataSub applies defaults and optional value
 * mappings through fetchValueByRegex or fetchValueByOperation. The monitor's seqMap, seqId and
 * currVecMap are shared state: a vector name seen for the first time gets the next sequence id and
 * a full line, and later sightings get only a metrics line.
 */
package com.dorrerio.monitoring.snmp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import java.io.DataOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpMetricFetcher implements Callable<Boolean> {
	
  /**
   * Tag passed as the class name to every log call.
   */
  public String className = "SNMPMetricFetcher";
	private SnmpOIDConfiguration snmpConfig;
	private SnmpProperties properties;
	private SnmpConInfo snmpConInfo;
	private CmonLog cmonLog;
	private cm_snmp_monitor cm_snmp_monitorObj;
	
	private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	
	/**
	 * Stores the collaborators and reads the OID configuration from the monitor object once, at
	 * this point.
	 */
	public SnmpMetricFetcher(cm_snmp_monitor cm_snmp_monitorObj, SnmpProperties properties, SnmpConInfo snmpConInfo, CmonLog cmonLog, DataOutputStream outToClient, MonitorExecutor executor) {
		this.cm_snmp_monitorObj = cm_snmp_monitorObj;
		this.cmonLog = cmonLog;
		this.snmpConfig = cm_snmp_monitorObj.getSnmpConfig();
	  this.properties = properties;
		this.snmpConInfo = snmpConInfo;
		this.executor = executor;
	  this.outToClient = outToClient;
	}

	/**
	 * Returns false when the chosen fetch reports failure or throws; the exception is logged
	 * rather than rethrown, so callers see only the Boolean.
	 */
	@Override
	public Boolean call() throws Exception {
	  try {
      // A non-null table setting selects the row walk; otherwise the prepared PDU is sent as one
      // GET.
      if(snmpConfig.getTable() != null) {
        if(!getTable())
          return false;
      } else if(!getGet())
        return false;
		} catch (Exception e) {
			cmonLog.errorLog(className, "call", "", "Caught excpetion in call method", e.toString());
		  return false;
		}
		
		return true;
	} 


 /**
  * Walks the configured columns as a table and emits one line per row. It returns false only when
  * an exception escapes, so rows that came back as error events are skipped and still count as
  * success.
  */
 public boolean getTable() {
    final String method = "getTable";
    
    try {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, method, "", "", "Method called ");
      
      TableUtils tutils = null;
      
      // SNMPv1 has no GETBULK, so the bulk PDU factory is used only for other versions; the
      // SnmpProperties default of 1 equals SnmpConstants.version2c and so uses GETBULK.
      if(properties.getVersion() == SnmpConstants.version1)  
        tutils = new TableUtils(snmpConInfo.getSnmpTransport(), new DefaultPDUFactory());
      else
        tutils = new TableUtils(snmpConInfo.getSnmpTransport(), new DefaultPDUFactory(PDU.GETBULK));
      
      // Lets up to 500 columns go into one request PDU.
      tutils.setMaxNumColumnsPerPDU(500);

      // Null lower and upper bounds ask for every row of the table.
      List<TableEvent> snmpTableResponse = tutils.getTable(snmpConInfo.getTarget(), properties.getOids(), null, null);
      
      try {
        // Pauses the polling thread for two seconds after the walk; an interrupt is only logged,
        // and processing goes on.
        Thread.sleep(2000);
      } catch (InterruptedException e1) {
          cmonLog.errorLog(className, method, "", "error in sleep", e1.toString());
      }
      
      TableEvent event;
      VariableBinding colBindings[];
      
      // Position in a row's bindings, advanced once per metric, then subject, then tag, so the
      // requested columns must be ordered the same way. Example: 3 metrics, 1 subject and 2 tags
      // read columns 0–2, 3 and 4–5.
      int dataIndex = 0;
      
      for (Iterator<TableEvent> iterator = snmpTableResponse.iterator(); iterator.hasNext();) {
        event = iterator.next();
        
        // A row event that reports an error is logged at INFO and dropped; the walk continues with
        // the next event.
        if(event.isError()){
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "getTable", "", "", "May be machine down/snmp Agent not installed on host" + snmpConInfo.getHost() + ", Msg = " + event.getErrorMessage());
          continue;
        }else{
          
          SnmpDataModel snmpDataModelObj = new SnmpDataModel();
          
          colBindings = event.getColumns();
          
          // Reset per row so that every row starts reading at column 0.
          dataIndex = 0;
          for(int i=0; i < snmpConfig.getMetrics().size(); i++){

            // Type 2 metrics write a literal "0" without reading a binding, but they still use up
            // a column position, which keeps later indexes aligned.
            if(snmpConfig.getMetrics().get(i).getType() == 2){
              snmpDataModelObj.addMetricBuild("0");
            }else
              setDataSub(colBindings, snmpConfig.getMetrics().get(i), (byte) 0, snmpDataModelObj, dataIndex);
            
            dataIndex++;
          }
          
          // With no subjects configured, the vector name is built here from enterprise>host name,
          // the device IP when enabled, and the serial number for "interface" stats; when subjects
          // exist, setDataSub builds the prefix on the first subject.
          if(snmpConfig.getSubjects() == null || snmpConfig.getSubjects().size() == 0){
            if(properties.getEnterprisename() != null)
              snmpDataModelObj.addVecDataBuild(properties.getEnterprisename() + ">" + snmpConInfo.getHostName() , false);
            else
              snmpDataModelObj.addVecDataBuild(snmpConInfo.getHostName(), false);
            
            if(properties.isDeviceIPPartOfSubject())
              snmpDataModelObj.addVecDataBuild(snmpConInfo.getHost(), false);
            
            if(properties.getStatsType().equals("interface"))
              snmpDataModelObj.addVecDataBuild(snmpConInfo.getSerialNum(), true);
          }
          
          if(snmpConfig.getSubjects() != null){
            for(int i=0; i < snmpConfig.getSubjects().size(); i++){
              setDataSub(colBindings, snmpConfig.getSubjects().get(i), (byte) 1, snmpDataModelObj, dataIndex);
              dataIndex++;
            }
          }
          
          if(snmpConfig.getTags() != null){
            for(int i=0; i < snmpConfig.getTags().size(); i++){
              setDataSub(colBindings, snmpConfig.getTags().get(i), (byte) 2, snmpDataModelObj, dataIndex);
              dataIndex++;
            }
          }
          
          // Tags are serialized only when at least one was collected, and the JSON passes through
          // replace before it is stored.
          if(snmpDataModelObj.getTagsMap().size() > 0)
            snmpDataModelObj.setTagsBuild(replace(gson.toJson(snmpDataModelObj.getTagsMap())));
          
          // Records this vector name as seen in the current poll.
          cm_snmp_monitorObj.currVecMap.put(snmpDataModelObj.getVecDataBuild(), "");
          
          //if first time then send USV
          if(cm_snmp_monitorObj.seqMap.get(snmpDataModelObj.getVecDataBuild()) == null){
            // The post-increment stores the current seqId and then advances it, so with seqId 7
            // this vector gets 7 and the next new one gets 8. The first line uses ':' with the
            // full printResult, and later polls of the same vector send 'id|metrics'.
            cm_snmp_monitorObj.seqMap.put(snmpDataModelObj.getVecDataBuild(), cm_snmp_monitorObj.seqId ++);
            cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModelObj.getVecDataBuild()) + ":" + snmpDataModelObj.printResult() + "\n");
          }else
            cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModelObj.getVecDataBuild()) + "|" + snmpDataModelObj.getMetricBuild() + "\n");
        }
      }//end of for
      
    }catch (Exception e) {
      // Any exception ends the walk for all remaining rows and reports failure.
      cmonLog.stackTraceLog(className, method,"", "", "Exception in GET Table  := ", e);
      return false;
    }
    
    return true;
  }

 
  // mode: 0 = metric, 1 = subject, 2 = tag
  private void setDataSub(Object data, SnmpOIDConfiguration.OIDInfo subject, byte mode, SnmpDataModel snmpDataModelObj, int dataIndex) {

    // Reads the binding at dataIndex from either a table row (VariableBinding array) or a response
    // PDU and falls back to the OID's default. It optionally maps the value, then appends it as a
    // metric (mode 0), a vector-name part (mode 1) or a tag (mode 2).
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "Set Data Sub", "", "", "Method called Mode = "+ mode +", OID = " + subject.getOID());

    String val;
    try {

      VariableBinding varBind;
      // An index past the end of the row or PDU throws and lands in the catch below.
      if(data instanceof VariableBinding[])
        varBind = ((VariableBinding[])data)[dataIndex];
      else
        varBind = ((PDU)data).get(dataIndex);

      // The configured default stands unless the binding exists, is no no-such-object or
      // no-such-instance marker, and its value string is non-empty.
      val = subject.getDefVal();

      if (varBind != null && !varBind.isException() && !varBind.toValueString().equals(""))
        val = varBind.toValueString();
      
      
      // Only the first subject, found by the vector name still being empty, adds the host prefix;
      // later subjects just append their value.
      if(mode == 1 && snmpDataModelObj.getVecDataBuild().length() == 0){
        
        if(properties.getEnterprisename() != null)
          snmpDataModelObj.addVecDataBuild(properties.getEnterprisename() + ">" + snmpConInfo.getHostName() , true);
        else
          snmpDataModelObj.addVecDataBuild(snmpConInfo.getHostName(), true);
        
        // MergeHostIp 0 adds the device IP as an unmerged part, 2 adds it merged, and 1 or any
        // other value leaves it out.
        if(properties.isDeviceIPPartOfSubject() && properties.getMergeHostIp() != 1) {
          if(properties.getMergeHostIp() == 0){
            snmpDataModelObj.addVecDataBuild(snmpConInfo.getHost(), false);
          }else if(properties.getMergeHostIp() == 2){
            snmpDataModelObj.addVecDataBuild(snmpConInfo.getHost(), true);
          }
        }
        
        if(properties.getStatsType().equals("interface"))
          snmpDataModelObj.addVecDataBuild(snmpConInfo.getSerialNum(), true);
      }
      
      // Mode 1 applies regex patterns, and any other positive mode uses string comparisons. A
      // value that matches no pattern is replaced by the mapping's default, not kept.
      if(subject.getPatternDataMapping() != null && subject.getPatternDataMapping().getMode() > 0){
        if(subject.getPatternDataMapping().getMode() == 1)
          val = fetchValueByRegex(subject.getPatternDataMapping(), val);
        else
          val = fetchValueByOperation(subject.getPatternDataMapping(), val);
      }
      
      //only in subject we support merge
      if(mode == 2)
        snmpDataModelObj.addTagsInMap(Utils.encode(subject.getName()), Utils.encode(val));
      
      if(mode == 0)
        snmpDataModelObj.addMetricBuild(val);
      
      if(mode == 1)
        snmpDataModelObj.addVecDataBuild(val, subject.isMerge());
      
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "Set Data Sub", "", "", "mode = " + mode + ", OID = " + subject.getOID() + ", val = " + val);
      }
      
    } catch (Exception e) {
      
      if(cmonLog.debugLevel >= CmonLog.INFO){
        cmonLog.errorLog(className, "setDataSub", "",
            " ", "Error in getting data for OID " + subject.getOID() + ", " + e.toString());
      }
      
      // On failure, metrics and subjects get the OID default so the line keeps its shape, while
      // tags get nothing; the error is logged only at INFO or above.
      if(mode == 0)
        snmpDataModelObj.addMetricBuild(subject.getDefVal());
      
      if(mode == 1)
        snmpDataModelObj.addVecDataBuild(subject.getDefVal(), subject.isMerge());
    }
  
  }

  /**
   * Returns the result of the first pattern, in list order, that finds a match in val. A pick
   * index above 0 returns that capture group; otherwise the pattern's updated value is returned.
   * Example: pattern "(\d+)%" with pick index 1 on "CPU 75%" yields "75". A pick index beyond the
   * group count is logged and the next pattern is tried. No match, or a null val, gives the
   * mapping's default.
   */
  private String fetchValueByRegex(SnmpOIDConfiguration.PatternDataMapping patternDataMapping, String val) {
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "fetchValueByRegex", "", "", "Method called ");
    
    try{
      Matcher m;
      //patternDataMapping.getPatternMappingList(): this list contains all the patterns and its corresponding update values
      for(SnmpOIDConfiguration.PatternMapping pm : patternDataMapping.getPatternMappingList()){

        //compile regex it is first time only
        if(pm.getPattern() == null) pm.setPattern(Pattern.compile(pm.getpValue()));
        
        m = pm.getPattern().matcher(val);
        if (m.find()) {
          //if user has not given Pick index then just return updated value else return the picked group
          if(pm.getPickIndex() <= 0)
            return pm.getUpdatedValue();
          else{
            //pick index may not exist in the pattern
            try{
              return m.group(pm.getPickIndex());
            }catch (Exception e) {
              cmonLog.errorLog(className, "fetchValueByRegex", "", "Caught excpetion in fetchValueByRegex val " + val, e.toString());
            }
          }
        }
      }
    }catch (Exception e) {
      cmonLog.errorLog(className, "fetchValueByRegex", "", " excpetion in fetchValueByRegex method", e.toString());
    }
    
    //return default value
    return patternDataMapping.getDefVal();
  }
  
  /**
   * Compares val with each pattern value in list order (mode 2: case-insensitive equality; 3:
   * prefix; 4: substring) and returns the updated value of the first hit. Example: mode 3 with
   * pattern "eth" maps both "eth0" and "eth1" to one updated value. Any other mode, no hit, or a
   * null val gives the mapping's default.
   */
  private String fetchValueByOperation(SnmpOIDConfiguration.PatternDataMapping patternDataMapping, String val) {
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "fetchValueByOperation", "", "", "Method called ");
    
    try{
      for(SnmpOIDConfiguration.PatternMapping pm : patternDataMapping.getPatternMappingList()){
        if(patternDataMapping.getMode() == 2){
          if(val.equalsIgnoreCase(pm.getpValue())) return pm.getUpdatedValue();          
        }else if(patternDataMapping.getMode() == 3){
          if(val.startsWith(pm.getpValue())) return pm.getUpdatedValue();
        }else if(patternDataMapping.getMode() == 4){
          if(val.contains(pm.getpValue())) return pm.getUpdatedValue();
        }
      }
    }catch (Exception e) {
      cmonLog.errorLog(className, "fetchValueByOperation", "", "Caught excpetion in fetchValueByOperation method", e.toString());
    }
    
    //return default value
    return patternDataMapping.getDefVal();
  }
	
	private DataOutputStream outToClient;
	private MonitorExecutor executor;
	
 
	
	/**
	 * Sends the prepared PDU once and emits a single line from the response. It returns false only
	 * when an exception is thrown, so a missing response is logged and still returns true.
	 */
	public boolean getGet(){

		try{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLogAlways(className, "getGet", "", "", "Method Called  ");

			//Send request and get response.(It is synchronous communication)
			ResponseEvent response = snmpConInfo.getSnmpTransport().send(snmpConInfo.getPdu(), snmpConInfo.getTarget());

			// SNMP4J gives a null response PDU on timeout, so the null branch below covers any
			// target that did not answer in time.
			PDU responsePdu = response.getResponse();
			
			try {
			  // The same two-second pause as in getTable, taken before the response is examined.
			  Thread.sleep(2000);
			} catch (InterruptedException e) {
			    cmonLog.errorLog(className, "getGet", "", "error in sleep", e.toString());
			}
			
			if (responsePdu == null) {
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLogAlways(className,"getGet","", "", "May be machine down/snmp Agent not installed on host" + snmpConInfo.getHost() + ", Msg = " + (response.getError() == null ? null : response.getError().getMessage()));
			}else{
			  
			  SnmpDataModel snmpDataModelObj = new SnmpDataModel();
			  
			  // Indexes into the response PDU in the same metric, subject, tag order as getTable.
			  int dataIndex = 0;
			  for(int i=0; i < snmpConfig.getMetrics().size(); i++){
			    if(snmpConfig.getMetrics().get(i).getType() == 2){
            snmpDataModelObj.addMetricBuild("0");
          }else
            setDataSub(responsePdu, snmpConfig.getMetrics().get(i), (byte) 0, snmpDataModelObj, dataIndex);
			    
			    dataIndex++;
        }
			  
			  // Same fallback name parts as getTable, except that each part is added with merge
			  // set to true.
			  if(snmpConfig.getSubjects() == null || snmpConfig.getSubjects().size() == 0){
			    if(properties.getEnterprisename() != null)
	          snmpDataModelObj.addVecDataBuild(properties.getEnterprisename() + ">" + snmpConInfo.getHostName() , true);
			    else
	          snmpDataModelObj.addVecDataBuild(snmpConInfo.getHostName(), true);
			    
			    if(properties.isDeviceIPPartOfSubject())
			      snmpDataModelObj.addVecDataBuild(snmpConInfo.getHost(), true);
			    
			    if(properties.getStatsType().equals("interface"))
            snmpDataModelObj.addVecDataBuild(snmpConInfo.getSerialNum(), true);
			  }
			  
			  if(snmpConfig.getSubjects() != null){
			    for(int i=0; i < snmpConfig.getSubjects().size(); i++){
              setDataSub(responsePdu, snmpConfig.getSubjects().get(i), (byte) 1, snmpDataModelObj, dataIndex);
              dataIndex++;
          }
			  }
			  
			  if(snmpConfig.getTags() != null){
			    for(int i=0; i < snmpConfig.getTags().size(); i++){
              setDataSub(responsePdu, snmpConfig.getTags().get(i), (byte) 2, snmpDataModelObj, dataIndex);
              dataIndex++;
          }
        }
			  
			  // Vector registration and line format match getTable: the first sighting sends 'id:'
			  // plus the full result, and later ones send 'id|' plus the metrics.
			  cm_snmp_monitorObj.currVecMap.put(snmpDataModelObj.getVecDataBuild(), "");
			  
        //if first time then send USV
        if(cm_snmp_monitorObj.seqMap.get(snmpDataModelObj.getVecDataBuild()) == null){
          cm_snmp_monitorObj.seqMap.put(snmpDataModelObj.getVecDataBuild(), cm_snmp_monitorObj.seqId ++);
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModelObj.getVecDataBuild()) + ":" + snmpDataModelObj.printResult() + "\n");
        }else
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModelObj.getVecDataBuild()) + "|" + snmpDataModelObj.getMetricBuild() + "\n");
      } //end of else

		}catch(Exception e){
			cmonLog.stackTraceLog(className,"getGet","", "", "Exception in GET  := ",e);
			return false;
		}
		return true;
	}
  
  
  /**
   * Collapses each pair of backslashes into one, so a JSON string escaped as a\\b reads a\b.
   */
  private String replace(String input){
    return input.replace("\\\\", "\\");
  }
  
}
