package com.dorrerio.monitoring.spring_boot;

/**
 * Both forms must produce the same number of fields per line.
 */
public interface SpringBootModel {
	/**
	 * @return string, of current stat.
	 */
	public String printResult();
	
	/**
	 * @return string of result in 'Nan' case.
	 */
	public String printResult(String n);
}
