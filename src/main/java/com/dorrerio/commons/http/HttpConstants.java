package com.dorrerio.commons.http;

/**
 * Request methods that the HTTP monitors send.
 */
public interface HttpConstants
{
  String GET_REQUEST = "GET";
  String POST_REQUEST = "POST";
  String PUT_REQUEST = "PUT";
}
