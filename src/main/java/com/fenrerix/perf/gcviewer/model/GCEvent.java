package com.fenrerix.perf.gcviewer.model;

/**
 * A collection or one of its sections, with the log line it was read from.
 */
public class GCEvent extends AbstractGCEvent {

	private final String currentDataLine;

	public GCEvent(Type type, int preUsed, int postUsed, int total, double pause, String currentDataLine) {
		super(type, preUsed, postUsed, total, pause);
		this.currentDataLine = currentDataLine;
	}

	/** The log line of the collection, or null for a section. */
	public String getCurrentDataLine() {
		return currentDataLine;
	}
}
