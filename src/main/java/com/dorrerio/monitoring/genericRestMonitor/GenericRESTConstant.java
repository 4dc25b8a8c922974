/*
 * Shared constants for the generic REST monitor. Interface fields are implicitly public static
 * final, so the explicit modifiers on the later fields change nothing.
 */
package com.dorrerio.monitoring.genericRestMonitor;

public interface GenericRESTConstant {
    
    String FIXED = "fixed";
    String DYNAMIC = "dynamic";
    String KEY = "key";
    int DERIVED = 2;
    String HIERARCHY=">";
    String CONVERTFROM= "BYTES";
    String HOURS="h";
    String MINUTES="m";
    String SECONDS="s";
    String MILLISECONDS="ms";
    
    public static final String GCP = "gcp";
    
    /**
     * The token-kind codes are distinct shorts from 1 to 4, so any new kind needs an unused
     * number.
     */
    public static final short TOKEN = 1;
    public static final short FILETOKEN = 2;
    public static final short URLTOKEN = 3;
    public static final short TOKENAPI = 4;
    
    public static final String POST_REQUEST = "POST";
    public static final String GET_REQUEST = "GET";
    
    public static final int ResType_XML = 1;
    /**
     * '<' is the character an XML document starts with.
     */
    public static final Character Xml = '<';
    
    public static final int INDENTATION =4;
}
