package com.dorrerio.cavmon.server;

/**
 * Handles one Java object request read on a java_object_req connection and gives the object to
 * send back.
 */
public interface CavMonJavaObjectReqProcessor {

  public Object processRequest();
}
