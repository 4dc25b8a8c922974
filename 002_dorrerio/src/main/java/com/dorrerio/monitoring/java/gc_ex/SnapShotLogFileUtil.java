/*
 * Writes text lines to one snapshot file whose path is given at construction, reporting progress
 * and failures through the supplied CmonLog instead of throwing. Callers open the file with
 * createSSLogFile, append with addDataToSSLogFile and release it with closeSSLogFile. Those calls
 * share the printStream field, so any line added before a successful open is silently dropped.
 */
package com.dorrerio.monitoring.java.gc_ex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import monitor.common.CmonLog;

class SnapShotLogFileUtil {

	private String className = SnapShotLogFileUtil.class.getSimpleName();

	private CmonLog cmonLog = null;

	private String fileNameWithPath = null;

	private FileOutputStream fout = null;

	private PrintStream printStream = null;

	/**
	 * A null path is accepted here and makes every later open call return without doing anything.
	 */
	SnapShotLogFileUtil(String fileNameWithPath, CmonLog cmonLog) {

		this.fileNameWithPath = fileNameWithPath;

		this.cmonLog = cmonLog;

	}

	public void createSSLogFile() {

		try {
			if (fileNameWithPath == null) {
				return;
			}
			// Repeated open calls keep the stream that is already open, so the method can safely
			// be called on every cycle.
			if (printStream != null) { // File is already created and opened
										// some earlier iteration.
				return;
			}
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createSSLogFile", "", "",
						"Method Called. Snap shot file name = " + fileNameWithPath);

			File file = new File(fileNameWithPath);
			// An existing file is deleted and not recreated in this branch. The FileOutputStream
			// below creates it again, so each open starts from an empty file even though append
			// mode is requested.
			if (file.exists()) {
				cmonLog.errorLog(className, "createSSLogFile", "", "",
						"File with the same name already exist, delete privious one. = " + fileNameWithPath);
				file.delete();
			} else {
				file.createNewFile();
			}
			fout = new FileOutputStream(file, true); // true: means append the
														// data.
			printStream = new PrintStream(fout);

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createSSLogFile", "", "", "OutPut stream created successfully.");
		} catch (Exception e) {
			// Failures are only logged. printStream then stays null, so later appends are skipped.
			cmonLog.stackTraceLog(className, "createSSLogFile", "", "", "Exception - ", e);
		}
	}

	public void addDataToSSLogFile(String dataLine) {

		try {
			if (printStream == null) {
				return;
			}
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "addDataToSSLogFile", "", "", "Method Called. DataLine = " + dataLine);

			printStream.println(dataLine);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "addDataToSSLogFile", "", "", "Exception - ", e);
		}
	}

	public void closeSSLogFile() {

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "closeSSLogFile", "", "", "Method Called.");

		try {
			// Closing printStream also closes the fout it wraps, so the second close acts on a
			// stream that is already closed.
			if (printStream != null)
				printStream.close();

			if (fout != null)
				fout.close();
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "closeSSLogFile", "", "", "Exception - ", e);
		}
	}
}
