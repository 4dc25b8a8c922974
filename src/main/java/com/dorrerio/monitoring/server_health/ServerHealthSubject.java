/*
 * Subject side of an observer setup: consumers register and are notified with one byte.
 */
package com.dorrerio.monitoring.server_health;

public interface ServerHealthSubject {

	public void registerConsumer(ServerHealthObserver consumer);
	public void notifyObservers(byte data);
}
