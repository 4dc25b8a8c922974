package com.dorrerio.monitoring.ibm.datapower;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import monitor.common.CmonLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the configuration XML once, then each polled response, filling vectorDataMap with one
 * entry per vector: the vector name mapped to its scaled values separated by spaces.
 */
public class DataPowerXmlParser implements DatapowerConstants {
  private String className = "DataPowerXmlParser";

  private CmonLog cmonLog;
  private DatapowerConfigProperty dataPowerConfigProperty;
  /**
   * Static, so shared by every instance; each Group element parsed overwrites both values.
   */
  private static String urlBodyFilePath;
  private static String monitorGroupName;

  // Attribute definitions read from the configuration XML
  private ArrayList<DatapowerDTO> dataPowerobjModelList = null;

  /**
   * Child tag names whose text, taken in this order, is joined with ">" to form each vector name.
   */
  private ArrayList<String> vectorList = new ArrayList<String>();

  // HashmapCollection for maintaining the values for each iteration
  private HashMap<String, String> vectorDataMap = new HashMap<String, String>();

  public HashMap<String, String> getVectorDataMap() {
    return vectorDataMap;
  }

  public void setVectorDataMap(HashMap<String, String> vectorDataMap) {
    this.vectorDataMap = vectorDataMap;
  }

  // Constructor
  public DataPowerXmlParser(CmonLog _cmonLog, DatapowerConfigProperty _cp) {
    this.cmonLog = _cmonLog;
    dataPowerConfigProperty = _cp;
  }

  // This parsing is done for parsing configuration XML
  public boolean configXmlParser(String configFile) {
    cmonLog.debugLogAlways(className, "configXmlParser", "", "", "Method Called");

    // Rebuilt on every call, so attribute definitions from an earlier call are dropped.
    dataPowerobjModelList = new ArrayList<DatapowerDTO>();

    DatapowerDTO dataPowerobjModel = null;

    try {
      // If the JAXP implementation does not support a feature set below, setFeature throws
      // ParserConfigurationException and the method returns false.
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Block external entities and external DTDs
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbFactory.setExpandEntityReferences(false);

      // Here we give access to the Document Builder Factory
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

      // The string is taken as a URI, not as XML text.
      Document doc = dBuilder.parse(configFile);

      if (doc.hasChildNodes()) {

        // Adding the parsed *Nodelist of components from XML
        NodeList nListGroup = doc.getElementsByTagName("Group");

        // Below is the for loop parsing for groups
        for (int temp = 0; temp < nListGroup.getLength(); temp++) {
          // With several Group elements, the body file and type of the last one are kept; a
          // missing body file in any of them returns false.
          Node nNode = nListGroup.item(temp);

          // Only element nodes are processed
          if (nNode.getNodeType() == Node.ELEMENT_NODE) {

            Element eElement = (Element) nNode;
            // Here we are setting Group -> FILE name to Monitor group name
            monitorGroupName = eElement.getAttribute("value");

            // Constraint for making sure the monitorGroupName is not empty
            if (monitorGroupName == null) {
              cmonLog.debugLogAlways(className, "configXmlParser", "", "",
                  "Group name Tag is mandatory in config file");
            }

            // Here Body-File also used as desired placeholder for request body
            urlBodyFilePath = eElement.getElementsByTagName("Body-File-path").item(0).getTextContent();
            if (urlBodyFilePath == null) {
              cmonLog.debugLogAlways(className, "configXmlParser", "", "",
                  "Body-File-path Tag is mandatory in config file ");
              return false;
            }

            // The whole file, decoded with the platform default charset, becomes the request body
            // sent on each poll.
            File file = new File(urlBodyFilePath);

            if (file.exists()) {
              String data = new String(Files.readAllBytes(Paths.get(urlBodyFilePath)));
              dataPowerConfigProperty.setRequestBody(data);
            } else {
              cmonLog.errorLog(className, "configXmlParser", "", "", "Request Body File is not exists");
              return false;
            }

            // Here we are trying the get the monitor type from XML
            dataPowerConfigProperty.setMonType(eElement.getElementsByTagName("type").item(0).getTextContent());
          }
        }

        // Adding the parsed Nodelist of component from XML
        NodeList nListvector = doc.getElementsByTagName("vector");

        for (int temp = 0; temp < nListvector.getLength(); temp++) {

          Node nNode = nListvector.item(temp);

          // Only element nodes are processed
          if (nNode.getNodeType() == Node.ELEMENT_NODE) {

            Element eElement = (Element) nNode;

            // Here we are trying to get the Vector names from configuration
            String data = eElement.getElementsByTagName("vectorName").item(0).getTextContent();
            vectorList.add(data);
          }
        }

        // Adding the parsed *Nodelist of components from XML
        NodeList nList = doc.getElementsByTagName("Attribute");

        // Below is the for loop parsing for attributes
        for (int temp = 0; temp < nList.getLength(); temp++) {

          // Each Attribute becomes one DatapowerDTO: the response tag named by its value
          // attribute, a graph id and the factors applied to that tag's number.
          Node nNode = nList.item(temp);

          // Only element nodes are processed
          if (nNode.getNodeType() == Node.ELEMENT_NODE) {

            Element eElement = (Element) nNode;

            dataPowerobjModel = new DatapowerDTO();

            // Here we are looking for the defined value for each attributes
            // value="LtpmDrops"
            if (!eElement.getAttribute("value").isEmpty()) {
              dataPowerobjModel.setAttribute(eElement.getAttribute("value"));
            } else {
              cmonLog.errorLog(className, "configXmlParser", "", "",
                  "Monitor group name is not configured in config file hence"
                      + " closing monitor");
              return false;
            }

            // Here we are trying to set the id from XML to LocalAttribute
            if (eElement.getElementsByTagName("graph-id").item(0).getTextContent() != null) {

              // A graph-id that is not an integer throws NumberFormatException, which the generic
              // catch turns into false.
              dataPowerobjModel.setId(
                  Integer.parseInt(eElement.getElementsByTagName("graph-id").item(0).getTextContent()));

            } else {
              cmonLog.errorLog(className, "configXmlParser", "", "", "Graph-id is not " + "configured in"
                  + " configuration file");
            }

            // Getting MultiplyBy as attribute
            if (eElement.getElementsByTagName("MultiplyBy").item(0).getTextContent() != null) {
              // MultiplyBy may be fractional while DivideBy must be an integer; e.g. a raw 1000
              // with MultiplyBy 8 and DivideBy 1024 becomes 7.8125.
              Double multiply =
                  Double.parseDouble(eElement.getElementsByTagName("MultiplyBy").item(0).getTextContent());

              dataPowerobjModel.setMultiplyBy(multiply);
            }

            // Getting Devideby as attribute
            if (eElement.getElementsByTagName("DivideBy").item(0).getTextContent() != null) {
              int multiply =
                  Integer.parseInt(eElement.getElementsByTagName("DivideBy").item(0).getTextContent());

              dataPowerobjModel.setDevideBy(multiply);
            }
          }

          // Adding the *dataPowerobjModel data received from the Node into
          // *dataPowerobjModellist
          dataPowerobjModelList.add(dataPowerobjModel);
        }
      }
    } catch (SAXException e) {
      // A configuration that cannot be parsed is reported as failure.
      cmonLog.stackTraceLog(className, "parseXmlAndSetData", "", "", "SAXException = ", e);
      return false;
    } catch (ParserConfigurationException e) {
      cmonLog.stackTraceLog(className, "dataPowerXmlParser", "", "",
          "Exception occured while parsing xml", e);
      return false;

    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "dataPowerXmlParser", "", "",
          "Exception occured while reading configuration file ", e);
      return false;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "dataPowerXmlParser", "", "", "Exception occured", e);
      return false;
    }
    // The list was created at the start of the call, so reaching this line always returns true.
    if (dataPowerobjModelList != null)
      return true;
    else
      return false;

  }// End of configuration XML parser

  // This parsing is done for parsing received response
  public boolean parseRespXmlAndSetData(String responseValue) {
    // Each element named by the stats type is one vector sample; its vector name and scaled values
    // are stored in vectorDataMap.
    cmonLog.debugLog(className, "parseRespXmlAndSetData", "", "",
        "parseXmlAndSetData method called ");

    try {
      // A null response throws NullPointerException here, which the generic catch reports as false.
      if(responseValue.equals("")) {
        cmonLog.debugLogAlways(className, "parseRespXmlAndSetData", "", "",
            "received response is empty.");
        return false;
      }
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Block external entities and external DTDs
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbFactory.setExpandEntityReferences(false);
      // Here we give access to the Document Builder Factory
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      // Wrapping the text in an InputSource parses the response itself instead of treating it as a
      // URI.
      InputSource is = new InputSource(new StringReader(responseValue.toString()));

      Document doc = dBuilder.parse(is);

      Element root = doc.getDocumentElement();
      String rootNode = root.getNodeName();

      if (doc.hasChildNodes()) {
        if(dataPowerConfigProperty.getStatsType() == null) {
          cmonLog.debugLog(className, "parseRespXmlAndSetData", "", "",
              "stats type is not received from netstorm.");
          return false;
        }

        NodeList nListCounter = doc.getElementsByTagName(dataPowerConfigProperty.getStatsType());
        // Keyed by graph id, so attributes sharing an id keep only the last value.
        HashMap<Integer, Double> map = new HashMap<Integer, Double>();

        // Below is the for loop parsing for counters
        for (int temp = 0; temp < nListCounter.getLength(); temp++) {
          StringBuilder vectorNameBld = new StringBuilder();
          StringBuilder vectorVlaueBld = new StringBuilder();
          Node nNode = nListCounter.item(temp);

          // Only element nodes are processed
          if (nNode.getNodeType() != Node.ELEMENT_NODE) {
            return false;
          }

          Element eElement = (Element) nNode;

          // Preparing the vector name
          if (vectorList != null) {
            // E.g. vectorList ["Domain", "Name"] with texts "default" and "svc1" gives
            // "default>svc1"; an empty list gives "".
            for (int vecIndex = 0; vecIndex < vectorList.size(); vecIndex++) {
              vectorNameBld.append(
                  eElement.getElementsByTagName(vectorList.get(vecIndex)).item(0).getTextContent());
              if (vecIndex < vectorList.size() - 1)
                vectorNameBld.append(">");
            }
          }

          // A tag missing from the element makes item(0) null; the exception reaches the generic
          // catch, which returns false.
          for (DatapowerDTO dataPowerobjModel : dataPowerobjModelList) {
            String xmlResponseCounter =
                eElement.getElementsByTagName(dataPowerobjModel.getAttribute()).item(0).getTextContent();

            // Applying the multiply and divide factors
            double counterValue = ((Double.parseDouble(xmlResponseCounter)
                * dataPowerobjModel.getMultiplyBy()) / dataPowerobjModel.getDevideBy());

            map.put(dataPowerobjModel.getId(), counterValue);
          }

          // Now preparing the Value of the Counters
          Iterator<Integer> iterator = map.keySet().iterator();
          while (iterator.hasNext()) {
            Integer id = (Integer) iterator.next();
            vectorVlaueBld.append(map.get(id)).append(" ");
          }
          // A repeated vector name overwrites the earlier entry; this method never removes
          // entries, the reader empties the map before each response.
          vectorDataMap.put(vectorNameBld.toString(), vectorVlaueBld.toString());
          setVectorDataMap(vectorDataMap);
          map.clear();
        }// End for loop of nlistCounter
      }

      return true;
    } catch (ParserConfigurationException e) {
      cmonLog.errorLog(className, "parseRespXmlAndSetData", "", "", "error in parsing data");
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", e);
      return false;
    } catch (org.xml.sax.SAXException e) {
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", e);
      return false;
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", e);
      return false;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseRespXmlAndSetData", "", "", "Exception ", e);
      return false;
    }
  }
}
