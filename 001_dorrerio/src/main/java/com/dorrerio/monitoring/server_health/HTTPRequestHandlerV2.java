/*
 * Performs one HTTP or HTTPS health-check request for a configured server as a Callable task and
 * packs the result into a JSON object. call() first returns the response cached on the
 * ServerConfig if that config's next-call timestamp has not been reached. Otherwise
 * sendRequestToServer opens the connection, through an HTTP proxy when one is configured, and
 * applies timeouts, Basic authentication, custom headers and an optional POST body. It then reads
 * the status and body and records the elapsed time. The status is judged against the server's
 * configured success codes, and call() adds identifying fields and stores the result and the next
 * call time back on the ServerConfig, which is the state kept between runs.
 */
package com.dorrerio.monitoring.server_health;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import net.iharder.Base64;

import org.json.simple.JSONObject;

public class HTTPRequestHandlerV2 implements Callable<JSONObject>, ServerHealthConfigurationConstants{
  
    /**
     * Read for every request setting and also written by call() (next call timestamp and cached
     * response), so the same object must be reused across runs for the throttling to work.
     */
    private ServerConfig serverOBJect = null;
    private CmonLog cmonLog = null;
    private String className = "HTTPRequestHandlerV2";
    private CmonUtils cmonUtils;
    /**
     * Copied unchanged into the "tier" field of each response.
     */
    private String tierName;
    
    public HTTPRequestHandlerV2(ServerConfig serverOBJect,CmonLog cmonLog, CmonUtils cmonUtils, String tierName){
        this.serverOBJect = serverOBJect;
        this.cmonLog = cmonLog;
        this.cmonUtils = cmonUtils;
        this.tierName = tierName;
    }
    
    private void doSslHandshake(HttpsURLConnection conn){
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
        }
        
        try {
            TrustManager[] trustAllCerts = new TrustManager[]{
                new X509ExtendedTrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }
                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain,final String authType,final Socket socket)
                    throws CertificateException {
                    }
                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain, final String authType,final Socket socket)
                    throws CertificateException {
                    }
                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain,final String authType,final SSLEngine engine)
                    throws CertificateException {
                    }
                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain,final String authType,final SSLEngine engine)
                    throws CertificateException {}
                }
            };

            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());

            conn.setSSLSocketFactory(sc.getSocketFactory());

            // Create all-trusting host name verifier
            HostnameVerifier allHostsValid = new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
            };
            
            conn.setHostnameVerifier(allHostsValid);
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
        }
    }
    
    /**
     * Treats the literal "NA" the same as null or empty, so a setting of "NA" counts as unset for
     * the proxy, proxy credentials and HTTP credentials.
     */
    private boolean checkNullAndEmpty(String text){
        if(text != null && !text.equals("") && !text.equals("NA")){
            return true;
        }    
        return false;    
    }
       
    /**
     * Logs and absorbs every exception instead of throwing, and still returns a JSON object with
     * "status" "0" and whatever code was read (0 if none). The only null return is the guard for a
     * null connection. "responseTime" is measured from before URL parsing, so it includes connect,
     * send and read time.
     */
    private synchronized JSONObject sendRequestToServer(String url){
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called to get response for request URL = " + url);
        }
        
        // Stays 0 when no response code was ever read, so an unreachable host reports code 0.
        int status = 0;
        StringBuilder sb = null;
        String cookie = "";
        HTTPConfiguration config = (HTTPConfiguration) serverOBJect.getConfigProperty();
        boolean statusCode = false;
        long startTime = System.currentTimeMillis();
        try{
            URL URLOBJect = new URL(url);
            if(cmonLog.debugLevel >= CmonLog.INFO){
                cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url);
            }
            URLConnection conn = null;

            // If proxy is there than use it
            
            URLConnection urlConnection;
            
            // The proxy setting must be "host:port"; for example "proxyhost:8080" gives host
            // "proxyhost" and port 8080. Without a colon, arr[1] throws, and the request ends in
            // the generic catch below.
            if(checkNullAndEmpty(config.getProxyURL())){
                String[] arr = config.getProxyURL().split(":");
                
                  
                    cmonLog.debugLog(className, "sendRequestToServer", "", "","ProxyIP is = "+ arr[0] + ", Proxy Port is = "+ arr[1] +", Proxy Username = "+ config.getProxyUserName() + ", Proxy Password is = ****");
                final String proxyUserName = config.getProxyUserName();
                final String proxyPwd = config.getProxyPwd();
                
                // Authenticator.setDefault is JVM-wide and stays installed after this request.
                // Returning null for non-proxy requestors keeps the proxy credentials from being
                // sent to the target server's own authentication challenges.
                if(checkNullAndEmpty(proxyUserName) && checkNullAndEmpty(proxyPwd)){
                    Authenticator authenticator = new Authenticator() {
                        public PasswordAuthentication getPasswordAuthentication() {
                            if (getRequestorType() != RequestorType.PROXY) return null;
                            return (new PasswordAuthentication(proxyUserName, proxyPwd.toCharArray()));
                        }
                    };
                    
                    Authenticator.setDefault(authenticator);
                }
                // The cast assumes an http or https URL.
                urlConnection = (HttpURLConnection) URLOBJect.openConnection (new Proxy(Proxy.Type.HTTP, new InetSocketAddress(arr[0], Integer.parseInt(arr[1]))));
                conn = urlConnection;
            } else {
                urlConnection = URLOBJect.openConnection();
                conn = urlConnection;
            }
            // Must run before the request is sent, because the socket factory and hostname
            // verifier are only used when the connection is made.
            if(urlConnection instanceof HttpsURLConnection){
                doSslHandshake((HttpsURLConnection) urlConnection);
            }
            
            
            // The configured values are in seconds; for example 5 becomes 5000 ms. A value of zero
            // or less leaves the JDK default in place.
            int connectiontimeout = ((HTTPConfiguration) serverOBJect.getConfigProperty()).getHttpConnectionTimeOUT() * 1000;
            if(cmonLog.debugLevel >= CmonLog.INFO){
                cmonLog.debugLog(className, "sendRequestToServer", "", "", "Connection-TimeOut : " + connectiontimeout);
            }
            if(conn == null){
                cmonLog.errorLog(className, "sendRequestToServer", "", "", "Error in making connectionn with URL + " + url);
                return null;
            }
            
            if(connectiontimeout > 0){
                conn.setConnectTimeout(connectiontimeout);
            }
            
            int requestTimeout = ((HTTPConfiguration) serverOBJect.getConfigProperty()).getHttpRespTimeOUT() * 1000;
            if(cmonLog.debugLevel >= CmonLog.INFO){
                cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response-TimeOut : " + requestTimeout);
            }
            if(requestTimeout > 0){
                conn.setReadTimeout(requestTimeout);
            }
            
            // Making Authentication
            if(checkNullAndEmpty(serverOBJect.getHttpUserName()) && checkNullAndEmpty(serverOBJect.getHttpPassword())){
                // The stored password is encrypted, so it is decrypted before "user:password" is
                // Base64-encoded for the Basic scheme. getBytes uses the platform default charset.
                byte[] bytesEncoded = Base64.encodeBytesToBytes((serverOBJect.getHttpUserName() + ":" + cmonUtils.decryptText(serverOBJect.getHttpPassword())).getBytes());
                String encodedString = new String(bytesEncoded);
                
                conn.setRequestProperty("Authorization", "Basic "+ encodedString);
            }
            
            // The header setting is "Name:Value" pairs separated by ";". Splitting with limit 2
            // keeps later colons in the value; for example "Accept:text/xml;X-Time:10:30" sets
            // Accept=text/xml and X-Time=10:30. An entry without a colon throws and aborts the
            // request.
            String caracUrlHeader = serverOBJect.getUrlHeader();
            if(caracUrlHeader!=null){
                String []arr = caracUrlHeader.split(";");
                for(String str: arr){
                    String [] arr1 = str.split(":",2);
                    conn.setRequestProperty(arr1[0],arr1[1]);
                }
            }
            
            // setRequestMethod is never called; turning on doOutput is what makes
            // HttpURLConnection send a POST. The Content-length header is taken from the same
            // default-charset bytes that are written.
            if(serverOBJect.getRequestMethod().equalsIgnoreCase("POST") && serverOBJect.getPostBody() != null){
                  DataOutputStream wr = null;
                conn.setDoOutput (true); 
                conn.setUseCaches (false);
                conn.setRequestProperty("Content-Type", "text/xml");
                
                byte[] postBytes = serverOBJect.getPostBody().getBytes();
                conn.setRequestProperty("Content-length", String.valueOf(postBytes.length));

                //For sending post body
                wr = new DataOutputStream (conn.getOutputStream ());
                try {
                    wr.write(postBytes);
                    wr.flush ();
                } finally {
                    wr.close();
                }
                
            }else{
                conn.setDoInput(true);
                conn.setUseCaches(false);
            }
            
            if(cmonLog.debugLevel >= CmonLog.INFO){
                cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + url);
            }
            
            // Only HTTP(S) connections are read; any other URL type leaves sb null and status 0.
            if(urlConnection instanceof HttpURLConnection){
                HttpURLConnection httpConn = (HttpURLConnection)urlConnection;
                httpConn.setInstanceFollowRedirects(true);
                
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
                // The first header read sends the request and waits for the response headers, so
                // the connection settings above can no longer change after this point. The cookie
                // and Backend-Location values are only logged.
                cookie = httpConn.getHeaderField("Set-Cookie");
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);
                String backendLocation = httpConn.getHeaderField("Backend-Location");
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);
                status = httpConn.getResponseCode();
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + status);
                // Check status code against the configured success codes.
                statusCode = checkStatusCodeExsistance(status);
                if(statusCode)
                {
                    statusCode = true;
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected to the URL and response status code is = " + status);
                }
                else {
                    cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + status + " for = " + url);
                }
                
                int b;
                byte[] buffer = new byte[1024];
                
                InputStream is = null;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    is = conn.getInputStream();
                    while((b = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, b);
                    }
                } finally {
                    if(is != null)
                        is.close();
                    httpConn.disconnect();
                }
                // ByteArrayOutputStream.toString decodes with the platform default charset.
                sb = new StringBuilder(bos.toString());
            }
        }catch(MalformedURLException me){
            cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - URL: "+url, me);
        }catch(IOException e){
            cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception for url "+url+" - ", e);
        }catch(Exception e){
            cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception "+url+" - ", e);
        }
        // The result always carries "Http Status Code", "status" ("1" or "0") and "responseTime"
        // in milliseconds. "response" is present only when a body was read.
        JSONObject ResponseJson = new JSONObject();
        
        if(sb != null){
            ResponseJson.put("response", sb.toString());
        } 
        
        ResponseJson.put("Http Status Code", status);
        if(statusCode)
            ResponseJson.put("status", "1");
        else
            ResponseJson.put("status", "0");
        long endTime = System.currentTimeMillis();
        ResponseJson.put("responseTime" , (endTime - startTime));
        
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Returning response.");
        }
        return ResponseJson;
    }
    
    /**
     * When the server has its own status code list, the code is looked up by index after a cast to
     * short; for example 200 looks up index 200. Otherwise the shared HTTPConfiguration decides.
     */
    private boolean checkStatusCodeExsistance(int StatusCode)
    {
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "checkStatusCodeExsistance", "", "", "Method called.");
        }        
        
        if (serverOBJect.getStatusCodeList() != null)
            return serverOBJect.getStatusCodeByIndex((short)StatusCode);
        else
            return ((HTTPConfiguration) serverOBJect.getConfigProperty()).isStatusCodeSuccess((int)StatusCode);
    }
    
    @Override
    public JSONObject call() throws Exception {
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "call", "", "", "Method called.");
            
        try{
            JSONObject response = null;
            
            // Throttle: until the stored timestamp passes, the last cached response is returned
            // unchanged, and that cached value may itself be null.
            if(System.currentTimeMillis() < serverOBJect.getCallTimeStamp()){
                return serverOBJect.getHttpResponse();
            }
            
            response = sendRequestToServer(serverOBJect.getHttpURL());
            
            // Calculate next call time-stamp on the basis of urlInterval
            long cTimeStamp = System.currentTimeMillis() + serverOBJect.getUrlInterval();
            serverOBJect.setCallTimeStamp(cTimeStamp);
        
            // sendRequestToServer always puts the status keys, so this guard in effect only skips
            // a null response.
            if(response != null && !response.isEmpty()){
                response.put("server", serverOBJect.getServerDispName());
                response.put("url", serverOBJect.getHttpURL());
                response.put("instance", serverOBJect.getInstanceName());
                response.put("tier", tierName);
                response.put("searchType", serverOBJect.getSearchType());
                response.put("searchString", serverOBJect.getSearchString());
                response.put("isNegativeSearchString", serverOBJect.isNegativeSearchString()); 
            }
            // The response is cached even when null, so throttled calls until the next timestamp
            // return null as well.
            serverOBJect.setHttpResponse(response);
            return response;
            
        }catch(Exception e){
            cmonLog.stackTraceLog(className, "call", "", "", "caught exception in execution request = " + serverOBJect.getHttpURL(), e);
        } 
        // Reached only after an exception, which the caller sees as a null result.
        return null;
    }
    
}
