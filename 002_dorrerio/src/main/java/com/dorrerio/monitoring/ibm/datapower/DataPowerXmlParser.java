/*
 * Reads a monitor configuration XML into shared settings and a list of metric definitions, then
 * turns each statistics response XML into one space-separated value line per vector key.
 * configXmlParser must run first: it stores the request body path and monitor type in the
 * DatapowerConfigProperty, collects the vector tag names, and builds one DatapowerDTO per
 * Attribute element. parseRespXmlAndSetData then reads every element named by the configured stats
 * type, keys it by the texts of its vector tags and scales each configured attribute. The results
 * fill vectorDataMap, which DatapowerReader clears before each parse and reads afterwards. Both
 * methods report failure by returning false rather than throwing.
 */
package com.dorrerio.monitoring.ibm.datapower;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import monitor.common.CmonLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DataPowerXmlParser implements DatapowerConstants
{

  private String className = "DataPowerXmlParser";
  private CmonLog cmonLog;
  private DatapowerConfigProperty dataPowerConfigProperty;
  /**
   * Static, so the last Group parsed by any instance wins; its value is copied into the config
   * property, which is what the reader uses.
   */
  private static String  urlBodyFilePath;
  private static String monitorGroupName;
  /**
   * Tag names from each vector element's vectorName child, in document order; their texts in a
   * response row, joined by '>', form the row key. Entries accumulate across calls because nothing
   * here resets the list.
   */
  private List<String> vectorList= new ArrayList<String>();
  /**
   * One definition per Attribute element, rebuilt on every configXmlParser call.
   */
  private List<DatapowerDTO> dataPowerobjModelList = null;
  /**
   * Maps a row key to its scaled values; a later row with an equal key overwrites the earlier one.
   */
  private Map<String,String> vectorDataMap = new HashMap<String,String>();
  
  private cm_ibm_datapower_monitor ibm_datapower;


  public Map<String, String> getVectorDataMap()
  {
    return vectorDataMap;
  }

  public void setVectorDataMap(Map<String, String> vectorDataMap)
  {
    this.vectorDataMap = vectorDataMap;
  }

  public DataPowerXmlParser(CmonLog cmonLog, DatapowerConfigProperty dataPowerConfigProperty, cm_ibm_datapower_monitor ibm_datapower)
  {

    this.cmonLog = cmonLog;
    this.dataPowerConfigProperty = dataPowerConfigProperty;
    this.ibm_datapower = ibm_datapower;
  }

  // Factory that does not resolve external entities or load external DTDs
  private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory;
  }

  /**
   * Parses the configuration at phaseName, which DocumentBuilder.parse treats as a URI. A missing
   * child tag makes item(0) return null, and non-numeric graph-id or DivideBy text makes parsing
   * throw; both reach the last catch, which logs a Critical event and returns false, as parse and
   * read errors do.
   */
  public boolean configXmlParser(String phaseName)
  {
    if(cmonLog.debugLevel > 2) 
      cmonLog.debugLog(className, "configXmlParser", "", "", "Method Called");
    Element element = null;
    Node node = null;

    DatapowerDTO  objModel = null;
    dataPowerobjModelList = new ArrayList<DatapowerDTO>();
    try {
      Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(phaseName);
      // Check if xml has child, if has child perform other operation
      if(doc.hasChildNodes())
      {
          NodeList nodeList = doc.getElementsByTagName(MONITORGROUP);
          for (int i = 0; i < nodeList.getLength(); i++)
          {
            node = nodeList.item(i); // get the list of group
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
              element = (Element) node;
              /*Accesses Group attribute and value*/
              monitorGroupName = element.getAttribute(GRAPH_NAME);
              if(monitorGroupName == null)
              {
                if(cmonLog.debugLevel > 3)
                  cmonLog.debugLog(className, "configXmlParser", "", "", "Group name Tag is mandatory in config file" );
              }
              
              // Only the first Body-File-path under each Group is used; with several Groups the
              // last one sets the request body.
              urlBodyFilePath = element.getElementsByTagName(REQUEST_BODY_PATH).item(0).getTextContent();
              System.out.println("req bdy - "+urlBodyFilePath);
              if(urlBodyFilePath == null)
              {
                if(cmonLog.debugLevel > 3)
                  cmonLog.debugLog(className, "configXmlParser", "", "", "Body-File-path Tag is mandatory in config file ");
                return false;
              }
              else
                dataPowerConfigProperty.setRequestBody(urlBodyFilePath.toString());
              
              // Replaces the default "custom" type; DatapowerReader compares this value with
              // "custom" to choose the output line format.
              dataPowerConfigProperty.setMonType(element.getElementsByTagName(MONITORTYPE).item(0).getTextContent());
              System.out.println("mon type = "+dataPowerConfigProperty.getMonType());
            }
          }
          nodeList = doc.getElementsByTagName(VECTOR);
          for (int i = 0; i < nodeList.getLength(); i++)
          {
            node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
              element = (Element) node;
              // Only the first vectorName child of each vector element is kept.
              vectorList.add(element.getElementsByTagName(VECTOR_NAME).item(0).getTextContent());
            }
          }
          nodeList = doc.getElementsByTagName(ATTRIBUTE);
          for (int i = 0; i < nodeList.getLength(); i++)
          {
            node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
              element = (Element) node;
              objModel = new DatapowerDTO();
              
              // An Attribute without a value attribute stops the whole parse, since getAttribute
              // returns an empty string for an absent attribute.
              if (element.getAttribute(GRAPH_NAME).isEmpty())
              {
                cmonLog.errorLog(className, "configXmlParser", "", "", "Monitor group name is not configured in config file hence closing monitor");
                return false;
              }
              objModel.setAttribute(element.getAttribute(GRAPH_NAME));
              if(element.getElementsByTagName(GRAPH_ID).item(0).getTextContent() == null)
              {
                cmonLog.errorLog(className, "configXmlParser", "", "", "Graph-id is not configured in configuration file");
              }
              else
              {
                objModel.setId(Integer.parseInt(element.getElementsByTagName(GRAPH_ID).item(0).getTextContent()));
              }
              // MultiplyBy and DivideBy replace the DTO defaults of 1; for example MultiplyBy 1
              // and DivideBy 1024 turn a raw 2048 into 2.0.
              if(element.getElementsByTagName(MULTIPLYBY).item(0).getTextContent() != null)
                objModel.setMultiplyBy(Double.parseDouble(element.getElementsByTagName(MULTIPLYBY).item(0).getTextContent()));
              if(element.getElementsByTagName(DIVIDEBY).item(0).getTextContent() != null)
                objModel.setDevideBy(Integer.parseInt(element.getElementsByTagName(DIVIDEBY).item(0).getTextContent()));
                
            }
            dataPowerobjModelList.add(objModel);
          }
        
      }
    } catch (SAXException se) {
      cmonLog.stackTraceLog(className, "parseXmlAndSetData", "", "", "SAXException = ", se);
      ibm_datapower.logEvent("Critical",se.toString());
      return false;
    } catch (ParserConfigurationException pce) {
      cmonLog.stackTraceLog(className, "dataPowerXmlParser", "", "", "Exception occured while parsing xml", pce);
      ibm_datapower.logEvent("Critical", pce.toString());
      return false;
    } catch (IOException ie) {
      cmonLog.stackTraceLog(className, "dataPowerXmlParser", "", "", "Exception occured while reading configuration file ", ie);
      ibm_datapower.logEvent("Critical",ie.toString());
      return false;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "dataPowerXmlParser", "", "", "Exception occured", e);
      ibm_datapower.logEvent("Critical",e.toString());
      return false;
    }
    if(dataPowerobjModelList != null)
      return true;
    else
      return false;
  }

  /**
   * Parses one response and adds an entry to vectorDataMap for every element named by the
   * configured stats type, returning true even when no such element exists. Each row must contain
   * every vector tag and every configured attribute tag with numeric text; otherwise the exception
   * is logged and false is returned, leaving rows already stored in the map.
   */
  public boolean parseRespXmlAndSetData(String response)
  {
    String statsTag;

    if(cmonLog.debugLevel > 2) 
      cmonLog.debugLog(className, "parseRespXmlAndSetData", "", "", "parseXmlAndSetData method called ");
    Node node = null;
    Element element;
    
    statsTag = dataPowerConfigProperty.getStatsType();
    
    try 
    {
      Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(response.toString())));
      doc.getDocumentElement().getNodeName();
      if (doc.hasChildNodes())
      {
        NodeList list = doc.getElementsByTagName(statsTag); //get response node
        // Keyed by graph id, so two definitions sharing an id keep only the later value; it is
        // cleared after each row so rows do not mix.
        Map<Integer, Object> mapIdData = new HashMap<Integer, Object>();

        for (int j = 0; j < list.getLength(); j++)
        {
          node = list.item(j); //get rows
          if (node.getNodeType() != Node.ELEMENT_NODE)
          {
            // A non-element match ends the whole parse with false, keeping the rows stored so far.
            return false;
          }

          StringBuilder vectorStr = new StringBuilder();
          StringBuilder dataStr = new StringBuilder();
          
          element = (Element) node;
          // With vectors name and port and a row holding eth0 and 1, the key becomes "eth0>1";
          // with no vectors every row gets the empty key and overwrites the previous one.
          if (vectorList != null)
          {
            for (int i =0 ; i < vectorList.size(); i++)
            {
              vectorStr.append(element.getElementsByTagName(vectorList.get(i)).item(0).getTextContent());
              if(i < vectorList.size()-1)
                vectorStr.append(">");
            }
          }
          
          for(DatapowerDTO obj : dataPowerobjModelList)
          {
            String val = element.getElementsByTagName(obj.getAttribute()).item(0).getTextContent();
            // Scaled value is raw times multiplyBy divided by devideBy, e.g. 500 times 8 divided
            // by 1000 gives 4.0.
            mapIdData.put(obj.getId(), (Double.parseDouble(val)*obj.getMultiplyBy()/obj.getDevideBy()));
          }
          
          for (Integer mapKey : mapIdData.keySet())
          {
            // Each value is followed by a space, so the line ends with a trailing space; values
            // come in the map's key iteration order.
            dataStr.append(mapIdData.get(mapKey)).append(" ");
          }
          vectorDataMap.put(vectorStr.toString(), dataStr.toString());
          setVectorDataMap(vectorDataMap);
          mapIdData.clear();
        }
      }
      return true;
    } 
    catch (ParserConfigurationException pce)
    {
      cmonLog.errorLog(className, "parseRespXmlAndSetData", "", "", "error in parsing data");
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", pce);
      return false;
    } 
    catch (SAXException se)
    {
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", se);
      return false;
    } 
    catch (IOException ie)
    {
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", ie);
      return false;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", e);
      return false;
    }
  }
}
