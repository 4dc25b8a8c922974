/*
 * Readers first receive per-vector metric maps, then build result models from them.
 */
package com.dorrerio.monitoring.VMESXI;

import java.util.HashMap;

public interface VMEsxiModel {
	public void updatePerfDataMap(HashMap<String, HashMap<String, Double>> perfDataMap) ;
	
	/**
	 * Shown implementations need updatePerfDataMap called first, since they iterate that map.
	 */
	public void getAndSetModelData() throws Exception;
}
