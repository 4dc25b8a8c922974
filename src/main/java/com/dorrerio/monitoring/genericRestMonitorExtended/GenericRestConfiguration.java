/*
 * Holds the settings for an extended REST monitor as a mutable bean in four groups: the target URL
 * request, how a token is obtained and refreshed, the monitor's connection details, and a nested
 * map from Integer keys to keyword-to-int[] entries. The copy constructors derive a per-URL
 * instance from a base one. They copy only the URL-request group, set requestUrl to the given url
 * and install the given map. Every token, monitor and connection field of the copy falls back to
 * its declared initial value. The header list and the map are shared with the source, not
 * duplicated, so changing them through one instance shows through the other. Apart from that, each
 * accessor reads or replaces one field with no validation.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericRestConfiguration
{
  // URL Config
  /////////////////////////////////////////////////////////////////////////////////////////////////////////
  private String baseURL;  
  /**
   * Free-form method text. Nothing here restricts it to known HTTP verbs, and it has no default,
   * unlike tokenRequestType.
   */
  private String urlRequestType;  
  private String userName;
  private String password;  
  /**
   * Whatever list is passed in is stored as-is. The getter returns the same object, so callers
   * that edit it change every instance sharing it.
   */
  private List<String> URLHeadersList;
  private String URLRequestBody;
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////////
  
  private String requestUrl = null;

  
  // Generic Token Config
  /////////////////////////////////////////////////////////////////////////////////////////////////////////
  private short tokenMode; // 1:Token, 2:From File, 3:From URL, 4:From Token API  
  /**
   * No default. The copy constructors do not carry it over, so a per-URL copy reads null here.
   */
  private String tokenAPI;
  private String tokenArgument; // for token mode Token -> this is token, for from File -> this is the fileName, for URL mode -> this is the URL, for mode "4" this is Authorization Token
   
  // For URL
  private String tokenUserName;
  private String tokenPassword;
  /**
   * Stored and returned by reference, like URLHeadersList.
   */
  private List<String> tokenRequestHeaders;
  private String tokenRequestBody;
  private String tokenRequestType = "GET"; //Token generation url request type
  
  //Buffer Period used to taking last token with buffer period
  private String tokenBufferPeriod;
  /**
   * Independent of tokenBufferPeriod: the setters never update one from the other.
   */
  private boolean enableBufferPeriod = false;
  
 
  private String tokenURLJsonPath;  // Json Path in URLToken, this used for from URL option
  private String tokenExpireJsonPath; // Field which is Expired that we are getting from url json response
  
  /**
   * Starts as "ms" and stays so in copies, because the copy constructors never read the source's
   * value.
   */
  private String tokenTimeFormat = "ms";
  /**
   * Starts at 0. The setter accepts any long, and copies reset it to 0.
   */
  private long delayInterval = 0;

  /////////////////////////////////////////////////////////////////////////////////////////////////////////

  
  // Monitor config
  private String command; // gcp , azure, zullu
  private String commandArgument;
  
  private String host;
  /**
   * A primitive int, so it reads 0 until set. No port range check is done here.
   */
  private int port;
  /**
   * Starts as "https". Copies do not inherit a different value set on the source.
   */
  private String protocol = "https";

  private String clientId;
  /**
   * Starts as an empty string, while clientId starts as null, so callers must allow for both forms
   * of "not set".
   */
  private String clientSecret = "";
  
  private String tier;
  private String server;
  
  /**
   * The initial empty HashMap only survives on instances made with the no-argument constructor.
   * Both copy constructors overwrite it with the map they receive, null included.
   */
  private Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes = new HashMap<Integer, Map<String, int[]>>();

  /**
   * Reads eight getters on config, so a null config throws NullPointerException. The field
   * initializers run first, then these assignments replace the defaults for the copied fields
   * only. For example, a source with protocol "http" and port 8443 yields a copy with protocol
   * "https" and port 0.
   */
  public GenericRestConfiguration(GenericRestConfiguration config, String url, Map<Integer, Map<String, int[]>> urlContentVsKeywords)
  {
    this.baseURL = config.getBaseURL();
    this.urlRequestType = config.getUrlRequestType();
    this.requestUrl = url;
    this.URLHeadersList = config.getURLHeadersList(); // Copy Reference
    this.userName = config.getUserName();
    this.password = config.getPassword();
    this.URLRequestBody = config.getURLRequestBody();
    
    // Keeps the caller's map object, not a copy. If the argument is null, the field becomes null
    // and the empty default is lost.
    this.urlIndexVsKeywordVsSplitIndexes = urlContentVsKeywords; // Copy Reference
  }

  public GenericRestConfiguration(GenericRestConfiguration config,  String url)
  {
    // Passes null as the map, so copies made this way return null from
    // getUrlIndexVsKeywordVsSplitIndexes, not an empty map.
    this(config, url, null);
  }

  public GenericRestConfiguration()
  {
  
  }
  
  public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getUrlRequestType() {
		return urlRequestType;
	}

	public void setUrlRequestType(String urlRequestType) {
		this.urlRequestType = urlRequestType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<String> getURLHeadersList() {
		return URLHeadersList;
	}

	public void setURLHeadersList(List<String> uRLHeadersList) {
		URLHeadersList = uRLHeadersList;
	}

	public String getURLRequestBody() {
		return URLRequestBody;
	}

	public void setURLRequestBody(String uRLRequestBody) {
		URLRequestBody = uRLRequestBody;
	}

  public String getRequestUrl()
  {
    return requestUrl;
  }

  public void setRequestUrl(String requestUrl)
  {
    this.requestUrl = requestUrl;
  }

  /**
   * Returns the raw code. It stays 0 until set, which lies outside the 1 to 4 codes listed on the
   * field, and copies always read 0.
   */
  public short getTokenMode()
  {
    return tokenMode;
  }

  /**
   * Accepts any short value, so out-of-range modes are stored unchanged.
   */
  public void setTokenMode(short tokenMode)
  {
    this.tokenMode = tokenMode;
  }

  public String getTokenAPI()
  {
    return tokenAPI;
  }

  public void setTokenAPI(String tokenAPI)
  {
    this.tokenAPI = tokenAPI;
  }

  public String getTokenArgument()
  {
    return tokenArgument;
  }

  /**
   * The meaning of this value depends on tokenMode, as the field comment lists. This setter does
   * not check that the two agree.
   */
  public void setTokenArgument(String tokenArgument)
  {
    this.tokenArgument = tokenArgument;
  }

  public String getTokenUserName()
  {
    return tokenUserName;
  }

  public void setTokenUserName(String tokenUserName)
  {
    this.tokenUserName = tokenUserName;
  }

  public String getTokenPassword()
  {
    return tokenPassword;
  }

  public void setTokenPassword(String tokenPassword)
  {
    this.tokenPassword = tokenPassword;
  }

  public List<String> getTokenRequestHeaders()
  {
    return tokenRequestHeaders;
  }

  public void setTokenRequestHeaders(List<String> tokenRequestHeaders)
  {
    this.tokenRequestHeaders = tokenRequestHeaders;
  }

  public String getTokenRequestBody()
  {
    return tokenRequestBody;
  }

  public void setTokenRequestBody(String tokenRequestBody)
  {
    this.tokenRequestBody = tokenRequestBody;
  }

  public String getTokenRequestType()
  {
    return tokenRequestType;
  }

  public void setTokenRequestType(String tokenRequestType)
  {
    this.tokenRequestType = tokenRequestType;
  }
  
  public String getTokenBufferPeriod()
  {
    return tokenBufferPeriod;
  }

  public void setTokenBufferPeriod(String tokenBufferPeriod)
  { 
    this.tokenBufferPeriod = tokenBufferPeriod;
  }
  
  public boolean isEnableBufferPeriod()
  {
    return enableBufferPeriod;
  }

  public void setEnableBufferPeriod(boolean enableBufferPeriod)
  {
    this.enableBufferPeriod = enableBufferPeriod;
  }


  public String getTokenURLJsonPath() {
		return tokenURLJsonPath;
	}

	public void setTokenURLJsonPath(String tokenURLJsonPath) {
		this.tokenURLJsonPath = tokenURLJsonPath;
	}

	public String getTokenExpireJsonPath() {
		return tokenExpireJsonPath;
	}

	public void setTokenExpireJsonPath(String tokenExpireJsonPath) {
		this.tokenExpireJsonPath = tokenExpireJsonPath;
	}

	public String getTokenTimeFormat()
  {
    return tokenTimeFormat;
  }

  public void setTokenTimeFormat(String tokenTimeFormat)
  {
    this.tokenTimeFormat = tokenTimeFormat;
  }
  
  public long getDelayInterval() 
  {
    return delayInterval;
  }

  public void setDelayInterval(long delayInterval)
  {
    this.delayInterval = delayInterval;
  }
  
  public String getCommand()
  {
    return command;
  }

  public void setCommand(String command)
  {
    this.command = command;
  }

  public String getCommandArgument()
  {
    return commandArgument;
  }

  public void setCommandArgument(String commandArgument)
  {
    this.commandArgument = commandArgument;
  }


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Returns the live map. Edits made through it reach every instance built from the same map
     * argument. It may be null for instances made with the two-argument constructor or given a
     * null map.
     */
    public Map<Integer, Map<String, int[]>> getUrlIndexVsKeywordVsSplitIndexes() {
        return urlIndexVsKeywordVsSplitIndexes;
    }

    public void setUrlIndexVsKeywordVsSplitIndexes(Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes) {
        this.urlIndexVsKeywordVsSplitIndexes = urlIndexVsKeywordVsSplitIndexes;
    }

    @Override
  public String toString()
  {
    // Concatenates every field in declaration order. Lists and maps use their own toString, null
    // references print as "null", and primitives such as port and tokenMode print as numbers.
    return "GenericRestConfiguration [baseURL=" + baseURL + ", urlRequestType=" + urlRequestType + ", userName=" + userName + ", password=" + password + ", URLHeadersList=" + URLHeadersList + ", URLRequestBody=" + URLRequestBody +  ", requestUrl=" + requestUrl + ", tokenMode=" + tokenMode + ", tokenAPI=" + tokenAPI + ", tokenArgument=" + tokenArgument +  
            ", tokenUserName=" + tokenUserName + ", tokenPassword=" + tokenPassword + ", tokenRequestHeaders=" + tokenRequestHeaders + ", tokenRequestBody=" + tokenRequestBody + ", tokenRequestType=" + tokenRequestType+ ", tokenBufferPeriod="+ tokenBufferPeriod+ ", enableBufferPeriod="+ enableBufferPeriod +
            ", tokenURLJsonPath=" + tokenURLJsonPath + ", tokenExpireJsonPath=" + tokenExpireJsonPath +
            ", tokenTimeFormat=" + tokenTimeFormat + ", delayInterval=" + delayInterval +
            ", command=" + command + ", commandArgument=" + commandArgument + 
            ", host="+ host + ", port=" + port + ", protocol=" + protocol + ", clientId=" + clientId + ", clientSecret=" + clientSecret + ", tier=" + tier + ", server=" + server + ", urlIndexVsKeywordVsSplitIndexes" + urlIndexVsKeywordVsSplitIndexes + "]";
  }

}
