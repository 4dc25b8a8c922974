package dorrerio.utils.gcp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Gets an OAuth2 access token for a GCP service account. The service account JSON file gives the
 * client email, the private key and the token address (token_uri); a JWT signed with the key is
 * posted there and the access token of the answer is kept in the TokenDto with its expiry. While
 * the token held in the TokenDto is still valid (before its expiry less the buffer period) it is
 * returned without a request.
 */
public class GCPTokenGenerator
{
  private static final String SCOPE = "https://www.googleapis.com/auth/cloud-platform";
  private static final long TOKEN_LIFE_SEC = 3600;

  /**
   * @param serviceAccPath the service account JSON file
   * @param forceNew       true to fetch a new token even while the held one is valid
   * @param tokenDto       holds the token and its expiry between calls
   * @return the access token, or null when none could be had (the TokenDto's token is then null)
   */
  public static String getToken(String serviceAccPath, boolean forceNew, TokenDto tokenDto)
  {
    if(!forceNew && tokenDto.getGcpToken() != null && System.currentTimeMillis() < tokenDto.getExpiration_Time() - tokenDto.getBufferPeriod())
      return tokenDto.getGcpToken();

    try
    {
      JSONObject account = (JSONObject) new JSONParser().parse(new String(Files.readAllBytes(Paths.get(serviceAccPath)), StandardCharsets.UTF_8));
      String tokenUri = (String) account.get("token_uri");
      long now = System.currentTimeMillis() / 1000;

      JSONObject header = new JSONObject();
      header.put("alg", "RS256");
      header.put("typ", "JWT");
      JSONObject claims = new JSONObject();
      claims.put("iss", account.get("client_email"));
      claims.put("scope", SCOPE);
      claims.put("aud", tokenUri);
      claims.put("iat", now);
      claims.put("exp", now + TOKEN_LIFE_SEC);

      String unsigned = base64Url(header.toJSONString().getBytes(StandardCharsets.UTF_8)) + "." + base64Url(claims.toJSONString().getBytes(StandardCharsets.UTF_8));
      Signature signer = Signature.getInstance("SHA256withRSA");
      signer.initSign(privateKey((String) account.get("private_key")));
      signer.update(unsigned.getBytes(StandardCharsets.UTF_8));
      String jwt = unsigned + "." + base64Url(signer.sign());

      String form = "grant_type=" + URLEncoder.encode("urn:ietf:params:oauth:grant-type:jwt-bearer", "UTF-8") + "&assertion=" + URLEncoder.encode(jwt, "UTF-8");
      HttpURLConnection conn = (HttpURLConnection) new URL(tokenUri).openConnection();
      try
      {
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream())
        {
          out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
          tokenDto.setGcpToken(null);
          return null;
        }
        JSONObject answer;
        try (InputStream in = conn.getInputStream())
        {
          answer = (JSONObject) new JSONParser().parse(readAll(in));
        }
        String token = (String) answer.get("access_token");
        Object expiresIn = answer.get("expires_in");
        long lifeSec = expiresIn == null ? TOKEN_LIFE_SEC : Long.parseLong(expiresIn.toString());
        tokenDto.setGcpToken(token);
        tokenDto.setExpiration_Time(System.currentTimeMillis() + lifeSec * 1000);
        return token;
      }
      finally
      {
        conn.disconnect();
      }
    }
    catch(Exception e)
    {
      tokenDto.setGcpToken(null);
      return null;
    }
  }

  // the PEM text of a PKCS#8 private key
  private static PrivateKey privateKey(String pem) throws Exception
  {
    String body = pem.replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "").replaceAll("\\s", "");
    return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
  }

  private static String base64Url(byte[] data)
  {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
  }

  private static String readAll(InputStream in) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while((n = in.read(buf)) != -1)
      out.write(buf, 0, n);
    return out.toString("UTF-8");
  }
}
