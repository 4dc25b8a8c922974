/*
 * Polls one SNMP device per call and turns each response row into a record sent through the shared
 * cm_snmp_monitor object. call walks a whole table with TableUtils when the configuration has a
 * table, and otherwise sends a single prepared GET PDU. For each row, setDataSub reads metrics,
 * then subjects, then tags by position from the response, using one running counter, and fills an
 * SnmpDataModel. The vector string built from the subjects keys the monitor's seqMap: the first
 * time a vector is seen, a full line goes out with a new sequence id, and after that only the id
 * and metric values are sent. A missing subject value drops the row and raises packetLossCount,
 * which is reported as a Critical event after the pass.
 */
package com.dorrerio.monitoring.snmp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.snmp.SnmpOIDConfiguration.OIDInfo;
import com.dorrerio.monitoring.snmp.SnmpOIDConfiguration.PatternDataMapping;
import com.dorrerio.monitoring.snmp.SnmpOIDConfiguration.PatternMapping;

import java.io.DataOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Runs as a Callable; call returns false when polling threw or failed, and true otherwise.
 */
public class SnmpMetricFetcher implements Callable<Boolean>{

	public String className = "SNMPMetricFetcher"; //Name of the class for logging purpose
  private cm_snmp_monitor cm_snmp_monitorObj; //cm_snmp_monitor class object
  private CmonLog cmonLog;                    //CmonLog class object
  private SnmpOIDConfiguration snmpConfig;    //SnmpOIDConfiguration class object
  private SnmpProperties properties;          //SnmpProperties class object
  private SnmpConInfo snmpConInfo;            //SnmpConInfo class object
  private DataOutputStream outToClient; 
  private MonitorExecutor executor;
	  
	/**
	 * HTML escaping is off, so characters such as <, > and & in tag values are written literally
	 * in the tag JSON.
	 */
	private Gson gson = new GsonBuilder().disableHtmlEscaping().create();


  /**
   * Counts subject values that setDataSub rejected as missing. Nothing in this class resets it, so
   * it holds every rejection since construction and is checked after each pass.
   */
  private int packetLossCount = 0;

  public SnmpMetricFetcher(cm_snmp_monitor cm_snmp_monitorObj, SnmpProperties snmpProperties, SnmpConInfo snmpConInfo, CmonLog cmonLog, DataOutputStream outToClient, MonitorExecutor executor) {
    this.cm_snmp_monitorObj = cm_snmp_monitorObj;
    this.cmonLog = cmonLog;
    // The OID layout (metrics, subjects, tags) comes from the monitor object, not from a
    // constructor argument.
    this.snmpConfig = cm_snmp_monitorObj.getSnmpConfig();
    this.properties = snmpProperties;
    this.snmpConInfo = snmpConInfo;
    this.executor = executor;
    this.outToClient = outToClient;
	}
  

	@Override
	public Boolean call() throws Exception {
	  // A table configuration takes priority over a plain GET, and an exception from either path
	  // is logged and turned into false.
	  try {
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
	 
	public boolean getTable() {
    String methodName = "getTable";
    try {
      // Creating PDUFactory class object according version
      DefaultPDUFactory pduFactory = null;
      // Version 0 gets the default PDU factory; any other version makes TableUtils use GETBULK
      // requests.
      if(properties.getVersion() == 0) 
        pduFactory = new DefaultPDUFactory();
      else                             
        pduFactory = new DefaultPDUFactory(PDU.GETBULK);

      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, methodName, "", "", "Method called ");
      }

      //Creating TableUtils class object for table bulk request and setting its properties
      TableUtils tUtils = new TableUtils(snmpConInfo.getSnmpTransport(), pduFactory);
      // Up to 20 rows out of lexicographic order are tolerated before the walk reports an error,
      // and up to 500 columns may share one PDU.
      tUtils.setIgnoreMaxLexicographicRowOrderingErrors(20);
      tUtils.setMaxNumColumnsPerPDU(500);
      //Sending bulk request and waiting for response
      List<TableEvent> events = tUtils.getTable(snmpConInfo.getTarget(), properties.getOids(), null, null);
      try {
        // The pause comes after the walk has already returned; an interrupt is only logged and
        // processing carries on.
        Thread.currentThread().sleep(2000);   
      } catch(InterruptedException e1) {
        cmonLog.errorLog(className, methodName, "", "error in sleep",  e1.toString());
      }
      // counter indexes the row's columns. Metrics, then subjects, then tags take consecutive
      // positions, e.g. 3 metrics, 1 subject and 2 tags use columns 0–2, 3 and 4–5, so the OID
      // list must be ordered the same way.
      int counter = 0;
      // One model is reused for every row and cleared at the start of each.
      SnmpDataModel snmpDataModel = new SnmpDataModel();
      //Process each response event
      for (TableEvent event : events) {
        //If event contains error
        if (event.isError()) {
          if(cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getTable", "", "", "May be machine down/snmp Agent not installed on host" + snmpConInfo.getHost() + ":" + snmpConInfo.getPort() + ", Msg = " +event.getErrorMessage());
          }
          continue;
        }

        // For each response event
        VariableBinding columns[] = event.getColumns();
        if (columns == null || columns.length == 0) {
          continue;
        }

        //If data has been fetched
        counter = 0;
        boolean skipRow = false;
        snmpDataModel.clear();
        for(int i = 0; i < snmpConfig.getMetrics().size(); i++) {
          // A type 2 metric always sends "0" without reading its column, but counter still
          // advances so later positions stay aligned.
          if(snmpConfig.getMetrics().get(i).getType() == 2) {
            snmpDataModel.addMetricBuild("0");
          } else {
            setDataSub(columns, snmpConfig.getMetrics().get(i), (byte) 0, snmpDataModel, counter);
          }
          counter++;
        }

        // For interface stats with no subjects, the vector is just hostname_serial, so every row
        // of the table shares one vector key.
        if((snmpConfig.getSubjects() == null || snmpConfig.getSubjects().size() == 0) && properties.getStatsType().equals("interface")) 
          snmpDataModel.addVecDataBuild(snmpConInfo.getHostName() + "_" + snmpConInfo.getSerialNum(), true);

        if(snmpConfig.getSubjects() != null) {
          for(int i = 0; i < snmpConfig.getSubjects().size(); i++) {   
            // Subjects with OID "-1" or "-2" have no column. Passing -1 makes setDataSub use only
            // the configured default, and counter is not advanced for them.
            if(snmpConfig.getSubjects().get(i).getOID().equals("-1") || snmpConfig.getSubjects().get(i).getOID().equals("-2")) {
              setDataSub(columns, snmpConfig.getSubjects().get(i), (byte) 1, snmpDataModel, -1);
            } else {
              // false means the subject value was missing; the whole row is dropped without
              // sending anything.
              if(setDataSub(columns, snmpConfig.getSubjects().get(i), (byte) 1, snmpDataModel, counter))
                counter++;
              else {
                skipRow = true;
                break;
  	   	        }
            }
          }
        }

  	    if(skipRow) {
  	      counter = 0;
          skipRow = false;
  	      continue;
        }

        if(snmpConfig.getTags() != null) {
          for(int i = 0; i < snmpConfig.getTags().size(); i++) {
            setDataSub(columns, snmpConfig.getTags().get(i), (byte) 2, snmpDataModel, counter);
            counter++;
          }
        } 

        // Tags are serialized only if any exist. The replace turns each doubled backslash in the
        // JSON back into one, e.g. a\b, written by Gson as a\\b, becomes a\b again.
        if(snmpDataModel.getTagsMap().size() > 0)
          snmpDataModel.setTagsBuild(gson.toJson(snmpDataModel.getTagsMap()).replace("\\\\","\\"));

        // currVecMap records each vector seen in this pass. A new vector gets the next seqId and a
        // full "id:…" line flagged true, e.g. with seqId 5 it sends "5:…" and seqId becomes 6.
        // Later the same vector sends "5|metrics".
        cm_snmp_monitorObj.currVecMap.put(snmpDataModel.getVecDataBuild(), "");
        if(cm_snmp_monitorObj.seqMap.get(snmpDataModel.getVecDataBuild()) == null) {
          cm_snmp_monitorObj.seqMap.put(snmpDataModel.getVecDataBuild(), cm_snmp_monitorObj.seqId++);
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModel.getVecDataBuild()) + ":" + snmpDataModel.printResult() + "\n", true);
        } else {
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModel.getVecDataBuild()) + "|" + snmpDataModel.getMetricBuild() + "\n", false);
        }
      }
      // Reported once, after all rows are processed.
      if(packetLossCount > 0)
        cm_snmp_monitorObj.logEvent("Critical", "Packet loss count for host " + snmpConInfo.getHost() + ":" + snmpConInfo.getPort() + " is " + packetLossCount);
    } catch (Exception e) {
      // An exception ends the walk with false; rows sent before it stay sent.
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in GET Table  := ", e); //Print stack trace
      return false;
    }
    return true;
    } 
  
   // mode: 0 = metric, 1 = subject (vector), 2 = tag
   private boolean setDataSub(Object result, OIDInfo oidObj, byte mode, SnmpDataModel snmpDataModel, int counter) {
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "Set Data Sub", "", "", "Method called Mode = " + mode + ", OID = " + oidObj.getOID());
      }
 
      VariableBinding obj = null;
      try 
    	{
        if(counter != -1) {
          // Table rows arrive as VariableBinding arrays and GET responses as a PDU. A null column
          // in a table row leaves obj null, so the default is used.
          if (result instanceof VariableBinding[]) 
            obj = ((VariableBinding[])result)[counter];
          else
            obj = ((PDU)result).get(counter);
        }
        
        String val = oidObj.getDefVal();

        if(val.equalsIgnoreCase("HOST"))      val = snmpConInfo.getHostName();
        else if(val.equalsIgnoreCase("DEVICE")) {
          if(properties.isIncludePort()) {
            if(properties.getPorts().get(snmpConInfo.getPort()) != null)
              val = properties.getPorts().get(snmpConInfo.getPort());
            else 
              val = snmpConInfo.getHost() + ":" + snmpConInfo.getPort();
          } else 
            val = snmpConInfo.getHost(); 
        }

        // An empty value from the agent keeps the default.
        if(obj != null && !obj.toValueString().equals(""))  val = obj.toValueString();

        // The first subject of a row prefixes the vector with the enterprise name and, for
        // interface stats, hostname_serial.
        if(mode == 1 && snmpDataModel.getVecDataBuild().length() == 0) { 
          if(properties.getEnterprisename() != null)
            snmpDataModel.addVecDataBuild(properties.getEnterprisename(), false);

          if(properties.getStatsType().equals("interface"))
            snmpDataModel.addVecDataBuild(snmpConInfo.getHostName() + "_" + snmpConInfo.getSerialNum(), true);
        }

        // Pattern mapping mode 1 is a regex; modes 2 to 4 are string comparisons, and 0 or no
        // mapping leaves val unchanged.
        if (oidObj.getPatternDataMapping() != null && oidObj.getPatternDataMapping().getMode() > 0) {
          if (oidObj.getPatternDataMapping().getMode() == 1) val = fetchValueByRegex(oidObj.getPatternDataMapping(), val);
          else                                               val = fetchValueByOperation(oidObj.getPatternDataMapping(), val);
        }

        // Tag names and values are encoded with Utils.encode before being stored.
        if (mode == 2)
          snmpDataModel.addTagsInMap(Utils.encode(oidObj.getName()), Utils.encode(val));//Add tags in metadata map

        if (mode == 0)
          snmpDataModel.addMetricBuild(val);

        if (mode == 1) {
        	// These markers mean the agent returned no usable value for the subject. They are
        	// compared ignoring case, counted as packet loss, and cause the caller to drop the
        	// row.
        	if(val == null || val.equalsIgnoreCase("N/A") || val.equalsIgnoreCase("NoSuchInstance") || val.equalsIgnoreCase("NoSuchObject") || val.equalsIgnoreCase("Null") || val.equalsIgnoreCase("EndOfMibView")) {
            packetLossCount++;
            return false;
          }
          snmpDataModel.addVecDataBuild(val, oidObj.isMerge());
        }

        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "Set Data Sub", "", "", "mode = " + mode + ", OID = " + oidObj.getOID() + ", val = " + val);
        }
    	}
    	catch(Exception e)
    	{
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.errorLog(className, "setDataSub", "", " ",  "Error in getting data for OID " + oidObj.getOID() + ", " + e.toString());
        }

        if (mode == 0)
          snmpDataModel.addMetricBuild(oidObj.getDefVal());//Add default value if exception
        
        if (mode == 1)
          snmpDataModel.addVecDataBuild(oidObj.getDefVal(), oidObj.isMerge());
     }

    return true;
 }
 
  /**
   * Each pattern is compiled on first use and cached back into its PatternMapping. The first
   * pattern that finds a match wins: pickIndex ≤ 0 returns the fixed updated value, and otherwise
   * that capture group, e.g. "(\d+) ms" with pickIndex 1 on "12 ms" gives "12". A bad group index
   * is logged and the next mapping is tried; if nothing matches, the mapping's default is
   * returned.
   */
  private String fetchValueByRegex(PatternDataMapping patternDataMapping, String val) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "fetchValueByRegex", "", "", "Method called ");
    }

    try {
      for(PatternMapping patternminfo : patternDataMapping.getPatternMappingList())
      {
        if(patternminfo.getPattern() == null)
        {
          patternminfo.setPattern(Pattern.compile((patternminfo.getpValue())));
        }

        Matcher matchedObject = patternminfo.getPattern().matcher(val);

        if (matchedObject.find()) {//if matches then return that value
          if(patternminfo.getPickIndex() <= 0) {
            return patternminfo.getUpdatedValue();
          }
          try{
            return matchedObject.group(patternminfo.getPickIndex());
          } catch(Exception el){ 
            cmonLog.errorLog(className, "fetchValueByRegex", "", "Caught excpetion in fetchValueByRegex val " + val, el.toString());
          }
        }
      }
    } catch(Exception e) {
      cmonLog.errorLog(className, "fetchValueByRegex", "", " excpetion in fetchValueByRegex method",  e.toString());
    }

    return patternDataMapping.getDefVal();
  }
  
  /**
   * Mode 2 tests equality ignoring case, mode 3 a case-sensitive prefix and mode 4 a substring.
   * The first mapping that matches gives its updated value; otherwise, including for any other
   * mode, the mapping's default is returned.
   */
  private String fetchValueByOperation(PatternDataMapping patternDataMapping, String val)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "fetchValueByOperation", "", "", "Method called ");
    }

    try{
      for(PatternMapping patternminfo : patternDataMapping.getPatternMappingList())
      {
        if(patternDataMapping.getMode() == 2)
        {
          if(val.equalsIgnoreCase(patternminfo.getpValue())) 
          {
            return patternminfo.getUpdatedValue();
          }
        }
        else  if(patternDataMapping.getMode() == 3)
        {
          if(val.startsWith(patternminfo.getpValue())) 
          {
            return patternminfo.getUpdatedValue();
          }
        }
        else  if(patternDataMapping.getMode() == 4)
        {
          if(val.contains(patternminfo.getpValue())) 
          {
            return patternminfo.getUpdatedValue();
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "fetchValueByOperation", "", "Caught excpetion in fetchValueByOperation method",  e.toString());
    }
    return patternDataMapping.getDefVal();
  }

/**
 * Sends the prepared PDU synchronously and treats the whole response as one row with the same
 * positional layout as getTable. A null response is logged and still returns true without sending
 * a record.
 */
public boolean getGet() {

    try {
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getGet", "", "", "Method Called  ");
      }
  
      int counter = 0;

      // Send the PDU 
      ResponseEvent responseEvent = snmpConInfo.getSnmpTransport().send(snmpConInfo.getPdu(), snmpConInfo.getTarget());

      PDU response = responseEvent.getResponse();

      boolean skipRow = false;

      // As in getTable, the pause comes after the response is already in hand.
      try {
        Thread.currentThread().sleep(2000);   
      } catch(InterruptedException e1) {
        cmonLog.errorLog(className, "getGet", "", "error in sleep",  e1.toString());
      }

    	if (response == null) {
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getGet", "", "", "May be machine down/snmp Agent not installed on host" + snmpConInfo.getHost() + ", Msg = " + (responseEvent.getError() != null ? responseEvent.getError().getMessage() : "No error message available"));
        }
  		} else {
        SnmpDataModel snmpDataModel = new SnmpDataModel();

  	    for(int i = 0; i < snmpConfig.getMetrics().size(); i++) {
          if(snmpConfig.getMetrics().get(i).getType() == 2) {
            snmpDataModel.addMetricBuild("0");
          } 	
          else { 
            setDataSub(response, snmpConfig.getMetrics().get(i), (byte) 0, snmpDataModel, counter);
          }
          counter++;
        }

        // Same subject handling as the table path: "-1" and "-2" take no position, and a missing
        // value stops the loop.
        if(snmpConfig.getSubjects() != null) {
          for(int i = 0; i < snmpConfig.getSubjects().size(); i++) {
            if(snmpConfig.getSubjects().get(i).getOID().equals("-1") || snmpConfig.getSubjects().get(i).getOID().equals("-2")) {
              setDataSub(response, snmpConfig.getSubjects().get(i), (byte) 1, snmpDataModel, -1);
            } else {
              if(setDataSub(response, snmpConfig.getSubjects().get(i), (byte) 1, snmpDataModel, counter))
                counter++;
              else {
                skipRow = true;
                break;
              }
            }
          }
        }

        // A dropped row counts as success for call. It returns before the packet-loss check below,
        // so no Critical event is raised on this path.
        if(skipRow) {
          skipRow = false;
          return true;
        }

        if(snmpConfig.getTags() != null) {
          for(int i = 0; i < snmpConfig.getTags().size(); i++) {
            setDataSub(response, snmpConfig.getTags().get(i), (byte) 2, snmpDataModel, counter);
            counter++;
          }
        }


        // Same sequence-id scheme as getTable: a new vector gets a full line, and a known one
        // sends only its id and metrics.
        cm_snmp_monitorObj.currVecMap.put(snmpDataModel.getVecDataBuild(), "");
        if(cm_snmp_monitorObj.seqMap.get(snmpDataModel.getVecDataBuild()) == null) {
          cm_snmp_monitorObj.seqMap.put(snmpDataModel.getVecDataBuild(), cm_snmp_monitorObj.seqId++);
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModel.getVecDataBuild()) + ":" + snmpDataModel.printResult() + "\n", true);
        } else {
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpDataModel.getVecDataBuild()) + "|" + snmpDataModel.getMetricBuild() + "\n", false);
        }
      } 
      if(packetLossCount > 0) {
        cm_snmp_monitorObj.logEvent("Critical", "Packet loss count for host " + snmpConInfo.getHost() + ":" + snmpConInfo.getPort() + " is " + packetLossCount);
      }
    } catch (Exception e) {
        // The exception is logged with its stack trace and call reports failure.
        cmonLog.stackTraceLog(className, "getGet", "", "", "Exception in GET  := ", e);
        return false;
			} 
    return true;  
 }
}
