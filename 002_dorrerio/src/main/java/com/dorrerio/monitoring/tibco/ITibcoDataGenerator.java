package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.TibjmsAdmin;

import java.util.Map;

import monitor.common.CmonLog;

/**
 *  It will generate data for concerned entity and set inside concrete TibcoModel.
 * @see TibcoConnectionDataGenrtor
 * @see TibcoConsumerDataGenrtor
 * @see TibcoModel for more information
 */
public interface ITibcoDataGenerator {
	
	/**
	 * This method will used for genetate data and set it to concerend model using tibcoAdmin and its cutomized configrations.
	 * @param cmonLog
	 * @param tibcoAdmin
	 * @param configuration
	 * @param tibcoModels
	 * @throws Exception
	 */
	void getAndSetData(CmonLog cmonLog, TibjmsAdmin tibcoAdmin
						, ConnectionConfiguration configuration
						, Map<String, TibcoModel> tibcoModels) throws Exception;

}
