/*
 * Checks the URL dependency configuration for cycles. In the same pass it links each VectorNode
 * into the nodePointerList of every URL it depends on, and places nodes with no dependencies under
 * the root node. getUrlExecutionOrderList then reads those links from the root to group
 * GenericRestService objects into levels, each running after its dependencies, so the links must
 * be built by isCyclicUrlConfig first. During the walk a visited map holds false for a node still
 * being expanded and true once all its dependencies are done. Meeting a dependency still marked
 * false means the walk has returned to a node on its own path, which is a cycle.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public abstract class GraphConversionUtility extends cm_http_monitor_ex {
 
  private String className = GraphConversionUtility.class.getSimpleName();
  
  /*
   * Check URL Dag Cycle or not
   */
  public boolean isCyclicUrlConfig(ArrayList<VectorNode> vectorsNodeTree, VectorNode rootVectorNode) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "isCyclicUrlConfig", "", "", "Method called.");
    // Passed down as the starting flag; the recursion reports a cycle only through its return
    // value.
    boolean cycle = false;
    HashMap<Integer, Boolean> urlIdIsVisitedMap = new HashMap<Integer, Boolean>();
    try {
      // Nodes already finished by an earlier recursive walk are skipped, so each node is expanded
      // once from this loop.
      for (VectorNode graphVectorNode : vectorsNodeTree) {
        //Verify this node is already visisted or not
        if(urlIdIsVisitedMap.get(graphVectorNode.getVector().getUrlId()) != null && urlIdIsVisitedMap.get(graphVectorNode.getVector().getUrlId())) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "isCyclicUrlConfig", "", "", "URL id = "+graphVectorNode.getVector().getUrlId()+" is already visted so checking for next node.");
          continue;
        }
        else if(createGraphAndDetectCycle(graphVectorNode, urlIdIsVisitedMap, rootVectorNode, vectorsNodeTree, cycle)) {
          //call createGraphAndDetectCycle fun for checking cycle
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "isCyclicUrlConfig", "", "", "Exception occur in Cyclic Url. Exception = ", e);
      // Rethrows as a plain Exception carrying the cause text, after logging the stack trace.
      throw new Exception("Exception occur in Cyclic Url. Exception = " + e);
    }
  }
  
  
  /*
   * Create Graph and detect cycle
   */
  public boolean createGraphAndDetectCycle(VectorNode graphVectorNode, HashMap<Integer, Boolean> urlIdIsVisitedMap, 
  VectorNode rootVectorNode, ArrayList<VectorNode> vectorsNodeTree, boolean cycle) {
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "createGraphAndDetectCycle", "", "", "Method called.");
    
    try {
      // Marks the node as in progress unless an earlier pass already recorded it.
      if(urlIdIsVisitedMap.get(graphVectorNode.getVector().getUrlId()) == null)
        urlIdIsVisitedMap.put(graphVectorNode.getVector().getUrlId(), false);

      if (graphVectorNode.getVector().getDepURLIds() != null && graphVectorNode.getVector().getDepURLIds().size() != 0) {
        for (Integer depUrlId : graphVectorNode.getVector().getDepURLIds()) {
          int depUrlIdInt = depUrlId;

          // A dependency already in the map is either finished (true), and this node is just
          // linked under it, or still being expanded (false), which closes a cycle. For A
          // depending on B and B on A, expanding A recurses into B, where B's dependency A is
          // still false.
          if (urlIdIsVisitedMap.get(depUrlId) != null) {
            for (VectorNode graphVectorSubNode : vectorsNodeTree) {
              if (graphVectorSubNode.getVector().getUrlId() == depUrlIdInt) {
                if (urlIdIsVisitedMap.get(depUrlId) == false) {
                  cmonLog.errorLog(className, "createGraphAndDetectCycle", "", "", "Cycle Detected for URL id = " + depUrlIdInt);
                  cycle = true;
                  logEvent("Critical", "Cyclic Dependency detected in Configutaion Json.");
                  break;
                }
                graphVectorSubNode.nodePointerList.add(graphVectorNode);
              }
            } //for close
            // Stops scanning further dependencies once a cycle is found; the node is still marked
            // finished below.
            if(cycle == true)
              break;
          } //if close
          else {
            // A dependency not seen yet is linked to, and expanded recursively if it has
            // dependencies of its own. A dependency with none is left for the outer loop, which
            // places it under the root. A dependency id matching no node adds no link.
            for (VectorNode graphVectorSubNode : vectorsNodeTree) {
              if (graphVectorSubNode.getVector().getUrlId() == depUrlIdInt) {
                graphVectorSubNode.nodePointerList.add(graphVectorNode);

                if (graphVectorSubNode.getVector().getDepURLIds() != null && graphVectorSubNode.getVector().getDepURLIds().size() != 0)
                  cycle = createGraphAndDetectCycle(graphVectorSubNode, urlIdIsVisitedMap, rootVectorNode, vectorsNodeTree, cycle);

                break;
              }
            } //for close
          } //else close
              
        } //for for depUrlIdList
      } 
      else {
        // A node with no dependencies can run first, so it hangs directly under the root.
        rootVectorNode.nodePointerList.add(graphVectorNode);
      }
      
      urlIdIsVisitedMap.put(graphVectorNode.getVector().getUrlId(), true);
      return cycle;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createGraphAndDetectCycle", "", "", "Exception occur while Exception = ", e);
    }
    // Any exception is logged and reported as a cycle, so the caller treats the configuration as
    // cyclic.
    return true;
  }


  /*
   * Get Url Execution order list
   */
  public void getUrlExecutionOrderList(VectorNode rootVectorNode, ArrayList<ArrayList<GenericRestService>> urlExeOrderList, cm_generic_rest_monitor_extended cmonGenericRestMonitor) throws Exception {
    
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getUrlExecutionOrderList", "", "", "Method called.");
    
    try {
      // Builds levels breadth-wise from the root, adding one list of services per level. If A has
      // no dependencies and B depends on A, the levels are [A] then [B]. A node linked under
      // several parents is listed once, in the level after its last parent.
      HashMap<VectorNode, Integer> incomingLinkMap = new HashMap<VectorNode, Integer>();
      // A node waits until all its parents have been processed. Its count of incoming links drops
      // once per parent reached, and it joins a level only when the count reaches zero.
      countIncomingLinks(rootVectorNode, incomingLinkMap);
      ArrayList<VectorNode> parentNodeList = new ArrayList<VectorNode>();
      //add the root node
      parentNodeList.add(rootVectorNode);
      
      while(true) {
        // The loop ends when a level adds no new nodes; the root itself is never emitted as a
        // service.
        if(parentNodeList == null || parentNodeList.size() == 0) {
          return;
        }
        
        ArrayList<GenericRestService> genericListService = new ArrayList<GenericRestService>();
        ArrayList<VectorNode> tempArrayList = new ArrayList<VectorNode>();
        for (VectorNode parentNode : parentNodeList) {
          ArrayList<VectorNode> list = parentNode.getNodePointerList();
          
          if(list == null)
            continue;
          
          for (VectorNode vecNode : list) {
            // merge with -1 returns the new remaining count; for a node under two parents it goes
            // 2, 1, 0, and the node is added only on the second decrement.
            int remainingLinks = incomingLinkMap.merge(vecNode, -1, Integer::sum);
            if (remainingLinks == 0) {
              tempArrayList.add(vecNode);
              genericListService.add(new GenericRestService(vecNode.getVector(), cmonGenericRestMonitor, cmonLog, cmonUtils));
            }
          }
        }
        parentNodeList.clear();
        
        // Levels are appended to the caller's list in order, and an empty level is not added.
        if(genericListService.size() != 0)
          urlExeOrderList.add(genericListService);
        parentNodeList.addAll(tempArrayList);
      } //while close
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getUrlExecutionOrderList", "", "", "Exception = ", e);
      // Wraps and rethrows after logging the stack trace.
      throw new Exception("Exception occur in Get Url Execution Order List. Exception = "+e);
    }
  }

  /*
   * Count the links pointing to each node reachable from the root
   */
  private void countIncomingLinks(VectorNode rootVectorNode, HashMap<VectorNode, Integer> incomingLinkMap) {
    // Breadth-first walk over a list that grows while it is indexed, so no separate queue is
    // needed.
    ArrayList<VectorNode> pendingList = new ArrayList<VectorNode>();
    pendingList.add(rootVectorNode);
    for (int i = 0; i < pendingList.size(); i++) {
      ArrayList<VectorNode> list = pendingList.get(i).getNodePointerList();
      if (list == null)
        continue;
      for (VectorNode vecNode : list) {
        // A node is queued only the first time it is seen, but every link to it is counted, so a
        // node under A and B ends with count 2.
        if (!incomingLinkMap.containsKey(vecNode))
          pendingList.add(vecNode);
        incomingLinkMap.merge(vecNode, 1, Integer::sum);
      }
    }
  }

}
