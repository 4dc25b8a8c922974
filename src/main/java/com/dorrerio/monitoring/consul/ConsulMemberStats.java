/*
 * Wraps one server request for the given URL as a Callable that returns the reply text.
 */
package com.dorrerio.monitoring.consul;

import java.util.concurrent.Callable;

class ConsulMemberStats implements Callable<String>
{

 String url;
 private cm_consul_mon obj;
 
 ConsulMemberStats(String url, cm_consul_mon obj) {
   this.url = url;
   this.obj = obj;
    
 }

 @Override
 public String call() throws Exception {

   String resultStr = null;
   try {
     // Exceptions are swallowed, so a failed request yields null rather than an error.
     resultStr = obj.sendRequestToServer(url);
   } catch (Exception e) {

   }

   return resultStr;
 }
  
}
