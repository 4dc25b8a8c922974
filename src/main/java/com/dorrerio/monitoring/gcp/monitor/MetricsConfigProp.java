/*
 * Holds the settings for one metrics URL: the URL, an alignment string, a component flag and the
 * list of ComponentGraph entries built from it. addGraph reads the align value in force at the
 * time of the call, so setAlign must come before addGraph for the graph to receive it. The
 * single-graph getters all read the first graph and throw IndexOutOfBoundsException if none has
 * been added.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class MetricsConfigProp
{

  private String url;
  private String align = null;
  private boolean isComponentURL=false;
  
  private ArrayList<ComponentGraph> componentGraphList=new ArrayList<ComponentGraph>();

  /**
   * Stores the flag, which setComponentURL can change later.
   */
  public MetricsConfigProp(boolean isComponent)
  {
    isComponentURL=isComponent;

    if(isComponentURL==true)
      new ArrayList<ComponentGraph>();
    else
      new ArrayList<ComponentGraph>(1);
  }
  
  /**
   * Each call appends one graph, and list order follows call order. The graph receives the current
   * align value, which is null unless setAlign ran earlier.
   */
  public void addGraph(String graphName_,int id_,int numDataSources_,int numGraphs_,boolean disableGraph_,boolean pickLastSample_,String type_)
  {
    ComponentGraph graphData=new ComponentGraph(graphName_, id_, numDataSources_, numGraphs_,disableGraph_, pickLastSample_, align,type_);
    componentGraphList.add(graphData);
  }
  
  public boolean isComponentURL()
  {
    return isComponentURL;
  }
  public void setComponentURL(boolean isComponentURL)
  {
    this.isComponentURL=isComponentURL;
  }

  public JSONObject getGrapMetaJSON()
  {
    return componentGraphList.get(0).getJSON();
  }
  
  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url_)
  {
    url = url_;
  }

  public String getAlign()
  {
    return align;
  }

  public void setAlign(String align_)
  {
    align = align_;
  }

  public boolean isDisableGraph()
  {
    return componentGraphList.get(0).getDisableGraph();
  }

  public boolean isPickLastSample()
  {
    return componentGraphList.get(0).isPickLastSample();
  }

  /**
   * Returns the live list, not a copy, so changes the caller makes show up here.
   */
  public ArrayList<ComponentGraph> getAllGraphMetaDataList()
  {
    return componentGraphList;
  }

  public int getId()
  {
    return componentGraphList.get(0).getId();
  }

  public String getGraphName()
  {
    return componentGraphList.get(0).getGraphName();
  }
  
  
}
