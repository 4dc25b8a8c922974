package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.TibjmsAdmin;

import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * Collects metrics from the TIBCO EMS server, keyed by vector name.
 */
public interface ITibcoDataGenerator {	
     /**
      * Implementations return null when there is no data or the admin call fails; otherwise the
      * map is keyed by vector name.
      */
     HashMap<String,TibcoModel> getAndSetData(CmonLog cmonLog, TibjmsAdmin tibjmsAdmin, ConnectionConfiguration connectionConfig);
}
