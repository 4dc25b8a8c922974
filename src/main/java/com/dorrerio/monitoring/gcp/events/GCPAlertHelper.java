/*
 * Builds alert events as JSON and posts them to a dashboard backend, fetches raw response text
 * from GCP endpoints with an optional bearer token, and turns polled zone lists into add and
 * delete alert messages. Zone tracking works in two steps that share state: parseZoneData fills
 * CurrentcomponentMap for one kind-reason-project key, and then getComponentZoneMessageList
 * compares that map with prevCompMap and copies current into previous. Call them in that order
 * each interval. The first interval for a key only seeds prevCompMap and yields no messages.
 */
package com.dorrerio.monitoring.gcp.events;

import com.dorrerio.monitoring.common.ActiveEvent;
import com.dorrerio.monitoring.common.EventRequest;
import com.dorrerio.monitoring.common.HierarchyInfo;
import com.dorrerio.monitoring.common.Subject;
import com.google.gson.GsonBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * <p>
 * <b>Name</b> : GCPAlertHelper.java
 * 
 * <p>
 * <b>Purpose: </b> This class is used for sending alert to NS/NDE
 */

public class GCPAlertHelper 
{
	private CmonLog cmonLog = null;
	private CmonUtils cmonUtils = null;
	private CmonTraceLog cmonTraceLog = null;
	/**
	 * Gates only the trace-log calls; the debug logs are gated by cmonLog.debugLevel instead, so
	 * the two levels are set independently.
	 */
	private byte debugLevel = 0;
	private static String className = "GCPAlertHelper"; //class name

	/**
	 * Zones from the latest parseZoneData call, keyed by kind-reason-project; cleared at the start
	 * of every parse, so it holds at most the key of the last parsed project.
	 */
	private HashMap<String, ArrayList<GCPComponent>> CurrentcomponentMap = new HashMap<>();
	/**
	 * Zones as of the previous comparison. It holds the same list objects as CurrentcomponentMap
	 * after putAll; this stays consistent because parsing clears the map and builds new lists
	 * rather than changing old ones.
	 */
	private HashMap<String, ArrayList<GCPComponent>> prevCompMap = new HashMap<>();
 

	/**
	 * this constructor creates an instance of class GCPAlertHelper
	 * 
	 * @param cmonLog
	 * @param cmonUtils
	 * @param cmonTraceLog
	 * @param debugLevel
	 */
	public GCPAlertHelper(CmonLog cmonLog, CmonUtils cmonUtils, CmonTraceLog cmonTraceLog, byte debugLevel)
	{
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.cmonTraceLog = cmonTraceLog;
		this.debugLevel = debugLevel;
	}

	/**
	 * This method is used to send alert message to NS/NDE.
	 * 
	 * @param message
	 * @param backendUrl
	 * @param severity
	 * @param ruleName
	 * @param policyName
	 * @param tr
	 * @param tierName
	 * @param serverName
	 * @param instanceName
	 * @return true if the alert was accepted with status 200
	 */
	public boolean sendAlertMessage(String message, String backendUrl, int severity, String ruleName, String policyName, String tr, String tierName, String serverName, String instanceName)
	{
		// Always logs this line, with no level check, and only the trace log below depends on the
		// instance debugLevel.
		cmonLog.debugLog(className, "sendAlertMessage", "", "", "Alert Message = " + message + ", Severity = " + severity + ", Rule Name = " + ruleName + ", Policy = " + policyName + ", Test Run = " + tr);

		if (debugLevel > 0)
			cmonTraceLog.monitorLog("NA", "KubernetesEvents", -1, "message=" + message + ", severity=" + severity + ", ruleName=" + ruleName + ", policyName=" + policyName, "");

		String responseMessage = "";
		String backendAlertUrl = null;
		int responseCode = 0;
		URL url;
		URLConnection urlconnection = null;
		HttpURLConnection httpConn = null;
		InputStream inStream = null;

		try
		{
			// The endpoint path is appended directly, so backendUrl is expected without a trailing
			// slash.
			backendAlertUrl = backendUrl + "/DashboardServer/v2/web/alert/event/generate";

			EventRequest eventReq = new EventRequest();

			ActiveEvent activeEventObj = new ActiveEvent();
			// A non-numeric tr throws NumberFormatException here, which the generic catch turns
			// into a false return before any request is made.
			activeEventObj.setTr(Integer.parseInt(tr));

			// Set Rule Name
			if (ruleName != null && !ruleName.equals(""))
				activeEventObj.setRuleName(ruleName);

			activeEventObj.setMsg(message);

			// Set Action Name
			if (policyName != null && !policyName.equals(""))
				activeEventObj.setActionName(policyName);

			// The severity round-trips through a string into a byte, so values outside -128 to 127
			// throw NumberFormatException and the method returns false; getSeverity only yields 0
			// to 3.
			activeEventObj.setSeverity(Byte.parseByte(Integer.toString(severity)));

			// Start and end time are the same instant, marking a point-in-time event.
			long st = System.currentTimeMillis();
			activeEventObj.setEt(st);
			activeEventObj.setSt(st);

			List<ActiveEvent> events = new ArrayList<ActiveEvent>();

			eventReq.setEvents(events);

			Subject sub = new Subject();
			ArrayList<HierarchyInfo> hierarchyList = new ArrayList<HierarchyInfo>();

			// Set Tier Name In Hierarchy
			if (tierName != null && !tierName.equals(""))
			{
				HierarchyInfo hieInfo = new HierarchyInfo();
				hieInfo.setKey("Tier");
				hieInfo.setValue(tierName);
				hierarchyList.add(hieInfo);
			}

			if (serverName != null && !serverName.equals(""))
			{
				// Add Server Name in Hierarchy
				HierarchyInfo hieInfo = new HierarchyInfo();
				hieInfo.setKey("Server");
				hieInfo.setValue(serverName);
				hierarchyList.add(hieInfo);
			}

			if (instanceName != null && !instanceName.equals(""))
			{
				// Add Instance Name in Hierarchy
				HierarchyInfo hieInfo = new HierarchyInfo();
				hieInfo.setKey("Instance");
				hieInfo.setValue(instanceName);
				hierarchyList.add(hieInfo);
			}

			sub.setTags(hierarchyList);
			activeEventObj.setCommonSubject(sub);
			events.add(activeEventObj);
			eventReq.setEvents(events);

			// Convert EventRequest object into json format
			String eventStr = new GsonBuilder().disableHtmlEscaping().create().toJson(eventReq);

			// Only tier, server and instance values that are non-null and non-empty become tags,
			// in that order; for example, tier "web" and an empty server give one tag, Tier=web.
			url = new URL(backendAlertUrl);

			// Install the default SSL settings before connecting
			doSslHandshake();

			// open base connection
			urlconnection = url.openConnection();

			// send package or data to NS
			urlconnection.setDoOutput(true);

			// don't use caching
			urlconnection.setUseCaches(false);

			urlconnection.setRequestProperty("Content-Type", "application/json");
			// The length is counted in UTF-8 bytes, not characters, to match the body written
			// below; a message containing "é" adds 2 bytes for that character.
			urlconnection.setRequestProperty("Content-length", String.valueOf(eventStr.getBytes(StandardCharsets.UTF_8).length));

			// Getting the output stream connects and writing sends the body; the response is only
			// read when the header lookups below run.
			DataOutputStream printout = new DataOutputStream(urlconnection.getOutputStream());
			printout.write(eventStr.getBytes(StandardCharsets.UTF_8));
			printout.flush();

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "Successfully connected using URL = " + url.toString());

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "Request send to following URL = " + backendAlertUrl);

			// A URL whose connection is not HTTP, such as a file URL, returns false without
			// reading any response.
			if (urlconnection instanceof HttpURLConnection)
			{
				httpConn = (HttpURLConnection) urlconnection;
				httpConn.setInstanceFollowRedirects(false);
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

				// Read the cookie from the response header
				String cookieValue = httpConn.getHeaderField("Set-Cookie");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieValue);

				// Reading any header field completes the request and waits for the response
				// headers, so these lookups are where the network round-trip happens.
				String backendLocation = httpConn.getHeaderField("Backend-Location");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);

				// get response status code
				responseCode = httpConn.getResponseCode();

				// Only an exact 200 counts as success; any other 2xx, or a redirect, which is not
				// followed here, returns false.
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = " + responseCode);

				// process response if response status ok
				if (responseCode != 200)
				{
					cmonLog.errorLog(className, "sendAlertMessage", "", "", "bad response status code is = " + responseCode);
					return false;
				}
				else
				{
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = " + responseCode);
					// Getting the input stream can throw IOException for the response, which the
					// IOException handler below turns into false.
					inStream = urlconnection.getInputStream();

					byte[] buf = new byte[1024];
					StringBuffer responseBuf = new StringBuffer("");
					int count = 0;
					// The body is decoded as gzip, so a 200 response that is not gzip-encoded
					// throws an IOException and the method returns false even though the backend
					// accepted the request.
					GZIPInputStream inputStream = new GZIPInputStream(inStream);

					while ((count = inputStream.read(buf)) != -1)
					{
						responseBuf.append(new String(buf, 0, count));
					}
					inputStream.close();

					responseMessage = responseBuf.toString();

					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response message = " + responseMessage);

					if (debugLevel > 0)
						cmonTraceLog.monitorLog("NA", "KubernetesAlerts", -1, "message=" + message + "&severity=" + severity + "&policy=" + policyName + ". Response message From NS/NDE = " + responseMessage, "");
					// Returns true only after the whole response body has been read.
					return true;
				}
			}
			else
				return false;
		}
		catch (MalformedURLException me)
		{
			// Reached when backendUrl is null or its scheme is unknown, since the URL constructor
			// rejects it.
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "MalformedURLException is = " + me);
			cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "MalformedURLException - ", me);
			return false;
		}
		catch (IOException ioe)
		{
			// Covers connect, write and read failures, including a body that is not gzip.
			cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", ioe);
			return false;
		}
		catch (Exception e)
		{
			// Catches runtime failures such as the number parsing above or a null cmonTraceLog;
			// responseCode is still 0 unless the status was already read.
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendAlertMessage", "", "", "Unable to establish connection= :" + responseCode);
			cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", e);
			return false;
		}
		finally
		{
			// Closes the raw response stream on every exit path, including the early returns; a
			// failure while closing is logged but does not change the result.
			try
			{
				if (inStream != null)
					inStream.close();
			}
			catch (Exception exp)
			{
				cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception in closing in inputstream", exp);
			}
		}
	}

	/**
	 * Installs an SSL socket factory with the default trust managers as the HTTPS default.
	 */
	private void doSslHandshake()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");

		try
		{
			try
			{
				// Passing null key and trust managers to init makes JSSE use its default ones. The
				// factory is set as the JVM-wide HTTPS default, so every HttpsURLConnection
				// created afterwards in the process uses it, not just the ones opened here. A
				// failure is only logged, and the caller goes on to connect with whatever default
				// was in place.
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			}
			catch (Exception e)
			{
				cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", e);
			}

		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
		}
	}

	/** 
	 * This method send request to GCP server and return response
	 * 
	 * @param requestUrl
	 * @param token
	 */
	public String sendRequestToServer(String requestUrl, String token)
	{
		// The token is never written to the log: a non-null token shows as asterisks and a null
		// one prints as null.
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request URL = " + requestUrl + ", Token = " + (token != null ? "******" : token));

		int responseCode = 0;
		URLConnection urlconnection = null;
		HttpURLConnection httpConn = null;
		String responseContent = "";

		try
		{
			URL requestedUrl = new URL(requestUrl);

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + requestedUrl.toString());

			InputStream inStream = null;

			// Install the default SSL settings before connecting
			doSslHandshake();

			// open base connection
			urlconnection = requestedUrl.openConnection();

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + requestedUrl.toString());

			// A null token sends the request with no Authorization header at all.
			if (token != null)
				urlconnection.setRequestProperty("Authorization", "Bearer " + token);

			urlconnection.setDoInput(true);

			// don't use caching
			urlconnection.setUseCaches(false);

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestUrl);

			// Reading the first header field below sends the GET and waits for the response, so
			// request properties must all be set before this block.
			if (urlconnection instanceof HttpURLConnection)
			{
				httpConn = (HttpURLConnection) urlconnection;
				httpConn.setInstanceFollowRedirects(false);
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

				// Read the cookie from the response header
				String cookieValue = httpConn.getHeaderField("Set-Cookie");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieValue);

				String backendLocation = httpConn.getHeaderField("Backend-Location");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);

				// get response status code
				responseCode = httpConn.getResponseCode();

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

				// process response if response status ok
				if (responseCode != 200)
				{
					// An empty string is returned for a non-200 status, a non-HTTP URL and every
					// exception, so callers cannot tell a failure from an empty 200 body.
					cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
					return responseContent;
				}
				else
				{
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);
					inStream = urlconnection.getInputStream();

					byte[] buf = new byte[1024];
					StringBuffer responseBuf = new StringBuffer("");
					int count = 0;
					try
					{
						// Each chunk of up to 1024 bytes is decoded on its own with the platform
						// default charset; the inner finally closes the stream even if a read
						// throws.
						while ((count = inStream.read(buf)) != -1)
						{
							responseBuf.append(new String(buf, 0, count));
						}
					}
					finally
					{
						inStream.close();
					}

					responseContent = responseBuf.toString();

					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + responseContent);
					return responseContent;
				}
			}
			else
				return responseContent;
		}
		catch (MalformedURLException me)
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + me);
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", me);
			// As with the other handlers, the error is logged and the empty string is returned
			// rather than propagated.
			return responseContent;
		}
		catch (IOException ioe)
		{
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Request URL = " + requestUrl + ",Exception - ", ioe);
			return responseContent;
		}
		catch (Exception e)
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseCode);
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
			return responseContent;
		}
	}

	/**
	 * This returns severity integer value for severity
	 */
	public static int getSeverity(String severity)
	{
		// Matching ignores case, so "MAJOR" gives 2; any unrecognized text gives 0, and a null
		// argument throws NullPointerException.
		if (severity.equalsIgnoreCase("critical"))
			return 3;
		else if (severity.equalsIgnoreCase("major"))
			return 2;
		else if (severity.equalsIgnoreCase("minor"))
			return 1;
		else
			return 0;
	}

	/**
	 * This method parses zone data for different projects
	 */
	public boolean parseZoneData(JSONObject json, GCPSpecifiedAlertProp prop, ArrayList<String> requiredRegion)
	{
		// Returns true once every item has been processed. A missing "items" array, an item
		// without a "region", or a non-string field throws, and the method returns false with the
		// map partly filled.
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseZoneData", "", "", "Method called. Specific alert property =" + prop);

		try
		{
			// delete previous zone records
			CurrentcomponentMap.clear();

			// get items from json
			JSONArray items = (JSONArray) json.get("items");
			// The raw iterator yields untyped elements, and each one is cast to a JSONObject
			// below.
			Iterator iterator = items.iterator();

			String projectName = prop.getProjectName();

			while (iterator.hasNext())
			{
				JSONObject list = (JSONObject) iterator.next();
				String temp = (String) list.get("region");
				String region = null;

				// Keeps the text after the last slash, for example ".../regions/us-east1" gives
				// "us-east1"; with no slash, lastIndexOf is -1 and the whole string is kept.
				region = temp.substring(temp.lastIndexOf("/") + 1, temp.length());

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseZoneData", "", "", "Region from item array region Url =" + region + " where URL=" + temp);

				// With a non-empty region filter, only items whose region equals one of the listed
				// names exactly are kept; a null or empty filter keeps every item.
				if (requiredRegion != null && requiredRegion.size() > 0)
				{
					for (int i = 0; i < requiredRegion.size(); i++)
					{
						String reg = (String) requiredRegion.get(i);

						if (reg.equals(region))
						{
							GCPComponent currZone = new GCPComponent();
							currZone.setRegionName((String) requiredRegion.get(i));
							currZone.setCompName((String) list.get("name"));
							currZone.setComponentID((String) list.get("id"));
							currZone.setStatus((String) list.get("status"));
							currZone.setProjectName(prop.getProjectName());

							// The key must match the one built in getComponentZoneMessageList, so
							// both join kind, reason and project name with hyphens, for example
							// "zone-add-myproj".
							String temp2 = prop.getKind() + "-" + prop.getReason() + "-" + prop.getProjectName();
							ArrayList<GCPComponent> currZoneList;
							if (CurrentcomponentMap.get(temp2) == null)
							{
								currZoneList = new ArrayList<>();
							}
							else
							{
								currZoneList = CurrentcomponentMap.get(temp2);
							}
							currZoneList.add(currZone);
							CurrentcomponentMap.put(temp2, currZoneList);
							// Stops at the first matching region, so duplicate names in the filter
							// do not add the same zone twice.
							break;
						}
					}
				}
				else
				{
					// Same record as in the filtered branch, with the region taken from the item
					// itself.
					GCPComponent currZone = new GCPComponent();
					currZone.setRegionName(region);
					currZone.setCompName((String) list.get("name"));
					currZone.setComponentID((String) list.get("id"));
					currZone.setStatus((String) list.get("status"));
					currZone.setProjectName(prop.getProjectName());

					String temp2 = prop.getKind() + "-" + prop.getReason() + "-" + prop.getProjectName();
					ArrayList<GCPComponent> currZoneList;
					if (CurrentcomponentMap.get(temp2) == null)
					{
						currZoneList = new ArrayList<>();
					}
					else
					{
						currZoneList = CurrentcomponentMap.get(temp2);
					}
					currZoneList.add(currZone);
					CurrentcomponentMap.put(temp2, currZoneList);
				}
			}

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseZoneData", "", "", "Found Current Zone object List = " + CurrentcomponentMap.toString());
			// An empty items array still returns true but leaves no entry for the key; the
			// comparison step then treats the key as having no zones.
			return true;
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "parseZoneData", "", "", "Exception in parsing zone data for project name =" + prop.getProjectName(), e);
		}
		return false;
	}

	/**
	 * This method returns the alert to be sent to NS based on zone addition, deletion or addition and deletion
	 * @param regionProp
	 * @param requiredRegion
	 * @return
	 */
	public ArrayList<String> getComponentZoneMessageList(GCPSpecifiedAlertProp regionProp, ArrayList<String> requiredRegion)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getComponentZoneMessageList", "", "", "method called. Specified Alert Prop =  " + regionProp + ", Regions = " + requiredRegion);

		String message;
		ArrayList<String> zoneMsgs = new ArrayList<>();
		ArrayList<GCPComponent> addedZoneList = new ArrayList<>();
		ArrayList<GCPComponent> deletedZoneList = new ArrayList<>();

		try
		{
			// A missing previous entry for this key means no baseline yet: the current map is
			// copied and an empty list is returned, so alerts start from the next interval.
			String temp2 = regionProp.getKind() + "-" + regionProp.getReason() + "-" + regionProp.getProjectName();
			if (prevCompMap.get(temp2) == null)
			{
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Previous map in null, so zone camparison will check in next interval...");

				prevCompMap.putAll(CurrentcomponentMap);
			}
			else
			{
				boolean check = false;

				// The reason decides which directions are checked; "add_delete" runs both blocks,
				// and a null reason throws, making the method return null.
				if (regionProp.getReason().equalsIgnoreCase("add") || regionProp.getReason().equalsIgnoreCase("add_delete"))
				{
					String temp = regionProp.getKind() + "-" + regionProp.getReason() + "-" + regionProp.getProjectName();
					// computeIfAbsent puts an empty list in the map when the last parse found no
					// zones, so the copy at the end also records "no zones" as the new baseline.
					ArrayList<GCPComponent> currZoneList = CurrentcomponentMap.computeIfAbsent(temp, k -> new ArrayList<>());
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Current zone list = " + currZoneList);

					ArrayList<GCPComponent> prevZoneList = prevCompMap.get(temp);
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Previous zone list = " + prevZoneList);

					for (int i = 0; i < currZoneList.size(); i++)
					{
						GCPComponent currZone = (GCPComponent) currZoneList.get(i);
						check = false;
						// A zone counts as unchanged only if all five fields are equal, so a
						// status change counts as a new zone. For example, a zone that was DOWN
						// and is now UP is reported as added, and a null field in either zone
						// throws.
						for (GCPComponent prevzone : prevZoneList)
						{
							if (currZone.getCompName().equals(prevzone.getCompName()) && 
									currZone.getComponentID().equals(prevzone.getComponentID()) && 
									currZone.getRegionName().equals(prevzone.getRegionName()) && 
									currZone.getProjectName().equals(prevzone.getProjectName()) && 
									currZone.getStatus().equals(prevzone.getStatus()))
							{
								check = true;
								break;
							}
						}
						
						//added only up component
						if(check == false)
						{
							// Only zones whose status is UP, in any case, are reported; new zones
							// in other states are silently absorbed into the baseline.
							if(currZone.getStatus().equalsIgnoreCase("UP"))
								addedZoneList.add(currZone);
						}
					}
					if(addedZoneList.size() > 0)
					{
						message = GCPCustomAlertMessages.getZoneMessageList(addedZoneList, "ADD");
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "getComponentZoneMessageList", "", "", "Added Zone message =" + message);
						// Each message carries the alert text, severity and zone count joined by
						// "|", for example "text|3|2" for two critical zones.
						zoneMsgs.add(message + "|" + regionProp.getSeverity() + "|" + addedZoneList.size());
					}
				}

				// Mirror of the add check: each previous zone with no identical current zone is a
				// deletion, so a zone going from UP to DOWN is reported as deleted.
				if (regionProp.getReason().equalsIgnoreCase("delete") || regionProp.getReason().equalsIgnoreCase("add_delete"))
				{
					String temp = regionProp.getKind() + "-" + regionProp.getReason() + "-" + regionProp.getProjectName();
					ArrayList<GCPComponent> currZoneList = CurrentcomponentMap.computeIfAbsent(temp, k -> new ArrayList<>());
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Current zone list = " + currZoneList);

					ArrayList<GCPComponent> prevZoneList = prevCompMap.get(temp);
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Previous zone list = " + prevZoneList);

					// prevZoneList is non-null here because the branch is only entered when
					// prevCompMap has an entry for the same key.
					for (int i = 0; i < prevZoneList.size(); i++)
					{
						GCPComponent prevZone = (GCPComponent) prevZoneList.get(i);
						check = false;
						for (GCPComponent crtzone : currZoneList)
						{
							if (prevZone.getCompName().equals(crtzone.getCompName()) && 
									prevZone.getComponentID().equals(crtzone.getComponentID()) && 
									prevZone.getProjectName().equals(crtzone.getProjectName()) && 
									prevZone.getRegionName().equals(crtzone.getRegionName()) &&
									prevZone.getStatus().equals(crtzone.getStatus()))
							{
								check = true;
								break;
							}
						}
						
						//deleted only up component
						if(check == false)
						{
							// Only previously UP zones are reported as deleted.
							if(prevZone.getStatus().equalsIgnoreCase("UP"))
								deletedZoneList.add(prevZone);
						}
					}

					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getComponentZoneMessageList", "", "", "Deleted zone list = " + deletedZoneList);

					if(deletedZoneList.size() > 0)
					{
						message = GCPCustomAlertMessages.getZoneMessageList(deletedZoneList, "DELETE");
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "getComponentZoneMessageList", "", "", "Delete zone message =" + message);

						zoneMsgs.add(message + "|" + regionProp.getSeverity() + "|" + deletedZoneList.size());
					}
				}

				// putAll replaces the entry for each key present in the current map and leaves
				// other keys in prevCompMap untouched.
				prevCompMap.putAll(CurrentcomponentMap);
			}
			return zoneMsgs;
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getComponentZoneMessageList", "", "", "Exception in getting component zone list = ", e);
			// Returns null rather than an empty list, so callers must check for both.
			return null;
		}
	}
}
