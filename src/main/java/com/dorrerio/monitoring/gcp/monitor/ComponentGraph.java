/*
 * Holds the settings of one graph: its id, its multiply and divide factors, a disable flag, a
 * last-sample flag, an aligner and an align period. getJSON serializes them under a
 * "graphMetaData" key. DataModel reads getId from these objects to place NaN placeholders for
 * graph ids that have no value.
 */
package com.dorrerio.monitoring.gcp.monitor;

import org.json.simple.JSONObject;

class ComponentGraph {

  private String graphName;
  private int id;
  /**
   * The defaults of 1 never last, because the only constructor overwrites both factors.
   */
  private int  multiplyBy = 1;//default 1
  private int divideBy = 1;//default 1
  private boolean disableGraph = false;
  private boolean pickLastSample = false;
  private String aliner;
  private String alignPeriod;

  public ComponentGraph(String graphName, int id, int multiplyBy, int divideBy, boolean disableGraph, boolean pickLastSample, String aliner, String alignPeriod) {
    super();
    this.graphName = graphName;
    this.id = id;
    this.multiplyBy = multiplyBy;
    this.divideBy = divideBy;
    this.disableGraph = disableGraph;
    this.pickLastSample = pickLastSample;
    this.aliner = aliner;
    this.alignPeriod = alignPeriod;
  }
  
  /**
   * Genearate JSONObject which wraps the graph metadata under "graphMetaData"
   * JSONObject json = {"graphMetaData":{"id":..,"multiplyBY":..,"divideBy":..,"disableGraph":..,"pickLastSample":..,"aliner":..,"alignPeriod":..}}
   */
  public JSONObject getJSON() {
    
    // graphName is left out of the JSON; only the id identifies the graph there.
    JSONObject jsonObject= new JSONObject();
    jsonObject.put("id", id);
    // The key is spelled "multiplyBY" with a capital Y, and readers of this JSON must use that
    // exact spelling.
    jsonObject.put("multiplyBY", multiplyBy);
    jsonObject.put("divideBy", divideBy);
    jsonObject.put("disableGraph", disableGraph);
    jsonObject.put("pickLastSample", pickLastSample);
    jsonObject.put("aliner", aliner);
    jsonObject.put("alignPeriod", alignPeriod);
    
    JSONObject json = new JSONObject();
    // The wrapper object has exactly one key, so callers reach the fields through
    // json.get("graphMetaData").
    json.put("graphMetaData", jsonObject);
    
    return json;
  }

  public void setGraphName(String graphName) {
    this.graphName = graphName;
  }

  public int getId() {
    return id;
  }

  public String getGraphName() {
    return graphName;
  }

  public void setId(int id) {
    this.id = id;
  }
  
  /**
   * The getter and setter for multiplyBy are named getmultiply and setmultiply, not after the
   * field.
   */
  public int getmultiply() {
    return multiplyBy;
  }

  public void setmultiply(int multiply) {
    this.multiplyBy = multiply;
  }

  public int getDivideBy() {
    return divideBy;
  }

  public void setDivideBy(int divideBy) {
    this.divideBy = divideBy;
  }

  public boolean getDisableGraph() {
    return disableGraph;
  }

  public void setDisableGraph(boolean disableGraph) {
    this.disableGraph = disableGraph;
  }

  /**
   * Getter method for pickLastSample.
   */
  public boolean isPickLastSample() {
    return pickLastSample;
  }

  /**
   * Getter method for aliner.
   * @return String
   */
  public String getAliner() {
    return aliner;
  }

  /**
   * Getter method for alignPeriod.
   * @return String
   */
  public String getAlignPeriod() {
    return alignPeriod;
  }

  public void setAlignPeriod(String alignPeriod) {
    this.alignPeriod = alignPeriod;
  }



}
