/*
 * Pairs an integer graph id with a double value, plus an optional data string and a processed flag
 * that starts false. compareTo orders graphs by ascending id, so sorting a list of them ignores
 * the value, and toString prints only the id and value.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

public class Graph implements Comparable<Graph>{

  private int graphId;
  private boolean processed = false;

  public boolean isProcessed()
  {
    return processed;
  }

  public void setProcessed(boolean processed)
  {
    this.processed = processed;
  }

  private double graphValue;
  private String data;

  public Graph(int graphId, double graphValue)
  {
    this.graphId = graphId;
    this.graphValue = graphValue;
  }

  public String getData()
  {
    return data;
  }

  public void setData(String data)
  {
    this.data = data;
  }

  public int getGraphId()
  {
    return graphId;
  }

  public void setGraphId(int graphId)
  {
    this.graphId = graphId;
  }

  public double getGraphValue()
  {
    return graphValue;
  }

  public void setGraphValue(double graphValue)
  {
    this.graphValue = graphValue;
  }

  @Override
  public String toString()
  {
    return "Graph [graphId=" + graphId + ", graphValue=" + graphValue + "]";
  }

  @Override
  public int compareTo(Graph o)
  {
    // Negative when this id is smaller; ids 3 and 7 give -4.
    return graphId - o.getGraphId();
  }
  
}
