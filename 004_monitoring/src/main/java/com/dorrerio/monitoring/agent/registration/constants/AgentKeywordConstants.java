/*
 * Defines the keyword strings as constants in an interface, so every field is implicitly public,
 * static and final; the keys cover NDC connection and timing, the inbuilt and external StatsD
 * listeners, project and generator settings, cluster tags and attributes, SNMP, proxy and SSL.
 */
package com.dorrerio.monitoring.agent.registration.constants;

public interface AgentKeywordConstants 
{
  String CONTROLLER = "CONTROLLER";
  String TIER = "TIER";
  String SERVER = "SERVER";
  String BACKUP_NDC_HOST = "BACKUP_NDC_HOST";
  String BACKUP_NDC_PORT = "BACKUP_NDC_PORT";
  String NDC_COMM_PROTOCOL = "NDC_COMM_PROTOCOL";
  String INSTANCE = "INSTANCE";
  String ENVIRONMENT = "ENVIRONMENT";
  String ND_ENDPOINT_PREFIX = "ND_ENDPOINT_PREFIX";
  String APP_NAME = "APP_NAME";
  String NDC_ACK_TIMEOUT = "NDC_ACK_TIMEOUT";
  String NDC_CONNECTION_RETRY_INTERVAL = "NDC_CONNECTION_RETRY_INTERVAL";
  String NDC_DATA_SAMPLE_INTERVAL = "NDC_DATA_SAMPLE_INTERVAL";
  String AUTO_UPGRADE_MAXCON_RETRY = "AUTO_UPGRADE_MAXCON_RETRY";
  String AUTO_UPGRADE_TIMEOUT = "AUTO_UPGRADE_TIMEOUT";
  String MAX_RESPONSE_TIMEOUT = "MAX_RESPONSE_TIMEOUT";
  String NDC_DATA_HB_INTERVAL = "NDC_DATA_HB_INTERVAL";
  String NDC_GET_CONFIG_INTERVAL = "NDC_GET_CONFIG_INTERVAL";
  
  /**
   * The INBUILT_ and EXTERNAL_ names don't match their values: inbuilt keys carry the CAVSTATSD_
   * prefix and external keys carry EXT_CAVSTATSD_, so search by value when tracing a key.
   */
  String INBUILT_STATSD_BIND = "CAVSTATSD_BIND";
  String EXTERNAL_STATSD_BIND = "EXT_CAVSTATSD_BIND";
  String INBUILT_STATSD_RCV_BFR_SIZE = "CAVSTATSD_RECEIVE_BUFFER_LENGTH";
  String EXTERNAL_STATSD_RCV_BFR_SIZE = "EXT_CAVSTATSD_RECEIVE_BUFFER_LENGTH";
  String INBUILT_STATSD_MAX_THREAD = "CAVSTATSD_MAX_THREAD";
  String EXTERNAL_STATSD_MAX_THREAD = "EXT_CAVSTATSD_MAX_THREAD";
  String CAVSTATSD_DEBUG_LEVEL = "CAVSTATSD_DEBUG_LEVEL";
  String EXTERNAL_STATSD_DEFAULT_THREAD = "EXT_CAVSTATSD_DEFAULT_THREAD";
  String INBUILT_STATSD_DEFAULT_THREAD = "CAVSTATSD_DEFAULT_THREAD";
  String SAAS_URL = "SAAS_URL";
  
  String PROJECT_KEY = "PROJECT_KEY";
  String GEN_BASE_DIR = "GEN_BASE_DIR";
  String SM_GEN_MAX_QUEUE_SIZE = "SM_GEN_MAX_QUEUE_SIZE";
  String TICKS = "TICKS";
  /**
   * The constant name and its value differ here: the keyword itself is the short string "AD".
   */
  String AUTO_DISCOVERY = "AD";
   
  String CAV_CLUSTER_NAME = "CAV_CLUSTER_NAME";
  String TAGS = "TAGS";
  String ATTRIBUTES = "ATTRIBUTES";
  String NODE_IP = "NODE_IP";
  /**
   * These two values are camel case and lower case, unlike the upper-case keys, so a
   * case-sensitive lookup has to use them exactly as written.
   */
  String HEALTH_TIME_CHECK = "healthTimeCheck";
  String SERVER_PORT = "server_port";
  //Snmp keyword
  String SNMP_THREAD_POOL= "SNMP_THREAD_POOL";
  String SNMP_DISCOVERY_TIME = "SNMP_DISCOVERY_TIME";  
  String ND_UI_URL = "ND_UI_URL";
  String SNMP_NETWORK_TOPO = "SNMP_NETWORK_TOPO";
  
  //To connect NDC network : Proxy configuration
  String PROXY_HOST = "PROXY_HOST";
  String PROXY_PORT = "PROXY_PORT";
  String PROXY_URL = "PROXY_URL";
  String PROXY_USER = "PROXY_USER";
  String PROXY_PASSWORD = "PROXY_PASSWORD";
  /**
   * The Kubernetes service host and port keys sit under the proxy group but are separate keys from
   * the PROXY_ ones.
   */
  String KUBERNETES_SERVICE_HOST = "KUBERNETES_SERVICE_HOST";
  String KUBERNETES_SERVICE_PORT = "KUBERNETES_SERVICE_PORT";
  //To connect NDC network : SSL configuration
  String VERIFY_SERVER_CERT = "VERIFY_SERVER_CERT";
  String VERIFY_HOST_NAME = "VERIFY_HOST_NAME";
  String SERVER_CA_CERT = "SERVER_CA_CERT";
  String CLIENT_CERT = "CLIENT_CERT";
  String CLIENT_KEY = "CLIENT_KEY";
  String ACCEPT_SELF_SIGNED_CERT = "ACCEPT_SELF_SIGNED_CERT";
  String ACCEPT_EXPIRED_CERT = "ACCEPT_EXPIRED_CERT";
  String ACCEPT_REVOKED_CERT = "ACCEPT_REVOKED_CERT";
}
