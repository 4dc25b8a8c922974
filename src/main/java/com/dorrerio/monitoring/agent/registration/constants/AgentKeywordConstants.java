/*
 * Declares the configuration keyword strings for the agent as String constants in one interface,
 * so code can refer to a keyword by constant rather than by literal. Most values are the same as
 * the constant's name. The statsd keys, AUTO_DISCOVERY, HEALTH_TIME_CHECK and SERVER_PORT are
 * exceptions whose values differ from their names, so any lookup must use the value itself.
 */
package com.dorrerio.monitoring.agent.registration.constants;

/**
 * Fields in an interface are implicitly public, static and final, so the modifiers on each line
 * add nothing. Code can read the keys by implementing the interface or by qualifying each name.
 */
public interface AgentKeywordConstants 
{
  public static final String CONTROLLER = "CONTROLLER";
  public static final String TIER = "TIER";
  public static final String SERVER = "SERVER";
  public static final String BACKUP_NDC_HOST = "BACKUP_NDC_HOST";
  public static final String BACKUP_NDC_PORT = "BACKUP_NDC_PORT";
  public static final String NDC_COMM_PROTOCOL = "NDC_COMM_PROTOCOL";
  public static final String INSTANCE = "INSTANCE";
  public static final String ENVIRONMENT = "ENVIRONMENT";
  public static final String ND_ENDPOINT_PREFIX = "ND_ENDPOINT_PREFIX";
  public static final String APP_NAME = "APP_NAME";
  public static final String NDC_ACK_TIMEOUT = "NDC_ACK_TIMEOUT";
  public static final String NDC_CONNECTION_RETRY_INTERVAL = "NDC_CONNECTION_RETRY_INTERVAL";
  public static final String NDC_DATA_SAMPLE_INTERVAL = "NDC_DATA_SAMPLE_INTERVAL";
  
  
  //Max connection retries for auto upgrade
  public static final String AUTO_UPGRADE_MAXCON_RETRY = "AUTO_UPGRADE_MAXCON_RETRY";
  //Time to wait for response of auto upgrade
  public static final String AUTO_UPGRADE_TIMEOUT = "AUTO_UPGRADE_TIMEOUT";
  
  public static final String MAX_RESPONSE_TIMEOUT = "MAX_RESPONSE_TIMEOUT";
  
  //Data Heartbeat interval
  public static final String NDC_DATA_HB_INTERVAL = "NDC_DATA_HB_INTERVAL";

  // Getconfig interval
  public static final String NDC_GET_CONFIG_INTERVAL = "NDC_GET_CONFIG_INTERVAL";
  
   //statsd bind address
  public static final String INBUILT_STATSD_BIND = "CAVSTATSD_BIND";
  /**
   * Each external statsd key is the matching inbuilt key with an EXT_ prefix. For example,
   * CAVSTATSD_BIND becomes EXT_CAVSTATSD_BIND, and the same pattern holds for the receive buffer,
   * max thread and default thread keys.
   */
  public static final String EXTERNAL_STATSD_BIND = "EXT_CAVSTATSD_BIND"; 
  //statsd receive buffer size
  public static final String INBUILT_STATSD_RCV_BFR_SIZE = "CAVSTATSD_RECEIVE_BUFFER_LENGTH";
  public static final String EXTERNAL_STATSD_RCV_BFR_SIZE = "EXT_CAVSTATSD_RECEIVE_BUFFER_LENGTH";
  //statsd max thread
  public static final String INBUILT_STATSD_MAX_THREAD = "CAVSTATSD_MAX_THREAD";
  public static final String EXTERNAL_STATSD_MAX_THREAD = "EXT_CAVSTATSD_MAX_THREAD";
  //debug level
  public static final String CAVSTATSD_DEBUG_LEVEL = "CAVSTATSD_DEBUG_LEVEL";
  
  //default thread
  public static final String EXTERNAL_STATSD_DEFAULT_THREAD = "EXT_CAVSTATSD_DEFAULT_THREAD";
   
  public static final String INBUILT_STATSD_DEFAULT_THREAD = "CAVSTATSD_DEFAULT_THREAD";
  
  public static final String SAAS_URL = "SAAS_URL";
  
  public static final String PROJECT_KEY = "PROJECT_KEY";
  
  //GEN base directory for files path
  public static final String GEN_BASE_DIR = "GEN_BASE_DIR";

  //SM gen max queue size
  public static final String SM_GEN_MAX_QUEUE_SIZE = "SM_GEN_MAX_QUEUE_SIZE";

  public static final String TICKS = "TICKS";
  
  /**
   * The keyword text is the short string AD, not AUTO_DISCOVERY, so matching against the
   * constant's name would find nothing.
   */
  public static final String AUTO_DISCOVERY = "AD";
  
  public static final String CAV_CLUSTER_NAME = "CAV_CLUSTER_NAME";
  
  public static final String TAGS = "TAGS";
  
  //keyword for custom attributes
  public static final String ATTRIBUTES = "ATTRIBUTES";
  
  // This keyword is used to get node_ip
  public static final String NODE_IP = "NODE_IP";

  /**
   * Unlike most keys here, this value is in lower camel case, so a case-sensitive match needs
   * exactly healthTimeCheck.
   */
  public static final String HEALTH_TIME_CHECK = "healthTimeCheck";
  
  /**
   * This value is lower case with an underscore, which also differs from the upper-case style of
   * most keys.
   */
  public static final String SERVER_PORT = "server_port";
  
  //Network Discovery Keywords(SNMP)
  public static final String SNMP_THREAD_POOL = "SNMP_THREAD_POOL";
  public static final String SNMP_DISCOVERY_TIME = "SNMP_DISCOVERY_TIME";
  public static final String ND_UI_URL = "ND_UI_URL";
  public static final String SNMP_NETWORK_TOPO = "SNMP_NETWORK_TOPO";
}
