/*
 * Holds five nullable strings describing one component (name, region, zone, namespace and node).
 * Every field starts as null and changes only through its setter, which stores the value without
 * any check.
 */
package com.dorrerio.monitoring.kubernetes.events;

public class KubeComponent 
{
  private String compName = null;
  private String compRegion = null;
  private String compZone = null;

  private String nameSpace = null;
  private String nodeName = null;

  /**
   * Prints all five fields in a fixed order: name, region, zone, namespace, node. A field that is
   * unset appears as the text null.
   */
  public String toString ()
  {
    return "KubeComponent [compName=" + compName + ", compRegion=" + compRegion
           + ", compZone=" + compZone + ", nameSpace=" + nameSpace
           + ", nodeName=" + nodeName + "]";
  }

  public String getNameSpace ()
  {
    return nameSpace;
  }

  public void setNameSpace (String nameSpace)
  {
    this.nameSpace = nameSpace;
  }

  public String getNodeName ()
  {
    return nodeName;
  }

  public void setNodeName (String nodeName)
  {
    this.nodeName = nodeName;
  }

  public String getCompName ()
  {
    return compName;
  }

  public void setCompName (String compName)
  {
    this.compName = compName;
  }

  public String getCompRegion ()
  {
    return compRegion;
  }

  public void setCompRegion (String compRegion)
  {
    this.compRegion = compRegion;
  }

  public String getCompZone ()
  {
    return compZone;
  }

  public void setCompZone (String compZone)
  {
    this.compZone = compZone;
  }
}
