/*
 * Holds one server's up and down timestamps and works out how many whole minutes it has been up or
 * down. The capture code stamps one of serverUpTime or serverDownTime with the current time and
 * zeroes the other. The two flags decide when a new stamp is taken.
 */
package com.dorrerio.monitoring.server_health;

/**This class hold all graph component data for a server 
 * Include this
 * UpTime, DownTime, IsUp, ElasedUpTime, ElapsedDownTime 
 * 
 * */
public class ServerUpDownTimeModel {

	private long serverUpTime = 0;
	private long serverDownTime = 0;
	/**
	 * Both flags start true, so the first result of either kind gets stamped.
	 */
	private boolean isServerUp = true;
	private long elapsedUpTime = 0;
	private long elapsedDownTime = 0;
	private boolean isServerDown = true;
	
	public long getElapsedUpTime() {
		if(serverUpTime > 0)
		{
			// Whole minutes by integer division, so a stamp 150000 ms ago gives 2. Reading one
			// elapsed value also zeroes the other.
			elapsedUpTime = ((System.currentTimeMillis() - serverUpTime)/(1000*60));
			elapsedDownTime = 0 ;
		}
		return elapsedUpTime;
	}
	
	public long getElapsedDownTime() {
		
		if(serverDownTime > 0)
		{
			elapsedDownTime = ((System.currentTimeMillis() - serverDownTime)/(1000*60));
			elapsedUpTime = 0 ;
		}
		return elapsedDownTime;
	}
	
	public long getServerUpTime() {
		return serverUpTime;
	}
	public void setServerUpTime(long serverUpTime) {
		this.serverUpTime = serverUpTime;
	}
	public long getServerDownTime() {
		return serverDownTime;
	}
	public void setServerDownTime(long serverDownTime) {
		this.serverDownTime = serverDownTime;
	}
	public boolean isServerUp() {
		return isServerUp;
	}
	public void setServerUp(boolean isServerUp) {
		this.isServerUp = isServerUp;
	}
	public boolean isServerDown() {
		return isServerDown;
	}
	public void setServerDown(boolean isServerDown) {
		this.isServerDown = isServerDown;
	}
	
	public String getData()
	{
		StringBuilder result = new StringBuilder();
		// Gives four space-separated numbers. getElapsedUpTime runs first, so if both stamps are
		// set, the up value is printed before getElapsedDownTime zeroes it.
		result.append(serverUpTime).append(" ").append(serverDownTime).append(" ").append(getElapsedUpTime()).append(" ").append(getElapsedDownTime());
		return result.toString();
	}
}
