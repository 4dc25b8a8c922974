/*
 * Parses a semicolon-separated start-monitor request made of KEY=value entries. The monitor name
 * comes from a MON_NAME entry, and a URL-encoded XML configuration comes from a CONFIG entry. The
 * XML is decoded, unmarshalled into a GenericRestModel and handed to the executor that was created
 * in the constructor or supplied through the setter. Failures come back as null or as an error
 * message rather than as exceptions.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import java.io.StringReader;
import java.net.URLDecoder;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import monitor.common.CmonLog;

public class GenericRestParser {
	private String className="GenericRestParser";

	/**
	 * monitor request
	 */
	private String monitorRequest;

	/**
	 * generic REST monitor executor
	 */
	private GenericRestMonitorExecutor genericRestMonitorExecutor;

	public GenericRestMonitorExecutor getGenericRestMonitorExecutor() {
		return genericRestMonitorExecutor;
	}

	/**
	 * Replaces the executor built by the constructor; parseStartMonitorMsg hands its model to
	 * whichever executor is set when it runs.
	 */
	public void setGenericRestMonitorExecutor(GenericRestMonitorExecutor genericRestMonitorExecutor) {
		this.genericRestMonitorExecutor = genericRestMonitorExecutor;
	}

	/**
	 * logger
	 */
	protected CmonLog cmonLog;

	/**
	 * @param monitorRequest
	 * @param cmonLog
	 * @param StartTime
	 */
	public GenericRestParser(String monitorRequest, CmonLog cmonLog, long StartTime) {
		this.monitorRequest = monitorRequest;
		this.cmonLog = cmonLog;
		// The executor is built with the same log and start time, so a parser has one even if the
		// setter is never called.
		this.genericRestMonitorExecutor = new GenericRestMonitorExecutor(cmonLog, StartTime);
	}

	/**
	 * @description
	 * Parses the monitor request, unmarshals the XML configuration and passes it to the executor.
	 * @returnType String
	 * @return parsed successfully message, or an error message / null in case of any failure
	 */
	public String parseStartMonitorMsg() {
		try {
			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","Method called");
			// Null, empty and the literal "NA" all count as no configuration, and this case
			// returns a message rather than null.
			if(monitorRequest == null || monitorRequest.equals("") || monitorRequest.equals("NA")) {
				if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","Incomplete xml configuration found.");
				return "Incomplete configuration found ";
			}
			// parse message
			String monitorRequestArray[] = monitorRequest.split(";");
			String monName = null;
			GenericRestModel genericRestModel = null;
			for (int i = 0; i < monitorRequestArray.length; i++) {
				String commandLine = monitorRequestArray[i].toString();    			

				int idx = commandLine.indexOf("MON_NAME");
				if(idx != -1){
					// Only the text between the first and second '=' is kept, so a raw '=' in a
					// value cuts it there. An entry like "MON_NAME=" with nothing after it throws
					// ArrayIndexOutOfBoundsException, which the generic catch turns into a null
					// result.
					String tmpArr[] = commandLine.split("=");
					monName = tmpArr[1];
					if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","MON_NAME :" + monName);
				}

				idx = commandLine.indexOf("CONFIG");
				if(idx != -1){
					String commandLineArr[] = commandLine.split("=");
					String config = commandLineArr[1];
					if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","Going to decode xml configuration.");
					// URLDecoder turns %3C back into '<' and '+' into a space, so a literal '+' in
					// the XML has to arrive as %2B.
					config = URLDecoder.decode(config, "UTF-8");
					// An empty value after decoding returns null, unlike the missing-request case
					// above, which returns a message.
					if(config == null || config.equals("")){
						if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","After decoding , xml data is found null");
						return null;
					}
					if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","XML configuration is : "+config);
					StringReader reader = new StringReader(config);
					// A new JAXB context and unmarshaller are made for each CONFIG entry, and
					// malformed XML raises the JAXBException handled below. With several CONFIG
					// entries, the executor receives each model in turn.
					GenericRestModel genericRestModelObj = (GenericRestModel) JAXBContext.newInstance(GenericRestModel.class).createUnmarshaller().unmarshal(reader);
					if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","GenericRestModel = [ "+genericRestModelObj+" ]");

					//Set object in executor
					genericRestMonitorExecutor.setMonitorObj(genericRestModelObj);
				}
			}
			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"parseStartMonitorMsg","","","XML for "+monName+" monitor parsed sucessfully");
			// If no MON_NAME entry was seen, monName is still null and the message reads "Monitor
			// null parsed sucessfully".
			return "Monitor "+monName+" parsed sucessfully";
		}catch (JAXBException e) {
			cmonLog.errorLog(className,"parseStartMonitorMsg","","","Exception in Unmarshalling xml to model object."+e);
			cmonLog.stackTraceLog(className,"parseStartMonitorMsg","","","Exception = ",e);
			return null;
		}catch(Exception e){
			cmonLog.errorLog("GenericRestParser","parseStartMonitorMsg","","","Exception occur in parsing cm_init_monitor"+e);
			cmonLog.stackTraceLog(className,"parseStartMonitorMsg","","","Exception = ",e);
			return null;
		}
	}
}
