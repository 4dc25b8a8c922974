package com.dorrerio.commons.monitors.jmxmon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A JMX monitor as the start-monitor request describes it:
 * <pre>
 * &lt;Monitor monitorName="Memory" isEnabled="true"&gt;
 *   &lt;Mbeans&gt;
 *     &lt;Beans objectName="java.lang:type=GarbageCollector,name=*"&gt;
 *       &lt;Attribute name="CollectionCount" index="1"/&gt;
 *       &lt;Attribute name="CollectionTime" index="2"/&gt;
 *       &lt;Vectors type="dynamic" defString="{name}"/&gt;
 *     &lt;/Beans&gt;
 *   &lt;/Mbeans&gt;
 *   &lt;Vector merge="false" name=""/&gt;
 * &lt;/Monitor&gt;
 * </pre>
 * Each Beans names an MBean (an ObjectName pattern may match several); each Attribute is read
 * into the graph column of its index ("Attr.key" reads a key of a composite attribute). Vectors
 * names the vector of each matched MBean: fixed, defString is the name; dynamic, each {key} of
 * defString is replaced by that key property of the ObjectName. With Vector merge="true" all
 * values are sent as the one vector named by Vector's name.
 */
public class Monitor
{
  private String monitorName;
  private boolean isEnabled = true;
  private Mbeans mbeans = new Mbeans();
  private Vector vector = new Vector();

  public String getMonitorName() {
    return monitorName;
  }

  public void setMonitorName(String monitorName) {
    this.monitorName = monitorName;
  }

  public boolean getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public Mbeans getMbeans() {
    return mbeans;
  }

  public Vector getVector() {
    return vector;
  }

  @Override
  public String toString() {
    return "Monitor [monitorName=" + monitorName + ", isEnabled=" + isEnabled + ", mbeans=" + mbeans + ", vector=" + vector + "]";
  }

  public static class Mbeans
  {
    private List<Beans> beans = new ArrayList<Beans>();

    public List<Beans> getBeans() {
      return beans;
    }

    @Override
    public String toString() {
      return beans.toString();
    }

    public static class Beans
    {
      private String objectName;
      private List<Attribute> attribute = new ArrayList<Attribute>();
      private Vectors vectors;

      public String getObjectName() {
        return objectName;
      }

      public void setObjectName(String objectName) {
        this.objectName = objectName;
      }

      public List<Attribute> getAttribute() {
        return attribute;
      }

      public Vectors getVectors() {
        return vectors;
      }

      public void setVectors(Vectors vectors) {
        this.vectors = vectors;
      }

      @Override
      public String toString() {
        return "Beans [objectName=" + objectName + ", attribute=" + attribute + ", vectors=" + vectors + "]";
      }

      public static class Attribute
      {
        private String name;
        private int index;

        public Attribute(String name, int index) {
          this.name = name;
          this.index = index;
        }

        public String getName() {
          return name;
        }

        public int getIndex() {
          return index;
        }

        @Override
        public String toString() {
          return name + "(" + index + ")";
        }
      }

      public static class Vectors
      {
        private String type;
        private String defString;

        public Vectors(String type, String defString) {
          this.type = type;
          this.defString = defString;
        }

        public String getType() {
          return type;
        }

        public String getDefString() {
          return defString;
        }

        @Override
        public String toString() {
          return "Vectors [type=" + type + ", defString=" + defString + "]";
        }
      }
    }
  }

  public static class Vector
  {
    private boolean merge = false;
    private String name = "";

    public boolean getMerge() {
      return merge;
    }

    public void setMerge(boolean merge) {
      this.merge = merge;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return "Vector [merge=" + merge + ", name=" + name + "]";
    }
  }
}
