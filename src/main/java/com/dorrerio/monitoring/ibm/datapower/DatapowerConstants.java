/*
 * Element and attribute names that configXmlParser looks up in the monitor configuration XML; the
 * parser gets them by implementing this interface.
 */
package com.dorrerio.monitoring.ibm.datapower;

public interface DatapowerConstants
{

  // for parsing rules
  public static final String MONITORGROUP = "Group";
  public static final String MONITORTYPE = "type";
  public static final String VECTOR = "vector";
  public static final String VECTOR_NAME = "vectorName";
  public static final String ATTRIBUTE = "Attribute";
  /**
   * An XML attribute, not an element, read from both Group and Attribute elements.
   */
  public static final String GRAPH_NAME ="value";
  public static final String REQUEST_BODY_PATH ="Body-File-path";
  public static final String GRAPH_ID = "graph-id";
  public static final String MULTIPLYBY = "MultiplyBy";
  public static final String DIVIDEBY = "DivideBy";
  

}
