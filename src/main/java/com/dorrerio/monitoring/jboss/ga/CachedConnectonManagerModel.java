/*
 * Holds the connection manager's in-use connection count and state and prints them as two
 * space-separated integers, in-use count first.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;

public class CachedConnectonManagerModel implements Model{
	private int inUseConnections = 0;
	private int state = 0;
	
	public String printResult()
	{
		// Unlike CacheModel, no fmtDouble is used, so both values print as plain ints.
		return  inUseConnections + " " + state ;
	}
	
	public String toString()
	{
		return "inUseConnections = " + inUseConnections + " ,state = " + state ;
	}
	
	public void setInUseConnections(int inUseConnections){
		this.inUseConnections = inUseConnections;
	}
	
	public int getInUseConnections(){
		return inUseConnections;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return state;
	}
	
}
