/*
 * Hands out one shared factory instance and, on each call, a new parser chosen by product name.
 */
package com.dorrerio.monitoring.gcp_generic;

/**
 * This factory class is used for Creating Monitor Object.
 *
 */
public class GCPMonitorFactory {

  private static String COMPUTE_ENGINE  = "compute_engine"; 
  private static String GKE_CONTAINER = "gke_container";
  private static String GCP_PUBSUB = "pubsub";
  private static String GCP_STORAGE = "gcp_storage";
  
  /**
   * Declared volatile so that the double-checked locking in getGenericFactory publishes a fully
   * built instance to other threads.
   */
  private static volatile GCPMonitorFactory gcpFactory = null;

  /**
   * private constructor, the single instance is obtained through getGenericFactory()
   */
  private GCPMonitorFactory() {

  }

  public static GCPMonitorFactory getGenericFactory() {

    if(gcpFactory == null) {

      synchronized(GCPMonitorFactory.class) {

        if(gcpFactory == null) {

          gcpFactory = new GCPMonitorFactory();
        }
      }
    }
    return gcpFactory;
  }

  /**
   * Matches the product name without regard to case, e.g. "Compute_Engine" yields a
   * GCPComputeEngineDataParser. An unknown name returns null, and a null name throws
   * NullPointerException.
   */
  public GenericGCPDataGenerator getDataGenerator(String productName) {

    // Compute Engine is selected
    if(productName.equalsIgnoreCase(COMPUTE_ENGINE)) {

      return new GCPComputeEngineDataParser();
    }
    if(productName.equalsIgnoreCase(GCP_PUBSUB)) {

      return new GCPPubSubDataParser();
    }
    if(productName.equalsIgnoreCase(GCP_STORAGE)) {

      return new GCPStorageDataParser();
    }
    if(productName.equalsIgnoreCase(GKE_CONTAINER)) {

      return new GCPContainerDataParser();
    }
    return null;
  }
}
