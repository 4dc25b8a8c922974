/*
 * Turns a start-monitor request string into a GenericRestModel and hands it to the executor built
 * in the constructor. The request is a semicolon-separated list of key=value parts. MON_NAME gives
 * the name used in the success message, and CONFIG carries URL-encoded XML that is decoded and
 * unmarshalled with JAXB through a StAX reader. A null return means decoding, unmarshalling or
 * splitting failed, while a status string is returned otherwise.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import java.io.StringReader;
import java.net.URLDecoder;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import monitor.common.CmonLog;

public class GenericRestParser {

  private  String className = GenericRestParser.class.getSimpleName();
	private String monitorRequest; 
	private GenericRestMonitorExecutor genericRestMonitorExecutor ;
	protected CmonLog cmonLog;
	

  public GenericRestMonitorExecutor getGenericRestMonitorExecutor() {
    return genericRestMonitorExecutor;
  }

  public void setGenericRestMonitorExecutor(GenericRestMonitorExecutor genericRestMonitorExecutor) {
    this.genericRestMonitorExecutor = genericRestMonitorExecutor;
  }
  
  public GenericRestParser(String monitorRequest, CmonLog cmonLog, long reportFrequency) {
    this.monitorRequest = monitorRequest;
    this.cmonLog = cmonLog;
    this.genericRestMonitorExecutor = new GenericRestMonitorExecutor(cmonLog, reportFrequency);
  }

  public String parseStartMonitorMsg () {
    try
    {
      cmonLog.debugLog(className,"parseStartMonitorMsg","","","Method called");
  				
      // "NA" counts as a missing request. This case returns a message rather than null, so null
      // alone does not reveal every failure.
      if(monitorRequest == null || monitorRequest.equals("") || monitorRequest.equals("NA")) 
      {
        cmonLog.debugLog(className,"parseStartMonitorMsg","","","Incomplete xml configuration found."); 
        return "Incomplete configuration found ";
      }
      String[] optimizeString = monitorRequest.split(";");
      String monName = null;
      for (int i = 0; i < optimizeString.length; i++)
      {
        String strArrayValue = optimizeString[i].toString();
        // Parts are matched by substring, and the value is the text between the first and second
        // "=", so "MON_NAME=web" gives "web". A matching part with no "=" throws, and the method
        // returns null. If no MON_NAME part exists, the message reads "Monitor null parsed".
        if(strArrayValue.indexOf("MON_NAME") != -1)
        {
          monName = strArrayValue.split("=")[1];
          cmonLog.debugLog(className,"parseStartMonitorMsg","","","MON_NAME :" + monName);
        }	

        if(strArrayValue.indexOf("CONFIG") != -1)
        {
          // get the xml from parameter CONFIG
          String xml = strArrayValue.split("=")[1];

          // decode the encoded xml
          cmonLog.debugLog(className,"parseStartMonitorMsg","","","Going to decode xml configuration.");
          String decodeXML = URLDecoder.decode(xml, "UTF-8");

          if(decodeXML == null || decodeXML.equals("")) 
          {
            cmonLog.debugLog(className,"parseStartMonitorMsg","","","After decoding , xml data is found null");
            return null;
          }
          cmonLog.debugLog(className,"parseStartMonitorMsg","","","XML configuration is : " + decodeXML);

          // Convert the decoded xml to object otherwise throws the exception
          StringReader reader = new StringReader(decodeXML);
          JAXBContext jaxbContext = JAXBContext.newInstance(GenericRestModel.class);
          Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
          // DTDs and external entities are not resolved
          XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
          xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
          xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
          XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(reader);
          // Unmarshalling through the stream reader means the DTD and external-entity settings
          // above apply to this parse.
          GenericRestModel monitorObj = (GenericRestModel) jaxbUnmarshaller.unmarshal(xmlStreamReader);

          cmonLog.debugLog(className, "parseStartMonitorMsg", "", "", "GenericRestModel = [ " + monitorObj + " ]");
          // Each CONFIG part replaces the executor's model, so the last one wins.
          genericRestMonitorExecutor.setMonitorObj(monitorObj);
        }	
      }
      String retMsg = "Monitor " + monName + " parsed sucessfully";
      cmonLog.debugLog(className,"parseStartMonitorMsg","","","XML for " + monName + " monitor parsed sucessfully");
      return retMsg;
    }
    catch (JAXBException e)
    {
      cmonLog.errorLog(className,"parseStartMonitorMsg","","","Exception in Unmarshalling xml to model object." + e);
      cmonLog.stackTraceLog(className, "parseStartMonitorMsg", "", "", "Exception = ", e);
      return null;
    }
    catch(Exception e) 
    {
      cmonLog.errorLog("GenericRestParser","parseStartMonitorMsg","","","Exception occur in parsing cm_init_monitor" + e);
      cmonLog.stackTraceLog(className, "parseStartMonitorMsg", "", "", "Exception = ", e);
      return null;
    }
  }
}
