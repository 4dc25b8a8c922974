/*
 * Base for readers that flatten a nested JSON tree into a map of leaf objects keyed by path, using
 * caller-given key names for the child container, its array and the name field.
 */
package com.dorrerio.monitoring.yarn;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AbstarctDataReader {
    protected CmonLog cmonLog = null;
    protected String className = "AbstarctDataReader";
    
    // Walks the nested tree and stores each leaf object under its "_"-joined path
    public void checkAndGetLeafNode(JSONObject jsObj, String parent , String multiChild, String pathsubstring, StringBuilder path, HashMap<String, JSONObject> leafNodes) {

        // Each node's pathsubstring value is appended, so a child "a" under "root" is keyed
        // "root_a"; a missing value throws.
        path.append(jsObj.get(pathsubstring).toString());

        if (parent != null && jsObj.get(parent) != null) {
            JSONObject ob = (JSONObject) jsObj.get(parent);
            if (ob.get(multiChild) != null) {
                JSONArray arr = (JSONArray) ob.get(multiChild);
                for (int i = 0; i < arr.size(); i++) {
                    // A fresh builder per child keeps siblings from appending to each other's
                    // path.
                    StringBuilder fpath = new StringBuilder();
                    fpath.append(path.toString() + "_");
                    checkAndGetLeafNode((JSONObject) arr.get(i), parent, multiChild, pathsubstring, fpath, leafNodes);
                }
            }

        } else {
            // A repeated path replaces the earlier entry.
            leafNodes.put(path.toString(), jsObj);
        }

    }
    
    
}
