/*
 * Builds a new Monitor instance from a configured monitor name and a target object. getMonitor
 * walks one long if-else chain of case-insensitive name comparisons. The first branch that matches
 * builds the matching monitor class, choosing its constructor by whether the target is a Server or
 * a MonitorExecutor. Most names bind to classes imported at compile time. Three Kafka names
 * instead load their class by a fully qualified string and create it through reflection. No state
 * is shared between calls: each call either returns a fresh instance, returns null for an unknown
 * name, or throws.
 */
package com.dorrerio.monitoring.agent;

import com.dorrerio.monitoring.VMESXI.cm_vmesxi_stats;
import com.dorrerio.monitoring.accesslog.cm_custom_access_log_stats;
import com.dorrerio.monitoring.accesslog.cm_multiline_accesslog_monitor;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.airflow.cm_airflow_dag_monitor;
import com.dorrerio.monitoring.akamai.cm_akamai_tx_stats;
import com.dorrerio.monitoring.akamaiEx.cm_akamai_cp_stats;
import com.dorrerio.monitoring.alert.cm_alert_rest_stats;
import com.dorrerio.monitoring.amazon_cloudwatch.cm_amazon_cloudwatch_monitor;
import com.dorrerio.monitoring.apache.cm_endeca_stats;
import com.dorrerio.monitoring.apache_spark.cm_apache_spark_rest_monitor;
import com.dorrerio.monitoring.apigee.cm_apigee_stats;
import com.dorrerio.monitoring.apigee.cm_apigee_tx_stats;
import com.dorrerio.monitoring.async_server.cm_async_server_stats;
import com.dorrerio.monitoring.aws_ecs.cm_aws_ecs_container_stats;
import com.dorrerio.monitoring.aws_service.cm_aws_service_monitor;
import com.dorrerio.monitoring.azkaban.cm_azkaban_job_stats;
import com.dorrerio.monitoring.azure.cm_azure_monitor;
import com.dorrerio.monitoring.cassandra.cm_cassandra_stats;
import com.dorrerio.monitoring.cloudFoundry.monitor.cm_cloud_foundary_monitor;
import com.dorrerio.monitoring.cloud_foundary_ex.cm_cloud_foundary_ex_stats;
import com.dorrerio.monitoring.cloudant.cm_ibm_cloudant_stats;
import com.dorrerio.monitoring.coherence.cm_coherence_ex;
import com.dorrerio.monitoring.consul.cm_consul_mon;
import com.dorrerio.monitoring.consul_health.cm_consul_health_stats;
import com.dorrerio.monitoring.containerD.cm_containerd_stats;
import com.dorrerio.monitoring.custom.fcc_app.cm_fcc_app_stats;
import com.dorrerio.monitoring.db.generic.mongodb.cm_generic_mongodb_monitor;
import com.dorrerio.monitoring.db.monitors.cm_db_monitor_stats;
import com.dorrerio.monitoring.db.mysql.cm_mysql_stats;
import com.dorrerio.monitoring.db.nosql.cm_generic_nosql_db_monitor;
import com.dorrerio.monitoring.db.oracle_rac.cm_oracle_awr_mon_ex;
import com.dorrerio.monitoring.dynatrace.cm_dynatrace_monitor;
import com.dorrerio.monitoring.elasticsearch.cm_elastic_search_generic_monitor;
import com.dorrerio.monitoring.elasticsearch.cm_elastic_search_stats;
import com.dorrerio.monitoring.etcd.cm_etcd_stats;
import com.dorrerio.monitoring.gcp_extended.cm_gcp_extended_monitor;
import com.dorrerio.monitoring.genericJMX.cm_generic_jmx_monitor;
import com.dorrerio.monitoring.genericRestMonitor.cm_generic_rest_monitor;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.dorrerio.monitoring.generic_monitor.cm_generic_monitor;
import com.dorrerio.monitoring.gigaspace_db.cm_gigaspace_db_stats;
import com.dorrerio.monitoring.hadoop.jmx.cm_hadoop_stats;
import com.dorrerio.monitoring.hadoop.rest.cm_hadoop_service_stats;
import com.dorrerio.monitoring.haproxy.cm_haproxy_stats;
import com.dorrerio.monitoring.hystrix.cm_hystrix_stats;
import com.dorrerio.monitoring.ibm.datapower.cm_ibm_datapower_monitor;
import com.dorrerio.monitoring.ibm.mq.cm_ibm_mq_ex_stats_v2;
import com.dorrerio.monitoring.ibm_cloud_cf.cm_ibm_cloud_havoc_stats;
import com.dorrerio.monitoring.java.gc.cm_java_gc;
import com.dorrerio.monitoring.java.gc_azul.cm_azul_gc_ex;
import com.dorrerio.monitoring.java.gc_ex.cm_java_gc_ex;
import com.dorrerio.monitoring.java.gc_jmx.cm_java_gc_jmx;
import com.dorrerio.monitoring.jboss.eap.cm_jboss7_as_stats;
import com.dorrerio.monitoring.jboss.eap.cm_jboss_as_jmx_stats;
import com.dorrerio.monitoring.jboss.eap.cm_jboss_eap_stats;
import com.dorrerio.monitoring.jboss.ga.cm_jboss_stats;
import com.dorrerio.monitoring.kafka.cm_kafka_lag_monitor;
import com.dorrerio.monitoring.kafka.cm_kafka_replication;
import com.dorrerio.monitoring.kafka.cm_kafka_stats;
import com.dorrerio.monitoring.kafka.cm_kafka_topic_msg_count_monitor;
import com.dorrerio.monitoring.kubernetes.monitor.cm_container_ps_data_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_containers_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_docker_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_ps_data;
import com.dorrerio.monitoring.kubernetes_cluster.cm_kubernetes_cluster;
import com.dorrerio.monitoring.kubernetes_cluster.cm_kubernetes_host_network_stats;
import com.dorrerio.monitoring.log_parser.cm_gigaspaces_stats;
import com.dorrerio.monitoring.log_parser.cm_gke_cbp_accesslog;
import com.dorrerio.monitoring.log_parser.cm_netty_access_log_stats;
import com.dorrerio.monitoring.netforest.cm_netforest_search_stats;
import com.dorrerio.monitoring.network.cm_tcp_states_count;
import com.dorrerio.monitoring.newRelic.cm_new_relic_monitor;
import com.dorrerio.monitoring.nginx.cm_nginx_monitor;
import com.dorrerio.monitoring.open_api_rest_server_stats.cm_open_api_stats_monitor;
import com.dorrerio.monitoring.postgres.logs.cm_postgres_accesslog;
import com.dorrerio.monitoring.process_data.cm_ps_data_ex_v3;
import com.dorrerio.monitoring.prometheus.cm_prometheus_monitor;
import com.dorrerio.monitoring.redis.cm_redis_rest_monitor;
import com.dorrerio.monitoring.redis.cm_redis_stats;
import com.dorrerio.monitoring.server_health.cm_server_health_stats;
import com.dorrerio.monitoring.server_health.cm_server_health_stats_v2;
import com.dorrerio.monitoring.snmp.cm_snmp_monitor;
import com.dorrerio.monitoring.flume.cm_apache_flume_monitor;
import com.dorrerio.monitoring.apache_mq.cm_apache_mq_mon;
import com.dorrerio.monitoring.apache_nifi.cm_apache_nifi_stats;
import com.dorrerio.monitoring.custom.solr.cm_apache_solr_browse_monitor;
import com.dorrerio.monitoring.apache_solr.mbean.cm_apache_solr_mbean_stats;
import com.dorrerio.monitoring.apache_solr.rest.cm_apache_solr_stats;
import com.dorrerio.monitoring.tomcat.cm_apache_tomcat_stats;
import com.dorrerio.monitoring.azkaban_jmx.cm_azkaban_jmx_monitor;
import com.dorrerio.monitoring.log_parser.cm_bloom_reach_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_container_ps_data_stats;
import com.dorrerio.monitoring.couchbase.cm_couch_base_monitor;
import com.dorrerio.monitoring.kubernetes.monitor.cm_cpu_container_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_cpu_container_stats_ex;
import com.dorrerio.monitoring.ehcache.cm_ehcache_mon;
import com.dorrerio.monitoring.db.generic.cm_generic_db_monitor;
import com.dorrerio.monitoring.hazelcast.cm_hazelcast_stats;
import com.dorrerio.monitoring.hikariCP.cm_hikari_cp_monitor;
import com.dorrerio.monitoring.kubernetes.monitor.cm_horizontal_pod_autoscalers;
import com.dorrerio.monitoring.kubernetes.monitor.cm_horizontal_pod_autoscalers_ex;
import com.dorrerio.monitoring.db.ibm.cm_ibm_db2_stats;
import com.dorrerio.monitoring.ibm.mq.cm_ibm_mq_ex_stats;
import com.dorrerio.monitoring.infinispan.cm_infinispan_monitor;
import com.dorrerio.monitoring.nd_integration_thread.cm_integration_point_thread_stats;
import com.dorrerio.monitoring.generic_mbean.cm_java_jmx;
import com.dorrerio.monitoring.jetty.cm_jetty_server_stats;
import com.dorrerio.monitoring.jira.cm_jira_monitor;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_container_havoc_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_containers_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_cron_job_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_cron_job_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_image_processor_mon;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_node_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_node_stats_ex;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_overall_stats;
import com.dorrerio.monitoring.kubernetes.monitor.remote.cm_kubernetes_remote_cpu_container_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_stats;
import com.dorrerio.monitoring.kubernetes.monitor.cm_kubernetes_stats_ex;
import com.dorrerio.monitoring.mongodb.cm_mongo_db_monitor_stats;
import com.dorrerio.monitoring.db.oracle.cm_oracle_db_stats;
import com.dorrerio.monitoring.db.oracle.cm_oracle_pos_trx_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_batch_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_cart_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_channel_stats;
import com.dorrerio.monitoring.custom.oracle_atg_db.cm_oracledb_atg_order_stats;
import com.dorrerio.monitoring.postgres.cm_postgreSQL_db_stats;
import com.dorrerio.monitoring.rabbit_mq.cm_rabbit_mq_stats;
import com.dorrerio.monitoring.tibco.cm_tibco_queue_stats;
import com.dorrerio.monitoring.tibco.cm_tibco_topic_stats;
import com.dorrerio.monitoring.snowflake.cm_snowflake_db;
import com.dorrerio.monitoring.spring_boot.cm_spring_boot_monitor;
import com.dorrerio.monitoring.spring_dm.cm_spring_dm_stats;
import com.dorrerio.monitoring.statsd.monitor.cm_statsd_monitor;
import com.dorrerio.monitoring.tibco.cm_tibco_monitor_extended_stats;
import com.dorrerio.monitoring.vault.VaultMonitorAdaptor;
import com.dorrerio.monitoring.weblogic.cm_weblogic_monitor;
import com.dorrerio.monitoring.websphere.cm_websphere_time;
import com.dorrerio.monitoring.websphere_liberty.cm_websphere_liberty_stats;
import com.dorrerio.monitoring.windows.cpu_load.cm_windows_cpu_load_info;
import com.dorrerio.monitoring.windows.network_delay.cm_windows_networkdelay_stats;
import com.dorrerio.monitoring.yarn.cm_yarn_rest_monitor;
import com.dorrerio.monitoring.zookeeper.cm_zookeeper_stats;

/**
 * Creates a Monitor from its configured name. Each supported name maps to one class with two
 * constructors, one taking a Server and one taking a MonitorExecutor. The factory picks the
 * constructor that matches the runtime type of the target.
 */
public class MonitorFactory {
    /**
     * The name is compared with equalsIgnoreCase, so "CM_KAFKA_STATS" and "cm_kafka_stats" give
     * the same monitor. Matching is always against the whole string, never a prefix. A null name
     * throws NullPointerException at the first comparison. A name that matches no branch returns
     * null rather than throwing, so callers must check the result. The throws clause carries the
     * checked exceptions from the reflective branches.
     */
    public static Monitor getMonitor(String name, Object target) throws Exception {
        // Stays null unless a branch below assigns it, and this null is what an unknown name
        // returns.
        Monitor monitor = null;
        // The catch below is for Exception only. Errors raised while resolving or initialising a
        // directly referenced monitor class, such as NoClassDefFoundError or
        // ExceptionInInitializerError, are not caught here and propagate on their own.
        // ClassNotFoundException and the reflective exceptions are Exceptions, so they pass
        // through the catch and are rethrown.
        try {
            // Branches are tested top to bottom and the first matching name wins. When a name
            // appears in more than one branch, only the earliest one takes effect.
            if (name.equalsIgnoreCase("cm_java_gc_jmx")) {
                // Every branch uses the same dispatch. A Server target goes to the Server
                // constructor, and anything else is cast to MonitorExecutor. A target of any other
                // type fails here with ClassCastException. A null target is not an instance of
                // Server, so null is handed to the MonitorExecutor constructor.
                if (target instanceof Server) {
                    // This cast cannot fail, because the instanceof test above has already passed.
                    // The constructor overload is chosen at compile time from the static type of
                    // the cast. For this file to compile, cm_java_gc_jmx must have a constructor
                    // that accepts a Server and another that accepts a MonitorExecutor.
                    monitor = new cm_java_gc_jmx((Server) target);
                } else {
                    // The cast to MonitorExecutor is what picks the second constructor overload.
                    // Because the else branch is taken for every non-Server target, a
                    // MonitorExecutor target and an unrelated object both reach this line, and
                    // only the cast tells them apart.
                    monitor = new cm_java_gc_jmx((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kafka_replication")) {
                // This branch matches only the exact name "cm_kafka_replication", in any letter
                // case. A request for "cm_kafka_replication_v2" is not a match here, because
                // equalsIgnoreCase compares the whole string. That request falls through to the
                // reflective v2 branch below.
                if (target instanceof Server) {
                    // This builds the class imported from the com.dorrerio.monitoring.kafka
                    // package, not one of the versioned kafka_v2 or kafka_v3 classes that later
                    // branches load by name.
                    monitor = new cm_kafka_replication((Server) target);
                } else {
                    // Construction happens directly here, so any exception thrown by the
                    // cm_kafka_replication constructor propagates unwrapped, unlike in the
                    // reflective Kafka branches that follow.
                    monitor = new cm_kafka_replication((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kafka_replication_v2")) {

                // This class is named only as a string, so this file compiles without it and the
                // class is resolved only when this name is requested. If it is not on the
                // classpath, Class.forName throws ClassNotFoundException, which reaches the
                // caller.
                Class clazz = Class.forName("com.dorrerio.monitoring.kafka.kafka_v2.cm_kafka_replication_v2");

                // getConstructor finds only a public constructor whose single parameter type is
                // exactly Server or MonitorExecutor, and throws NoSuchMethodException if there is
                // none. A target that is a subclass of Server is still accepted by newInstance.
                if (target instanceof Server) {
                    // Exceptions thrown inside the constructor arrive wrapped in
                    // InvocationTargetException, unlike the direct new calls in other branches,
                    // where they propagate as thrown. The cast fails with ClassCastException if
                    // the loaded class does not implement Monitor.
                    monitor= (Monitor)clazz.getConstructor(Server.class).newInstance(target);
                } else {
                    // If target is neither a Server nor a MonitorExecutor, this path fails inside
                    // newInstance with IllegalArgumentException instead of the ClassCastException
                    // the direct branches raise. A null target is passed through as a null
                    // argument.
                    monitor = (Monitor) clazz.getConstructor(MonitorExecutor.class).newInstance(target);
                }

            } else if (name.equalsIgnoreCase("cm_kafka_replication_v3")) {

                // Same reflective loading as the v2 branch, from the kafka_v3 package, with the
                // same exceptions.
                Class clazz = Class.forName("com.dorrerio.monitoring.kafka.kafka_v3.cm_kafka_replication_v3");

                // Class.forName runs again on every request for this name. Nothing in this method
                // caches the loaded Class or its constructors between calls.
                if (target instanceof Server) {
                    // The target is passed to newInstance as a single Object argument. If the v3
                    // class has no public constructor taking exactly Server, NoSuchMethodException
                    // reaches the caller.
                    monitor= (Monitor)clazz.getConstructor(Server.class).newInstance(target);
                } else {
                    // This path needs a public constructor whose one parameter is declared exactly
                    // as MonitorExecutor. A constructor declared with a supertype parameter would
                    // not be found by getConstructor.
                    monitor = (Monitor) clazz.getConstructor(MonitorExecutor.class).newInstance(target);
                }

            }else if (name.equalsIgnoreCase("cm_kafka_consumer_lag_monitor")) {

                // The class comes from the kafka_v4 package although the requested name has no
                // version suffix. The package in this string, not the requested name, decides
                // which class is used.
                Class clazz = Class.forName("com.dorrerio.monitoring.kafka.kafka_v4.cm_kafka_consumer_lag_monitor");

                // When this branch loads the kafka_v4 class for the first time, the class is
                // initialised. Any exception from its static initialiser surfaces as an Error,
                // which the catch for Exception below does not intercept.
                if (target instanceof Server) {
                    // For example, the name "CM_KAFKA_CONSUMER_LAG_MONITOR" with a Server target
                    // yields an instance of the kafka_v4 class. The shorter name
                    // "cm_kafka_lag_monitor" is handled by a separate branch further down, which
                    // builds the class imported from the kafka package.
                    monitor= (Monitor)clazz.getConstructor(Server.class).newInstance(target);
                } else {
                    // This is the MonitorExecutor-side reflective call for the consumer lag
                    // monitor. It raises the same exceptions as the matching calls in the v2 and
                    // v3 branches.
                    monitor = (Monitor) clazz.getConstructor(MonitorExecutor.class).newInstance(target);
                }

            } else if (name.equalsIgnoreCase("cm_hystrix_stats")) {
                // The name "cm_hystrix_stats" builds the class imported from the hystrix package.
                if (target instanceof Server) {
                    // Every direct branch follows the same shape as this one: only the constructed
                    // class changes. Adding a new monitor means adding another else-if with both
                    // constructor calls, placed before any branch whose name would also match.
                    monitor = new cm_hystrix_stats((Server) target);
                } else {
                    monitor = new cm_hystrix_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kafka_stats")) {
                // This branch matches "cm_kafka_stats" exactly, in any case. For example,
                // "Cm_Kafka_Stats" matches, while "cm_kafka_stats_v2" matches nothing, and the
                // method returns null.
                if (target instanceof Server) {
                    // This builds the class from the kafka package, which also supplies the
                    // classes for the replication, lag and topic message count names.
                    monitor = new cm_kafka_stats((Server) target);
                } else {
                    monitor = new cm_kafka_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_azkaban_job_stats")) {
                // "cm_azkaban_job_stats" is matched here first, building the class imported from
                // the azkaban package.
                if (target instanceof Server) {
                    monitor = new cm_azkaban_job_stats((Server) target);
                } else {
                    monitor = new cm_azkaban_job_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_container_ps_data_stats_ex")) {
                // The class for this name comes from the kubernetes.monitor package. That package
                // also supplies the non-ex "cm_container_ps_data_stats" class, which is handled by
                // a separate branch later in the chain.
                if (target instanceof Server) {
                    monitor = new cm_container_ps_data_stats_ex((Server) target);
                } else {
                    monitor = new cm_container_ps_data_stats_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_redis_stats")) {
                // "cm_redis_stats" builds the class imported from the redis package. The other
                // redis name, "cm_redis_rest_monitor", has its own branch further down.
                if (target instanceof Server) {
                    monitor = new cm_redis_stats((Server) target);
                } else {
                    monitor = new cm_redis_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_etcd_stats")) {
                // The name "cm_etcd_stats" maps to the class imported from the etcd package.
                if (target instanceof Server) {
                    monitor = new cm_etcd_stats((Server) target);
                } else {
                    monitor = new cm_etcd_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_jboss_stats")) {
                // "cm_jboss_stats" builds the class from the jboss.ga package. The three other
                // JBoss names in this chain build classes from jboss.eap instead.
                if (target instanceof Server) {
                    monitor = new cm_jboss_stats((Server) target);
                } else {
                    monitor = new cm_jboss_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_endeca_stats")) {
                // The class for "cm_endeca_stats" is imported from the
                // com.dorrerio.monitoring.apache package.
                if (target instanceof Server) {
                    monitor = new cm_endeca_stats((Server) target);
                } else {
                    monitor = new cm_endeca_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_multiline_accesslog_monitor")) {
                // The name "cm_multiline_accesslog_monitor" maps to the accesslog package. The
                // same package supplies the class for "cm_custom_access_log_stats".
                if (target instanceof Server) {
                    monitor = new cm_multiline_accesslog_monitor((Server) target);
                } else {
                    monitor = new cm_multiline_accesslog_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_containers_stats_ex")) {
                // This builds the kubernetes.monitor class for the "_ex" name. The plain
                // "cm_kubernetes_containers_stats" name is matched separately near the end of the
                // chain.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_containers_stats_ex((Server) target);
                } else {
                    monitor = new cm_kubernetes_containers_stats_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_nginx_monitor")) {
                // "cm_nginx_monitor" builds the class imported from the nginx package.
                if (target instanceof Server) {
                    monitor = new cm_nginx_monitor((Server) target);
                } else {
                    monitor = new cm_nginx_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_cassandra_stats")) {
                // The name "cm_cassandra_stats" maps to the class from the cassandra package.
                if (target instanceof Server) {
                    monitor = new cm_cassandra_stats((Server) target);
                } else {
                    monitor = new cm_cassandra_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_websphere_time")) {
                // "cm_websphere_time" builds the class from the websphere package. The Liberty
                // variant comes from websphere_liberty, in a later branch.
                if (target instanceof Server) {
                    monitor = new cm_websphere_time((Server) target);
                } else {
                    monitor = new cm_websphere_time((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_azkaban_job_stats")) {
                if (target instanceof Server) {
                    monitor = new cm_azkaban_job_stats((Server) target);
                } else {
                    monitor = new cm_azkaban_job_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_aws_service_monitor")) {
                // "cm_aws_service_monitor" builds the class from the aws_service package. ECS
                // containers and CloudWatch have their own names and branches.
                if (target instanceof Server) {
                    monitor = new cm_aws_service_monitor((Server) target);
                } else {
                    monitor = new cm_aws_service_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_hadoop_service_stats")) {
                // This builds the class from the hadoop.rest package. The JMX-based
                // "cm_hadoop_stats" comes from hadoop.jmx, a few branches later.
                if (target instanceof Server) {
                    monitor = new cm_hadoop_service_stats((Server) target);
                } else {
                    monitor = new cm_hadoop_service_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_vmesxi_stats")) {
                // The lowercase name "cm_vmesxi_stats" builds the class imported from the package
                // spelled VMESXI in upper case. The package spelling plays no part in name
                // matching.
                if (target instanceof Server) {
                    monitor = new cm_vmesxi_stats((Server) target);
                } else {
                    monitor = new cm_vmesxi_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_coherence_ex")) {
                // "cm_coherence_ex" maps to the class from the coherence package.
                if (target instanceof Server) {
                    monitor = new cm_coherence_ex((Server) target);
                } else {
                    monitor = new cm_coherence_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_gigaspace_db_stats")) {
                // "cm_gigaspace_db_stats" builds the class from the gigaspace_db package. The
                // near-identical "cm_gigaspaces_stats" is a different string and builds a
                // log_parser class further down.
                if (target instanceof Server) {
                    monitor = new cm_gigaspace_db_stats((Server) target);
                } else {
                    monitor = new cm_gigaspace_db_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_websphere_liberty_stats")) {
                // The name "cm_websphere_liberty_stats" maps to the class from the
                // websphere_liberty package.
                if (target instanceof Server) {
                    monitor = new cm_websphere_liberty_stats((Server) target);
                } else {
                    monitor = new cm_websphere_liberty_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apigee_stats")) {
                // "cm_apigee_stats" builds the class from the apigee package, which also supplies
                // the class for "cm_apigee_tx_stats".
                if (target instanceof Server) {
                    monitor = new cm_apigee_stats((Server) target);
                } else {
                    monitor = new cm_apigee_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_haproxy_stats")) {
                // The name "cm_haproxy_stats" maps to the class from the haproxy package.
                if (target instanceof Server) {
                    monitor = new cm_haproxy_stats((Server) target);
                } else {
                    monitor = new cm_haproxy_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_jboss7_as_stats")) {
                // "cm_jboss7_as_stats" builds the class from the jboss.eap package.
                if (target instanceof Server) {
                    monitor = new cm_jboss7_as_stats((Server) target);
                } else {
                    monitor = new cm_jboss7_as_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_jboss_eap_stats")) {
                // "cm_jboss_eap_stats" also comes from jboss.eap. Its name differs from
                // "cm_jboss_stats", so the two never shadow each other.
                if (target instanceof Server) {
                    monitor = new cm_jboss_eap_stats((Server) target);
                } else {
                    monitor = new cm_jboss_eap_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_mysql_stats")) {
                // The name "cm_mysql_stats" maps to the class from the db.mysql package.
                if (target instanceof Server) {
                    monitor = new cm_mysql_stats((Server) target);
                } else {
                    monitor = new cm_mysql_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_hadoop_stats")) {
                // "cm_hadoop_stats" builds the class from the hadoop.jmx package.
                if (target instanceof Server) {
                    monitor = new cm_hadoop_stats((Server) target);
                } else {
                    monitor = new cm_hadoop_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_java_gc_ex")) {
                // The name "cm_java_gc_ex" builds the class from java.gc_ex. It is distinct from
                // "cm_java_gc" and "cm_java_gc_jmx", each of which matches only its own full
                // string.
                if (target instanceof Server) {
                    monitor = new cm_java_gc_ex((Server) target);
                } else {
                    monitor = new cm_java_gc_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_windows_networkdelay_stats")) {
                // "cm_windows_networkdelay_stats" maps to the class from the windows.network_delay
                // package.
                if (target instanceof Server) {
                    monitor = new cm_windows_networkdelay_stats((Server) target);
                } else {
                    monitor = new cm_windows_networkdelay_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_open_api_stats_monitor")) {
                // The name "cm_open_api_stats_monitor" builds the class from the
                // open_api_rest_server_stats package.
                if (target instanceof Server) {
                    monitor = new cm_open_api_stats_monitor((Server) target);
                } else {
                    monitor = new cm_open_api_stats_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_ibm_cloudant_stats")) {
                // "cm_ibm_cloudant_stats" builds the class from the cloudant package.
                if (target instanceof Server) {
                    monitor = new cm_ibm_cloudant_stats((Server) target);
                } else {
                    monitor = new cm_ibm_cloudant_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_windows_cpu_load_info")) {
                // The name "cm_windows_cpu_load_info" maps to the class from the windows.cpu_load
                // package.
                if (target instanceof Server) {
                    monitor = new cm_windows_cpu_load_info((Server) target);
                } else {
                    monitor = new cm_windows_cpu_load_info((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_spring_boot_monitor")) {
                // "cm_spring_boot_monitor" builds the class from the spring_boot package.
                if (target instanceof Server) {
                    monitor = new cm_spring_boot_monitor((Server) target);
                } else {
                    monitor = new cm_spring_boot_monitor((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_fcc_app_stats")) {
                // The name "cm_fcc_app_stats" maps to the class from the custom.fcc_app package.
                if (target instanceof Server) {
                    monitor = new cm_fcc_app_stats((Server) target);
                } else {
                    monitor = new cm_fcc_app_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_oracle_awr_mon_ex")) {
                // "cm_oracle_awr_mon_ex" builds the class from the db.oracle_rac package. The
                // other Oracle names build classes from db.oracle and custom.oracle_atg_db.
                if (target instanceof Server) {
                    monitor = new cm_oracle_awr_mon_ex((Server) target);
                } else {
                    monitor = new cm_oracle_awr_mon_ex((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_weblogic_monitor")) {
                // The name "cm_weblogic_monitor" maps to the class from the weblogic package.
                if (target instanceof Server) {
                    monitor = new cm_weblogic_monitor((Server) target);
                } else {
                    monitor = new cm_weblogic_monitor((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_elastic_search_stats")) {
                // "cm_elastic_search_stats" builds a class from the elasticsearch package. That
                // package also supplies the generic Elasticsearch monitor, which has its own name.
                if (target instanceof Server) {
                    monitor = new cm_elastic_search_stats((Server) target);
                } else {
                    monitor = new cm_elastic_search_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_custom_access_log_stats")){
                // The name "cm_custom_access_log_stats" maps to the class from the accesslog
                // package.
                if (target instanceof Server) {
                    monitor = new cm_custom_access_log_stats((Server) target);
                } else {
                    monitor = new cm_custom_access_log_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_netforest_search_stats")){
                // "cm_netforest_search_stats" builds the class from the netforest package.
                if (target instanceof Server) {
                    monitor = new cm_netforest_search_stats((Server) target);
                } else {
                    monitor = new cm_netforest_search_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_azul_gc_ex")) {
                // The name "cm_azul_gc_ex" maps to the class from the java.gc_azul package.
                if (target instanceof Server) {
                    monitor = new cm_azul_gc_ex((Server) target);
                } else {
                    monitor = new cm_azul_gc_ex((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_spring_dm_stats")) {
                // "cm_spring_dm_stats" builds the class from the spring_dm package.
                if (target instanceof Server) {
                    monitor = new cm_spring_dm_stats((Server) target);
                } else {
                    monitor = new cm_spring_dm_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_java_gc")){
                // Only the exact string "cm_java_gc", in any case, reaches this branch.
                // "cm_java_gc_jmx" was already taken by the first branch, and "cm_java_gc_ex" by
                // an earlier one.
                if (target instanceof Server) {
                    monitor = new cm_java_gc((Server) target);
                } else {
                    monitor = new cm_java_gc((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_gigaspaces_stats")) {
                // The name "cm_gigaspaces_stats" builds a class from the log_parser package.
                if (target instanceof Server) {
                    monitor = new cm_gigaspaces_stats((Server) target);
                } else {
                    monitor = new cm_gigaspaces_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_netty_access_log_stats")) {
                // "cm_netty_access_log_stats" also builds a class from log_parser, as do the names
                // for the GKE access log and bloom reach stats.
                if (target instanceof Server) {
                    monitor = new cm_netty_access_log_stats((Server) target);
                } else {
                    monitor = new cm_netty_access_log_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_zookeeper_stats")) {
                // The name "cm_zookeeper_stats" maps to the class from the zookeeper package.
                if (target instanceof Server) {
                    monitor = new cm_zookeeper_stats((Server) target);
                } else {
                    monitor = new cm_zookeeper_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_async_server_stats")) {
                // "cm_async_server_stats" builds the class from the async_server package.
                if (target instanceof Server) {
                    monitor = new cm_async_server_stats((Server) target);
                } else {
                    monitor = new cm_async_server_stats((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_server_health_stats_v2")) {
                // Both server health names come from the server_health package. Because matching
                // uses the whole string, the order of this v2 branch and the plain branch below
                // does not affect which one is chosen.
                if (target instanceof Server) {
                    monitor = new cm_server_health_stats_v2((Server) target);
                } else {
                    monitor = new cm_server_health_stats_v2((MonitorExecutor) target);
                }
            } else if(name.equalsIgnoreCase("cm_server_health_stats")) {
                // The name "cm_server_health_stats", without a suffix, matches only here.
                if (target instanceof Server) {
                    monitor = new cm_server_health_stats((Server) target);
                } else {
                    monitor = new cm_server_health_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_ibm_mq_ex_stats_v2")) {
                // "cm_ibm_mq_ex_stats_v2" and the later "cm_ibm_mq_ex_stats" both build classes
                // from the ibm.mq package, but each matches only its own full name.
                if (target instanceof Server) {
                    monitor = new cm_ibm_mq_ex_stats_v2((Server) target);
                } else {
                    monitor = new cm_ibm_mq_ex_stats_v2((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_cloud_foundary_monitor")) {
                // The name "cm_cloud_foundary_monitor" builds the class from the
                // cloudFoundry.monitor package. The "_ex_stats" variant comes from
                // cloud_foundary_ex.
                if (target instanceof Server) {
                    monitor = new cm_cloud_foundary_monitor((Server) target);
                } else {
                    monitor = new cm_cloud_foundary_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_consul_mon")) {
                // "cm_consul_mon" builds the class from the consul package. The health variant
                // comes from consul_health.
                if (target instanceof Server) {
                    monitor = new cm_consul_mon((Server) target);
                } else {
                    monitor = new cm_consul_mon((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_gke_cbp_accesslog")) {
                // The name "cm_gke_cbp_accesslog" maps to the class from the log_parser package.
                if (target instanceof Server) {
                    monitor = new cm_gke_cbp_accesslog((Server) target);
                } else {
                    monitor = new cm_gke_cbp_accesslog((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_prometheus_monitor")) {
                // "cm_prometheus_monitor" builds the class from the prometheus package.
                if (target instanceof Server) {
                    monitor = new cm_prometheus_monitor((Server) target);
                } else {
                    monitor = new cm_prometheus_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("VaultMonitorAdaptor")) {
                // This name, unlike the cm_ names, is the simple class name itself. It still
                // matches case-insensitively, so "vaultmonitoradaptor" selects the class from the
                // vault package.
                if (target instanceof Server) {
                    monitor = new VaultMonitorAdaptor((Server) target);
                } else {
                    monitor = new VaultMonitorAdaptor((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_tibco_monitor_extended_stats")){
                // "cm_tibco_monitor_extended_stats" builds a class from the tibco package, which
                // also supplies the queue and topic monitors near the end of the chain.
                if (target instanceof Server) {
                    monitor = new cm_tibco_monitor_extended_stats((Server) target);
                } else {
                    monitor = new cm_tibco_monitor_extended_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_redis_rest_monitor")) {
                // The name "cm_redis_rest_monitor" maps to the second redis package class.
                if (target instanceof Server) {
                    monitor = new cm_redis_rest_monitor((Server) target);
                } else {
                    monitor = new cm_redis_rest_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apigee_tx_stats")) {
                // "cm_apigee_tx_stats" builds the second class from the apigee package.
                if (target instanceof Server) {
                    monitor = new cm_apigee_tx_stats((Server) target);
                } else {
                    monitor = new cm_apigee_tx_stats((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_akamai_tx_stats")) {
                // The name "cm_akamai_tx_stats" builds the class from the akamai package.
                // "cm_akamai_cp_stats" comes from akamaiEx, further down.
                if (target instanceof Server) {
                    monitor = new cm_akamai_tx_stats((Server) target);
                } else {
                    monitor = new cm_akamai_tx_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_alert_rest_stats")) {
                // "cm_alert_rest_stats" builds the class from the alert package.
                if (target instanceof Server) {
                    monitor = new cm_alert_rest_stats((Server) target);
                } else {
                    monitor = new cm_alert_rest_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_elastic_search_generic_monitor")) {
                // The name "cm_elastic_search_generic_monitor" maps to the second elasticsearch
                // package class.
                if (target instanceof Server) {
                    monitor = new cm_elastic_search_generic_monitor((Server) target);
                } else {
                    monitor = new cm_elastic_search_generic_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_jboss_as_jmx_stats")) {
                // "cm_jboss_as_jmx_stats" builds the third jboss.eap class in this chain.
                if (target instanceof Server) {
                    monitor = new cm_jboss_as_jmx_stats((Server) target);
                } else {
                    monitor = new cm_jboss_as_jmx_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_postgres_accesslog")) {
                // The name "cm_postgres_accesslog" builds the class from postgres.logs. The
                // database stats name uses the postgres package instead.
                if (target instanceof Server) {
                    monitor = new cm_postgres_accesslog((Server) target);
                } else {
                    monitor = new cm_postgres_accesslog((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_consul_health_stats")) {
                // "cm_consul_health_stats" maps to the class from the consul_health package.
                if (target instanceof Server) {
                    monitor = new cm_consul_health_stats((Server) target);
                } else {
                    monitor = new cm_consul_health_stats((MonitorExecutor) target);
                }
            }else if(name.equalsIgnoreCase("cm_generic_jmx_monitor")){
                // The name "cm_generic_jmx_monitor" builds the class from the genericJMX package.
                // "cm_java_jmx" builds a different class, from generic_mbean.
                if (target instanceof Server) {
                    monitor = new cm_generic_jmx_monitor((Server) target);
                } else {
                    monitor = new cm_generic_jmx_monitor((MonitorExecutor) target);
                }
            }else if (name.equalsIgnoreCase("cm_generic_rest_monitor_extended")) {
                // "cm_generic_rest_monitor_extended" builds the class from
                // genericRestMonitorExtended. Being a longer, distinct string, it never matches
                // the plain "cm_generic_rest_monitor" branch below.
                if (target instanceof Server) {
                    monitor = new cm_generic_rest_monitor_extended((Server) target);
                } else {
                    monitor = new cm_generic_rest_monitor_extended((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_cluster")) {
                // The name "cm_kubernetes_cluster" maps to the kubernetes_cluster package, which
                // also supplies the host network stats class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_cluster((Server) target);
                } else {
                    monitor = new cm_kubernetes_cluster((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_generic_rest_monitor")) {
                // "cm_generic_rest_monitor" builds the class from the genericRestMonitor package.
                if (target instanceof Server) {
                    monitor = new cm_generic_rest_monitor((Server) target);
                } else {
                    monitor = new cm_generic_rest_monitor((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_generic_nosql_db_monitor")) {
                // The name "cm_generic_nosql_db_monitor" builds the class from the db.nosql
                // package.
                if (target instanceof Server) {
                    monitor = new cm_generic_nosql_db_monitor((Server) target);
                } else {
                    monitor = new cm_generic_nosql_db_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kafka_lag_monitor")) {
                // "cm_kafka_lag_monitor" builds the class imported from the kafka package. It is
                // not the reflective kafka_v4 class, which is reached only through
                // "cm_kafka_consumer_lag_monitor".
                if (target instanceof Server) {
                    monitor = new cm_kafka_lag_monitor((Server) target);
                } else {
                    monitor = new cm_kafka_lag_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_amazon_cloudwatch_monitor")) {
                // The name "cm_amazon_cloudwatch_monitor" maps to the class from the
                // amazon_cloudwatch package.
                if (target instanceof Server) {
                    monitor = new cm_amazon_cloudwatch_monitor((Server) target);
                } else {
                    monitor = new cm_amazon_cloudwatch_monitor((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_akamai_cp_stats")) {
                // "cm_akamai_cp_stats" builds the class from the akamaiEx package.
                if (target instanceof Server) {
                    monitor = new cm_akamai_cp_stats((Server) target);
                } else {
                    monitor = new cm_akamai_cp_stats((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_ibm_datapower_monitor")) {
                // The name "cm_ibm_datapower_monitor" maps to the class from the ibm.datapower
                // package.
                if (target instanceof Server) {
                    monitor = new cm_ibm_datapower_monitor((Server) target);
                } else {
                    monitor = new cm_ibm_datapower_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_ps_data_ex_v3")) {
                // "cm_ps_data_ex_v3" builds the class from the process_data package. The suffix is
                // part of the name that must match.
                if (target instanceof Server) {
                    monitor = new cm_ps_data_ex_v3((Server) target);
                } else {
                    monitor = new cm_ps_data_ex_v3((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_generic_monitor")) {
                // The name "cm_generic_monitor" maps to the class from the generic_monitor
                // package. Longer names starting with this text, such as the generic REST ones, do
                // not match here.
                if (target instanceof Server) {
                    monitor = new cm_generic_monitor((Server) target);
                } else {
                    monitor = new cm_generic_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kafka_topic_msg_count_monitor")) {
                // "cm_kafka_topic_msg_count_monitor" builds the class from the kafka package.
                if (target instanceof Server) {
                    monitor = new cm_kafka_topic_msg_count_monitor((Server) target);
                } else {
                    monitor = new cm_kafka_topic_msg_count_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_db_monitor_stats")) {
                // The name "cm_db_monitor_stats" maps to the class from the db.monitors package.
                if (target instanceof Server) {
                    monitor = new cm_db_monitor_stats((Server) target);
                } else {
                    monitor = new cm_db_monitor_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_aws_ecs_container_stats")) {
                // "cm_aws_ecs_container_stats" builds the class from the aws_ecs package.
                if (target instanceof Server) {
                    monitor = new cm_aws_ecs_container_stats((Server) target);
                } else {
                    monitor = new cm_aws_ecs_container_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_statsd_monitor")) {
                // The name "cm_statsd_monitor" maps to the class from the statsd.monitor package.
                if (target instanceof Server) {
                    monitor = new cm_statsd_monitor((Server) target);
                } else {
                    monitor = new cm_statsd_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_azure_monitor")) {
                // "cm_azure_monitor" builds the class from the azure package.
                if (target instanceof Server) {
                    monitor = new cm_azure_monitor((Server) target);
                } else {
                    monitor = new cm_azure_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_gcp_extended_monitor")) {
                // The name "cm_gcp_extended_monitor" maps to the class from the gcp_extended
                // package.
                if (target instanceof Server) {
                    monitor = new cm_gcp_extended_monitor((Server) target);
                } else {
                    monitor = new cm_gcp_extended_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_ps_data")) {
                // "cm_kubernetes_ps_data" builds a class from the kubernetes.monitor package, the
                // source of most Kubernetes names in this chain.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_ps_data((Server) target);
                } else {
                    monitor = new cm_kubernetes_ps_data((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_new_relic_monitor")) {
                // The name "cm_new_relic_monitor" maps to the class from the newRelic package.
                if (target instanceof Server) {
                    monitor = new cm_new_relic_monitor((Server) target);
                } else {
                    monitor = new cm_new_relic_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_docker_stats")) {
                // "cm_kubernetes_docker_stats" builds another kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_docker_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_docker_stats((MonitorExecutor) target);
                }
            }  else if (name.equalsIgnoreCase("cm_apache_spark_rest_monitor")) {
                // The name "cm_apache_spark_rest_monitor" maps to the class from the apache_spark
                // package.
                if (target instanceof Server) {
                    monitor = new cm_apache_spark_rest_monitor((Server) target);
                } else {
                    monitor = new cm_apache_spark_rest_monitor((MonitorExecutor) target);
                }
            }  
             else if (name.equalsIgnoreCase("cm_generic_mongodb_monitor")) {
                // "cm_generic_mongodb_monitor" builds the class from db.generic.mongodb.
                // "cm_mongo_db_monitor_stats" comes from the mongodb package instead.
                if (target instanceof Server) {
                    monitor = new cm_generic_mongodb_monitor((Server) target);
                } else {
                    monitor = new cm_generic_mongodb_monitor((MonitorExecutor) target);
                }
            } 
            else if (name.equalsIgnoreCase("cm_dynatrace_monitor")) {
                // The name "cm_dynatrace_monitor" maps to the class from the dynatrace package.
                if (target instanceof Server) {
                    monitor = new cm_dynatrace_monitor((Server) target);
                } else {
                    monitor = new cm_dynatrace_monitor((MonitorExecutor) target);
                }
            } 
             else if (name.equalsIgnoreCase("cm_cloud_foundary_ex_stats")) {
                // "cm_cloud_foundary_ex_stats" builds the class from the cloud_foundary_ex
                // package.
                if (target instanceof Server) {
                    monitor = new cm_cloud_foundary_ex_stats((Server) target);
                } else {
                    monitor = new cm_cloud_foundary_ex_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_ibm_cloud_havoc_stats")) {
                // The name "cm_ibm_cloud_havoc_stats" maps to the class from the ibm_cloud_cf
                // package.
                if (target instanceof Server) {
                    monitor = new cm_ibm_cloud_havoc_stats((Server) target);
                } else {
                    monitor = new cm_ibm_cloud_havoc_stats((MonitorExecutor) target);
                }
            }
            else if (name.equalsIgnoreCase("cm_yarn_rest_monitor")) {
                // "cm_yarn_rest_monitor" builds the class from the yarn package.
                if (target instanceof Server) {
                    monitor = new cm_yarn_rest_monitor((Server) target);
                } else {
                    monitor = new cm_yarn_rest_monitor((MonitorExecutor) target);
                }
            } 
            else if (name.equalsIgnoreCase("cm_airflow_dag_monitor")) {
                // The name "cm_airflow_dag_monitor" maps to the class from the airflow package.
                if (target instanceof Server) {
                    monitor = new cm_airflow_dag_monitor((Server) target);
                } else {
                    monitor = new cm_airflow_dag_monitor((MonitorExecutor) target);
                }
            }
            else if (name.equalsIgnoreCase("cm_kubernetes_host_network_stats")) {
                // "cm_kubernetes_host_network_stats" builds a class from kubernetes_cluster, not
                // from kubernetes.monitor.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_host_network_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_host_network_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_snmp_monitor")) {
                // The name "cm_snmp_monitor" maps to the class from the snmp package.
                if (target instanceof Server) {
                    monitor = new cm_snmp_monitor((Server) target);
                } else {
                    monitor = new cm_snmp_monitor((MonitorExecutor) target);
                }
            } 
            else if (name.equalsIgnoreCase("cm_containerd_stats")) {
                // The lowercase "cm_containerd_stats" builds the class from the containerD
                // package.
                if (target instanceof Server) {
                    monitor = new cm_containerd_stats((Server) target);
                } else {
                    monitor = new cm_containerd_stats((MonitorExecutor) target);
                }
            }
            else if (name.equalsIgnoreCase("cm_tcp_states_count")) {
                // The name "cm_tcp_states_count" maps to the class from the network package.
                if (target instanceof Server) {
                    monitor = new cm_tcp_states_count((Server) target);
                } else {
                    monitor = new cm_tcp_states_count((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_snowflake_db")) {
                // "cm_snowflake_db" builds the class from the snowflake package.
                if (target instanceof Server) {
                    monitor = new cm_snowflake_db((Server) target);
                } else {
                    monitor = new cm_snowflake_db((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apache_flume_monitor")) {
                // The name "cm_apache_flume_monitor" maps to the class from the flume package.
                if (target instanceof Server) {
                    monitor = new cm_apache_flume_monitor((Server) target);
                } else {
                    monitor = new cm_apache_flume_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apache_mq_mon")) {
                // "cm_apache_mq_mon" builds the class from the apache_mq package.
                if (target instanceof Server) {
                    monitor = new cm_apache_mq_mon((Server) target);
                } else {
                    monitor = new cm_apache_mq_mon((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apache_nifi_stats")) {
                // The name "cm_apache_nifi_stats" maps to the class from the apache_nifi package.
                if (target instanceof Server) {
                    monitor = new cm_apache_nifi_stats((Server) target);
                } else {
                    monitor = new cm_apache_nifi_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apache_solr_browse_monitor")) {
                // "cm_apache_solr_browse_monitor" builds the class from the custom.solr package.
                // The other two Solr names use the apache_solr subpackages.
                if (target instanceof Server) {
                    monitor = new cm_apache_solr_browse_monitor((Server) target);
                } else {
                    monitor = new cm_apache_solr_browse_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apache_solr_mbean_stats")) {
                // The name "cm_apache_solr_mbean_stats" maps to the class from apache_solr.mbean.
                if (target instanceof Server) {
                    monitor = new cm_apache_solr_mbean_stats((Server) target);
                } else {
                    monitor = new cm_apache_solr_mbean_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apache_solr_stats")) {
                // "cm_apache_solr_stats" builds the class from apache_solr.rest. It matches only
                // this exact string, not the longer Solr names above.
                if (target instanceof Server) {
                    monitor = new cm_apache_solr_stats((Server) target);
                } else {
                    monitor = new cm_apache_solr_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_apache_tomcat_stats")) {
                // The name "cm_apache_tomcat_stats" maps to the class from the tomcat package.
                if (target instanceof Server) {
                    monitor = new cm_apache_tomcat_stats((Server) target);
                } else {
                    monitor = new cm_apache_tomcat_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_azkaban_jmx_monitor")) {
                // "cm_azkaban_jmx_monitor" builds the class from the azkaban_jmx package, separate
                // from the azkaban job stats class.
                if (target instanceof Server) {
                    monitor = new cm_azkaban_jmx_monitor((Server) target);
                } else {
                    monitor = new cm_azkaban_jmx_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_bloom_reach_stats")) {
                // The name "cm_bloom_reach_stats" maps to a class from the log_parser package.
                if (target instanceof Server) {
                    monitor = new cm_bloom_reach_stats((Server) target);
                } else {
                    monitor = new cm_bloom_reach_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_container_ps_data_stats")) {
                // "cm_container_ps_data_stats" builds the non-ex kubernetes.monitor class. Its
                // "_ex" counterpart was matched much earlier.
                if (target instanceof Server) {
                    monitor = new cm_container_ps_data_stats((Server) target);
                } else {
                    monitor = new cm_container_ps_data_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_couch_base_monitor")) {
                // The name "cm_couch_base_monitor" maps to the class from the couchbase package.
                if (target instanceof Server) {
                    monitor = new cm_couch_base_monitor((Server) target);
                } else {
                    monitor = new cm_couch_base_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_cpu_container_stats")) {
                // "cm_cpu_container_stats" builds a kubernetes.monitor class. The remote variant
                // comes from kubernetes.monitor.remote under a longer name.
                if (target instanceof Server) {
                    monitor = new cm_cpu_container_stats((Server) target);
                } else {
                    monitor = new cm_cpu_container_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_cpu_container_stats_ex")) {
                // The name "cm_cpu_container_stats_ex" maps to its own kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_cpu_container_stats_ex((Server) target);
                } else {
                    monitor = new cm_cpu_container_stats_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_ehcache_mon")) {
                // "cm_ehcache_mon" builds the class from the ehcache package.
                if (target instanceof Server) {
                    monitor = new cm_ehcache_mon((Server) target);
                } else {
                    monitor = new cm_ehcache_mon((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_generic_db_monitor")) {
                // The name "cm_generic_db_monitor" maps to the class from the db.generic package.
                if (target instanceof Server) {
                    monitor = new cm_generic_db_monitor((Server) target);
                } else {
                    monitor = new cm_generic_db_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_hazelcast_stats")) {
                // "cm_hazelcast_stats" builds the class from the hazelcast package.
                if (target instanceof Server) {
                    monitor = new cm_hazelcast_stats((Server) target);
                } else {
                    monitor = new cm_hazelcast_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_hikari_cp_monitor")) {
                // The name "cm_hikari_cp_monitor" maps to the class from the hikariCP package.
                if (target instanceof Server) {
                    monitor = new cm_hikari_cp_monitor((Server) target);
                } else {
                    monitor = new cm_hikari_cp_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_horizontal_pod_autoscalers")) {
                // "cm_horizontal_pod_autoscalers" builds a kubernetes.monitor class. The "_ex"
                // name that follows builds a different one.
                if (target instanceof Server) {
                    monitor = new cm_horizontal_pod_autoscalers((Server) target);
                } else {
                    monitor = new cm_horizontal_pod_autoscalers((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_horizontal_pod_autoscalers_ex")) {
                // The name "cm_horizontal_pod_autoscalers_ex" maps to its own kubernetes.monitor
                // class.
                if (target instanceof Server) {
                    monitor = new cm_horizontal_pod_autoscalers_ex((Server) target);
                } else {
                    monitor = new cm_horizontal_pod_autoscalers_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_ibm_db2_stats")) {
                // "cm_ibm_db2_stats" builds the class from the db.ibm package.
                if (target instanceof Server) {
                    monitor = new cm_ibm_db2_stats((Server) target);
                } else {
                    monitor = new cm_ibm_db2_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_ibm_mq_ex_stats")) {
                // The name "cm_ibm_mq_ex_stats" maps to the ibm.mq class without the v2 suffix.
                if (target instanceof Server) {
                    monitor = new cm_ibm_mq_ex_stats((Server) target);
                } else {
                    monitor = new cm_ibm_mq_ex_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_infinispan_monitor")) {
                // "cm_infinispan_monitor" builds the class from the infinispan package.
                if (target instanceof Server) {
                    monitor = new cm_infinispan_monitor((Server) target);
                } else {
                    monitor = new cm_infinispan_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_integration_point_thread_stats")) {
                // The name "cm_integration_point_thread_stats" maps to the class from the
                // nd_integration_thread package.
                if (target instanceof Server) {
                    monitor = new cm_integration_point_thread_stats((Server) target);
                } else {
                    monitor = new cm_integration_point_thread_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_java_jmx")) {
                // "cm_java_jmx" builds the class from the generic_mbean package.
                if (target instanceof Server) {
                    monitor = new cm_java_jmx((Server) target);
                } else {
                    monitor = new cm_java_jmx((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_jetty_server_stats")) {
                // The name "cm_jetty_server_stats" maps to the class from the jetty package.
                if (target instanceof Server) {
                    monitor = new cm_jetty_server_stats((Server) target);
                } else {
                    monitor = new cm_jetty_server_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_jira_monitor")) {
                // "cm_jira_monitor" builds the class from the jira package.
                if (target instanceof Server) {
                    monitor = new cm_jira_monitor((Server) target);
                } else {
                    monitor = new cm_jira_monitor((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_container_havoc_stats")) {
                // The name "cm_kubernetes_container_havoc_stats" maps to a kubernetes.monitor
                // class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_container_havoc_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_container_havoc_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_containers_stats")) {
                // "cm_kubernetes_containers_stats" builds the plain kubernetes.monitor class. Its
                // "_ex" variant was matched earlier.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_containers_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_containers_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_cron_job_stats")) {
                // The name "cm_kubernetes_cron_job_stats" maps to a kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_cron_job_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_cron_job_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_cron_job_stats_ex")) {
                // "cm_kubernetes_cron_job_stats_ex" builds its own kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_cron_job_stats_ex((Server) target);
                } else {
                    monitor = new cm_kubernetes_cron_job_stats_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_image_processor_mon")) {
                // The name "cm_kubernetes_image_processor_mon" maps to a kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_image_processor_mon((Server) target);
                } else {
                    monitor = new cm_kubernetes_image_processor_mon((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_node_stats")) {
                // "cm_kubernetes_node_stats" builds a kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_node_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_node_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_node_stats_ex")) {
                // The name "cm_kubernetes_node_stats_ex" maps to its own kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_node_stats_ex((Server) target);
                } else {
                    monitor = new cm_kubernetes_node_stats_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_overall_stats")) {
                // "cm_kubernetes_overall_stats" builds a kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_overall_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_overall_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_remote_cpu_container_stats")) {
                // The name "cm_kubernetes_remote_cpu_container_stats" builds the class from the
                // kubernetes.monitor.remote subpackage.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_remote_cpu_container_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_remote_cpu_container_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_stats")) {
                // "cm_kubernetes_stats" matches only this exact string. Longer Kubernetes names
                // never fall into it, because the comparison covers the whole string.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_stats((Server) target);
                } else {
                    monitor = new cm_kubernetes_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_kubernetes_stats_ex")) {
                // The name "cm_kubernetes_stats_ex" maps to its own kubernetes.monitor class.
                if (target instanceof Server) {
                    monitor = new cm_kubernetes_stats_ex((Server) target);
                } else {
                    monitor = new cm_kubernetes_stats_ex((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_mongo_db_monitor_stats")) {
                // "cm_mongo_db_monitor_stats" builds the class from the mongodb package.
                if (target instanceof Server) {
                    monitor = new cm_mongo_db_monitor_stats((Server) target);
                } else {
                    monitor = new cm_mongo_db_monitor_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_oracle_db_stats")) {
                // The name "cm_oracle_db_stats" maps to a class from the db.oracle package.
                if (target instanceof Server) {
                    monitor = new cm_oracle_db_stats((Server) target);
                } else {
                    monitor = new cm_oracle_db_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_oracle_pos_trx_stats")) {
                // "cm_oracle_pos_trx_stats" builds the second db.oracle class.
                if (target instanceof Server) {
                    monitor = new cm_oracle_pos_trx_stats((Server) target);
                } else {
                    monitor = new cm_oracle_pos_trx_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_oracledb_atg_batch_stats")) {
                // The name "cm_oracledb_atg_batch_stats" maps to a class from the
                // custom.oracle_atg_db package, as do the cart, channel and order names below.
                if (target instanceof Server) {
                    monitor = new cm_oracledb_atg_batch_stats((Server) target);
                } else {
                    monitor = new cm_oracledb_atg_batch_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_oracledb_atg_cart_stats")) {
                // "cm_oracledb_atg_cart_stats" builds a custom.oracle_atg_db class.
                if (target instanceof Server) {
                    monitor = new cm_oracledb_atg_cart_stats((Server) target);
                } else {
                    monitor = new cm_oracledb_atg_cart_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_oracledb_atg_channel_stats")) {
                // The name "cm_oracledb_atg_channel_stats" maps to a custom.oracle_atg_db class.
                if (target instanceof Server) {
                    monitor = new cm_oracledb_atg_channel_stats((Server) target);
                } else {
                    monitor = new cm_oracledb_atg_channel_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_oracledb_atg_order_stats")) {
                // "cm_oracledb_atg_order_stats" builds a custom.oracle_atg_db class.
                if (target instanceof Server) {
                    monitor = new cm_oracledb_atg_order_stats((Server) target);
                } else {
                    monitor = new cm_oracledb_atg_order_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_postgreSQL_db_stats")) {
                // The mixed-case literal "cm_postgreSQL_db_stats" still matches
                // "cm_postgresql_db_stats", because equalsIgnoreCase ignores case on both sides.
                // It builds the class from the postgres package.
                if (target instanceof Server) {
                    monitor = new cm_postgreSQL_db_stats((Server) target);
                } else {
                    monitor = new cm_postgreSQL_db_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_rabbit_mq_stats")) {
                // The name "cm_rabbit_mq_stats" maps to the class from the rabbit_mq package.
                if (target instanceof Server) {
                    monitor = new cm_rabbit_mq_stats((Server) target);
                } else {
                    monitor = new cm_rabbit_mq_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_tibco_queue_stats")) {
                // "cm_tibco_queue_stats" builds a class from the tibco package.
                if (target instanceof Server) {
                    monitor = new cm_tibco_queue_stats((Server) target);
                } else {
                    monitor = new cm_tibco_queue_stats((MonitorExecutor) target);
                }
            } else if (name.equalsIgnoreCase("cm_tibco_topic_stats")) {
                // The name "cm_tibco_topic_stats" is the last name checked. Any name still
                // unmatched after this falls out of the chain with monitor still null.
                if (target instanceof Server) {
                    monitor = new cm_tibco_topic_stats((Server) target);
                } else {
                    monitor = new cm_tibco_topic_stats((MonitorExecutor) target);
                }
            }

            // A null result here means no branch matched the name. A matched branch either assigns
            // a new instance or throws.
            return monitor;
        } catch (Exception e) {
            // The exception is rethrown as is, so callers see the original type and stack trace
            // from the constructor or reflective call.
            throw e;
        }    
    }
}
