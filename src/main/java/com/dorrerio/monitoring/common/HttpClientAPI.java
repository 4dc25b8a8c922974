/*
 * Loads Apache HttpClient and HttpCore from two jars in the work path's custom/lib folder through
 * a separate class loader, and exposes that library to the rest of the program only through
 * reflection. loadHttpClient resolves the needed classes, constructors and methods and stores them
 * in static fields. Each public static wrapper invokes one of those handles and returns the result
 * as a plain Object. loadHttpClient must run before any wrapper, because the handles start null
 * and a wrapper with an unset handle throws NullPointerException. Objects returned by one wrapper
 * feed the next: requests are assembled through the RequestBuilder wrappers, clients through the
 * HttpClientBuilder and SSL wrappers, and responses are read through the status line and entity
 * wrappers.
 */
package com.dorrerio.monitoring.common;

import com.dorrerio.monitoring.agent.CmonClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import monitor.common.CmonConfig;

/**
 * Has no instance state; all state is in the static handles below, shared by every caller in the
 * JVM. A second loadHttpClient call replaces them with handles from a new loader, and objects made
 * through the old handles then fail in invoke with IllegalArgumentException.
 */
public class HttpClientAPI
{
  /**
   * Every Class handle below comes from this loader, so library objects created here are instances
   * of its classes and not of any same-named classes held by another loader.
   */
  static CmonClassLoader httpClientClassLoader;
  /**
   * Interfaces and supertypes are kept as well as concrete classes, because getDeclaredMethod and
   * getConstructor match parameter types exactly; for example, RequestBuilder.setEntity is found
   * only with HttpEntityClass.
   */
  static Class<?> HttpUriRequestClass;
  static Class<?> HttpClientBuilderClass;
  static Class<?> EntityUtilsClass;
  static Class<?> HttpHostClass;
  static Class<?> AuthScopeClass;
  static Class<?> AuthCacheClass;
  static Class<?> UsernamePasswordCredentialsClass;
  static Class<?> CredentialsProviderClass;
  static Class<?> RequestConfigClass;
  static Class<?> CloseableHttpResponseClass;
  static Class<?> RequestBuilderClass;
  static Class<?> HttpClientContextClass;
  static Class<?> NoopHostnameVerifierClass;
  static Class<?> SSLConnectionSocketFactoryClass;
  static Class<?> TrustSelfSignedStrategyClass;
  static Class<?> StringEntityClass;
  static Class<?> BasicSchemeClass;
  static Class<?> BasicAuthCacheClass;
  static Class<?> BasicCredentialsProviderClass;
  static Class<?> CloseableHttpClientClass;
  static Class<?> DefaultProxyRoutePlannerClass;
  static Class<?> SSLContextBuilderClass;
  static Class<?> StatusLineClass;
  static Class<?> HttpEntityClass;
  /**
   * CredentialsClass through HttpResponseClass are never instantiated here; they name parameter
   * types in the lookups below or, for HttpResponseClass, the type that declares the response
   * accessors.
   */
  static Class<?> CredentialsClass;
  static Class<?> AuthSchemeClass;
  static Class<?> TrustStrategyClass;
  static Class<?> LayeredConnectionSocketFactoryClass;
  static Class<?> HttpContextClass;
  static Class<?> HttpResponseClass;

  /**
   * newInstance unwraps boxed arguments for primitive parameters, so the int port given to
   * HttpHostConstructor travels as an Integer and is matched to the int parameter.
   */
  static Constructor<?> StringEntityConstructor;
  static Constructor<?> BasicCredentialsProviderConstructor;
  static Constructor<?> HttpHostConstructor;
  static Constructor<?> AuthScopeConstructor;
  static Constructor<?> UsernamePasswordCredentialsConstructor;
  static Constructor<?> BasicAuthCacheConstructor;
  static Constructor<?> BasicSchemeConstructor;
  static Constructor<?> DefaultProxyRoutePlannerConstructor;
  static Constructor<?> TrustSelfSignedStrategyConstructor;
  static Constructor<?> SSLConnectionSocketFactoryConstructor;
  static Constructor<?> NoopHostnameVerifierConstructor;
  static Constructor<?> RequestConfigConstructor;
  /**
   * Two overloads of one constructor: the four-argument form also limits protocols and cipher
   * suites, and this two-argument form takes only the context and the hostname verifier.
   */
  static Constructor<?> SSLConnectionSocketFactorySSLConstructor;

  /**
   * The static library methods here (the create factories, getDefaultHostnameVerifier,
   * EntityUtils.toString) are invoked with their Class as receiver, which Method.invoke ignores
   * for static methods; instance methods need a receiver made by this same loader.
   */
  static Method RequestBuilderCreateMethod;
  static Method RequestBuilderSetUriMethod;
  static Method RequestBuilderSetEntityMethod;
  static Method RequestBuilderSetHeaderMethod;
  static Method RequestBuilderBuildMethod;
  static Method HttpUriRequestGetUriMethod;
  static Method HttpClientContextCreateMethod;
  static Method CredentialsProviderSetCredentialsMethod;
  static Method AuthCachePutMethod;
  static Method HttpClientContextSetCredentialsProviderMethod;
  static Method HttpClientContextSetAuthCacheMethod;
  static Method SSLContextBuilderCreateMethod;
  static Method SSLContextBuilderLoadTrustMaterialMethod;
  static Method SSLContextBuilderLoadKeyMaterialMethod;
  static Method SSLContextBuilderBuildMethod;
  static Method SSLConnectionSocketFactoryGetDefaultHostnameVerifierMethod;
  static Method SSLContextBuilderLoadTrustMaterialSSLMethod;
  static Method HttpClientBuilderCreateMethod;
  static Method HttpClientBuilderSetDefaultRequestConfigMethod;
  static Method HttpClientBuilderSetSSLSocketFactoryMethod;
  static Method HttpClientBuilderBuildMethod;
  /**
   * Two execute overloads: the basic one sends a request alone, and the other also takes an
   * HttpClientContext that carries credentials and an auth cache.
   */
  static Method CloseableHttpClienExecuteBasicMethod;
  static Method CloseableHttpClienExecuteMethod;
  /**
   * Despite its name, this handle resolves getStatusLine; its wrapper yields the StatusLine that
   * getStatusLineGetStatusCodeMethod reads.
   */
  static Method CloseableHttpResponseGetDeclaredMethod;
  static Method StatusLineGetStatusCodeMethod;
  static Method CloseableHttpResponseGetEntityMethod;
  static Method EntityUtilsToStringMethod;

  public static void loadHttpClient() throws ClassNotFoundException, MalformedURLException, NoSuchMethodException, SecurityException
  {
    // File only builds the path and checks nothing, so a missing jar is not detected here. With
    // work path W and '/' as the separator, this is W/custom/lib/httpclient-4.5.2.jar.
    File fin = new File(CmonConfig.getCmonWorkPath() + File.separator + "custom" + File.separator + "lib" + File.separator + "httpclient-4.5.2.jar");
    // The second jar holds core classes, such as HttpHost, HttpEntity and EntityUtils, that the
    // client classes build on, so both must be on the loader's path.
    File fin1 = new File(CmonConfig.getCmonWorkPath() + File.separator + "custom" + File.separator + "lib" + File.separator + "httpcore-4.4.4.jar");

    // The loader gets both jar URLs and this class's own loader as its parent. Each call builds a
    // new loader, so classes from an earlier call are distinct types from the ones loaded now.
    httpClientClassLoader = new CmonClassLoader(new URL[] {fin.toURI().toURL(), fin1.toURI().toURL()}, HttpClientAPI.class.getClassLoader());
    // classes
    HttpUriRequestClass = httpClientClassLoader.loadClass("org.apache.http.client.methods.HttpUriRequest");
    // Classes load one after another. If a name fails with ClassNotFoundException, the fields
    // before it keep their new values and the rest keep what they held before, possibly null.
    HttpClientBuilderClass = httpClientClassLoader.loadClass("org.apache.http.impl.client.HttpClientBuilder");
    EntityUtilsClass = httpClientClassLoader.loadClass("org.apache.http.util.EntityUtils");
    HttpHostClass = httpClientClassLoader.loadClass("org.apache.http.HttpHost");
    AuthScopeClass = httpClientClassLoader.loadClass("org.apache.http.auth.AuthScope");
    UsernamePasswordCredentialsClass = httpClientClassLoader.loadClass("org.apache.http.auth.UsernamePasswordCredentials");
    AuthCacheClass = httpClientClassLoader.loadClass("org.apache.http.client.AuthCache");
    CredentialsProviderClass = httpClientClassLoader.loadClass("org.apache.http.client.CredentialsProvider");
    // Interfaces such as Credentials, AuthScheme and HttpContext are loaded because the method
    // lookups below name them as exact parameter types.
    CredentialsClass = httpClientClassLoader.loadClass("org.apache.http.auth.Credentials");
    RequestConfigClass = httpClientClassLoader.loadClass("org.apache.http.client.config.RequestConfig");
    CloseableHttpResponseClass = httpClientClassLoader.loadClass("org.apache.http.client.methods.CloseableHttpResponse");
    HttpResponseClass = httpClientClassLoader.loadClass("org.apache.http.HttpResponse");
    RequestBuilderClass = httpClientClassLoader.loadClass("org.apache.http.client.methods.RequestBuilder");
    HttpClientContextClass = httpClientClassLoader.loadClass("org.apache.http.client.protocol.HttpClientContext");
    HttpContextClass = httpClientClassLoader.loadClass("org.apache.http.protocol.HttpContext");
    NoopHostnameVerifierClass = httpClientClassLoader.loadClass("org.apache.http.conn.ssl.NoopHostnameVerifier");
    SSLConnectionSocketFactoryClass = httpClientClassLoader.loadClass("org.apache.http.conn.ssl.SSLConnectionSocketFactory");
    LayeredConnectionSocketFactoryClass = httpClientClassLoader.loadClass("org.apache.http.conn.socket.LayeredConnectionSocketFactory");
    TrustSelfSignedStrategyClass = httpClientClassLoader.loadClass("org.apache.http.conn.ssl.TrustSelfSignedStrategy");
    TrustStrategyClass = httpClientClassLoader.loadClass("org.apache.http.ssl.TrustStrategy");
    StringEntityClass = httpClientClassLoader.loadClass("org.apache.http.entity.StringEntity");
    BasicSchemeClass = httpClientClassLoader.loadClass("org.apache.http.impl.auth.BasicScheme");
    AuthSchemeClass = httpClientClassLoader.loadClass("org.apache.http.auth.AuthScheme");
    BasicAuthCacheClass = httpClientClassLoader.loadClass("org.apache.http.impl.client.BasicAuthCache");
    BasicCredentialsProviderClass = httpClientClassLoader.loadClass("org.apache.http.impl.client.BasicCredentialsProvider");
    CloseableHttpClientClass = httpClientClassLoader.loadClass("org.apache.http.impl.client.CloseableHttpClient");
    DefaultProxyRoutePlannerClass = httpClientClassLoader.loadClass("org.apache.http.impl.conn.DefaultProxyRoutePlanner");
    SSLContextBuilderClass = httpClientClassLoader.loadClass("org.apache.http.ssl.SSLContextBuilder");
    StatusLineClass = httpClientClassLoader.loadClass("org.apache.http.StatusLine");
    HttpEntityClass = httpClientClassLoader.loadClass("org.apache.http.HttpEntity");

    // methods and constructors
    RequestBuilderCreateMethod = RequestBuilderClass.getDeclaredMethod("create", String.class);
    RequestBuilderSetUriMethod = RequestBuilderClass.getDeclaredMethod("setUri", String.class);
    // The lookup uses HttpEntityClass because the declared parameter type must match; a
    // StringEntity still passes at invoke time as a subtype.
    RequestBuilderSetEntityMethod = RequestBuilderClass.getDeclaredMethod("setEntity", HttpEntityClass);
    RequestBuilderSetHeaderMethod = RequestBuilderClass.getDeclaredMethod("setHeader", String.class, String.class);
    StringEntityConstructor = StringEntityClass.getConstructor(String.class);
    RequestBuilderBuildMethod = RequestBuilderClass.getDeclaredMethod("build");

    // getURI is declared on the HttpUriRequest interface, so the lookup succeeds there and the
    // handle works on any request the builder produces.
    HttpUriRequestGetUriMethod = HttpUriRequestClass.getDeclaredMethod("getURI");
    HttpClientContextCreateMethod = HttpClientContextClass.getDeclaredMethod("create");

    BasicCredentialsProviderConstructor = BasicCredentialsProviderClass.getConstructor();

    // The (String, int, String) form takes host name, port and scheme, in the same order as
    // getHttpHostObject's arguments.
    HttpHostConstructor = HttpHostClass.getConstructor(String.class, int.class, String.class);

    AuthScopeConstructor = AuthScopeClass.getConstructor(String.class, int.class);

    UsernamePasswordCredentialsConstructor = UsernamePasswordCredentialsClass.getConstructor(String.class, String.class);

    // Resolved on the CredentialsProvider interface, so the handle applies to the
    // BasicCredentialsProvider made below or to any other implementation from this loader.
    CredentialsProviderSetCredentialsMethod = CredentialsProviderClass.getDeclaredMethod("setCredentials", AuthScopeClass, CredentialsClass);

    BasicAuthCacheConstructor = BasicAuthCacheClass.getConstructor();

    BasicSchemeConstructor = BasicSchemeClass.getConstructor();

    AuthCachePutMethod = AuthCacheClass.getDeclaredMethod("put", HttpHostClass, AuthSchemeClass);

    HttpClientContextSetCredentialsProviderMethod = HttpClientContextClass.getDeclaredMethod("setCredentialsProvider", CredentialsProviderClass);

    HttpClientContextSetAuthCacheMethod = HttpClientContextClass.getDeclaredMethod("setAuthCache", AuthCacheClass);
    // DefaultProxyRoutePlanner takes its proxy as an HttpHost, such as one built by
    // getHttpHostObject.
    DefaultProxyRoutePlannerConstructor = DefaultProxyRoutePlannerClass.getConstructor(HttpHostClass);

    SSLContextBuilderCreateMethod = SSLContextBuilderClass.getDeclaredMethod("create");
    TrustSelfSignedStrategyConstructor = TrustSelfSignedStrategyClass.getConstructor();
    // The two loadTrustMaterial overloads differ: this one reads a key store file with its
    // password plus a TrustStrategy, while SSLContextBuilderLoadTrustMaterialSSLMethod takes only
    // the strategy.
    SSLContextBuilderLoadTrustMaterialMethod = SSLContextBuilderClass.getDeclaredMethod("loadTrustMaterial", File.class, char[].class, TrustStrategyClass);
    SSLContextBuilderLoadKeyMaterialMethod = SSLContextBuilderClass.getDeclaredMethod("loadKeyMaterial", File.class, char[].class, char[].class);
    SSLContextBuilderBuildMethod = SSLContextBuilderClass.getDeclaredMethod("build");
    SSLConnectionSocketFactoryGetDefaultHostnameVerifierMethod = SSLConnectionSocketFactoryClass.getDeclaredMethod("getDefaultHostnameVerifier");
    // SSLContext and HostnameVerifier are JDK types, which every loader shares, so they are named
    // as class literals; only library types need the loaded Class handles.
    SSLConnectionSocketFactoryConstructor = SSLConnectionSocketFactoryClass.getConstructor(SSLContext.class, String[].class, String[].class, HostnameVerifier.class);
    SSLContextBuilderLoadTrustMaterialSSLMethod = SSLContextBuilderClass.getDeclaredMethod("loadTrustMaterial", TrustStrategyClass);
    NoopHostnameVerifierConstructor = NoopHostnameVerifierClass.getConstructor();
    SSLConnectionSocketFactorySSLConstructor = SSLConnectionSocketFactoryClass.getConstructor(SSLContext.class, HostnameVerifier.class);
    // RequestConfig's full constructor is not public, so it is opened up for reflective use
    RequestConfigConstructor = RequestConfigClass.getDeclaredConstructor(boolean.class, HttpHostClass, InetAddress.class, boolean.class, String.class, boolean.class, boolean.class, 
                                                                         boolean.class, int.class, boolean.class, Collection.class, Collection.class, int.class, int.class, int.class, 
                                                                         boolean.class);
    RequestConfigConstructor.setAccessible(true);
    HttpClientBuilderCreateMethod = HttpClientBuilderClass.getDeclaredMethod("create");
    HttpClientBuilderSetDefaultRequestConfigMethod = HttpClientBuilderClass.getDeclaredMethod("setDefaultRequestConfig", RequestConfigClass);
    HttpClientBuilderSetSSLSocketFactoryMethod = HttpClientBuilderClass.getDeclaredMethod("setSSLSocketFactory", LayeredConnectionSocketFactoryClass);
    HttpClientBuilderBuildMethod = HttpClientBuilderClass.getDeclaredMethod("build");
    // getDeclaredMethod sees only methods the named class itself declares, so both execute
    // overloads are resolved directly on CloseableHttpClient.
    CloseableHttpClienExecuteBasicMethod = CloseableHttpClientClass.getDeclaredMethod("execute", HttpUriRequestClass);
    CloseableHttpClienExecuteMethod = CloseableHttpClientClass.getDeclaredMethod("execute", HttpUriRequestClass, HttpContextClass);
    // getStatusLine and getEntity are resolved on HttpResponse, which CloseableHttpResponse
    // extends, so the handles work on the responses that execute returns.
    CloseableHttpResponseGetDeclaredMethod = HttpResponseClass.getDeclaredMethod("getStatusLine");
    StatusLineGetStatusCodeMethod = StatusLineClass.getDeclaredMethod("getStatusCode");
    CloseableHttpResponseGetEntityMethod = HttpResponseClass.getDeclaredMethod("getEntity");
    EntityUtilsToStringMethod = EntityUtilsClass.getDeclaredMethod("toString", HttpEntityClass);
  }

  /**
   * Takes an HTTP method name such as "GET" and returns a fresh builder, to be passed through the
   * setUri, setEntity, setHeader and build wrappers.
   */
  public static Object getRequestBuilderCreateMethod(String method) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return RequestBuilderCreateMethod.invoke(RequestBuilderClass, method);
  }

  /**
   * Returns what setUri returns, the same builder. If the library rejects the uri string, its
   * exception arrives wrapped in InvocationTargetException.
   */
  public static Object getRequestBuilderSetUriMethod(Object requestBuilderObj, String uri) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return RequestBuilderSetUriMethod.invoke(requestBuilderObj, uri);
  }

  /**
   * Wraps body text as an entity for getRequestBuilderSetEntityMethod. A failure inside the
   * constructor comes back as InvocationTargetException, not as the original exception.
   */
  public static Object getStringEntityObject(String body) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return StringEntityConstructor.newInstance(body);
  }

  /**
   * bodyObj must be an entity created through this loader, such as one from getStringEntityObject;
   * an entity class from another loader makes invoke throw IllegalArgumentException.
   */
  public static Object getRequestBuilderSetEntityMethod(Object requestBuilderObj, Object bodyObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return RequestBuilderSetEntityMethod.invoke(requestBuilderObj, bodyObj);
  }

  public static Object getRequestBuilderSetHeaderMethod(Object requestBuilderObj, String name, String value) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return RequestBuilderSetHeaderMethod.invoke(requestBuilderObj, name, value);
  }

  /**
   * Turns the configured builder into the request object that the execute wrappers and
   * getHttpUriRequestGetUriMethod expect.
   */
  public static Object getRequestBuilderBuildMethod(Object requestBuilderObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return RequestBuilderBuildMethod.invoke(requestBuilderObj);
  }

  /**
   * Returns a java.net.URI as Object, so callers can read back the address the built request
   * targets.
   */
  public static Object getHttpUriRequestGetUriMethod(Object httpRequest) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpUriRequestGetUriMethod.invoke(httpRequest);
  }

  /**
   * Each call makes a new, empty context. Credentials and an auth cache are attached with the two
   * HttpClientContext setter wrappers before the context goes to
   * getCloseableHttpClienExecuteMethod.
   */
  public static Object getHttpClientContextCreateMethod() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpClientContextCreateMethod.invoke(HttpClientContextClass);
  }

  public static Object getBasicCredentialsProviderObject() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return BasicCredentialsProviderConstructor.newInstance();
  }

  /**
   * Example: ("proxy", 8080, "http") gives a host for port 8080 over http, usable as the proxy for
   * getDefaultProxyRoutePlannerObject or as the key for getAuthCachePutMethod.
   */
  public static Object getHttpHostObject(String host, int port, String protocol) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpHostConstructor.newInstance(host, port, protocol);
  }

  public static Object getAuthScopeObject(String host, int port) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return AuthScopeConstructor.newInstance(host, port);
  }

  public static Object getUsernamePasswordCredentialsObject(String userName, String password) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return UsernamePasswordCredentialsConstructor.newInstance(userName, password);
  }

  /**
   * setCredentials is void, so invoke returns null; the credentials are stored in the provider
   * object under the given scope.
   */
  public static Object getCredentialsProviderSetCredentialsMethod(Object basicCredentialsProviderObj, Object authScopeObj, Object UsernamePasswordCredentialsObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return CredentialsProviderSetCredentialsMethod.invoke(basicCredentialsProviderObj, authScopeObj, UsernamePasswordCredentialsObj);
  }

  public static Object getBasicAuthCacheObject() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return BasicAuthCacheConstructor.newInstance();
  }

  /**
   * A BasicScheme placed in the auth cache lets the client send Basic credentials to that host
   * without first waiting for a challenge.
   */
  public static Object getBasicSchemeObject() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return BasicSchemeConstructor.newInstance();
  }

  /**
   * Returns null because put is void. The cache is keyed by the HttpHost, so only requests to that
   * host and port pick up the scheme.
   */
  public static Object getAuthCachePutMethod(Object authCacheObj, Object httpHostObj, Object basicSchemeObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return AuthCachePutMethod.invoke(authCacheObj, httpHostObj, basicSchemeObj);
  }

  /**
   * Like the auth cache setter below, this is void, so it returns null; the context object is
   * changed in place.
   */
  public static Object getHttpClientContextSetCredentialsProviderMethod(Object httpClientContextObj, Object credentialsProviderObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpClientContextSetCredentialsProviderMethod.invoke(httpClientContextObj, credentialsProviderObj);
  }

  public static Object getHttpClientContextSetAuthCacheMethod(Object httpClientContextObj, Object authCacheObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpClientContextSetAuthCacheMethod.invoke(httpClientContextObj, authCacheObj);
  }

  public static Object getDefaultProxyRoutePlannerObject(Object proxyObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return DefaultProxyRoutePlannerConstructor.newInstance(proxyObj);
  }

  /**
   * Returns a new SSLContextBuilder; the loadTrustMaterial and loadKeyMaterial wrappers configure
   * it, and getSSLContextBuilderBuildMethod turns it into an SSLContext.
   */
  public static Object getSSLContextBuilderCreateMethod() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLContextBuilderCreateMethod.invoke(SSLContextBuilderClass);
  }

  public static Object getTrustSelfSignedStrategyObject() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return TrustSelfSignedStrategyConstructor.newInstance();
  }

  /**
   * The file is read as a key store unlocked by the password array. An unreadable file or a wrong
   * password makes the library throw, and the exception is delivered as InvocationTargetException.
   */
  public static Object getSSLContextBuilderLoadTrustMaterialMethod(Object sslContextBuilderObj, File inputKeyStore, char[] password, Object TrustSelfSignedStrategyObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLContextBuilderLoadTrustMaterialMethod.invoke(sslContextBuilderObj, inputKeyStore, password, TrustSelfSignedStrategyObj);
  }

  /**
   * password opens the key store file, and keypass opens the private key inside it.
   */
  public static Object getSSLContextBuilderLoadKeyMaterialMethod(Object sslContextBuilderObj, File inputKeyStore, char[] password, char[] keypass) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLContextBuilderLoadKeyMaterialMethod.invoke(sslContextBuilderObj, inputKeyStore, password, keypass);
  }

  /**
   * The result is a javax.net.ssl.SSLContext and can be cast directly, since that type comes from
   * the JDK; both socket factory wrappers take it as their first argument.
   */
  public static Object getSSLContextBuilderBuildMethod(Object sslContextBuilderObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLContextBuilderBuildMethod.invoke(sslContextBuilderObj);
  }

  /**
   * protocols and cSuites limit the enabled protocol names and cipher suites. defaulthv can be the
   * verifier from getSSLConnectionSocketFactoryGetDefaultHostnameVerifierMethod.
   */
  public static Object getSSLConnectionSocketFactoryObject(Object sslContextObj, String[] protocols, String[] cSuites, Object defaulthv) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLConnectionSocketFactoryConstructor.newInstance(sslContextObj, protocols, cSuites, defaulthv);
  }

  /**
   * This form sets no protocol or cipher limits; the verifier passed in, such as one from
   * getNoopHostnameVerifierObject, decides how the server host name is checked.
   */
  public static Object getSSLConnectionSocketFactorySSLObject(Object sslContextObj, Object NoopHv) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLConnectionSocketFactorySSLConstructor.newInstance(sslContextObj, NoopHv);
  }

  public static Object getSSLConnectionSocketFactoryGetDefaultHostnameVerifierMethod() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLConnectionSocketFactoryGetDefaultHostnameVerifierMethod.invoke(SSLConnectionSocketFactoryClass);
  }

  /**
   * This overload takes only a trust strategy and reads no key store file.
   */
  public static Object getSSLContextBuilderLoadTrustMaterialSSLMethod(Object SSLContextBuilderObj, Object TrustSelfSignedStrategyObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return SSLContextBuilderLoadTrustMaterialSSLMethod.invoke(SSLContextBuilderObj, TrustSelfSignedStrategyObj);
  }

  public static Object getNoopHostnameVerifierObject() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return NoopHostnameVerifierConstructor.newInstance();
  }

  /**
   * Arguments reach the constructor by position, so their order is the contract. The three ints
   * near the end are connectionRequestTimeout, connectTimeout and socketTimeout in that order, and
   * swapping them changes which timeout gets which value. proxy is an HttpHost from this loader.
   */
  public static Object getRequestConfigObject(boolean expectContinueEnabled, Object proxy, InetAddress localAddress, boolean staleConnectionCheckEnabled, String cookieSpec, boolean redirectsEnabled, boolean relativeRedirectsAllowed, boolean circularRedirectsAllowed, int maxRedirects, boolean authenticationEnabled, Collection<String> targetPreferredAuthSchemes, Collection<String> proxyPreferredAuthSchemes, int connectionRequestTimeout, int connectTimeout, int socketTimeout, boolean contentCompressionEnabled) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return RequestConfigConstructor.newInstance(expectContinueEnabled, proxy, localAddress, staleConnectionCheckEnabled, cookieSpec, redirectsEnabled, relativeRedirectsAllowed, circularRedirectsAllowed, maxRedirects, authenticationEnabled, targetPreferredAuthSchemes, proxyPreferredAuthSchemes, connectionRequestTimeout, connectTimeout, socketTimeout, contentCompressionEnabled);
  }

  public static Object getHttpClientBuilderCreateMethod() throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpClientBuilderCreateMethod.invoke(HttpClientBuilderClass);
  }

  public static Object getHttpClientBuilderSetDefaultRequestConfigMethod(Object httpObj, Object requestConfigObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpClientBuilderSetDefaultRequestConfigMethod.invoke(httpObj, requestConfigObj);
  }

  /**
   * Objects from the SSL socket factory wrappers are accepted because the parameter type,
   * LayeredConnectionSocketFactory, is an interface that SSLConnectionSocketFactory implements.
   */
  public static Object getHttpClientBuilderSetSSLSocketFactoryMethod(Object httpObj, Object sslConnectionSocketFactoryObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpClientBuilderSetSSLSocketFactoryMethod.invoke(httpObj, sslConnectionSocketFactoryObj);
  }

  /**
   * Builds the CloseableHttpClient that is passed as the first argument to either execute wrapper.
   */
  public static Object getHttpClientBuilderBuildMethod(Object httpObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return HttpClientBuilderBuildMethod.invoke(httpObj);
  }

  /**
   * Runs without a context, so no credentials provider or auth cache from an HttpClientContext
   * applies.
   */
  public static Object getCloseableHttpClienExecuteBasicMethod(Object closeableHttpClientObj, Object httpUriRequestObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return CloseableHttpClienExecuteBasicMethod.invoke(closeableHttpClientObj, httpUriRequestObj);
  }

  public static Object getCloseableHttpClienExecuteMethod(Object closeableHttpClientObj, Object httpUriRequestObj, Object httpClientContextObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return CloseableHttpClienExecuteMethod.invoke(closeableHttpClientObj, httpUriRequestObj, httpClientContextObj);
  }

   public static Object getCloseableHttpResponseGetDeclaredMethod(Object httpResponseObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return CloseableHttpResponseGetDeclaredMethod.invoke(httpResponseObj);
  }

  /**
   * invoke boxes the int result, so a 404 status comes back as an Integer 404 that callers cast or
   * unbox.
   */
  public static Object getStatusLineGetStatusCodeMethod(Object statusLineObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return StatusLineGetStatusCodeMethod.invoke(statusLineObj);
  }


  /**
   * Returns the response body entity, which getEntityUtilsToStringMethod turns into text.
   */
  public static Object getCloseableHttpResponseGetEntityMethod(Object httpResponseObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return CloseableHttpResponseGetEntityMethod.invoke(httpResponseObj);
  }

  /**
   * Returns the entity content as a String typed as Object; an I/O error while reading arrives
   * wrapped in InvocationTargetException.
   */
  public static Object getEntityUtilsToStringMethod(Object EntityObj) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
     return EntityUtilsToStringMethod.invoke(EntityUtilsClass, EntityObj);
  }
}
