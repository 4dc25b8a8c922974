/*
 * Carries one reading of current offset, log end offset and lag as Doubles, and renders that
 * reading as a single line of text.
 */
package com.dorrerio.monitoring.kafka;

public class ReplicationModel {
	/**
	 * The NaN defaults are always replaced by the only constructor. lag is stored as given and is
	 * not computed from the two offsets.
	 */
	Double current_offset = Double.NaN;
	Double log_end_offset = Double.NaN;
	Double lag = Double.NaN;
	
	
	
	public ReplicationModel(Double current_offset, Double log_end_offset, Double lag) {
		super();
		this.current_offset = current_offset;
		this.log_end_offset = log_end_offset;
		this.lag = lag;
	}
	public Double getCurrent_offset() {
		return current_offset;
	}
	public void setCurrent_offset(Double current_offset) {
		this.current_offset = current_offset;
	}
	public Double getLog_end_offset() {
		return log_end_offset;
	}
	public void setLog_end_offset(Double log_end_offset) {
		this.log_end_offset = log_end_offset;
	}
	public Double getLag() {
		return lag;
	}
	public void setLag(Double lag) {
		this.lag = lag;
	}
	public String printData(){
		// The values are separated by spaces and end with a newline: 5.0, 10.0 and 5.0 give "5.0
		// 10.0 5.0\n". A null field prints as null.
		return current_offset + " " + log_end_offset + " " + lag + "\n";
	}
	
	
	
}
