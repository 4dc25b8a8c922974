/*
 * Turns a monitor type key into a newly built Monitor by walking one long if-else chain of
 * case-insensitive, whole-string comparisons, where the first equal key decides which class is
 * constructed. Inside each branch the runtime type of the second argument picks the constructor: a
 * Server goes to the Server constructor, and anything else is cast to MonitorExecutor. Most
 * classes are named through imports and so must exist at compile time, while the two versioned
 * replication keys load their classes by name at runtime through reflection. An unmatched key
 * yields null, and any exception raised on the way leaves the method as it was thrown.
 */
package com.dorrerio.monitoring.agent;

import com.dorrerio.monitoring.VMESXI.cm_vmesxi_stats;
import com.dorrerio.monitoring.accesslog.cm_access_log_stats;
import com.dorrerio.monitoring.accesslog.cm_alert_log_stats;
import com.dorrerio.monitoring.accesslog.cm_custom_access_log_stats;
import com.dorrerio.monitoring.accesslog.cm_multiline_accesslog_monitor;
import com.dorrerio.monitoring.actimize.cm_actimize_svc_time;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.airflow.cm_airflow_dag_monitor;
import com.dorrerio.monitoring.ais.cm_ais_svc_time;
import com.dorrerio.monitoring.akamai.cm_akamai_tx_stats;
import com.dorrerio.monitoring.akamaiEx.cm_akamai_cp_stats;
import com.dorrerio.monitoring.alert.cm_alert_rest_stats;
import com.dorrerio.monitoring.amazon_cloudwatch.cm_amazon_cloudwatch_monitor;
import com.dorrerio.monitoring.apache.cm_endeca_stats;
import com.dorrerio.monitoring.apache_mq.cm_apache_mq_mon;
import com.dorrerio.monitoring.apache_nifi.cm_apache_nifi_stats;
import com.dorrerio.monitoring.apache_solr.mbean.cm_apache_solr_mbean_stats;
import com.dorrerio.monitoring.apache_solr.rest.cm_apache_solr_stats;
import com.dorrerio.monitoring.apache_spark.cm_apache_spark_rest_monitor;
import com.dorrerio.monitoring.apigee.cm_apigee_stats;
import com.dorrerio.monitoring.apigee.cm_apigee_tx_stats;
import com.dorrerio.monitoring.app_dynamics.cm_app_dynamics_stats;
import com.dorrerio.monitoring.async_server.cm_async_server_stats;
import com.dorrerio.monitoring.aws_ecs.cm_aws_ecs_container_stats;
import com.dorrerio.monitoring.aws_service.cm_aws_service_monitor;
import com.dorrerio.monitoring.azkaban.cm_azkaban_job_stats;
import com.dorrerio.monitoring.azkaban_jmx.cm_azkaban_jmx_monitor;
import com.dorrerio.monitoring.azure.cm_azure_monitor;
import com.dorrerio.monitoring.cassandra.cm_cassandra_stats;
import com.dorrerio.monitoring.cloudFoundry.monitor.cm_cloud_foundary_monitor;
import com.dorrerio.monitoring.cloud_foundary_ex.cm_cloud_foundary_ex_stats;
import com.dorrerio.monitoring.cloudant.cm_ibm_cloudant_stats;
import com.dorrerio.monitoring.coherence.cm_coherence_ex;
import com.dorrerio.monitoring.consul.cm_consul_mon;
import com.dorrerio.monitoring.consul_health.cm_consul_health_stats;
import com.dorrerio.monitoring.containerD.cm_containerd_stats;
import com.dorrerio.monitoring.couchbase.cm_couch_base_monitor;
import com.dorrerio.monitoring.custom.fcc_app.cm_fcc_app_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_mosaic_cart_order_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_batch_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_cart_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_channel_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_order_stats;
import com.dorrerio.monitoring.custom.solr.cm_apache_solr_browse_monitor;
import com.dorrerio.monitoring.db.generic.cm_generic_db_monitor;
import com.dorrerio.monitoring.db.generic.mongodb.cm_generic_mongodb_monitor;
import com.dorrerio.monitoring.db.ibm.cm_ibm_db2_stats;
import com.dorrerio.monitoring.db.monitors.cm_db_monitor_stats;
import com.dorrerio.monitoring.db.mssql.cm_mssql_db_stats;
import com.dorrerio.monitoring.db.mysql.cm_mysql_stats;
import com.dorrerio.monitoring.db.nosql.cm_generic_nosql_db_monitor;
import com.dorrerio.monitoring.db.oracle.cm_oracle_awr_mon;
import com.dorrerio.monitoring.db.oracle.cm_oracle_db_stats;
import com.dorrerio.monitoring.db.oracle.cm_oracle_pos_trx_stats;
import com.dorrerio.monitoring.db.oracle_rac.cm_oracle_awr_mon_ex;
import com.dorrerio.monitoring.dynatrace.cm_dynatrace_monitor;
import com.dorrerio.monitoring.ehcache.cm_ehcache_mon;
import com.dorrerio.monitoring.elasticsearch.cm_elastic_search_generic_monitor;
import com.dorrerio.monitoring.elasticsearch.cm_elastic_search_stats;
import com.dorrerio.monitoring.etcd.cm_etcd_stats;
import com.dorrerio.monitoring.flume.cm_apache_flume_monitor;
import com.dorrerio.monitoring.gcp.monitor.cm_gcp_bigdata_stats;
import com.dorrerio.monitoring.gcp.monitor.cm_gcp_instance_group_stats;
import com.dorrerio.monitoring.gcp.monitor.cm_gcp_mysql_backup_stats;
import com.dorrerio.monitoring.gcp.monitor.cm_gcp_storage_bucket_permission_stats;
import com.dorrerio.monitoring.gcp.monitor.cm_hpa_gcp_autoscalers;
import com.dorrerio.monitoring.gcp_extended.cm_gcp_extended_monitor;
import com.dorrerio.monitoring.gcp_generic.cm_gcp_generic_monitor;
import com.dorrerio.monitoring.genericJMX.cm_generic_jmx_monitor;
import com.dorrerio.monitoring.genericRestMonitor.cm_generic_rest_monitor;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.dorrerio.monitoring.generic_mbean.cm_java_jmx;
import com.dorrerio.monitoring.generic_mbean.cm_mbean_server_stats;
import com.dorrerio.monitoring.generic_monitor.cm_generic_monitor;
import com.dorrerio.monitoring.gigaspace_db.cm_gigaspace_db_stats;
import com.dorrerio.monitoring.hadoop.jmx.cm_hadoop_stats;
import com.dorrerio.monitoring.hadoop.rest.cm_hadoop_service_stats;
import com.dorrerio.monitoring.haproxy.cm_haproxy_stats;
import com.dorrerio.monitoring.hazelcast.cm_hazelcast_stats;
import com.dorrerio.monitoring.hikariCP.cm_hikari_cp_monitor;
import com.dorrerio.monitoring.hystrix.cm_hystrix_stats;
import com.dorrerio.monitoring.ibm.datapower.cm_ibm_datapower_monitor;
import com.dorrerio.monitoring.ibm.mq.cm_ibm_mq_ex_stats;
import com.dorrerio.monitoring.ibm.mq.cm_ibm_mq_ex_stats_v2;
import com.dorrerio.monitoring.ibm_cloud_cf.cm_ibm_cloud_havoc_stats;
import com.dorrerio.monitoring.infinispan.cm_infinispan_monitor;
import com.dorrerio.monitoring.java.gc.cm_java_gc;
import com.dorrerio.monitoring.java.gc_azul.cm_azul_gc_ex;
import com.dorrerio.monitoring.java.gc_ex.cm_java_gc_ex;
import com.dorrerio.monitoring.java.gc_jmx.cm_java_gc_jmx;
import com.dorrerio.monitoring.jboss.eap.cm_jboss7_as_stats;
import com.dorrerio.monitoring.jboss.eap.cm_jboss_as_jmx_stats;
import com.dorrerio.monitoring.jboss.eap.cm_jboss_eap_stats;
import com.dorrerio.monitoring.jboss.ga.cm_jboss_stats;
import com.dorrerio.monitoring.jetty.cm_jetty_server_stats;
import com.dorrerio.monitoring.jira.cm_jira_monitor;
import com.dorrerio.monitoring.kafka.cm_kafka_lag_monitor;
import com.dorrerio.monitoring.kafka.cm_kafka_replication;
import com.dorrerio.monitoring.kafka.cm_kafka_stats;
import com.dorrerio.monitoring.kafka.cm_kafka_topic_msg_count_monitor;
import com.dorrerio.monitoring.kohls_poc_service_time.cm_kohls_poc_service_time;
import com.dorrerio.monitoring.kohls_poc_service_time.cm_vhq_log_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_container_ps_data_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_container_ps_data_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_cpu_container_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_cpu_container_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_horizontal_pod_autoscalers;
import com.dorrerio.monitoring.kubernetes.monitor.cm_horizontal_pod_autoscalers_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_container_havoc_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_containers_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_containers_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_cron_job_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_cron_job_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_docker_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_image_processor_mon;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_node_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_node_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_overall_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_ps_data;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.remote.cm_kubernetes_remote_cpu_container_stats;
import com.dorrerio.monitoring.kubernetes_cluster.cm_kubernetes_cluster;
import com.dorrerio.monitoring.kubernetes_cluster.cm_kubernetes_host_network_stats;
import com.dorrerio.monitoring.log_parser.cm_bloom_reach_stats;
import com.dorrerio.monitoring.log_parser.cm_gigaspaces_stats;
import com.dorrerio.monitoring.log_parser.cm_gke_cbp_accesslog;
import com.dorrerio.monitoring.log_parser.cm_log_parser;
import com.dorrerio.monitoring.log_parser.cm_macys_batch_job_log_stats;
import com.dorrerio.monitoring.log_parser.cm_macys_ray_usage_stats;
import com.dorrerio.monitoring.log_parser.cm_netty_access_log_stats;
import com.dorrerio.monitoring.log_parser.cm_tibco_svc_time;
import com.dorrerio.monitoring.mongodb.cm_mongo_db_monitor_stats;
import com.dorrerio.monitoring.nd_integration_thread.cm_integration_point_thread_stats;
import com.dorrerio.monitoring.netforest.cm_netforest_search_stats;
import com.dorrerio.monitoring.network.cm_tcp_states_count;
import com.dorrerio.monitoring.newRelic.cm_new_relic_monitor;
import com.dorrerio.monitoring.nginx.cm_nginx_monitor;
import com.dorrerio.monitoring.open_api_rest_server_stats.cm_open_api_stats_monitor;
import com.dorrerio.monitoring.postgres.cm_postgreSQL_db_stats;
import com.dorrerio.monitoring.postgres.logs.cm_postgres_accesslog;
import com.dorrerio.monitoring.process_data.cm_ps_data_ex_v3;
import com.dorrerio.monitoring.prometheus.cm_prometheus_monitor;
import com.dorrerio.monitoring.rabbit_mq.cm_rabbit_mq_stats;
import com.dorrerio.monitoring.redis.cm_redis_rest_monitor;
import com.dorrerio.monitoring.redis.cm_redis_stats;
import com.dorrerio.monitoring.rmi_port_check.cm_rmi_port_check;
import com.dorrerio.monitoring.server_health.cm_server_health_stats;
import com.dorrerio.monitoring.server_health.cm_server_health_stats_v2;
import com.dorrerio.monitoring.snmp.cm_snmp_monitor;
import com.dorrerio.monitoring.spring_boot.cm_spring_boot_monitor;
import com.dorrerio.monitoring.spring_dm.cm_spring_dm_stats;
import com.dorrerio.monitoring.statsd.monitor.cm_statsd_monitor;
import com.dorrerio.monitoring.tibco.cm_tibco_monitor_extended_stats;
import com.dorrerio.monitoring.tibco.cm_tibco_queue_stats;
import com.dorrerio.monitoring.tibco.cm_tibco_topic_stats;
import com.dorrerio.monitoring.tomcat.cm_apache_tomcat_stats;
import com.dorrerio.monitoring.vault.VaultMonitorAdaptor;
import com.dorrerio.monitoring.weblogic.cm_weblogic_monitor;
import com.dorrerio.monitoring.websphere.cm_websphere_time;
import com.dorrerio.monitoring.websphere_liberty.cm_websphere_liberty_stats;
import com.dorrerio.monitoring.windows.cpu_load.cm_windows_cpu_load_info;
import com.dorrerio.monitoring.windows.network_delay.cm_windows_networkdelay_stats;
import com.dorrerio.monitoring.yarn.cm_yarn_rest_monitor;
import com.dorrerio.monitoring.zookeeper.cm_zookeeper_stats;

/**
 * Has no fields; its one static method keeps everything in local variables, so concurrent callers
 * share no state through this class and no instance is needed to call it.
 */
public class MonitorFactory{

	/**
	 * monitorType is matched against the whole key text without trimming, ignoring only case, so "
	 * cm_java_gc" with a leading space or "cm-java-gc" with hyphens matches no branch and yields
	 * null. obj must be a Server or subtype, a MonitorExecutor, or null, and the chosen monitor's
	 * constructor receives it as its only argument. Each successful call returns a new object,
	 * never a shared or cached one, since every branch ends in new or Constructor.newInstance.
	 */
	public static Monitor getMonitor(String monitorType, Object obj) throws Exception {
    // Stays null unless a branch assigns it; callers get this null back for an unknown key rather
    // than an exception, so they must check the result before using it.
    Monitor monitor = null;
    // Wraps the whole dispatch so that failures from the string tests, the casts, the constructors
    // and the reflective lookups all reach the single catch at the end.
    try {
    	// equalsIgnoreCase is called on the caller's string, so a null monitorType throws
    	// NullPointerException on this very first test, before any branch is tried. Because each
    	// test compares the whole string, no key is ever captured early by a shorter key that
    	// happens to be its prefix.
    	if(monitorType.equalsIgnoreCase("cm_java_gc_jmx")) {
          // The constructor is chosen by runtime type: an instance of Server or of any subtype
          // takes the Server constructor, and everything else is cast to MonitorExecutor. A null
          // obj fails instanceof and casts to MonitorExecutor without error, so the
          // MonitorExecutor constructor receives null; a non-null object of another type throws
          // ClassCastException at the cast. Every direct branch below repeats this same two-way
          // choice.
          if (obj instanceof Server)
      	    monitor = new cm_java_gc_jmx ((Server)obj);
          else
      	    monitor = new cm_java_gc_jmx ((MonitorExecutor)obj);
    	} else if(monitorType.equalsIgnoreCase("cm_kafka_replication")) {
          // Exact comparison keeps this branch apart from the versioned keys that follow:
          // "cm_kafka_replication_v2" is not equal to "cm_kafka_replication", so it skips this
          // branch and reaches the reflective one next, even though this one is tested first.
          if (obj instanceof Server)
      	    monitor = new cm_kafka_replication ((Server)obj);
          else
      	    monitor = new cm_kafka_replication ((MonitorExecutor)obj);
    	} else if(monitorType.equalsIgnoreCase("cm_kafka_replication_v2")) {
      	  // Loads the class by its fully qualified name only when this key is requested, instead
      	  // of naming it in an import. The factory therefore compiles and serves every other key
      	  // even when this class is absent from the classpath; only a request for this key then
      	  // fails, with ClassNotFoundException. On first load Class.forName also runs the class's
      	  // static initializers, and later calls get the already loaded class.
      	  Class cls = Class.forName("com.dorrerio.monitoring.kafka.kafka_v2.cm_kafka_replication_v2");  
      	  
      	  // getConstructor finds only a public constructor whose single parameter type is exactly
      	  // the class given, so a missing one raises NoSuchMethodException. An exception thrown
      	  // inside the constructor arrives wrapped in InvocationTargetException rather than as
      	  // itself, unlike in the direct branches, and the cast to Monitor throws
      	  // ClassCastException if the loaded class is not a Monitor.
      	  if (obj instanceof Server)
      	    monitor = (Monitor)cls.getConstructor(Server.class).newInstance(obj);  //Server.class pass the class constructor argument
      	  else 
      	    monitor = (Monitor)cls.getConstructor(MonitorExecutor.class).newInstance(obj);  //MonitorExecutor.class pass the class constructor argument
      	  
    	} else if(monitorType.equalsIgnoreCase("cm_kafka_replication_v3")) {
          // Follows the same reflective pattern as the key above but names a class in its own
          // package; neither versioned branch falls back to the other, so a failure loading this
          // class is reported as is and no other version is tried.
          Class cls = Class.forName("com.dorrerio.monitoring.kafka.kafka_v3.cm_kafka_replication_v3");  
            
            // On the MonitorExecutor path obj is not cast before the call, so a non-null obj of
            // another type is rejected inside Constructor.newInstance with
            // IllegalArgumentException, not with the ClassCastException the direct branches raise.
            // A null obj reaches the constructor as a null argument.
            if (obj instanceof Server)
          	    monitor = (Monitor)cls.getConstructor(Server.class).newInstance(obj);  //Server.class pass the class constructor argument
            else 
          	    monitor = (Monitor)cls.getConstructor(MonitorExecutor.class).newInstance(obj);  //MonitorExecutor.class pass the class constructor argument
            
      	} else if(monitorType.equalsIgnoreCase("cm_hystrix_stats")) {
          // Unlike the two reflective branches above, each direct branch names its class in an
          // import, so the compiler checks that both a Server and a MonitorExecutor constructor
          // exist; removing either one breaks the build of this factory, not just a request for
          // this key.
          if (obj instanceof Server)
      	    monitor = new cm_hystrix_stats ((Server)obj);
          else
      	    monitor = new cm_hystrix_stats ((MonitorExecutor)obj);
    	} else if(monitorType.equalsIgnoreCase("cm_kafka_stats")) {
          // Keys share prefixes here and elsewhere, such as cm_kafka_stats and
          // cm_kafka_lag_monitor further down; they never interfere because each test is a
          // full-string comparison, and their relative order in the chain changes only how many
          // comparisons a lookup costs.
          if (obj instanceof Server)
      	    monitor = new cm_kafka_stats ((Server)obj);
          else
      	    monitor = new cm_kafka_stats ((MonitorExecutor)obj);
    	} else if(monitorType.equalsIgnoreCase("cm_azkaban_job_stats")) {
          // Each call builds a fresh monitor, so two requests for this key return two distinct
          // objects; the factory keeps no reference to the result or to obj once it returns,
          // leaving their lifetime to the caller.
          if (obj instanceof Server)
            monitor = new cm_azkaban_job_stats ((Server)obj);
          else
            monitor = new cm_azkaban_job_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_container_ps_data_stats_ex")) {
          // cm_container_ps_data_stats_ex and cm_container_ps_data_stats are separate classes from
          // one imported package; testing the _ex key first is harmless, since
          // "cm_container_ps_data_stats" differs from "cm_container_ps_data_stats_ex" and so
          // cannot match it.
          if (obj instanceof Server)
            monitor = new cm_container_ps_data_stats_ex ((Server)obj);
          else
            monitor = new cm_container_ps_data_stats_ex ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_container_ps_data_stats")) {
          // The shorter key of the pair reaches this branch only after failing the _ex test above;
          // a request for "CM_CONTAINER_PS_DATA_STATS" in upper case also lands here, because the
          // comparison ignores case.
          if (obj instanceof Server)
            monitor = new cm_container_ps_data_stats ((Server)obj);
          else
            monitor = new cm_container_ps_data_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_redis_stats")) {
          // A new monitor type is added by importing its class and inserting a branch of this
          // shape into the chain; the class needs public constructors taking a Server and a
          // MonitorExecutor, because both calls are compiled even though only one runs per
          // request.
          if (obj instanceof Server)
            monitor = new cm_redis_stats ((Server)obj);
          else
            monitor = new cm_redis_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_apache_nifi_stats")){
          // Each cast happens only after the instanceof test has chosen its arm, so the Server
          // cast can never fail; the only cast in a direct branch that can throw is the
          // MonitorExecutor one in the else arm.
          if (obj instanceof Server)
            monitor = new cm_apache_nifi_stats ((Server)obj);
          else
            monitor = new cm_apache_nifi_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_apache_tomcat_stats")){
          // Nothing about obj is checked beyond its type; whatever settings it carries are read,
          // if at all, by the monitor's own constructor and not by this factory.
          if (obj instanceof Server)
            monitor = new cm_apache_tomcat_stats ((Server)obj);
          else
            monitor = new cm_apache_tomcat_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_apache_solr_stats")) {
          // Three keys with solr in them build classes from different packages: this one from a
          // rest package, cm_apache_solr_mbean_stats from an mbean package and
          // cm_apache_solr_browse_monitor from a custom package, so each key yields a distinct
          // type.
          if (obj instanceof Server)
            monitor = new cm_apache_solr_stats ((Server)obj);
          else
            monitor = new cm_apache_solr_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_etcd_stats")) {
          // Because case is ignored, configuration may spell a key any way: "CM_ETCD_STATS" and
          // "Cm_Etcd_Stats" both select this branch, and only the letters, underscores and their
          // order have to agree.
          if (obj instanceof Server)
            monitor = new cm_etcd_stats ((Server)obj);
          else
            monitor = new cm_etcd_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_jboss_stats")) {
          // Any exception thrown by the constructor here propagates directly with its own type,
          // because the direct branches call new rather than going through reflection and its
          // InvocationTargetException wrapper.
          if (obj instanceof Server)
            monitor = new cm_jboss_stats ((Server)obj);
          else
            monitor = new cm_jboss_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_endeca_stats")) {
          // The imported package name and the key need not agree: this class is imported from a
          // package named apache though its key does not contain that word, so searching the
          // imports by a fragment of the key does not always find the class.
          if (obj instanceof Server)
            monitor = new cm_endeca_stats ((Server)obj);
          else
            monitor = new cm_endeca_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_vhq_log_stats")) {
          // This branch and the next construct two classes taken from one imported package; each
          // is still selected only by its own full key, and requesting one never constructs the
          // other.
          if (obj instanceof Server)
            monitor = new cm_vhq_log_stats ((Server)obj);
          else
            monitor = new cm_vhq_log_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_kohls_poc_service_time")) {
          if (obj instanceof Server)
            monitor = new cm_kohls_poc_service_time ((Server)obj);
          else
            monitor = new cm_kohls_poc_service_time ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_multiline_accesslog_monitor")) {
          // cm_multiline_accesslog_monitor shares its imported accesslog package with
          // cm_access_log_stats, cm_custom_access_log_stats and cm_alert_log_stats, which are
          // dispatched far below; the chain is not grouped by package, so finding a key means
          // scanning the whole method.
          if (obj instanceof Server)
            monitor = new cm_multiline_accesslog_monitor ((Server)obj);
          else
            monitor = new cm_multiline_accesslog_monitor ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_stats_ex")) {
          // Here too the _ex key precedes its shorter sibling cm_kubernetes_stats, tested a few
          // branches later; a request for "cm_kubernetes_stats" fails this test and continues down
          // the chain.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_stats_ex ((Server)obj);
          else
            monitor = new cm_kubernetes_stats_ex ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_node_stats_ex")) {
          // cm_kubernetes_node_stats_ex is matched here while cm_kubernetes_node_stats is tested
          // near the end of the chain; the two keys build different classes from the same imported
          // kubernetes.monitor package.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_node_stats_ex ((Server)obj);
          else
            monitor = new cm_kubernetes_node_stats_ex ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_horizontal_pod_autoscalers_ex")) {
          if (obj instanceof Server)
            monitor = new cm_horizontal_pod_autoscalers_ex ((Server)obj);
          else
            monitor = new cm_horizontal_pod_autoscalers_ex ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_cpu_container_stats_ex")) {
          // cm_cpu_container_stats_ex sits here while its shorter sibling cm_cpu_container_stats
          // appears much later; distance in the chain has no effect on which branch matches, only
          // on how long the lookup takes.
          if (obj instanceof Server)
            monitor = new cm_cpu_container_stats_ex ((Server)obj);
          else
            monitor = new cm_cpu_container_stats_ex ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_stats")) {
          // A lookup runs one equalsIgnoreCase per branch until one matches, so a key placed here
          // costs fewer comparisons than one near the end, and an unknown key is compared against
          // every key in the chain before null is returned.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_stats ((Server)obj);
          else
            monitor = new cm_kubernetes_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_containers_stats_ex")) {
          // cm_kubernetes_containers_stats_ex is tested just before its shorter sibling in the
          // next branch; a request for the shorter key fails this test because the strings differ
          // in length, then matches one step later.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_containers_stats_ex ((Server)obj);
          else
            monitor = new cm_kubernetes_containers_stats_ex ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_containers_stats")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_containers_stats ((Server)obj);
          else
            monitor = new cm_kubernetes_containers_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_horizontal_pod_autoscalers")) {
          // cm_horizontal_pod_autoscalers is reached only after cm_horizontal_pod_autoscalers_ex
          // has failed higher up; both classes come from the kubernetes.monitor package, while
          // cm_hpa_gcp_autoscalers further down is a separate key with a class from a different
          // package.
          if (obj instanceof Server)
            monitor = new cm_horizontal_pod_autoscalers ((Server)obj);
          else
            monitor = new cm_horizontal_pod_autoscalers ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_java_jmx")) {
          // cm_java_jmx and cm_mbean_server_stats, in the next branch, are imported from the same
          // generic_mbean package but are separate classes, each constructed only for its own key.
          if (obj instanceof Server)
            monitor = new cm_java_jmx ((Server)obj);
          else
            monitor = new cm_java_jmx ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_mbean_server_stats")) {
          if (obj instanceof Server)
            monitor = new cm_mbean_server_stats ((Server)obj);
          else
            monitor = new cm_mbean_server_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_nginx_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_nginx_monitor ((Server)obj);
          else
            monitor = new cm_nginx_monitor ((MonitorExecutor)obj);
        }     
        else if(monitorType.equalsIgnoreCase("cm_cassandra_stats")) {
          if (obj instanceof Server)
            monitor = new cm_cassandra_stats ((Server)obj);
          else
            monitor = new cm_cassandra_stats ((MonitorExecutor)obj);
        } 
        else if(monitorType.equalsIgnoreCase("cm_websphere_time")) {
          if (obj instanceof Server)
            monitor = new cm_websphere_time ((Server)obj);
          else
            monitor = new cm_websphere_time ((MonitorExecutor)obj);
        } 
        else if(monitorType.equalsIgnoreCase("cm_ibm_db2_stats")) {
          if (obj instanceof Server)
            monitor = new cm_ibm_db2_stats ((Server)obj);
          else
            monitor = new cm_ibm_db2_stats ((MonitorExecutor)obj);
        } 
        else if(monitorType.equalsIgnoreCase("cm_azkaban_job_stats")) {
          if (obj instanceof Server)
            monitor = new cm_azkaban_job_stats ((Server)obj);
          else
            monitor = new cm_azkaban_job_stats ((MonitorExecutor)obj);
        } 
        else if(monitorType.equalsIgnoreCase("cm_aws_service_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_aws_service_monitor ((Server)obj);
          else
            monitor = new cm_aws_service_monitor ((MonitorExecutor)obj);
        } 
        
      else if(monitorType.equalsIgnoreCase("cm_hadoop_service_stats")) {
        if (obj instanceof Server)
          monitor = new cm_hadoop_service_stats ((Server)obj);
        else
          monitor = new cm_hadoop_service_stats ((MonitorExecutor)obj);
      } 
      
      else if(monitorType.equalsIgnoreCase("cm_vmesxi_stats")) {
        // This class is imported from a package whose name is in upper case; Java package names
        // are case-sensitive, so the import must match that exact case even though the key lookup
        // here ignores case.
        if (obj instanceof Server)
          monitor = new cm_vmesxi_stats ((Server)obj);
        else
          monitor = new cm_vmesxi_stats ((MonitorExecutor)obj);
      }
      else if(monitorType.equalsIgnoreCase("cm_mongo_db_monitor_stats")) {
          
          if (obj instanceof Server)
            monitor = new cm_mongo_db_monitor_stats ((Server)obj);
          else
            monitor = new cm_mongo_db_monitor_stats ((MonitorExecutor)obj);
      }
      else if(monitorType.equalsIgnoreCase("cm_coherence_ex")) {
        if (obj instanceof Server)
          monitor = new cm_coherence_ex ((Server)obj);
        else
          monitor = new cm_coherence_ex ((MonitorExecutor)obj);
      }
      
      else if(monitorType.equalsIgnoreCase("cm_gigaspace_db_stats")) {
        if (obj instanceof Server)
          monitor = new cm_gigaspace_db_stats ((Server)obj);
        else
          monitor = new cm_gigaspace_db_stats ((MonitorExecutor)obj);
      }else if(monitorType.equalsIgnoreCase("cm_integration_point_thread_stats")) {
          if (obj instanceof Server)
            monitor = new cm_integration_point_thread_stats ((Server)obj);
          else
            monitor = new cm_integration_point_thread_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_websphere_liberty_stats")){
          if (obj instanceof Server)
            monitor = new cm_websphere_liberty_stats ((Server)obj);
          else
            monitor = new cm_websphere_liberty_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_oracledb_atg_order_stats")) {
          // This branch and the next three build classes from one imported package; a fifth class
          // from that package, cm_mosaic_cart_order_stats, is dispatched much further down, so
          // keys from one package are not kept together in the chain.
          if (obj instanceof Server)
            monitor = new cm_oracledb_atg_order_stats ((Server)obj);
          else
            monitor = new cm_oracledb_atg_order_stats ((MonitorExecutor)obj);

        }else if(monitorType.equalsIgnoreCase("cm_oracledb_atg_channel_stats")) {
          if (obj instanceof Server)
            monitor = new cm_oracledb_atg_channel_stats ((Server)obj);
          else
            monitor = new cm_oracledb_atg_channel_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_oracledb_atg_cart_stats")) {
          if (obj instanceof Server)
            monitor = new cm_oracledb_atg_cart_stats ((Server)obj);
          else
            monitor = new cm_oracledb_atg_cart_stats ((MonitorExecutor)obj);

        }else if(monitorType.equalsIgnoreCase("cm_oracledb_atg_batch_stats")) {
          if (obj instanceof Server)
            monitor = new cm_oracledb_atg_batch_stats ((Server)obj);
          else
            monitor = new cm_oracledb_atg_batch_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_ehcache_mon")) {
          if (obj instanceof Server)
            monitor = new cm_ehcache_mon ((Server)obj);
          else
            monitor = new cm_ehcache_mon ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_apigee_stats")) {
          if (obj instanceof Server)
            monitor = new cm_apigee_stats ((Server)obj);
          else
            monitor = new cm_apigee_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_haproxy_stats")) {
        if (obj instanceof Server)
          monitor = new cm_haproxy_stats ((Server)obj);
        else
          monitor = new cm_haproxy_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_mssql_db_stats")) {
          if (obj instanceof Server)
            monitor = new cm_mssql_db_stats ((Server)obj);
          else
            monitor = new cm_mssql_db_stats ((MonitorExecutor)obj);
         } else if(monitorType.equalsIgnoreCase("cm_postgreSQL_db_stats")) {
          if (obj instanceof Server)
            monitor = new cm_postgreSQL_db_stats ((Server)obj);
          else
            monitor = new cm_postgreSQL_db_stats ((MonitorExecutor)obj);
         } else if(monitorType.equalsIgnoreCase("cm_hazelcast_stats")) {
          if (obj instanceof Server)
            monitor = new cm_hazelcast_stats ((Server)obj);
          else
            monitor = new cm_hazelcast_stats ((MonitorExecutor)obj);
         }else if(monitorType.equalsIgnoreCase("cm_jboss7_as_stats")) {
          if (obj instanceof Server)
            monitor = new cm_jboss7_as_stats ((Server)obj);
          else
            monitor = new cm_jboss7_as_stats ((MonitorExecutor)obj);
         }else if(monitorType.equalsIgnoreCase("cm_jboss_eap_stats")) {
          if (obj instanceof Server)
            monitor = new cm_jboss_eap_stats ((Server)obj);
          else
            monitor = new cm_jboss_eap_stats ((MonitorExecutor)obj);
         }
          else if(monitorType.equalsIgnoreCase("cm_mysql_stats")) {
          if (obj instanceof Server)
            monitor = new cm_mysql_stats ((Server)obj);
          else
            monitor = new cm_mysql_stats ((MonitorExecutor)obj);
         } else if(monitorType.equalsIgnoreCase("cm_rabbit_mq_stats")) {
          if (obj instanceof Server)
            monitor = new cm_rabbit_mq_stats ((Server)obj);
          else
            monitor = new cm_rabbit_mq_stats ((MonitorExecutor)obj);
         } else if(monitorType.equalsIgnoreCase("cm_oracle_awr_mon")) {
          if (obj instanceof Server)
            monitor = new cm_oracle_awr_mon ((Server)obj);
          else
            monitor = new cm_oracle_awr_mon ((MonitorExecutor)obj);
         }  else if(monitorType.equalsIgnoreCase("cm_oracle_db_stats")) {
          if (obj instanceof Server)
            monitor = new cm_oracle_db_stats ((Server)obj);
          else
            monitor = new cm_oracle_db_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_hadoop_stats")) {
          if (obj instanceof Server)
            monitor = new cm_hadoop_stats ((Server)obj);
          else
            monitor = new cm_hadoop_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_apache_solr_mbean_stats")) {
          if (obj instanceof Server)
            monitor = new cm_apache_solr_mbean_stats ((Server)obj);
          else
            monitor = new cm_apache_solr_mbean_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_java_gc_ex")) {
          // cm_java_gc_ex is one of several keys beginning with cm_java_gc, along with
          // cm_java_gc_jmx at the top and cm_java_gc further down, each imported from its own
          // package; whole-string comparison keeps the shortest of them, cm_java_gc, from catching
          // the longer ones wherever it sits.
          if (obj instanceof Server)
            monitor = new cm_java_gc_ex ((Server)obj);
          else
            monitor = new cm_java_gc_ex ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_windows_networkdelay_stats")) {
          if (obj instanceof Server)
            monitor = new cm_windows_networkdelay_stats ((Server)obj);
          else
            monitor = new cm_windows_networkdelay_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_open_api_stats_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_open_api_stats_monitor ((Server)obj);
          else
            monitor = new cm_open_api_stats_monitor ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_ibm_cloudant_stats")) {
          if (obj instanceof Server)
            monitor = new cm_ibm_cloudant_stats ((Server)obj);
          else
            monitor = new cm_ibm_cloudant_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_windows_cpu_load_info")) {
          if (obj instanceof Server)
            monitor = new cm_windows_cpu_load_info ((Server)obj);
          else
            monitor = new cm_windows_cpu_load_info ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_spring_boot_monitor")) {

          if (obj instanceof Server)
            monitor = new cm_spring_boot_monitor ((Server)obj);
          else
            monitor = new cm_spring_boot_monitor ((MonitorExecutor)obj);

        } else if (monitorType.equalsIgnoreCase("cm_fcc_app_stats")) {
          if (obj instanceof Server)
            monitor = new cm_fcc_app_stats((Server)obj);
          else
            monitor = new cm_fcc_app_stats ((MonitorExecutor)obj);
         }  else if(monitorType.equalsIgnoreCase("cm_oracle_awr_mon_ex")) {
          if (obj instanceof Server)
            monitor = new cm_oracle_awr_mon_ex ((Server)obj);
          else
            monitor = new cm_oracle_awr_mon_ex ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_weblogic_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_weblogic_monitor ((Server)obj);
          else
            monitor = new cm_weblogic_monitor ((MonitorExecutor)obj);
        }
        else if(monitorType.equalsIgnoreCase("cm_elastic_search_stats")) {
          if (obj instanceof Server)
            monitor = new cm_elastic_search_stats ((Server)obj);
          else
            monitor = new cm_elastic_search_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_access_log_stats")) {
          // cm_access_log_stats is compared in full, so a key such as "cm_access_log" with the
          // suffix missing falls through every branch and returns null rather than picking this
          // nearest match.
          if (obj instanceof Server)
            monitor = new cm_access_log_stats((Server)obj);
          else
            monitor = new cm_access_log_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_custom_access_log_stats")) {
          if (obj instanceof Server)
            monitor = new cm_custom_access_log_stats((Server)obj);
          else
            monitor = new cm_custom_access_log_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_alert_log_stats")) {
          if (obj instanceof Server)
            monitor = new cm_alert_log_stats((Server)obj);
          else
            monitor = new cm_alert_log_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_actimize_svc_time")) {
          if (obj instanceof Server)
            monitor = new cm_actimize_svc_time((Server)obj);
          else
            monitor = new cm_actimize_svc_time ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_netforest_search_stats")) {
          if (obj instanceof Server)
            monitor = new cm_netforest_search_stats((Server)obj);
          else
            monitor = new cm_netforest_search_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_ais_svc_time")) {
          if (obj instanceof Server)
            monitor = new cm_ais_svc_time((Server)obj);
          else
            monitor = new cm_ais_svc_time ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_azul_gc_ex")) {
          if (obj instanceof Server)
            monitor = new cm_azul_gc_ex((Server)obj);
          else
            monitor = new cm_azul_gc_ex ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_spring_dm_stats")) {
          if (obj instanceof Server)
            monitor = new cm_spring_dm_stats((Server)obj);
          else
            monitor = new cm_spring_dm_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_app_dynamics_stats")) {
          if (obj instanceof Server)
            monitor = new cm_app_dynamics_stats((Server)obj);
          else
            monitor = new cm_app_dynamics_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_tibco_topic_stats")) {
          if (obj instanceof Server)
            monitor = new cm_tibco_topic_stats((Server)obj);
          else
            monitor = new cm_tibco_topic_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_tibco_queue_stats")) {
          if (obj instanceof Server)
            monitor = new cm_tibco_queue_stats((Server)obj);
          else
            monitor = new cm_tibco_queue_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_ibm_mq_ex_stats")) {
          if (obj instanceof Server)
            monitor = new cm_ibm_mq_ex_stats((Server)obj);
          else
            monitor = new cm_ibm_mq_ex_stats ((MonitorExecutor)obj);
        }
        else if(monitorType.equalsIgnoreCase("cm_kubernetes_cron_job_stats_ex")) {
          // Here the _ex key and its shorter base are adjacent; "cm_kubernetes_cron_job_stats"
          // fails this test and matches in the next branch, so swapping the two branches would
          // change nothing but one comparison.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_cron_job_stats_ex ((Server)obj);
          else
            monitor = new cm_kubernetes_cron_job_stats_ex ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_cron_job_stats")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_cron_job_stats ((Server)obj);
          else
            monitor = new cm_kubernetes_cron_job_stats ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_java_gc")) {
          if (obj instanceof Server)
            monitor = new cm_java_gc ((Server)obj);
          else
            monitor = new cm_java_gc ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_bloom_reach_stats")) {
          // This key opens a run of branches whose classes come from one imported log_parser
          // package; cm_gke_cbp_accesslog, from the same package, is dispatched far below, so keys
          // from one package may appear anywhere in the chain.
          if (obj instanceof Server)
            monitor = new cm_bloom_reach_stats ((Server)obj);
          else
            monitor = new cm_bloom_reach_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_gigaspaces_stats")) {
          if (obj instanceof Server)
            monitor = new cm_gigaspaces_stats ((Server)obj);
          else
            monitor = new cm_gigaspaces_stats ((MonitorExecutor)obj);
        }  else if (monitorType.equalsIgnoreCase("cm_log_parser")) {
          if (obj instanceof Server)
            monitor = new cm_log_parser ((Server)obj);
          else
            monitor = new cm_log_parser ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_macys_batch_job_log_stats")) {
          if (obj instanceof Server)
            monitor = new cm_macys_batch_job_log_stats ((Server)obj);
          else
            monitor = new cm_macys_batch_job_log_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_macys_ray_usage_stats")) {
          if (obj instanceof Server)
            monitor = new cm_macys_ray_usage_stats ((Server)obj);
          else
            monitor = new cm_macys_ray_usage_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_netty_access_log_stats")) {
          if (obj instanceof Server)
            monitor = new cm_netty_access_log_stats ((Server)obj);
          else
            monitor = new cm_netty_access_log_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_tibco_svc_time")) {
          if (obj instanceof Server)
            monitor = new cm_tibco_svc_time ((Server)obj);
          else
            monitor = new cm_tibco_svc_time ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_kubernetes_image_processor_mon")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_image_processor_mon ((Server)obj);
          else
            monitor = new cm_kubernetes_image_processor_mon ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_rmi_port_check")) {
          if (obj instanceof Server)
            monitor = new cm_rmi_port_check ((Server)obj);
          else
            monitor = new cm_rmi_port_check ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_zookeeper_stats")) {
          if (obj instanceof Server)
            monitor = new cm_zookeeper_stats ((Server)obj);
          else
            monitor = new cm_zookeeper_stats ((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_async_server_stats")) {
          if (obj instanceof Server)
            monitor = new cm_async_server_stats ((Server)obj);
          else
            monitor = new cm_async_server_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_server_health_stats_v2")) {
          // cm_server_health_stats_v2 precedes cm_server_health_stats in the next branch; both
          // classes come from one server_health package, and the plain key never reaches this
          // branch because "cm_server_health_stats" is not equal to the _v2 text.
          if (obj instanceof Server)
            monitor = new cm_server_health_stats_v2 ((Server)obj);
          else
            monitor = new cm_server_health_stats_v2 ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_server_health_stats")) {
          if (obj instanceof Server)
            monitor = new cm_server_health_stats ((Server)obj);
          else
            monitor = new cm_server_health_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_oracle_pos_trx_stats")) {
          if (obj instanceof Server)
            monitor = new cm_oracle_pos_trx_stats ((Server)obj);
          else
            monitor = new cm_oracle_pos_trx_stats ((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_hpa_gcp_autoscalers")) {
          if (obj instanceof Server)
            monitor = new cm_hpa_gcp_autoscalers ((Server)obj);
          else
            monitor = new cm_hpa_gcp_autoscalers ((MonitorExecutor)obj);
        }  else if (monitorType.equalsIgnoreCase("cm_ibm_mq_ex_stats_v2")) {
          // Unlike the reflectively loaded _v2 and _v3 replication classes near the top, this _v2
          // class is imported, so it must be present when the factory is compiled; its base key,
          // tested earlier, cannot match here because the texts differ.
          if (obj instanceof Server)
            monitor = new cm_ibm_mq_ex_stats_v2((Server)obj);
          else
            monitor = new cm_ibm_mq_ex_stats_v2 ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_cloud_foundary_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_cloud_foundary_monitor((Server)obj);
          else
            monitor = new cm_cloud_foundary_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_gcp_storage_bucket_permission_stats")) {
          if (obj instanceof Server)
            monitor = new cm_gcp_storage_bucket_permission_stats((Server)obj);
          else
            monitor = new cm_gcp_storage_bucket_permission_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_generic_db_monitor")) {
          // cm_generic_db_monitor, cm_db_monitor_stats and cm_generic_nosql_db_monitor are three
          // separate keys with classes from three packages under db (generic, monitors and nosql);
          // none of them catches other database keys.
          if (obj instanceof Server)
            monitor = new cm_generic_db_monitor((Server)obj);
          else
            monitor = new cm_generic_db_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_couch_base_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_couch_base_monitor((Server)obj);
          else
            monitor = new cm_couch_base_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_jetty_server_stats")) {
          if (obj instanceof Server)
            monitor = new cm_jetty_server_stats((Server)obj);
          else
            monitor = new cm_jetty_server_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_consul_mon")) {
          if (obj instanceof Server)
            monitor = new cm_consul_mon((Server)obj);
          else
            monitor = new cm_consul_mon((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_gke_cbp_accesslog")) {
                  if (obj instanceof Server)
                    monitor = new cm_gke_cbp_accesslog ((Server)obj);
                  else
                    monitor = new cm_gke_cbp_accesslog ((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("cm_gcp_bigdata_stats")) {
            if (obj instanceof Server)
              monitor = new cm_gcp_bigdata_stats((Server)obj);
            else
              monitor = new cm_gcp_bigdata_stats((MonitorExecutor)obj);
          } else if (monitorType.equalsIgnoreCase("cm_gcp_mysql_backup_stats")) {
            if (obj instanceof Server)
              monitor = new cm_gcp_mysql_backup_stats((Server)obj);
            else
              monitor = new cm_gcp_mysql_backup_stats((MonitorExecutor)obj);
          } else if (monitorType.equalsIgnoreCase("cm_prometheus_monitor")) {
            if (obj instanceof Server)
              monitor = new cm_prometheus_monitor((Server)obj);
            else
              monitor = new cm_prometheus_monitor((MonitorExecutor)obj);
          } else if (monitorType.equalsIgnoreCase("cm_apache_mq_mon")) {
            if (obj instanceof Server)
              monitor = new cm_apache_mq_mon((Server)obj);
            else
              monitor = new cm_apache_mq_mon((MonitorExecutor)obj);
          }else if(monitorType.equalsIgnoreCase("cm_azkaban_jmx_monitor")) {
                  if (obj instanceof Server)
                    monitor = new cm_azkaban_jmx_monitor ((Server)obj);
                  else
                    monitor = new cm_azkaban_jmx_monitor ((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("cm_hikari_cp_monitor")) {
           if (obj instanceof Server)
             monitor = new cm_hikari_cp_monitor((Server)obj);
           else
             monitor = new cm_hikari_cp_monitor((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("VaultMonitorAdaptor")) {
           // VaultMonitorAdaptor is the only key without the cm_ prefix; it equals the class's
           // simple name, and like every key it also matches in other cases, such as
           // "vaultmonitoradaptor".
           if (obj instanceof Server)
             monitor = new VaultMonitorAdaptor((Server)obj);
           else
             monitor = new VaultMonitorAdaptor((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("cm_apache_flume_monitor")) {
           if (obj instanceof Server)
             monitor = new cm_apache_flume_monitor((Server)obj);
           else
             monitor = new cm_apache_flume_monitor((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("cm_apache_solr_browse_monitor")) {
           if (obj instanceof Server)
             monitor = new cm_apache_solr_browse_monitor((Server)obj);
           else
             monitor = new cm_apache_solr_browse_monitor((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("cm_tibco_monitor_extended_stats")) {
           if (obj instanceof Server)
             monitor = new cm_tibco_monitor_extended_stats((Server)obj);
           else
             monitor = new cm_tibco_monitor_extended_stats((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("cm_infinispan_monitor")) {
           if (obj instanceof Server)
             monitor = new cm_infinispan_monitor((Server)obj);
           else
             monitor = new cm_infinispan_monitor((MonitorExecutor)obj);
         } else if (monitorType.equalsIgnoreCase("cm_gcp_instance_group_stats")) {
           if (obj instanceof Server)
             monitor = new cm_gcp_instance_group_stats((Server)obj);
           else
             monitor = new cm_gcp_instance_group_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_mosaic_cart_order_stats")) {
          if (obj instanceof Server)
            monitor = new cm_mosaic_cart_order_stats((Server)obj);
          else
            monitor = new cm_mosaic_cart_order_stats ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_redis_rest_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_redis_rest_monitor((Server)obj);
          else
            monitor = new cm_redis_rest_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_apigee_tx_stats")) {
          if (obj instanceof Server)
            monitor = new cm_apigee_tx_stats((Server)obj);
          else
            monitor = new cm_apigee_tx_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_akamai_tx_stats")) {
          if (obj instanceof Server)
            monitor = new cm_akamai_tx_stats((Server)obj);
          else
            monitor = new cm_akamai_tx_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_alert_rest_stats")) {
          if (obj instanceof Server)
            monitor = new cm_alert_rest_stats((Server)obj);
          else
            monitor = new cm_alert_rest_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_elastic_search_generic_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_elastic_search_generic_monitor((Server)obj);
          else
            monitor = new cm_elastic_search_generic_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_jboss_as_jmx_stats")) {
          if (obj instanceof Server)
            monitor = new cm_jboss_as_jmx_stats((Server)obj);
          else
            monitor = new cm_jboss_as_jmx_stats((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_postgres_accesslog")) {
          if (obj instanceof Server)
            monitor = new cm_postgres_accesslog((Server)obj);
          else
            monitor = new cm_postgres_accesslog((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_jira_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_jira_monitor((Server)obj);
          else
            monitor = new cm_jira_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_consul_health_stats")) {
          if (obj instanceof Server)
            monitor = new cm_consul_health_stats((Server)obj);
          else
            monitor = new cm_consul_health_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_generic_jmx_monitor")) {
          // cm_generic_jmx_monitor, cm_java_jmx and cm_mbean_server_stats all carry jmx or mbean
          // in their keys yet come from two packages, genericJMX here and generic_mbean above;
          // which class runs depends only on the exact key text.
          if (obj instanceof Server)
            monitor = new cm_generic_jmx_monitor((Server)obj);
          else
            monitor = new cm_generic_jmx_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_generic_rest_monitor_extended")) {
          if (obj instanceof Server)
            monitor = new cm_generic_rest_monitor_extended((Server)obj);
          else
            monitor = new cm_generic_rest_monitor_extended((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_cluster")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_cluster((Server)obj);
          else
            monitor = new cm_kubernetes_cluster((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_generic_rest_monitor")) {
          // This class and the one for cm_generic_rest_monitor_extended, just above, come from two
          // different imported packages, genericRestMonitor and genericRestMonitorExtended, so
          // they are distinct types despite the similar keys.
          if (obj instanceof Server)
            monitor = new cm_generic_rest_monitor((Server)obj);
          else
            monitor = new cm_generic_rest_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_generic_nosql_db_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_generic_nosql_db_monitor((Server)obj);
          else
            monitor = new cm_generic_nosql_db_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kafka_lag_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_kafka_lag_monitor((Server)obj);
          else
            monitor = new cm_kafka_lag_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_amazon_cloudwatch_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_amazon_cloudwatch_monitor((Server)obj);
          else
            monitor = new cm_amazon_cloudwatch_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_akamai_cp_stats")) {
          if (obj instanceof Server)
            monitor = new cm_akamai_cp_stats((Server)obj);
          else
            monitor = new cm_akamai_cp_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_ibm_datapower_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_ibm_datapower_monitor((Server)obj);
          else
            monitor = new cm_ibm_datapower_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_cpu_container_stats")) {
          if (obj instanceof Server)
            monitor = new cm_cpu_container_stats((Server)obj);
          else
            monitor = new cm_cpu_container_stats((MonitorExecutor)obj);
        } else if(monitorType.equalsIgnoreCase("cm_ps_data_ex_v3")) {
            // Only the _v3 key builds this class from the process_data package; a request for
            // "cm_ps_data_ex" without the suffix matches no branch in the chain and returns null.
            if (obj instanceof Server)
              monitor = new cm_ps_data_ex_v3 ((Server)obj);
            else 
              monitor = new cm_ps_data_ex_v3 ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_gcp_generic_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_gcp_generic_monitor((Server)obj);
          else
            monitor = new cm_gcp_generic_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_node_stats")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_node_stats((Server)obj);
          else
            monitor = new cm_kubernetes_node_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_generic_monitor")) {
          // The generic key gets no special treatment: it is matched like any other and is not a
          // fallback for unknown keys, which still return null.
          if (obj instanceof Server)
            monitor = new cm_generic_monitor((Server)obj);
          else
            monitor = new cm_generic_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kafka_topic_msg_count_monitor")) {
          // Together with cm_kafka_replication, cm_kafka_stats and cm_kafka_lag_monitor, this is
          // one of four classes imported directly from the same kafka package, whereas the _v2 and
          // _v3 replication classes sit in subpackages and are loaded reflectively.
          if (obj instanceof Server)
            monitor = new cm_kafka_topic_msg_count_monitor((Server)obj);
          else
            monitor = new cm_kafka_topic_msg_count_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_db_monitor_stats")) {
          if (obj instanceof Server)
            monitor = new cm_db_monitor_stats((Server)obj);
          else
            monitor = new cm_db_monitor_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_aws_ecs_container_stats")) {
          if (obj instanceof Server)
            monitor = new cm_aws_ecs_container_stats((Server)obj);
          else
            monitor = new cm_aws_ecs_container_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_statsd_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_statsd_monitor((Server)obj);
          else
            monitor = new cm_statsd_monitor((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_azure_monitor")) {
            if (obj instanceof Server)
              monitor = new cm_azure_monitor ((Server)obj);
            else 
              monitor = new cm_azure_monitor ((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_gcp_extended_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_gcp_extended_monitor((Server)obj);
          else
            monitor = new cm_gcp_extended_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_overall_stats")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_overall_stats((Server)obj);
          else
            monitor = new cm_kubernetes_overall_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_kubernetes_ps_data")) {
          // cm_kubernetes_ps_data, cm_container_ps_data_stats and cm_ps_data_ex_v3 all contain
          // ps_data but are three keys with three classes; a request must name the exact one, as
          // no partial match is attempted.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_ps_data((Server)obj);
          else
            monitor = new cm_kubernetes_ps_data((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_new_relic_monitor")) {
              if (obj instanceof Server)
                monitor = new cm_new_relic_monitor ((Server)obj);
              else 
                monitor = new cm_new_relic_monitor ((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_kubernetes_container_havoc_stats")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_container_havoc_stats((Server)obj);
          else
            monitor = new cm_kubernetes_container_havoc_stats((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_kubernetes_docker_stats")) {
          if (obj instanceof Server)
            monitor = new cm_kubernetes_docker_stats((Server)obj);
          else
            monitor = new cm_kubernetes_docker_stats((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_apache_spark_rest_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_apache_spark_rest_monitor((Server)obj);
          else
            monitor = new cm_apache_spark_rest_monitor((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_generic_mongodb_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_generic_mongodb_monitor((Server)obj);
          else
            monitor = new cm_generic_mongodb_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_dynatrace_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_dynatrace_monitor((Server)obj);
          else
            monitor = new cm_dynatrace_monitor((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_cloud_foundary_ex_stats")) {
          if (obj instanceof Server)
            monitor = new cm_cloud_foundary_ex_stats((Server)obj);
          else
            monitor = new cm_cloud_foundary_ex_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_ibm_cloud_havoc_stats")) {
          if (obj instanceof Server)
            monitor = new cm_ibm_cloud_havoc_stats((Server)obj);
          else
            monitor = new cm_ibm_cloud_havoc_stats((MonitorExecutor)obj);
        } else if (monitorType.equalsIgnoreCase("cm_yarn_rest_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_yarn_rest_monitor((Server)obj);
          else
            monitor = new cm_yarn_rest_monitor((MonitorExecutor)obj);
        }  else if (monitorType.equalsIgnoreCase("cm_airflow_dag_monitor")) {
          if (obj instanceof Server)
            monitor = new cm_airflow_dag_monitor((Server)obj);
          else
            monitor = new cm_airflow_dag_monitor((MonitorExecutor)obj);
        }
        else if (monitorType.equalsIgnoreCase("cm_kubernetes_remote_cpu_container_stats")) {
          // This class comes from a remote subpackage under kubernetes.monitor, unlike the other
          // kubernetes.monitor imports; its key is unique, so no earlier container or cpu key can
          // match it.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_remote_cpu_container_stats((Server)obj);
          else
            monitor = new cm_kubernetes_remote_cpu_container_stats((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_kubernetes_host_network_stats")) {
          // cm_kubernetes_host_network_stats shares the kubernetes_cluster package with
          // cm_kubernetes_cluster, dispatched higher up; the two keys build separate classes.
          if (obj instanceof Server)
            monitor = new cm_kubernetes_host_network_stats((Server)obj);
          else
            monitor = new cm_kubernetes_host_network_stats((MonitorExecutor)obj);
        }else if(monitorType.equalsIgnoreCase("cm_snmp_monitor")){
            if (obj instanceof Server)
                monitor = new cm_snmp_monitor ((Server) obj);
              else
                monitor = new cm_snmp_monitor ((MonitorExecutor) obj);
          }else if (monitorType.equalsIgnoreCase("cm_containerd_stats")) {
          if (obj instanceof Server)
            monitor = new cm_containerd_stats((Server)obj);
          else
            monitor = new cm_containerd_stats((MonitorExecutor)obj);
        }else if (monitorType.equalsIgnoreCase("cm_tcp_states_count")) {
            // As the last branch, this key is reached only after every earlier comparison has
            // failed; a request that does not match here leaves the chain with monitor still null.
            if (obj instanceof Server)
              monitor = new cm_tcp_states_count((Server)obj);
            else
              monitor = new cm_tcp_states_count((MonitorExecutor)obj);
          }
    } catch (Exception e) {
    	// Rethrows the same exception object, so callers see the original type, message and stack
    	// trace; since the method declares throws Exception, checked reflective exceptions such as
    	// ClassNotFoundException pass through without wrapping.
    	throw e;
    }
    // Returns the new monitor, or null when monitorType matched none of the keys; no path returns
    // a partly built monitor, because any exception skips this line.
    return monitor;
  }
}
