package com.dorrerio.commons.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * The monitors' HTTP client against loopback stand-ins: an HTTPS host whose self-signed certificate this JVM does
 * not trust is refused, and a URL goes out with its %-escapes as given.
 */
class CmHttpMonitorTest
{
  private SSLSocketFactory factory;
  private HostnameVerifier verifier;

  /** HTTPS connections start from the JVM's own defaults, which classes run earlier in this JVM may have replaced. */
  @BeforeEach
  void defaultSsl() throws Exception
  {
    factory = HttpsURLConnection.getDefaultSSLSocketFactory();
    verifier = HttpsURLConnection.getDefaultHostnameVerifier();
    HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
  }

  @AfterEach
  void restoreSsl()
  {
    HttpsURLConnection.setDefaultSSLSocketFactory(factory);
    HttpsURLConnection.setDefaultHostnameVerifier(verifier);
  }

  @Test
  void anUntrustedServerGivesNoResponseWithNoStoresOrAKeyStoreOnly() throws Exception
  {
    try (HttpStandIn https = HttpStandIn.https().on("/", "{}"))
    {
      GenericRestConfiguration config = new GenericRestConfiguration();
      cm_http_monitor monitor = new cm_http_monitor(60000, config);
      assertNull(monitor.sendRequestToServer(https.url() + "/"));
      assertTrue(monitor.isEventPresent());
      // a client key store alone (the stand-in's own) leaves the server to the JVM's trust
      config.setKeystoreFile(https.trustOptions().get(0).split("=", 2)[1]);
      config.setKeystorePassword("standin");
      assertNull(monitor.sendRequestToServer(https.url() + "/"));
      assertTrue(https.requests.isEmpty(), https.requests.toString());
    }
  }

  @Test
  void doSslHandshakeLeavesDefaultConnectionsCheckingTheServer() throws Exception
  {
    try (HttpStandIn https = HttpStandIn.https().on("/", "{}"))
    {
      new cm_http_monitor(60000, new GenericRestConfiguration()).doSslHandshake();
      HttpURLConnection conn = (HttpURLConnection) new URL(https.url() + "/").openConnection();
      assertThrows(SSLHandshakeException.class, conn::getResponseCode);
    }
  }

  @Test
  void aUrlGoesOutWithItsPercentEscapesAsGiven() throws Exception
  {
    try (HttpStandIn http = new HttpStandIn().on("/q", "{}"))
    {
      new cm_http_monitor(60000, new GenericRestConfiguration()).sendRequestToServer(http.url() + "/q?path=a%2Fb&name=x%20y");
      assertEquals(List.of("GET /q?path=a%2Fb&name=x%20y"), http.requests);
    }
  }
}
