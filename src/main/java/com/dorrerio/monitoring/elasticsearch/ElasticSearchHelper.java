/*
 * Fetches Elasticsearch statistics over HTTP and copies them into an ElasticModel.
 * sendRequestToServer returns the response body only for status 200. Any other status or failure
 * goes to the error log and to an event written through the supplied stream, and the method
 * returns an empty string. fetchStatsAndUpdateModel takes an already parsed JSON object of
 * sections such as docs, indexing and search, and writes counters and byte sizes, converted to MB
 * or KB, into the model. The two methods share only the logger and utilities, and the response
 * text must be parsed into a JSONObject before the second method can use it.
 */
package com.dorrerio.monitoring.elasticsearch;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class ElasticSearchHelper {

  /**
   * Logger checked for its debug level before each debug message, so message strings are only
   * built when INFO logging is on.
   */
  CmonLog cmonLog = null;
  /**
   * Used only to write Critical events when a request fails.
   */
  CmonUtils cmonUtils = null;
  /**
   * Held as a double so dividing a long byte count by it is done in floating point; 3145728 bytes
   * / MB gives 3.0 rather than a truncated integer.
   */
  static double MB = 1024 * 1024;
  final static String className = "ElasticSearchHelper";

  public ElasticSearchHelper(CmonLog cmonLog, CmonUtils cmonUtils) {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
  }

  // This function sends the request to server and returns response.
  public String sendRequestToServer(String urlString, DataOutputStream localStream) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + urlString);

    // The empty string is the result on every failure path, including a URL whose connection is
    // not HTTP, since only the HTTP branch reads a body.
    String response = "";
    URL url = null;
    URLConnection urlConn = null;
    HttpURLConnection con = null;
    int errorCount = 0;
    int responseCode = 0;
    StringBuffer responseBuf = null;
    InputStream is = null;

    // The catch clauses run from most to least specific. NoRouteToHostException is a
    // SocketException, which, like MalformedURLException, is an IOException, so the compiler
    // requires this order, and each failure gets its own event text.
    try {
      url = new URL(urlString);
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
      urlConn = url.openConnection();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());

      urlConn.setDoInput(true);
      // Bypasses any cached response so each call reads fresh statistics.
      urlConn.setUseCaches(false);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + urlString);

      if (urlConn instanceof HttpURLConnection) {
        con = (HttpURLConnection) urlConn;
        // Redirects are not followed on this connection, so a 3xx answer lands in the non-200
        // branch and is reported as a bad status. The value logged next is the class-wide default
        // from getFollowRedirects, not this connection's setting.
        con.setInstanceFollowRedirects(false);

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

        // getHeaderField connects and sends the request if that has not happened yet, so network
        // errors first surface here. Both header values are only logged.
        String cookieval = con.getHeaderField("Set-Cookie");
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieval);

        String backEnd = con.getHeaderField("Backend-Location");
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backEnd);

        responseCode = con.getResponseCode();
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

        // Only an exact 200 counts as success; 204 and other 2xx codes also go to the error branch
        // and return an empty string.
        if (responseCode == 200) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

          responseBuf = new StringBuffer("");
          int nread = 0;
          // Reads in 1024-byte chunks until read returns -1 at end of stream; each chunk is
          // decoded with the platform default charset.
          byte[] buffer = new byte[1024];
          is = urlConn.getInputStream();
          while ((nread = is.read(buffer)) != -1) {
            responseBuf.append(new String(buffer, 0, nread));
          }
          is.close();

          response = responseBuf.toString();
        } else {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
          // localStream is only passed through to ns_log_event for the event record and plays no
          // part in the request itself.
          cmonUtils.ns_log_event(localStream, cmonLog, "Critical", "bad Response code :" + responseCode + " from URL:" + urlString);
        }
      }
    } catch (MalformedURLException mue) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", mue);
      cmonUtils.ns_log_event(localStream, cmonLog, "Critical", "Given URL is Malformed :" + urlString);
    } catch (NoRouteToHostException nrhe) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "NoRouteToHostException - ", nrhe);
      cmonUtils.ns_log_event(localStream, cmonLog, "Critical", "Unable to connect to  :'" + urlString + "' please check whether Internet connection is availaible");
    } catch (SocketException ce) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "ConnectException - ", ce);
      cmonUtils.ns_log_event(localStream, cmonLog, "Critical", "Connection timed out to URL :'" + urlString + "' please check whether given URL is reachable ");
    } catch (IOException ioe) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "IOException - ", ioe);
      cmonUtils.ns_log_event(localStream, cmonLog, "Critical", "Error Reading Data from URL,   :" + urlString);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      cmonUtils.ns_log_event(localStream, cmonLog, "Critical", "Unable to establish connection to the url :" + urlString);
    }

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Returning response:" + response);
    return response;
  }

  /**
   * Returns true once every section present in statsTotal has been copied; absent sections leave
   * the model's earlier values untouched. Any exception gives a logged false, such as a missing
   * key whose value is unboxed (as in the store sizes) or a value that is not a Long. Sections
   * handled before the failure keep their new values, so the model can be partly updated.
   */
  public boolean fetchStatsAndUpdateModel(String vectorName, ElasticModel elasticMod, JSONObject statsTotal) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "fetchStatsAndUpdateModel", "", "", "method called. Vector Name = " + vectorName);

    try {
      //fields cached from docs
      JSONObject docs = (JSONObject) statsTotal.get("docs");
      if (docs != null) {
        // json-simple parses integral JSON numbers as Long, hence the casts; a value with a
        // fraction would arrive as Double and the cast would throw, ending the method with false.
        elasticMod.setTotalDocuments((Long) docs.get("count"));
        elasticMod.setDeleteDocuments((Long) docs.get("deleted"));
      }
      //fields cached from store
      JSONObject store = (JSONObject) statsTotal.get("store");
      if (store != null) {
        // Bytes to MB, for example 5242880 / MB = 5.0.
        double size = ((Long) store.get("size_in_bytes")) / MB;
        // Unboxed and widened to double for the throttle-time setter, staying in milliseconds.
        double throtTime = (Long) store.get("throttle_time_in_millis");
        elasticMod.setUsedMemory(size);
        elasticMod.setThrottleTime(throtTime);
      }
      //fields cached from indexing
      JSONObject indexing = (JSONObject) statsTotal.get("indexing");
      if (indexing != null) {
        elasticMod.setTotalIndexOpr((Long) indexing.get("index_total"));
        elasticMod.setTotalIndexTime((Long) indexing.get("index_time_in_millis"));
        elasticMod.setTotalDeleteOpr((Long) indexing.get("delete_total"));
        elasticMod.setTotalDeleteTime((Long) indexing.get("delete_time_in_millis"));
      }
      //fields cached from get
      JSONObject get = (JSONObject) statsTotal.get("get");
      if (get != null) {
        elasticMod.setTotalGets((Long) get.get("total"));
        elasticMod.setTotalGetsTime((Long) get.get("time_in_millis"));
        elasticMod.setTotalSuccGets((Long) get.get("exists_total"));
        elasticMod.setTotalSuccGetsTime((Long) get.get("exists_time_in_millis"));
        elasticMod.setTotalGetMisses((Long) get.get("missing_total"));
        elasticMod.setTotalGetMissesTime((Long) get.get("missing_time_in_millis"));
      }
      //fields cached from search
      JSONObject search = (JSONObject) statsTotal.get("search");
      if (search != null) {
        elasticMod.setActiveSearchCount((Long) search.get("open_contexts"));
        elasticMod.setTotalExecutedQuery((Long) search.get("query_total"));
        elasticMod.setTotalQueryTime((Long) search.get("query_time_in_millis"));
        elasticMod.setTotalFetchOpr((Long) search.get("fetch_total"));
        elasticMod.setTotalFetchOprTime((Long) search.get("fetch_time_in_millis"));
      }
      //fields cached from merges
      JSONObject merges = (JSONObject) statsTotal.get("merges");
      if (merges != null) {
        elasticMod.setTotalCompleteMerges((Long) merges.get("total"));
        elasticMod.setTotalMergesTime((Long) merges.get("total_time_in_millis"));
        elasticMod.setTotalMergeDocs((Long) merges.get("total_docs"));
        long val = (Long) merges.get("total_size_in_bytes");
        // Merged bytes converted to MB in the same way as the store size.
        double val1 = val / MB;
        elasticMod.setTotalMergsDocsSize(val1);
      }
      //fields cached from refresh
      JSONObject refresh = (JSONObject) statsTotal.get("refresh");
      if (refresh != null) {
        elasticMod.setRefreshCount((Long) refresh.get("total"));
        elasticMod.setTotalRefreshTime((Long) refresh.get("total_time_in_millis"));
      }
      //fields cached from flush
      JSONObject flush = (JSONObject) statsTotal.get("flush");
      if (flush != null) {
        elasticMod.setFlushCount((Long) flush.get("total"));
        elasticMod.setTotalFlushTime((Long) flush.get("total_time_in_millis"));
      }
      //fields cached from warmer
      JSONObject warmer = (JSONObject) statsTotal.get("warmer");
      if (warmer != null) {
        elasticMod.setWarmerCount((Long) warmer.get("total"));
        elasticMod.setTotalWarmerTime((Long) warmer.get("total_time_in_millis"));
      }
      //fields cached from filter_cache
      JSONObject filter_cache = (JSONObject) statsTotal.get("filter_cache");
      if (filter_cache != null) {
        long val = (Long) filter_cache.get("memory_size_in_bytes");
        // Filter cache memory in MB.
        double val1 = val / MB;
        elasticMod.setFilterCacheSize(val1);
        elasticMod.setEvictedFilters((Long) filter_cache.get("evictions"));
      }
      //fields cached from id_cache
      JSONObject id_cache = (JSONObject) statsTotal.get("id_cache");
      if (id_cache != null) {
        long val = (Long) id_cache.get("memory_size_in_bytes");
        // Divided by 1024.0 rather than MB, so this size is stored in KB; 2048 bytes gives 2.0.
        double val1 = val / 1024.0;
        elasticMod.setUsedIDCacheMemory(val1);
      }
      //fields cached from fielddata
      JSONObject fielddata = (JSONObject) statsTotal.get("fielddata");
      if (fielddata != null) {
        long val = (Long) fielddata.get("memory_size_in_bytes");
        double val1 = val / MB;
        elasticMod.setFieldDataSize(val1);
        elasticMod.setEvictedFieldDataCount((Long) fielddata.get("evictions"));
      }
      //fields cached from percolate
      JSONObject percolate = (JSONObject) statsTotal.get("percolate");
      if (percolate != null) {
        elasticMod.setTotalPercolate((Long) percolate.get("total"));
        elasticMod.setTotalPercolationTime((Long) percolate.get("time_in_millis"));
        // The Long is unboxed before the double cast, so a missing key throws here. Negative
        // results are clamped to 0 below, so a negative size is never stored.
        double val = (double) ((Long) percolate.get("memory_size_in_bytes")) / MB;
        if (val < 0)
          val = 0;
        elasticMod.setUsedMemPercolations(val);
        elasticMod.setPercolationQueryCount((Long) percolate.get("queries"));
      }
      //fields cached from segments
      JSONObject segments = (JSONObject) statsTotal.get("segments");
      if (segments != null) {
        elasticMod.setSegmentCount((Long) segments.get("count"));
        // Segment memory is stored in MB.
        double val = (Long) segments.get("memory_in_bytes");
        val = val / MB;
        elasticMod.setSegmentMemoryUsed(val);
        double val1 = (Long) segments.get("index_writer_memory_in_bytes");
        // Index writer memory is stored in KB, unlike the segment memory just above it.
        val1 = val1 / 1024.0;
        elasticMod.setIndexWriterMemoryUsed(val1);
      }
      //fields cached from translog
      JSONObject translog = (JSONObject) statsTotal.get("translog");
      if (translog != null) {
        elasticMod.setTransLogOprCount((Long) translog.get("operations"));
        double val = (Long) translog.get("size_in_bytes");
        // Translog size in MB; the operation count is stored unchanged.
        val = val / MB;
        elasticMod.setTransLogSize(val);
      }
      //fields cached from query_cache
      JSONObject query_cache = (JSONObject) statsTotal.get("query_cache");
      if (query_cache != null) {
        // Query cache memory in MB, converted inline; the eviction, hit and miss counters are
        // stored as raw cumulative counts.
        elasticMod.setUsedQueryCacheMemory(((Long) query_cache.get("memory_size_in_bytes")) / MB);
        elasticMod.setEvictedQueryCache((Long) query_cache.get("evictions"));
        elasticMod.setQueryCacheHits((Long) query_cache.get("hit_count"));
        elasticMod.setQueryCacheMisses((Long) query_cache.get("miss_count"));
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "fetchStatsAndUpdateModel", "", "", "Vector(" + vectorName + "), metric values are = " + elasticMod.toString());
      return true;
    } catch (Exception ex) {
      // Logs the vector name with the stack trace and falls through to return false.
      cmonLog.stackTraceLog(className, "fetchStatsAndUpdateModel", "", "", "Caught exception in capturing node stats for vector = " + vectorName, ex);
    }

    return false;
  }
}
