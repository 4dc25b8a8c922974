/*
 * Turns Kubernetes API list responses into alert text and delivers alerts to a dashboard server
 * over HTTP. sendRequestToServer fetches a JSON body with an optional bearer token. The node,
 * namespace, pod and service parse methods rebuild componentDataMap from that body under the key
 * cloud + "_" + URL, and the matching getComponent...MessageList method compares that snapshot
 * with prevCompDataMap, emits "message|severity|count" strings for added and removed components,
 * and then rolls the snapshot forward. Each parse must run just before its own comparison, with
 * the same cloud and alert properties, because every parse clears the one shared current map; the
 * first comparison for a key only seeds the baseline. Deployment parsing keeps no state, and
 * sendAlertMessage posts one event per call.
 */
package com.dorrerio.monitoring.kubernetes.events;

import com.dorrerio.monitoring.common.ActiveEvent;
import com.dorrerio.monitoring.common.EventRequest;
import com.dorrerio.monitoring.common.HierarchyInfo;
import com.dorrerio.monitoring.common.Subject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesAlertHelper {

  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  private CmonTraceLog cmonTraceLog = null;
  /**
   * Gates the extra cmonTraceLog entries in sendAlertMessage: any value above zero turns them on.
   * This is separate from cmonLog.debugLevel, which gates the INFO debug lines.
   */
  private byte debugLevel = 0;
  /**
   * Fixed tag passed as the first argument of every cmonLog call, so log lines from all instances
   * carry the same class label.
   */
  private static String className = "KubernetesAlertHelper";
  /**
   * Latest parsed snapshot, keyed by cloud + "_" + alert URL. Every parse method clears it and
   * fills it with freshly created lists, so the lists that prevCompDataMap still references are
   * never changed by a later parse.
   */
  private HashMap<String, ArrayList<KubeComponent>> componentDataMap = new HashMap<String, ArrayList<KubeComponent>>();
  /**
   * Baseline from the previous comparison. It is never cleared, only updated through putAll, so
   * keys from other clouds or URLs stay until a new snapshot for the same key replaces them. The
   * component kinds share it, which keeps them apart only when their cloud and URL pairs differ.
   */
  private HashMap<String, ArrayList<KubeComponent>> prevCompDataMap = new HashMap<String, ArrayList<KubeComponent>>();

  /**
   * Only stores the logging and utility collaborators and the trace level; both component maps
   * start empty, so the first comparison for any key reports nothing.
   */
  public KubernetesAlertHelper(CmonLog cmonLog, CmonUtils cmonUtils, CmonTraceLog cmonTraceLog, byte opDebugLevel) {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.cmonTraceLog = cmonTraceLog;
    this.debugLevel = opDebugLevel;
  }

  /**
   * Returns true only when the connection is HTTP, the server answers 200 and the gzip body is
   * read to the end. Every other outcome, including parse errors in the arguments, a non-HTTP URL,
   * a non-200 status or an I/O failure, is logged and yields false, and nothing is thrown to the
   * caller.
   */
  public boolean sendAlertMessage(String alertMesg, String dashboardUrl, int severity, String ruleName, String policyName, String testRunNum, String tierName, String serverName, String instanceName) {
    cmonLog.debugLog(className, "sendAlertMessage", "", "", "Alert Message = " + alertMesg + ", Severity = " + severity + ", Rule Name = " + ruleName + ", Policy = " + policyName + ", Test Run = " + testRunNum);
    if (debugLevel > 0) {
      cmonTraceLog.monitorLog("NA", "KubernetesEvents", -1, "message=" + alertMesg + ", severity=" + severity + ", ruleName=" + ruleName + ", policyName=" + policyName, "");
    }

    URL url;
    URLConnection connection;
    boolean success = false;
    int response = 0;
    InputStream is = null;
    String message = "";
    try {
      int severityValue = severity;
      message = alertMesg;
      // The fixed endpoint path is appended verbatim, so dashboardUrl is expected to hold only
      // scheme, host and port; a trailing slash there gives a doubled slash in the path.
      String urlStr = dashboardUrl + "/DashboardServer/v2/web/alert/event/generate";
      EventRequest eventRequest = new EventRequest();
      ActiveEvent event = new ActiveEvent();
      // testRunNum must be a decimal int. A null or non-numeric value throws
      // NumberFormatException, which the generic catch below logs before the method returns false,
      // so no request is sent.
      event.setTr(Integer.parseInt(testRunNum));
      if (ruleName != null && !ruleName.equals("")) {
        event.setRuleName(ruleName);
      }
      event.setMsg(message);
      if (policyName != null && !policyName.equals("")) {
        event.setActionName(policyName);
      }
      // The int goes through its decimal text into a byte, so only -128..127 pass. For example
      // severity 3 becomes the byte 3, while 300 throws NumberFormatException and ends in false.
      event.setSeverity(Byte.parseByte(Integer.toString(severityValue)));
      // One timestamp is used as both start and end, so the event is a point in time with zero
      // duration.
      long currTimeMilli = System.currentTimeMillis();
      event.setEt(currTimeMilli);
      event.setSt(currTimeMilli);
      List<ActiveEvent> activeEvents = new ArrayList();
      eventRequest.setEvents(activeEvents);
      Subject commonSubject = new Subject();
      // Hierarchy tags are built only from the non-empty names, in the order Tier, Server,
      // Instance. If all three are null or empty, the subject is sent with an empty tag list.
      ArrayList<HierarchyInfo> tags = new ArrayList();

      if (tierName != null && !tierName.equals("")) {
        HierarchyInfo tier = new HierarchyInfo();
        tier.setKey("Tier");
        tier.setValue(tierName);
        tags.add(tier);
      }
      if (serverName != null && !serverName.equals("")) {
        HierarchyInfo server = new HierarchyInfo();
        server.setKey("Server");
        server.setValue(serverName);
        tags.add(server);
      }
      if (instanceName != null && !instanceName.equals("")) {
        HierarchyInfo instance = new HierarchyInfo();
        instance.setKey("Instance");
        instance.setValue(instanceName);
        tags.add(instance);
      }
      commonSubject.setTags(tags);
      event.setCommonSubject(commonSubject);
      activeEvents.add(event);
      eventRequest.setEvents(activeEvents);

      Gson gson = new GsonBuilder().disableHtmlEscaping().create();
      String alertEvent = gson.toJson(eventRequest);
      url = new URL(urlStr);
      connection = url.openConnection();
      if (connection instanceof HttpsURLConnection) {
        doSslHandshake((HttpsURLConnection) connection);
      }
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-Type", "application/json");
      // The length header counts UTF-8 bytes, not chars: a message with one "é" is one char longer
      // than ASCII text but adds two bytes, and a char count would understate the body.
      byte[] alertBytes = alertEvent.getBytes(StandardCharsets.UTF_8);
      connection.setRequestProperty("Content-length", String.valueOf(alertBytes.length));
      // Writing through getOutputStream with doOutput set makes HttpURLConnection send a POST. The
      // body must be fully written and closed before any response header or status is read.
      DataOutputStream out = new DataOutputStream(connection.getOutputStream());
      out.write(alertBytes);
      out.flush();
      out.close();
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendAlertMessage", "", "", "Successfully connected using URL = " + url.toString());
      }
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendAlertMessage", "", "", "Request send to following URL = " + urlStr);
      }
      if (connection instanceof HttpURLConnection) {
        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
        httpURLConnection.setInstanceFollowRedirects(false);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
        }
        // Reading a header makes the connection send the request and read the response. Cookie and
        // Backend-Location values are only logged and play no part in the result.
        String cookie = httpURLConnection.getHeaderField("Set-Cookie");
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);
        }
        String backendUrl = httpURLConnection.getHeaderField("Backend-Location");
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendUrl);
        }
        // Only 200 counts as success; a 201 or 204 takes the error branch, disconnects and returns
        // false without reading the body.
        response = httpURLConnection.getResponseCode();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = " + response);
        }
        if (response == HttpURLConnection.HTTP_OK) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = " + response);
          }
        } else {
          cmonLog.errorLog(className, "sendAlertMessage", "", "", "bad response status code is = " + response);
          httpURLConnection.disconnect();
          return success;
        }
        is = connection.getInputStream();
        int size = 1024;
        byte[] buffer = new byte[size];
        StringBuffer myLog = new StringBuffer("");
        int len = 0;

        // The response body is read as gzip. A body that GZIPInputStream cannot decode throws
        // IOException, which is caught below, so even a 200 reply then ends as false.
        GZIPInputStream gzipInputStream = new GZIPInputStream(is);
        while ((len = gzipInputStream.read(buffer)) != -1) {
          // Each chunk is decoded with the platform default charset and appended; the text is only
          // used for logging.
          myLog.append(new String(buffer, 0, len));
        }
        is.close();

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response message = " + myLog);
        }
        if (debugLevel > 0) {
          cmonTraceLog.monitorLog("NA", "KubernetesAlerts", -1, "message=" + message + "&severity=" + severity + "&policy=" + policyName + ". Response message From NS/NDE = " + myLog, "");
        }
        // The only place success turns true, after the whole body has been read; a non-HTTP
        // connection skips this block and leaves it false.
        success = true;
      }
    } catch (MalformedURLException e) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendAlertMessage", "", "", "MalformedURLException is = " + e);
      }
      cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "MalformedURLException - ", e);
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", e);
    } catch (Exception e) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendAlertMessage", "", "", "Unable to establish connection= :" + response);
      }
      cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", e);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception in closing in inputstream", e);
      }
    }
    return success;
  }

  private void doSslHandshake(HttpsURLConnection connection) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
    }
    try {
      // Create a trust manager that does not validate certificate chains
      TrustManager[] trustAllCerts = new TrustManager[]{
        new X509TrustManager() {
          @Override
          public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
          }

          @Override
          public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
          }

          @Override
          public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
          }
        }
      };

      try {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new java.security.SecureRandom());
        connection.setSSLSocketFactory(sc.getSocketFactory());
        connection.setHostnameVerifier(new HostnameVerifier() {
          @Override
          public boolean verify(String arg0, SSLSession arg1) {
            return true;
          }
        });

      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", ex);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
    }
  }

  /**
   * Returns one message per deployment whose replica count is at least 1 and whose selector
   * matchLabels carry an isLive label equal to alertProps.isAlive(). Items that fail a check are
   * logged and skipped, and only a structural failure such as missing "items" or "metadata"
   * returns null. An empty list therefore means nothing matched, while null means the response
   * could not be walked.
   */
  public ArrayList<String> parseKubernetesDeploymentData(JSONObject response, KubernetesAPIAlertProps alertProps, String cloud) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "Alert Porps = " + alertProps + ", Region = " + cloud + ", JSON Response = " + response);
    }
    try {

      ArrayList<String> messageList = new ArrayList<String>();

      // A response without "items" yields null here, and the iterator call then throws
      // NullPointerException, which the outer catch turns into a null result.
      JSONArray resArray = (JSONArray) response.get("items");
      Iterator iterator = resArray.iterator();
      while (iterator.hasNext()) {
        Object obj = iterator.next();
        // Null array entries are skipped, but an entry without metadata or spec throws on the next
        // lookups and aborts the whole list.
        if (obj != null) {
          JSONObject val = (JSONObject) obj;
          JSONObject metadata = (JSONObject) val.get("metadata");
          JSONObject spec = (JSONObject) val.get("spec");

          String deploymentName = (String) metadata.get("name");
          String namespace = (String) metadata.get("namespace");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "Deployement Name = " + deploymentName + ", Namespace = " + namespace);
          }

          // A deployment with no replicas field is logged and skipped, and the loop moves to the
          // next item.
          Object replicaObj = spec.get("replicas");
          if (replicaObj == null) {
            cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "Repica is not avilable in Deployement Name = " + deploymentName + ", Namespace = " + namespace);
            continue;
          }

          int replicaCount = -1;
          try {
            // json-simple gives JSON integers as Long, so the value goes through its text into an
            // int: 3 gives 3, while 2.5 or a value beyond int range throws, is logged and skips
            // the item.
            replicaCount = Integer.parseInt(String.valueOf(replicaObj));
          } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "parseKubernetesDeploymentData", "", "", "caugth exception in parsing replica in Deployement Name = " + deploymentName + ", Namespace = " + namespace, ex);
            continue;
          }

          // A deployment scaled to 0 replicas never produces a message, whatever its isLive label
          // says.
          if (replicaCount < 1) {
            cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "Repica is less than avilable in Deployement Name = " + deploymentName + ", Namespace = " + namespace);
            continue;
          }

          Object selectorObj = spec.get("selector");
          if (selectorObj == null) {
            cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "'selector' element is not exist in Deployement Name = " + deploymentName + ", Namespace = " + namespace);
            continue;
          }

          // The selector is cast to JSONObject. A selector of another JSON type throws
          // ClassCastException, which the outer catch turns into a null result.
          Object matchLabelsObj = ((JSONObject) selectorObj).get("matchLabels");
          if (matchLabelsObj == null) {
            cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "'matchLabels' element is not exist at selector in Deployement Name = " + deploymentName + ", Namespace = " + namespace);
            continue;
          }

          JSONObject matchLabels = (JSONObject) matchLabelsObj;
          boolean isLiveStatus = false;
          // The label key is matched ignoring case, and the first matching key wins, so "IsLive"
          // and "isLive" are treated alike.
          Iterator iter = matchLabels.keySet().iterator();
          boolean isLiveAvilabe = false;
          while (iter.hasNext()) {
            String key = (String) iter.next();
            if (key.equalsIgnoreCase("isLive")) {
              // Boolean.parseBoolean returns true only for the text "true" in any case. A label
              // value such as "yes" or "1" therefore counts as false.
              isLiveStatus = Boolean.parseBoolean(String.valueOf(matchLabels.get(key)));
              isLiveAvilabe = true;
              break;
            }
          }

          // Example: with isAlive() true, a deployment labelled isLive=true and 2 replicas yields
          // a message, while one labelled isLive=false, or one with no isLive label, is skipped.
          if (isLiveAvilabe == false || alertProps.isAlive() != isLiveStatus) {
            cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "Deployment Name = " + deploymentName + ", Namespace = " + namespace + ", Replica = " + replicaCount + ", isLive status = " + isLiveStatus + ", config status = " + alertProps.isAlive());
            continue;
          }

          // Replica count, the label state, the names and the cloud are all handed over, and the
          // message text is built entirely by that helper.
          String message = KubernetesCustomAlertMessages.getDeploymentMessage(replicaCount, isLiveStatus, deploymentName, namespace, cloud);
          messageList.add(message);
          cmonLog.debugLog(className, "parseKubernetesDeploymentData", "", "", "Deployment Name = " + deploymentName + ", Namespace = " + namespace + ", Replica = " + replicaCount + ", isLive status = " + isLiveStatus + ", config status = " + alertProps.isAlive() + ", Alert Message = " + message);
        }
      }
      return messageList;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseKubernetesDeploymentData", "", "", "Caught excepiton in parsing deployment from: alertProps = " + alertProps + ", response = " + response, ex);
      return null;
    }
  }

  /**
   * Performs a plain GET and returns the body decoded as UTF-8 for a 200 reply. A non-200 status,
   * a non-HTTP URL or any exception all give "", so callers cannot tell an empty body from a
   * failure.
   */
  public String sendRequestToServer(String URL, String token) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      // The token is logged only as a mask, or as "null" when absent, so credentials never reach
      // the debug log.
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request URL = " + URL + ", Token = " + (token != null ? "******" : "null"));
    }

    URL url;

    URLConnection connection;
    int response = 0;
    InputStream is = null;
    try {
      url = new URL(URL);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
      }

      connection = url.openConnection();
      if (connection instanceof HttpsURLConnection) {
        doSslHandshake((HttpsURLConnection) connection);
      }
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());
      }
      // The token is sent as-is after "Bearer "; with a null token the request goes without an
      // Authorization header.
      if (token != null) {
        connection.setRequestProperty("Authorization", "Bearer " + token);
      }
      connection.setDoInput(true);
      connection.setUseCaches(false);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + URL);
      }
      // Only HTTP(S) connections are read. Any other URL scheme skips the block and ends at the
      // final return "".
      if (connection instanceof HttpURLConnection) {
        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
        httpURLConnection.setInstanceFollowRedirects(false);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
        }
        // As in sendAlertMessage, reading a header sends the request; the header values are only
        // logged.
        String cookie = httpURLConnection.getHeaderField("Set-Cookie");
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);
        }
        String backendUrl = httpURLConnection.getHeaderField("Backend-Location");
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendUrl);
        }
        response = httpURLConnection.getResponseCode();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + response);
        }
        // Only status 200 is accepted, and any other status returns "" without reading the body.
        if (response == HttpURLConnection.HTTP_OK) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + response);
          }
        } else {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + response);
          return "";
        }

        is = connection.getInputStream();
        int size = 1024;
        byte[] buffer = new byte[size];
        int len = 0;

        // All bytes are collected first and decoded once, so a multi-byte UTF-8 character split
        // across two 1024-byte reads is still decoded correctly.
        ByteArrayOutputStream bytesRead = new ByteArrayOutputStream();
        while ((len = is.read(buffer)) != -1) {

          bytesRead.write(buffer, 0, len);

        }

        String response_str = bytesRead.toString(StandardCharsets.UTF_8);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + response_str);
        }

        return response_str;
      }
    } catch (MalformedURLException e) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e);
      }
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Request URL = " + URL + ",Exception - ", e);
    } catch (Exception e) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + response);
      }
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing in inputstream", e);
      }
    }
    // Shared fallback for every path that did not return a body: exceptions, and connections that
    // are not HttpURLConnection.
    return "";
  }

  /**
   * Maps a severity name, ignoring case, to a number: "Critical" gives 3, "MAJOR" 2 and "minor" 1.
   * Any other text, including an empty string, gives 0, and a null argument throws
   * NullPointerException.
   */
  public static int getSeverity(String severity) {
    if (severity.equalsIgnoreCase("critical")) {
      return 3;
    } else if (severity.equalsIgnoreCase("major")) {
      return 2;
    } else if (severity.equalsIgnoreCase("minor")) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Fills componentDataMap with one entry per node (name, region label, zone label) under cloud +
   * "_" + URL. It returns false if any node lacks labels or a name; in that case the entries added
   * before the failure stay in the map.
   */
  public boolean parseNodeData(JSONObject resp, KubernetesAPIAlertProps alertProps, String cloud) {
    // The clear sits outside the try, so even a failing parse drops the previous snapshot from the
    // current map. The lists already copied into prevCompDataMap survive because this map only
    // loses its references to them.
    componentDataMap.clear();
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseNodeData", "", "", "method called for URL = " + alertProps.getUrl());
    }
    try {
      // A response without "items" is not an error: the method returns true with an empty map,
      // which the comparison then reads as every previous node having gone.
      if (resp.containsKey("items")) {
        JSONArray arr = (JSONArray) resp.get("items");
        Iterator iterator = arr.iterator();
        while (iterator.hasNext()) {
          JSONObject node = (JSONObject) iterator.next();
          JSONObject metadata = (JSONObject) node.get("metadata");
          JSONObject spec = (JSONObject) node.get("spec");

          JSONObject labels = (JSONObject) metadata.get("labels");
          // These are the older beta topology label names; a node without them still parses, but a
          // node with no labels object throws and fails the whole parse.
          Object regObj = labels.get("failure-domain.beta.kubernetes.io/region");
          Object zoneObj = labels.get("failure-domain.beta.kubernetes.io/zone");
          // Missing labels fall back to fixed placeholder text, so nodes without topology labels
          // still compare equal by name and the shared "default_zone".
          String reg = regObj != null ? regObj.toString() : "default_region";
          String zone = zoneObj != null ? zoneObj.toString() : "default_zone";
          String nodeName = metadata.get("name").toString();

          KubeComponent kubeComponent = new KubeComponent();
          kubeComponent.setCompName(nodeName);
          kubeComponent.setCompRegion(reg);
          kubeComponent.setCompZone(zone);

          ArrayList<KubeComponent> list;
          // The key is rebuilt on each pass; the first node creates the list and later nodes
          // append to it, so the key ends up holding all nodes in response order.
          if (componentDataMap.get(cloud + "_" + alertProps.getUrl()) == null) {
            list = new ArrayList<KubeComponent>();
          } else {
            list = componentDataMap.get(cloud + "_" + alertProps.getUrl());
          }
          list.add(kubeComponent);
          componentDataMap.put(cloud + "_" + alertProps.getUrl(), list);
        }
      }
      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseNodeData", "", "", "Exception in parsing node data for URL = " + alertProps.getUrl(), ex);
      return false;
    }

  }

  /**
   * Compares the node snapshot from parseNodeData with the baseline for the same key and returns
   * up to two entries, one for added and one for removed nodes. It returns null for an unknown
   * reason value or any exception, and in both cases leaves the baseline unchanged.
   */
  public ArrayList<String> getComponentNodeMessageList(KubernetesAPIAlertProps array, String cloud) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "method called. API Alert Prop = " + array + ", Region = " + cloud);
    }
    ArrayList<String> messageList = new ArrayList<String>();
    try {
      // Bootstrap: with no baseline for this key the current map is stored and an empty list
      // returned, so changes are only reported from the next cycle. If the current map also lacks
      // the key, nothing is stored and the next call bootstraps again.
      if (prevCompDataMap.get(cloud + "_" + array.getUrl()) == null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Previous map in null, so node camparison will check in next interval...");
        }
        // putAll copies every key of the current map, not just this one, but after a parse the
        // current map holds only the key that parse filled.
        prevCompDataMap.putAll(componentDataMap);
        return messageList;
      }

      //comaparison start here
      //get list from previous exe and current exe. If newly added or deleted send alert	
      String key = cloud + "_" + array.getUrl();
      // A parse that found no nodes leaves no entry, so an empty list is stored here; with reason
      // delete or add_delete every previous node is then reported as deleted.
      ArrayList<KubeComponent> list = componentDataMap.computeIfAbsent(key, k -> new ArrayList<KubeComponent>());
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Current node list = " + list);
      }
      ArrayList<KubeComponent> prevList = prevCompDataMap.get(key);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Previous node list = " + prevList);
      }

      // Recognised values, ignoring case, are "add", "delete" and "add_delete". A null reason
      // throws in equalsIgnoreCase and the method returns null.
      String reason = array.getReason();
      if (reason.equalsIgnoreCase("add") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> addedComponent = new ArrayList<KubeComponent>();
        for (int i = 0; i < list.size(); i++) {
          KubeComponent kubeComponent = list.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : prevList) {
            // Nodes are matched by zone and name only, not region. For example a node "n1" that
            // moves from zone a to zone b shows up as both added and deleted.
            if (kubeComponent.getCompZone().equals(prevObj.getCompZone()) && kubeComponent.getCompName().equals(prevObj.getCompName())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            addedComponent.add(kubeComponent);
          }
        }

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Newly Added node list = " + addedComponent);
        }

        if (addedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getNodeMessage(addedComponent, "ADD");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Added Nodes Message = " + message);
          }
          // Each entry packs three fields separated by '|': the helper's message text, the
          // configured severity and the number of nodes. For example two new nodes with severity
          // critical give "<text>|critical|2".
          messageList.add(message + "|" + array.getSeverity() + "|" + addedComponent.size());
        }
      }

      if (reason.equalsIgnoreCase("delete") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> deletedComponent = new ArrayList<KubeComponent>();
        // Runs the reverse search: each baseline node missing from the current list counts as
        // deleted. The nested loops cost previous size times current size comparisons.
        for (int i = 0; i < prevList.size(); i++) {
          KubeComponent kubeComponent = prevList.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : list) {
            if (kubeComponent.getCompZone().equals(prevObj.getCompZone()) && kubeComponent.getCompName().equals(prevObj.getCompName())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            deletedComponent.add(kubeComponent);
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Deleted node list = " + deletedComponent);
        }

        String deleteServerityLevel = null;
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Pre Scaled Count = " + array.getPreScaledCount() + ", Current Node Size = " + list.size() + ", Pre Scale Severity = " + array.getServerityLessthan() + ", Serverity = " + array.getSeverity());
        }
        // The pre-scale severity replaces the normal one only when a positive pre-scaled count is
        // set, the current node count is below it, and a pre-scale severity is configured. For
        // example with a count of 5 and 3 current nodes it applies; with 5 or more nodes the
        // normal severity is used.
        if (array.getPreScaledCount() > 0 && list.size() < array.getPreScaledCount() && array.getServerityLessthan() != null) {
          cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Pre Scaled Alert Condtion occurred. Pre scale Count = " + array.getPreScaledCount() + ", Current Node Size = " + list.size() + ", Pre Scale Severity = " + array.getServerityLessthan());
          deleteServerityLevel = array.getServerityLessthan();
        } else {
          deleteServerityLevel = array.getSeverity();
        }

        if (deletedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getNodeMessage(deletedComponent, "DELETE");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Delete Nodes Message = " + message);
          }
          // The chosen severity applies only to the delete entry; the add entry above always uses
          // the normal severity.
          messageList.add(message + "|" + deleteServerityLevel + "|" + deletedComponent.size());
        }

        // The baseline moves forward only after both searches, so a rerun with the same snapshot
        // reports nothing new.
        prevCompDataMap.putAll(componentDataMap);
      } else if (reason.equalsIgnoreCase("add")) {
        // With reason "add" the delete block is skipped, so the baseline must be rolled forward
        // here as well.
        prevCompDataMap.putAll(componentDataMap);
      } else {
        // An unrecognised reason skips both the add and delete searches, logs an error and returns
        // null without updating the baseline.
        cmonLog.errorLog(className, "getComponentNodeMessageList", "", "", "Unknown reason defined in config json =" + reason);
        return null;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getComponentNodeMessageList", "", "", "Exception in generating message list =", ex);
      return null;
    }
    return messageList;
  }

  /**
   * Function to get Services Message List
   *
   * @param array
   * @param cloud
   * @return ArrayList<String>
   */
  public ArrayList<String> getComponentServiceMessageList(KubernetesAPIAlertProps array, String cloud) {
    // Same flow as the node comparison, run on the snapshot built by parseServiceData. Services
    // are matched by name and namespace, and both added and deleted entries use the normal
    // configured severity, as there is no pre-scale override here.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "method called. API Alert Prop =  " + array + ", Region = " + cloud);
    }
    ArrayList<String> messageList = new ArrayList<String>();
    try {
      // No baseline yet for this key: store the current map and report nothing until the next
      // cycle.
      if (prevCompDataMap.get(cloud + "_" + array.getUrl()) == null) {
        prevCompDataMap.putAll(componentDataMap);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "Previous map in null, so services camparison will check in next interval...");
        }

        return messageList;
      }

      //comaparison start here
      //get list from previous exe and current exe. If newly added or deleted send alert	
      String key = cloud + "_" + array.getUrl();
      ArrayList<KubeComponent> list = componentDataMap.computeIfAbsent(key, k -> new ArrayList<KubeComponent>());
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "Current service list = " + list);
      }
      ArrayList<KubeComponent> prevList = prevCompDataMap.get(key);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "Previous service list = " + prevList);
      }

      String reason = array.getReason();
      if (reason.equalsIgnoreCase("add") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> addedComponent = new ArrayList<KubeComponent>();
        for (int i = 0; i < list.size(); i++) {
          KubeComponent kubeComponent = list.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : prevList) {
            // A service whose namespace is null makes equals throw NullPointerException, so the
            // whole method returns null instead of a list.
            if (kubeComponent.getCompName().equals(prevObj.getCompName()) && kubeComponent.getNameSpace().equals(prevObj.getNameSpace())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            addedComponent.add(kubeComponent);
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "Newly Added service list = " + addedComponent);
        }

        if (addedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getServiceMessage(addedComponent, "ADD");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "Added services message =" + message);
          }
          messageList.add(message + "|" + array.getSeverity() + "|" + addedComponent.size());
        }
      }
      if (reason.equalsIgnoreCase("delete") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> deletedComponent = new ArrayList<KubeComponent>();
        for (int i = 0; i < prevList.size(); i++) {
          KubeComponent kubeComponent = prevList.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : list) {
            if (kubeComponent.getCompName().equals(prevObj.getCompName()) && kubeComponent.getNameSpace().equals(prevObj.getNameSpace())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            deletedComponent.add(kubeComponent);
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "Deleted service list = " + deletedComponent);
        }

        if (deletedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getServiceMessage(deletedComponent, "DELETE");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentServiceMessageList", "", "", "Delete services message =" + message);
          }
          // Unlike nodes, deleted services always carry array.getSeverity(); the pre-scale
          // settings are not read here.
          messageList.add(message + "|" + array.getSeverity() + "|" + deletedComponent.size());
        }

        // The baseline rolls forward only for the add_delete and delete reasons here, and for add
        // in the branch below.
        prevCompDataMap.putAll(componentDataMap);
      } else if (reason.equalsIgnoreCase("add")) {
        prevCompDataMap.putAll(componentDataMap);
      } else {
        cmonLog.errorLog(className, "getComponentServiceMessageList", "", "", "Unknown reason defined in config json =" + reason);
        return null;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getComponentServiceMessageList", "", "", "Exception in generating message list =", ex);
      return null;
    }
    return messageList;
  }

  /**
   * To parse NameSpace data
   *
   * @param resp
   * @param alertProps
   * @param cloud
   * @return boolean
   */
  public boolean parseNameSpaceData(JSONObject resp, KubernetesAPIAlertProps alertProps, String cloud) {
    // Fills componentDataMap with one entry per namespace, using the cloud as its region. Items
    // without metadata are logged and skipped, while a metadata object without "name" throws and
    // makes the method return false.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseNameSpaceData", "", "", "method called");
    }
    // Clearing before the try means a failed parse leaves the current map holding only what was
    // added before the failure.
    componentDataMap.clear();
    try {
      if (resp.containsKey("items")) {
        JSONArray arr = (JSONArray) resp.get("items");
        Iterator iterator = arr.iterator();
        while (iterator.hasNext()) {
          JSONObject spec = (JSONObject) iterator.next();
          JSONObject metadata = (JSONObject) spec.get("metadata");
          // A namespace item with no metadata is logged and skipped rather than failing the parse.
          if (metadata == null) {
            cmonLog.errorLog(className, "parseNameSpaceData", "", "", "Meta data recived for = " + spec);
            continue;
          }

          String nameSpaceName = metadata.get("name").toString();
          KubeComponent kubeComponent = new KubeComponent();
          kubeComponent.setCompName(nameSpaceName);
          // The region is simply the cloud argument, as the namespace list carries no topology
          // labels.
          kubeComponent.setCompRegion(cloud);

          ArrayList<KubeComponent> list;
          if (componentDataMap.get(cloud + "_" + alertProps.getUrl()) == null) {
            list = new ArrayList<KubeComponent>();
          } else {
            list = componentDataMap.get(cloud + "_" + alertProps.getUrl());
          }
          list.add(kubeComponent);
          componentDataMap.put(cloud + "_" + alertProps.getUrl(), list);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseNameSpaceData", "", "", "current namespace map is =" + componentDataMap);
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseNameSpaceData", "", "", "Exception in parsing namespace data = ", ex);
      return false;
    }
    return true;
  }

  /**
   * Function to get Name Space Message List
   *
   * @param array
   * @param cloud
   * @return ArrayList<String>
   */
  public ArrayList<String> getComponentNameSpaceMessageList(KubernetesAPIAlertProps array, String cloud) {
    // Same flow as the node comparison, run on the namespace snapshot. Namespaces are matched by
    // name alone, and both added and deleted entries carry the normal configured severity.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getComponentNameSpaceMessageList", "", "", "method called. API Alert Prop = " + array + ", Region = " + cloud);
    }
    ArrayList<String> messageList = new ArrayList<String>();
    try {
      // First call for this cloud and URL only stores the baseline, and the comparison starts on
      // the next call.
      if (prevCompDataMap.get(cloud + "_" + array.getUrl()) == null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentNameSpaceMessageList", "", "", "Previous map in null, so namespace camparison will check in next interval...");
        }
        prevCompDataMap.putAll(componentDataMap);
        return messageList;
      }

      //comaparison start here
      //get list from previous exe and current exe. If newly added or deleted send alert	
      String key = cloud + "_" + array.getUrl();
      ArrayList<KubeComponent> list = componentDataMap.computeIfAbsent(key, k -> new ArrayList<KubeComponent>());
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentNameSpaceMessageList", "", "", "Current name space list = " + list);
      }
      ArrayList<KubeComponent> prevList = prevCompDataMap.get(key);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentNameSpaceMessageList", "", "", "Previous name space list = " + prevList);
      }

      String reason = array.getReason();
      if (reason.equalsIgnoreCase("add") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> addedComponent = new ArrayList<KubeComponent>();
        for (int i = 0; i < list.size(); i++) {
          KubeComponent kubeComponent = list.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : prevList) {
            // Names alone decide a match, so a namespace deleted and recreated with the same name
            // between two polls is not reported.
            if (kubeComponent.getCompName().equals(prevObj.getCompName())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            addedComponent.add(kubeComponent);
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentNameSpaceMessageList", "", "", "Newly Added name space list = " + addedComponent);
        }

        if (addedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getNameSpaceMessage(addedComponent, "ADD");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentNodeMessageList", "", "", "Added NameSpaces Message = " + message);
          }
          messageList.add(message + "|" + array.getSeverity() + "|" + addedComponent.size());
        }
      }

      if (reason.equalsIgnoreCase("delete") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> deletedComponent = new ArrayList<KubeComponent>();
        for (int i = 0; i < prevList.size(); i++) {
          KubeComponent kubeComponent = prevList.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : list) {
            if (kubeComponent.getCompName().equals(prevObj.getCompName())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            deletedComponent.add(kubeComponent);
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentNameSpaceMessageList", "", "", "Deleted name space list = " + deletedComponent);
        }

        if (deletedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getNameSpaceMessage(deletedComponent, "DELETE");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentNameSpaceMessageList", "", "", "Deleted NameSpaces Message = " + message);
          }
          messageList.add(message + "|" + array.getSeverity() + "|" + deletedComponent.size());
        }

        prevCompDataMap.putAll(componentDataMap);
      } else if (reason.equalsIgnoreCase("add")) {
        prevCompDataMap.putAll(componentDataMap);
      } else {
        cmonLog.errorLog(className, "getComponentNameSpaceMessageList", "", "", "Unknown reason defined in config json =" + reason);
        return null;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getComponentNameSpaceMessageList", "", "", "Exception in generating message list =", ex);
      return null;
    }
    return messageList;
  }

  /**
   * To parse Pod data
   *
   * @param resp
   * @param alertProps
   * @param cloud
   * @return boolean
   */
  public boolean parsePodData(JSONObject resp, KubernetesAPIAlertProps alertProps, String cloud) {
    // Fills componentDataMap with one entry per pod, holding name, namespace, node and the cloud
    // as region. A pod without metadata is logged and skipped, while a missing name, namespace or
    // spec throws and makes the method return false.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parsePodData", "", "", "method called");
    }
    componentDataMap.clear();
    try {
      if (resp.containsKey("items")) {
        JSONArray arr = (JSONArray) resp.get("items");
        Iterator iterator = arr.iterator();
        while (iterator.hasNext()) {
          JSONObject spec = (JSONObject) iterator.next();
          JSONObject metadata = (JSONObject) spec.get("metadata");
          if (metadata == null) {
            cmonLog.errorLog(className, "parsePodData", "", "", "Meta data recived for = " + spec);
            continue;
          }

          String podName = metadata.get("name").toString();
          // toString on a missing namespace throws NullPointerException, which fails the whole
          // parse rather than skipping the pod.
          String nameSpace = metadata.get("namespace").toString();
          // The loop variable is reused and now points at the pod's spec object; metadata has
          // already been read, so nothing above depends on the old value.
          spec = (JSONObject) spec.get("spec");
          // A pod not yet placed on a node has no nodeName, and "" is stored so the later equals
          // comparisons cannot see null.
          String nodeName = spec.get("nodeName") != null ? spec.get("nodeName").toString() : "";
          KubeComponent kubeComponent = new KubeComponent();
          kubeComponent.setCompName(podName);
          kubeComponent.setCompRegion(cloud);
          kubeComponent.setNameSpace(nameSpace);
          kubeComponent.setNodeName(nodeName);

          ArrayList<KubeComponent> list;
          if (componentDataMap.get(cloud + "_" + alertProps.getUrl()) == null) {
            list = new ArrayList<KubeComponent>();
          } else {
            list = componentDataMap.get(cloud + "_" + alertProps.getUrl());
          }
          list.add(kubeComponent);
          componentDataMap.put(cloud + "_" + alertProps.getUrl(), list);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parsePodData", "", "", "current pod map is =" + componentDataMap);
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parsePodData", "", "", "Exception in parsing pod data = ", ex);
      return false;
    }
    return true;
  }

  /**
   * Function to get Pod Message List
   *
   * @param array
   * @param cloud
   * @return ArrayList<String>
   */
  public ArrayList<String> getComponentPodMessageList(KubernetesAPIAlertProps array, String cloud) {
    // Same flow as the node comparison, run on the pod snapshot. Pods are matched by name,
    // namespace and node together, and both added and deleted entries carry the normal configured
    // severity.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "method called. API Alert Prop = " + array + ", Region = " + cloud);
    }
    ArrayList<String> messageList = new ArrayList<String>();
    try {
      // No baseline yet for this key: store the current map and report nothing until the next
      // cycle.
      if (prevCompDataMap.get(cloud + "_" + array.getUrl()) == null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "Previous map in null, so node camparison will check in next interval...");
        }
        prevCompDataMap.putAll(componentDataMap);
        return messageList;
      }

      //comaparison start here
      //get list from previous exe and current exe. If newly added or deleted send alert	
      String key = cloud + "_" + array.getUrl();
      ArrayList<KubeComponent> list = componentDataMap.computeIfAbsent(key, k -> new ArrayList<KubeComponent>());
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "Current pod list = " + list);
      }
      ArrayList<KubeComponent> prevList = prevCompDataMap.get(key);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "Previous pod list = " + prevList);
      }

      String reason = array.getReason();
      if (reason.equalsIgnoreCase("add") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> addedComponent = new ArrayList<KubeComponent>();
        for (int i = 0; i < list.size(); i++) {
          KubeComponent kubeComponent = list.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : prevList) {
            // Because the node is part of the identity, a pod that goes from unscheduled ("") to
            // placed on node n1 between polls is reported once as added and once as deleted.
            if (kubeComponent.getCompName().equals(prevObj.getCompName()) && kubeComponent.getNameSpace().equals(prevObj.getNameSpace()) && kubeComponent.getNodeName().equals(prevObj.getNodeName())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            addedComponent.add(kubeComponent);
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "Newly Added pod list = " + addedComponent);
        }

        if (addedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getPodMessage(addedComponent, "ADD");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "Added pods message =" + message);
          }
          messageList.add(message + "|" + array.getSeverity() + "|" + addedComponent.size());
        }
      }
      if (reason.equalsIgnoreCase("delete") || reason.equalsIgnoreCase("add_delete")) {
        ArrayList<KubeComponent> deletedComponent = new ArrayList<KubeComponent>();
        for (int i = 0; i < prevList.size(); i++) {
          KubeComponent kubeComponent = prevList.get(i);
          boolean isFound = false;
          for (KubeComponent prevObj : list) {
            if (kubeComponent.getCompName().equals(prevObj.getCompName()) && kubeComponent.getNameSpace().equals(prevObj.getNameSpace()) && kubeComponent.getNodeName().equals(prevObj.getNodeName())) {
              isFound = true;
              break;
            }
          }
          if (isFound == false) {
            deletedComponent.add(kubeComponent);
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "Deleted pod list = " + deletedComponent);
        }

        if (deletedComponent.size() > 0) {
          String message = KubernetesCustomAlertMessages.getPodMessage(deletedComponent, "DELETE");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getComponentPodMessageList", "", "", "Delete pods message =" + message);
          }
          messageList.add(message + "|" + array.getSeverity() + "|" + deletedComponent.size());
        }

        prevCompDataMap.putAll(componentDataMap);
      } else if (reason.equalsIgnoreCase("add")) {
        prevCompDataMap.putAll(componentDataMap);
      } else {
        cmonLog.errorLog(className, "getComponentPodMessageList", "", "", "Unknown reason defined in config json =" + reason);
        return null;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getComponentPodMessageList", "", "", "Exception in generating pod message list =", ex);
      return null;
    }
    return messageList;
  }

  /**
   * To parse Service data
   *
   * @param resp
   * @param alertProps
   * @param cloud
   * @return boolean
   */
  public boolean parseServiceData(JSONObject resp, KubernetesAPIAlertProps alertProps, String cloud) {
    // Fills componentDataMap with one entry per service, holding name, namespace and the cloud as
    // region. Unlike the other parsers it does not check for "items" first, so a response without
    // that key fails with false instead of giving an empty snapshot.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseServiceData", "", "", "Method called.");
    }
    try {
      componentDataMap.clear();
      // With no "items" key arr is null, and the iterator call throws NullPointerException, which
      // the catch below turns into false.
      JSONArray arr = (JSONArray) resp.get("items");
      Iterator iterator = arr.iterator();
      while (iterator.hasNext()) {
        JSONObject spec = (JSONObject) iterator.next();
        JSONObject metadata = (JSONObject) spec.get("metadata");
        // The name and namespace are cast rather than converted with toString, so a missing
        // namespace is stored as null. That null then makes the service comparison fail with
        // NullPointerException.
        String serviceName = (String) metadata.get("name");
        String nameSpace = (String) metadata.get("namespace");
        KubeComponent kubeComponent = new KubeComponent();
        kubeComponent.setCompName(serviceName);
        kubeComponent.setNameSpace(nameSpace);
        kubeComponent.setCompRegion(cloud);

        ArrayList<KubeComponent> list;
        if (componentDataMap.get(cloud + "_" + alertProps.getUrl()) == null) {
          list = new ArrayList<KubeComponent>();
        } else {
          list = componentDataMap.get(cloud + "_" + alertProps.getUrl());
        }
        list.add(kubeComponent);
        componentDataMap.put(cloud + "_" + alertProps.getUrl(), list);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseServiceData", "", "", "Exception in parsing service data for URL = " + alertProps.getUrl(), ex);
      return false;
    }
    return true;
  }
}
