/*
 * Plain holder for a response string, a connected-monitor count, a timestamp and a
 * ContainerDMonConfiguration. It has no logic and no locking, so any sharing across threads has to
 * be guarded by the caller.
 */
package com.dorrerio.monitoring.containerD;

public class ContainerDProducerConsumerData {

private String responseString = null;
private int monitorsConnected = 0; 
private long timestamp;
/**
 * Package-private, so code in the same package can also read and write it directly.
 */
ContainerDMonConfiguration containerdmonconfiguration = null;

public String getResponseString() {
	return responseString;
}
public void setResponseString(String responseString) {
	this.responseString = responseString;
}
public ContainerDMonConfiguration getContainerdmonconfiguration() {
	return containerdmonconfiguration;
}
public void setContainerdmonconfiguration(
		ContainerDMonConfiguration containerdmonconfiguration) {
	this.containerdmonconfiguration = containerdmonconfiguration;
}

public int getMonitorsConnected() {
	return monitorsConnected;
}
public void setMonitorsConnected(int monitorsConnected) {
	this.monitorsConnected = monitorsConnected;
}
public long getTimestamp() {
	return timestamp;
}
public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
}


}
