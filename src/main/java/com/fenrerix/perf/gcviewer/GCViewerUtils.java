package com.fenrerix.perf.gcviewer;

/**
 * State of the GC log reading shared by the samples of one monitor: the IBM J9 flag is set by
 * DataReaderFactory when the log is in the IBM J9 verbose GC format.
 */
public class GCViewerUtils {

	private boolean IBMJ9Flag = false;

	public boolean getIBMJ9Flag() {
		return IBMJ9Flag;
	}

	public void setIBMJ9Flag(boolean IBMJ9Flag) {
		this.IBMJ9Flag = IBMJ9Flag;
	}
}
