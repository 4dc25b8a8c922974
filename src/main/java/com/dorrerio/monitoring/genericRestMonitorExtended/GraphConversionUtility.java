package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each VectorNode's pointer list holds the nodes that depend on it. A root node's pointer list
 * holds the nodes with no dependencies, which form the first batch.
 */
public abstract class GraphConversionUtility extends cm_http_monitor_ex
{
  private String className = "GraphConversionUtility";

  /**
   * This method do two things. First populate nodePointerList of each node of vector list.
   * After that it check the cyclicity if urls are dependent on more than one url and more than one url are dependent
   * on one url.
   * This method use some algorithm of graph .
   * 
   * @param vectorList
   * @param node
   * @return cyclicity detected or not
   */
  public boolean isCyclicUrlConfig(ArrayList<VectorNode> vectorList, VectorNode node)
  {
    cmonLog.debugLogAlways(className, "isCyclicUrlConfig", "", "", "Method called.");
    boolean isCycle = false;
    // Three states per URL id: absent means not reached yet, false means on the current recursion
    // path, and true means finished.
    HashMap<Integer, Boolean> visitedVertexId = new HashMap<Integer, Boolean>();

    try
    {
      for (VectorNode vectorNode : vectorList)
      {
        // Finished nodes were already wired up by an earlier walk, so a second walk from them
        // would add duplicate pointers.
        if (visitedVertexId.get(vectorNode.getVector().getUrlId()) != null)
        {
          if (visitedVertexId.get(vectorNode.getVector().getUrlId()) == true)
          {
            cmonLog.debugLog(className, "isCyclicUrlConfig", "", "",
                             "URL id = " + vectorNode.getVector().getUrlId() + " is already visted so checking for next node.");
            continue;
          }
        }

        if (createGraphAndDetectCycle(vectorNode, visitedVertexId, node, vectorList, isCycle))
          return true;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "isCyclicUrlConfig", "", "", "Exception occured = ", e);
      // A failure while building is reported as a cycle, so the caller treats the configuration as
      // unusable.
      return true;
    }
    return false;
  }

  /**
   * Depth-first walk from one node. Returns true when it meets a dependency still on the current
   * path, e.g. 1 depends on 2 and 2 depends on 1.
   */
  public boolean createGraphAndDetectCycle(VectorNode vectorNode, HashMap<Integer, Boolean> visitedVertexId, VectorNode rootNode,
                                           ArrayList<VectorNode> vectorList, boolean isCycle)
  {
    cmonLog.debugLog(className, "createGraphAndDetectCycle", "", "", "Method called.");
    ArrayList<Integer> dependentURlIdList;

    try
    {
      if (visitedVertexId.get(vectorNode.getVector().getUrlId()) == null)
      {
        // Marked in progress before its dependencies are followed, so a path leading back here is
        // seen as a cycle.
        visitedVertexId.put(vectorNode.getVector().getUrlId(), false);
      }

      dependentURlIdList = vectorNode.getVector().getDepURLIds();

      if (vectorNode.getVector().getDepURLIds() == null || vectorNode.getVector().getDepURLIds().size() == 0)
      {
        rootNode.getNodePointerList().add(vectorNode);
      }
      else
      {
        for (Integer childNodeId : dependentURlIdList)
        {
          if (visitedVertexId.get(childNodeId) != null)
          {
            for (VectorNode cntNode : vectorList)
            {

              if (cntNode.getVector().getUrlId() == childNodeId)
              {
                // False means this dependency is an ancestor on the current path.
                if (visitedVertexId.get(childNodeId) == false)
                {
                  cmonLog.errorLog(className, "createGraphAndDetectCycle", "", "", "Cycle Detected for URL id = " + childNodeId);
                  isCycle = true;
                  break;
                }

                // A finished dependency only gets this node added as a dependent; it is not walked
                // again.
                cntNode.getNodePointerList().add(vectorNode);
              }
            }
            if (isCycle)
              break;
          }
          else
          {
            for (VectorNode cntNode : vectorList)
            {
              if (cntNode.getVector().getUrlId() == childNodeId)
              {
                cntNode.getNodePointerList().add(vectorNode);
                // A dependency with no dependencies of its own is not followed here; the outer
                // loop later reaches it and attaches it to the root.
                if (cntNode.getVector().getDepURLIds() != null && cntNode.getVector().getDepURLIds().size() != 0)
                {
                  isCycle =
                            createGraphAndDetectCycle(cntNode, visitedVertexId, rootNode, vectorList, isCycle);

                }
                break;
              }
            }
          }
        }
      }

      // Marked finished only after every dependency has been handled.
      visitedVertexId.put(vectorNode.getVector().getUrlId(), true);
      return isCycle;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "createGraphAndDetectCycle", "", "", "Exception occur while Exception = ", e);
      return true;
    }
  }

  /**
   * This method generate list of url service which order have to followed to fecth the response.
   * In this method we traverse the graph created by vector node and put all the url service of a particular level in
   * one iteration and that is put into Arraylist.
   * This method uses Breath first traversal algorithm of graph to create result.
   * 
   * @param node
   * @param vectorUrlExecutionOrderList
   * @param monitor 
   */
  public void getUrlExecutionOrderList(VectorNode node, ArrayList<ArrayList<GenericRestService>> vectorUrlExecutionOrderList, cm_generic_rest_monitor_extended monitor)
  {
    cmonLog.debugLog(className, "getUrlExecutionOrderList", "", "", "Method called.");

    try
    {


      // The loop ends only when a level has no dependents, so the pointer graph must be acyclic,
      // i.e. isCyclicUrlConfig returned false.
      // A node linked under several dependencies is listed once, in the level after its last
      // dependency.
      HashMap<VectorNode, Integer> incomingLinkMap = new HashMap<VectorNode, Integer>();
      countIncomingLinks(node, incomingLinkMap);
      ArrayList<VectorNode> nodeList = new ArrayList<VectorNode>();

      nodeList.add(node);

      while (nodeList != null && nodeList.size() != 0)
      {

        ArrayList<GenericRestService> serviceList = new ArrayList<GenericRestService>();
        ArrayList<VectorNode> tempNodeList = new ArrayList<VectorNode>();

        for (VectorNode cntNode : nodeList)
        {
          // The start node contributes no service itself; the first batch is its direct
          // dependents.
          ArrayList<VectorNode> tmpNodelist = cntNode.getNodePointerList();

          if (tmpNodelist == null)
            continue;

          for (VectorNode innerVectorNode : tmpNodelist)
          {
            int remainingLinks = incomingLinkMap.merge(innerVectorNode, -1, Integer::sum);
            if (remainingLinks != 0)
              continue;
            tempNodeList.add(innerVectorNode);
            GenericRestService genericRestService = new GenericRestService(innerVectorNode.getVector(), monitor, cmonLog, cmonUtils);
            serviceList.add(genericRestService);
          }
        }

        nodeList.clear();

        // The final pass finds no dependents, and no empty batch is added for it.
        if (serviceList.size() != 0)
          vectorUrlExecutionOrderList.add(serviceList);

        nodeList.addAll(tempNodeList);
      }
    }
    catch (Exception e)
    {
      // On failure, the batches collected so far stay in the list.
      cmonLog.stackTraceLog(className, "getUrlExecutionOrderList", "", "", "Exception = ", e);
    }
  }

  /**
   * Counts the links pointing to each node reachable from the given node.
   */
  private void countIncomingLinks(VectorNode node, HashMap<VectorNode, Integer> incomingLinkMap)
  {
    ArrayList<VectorNode> pendingList = new ArrayList<VectorNode>();
    pendingList.add(node);
    for (int i = 0; i < pendingList.size(); i++)
    {
      ArrayList<VectorNode> tmpNodelist = pendingList.get(i).getNodePointerList();
      if (tmpNodelist == null)
        continue;
      for (VectorNode innerVectorNode : tmpNodelist)
      {
        if (!incomingLinkMap.containsKey(innerVectorNode))
          pendingList.add(innerVectorNode);
        incomingLinkMap.merge(innerVectorNode, 1, Integer::sum);
      }
    }
  }
}
