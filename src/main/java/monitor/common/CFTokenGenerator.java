package monitor.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Gets an access token from a Cloud Foundry foundation: the API's /v2/info names its
 * authorization endpoint, whose /oauth/token answers a password grant (the client id and secret
 * as basic authentication) with the token.
 */
public class CFTokenGenerator
{
  private static final int TIMEOUT = 60000;

  /** Returns the access token; throws when the foundation gives none. */
  public static String getToken(String userName, String password, String clientId, String clientSecret, String cfUrl) throws Exception
  {
    JSONParser parser = new JSONParser();
    JSONObject info = (JSONObject) parser.parse(request(cfUrl + "/v2/info", null, null));
    Object authEndPoint = info.get("authorization_endpoint");
    if (authEndPoint == null)
      throw new Exception("No authorization_endpoint in " + cfUrl + "/v2/info");

    String body = "grant_type=password&username=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
    String basicAuth = Base64.getEncoder().encodeToString((clientId + ":" + (clientSecret == null ? "" : clientSecret)).getBytes(StandardCharsets.UTF_8));
    JSONObject token = (JSONObject) parser.parse(request(authEndPoint + "/oauth/token", body, basicAuth));
    Object accessToken = token.get("access_token");
    if (accessToken == null)
      throw new Exception("No access_token from " + authEndPoint + "/oauth/token");
    return accessToken.toString();
  }

  private static String request(String url, String formBody, String basicAuth) throws Exception
  {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setConnectTimeout(TIMEOUT);
    conn.setReadTimeout(TIMEOUT);
    conn.setRequestProperty("Accept", "application/json");
    if (basicAuth != null)
      conn.setRequestProperty("Authorization", "Basic " + basicAuth);
    if (formBody != null)
    {
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = conn.getOutputStream())
      {
        out.write(formBody.getBytes(StandardCharsets.UTF_8));
      }
    }
    int code = conn.getResponseCode();
    if (code / 100 != 2)
      throw new Exception("HTTP " + code + " from " + url);
    try (InputStream in = conn.getInputStream())
    {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      in.transferTo(buf);
      return buf.toString("UTF-8");
    }
  }
}
