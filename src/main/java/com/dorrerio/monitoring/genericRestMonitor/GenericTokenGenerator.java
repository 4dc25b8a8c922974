package com.dorrerio.monitoring.genericRestMonitor;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;

import monitor.common.CmonLog;

/**
 * This interface is for token generation
 * How to generate token for genericRestConfiguration from server will be written , in its
 * implementation class.
 *
 */
public interface GenericTokenGenerator {
	/**
	 * @param configuration
	 * @param tokenDTO
	 * @param cmonLog
	 * @return
	 * @throws Exception
	 */
	
	public boolean setAccessToken(GenericRestConfiguration configuration ,TokenDto tokenDTO, CmonLog cmonLog) throws Exception;
}
