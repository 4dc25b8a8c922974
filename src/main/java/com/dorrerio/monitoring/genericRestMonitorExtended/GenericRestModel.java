package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one vector: its name and the graphs read for it, each with its graph id.
 */
public class GenericRestModel
{
  private String vectorName;
  private List<Graph> graphList = new ArrayList<Graph>();

  public String getVectorName()
  {
    return vectorName;
  }

  public void setVectorName(String vectorName)
  {
    this.vectorName = vectorName;
  }

  public List<Graph> getGraphList()
  {
    return graphList;
  }

  public void setGraphList(List<Graph> graphList)
  {
    this.graphList = graphList;
  }

  public void addGraph(Graph graph)
  {
    graphList.add(graph);
  }

  @Override
  public String toString()
  {
    return "GenericRestModel [vectorName=" + vectorName + ", graphList=" + graphList + "]";
  }
}
