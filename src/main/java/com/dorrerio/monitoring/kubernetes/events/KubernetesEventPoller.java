/*
 * Opens one long-lived HTTP(S) connection to the master URL in masterProp and reads
 * newline-separated JSON events from it until the stream ends or a stop is requested. run opens
 * the stream through getInputStreamFromURL and hands it to parseEventData. parseEventData trims
 * each line with getResponseString, parses it with strToJsonObj and passes it to
 * parseAndSendAlert. That method builds a KubernetesAlertMessage, picks a matching
 * KubernetesAlertProps, resolves severity and policy, and posts the event through
 * sendAlertMessage. The volatile isThreadToStop flag is shared with other threads: they can set it
 * to ask for a stop, and run sets it when reading ends for any reason.
 */
package com.dorrerio.monitoring.kubernetes.events;

import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.common.ActiveEvent;
import com.dorrerio.monitoring.common.EventRequest;
import com.dorrerio.monitoring.common.HierarchyInfo;
import com.dorrerio.monitoring.common.Subject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;


import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Each instance serves one stream in a single pass of run; it does not reconnect.
 */
public class KubernetesEventPoller extends Thread {

	private String className = "KubernetesEventPoller";
	private CmonLog cmonLog = null;

	private CmonUtils cmonUtils = null;
	/**
	 * Maps a key built from kind and reason to candidate alert configurations. The candidates are
	 * checked in list order, and the first match wins.
	 */
	private HashMap<String, ArrayList<KubernetesAlertProps>> alertPopMap = null;
	private KubernetesMasterProp masterProp = null;

	/**
	 * Volatile so that a stop set from another thread is seen by the reading loop. It is only
	 * checked after readLine returns, so a read that is waiting for data is not interrupted.
	 */
	private volatile boolean isThreadToStop = false;

	private String alertRestURL = null;
	/**
	 * Fallback action name, used when globalPolicyNameMap gives no policy for the chosen severity.
	 */
	private String policy = null;
	/**
	 * Parsed with Integer.parseInt on every send. A non-numeric value throws, and sendAlertMessage
	 * catches it and returns false.
	 */
	private String trNumber = null;
	/**
	 * Sent as a Bearer token only on the stream request, not on the alert post.
	 */
	private String strToken = null; 

	private CmonTraceLog cmonTraceLog = null;
	/**
	 * Separate from cmonLog.debugLevel. Any value above zero turns on the cmonTraceLog records of
	 * events and responses.
	 */
	private byte debugLevel = 0;
	private String ruleName = null;

	/**
	 * Maps an event type such as "Warning" to a severity name. It is used whenever no matching
	 * configuration supplies its own severity.
	 */
	private HashMap<String, String> globalSeverityMap = null;
	/**
	 * Maps a severity to the policy name that is sent as the event's action name.
	 */
	private HashMap<String, String> globalPolicyNameMap = null;

	/**
	 * Only stores the given references; nothing is validated here, so null logs or maps fail
	 * later, when first used.
	 */
	public KubernetesEventPoller(CmonLog log, CmonUtils cmonUtil, CmonTraceLog traceLog,
			byte _debugLevel, HashMap<String,
			ArrayList<KubernetesAlertProps>> _alertPopMap, KubernetesMasterProp prop, String alertRestURL, String policy,
			String trNumber, HashMap<String, String> globalSeverityMap, HashMap<String, String> globalPolicyNameMap, String ruleName, String strToken){

		this.cmonLog = log;
		this.cmonUtils = cmonUtil;
		this.alertPopMap= _alertPopMap;
		this.masterProp = prop;

		this.alertRestURL = alertRestURL;
		this.policy = policy;
		this.trNumber = trNumber;
		this.cmonTraceLog = traceLog;
		this.debugLevel = _debugLevel;

		this.globalSeverityMap = globalSeverityMap;
		this.globalPolicyNameMap = globalPolicyNameMap;
		this.ruleName = ruleName;
		this.strToken = strToken;
	}

	public boolean isThreadToStop() {
		return isThreadToStop;
	}

	/**
	 * Takes effect when the next line arrives from the stream.
	 */
	public void setThreadToStop(boolean isThreadToStop) {
		this.isThreadToStop = isThreadToStop;
	}

	/**
	 * After run returns, isThreadToStop is true on every path, so callers can poll
	 * isThreadToStop() to see that the stream has ended.
	 */
	public void run() {

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"run","","","method called. Master URL Prop = "+masterProp+", Alert Prop = "+alertPopMap);

		InputStream inputStream = null;
		try {

			inputStream = getInputStreamFromURL();
			// A null stream means a bad URL, a non-200 status, a non-HTTP connection or an I/O
			// error; getInputStreamFromURL has already logged the reason.
			if(inputStream == null){

				cmonLog.errorLog(className, "run", "", "", "Inputstream is null from = "+masterProp);
				isThreadToStop = true;
				return;
			}
			// Blocks until the server closes the stream, a read fails, or the stop flag is seen.
			parseEventData(inputStream);

			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"run","","","End Inputstream from master url thread is stopped. Master URL Prop = "+masterProp+", Alert Prop = "+alertPopMap);
			isThreadToStop = true;

		}catch(Exception ex){
			cmonLog.stackTraceLog(className,"run","","","Caught Exception in capturing event from = "+masterProp,ex);
			isThreadToStop = true;
			return;
		}
	}

	/**
	 * Cuts the line from its first '{' through its last character, which must be '}'. Example: "xx
	 * {\"a\":1}" gives fir=3 and returns "{\"a\":1}". An empty line, a line with no '{', or one
	 * ending in anything else, including trailing whitespace, returns null.
	 */
	private String getResponseString(String str) {

		String responseStr = null;
		try{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getResponseString", "", "", "String objects before as - " + str);

			int fir = str.indexOf("{");
			int last = str.length() - 1;
			if(fir == -1 || str.charAt(last) != '}')
				return responseStr;

			responseStr = str.substring(fir, last + 1);

			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getResponseString", "", "", "String objects after as - " + responseStr);

			return responseStr;

		}catch(Exception e){
			cmonLog.stackTraceLog(className, "JSONToJava", "", "", "Exception in parsing Response Str = " + str, e);
		}
		return responseStr;
	}

	/**
	 * Returns whatever json-simple produces (an object, array or scalar), or null on a
	 * ParseException. A non-object result later fails the JSONObject cast in parseAndSendAlert.
	 */
	private Object strToJsonObj(String resposeStr)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "strToJsonObj", "", "", "Method called.");

		Object javaObject = null;
		JSONParser parser = new JSONParser();
		try {
			javaObject = parser.parse(resposeStr);

			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "strToJsonObj", "", "", "Returning javaObject.");
		}catch(ParseException e) {
			cmonLog.errorLog(className, "strToJsonObj", "", "", "Exception in parsing Response. " + resposeStr);
			cmonLog.stackTraceLog(className, "strToJsonObj", "", "", "Exception in parsing Response Str = " + resposeStr, e);
			return null;
		}
		return javaObject;
	}

	/**
	 * Each line is handled on its own: lines that fail trimming, parsing or alerting are logged
	 * and skipped, and reading goes on. The reader decodes with the platform default charset.
	 */
	private void parseEventData(InputStream in){

		BufferedReader br = null;
		Object javaObject;
		try{

			br = new BufferedReader(new InputStreamReader(in));

			String str = null;
			while ((str = br.readLine()) != null) {

				if(isThreadToStop){

					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className,"parseEventData","","","Thread is set to stop, stopping thread..."); 
					// Closed here and again in finally; a second close of a BufferedReader does
					// nothing.
					br.close();
					return;
				}

				String responseString = getResponseString(str);
				if(responseString == null){

					cmonLog.errorLog(className,"parseEventData","","","Error in parsing the response - "+str);
					continue;
				}

				javaObject = strToJsonObj(responseString);

				if(javaObject == null){

					cmonLog.errorLog(className,"parseEventData","","","Error in converting response into Json Object."+responseString);
					continue;
				}
				if(!parseAndSendAlert(javaObject)){

					cmonLog.errorLog(className,"parseEventData","","","Error in parsing the response and set into model- "+javaObject.toString());
					continue;
				}
			}

			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"parseEventData","","","Data Reading has completed from given url.");

		} catch (Exception e) {

			// An exception from readLine ends reading for good; run then marks the thread stopped.
			cmonLog.stackTraceLog(className, "parseEventData", "","","Exception in set Hystrix pool data",e);
		}finally{

			try{

				if(br != null)br.close();
			}catch(IOException e){

				cmonLog.stackTraceLog(className, "parseEventData", "","","Exception in closing Input Stream.",e);
			}
		}
	}

	/**
	 * Returns false only when an exception is thrown, for example a failed cast or a missing
	 * involvedObject or source map, which leads to a NullPointerException. A missing "object" key
	 * or a failed send still returns true.
	 */
	private boolean parseAndSendAlert(Object javaObject){

		JSONObject object = null;

		try{
			object = (JSONObject)javaObject;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseAndSendAlert", "", "", "method called. Event = "+object);

			// The event itself sits under "object"; no other key of the outer wrapper is read.
			Object obj = object.get("object");

			if(obj != null){

				object = (JSONObject)obj;

				// Identity fields are cast straight to String, so a non-string value there throws
				// ClassCastException and the event is dropped.
				JSONObject object1 = (JSONObject) object.get("involvedObject");

				KubernetesAlertMessage alertMessage = new KubernetesAlertMessage();
				alertMessage.setRuleName(ruleName);
				alertMessage.setKind((String) object1.get("kind"));
				alertMessage.setNamespace((String)object1.get("namespace"));
				alertMessage.setName((String)object1.get("name"));
				alertMessage.setUid((String)object1.get("uid"));

				alertMessage.setReason((String)object.get("reason"));
				alertMessage.setMessage((String)object.get("message"));
				alertMessage.setApiVersion((String)object1.get("apiVersion"));

				// fieldPath and resourceVersion are optional, so they are set only when present.
				if(object1.containsKey("fieldPath")){

					alertMessage.setFieldPath((String)object1.get("fieldPath"));
				}	

				if(object1.containsKey("resourceVersion")){

					alertMessage.setResourceVersion((String)object1.get("resourceVersion"));
				}	

				obj = object.get("source");
				object1 = (JSONObject)obj;

				alertMessage.setComponent((String)object1.get("component"));
				alertMessage.setHost((String)object1.get("host"));
				alertMessage.setFirsttimestamp((String)object.get("firstTimestamp"));
				alertMessage.setLasttimestamp((String)object.get("lastTimestamp"));
				alertMessage.setType((String)object.get("type"));

				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Type Value = " + (String)object.get("type")); 

				// json-simple parses whole numbers as Long, so String.valueOf turns a count of 5
				// into "5". An absent count becomes "null".
				alertMessage.setCount(String.valueOf(object.get("count")));

				alertMessage.setRegion(masterProp.getRegion());
				alertMessage.setPolicy(policy);


				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Alert Message = "+alertMessage); 

				String key = KubernetesAlertProps.createKey(alertMessage.getKind(),alertMessage.getReason());

				ArrayList<KubernetesAlertProps> alertProps = alertPopMap.get(key);	

				// Every event that gets this far is logged through CavMonAgent before any
				// configuration matching, whether it matches or not.
				CavMonAgent.logKubernetesEvent(alertMessage.getAlertMessageArray());			
				KubernetesAlertProps prop = null;
				if(alertProps != null){ 

					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Iterating for all configurations of the given kind and reason ");

					// A configuration applies when its type is "undefined" or equals the event
					// type. If neither filter is set, it matches. If only the positive filter is
					// set, the whole message must match that regex. If a negative filter is set,
					// the message must not match it, and the positive filter is ignored. Example:
					// positive "Back-off.*" matches "Back-off restarting failed container".
					for(KubernetesAlertProps prop1 : alertProps)
					{    
						if(prop1.type.equals("undefined")) 
						{
							if(prop1.getPositive_Filter() == null && prop1.getNegative_Filter() == null )
							{
								prop = prop1; 
								break;
							}
							else if(prop1.getNegative_Filter() == null)
							{
								// String.matches needs the whole message to match, not just a part
								// of it, and a null message throws.
								if(alertMessage.getMessage().matches(prop1.getPositive_Filter()))
								{
									prop = prop1; 
									break;
								}
							}
							else
							{
								if(!alertMessage.getMessage().matches(prop1.getNegative_Filter()))
								{
									prop = prop1; 
									break;
								}
							}
						}
						else if(prop1.type.equals(alertMessage.getType())) 
						{
							if(prop1.getPositive_Filter() == null && prop1.getNegative_Filter() == null )
							{
								prop = prop1; 
								break;
							}
							else if(prop1.getNegative_Filter() == null)
							{
								if(alertMessage.getMessage().matches(prop1.getPositive_Filter()))
								{
									prop = prop1; 
									break;
								}
							}
							else
							{
								if(!alertMessage.getMessage().matches(prop1.getNegative_Filter()))
								{
									prop = prop1; 
									break;
								}
							}
						}
					}
				}
				else
				{
					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "No configurations found for received kind and reason ");
				}	

				// Both branches post the event. A matched configuration can add a prefix and
				// choose the severity; an unmatched event takes its severity from its type.
				if(prop != null){

					if(prop.getPrefix() != null)
					{
						// The prefix becomes part of the message text that is posted.
						alertMessage.setMessage(prop.getPrefix()+alertMessage.getMessage());
					}

					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Severity from alert = "+prop.getSeverity());
					// A severity of "undefined" in any letter case, or an empty one, falls through
					// to the type-based lookup below.
					if(!prop.getSeverity().equalsIgnoreCase("undefined") && !prop.getSeverity().equals(""))
					{
						alertMessage.setSeverity(prop.getSeverity());
						String policyName = globalPolicyNameMap.get(alertMessage.getSeverity());
						if(policyName != null)
						{
							alertMessage.setPolicy(policyName);
						}

						else
						{
							// With no policy mapped to this severity, the policy from the
							// constructor is used.
							alertMessage.setPolicy(policy);
						}
					}
					else
					{
						// Example: type "Warning" with an entry in globalSeverityMap takes that
						// severity; a type with no entry gets "Normal".
						String severity = globalSeverityMap.get(alertMessage.getType());
						if(severity == null)
						{
							severity = "Normal";
							if(cmonLog.debugLevel >= CmonLog.INFO) 
								cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Keubernets alert message type ="+alertMessage.getType()+" hence setting deault severiry ="+severity);
						}

						alertMessage.setSeverity(severity);
						String policyName = globalPolicyNameMap.get(severity);
						// With no entry, the policy set earlier from the policy field is kept.
						if(policyName != null)
						{
							alertMessage.setPolicy(policyName);
						}
						if(cmonLog.debugLevel >= CmonLog.INFO) 
							cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Policy name for alert = "+alertMessage.getPolicy()+", Severity = "+severity);
					}


					if(debugLevel > 0)		
					{
						cmonTraceLog.monitorLog("NA","KubernetesEvents", -1, "Event: "+alertMessage,"");				
					}

					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Policy name = "+alertMessage.getPolicy()+" for severity = "+alertMessage.getSeverity());	

					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Event match with alert propertins. following alert message will send to NS/NDE = "+alertMessage);		

					// A failed send is only logged; the event is not retried or queued.
					if (sendAlertMessage(alertMessage) == false)
					{
						cmonLog.errorLog(className, "parseAndSendAlert", "", "", "Not Successfully send alert message["+alertMessage.gerAlertMessage()+"] to NS/NDE.");
					}
					else
					{
						if(cmonLog.debugLevel >= CmonLog.INFO) 

							cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Successfully send alert message["+alertMessage.gerAlertMessage()+"] to NS/NDE.");
					}
				}
				else
				{
					// Events with no configuration for their key, or none that matched, are still
					// posted, with severity taken from the event type.
					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Seting severity for Warning = "+globalSeverityMap.get("Warning"));
					// Same severity and policy resolution as the fallback in the matched branch,
					// except that a missing policy is reset to the constructor's policy
					// explicitly.
					String severity = globalSeverityMap.get(alertMessage.getType());
					if(severity == null)
					{
						severity = "Normal";
					}
					alertMessage.setSeverity(severity);
					String policyName = globalPolicyNameMap.get(severity);
					if(policyName != null)
					{
						alertMessage.setPolicy(policyName);
					}
					else
					{
						alertMessage.setPolicy(policy);
					}

					if(debugLevel > 0)	
					{
						cmonTraceLog.monitorLog("NA","KubernetesEvents", -1, "Event: "+alertMessage,"");	
					}

					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Policy name = "+alertMessage.getPolicy()+"for severity = "+alertMessage.getSeverity());

					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Event match with alert propertins. following alert message will send to NS/NDE = "+alertMessage);	

					if (sendAlertMessage(alertMessage) == false)
					{
						cmonLog.errorLog(className, "parseAndSendAlert", "", "", "Not Successfully send alert message["+alertMessage.gerAlertMessage()+"] to NS/NDE.");
					}
					else
					{
						if(cmonLog.debugLevel >= CmonLog.INFO) 

							cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Successfully send alert message["+alertMessage.gerAlertMessage()+"] to NS/NDE.");
					}
				}
			}
			else{

				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Object key is not found in response object = " + object);
			}
		}catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSendAlert", "", "", "caught exception in parsing kubernetes event" , e);
			return false;
		}
		return true;
	}

	/**
	 * Wraps the message in an EventRequest holding one ActiveEvent and posts it as JSON. It
	 * returns true only for HTTP 200 with a gzip body that can be read; any exception or a
	 * non-HTTP connection returns false.
	 */
	private boolean sendAlertMessage(KubernetesAlertMessage alertMessage){

		if(cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "sendAlertMessage", "", "", "Alert Message = "+alertMessage);

		int respCode = 0;
		InputStream inputStream = null;
		byte[] buf = new byte[1024];
		int len = 0;
		StringBuffer strBuff;
		GZIPInputStream gzipInputStream = null;
		try {


			// The fixed endpoint path is appended to alertRestURL as given.
			String fullUrl = alertRestURL + "/DashboardServer/v2/web/alert/event/generate";

			EventRequest eventRequest = new EventRequest();

			ActiveEvent event = new ActiveEvent();	
			event.setTr(Integer.parseInt(trNumber));

			if(alertMessage.getRuleName() != null && !alertMessage.getRuleName().equals(""))
			{
				event.setRuleName(alertMessage.getRuleName());
			}

			event.setMsg(alertMessage.getMessage());

			if(alertMessage.getPolicy() != null && !alertMessage.getPolicy().equals(""))
			{
				event.setActionName(alertMessage.getPolicy());
			}

			// The integer severity goes through its decimal text into a Byte. Example: 3 becomes
			// "3" and then 3. Values outside -128..127 throw NumberFormatException and the send
			// returns false.
			Byte severity = Byte.parseByte(Integer.toString(alertMessage.getSeverity()));
			event.setSeverity(severity);

			// Start and end time are both the send time; the event's first and last timestamps are
			// not copied into the ActiveEvent.
			long currentTime = System.currentTimeMillis();
			event.setEt(currentTime);
			event.setSt(currentTime);

			List<ActiveEvent> list = new ArrayList<ActiveEvent>();

			eventRequest.setEvents(list);

			// commonSubject
			Subject subject = new Subject();

			// Tags are added in the order Tier, Server, Instance, each only when its value is
			// non-null and non-empty. The list can end up empty.
			ArrayList<HierarchyInfo> tagList = new ArrayList<HierarchyInfo>();
			if(alertMessage.getRegion() != null && !alertMessage.getRegion().equals(""))
			{
				HierarchyInfo hi = new HierarchyInfo();
				hi.setKey("Tier");
				hi.setValue(alertMessage.getRegion());
				tagList.add(hi);
			}

			if(alertMessage.getHost() != null && !alertMessage.getHost().equals(""))
			{
				HierarchyInfo hi = new HierarchyInfo();
				hi.setKey("Server");
				hi.setValue(alertMessage.getHost());
				tagList.add(hi);
			}

			if(alertMessage.getName() != null && !alertMessage.getName().equals(""))
			{
				HierarchyInfo hi = new HierarchyInfo();
				hi.setKey("Instance");
				hi.setValue(alertMessage.getName());
				tagList.add(hi);
			}
			subject.setTags(tagList);
			event.setCommonSubject(subject);

			list.add(event);

			eventRequest.setEvents(list);

			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String rawData = gson.toJson(eventRequest);

			URL url = new URL(fullUrl);

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "Making connection using URL = "+url.toString());

			// Only logs; both connections use the JVM's default SSL settings.
			doSslHandshake();
			URLConnection urlConnection = url.openConnection();

			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			// The length counts UTF-8 bytes, matching what is written below, not characters.
			// Example: "é" is one character but two bytes.
			urlConnection.setRequestProperty("Content-length", String.valueOf(rawData.getBytes(StandardCharsets.UTF_8).length));

			DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			dataOutputStream.write(rawData.getBytes(StandardCharsets.UTF_8));
			dataOutputStream.flush();


			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "Successfully connected using URL = "+url.toString());


			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "Request send to following URL = "+fullUrl);

			if(urlConnection instanceof HttpURLConnection){

				HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
				httpURLConnection.setInstanceFollowRedirects(false);

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Follow redirection = "+HttpURLConnection.getFollowRedirects());

				// Asking for a header field completes the request and reads the response headers.
				// These headers are only logged.
				String cookieValue = httpURLConnection.getHeaderField("Set-Cookie");

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Cookie value in the response is (Set-Cookie header) = "+cookieValue);

				String backendHeaderValue = httpURLConnection.getHeaderField("Backend-Location");

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Backend-Location value in the response (Backend-Location header) = "+backendHeaderValue);

				respCode =  httpURLConnection.getResponseCode();

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = "+respCode);

				// Any status other than 200, including other 2xx codes, counts as a failure.
				if(respCode != 200){

					cmonLog.errorLog(className, "sendAlertMessage", "", "", "bad response status code is = "+respCode);
					return false;
				}

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = "+respCode);

				inputStream = urlConnection.getInputStream();
				strBuff = new StringBuffer("");
				// The response body is read as gzip. A plain body makes GZIPInputStream throw, so
				// the method returns false even after a 200.
				gzipInputStream = new GZIPInputStream(inputStream); 

				while ((len = gzipInputStream.read(buf)) != - 1){

					strBuff.append(new String(buf,0,len));
				}
				inputStream.close();

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response message = "+strBuff);


				if(debugLevel > 0)		
				{
					cmonTraceLog.monitorLog("NA","KubernetesAlerts", -1, "message="+alertMessage.gerAlertMessage()+"&severity="+alertMessage.getSeverity()+"&policy="+alertMessage.getPolicy()+". Response message From NS/NDE = "+strBuff,"");				
				}

				return true;
			}

		} catch (MalformedURLException e) {

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "MalformedURLException is = "+e);

			cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "MalformedURLException - ", e);

		} catch (IOException e) {

			cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", e);

		} catch (Exception e) {

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "Unable to establish connection= :"+respCode);

			cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", e);

		}finally{
			try{
				if(inputStream != null)inputStream.close();
			}catch(Exception e){

				cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception in closing in inputstream", e);
			}
		}
		// Reached after any caught exception, or when the connection is not an HttpURLConnection.
		return false;
	}

	/**
	 * Makes no change to trust stores, socket factories or host name checks; it only writes debug
	 * logs.
	 */
	private void doSslHandshake() {

		if(cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");

		// HTTPS connections use the platform's default trust store and host name verification.
		if(cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "doSslHandshake", "", "", "Using default SSL socket factory and host name verifier.");
	}

	/**
	 * Returns the open response stream only for HTTP 200, otherwise null. The caller owns the
	 * stream, and parseEventData closes it through its reader. No connect or read timeout is set,
	 * so reads can wait indefinitely.
	 */
	public InputStream getInputStreamFromURL(){

		if(cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Method called for request = "+masterProp.getMasterURL());

		int respCode = 0;
		InputStream inputStream = null;
		try {


			URL url = new URL(masterProp.getMasterURL());

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Making connection using URL = "+url.toString());

			doSslHandshake();
			URLConnection urlConnection = url.openConnection();

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Successfully connected using URL = "+url.toString());

			// With a null token no Authorization header is sent; an empty token still sends
			// "Bearer ".
			if(strToken != null) {

				urlConnection.setRequestProperty ("Authorization", "Bearer "+strToken);
			}
			else
			{
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Token not available. ");
			}	

			// Both settings are applied before getHeaderField below opens the connection.
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Request send to following URL = "+masterProp.getMasterURL());

			if(urlConnection instanceof HttpURLConnection)
			{
				HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
				httpURLConnection.setInstanceFollowRedirects(false);

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Follow redirection = "+HttpURLConnection.getFollowRedirects());

				// This first header read sends the request and waits for the response headers.
				String cookieValue = httpURLConnection.getHeaderField("Set-Cookie");

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Cookie value in the response is (Set-Cookie header) = "+cookieValue);

				String backendHeaderValue = httpURLConnection.getHeaderField("Backend-Location");

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Backend-Location value in the response (Backend-Location header) = "+backendHeaderValue);

				respCode =  httpURLConnection.getResponseCode();

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Response status code is = "+respCode);

				// On a non-200 status the body is not read, and null goes back to run.
				if(respCode != 200){

					cmonLog.errorLog(className, "getInputStreamFromURL", "", "", "bad response status code is = "+respCode);
					return inputStream;
				}

				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Response status code is = "+respCode);

				// Reached only for HTTP connections; for any other URL scheme inputStream stays
				// null.
				inputStream = urlConnection.getInputStream();
			}

		} catch (MalformedURLException e) {

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "MalformedURLException is = "+e);

			cmonLog.stackTraceLog(className, "getInputStreamFromURL", "", "", "MalformedURLException - ", e);

		} catch (IOException e) {

			cmonLog.stackTraceLog(className, "getInputStreamFromURL", "", "", "Exception - ", e);

		} catch (Exception e) {

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "getInputStreamFromURL", "", "", "Unable to establish connection= :"+respCode);

			cmonLog.stackTraceLog(className, "getInputStreamFromURL", "", "", "Exception - ", e);
		}
		return inputStream;
	}
}
