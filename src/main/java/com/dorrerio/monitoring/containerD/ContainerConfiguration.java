/*
 * Holds the user-chosen containerd subjects, tags and metrics from the config section as lists of
 * ContainerInfo, plus one table entry kept in contInfo. Setters replace a whole list, take
 * ArrayList while getters return List, and return the stored list itself, not a copy.
 */
package com.dorrerio.monitoring.containerD;

import java.util.ArrayList;
import java.util.List;

//This is the configuration format to use metric and other informations from config file
//These classes are used for specifying the configurations for metrics to consider by user
//from cmon config containerd information section
//
//from that this configuration is constructed
//getting subjects/tags

public class ContainerConfiguration {

  private List<ContainerInfo> subjects = new ArrayList<ContainerInfo>();
  private List<ContainerInfo> tags = new ArrayList<ContainerInfo>();
  private List<ContainerInfo> metrics = new ArrayList<ContainerInfo>();
  /**
   * Exposed through getTable and setTable.
   */
  private ContainerInfo contInfo = new ContainerInfo();

  public List<ContainerInfo> getSubjects() {
    return subjects;
  }

  public void setSubjects(ArrayList<ContainerInfo> subjects) {
    this.subjects = subjects;
  }

  public List<ContainerInfo> getTags() {
    return tags;
  }

  public void setTags(ArrayList<ContainerInfo> tags) {
    this.tags = tags;
  }

  public List<ContainerInfo> getMetrics() {
    return metrics;
  }

  public void setMetrics(ArrayList<ContainerInfo> metrics) {
    this.metrics = metrics;
  }

  public ContainerInfo getTable() {
    return contInfo;
  }

  public void setTable(ContainerInfo contInfo) {
    this.contInfo = contInfo;
  }

  /**
   * Inner, not static, class: each instance needs an enclosing ContainerConfiguration, e.g.
   * config.new ContainerInfo().
   */
  public class ContainerInfo {
    private String key;
    private String defValue;
    private String tags;
    /**
     * Defaults when a setter is never called: type 1, id 0 and divideBy 0.
     */
    private int type = 1;
    private int id = 0;
    private long divideBy = 0;

    public String getKey() {
      return this.key;
    }

    public void setKey(String key) {
      this.key = key;
    }

    public String getDefaultValue() {
      return this.defValue;
    }

    public void setDefaultValue(String defValue) {
      this.defValue = defValue;
    }

    public String getTags() {
      return this.tags;
    }

    public void setTags(String tags) {
      this.tags = tags;
    }
    
    public int getType() {
      return type;
    }
    
    public void setType(int type) {
      this.type = type;
    }
    
    public int getId() {
      return id;
    }
    
    public void setId(int id) {
      this.id = id;
    }
    
    public long getDivideBy() {
      return divideBy;
      
    }
    public void setDivideBy(long divideBy) {
      this.divideBy = divideBy;
    }
    
  }

}
