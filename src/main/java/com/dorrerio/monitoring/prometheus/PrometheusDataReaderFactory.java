/*
 * Lazily created singleton that picks a PrometheusDataReader subclass from the exporter type name,
 * matching names without regard to case. The three summary types share one reader,
 * ApplicationHealth and KubernetesNode have their own, and every other type, including an unknown
 * one, gets the extended exporters reader. Each call returns a new reader instance.
 */
package com.dorrerio.monitoring.prometheus;

import java.io.Serializable;

public class PrometheusDataReaderFactory implements Serializable {
  
  private static final long serialVersionUID = -8670351253589061286L;
  
  private static PrometheusDataReaderFactory dataReaderFactory = null;
  
  private PrometheusDataReaderFactory() {
  }
  
  /**
   * The instance is created on the first call under the class lock, and the second null check
   * stops two threads that passed the first check from each creating one.
   */
  public static PrometheusDataReaderFactory getDataReaderFactory() {
      if (dataReaderFactory == null)
      {
        synchronized (PrometheusDataReaderFactory.class)
        {  
          if (dataReaderFactory == null)
            dataReaderFactory = new PrometheusDataReaderFactory();
        }  
      }
      return dataReaderFactory;
  }
  
  //Keeps the singleton on deserialization
  protected Object readResolve()
  {
    // Deserialization returns the shared instance instead of a second copy of the factory.
    return getDataReaderFactory();
  }
  
  public PrometheusDataReader getDataReader(String exporterType) {
    // This set of type names must stay in line with the check in PrometheusDataReader.initialize,
    // which skips the configuration file for the same three types.
    if ((exporterType.equalsIgnoreCase("OverallSummary")) 
                || (exporterType.equalsIgnoreCase("NamespaceSummary")) || (exporterType.equalsIgnoreCase("KubernetesPodDeployment")))
      return new PrometheusKubernetesSummaryReader();
     
    if(exporterType.equalsIgnoreCase("ApplicationHealth"))
      return new PrometheusAppHealthReader();
   
    if(exporterType.equalsIgnoreCase("KubernetesNode"))
      return new PrometheusKubeNodeDataReader();
    
    // The fallback reader needs a metric configuration file, because initialize parses one for
    // this type.
    return new PrometheusExtendedExportersDataReader();
  }
}
