/*
 * Polls one SNMP target per call and turns the reply into one output line per row for
 * cm_snmp_monitor. call() runs a table walk through TableUtils when the OID configuration has a
 * table entry, and otherwise sends a single request using the PDU held by SnmpConInfo. Both paths
 * walk the configured metrics, then subjects, then tags, in that order, with one running column
 * index. Each response variable goes to setDataSub, which applies the default value, the
 * HOST/DEVICE substitution and the pattern mapping before appending to an SnmpDataModel. The
 * vector string built from the subjects keys cm_snmp_monitor's shared currVecMap and seqMap, which
 * decide between a full line and a short one.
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

/*This class is doing snmp get and snmp table operations. Calling of this operation 
  will be based on the configuration.*/
public class SnmpMetricFetcher implements Callable<Boolean> 
{
  /**
   * Used as the class tag in every log call; getTable and getGet copy it into a local of the same
   * name.
   */
  public String className = "SNMPMetricFetcher";

  private cm_snmp_monitor cm_snmp_monitorObj;
  private CmonLog cmonLog;
  private SnmpOIDConfiguration snmpConfig;
  private SnmpProperties properties;
  private SnmpConInfo snmpConInfo;
  private DataOutputStream outToClient;
  private MonitorExecutor executor;

  /**
   * HTML escaping is off, so characters such as < or = in tag names and values reach the tags JSON
   * unchanged; only getTable serializes with it.
   */
  private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

  /**
   * The OID configuration is read from cm_snmp_monitorObj once here, not on each call.
   */
  public SnmpMetricFetcher(cm_snmp_monitor cm_snmp_monitorObj, SnmpProperties properties, SnmpConInfo snmpConInfo,
      CmonLog cmonLog, DataOutputStream outToClient, MonitorExecutor executor)
  {
    this.cm_snmp_monitorObj = cm_snmp_monitorObj;
    
    this.cmonLog = cmonLog;
    this.snmpConfig =  cm_snmp_monitorObj.getSnmpConfig();
    this.properties = properties;
    this.snmpConInfo = snmpConInfo;
    this.executor = executor;
    this.outToClient = outToClient;
  }
  
  /**
   * Returns false when the chosen operation fails or throws. A request that gets no reply still
   * yields true, because getGet returns true in that case.
   */
  @Override
  public Boolean call() throws Exception 
  {
    try
    {
      if(snmpConfig.getTable() != null)
      {
        if(!getTable()) //snmp table operation
          return false;
      }
      else if(!getGet())  //snmp get operation
        return false;
    }
    catch(Exception ex)
    {
      cmonLog.errorLog(className, "call", "", "Caught excpetion in call method", ex.toString());
      return false;
    }

    return true;
  }

  /**
   * Each TableEvent is one row, with its columns in the order of properties.getOids(). The
   * positional index used below therefore has to follow that same order: metrics, then subjects
   * other than "-1"/"-2", then tags. An erroring row is skipped and the remaining rows are still
   * processed.
   */
  public boolean getTable() 
  {
    String className = this.className;
    String methodName="getTable";
    List<TableEvent> th = null;
    TableUtils tableutils;
    try 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className,methodName,"","","Method called ");

      // Version 0 keeps the factory's default PDU type. Any other version asks for GETBULK PDUs,
      // which SNMP version 0 (v1) does not support.
      if (properties.getVersion() == 0)
        tableutils = new TableUtils(snmpConInfo.getSnmpTransport(), new DefaultPDUFactory());
      else
        tableutils = new TableUtils(snmpConInfo.getSnmpTransport(), new DefaultPDUFactory(PDU.GETBULK));
      // Up to 500 columns are requested per PDU, so a configuration with at most 500 columns
      // fetches each row's columns together.
      tableutils.setMaxNumColumnsPerPDU(500);
      // The two null bounds ask for the whole table, with no lower or upper row index.
      th = tableutils.getTable(snmpConInfo.getTarget(), properties.getOids(), null, null);
      try
      {
        // Pauses 2 seconds after the walk. An interruption is only logged, and the interrupt flag
        // is not restored.
        Thread.sleep(2000);
      } 
      catch (InterruptedException ex)
      {
        cmonLog.errorLog(className,methodName,"","error in sleep",ex.toString());
      }
        
      Object tempColumns;
      for (TableEvent t : th) 
      {
        if (t.isError()) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,"getTable" ,"", "","May be machine down/snmp Agent not installed on host" + snmpConInfo.getHost() +":" + snmpConInfo.getPort() + ", Msg = " + t.getErrorMessage());
          continue;
        }
        int index = 0;
        SnmpDataModel snmpData = new SnmpDataModel();
        tempColumns = t.getColumns();
        for(int i=0;i<snmpConfig.getMetrics().size();i++)
        {
          // A type 2 metric gets the placeholder "0" but still takes a column index, so the
          // positions that follow stay aligned with the OID list.
          if(snmpConfig.getMetrics().get(i).getType() == 2)
          {
            snmpData.addMetricBuild("0");  // For TAGS
          }
          else
          {
            setDataSub(tempColumns , snmpConfig.getMetrics().get(i), (byte) 0, snmpData, index);
          }
          index ++;
        }
        
        // With no subjects and stats type "interface", the vector is only hostname_serial.
        if(((snmpConfig.getSubjects() == null) || (snmpConfig.getSubjects().size() == 0)) && properties.getStatsType().equals("interface"))
          snmpData.addVecDataBuild(snmpConInfo.getHostName()+"_"+snmpConInfo.getSerialNum(), true);
        
        if(snmpConfig.getSubjects() != null)
        {
          for(int i=0;i<snmpConfig.getSubjects().size();i++)
          {
            // Subjects with OID "-1" or "-2" have no column: index -1 makes setDataSub use only
            // the default value, and the index does not advance. For example, with 3 metrics,
            // subjects [-1, X] and tag T, X reads column 3 and T reads column 4.
            if(snmpConfig.getSubjects().get(i).getOID().equals("-1") || snmpConfig.getSubjects().get(i).getOID().equals("-2"))
             setDataSub(null , snmpConfig.getSubjects().get(i), (byte) 1, snmpData, -1);
            else
            {
              setDataSub(tempColumns , snmpConfig.getSubjects().get(i), (byte) 1, snmpData, index);
              index ++;
            }
          }
        }
        
        if(snmpConfig.getTags() != null)
        {
          for(int i = 0; i < snmpConfig.getTags().size(); i++)
          {
            setDataSub(tempColumns , snmpConfig.getTags().get(i), (byte) 2, snmpData, index);
            index++;
          }
        }

        // Tags JSON is set only when at least one tag was added; the replace turns doubled
        // backslashes from Gson back into single ones.
        if(snmpData.getTagsMap().size() > 0)
         snmpData.setTagsBuild(this.gson.toJson(snmpData.getTagsMap()).replace("\\\\", "\\"));

        //Sending data to NDC
        cm_snmp_monitorObj.currVecMap.put(snmpData.getVecDataBuild(), "");
        // The vector is recorded in currVecMap every time. A vector not yet in seqMap takes the
        // current seqId (post-incremented) and sends "id:" plus the full result; a vector seen
        // before sends only "id|" plus the metric values.
        if(cm_snmp_monitorObj.seqMap.get(snmpData.getVecDataBuild()) == null)
        {
          cm_snmp_monitorObj.seqMap.put(snmpData.getVecDataBuild(), cm_snmp_monitorObj.seqId++);
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpData.getVecDataBuild()) + ":" + snmpData.printResult() + "\n");
        }
        else
          cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpData.getVecDataBuild()) + "|" + snmpData.getMetricBuild() + "\n");
      }
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className,methodName,"","","Exception in GET Table  := ",ex);
      return false;
    }

    return true;
  }

  /**
   * mode 0 appends a metric, mode 1 a vector (subject) part, and mode 2 a tag. rawpdu is a
   * VariableBinding[] from a table row or a PDU from a GET, and index picks the variable
   * positionally.
   */
  private void setDataSub(Object rawpdu , OIDInfo oidInfo, byte mode, SnmpDataModel snmpData, int index)
  {
    String val;
    VariableBinding vb = null;

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className,"Set Data Sub","","","Method called Mode = " + mode + ", OID = " + oidInfo.getOID());

    try 
    {
      // With index -1, vb stays null and the default value is used.
      if(index != -1)
      {  
        // An index past the end throws, which lands in the catch below, and the plain default is
        // appended instead.
        if(rawpdu instanceof VariableBinding[])
        {
          VariableBinding[] temp = (VariableBinding[]) rawpdu;
          vb = temp[index];
        }
        else
        {
          vb = ((PDU)rawpdu).get(index);
        }
      }
      //we will use defualt value when data is not coming from getnext/get or wrong data specified or data not on expected format(blank or not proper
      val = oidInfo.getDefVal();

      // "HOST" and "DEVICE" are placeholders in the configured default, replaced by connection
      // details.
      if(val.equalsIgnoreCase("HOST"))
        val = snmpConInfo.getHostName();
      else if(val.equalsIgnoreCase("DEVICE"))
      {
        // When isExcludePort() is true, the value becomes host:port; otherwise it is only the
        // host.
        if(properties.isExcludePort())
          val = snmpConInfo.getHost()+":"+snmpConInfo.getPort();
        else  
          val = snmpConInfo.getHost();
      }
      
      // A non-empty response value overrides the default; an empty one or a no-such-object or
      // no-such-instance marker keeps it.
      if(vb != null && !vb.isException() && !vb.toValueString().equals(""))
        val = vb.toValueString();

      //subject part
      if(mode==1 && snmpData.getVecDataBuild().length() == 0)
      {
        // This block runs only for the first subject, while the vector is still empty. It seeds
        // the vector with the enterprise name and, for interface stats, hostname_serial.
        if (properties.getEnterprisename() != null)
        { 
          snmpData.addVecDataBuild(properties.getEnterprisename(), false);
        }

        if(properties.getStatsType().equals("interface"))
          snmpData.addVecDataBuild(snmpConInfo.getHostName()+"_"+snmpConInfo.getSerialNum(), true);
      }

      // The mapping runs after the choice between response value and default, so it rewrites
      // either one. Mode 1 is regex; modes 2 to 4 are string operations.
      if(oidInfo.getPatternDataMapping() != null && oidInfo.getPatternDataMapping().getMode() > 0)
      {
        if(oidInfo.getPatternDataMapping().getMode() == 1)
        {
          //Regex
          val = fetchValueByRegex(oidInfo.getPatternDataMapping(), val); 
        }
        else
        {
          //Operation
          val = fetchValueByOperation(oidInfo.getPatternDataMapping(), val); 
        }
      }

      if(mode == 2)
      {
        // Tag names and values pass through Utils.encode before they go into the tags map.
        snmpData.addTagsInMap(Utils.encode(oidInfo.getName()), Utils.encode(val));
      }

      if(mode == 0)
        snmpData.addMetricBuild(val);

      if(mode == 1)
        snmpData.addVecDataBuild(val, oidInfo.isMerge());
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className,"Set Data Sub","","","mode = " + mode + ", OID = " + oidInfo.getOID() + ", val = " + val);
    } 
    catch (Exception ex) 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.errorLog(className,"setDataSub","", " ","Error in getting data for OID " + oidInfo.getOID() + ", " + ex.toString());
      // On failure, metrics and subjects get the raw default, with no HOST/DEVICE substitution and
      // no mapping; a tag adds nothing.
      if(mode == 0)
        snmpData.addMetricBuild(oidInfo.getDefVal());

      if(mode == 1)
        snmpData.addVecDataBuild(oidInfo.getDefVal(), oidInfo.isMerge());
    }
  }

  /**
   * Mappings are tried in list order, and the first that matches wins. A pickIndex of 0 or less
   * returns updatedValue; otherwise the capture group is returned, so "(\d+)%" with pickIndex 1 on
   * "75%" yields "75". If no mapping matches, the mapping's default is returned instead of val.
   */
  private String fetchValueByRegex(PatternDataMapping patternDataMapping, String val)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className,"fetchValueByRegex", "", "", "Method called ");

    try
    {
      for(PatternMapping patternMapping : patternDataMapping.getPatternMappingList())
      {
        // The regex is compiled on first use and cached on the PatternMapping, so later polls
        // reuse it.
        if(patternMapping.getPattern() == null)
        {
          //lets compile 
          patternMapping.setPattern(Pattern.compile(patternMapping.getpValue()));
        }

        Matcher matcher = patternMapping.getPattern().matcher(val);
        
        if(matcher.find())
        {
          if(patternMapping.getPickIndex() <= 0)
            return patternMapping.getUpdatedValue(); //means no need to pick this value
          
          try
          {
            return matcher.group(patternMapping.getPickIndex());
          }
          catch(Exception ex)
          {
            // A group index that does not exist is logged, and the loop moves on to the next
            // mapping.
            cmonLog.errorLog(className,"fetchValueByRegex","","Caught excpetion in fetchValueByRegex val " + val, ex.toString());
          }
        }
      }
    }
    catch(Exception ex)
    {
      cmonLog.errorLog(className,"fetchValueByRegex","", " excpetion in fetchValueByRegex method", ex.toString());
    }

    return patternDataMapping.getDefVal();
  }

  /**
   * Mode 2 compares with equalsIgnoreCase, mode 3 uses a case-sensitive startsWith, and mode 4
   * uses contains. The first matching pValue returns its updatedValue; for example, mode 3 with
   * "eth" maps "eth0" to its updatedValue. If nothing matches, or for any other mode, the
   * mapping's default is returned.
   */
  private String fetchValueByOperation(PatternDataMapping patternDataMapping, String val)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className,"fetchValueByOperation", "", "", "Method called ");

    try
    {
      for(PatternMapping patternMapping : patternDataMapping.getPatternMappingList())
      {
        if(patternDataMapping.getMode() == 2) //Equals
        {
          if(val.equalsIgnoreCase(patternMapping.getpValue()))
            return patternMapping.getUpdatedValue();
        }
        else if(patternDataMapping.getMode() == 3) //Starts with
        {
          if(val.startsWith(patternMapping.getpValue()))
            return patternMapping.getUpdatedValue();
        }
        else if(patternDataMapping.getMode() == 4) //Contains
        {
          if(val.contains(patternMapping.getpValue()))
            return patternMapping.getUpdatedValue();
        }
      }
    }
    catch(Exception ex)
    {
      cmonLog.errorLog(className,"fetchValueByOperation","","Caught excpetion in fetchValueByOperation method", ex.toString());
    }


    return patternDataMapping.getDefVal();
  }

  /**
   * Sends one request with the PDU prepared in SnmpConInfo and reads the response variables by
   * position, in the same metric, subject and tag order as getTable.
   */
  public boolean getGet() 
  {
    Object responsePDU = null;

    String className=this.className;
    String methodName="getGet";

    try 
    {

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "Method Called  ");

        // The send blocks until a reply arrives or the request times out; a null response means no
        // reply came.
        ResponseEvent rsEvent = snmpConInfo.getSnmpTransport().send(snmpConInfo.getPdu(), snmpConInfo.getTarget());
        responsePDU = rsEvent.getResponse();
        
        try
        {
          Thread.sleep(2000);
        } 
        catch (InterruptedException ex)
        {
          cmonLog.errorLog(className,methodName,"","error in sleep",ex.toString());
        }
        if (responsePDU == null) 
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,methodName,"", "","May be machine down/snmp Agent not installed on host" + snmpConInfo.getHost() + ", Msg = " + ((rsEvent.getError() != null) ? rsEvent.getError().getMessage(): "No error message available"));
          // A missing reply is not treated as a failure: nothing is sent for this poll, and call()
          // still succeeds.
          return true;
        }
      
      SnmpDataModel snmpData = new SnmpDataModel();
      int index = 0;
      for(int i = 0; i < snmpConfig.getMetrics().size(); i++)
      {
        if(snmpConfig.getMetrics().get(i).getType() == 2)
        {
          snmpData.addMetricBuild("0");  // For TAGS
        }
        else
        {
          setDataSub(responsePDU, snmpConfig.getMetrics().get(i), (byte) 0, snmpData, index);
        }
        index++;
      }

      if(snmpConfig.getSubjects() != null)
      {
        for(int i = 0; i < snmpConfig.getSubjects().size(); i++)
        {
          if(snmpConfig.getSubjects().get(i).getOID().equals("-1") || snmpConfig.getSubjects().get(i).getOID().equals("-2"))
            setDataSub(responsePDU, snmpConfig.getSubjects().get(i), (byte) 1, snmpData, -1);
          else
          {  
            setDataSub(responsePDU, snmpConfig.getSubjects().get(i), (byte) 1, snmpData, index);
            index++;
          }
        }
      }

      if(snmpConfig.getTags() != null)
      {
        for(int i = 0; i < snmpConfig.getTags().size(); i++)
        {
          setDataSub(responsePDU, snmpConfig.getTags().get(i), (byte) 2, snmpData, index);
          index++;
        }
      }

      // The same currVecMap, seqMap and seqId bookkeeping as in getTable decides between a full
      // line and a short line.
      cm_snmp_monitorObj.currVecMap.put(snmpData.getVecDataBuild(), "");
      if(cm_snmp_monitorObj.seqMap.get(snmpData.getVecDataBuild()) == null)
      {
        cm_snmp_monitorObj.seqMap.put(snmpData.getVecDataBuild(), cm_snmp_monitorObj.seqId++);
        cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpData.getVecDataBuild()) + ":" + snmpData.printResult() + "\n");
      }
      else
        cm_snmp_monitorObj.sendDataToNDC(cm_snmp_monitorObj.seqMap.get(snmpData.getVecDataBuild()) + "|" + snmpData.getMetricBuild() + "\n");
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className,methodName,"","","Exception in GET  := ",ex);
      return false;
    }
    return true;
  }
}
