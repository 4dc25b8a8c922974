package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.ArrayList;

/**
 * A URL in the graph of URL dependencies: its vector and the nodes of the URLs that depend on
 * it. The root node has no vector; its nodes are the URLs that depend on none.
 */
public class VectorNode
{
  private Vector vector;
  private ArrayList<VectorNode> nodePointerList = new ArrayList<VectorNode>();

  public Vector getVector()
  {
    return vector;
  }

  public ArrayList<VectorNode> getNodePointerList()
  {
    return nodePointerList;
  }

  public VectorNode()
  {
  }

  public VectorNode(Vector vector)
  {
    this.vector = vector;
  }

  @Override
  public String toString()
  {
    StringBuilder dependents = new StringBuilder();
    for (VectorNode node : nodePointerList)
      dependents.append(node.vector == null ? "root" : String.valueOf(node.vector.getUrlId())).append(" ");
    return "VectorNode [urlId=" + (vector == null ? "root" : String.valueOf(vector.getUrlId())) + ", dependents=[" + dependents.toString().trim() + "]]";
  }
}
