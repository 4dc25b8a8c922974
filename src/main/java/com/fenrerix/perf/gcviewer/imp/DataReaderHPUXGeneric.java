/*
 * Reads an HP-UX garbage collection log line by line and turns it into summary figures on a
 * GCModel. Each line that starts with "<GC: ", contains " >" and has 22 space-separated tokens up
 * to its first '>' goes through a chain of private methods. Header lines set sizes. Event lines
 * are split into fields whose memory columns are scaled and accumulated before the GC type in
 * field 1 selects which counters and pause statistics to update. All running totals live in
 * instance fields shared by these methods; at the end, read copies them into a new model, clears
 * them and closes the reader.
 */
package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.model.GCModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Adds support for parsing the HP-UX GC log.
 */
public class DataReaderHPUXGeneric implements DataReader {

	/**
	 * Wraps the stream given to the constructor; read consumes it to the end and closes it.
	 */
	private LineNumberReader in;
	private GCModel model = null;
	private static String className = "DataReaderHPUXGeneric";
	/**
	 * Static, so every instance logs through the logger passed to the most recently constructed
	 * reader.
	 */
	private static CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	/**
	 * Raw text of the event line last handed to handleGCEventContainedLine.
	 */
	private String GCLine = "";
	/**
	 * Set by handleGCEventContainedLine for the current line; every field-reading method below
	 * indexes this array, so they may only run after the line has been split.
	 */
	private String[] AllFieldsOfCurrentGCLine = null;

	// Survivor Space HeapInfo
	private double sur1FootPrint;
	/**
	 * Per-line survivor values are overwritten by each event line, while sur1FreedMemory
	 * accumulates over all lines; only the footprint and usage percent reach the model.
	 */
	private double sur1PreUsed;
	private double sur1PostUsed;
	private double sur1FreedMemory;

	// GC info
	private double sur1GCPause;
	private double sur1GCMinPause; // min GC pause
	private double sur1GCMaxPause; // max GC pause
	/**
	 * Used-before-GC as a percentage of footprint for the most recent event line; stays 0 until
	 * one is parsed.
	 */
	private double Sur1UsedMemoryPCT = 0;
	private double EdanUsedMemoryPCT = 0;

	// Tenured GC Heap Info

	private double tenuredGCFootprint;
	/**
	 * tenuredFreed is a running sum across lines; the pre and post used values hold only the
	 * latest line.
	 */
	private double tenuredFreed;
	private double tenuredGCPreUsed;
	private double tenuredGCPostUsed;

	/**
	 * Sum of field 20 over tenured-type events, meaning valid GC types 2 and 3.
	 */
	private double tenuredGCPause;

	// min GC pause
	private double tenuredGCMinPause;

	// max GC pause
	private double tenuredGCMaxPause;

	// Permanent GC Heap Info

	private double permanentGCFootprint;
	/**
	 * permanentFreed sums over lines; the footprint may also be set by a reservperm header line.
	 */
	private double permanentFreed;
	private double permanentGCPreUsed;
	private double permanentGCPostUsed;

	// GC info
	private double permanentGCPause;
	private double permanentGCMinPause; // min GC pause
	private double permanentGCMaxPause; // max GC pause

	// Total GC info
	private double TotalGCFootprint;
	/**
	 * Running sum of memory freed across all parsed event lines; TotalGCFootprint is overwritten
	 * per event line or by an argXmx header.
	 */
	private double TotalGCFreed;

	private double TotalGCPreUsed;
	private double TotalGCPostUsed;

	/**
	 * Sum of field 20 for every event that reaches FindTotalGCPause, which covers each GC type
	 * whose type and reason were recognised.
	 */
	private double TotalGCPause;

	// *************numbers of GC Events of Different Types begin
	// here********************//
	private long numOfYoungGC = 0; // total numbers of Young GC Events
	private long numOfTenuredGC = 0; // total numbers of Tenured GC Events
	private long numOfTotalGC = 0; // total numbers of total GC Events
	/**
	 * Incremented only by valid GC type 2 events, together with the tenured and total counts.
	 */
	private long numOfPermGC = 0;

	// *************numbers of GC Events of Different Types end here
	// *************//

	// Current Young GChHeapInfo begin here

	private double youngGCFootprint;
	/**
	 * YoungFreed accumulates; the pre and post used values are the eden plus survivor figures of
	 * the latest line.
	 */
	private double YoungFreed;
	private double YoungGCPreUsed;
	private double YoungGCPostUsed;
	private double YoungGCPause;

	private double YoungGCMaxPause;

	/**
	 * False until the first young pause arrives, so that sample seeds both minimum and maximum
	 * instead of the starting 0 acting as a minimum.
	 */
	private boolean minMaxYoungGCTimeFlag = false;
	private double minTimeYoungGC = 0;
	private double maxTimeYoungGC = 0;

	// Current Young GChHeapInfo end here

	// Eden Space HeapInfo
	private double EdanFootPrint;
	/**
	 * Per-line eden values divided by 1024; EdanFreedMemory accumulates over lines.
	 */
	private double EdanPreUsed;
	private double EdanPostUsed;
	private double EdanFreedMemory;

	private double EdanGCPause;
	private double EdanGCMinPause; // min GC pause
	private double EdanGCMaxPause; // max GC pause

	/**
	 * Same seeding flag for the overall minimum and maximum pause.
	 */
	private boolean minMaxTotalGCTimeFlag = false;
	private double minTimeInGC = 0;
	private double maxTimeInGC = 0;

	/**
	 * Seeding flag for tenuredGCMinPause and tenuredGCMaxPause.
	 */
	private boolean minMaxTenuredGCTimeFlag = false;

	/**
	 * Constructor
	 * 
	 * @param stream source
	 * @param model target data structure
	 * @param cmonLog logger
	 * @param cmonConfig configuration
	 */
	public DataReaderHPUXGeneric(InputStream stream, GCModel model, CmonLog cmonLog, CmonConfig cmonConfig) {
		// InputStreamReader without a charset decodes with the platform default encoding.
		this.in = new LineNumberReader(new InputStreamReader(stream));
		this.model = model;
		// Assigns the static logger, replacing the one any earlier instance set.
		DataReaderHPUXGeneric.cmonLog = cmonLog;
		this.cmonConfig = cmonConfig;

	}

	@Override
	public GCModel read() {
		cmonLog.debugLog(className, "read", " ", "", "Method called.");
		// A new GCModel is created on each call and is the object that receives the results and is
		// returned.
		GCModel model = null;
		try {
			model = new GCModel(true);
			model.setFormat(GCModel.Format.HP_UX_LOG_GC);
			String line = null;
			// Each line is checked on its own; a failure on one line is logged and does not stop
			// the loop.
			while ((line = in.readLine()) != null) {
				String expectedGCLineHeadToken = "<GC: ", expectedLineLastToken = " >";
				StringTokenizer fieldTokenizer = null;
				String numOfFieldsTooken = null;
				int numOfTotalField = 0;
				// A GC line must have exactly 22 fields, indices 0 to 21; field 20 is read as the
				// pause time everywhere below.
				int requiredNumOfFields = 22;
				boolean isValidLine = false;
				// The head token must sit at index 0, so a line with leading whitespace is treated
				// as invalid.
				if (line.indexOf(expectedGCLineHeadToken) == 0) {
					if (line.indexOf(expectedLineLastToken) != -1) {

						// Only the text up to and including the first '>' is counted. Example:
						// "<GC: " followed by 20 values and " >" yields the "<GC:" token, 20
						// values and ">", which makes 22 tokens.
						numOfFieldsTooken = line
								.substring(0, line.indexOf('>') + 1);
						// StringTokenizer merges runs of spaces, so this count can differ from the
						// later split on single spaces or tabs.
						fieldTokenizer = new StringTokenizer(numOfFieldsTooken,
								" ");
						numOfTotalField = fieldTokenizer.countTokens();
						if (requiredNumOfFields == numOfTotalField) {
							// A parse error inside the line is caught here, so isValidLine stays
							// false and the line is also logged as invalid; running fields already
							// updated before the failure keep their new values.
							try {
								CalCulateGCDetails(line);
								isValidLine = true;
							} catch (Exception e) {
								cmonLog.errorLog(className, "read", " ", "",
										"Exception occured =" + e.toString());
							}
						}

					}
				}
				// Lines that fail any check, including plain non-GC text, are passed on for
				// logging only.
				if (!isValidLine) {
					handleIncompleteLine(line);
				}

			}// End of while
			// From here the running fields are copied to the model: footprints and used values
			// come from the last parsed line or header, while freed memory, pause sums, counts and
			// min/max cover the whole log.
			model.setAllocateMemYoung(youngGCFootprint);
			model.setFreedMemByYoungGC(this.YoungFreed);
			model.setUsedMemYoung(this.YoungGCPreUsed);

			model.setAllocateMemTenured(tenuredGCFootprint);
			model.setTotalPrdTenuredFreedMemory(this.tenuredFreed);
			model.setUsedMemTenured(this.tenuredGCPreUsed);

			// permanent or perm

			// used memory in perm
			model.setUsedMemPerm(this.permanentGCPreUsed);

			// allocated memory in pem
			model.setAllocateMemPerm(this.permanentGCFootprint);

			model.setTotalPrdTimeYoungGC(this.YoungGCPause);
			model.setMinTimeInYoungGC(minTimeYoungGC);
			model.setMaxTimeInYoungGC(maxTimeYoungGC);
			model.setMinTimeInTenuredGC(tenuredGCMinPause);
			model.setMaxTimeInTenuredGC(tenuredGCMaxPause);
			model.setTotalPrdTimeTenuredGC(tenuredGCPause);

			model.setPrdTenuredGC(this.numOfTenuredGC);
			model.setPrdYongGC(numOfYoungGC);
			model.setPrdPermGC(numOfPermGC);

			// TotalGCFootprint holds an argXmx header value only if no event line was parsed after
			// it, since each event line recomputes it.
			model.setUsedMemGC(this.TotalGCPreUsed);
			model.setFootPrintGC(this.TotalGCFootprint);
			model.setTotalPrdFreedMemory(this.TotalGCFreed);
			model.setMinTimeInTotalGC(minTimeInGC);
			model.setMaxTimeInTotalGC(maxTimeInGC);
			model.setTotalGCPause(TotalGCPause);
			model.setTotalPrdGC(numOfTotalGC);

			model.setEdanAllocatedMemory(this.EdanFootPrint);
			model.setEdanUsedMemoryPCT(this.EdanUsedMemoryPCT);

			model.setSur1AllocatedMemory(this.sur1FootPrint);
			model.setSur1UsedMemoryPCT(this.Sur1UsedMemoryPCT);

			// Clears every running field after copying so a later call starts from zero; it runs
			// only when no exception escaped the loop.
			reSetAllvalues();

		}// End of try block
		catch (Exception e) {
			// Any exception outside the per-line handling, such as an IOException from readLine,
			// discards the partial model and makes read return null.
			cmonLog.errorLog(className, "read", " ", "",
					"Exception occured =" + e.toString());
			e.printStackTrace();
			model = null;
		} finally {
			if (in != null) {
				try {
					// Closes the reader on every path, so a second read call meets a closed
					// reader; readLine then throws and read returns null.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return model;
	}

	/**
	 * Logs the rejected line in full as an error; nothing is counted.
	 */
	private void handleIncompleteLine(String line) {
		cmonLog.errorLog(className, "handleIncompleteLine", " ", "InvaidLine:-",
				"Line=" + line);

	}

	/**
	 * Resets all running totals, counts, min/max values and seeding flags, so the next sample
	 * after a reset seeds the min and max again.
	 */
	private void reSetAllvalues() {
		cmonLog.debugLog(className, "reSetAllvalues", " ", "", "Method called.");
		sur1FootPrint = 0;
		sur1PreUsed = 0;
		sur1PostUsed = 0;
		sur1FreedMemory = 0;

		// GC info
		sur1GCPause = 0;
		sur1GCMinPause = 0; // min GC pause
		sur1GCMaxPause = 0; // max GC pause
		Sur1UsedMemoryPCT = 0;
		EdanUsedMemoryPCT = 0;

		// Tenured GC Heap Info
		tenuredGCFootprint = 0;
		tenuredFreed = 0;
		tenuredGCPreUsed = 0;
		tenuredGCPostUsed = 0;

		// GC info
		tenuredGCPause = 0;

		// Permanent GC Heap Info
		permanentGCFootprint = 0;
		permanentFreed = 0;
		permanentGCPreUsed = 0;
		permanentGCPostUsed = 0;

		// GC info
		permanentGCPause = 0;
		permanentGCMinPause = 0; // min GC pause
		permanentGCMaxPause = 0; // max GC pause

		// Total GC info
		TotalGCFootprint = 0;
		TotalGCFreed = 0;

		TotalGCPreUsed = 0;
		TotalGCPostUsed = 0;

		TotalGCPause = 0;

		// *************numbers of GC Events of Different Types begin
		// here********************//
		numOfYoungGC = 0; // total numbers of Young GC Events
		numOfTenuredGC = 0; // total numbers of Tenured GC Events
		numOfTotalGC = 0; // total numbers of total GC Events
		numOfPermGC = 0;
		// *************numbers of GC Events of Different Types end here
		// *************//

		// Current Young GChHeapInfo begin here

		youngGCFootprint = 0;
		YoungFreed = 0;
		YoungGCPreUsed = 0;
		YoungGCPostUsed = 0;
		YoungGCPause = 0;

		YoungGCMaxPause = 0;

		// Current Young GChHeapInfo end here

		// Eden Space HeapInfo
		EdanFootPrint = 0;
		EdanPreUsed = 0;
		EdanPostUsed = 0;
		EdanFreedMemory = 0;

		EdanGCPause = 0;
		EdanGCMinPause = 0; // min GC pause
		EdanGCMaxPause = 0; // max GC pause

		minMaxTotalGCTimeFlag = false;
		minTimeInGC = 0;
		maxTimeInGC = 0;

		minMaxTenuredGCTimeFlag = false;
		tenuredGCMinPause = 0;
		tenuredGCMaxPause = 0;
		minMaxYoungGCTimeFlag = false;
		minTimeYoungGC = 0;
		maxTimeYoungGC = 0;
	}

	/**
	 * Entry for one accepted line; exceptions from any parsing step propagate to the per-line
	 * catch in read.
	 */
	private void CalCulateGCDetails(String currentLine) throws Exception {
		cmonLog.debugLog(className, "CalCulateGCDetails", " ", "",
				"Method called. current Line =" + currentLine);

		// Analyze the current GC details
		processLine(currentLine);

	}

	private void processLine(String currentLine) throws Exception {
		cmonLog.debugLog(className, "processLine", " ", "",
				"Method called. current Line =" + currentLine);
		// Header lines reach here only after passing the same "<GC: " and 22-token checks in read;
		// "<GCH:" is searched anywhere in the line, and a match takes precedence over event
		// parsing.
		if (currentLine.indexOf("<GCH:") != -1) {
			HandleGCHeaderLine(currentLine);
		} else {
			handleGCEventContainedLine(currentLine);
		}
	}

	private void HandleGCHeaderLine(String currentLine) {
		cmonLog.debugLog(className, "HandleGCHeaderLine", " ", "",
				"Method called. current Line =" + currentLine);
		// Keywords are tested in this order and only the first match is applied, so a line naming
		// several keys sets just one value; unlike event fields, header values are not divided by
		// 1024.
		if (currentLine.indexOf("reservnew") != -1) {
			youngGCFootprint = ParseHeaderAndReturnValue(currentLine);
			cmonLog.debugLog(className, "HandleGCHeaderLine", " ", "",
					"reservnew default value found. youngGCFootprint= "
							+ youngGCFootprint);
		} else if (currentLine.indexOf("reservold") != -1) {
			tenuredGCFootprint = ParseHeaderAndReturnValue(currentLine);
			cmonLog.debugLog(className, "HandleGCHeaderLine", " ", "",
					"reservold default value found. tenuredGCFootprint= "
							+ tenuredGCFootprint);
		} else if (currentLine.indexOf("reservperm") != -1) {
			cmonLog.debugLog(className, "HandleGCHeaderLine", " ", "",
					"reservperm default value found. youngGCFootprint= "
							+ permanentGCFootprint);
			permanentGCFootprint = ParseHeaderAndReturnValue(currentLine);
		} else if (currentLine.indexOf("survsize") != -1) {
			sur1FootPrint = ParseHeaderAndReturnValue(currentLine);
			cmonLog.debugLog(className, "HandleGCHeaderLine", " ", "",
					"survsize default value found. youngGCFootprint= "
							+ sur1FootPrint);
		} else if (currentLine.indexOf("edensize") != -1) {
			EdanFootPrint = ParseHeaderAndReturnValue(currentLine);
			cmonLog.debugLog(className, "HandleGCHeaderLine", " ", "",
					"edensize default value found. youngGCFootprint= "
							+ EdanFootPrint);
		} else if (currentLine.indexOf("argXmx") != -1) {
			TotalGCFootprint = ParseHeaderAndReturnValue(currentLine);
			cmonLog.debugLog(className, "HandleGCHeaderLine", " ", "",
					"JVMHeap default value found. TotalGCFootprint= "
							+ TotalGCFootprint);
		}

	}

	/**
	 * Returns the text between the first and second '=' cut at the first space, parsed as a
	 * double. Example: "reservnew=65536 kb" yields 65536.0. A line without '=' throws
	 * ArrayIndexOutOfBoundsException and non-numeric text throws NumberFormatException; both reach
	 * the per-line catch in read.
	 */
	private Double ParseHeaderAndReturnValue(String currentLine) {
		cmonLog.debugLog(className, "ParseHeaderAndReturnValue", " ", "",
				"Method called.");
		return Double.parseDouble(currentLine.split("=")[1].toString().split(
				" ")[0].toString());
	}

	private void handleGCEventContainedLine(String currentLine) throws Exception {
		cmonLog.debugLog(className, "handleGCEventContainedLine", " ", "",
				"Method called.");
		// Now distribute the value received in the line to the different
		// categories.
		GCLine = currentLine;
		// A tab anywhere switches the delimiter for the whole line, so field indices assume one
		// kind of separator throughout.
		if (GCLine.indexOf("\t") != -1) {
			cmonLog.debugLog(className, "processLine", " ", "",
					"Tab occured in the current GC line so splitting with tab. current line ="
							+ currentLine);
			AllFieldsOfCurrentGCLine = GCLine.split("\t");
		} else {
			cmonLog.debugLog(className, "processLine", " ", "",
					"No tab occured in the current GC line so splitting with space."
							+ "current line =" + currentLine);
			// Splitting on a single space keeps empty strings for consecutive spaces, which shifts
			// every later index.
			AllFieldsOfCurrentGCLine = GCLine.split(" ");
		}
		setGCFields();

	}

	/**
	 * Memory fields are read first, so they are updated even when field 1 or 2 later proves
	 * invalid; the type dispatch then updates counts and pauses.
	 */
	private void setGCFields() throws Exception {
		cmonLog.debugLog(className, "setGCFields", " ", "", "Method called.");
		set7thTo19thFieldForEdanSurvivorTenuredAndPermanentGCFields();
		setFirstTwoFieldsForGCTypeAndGCReason();
		setThirdToSixthField();
	}

	/**
	 * Only logs; fields 3 to 6 are not read anywhere.
	 */
	private void setThirdToSixthField() {
		cmonLog.debugLog(className, "setThirdToSixthField", " ", "",
				"Method called.");

	}

	/**
	 * Field 1 selects the GC kind and field 2 carries its reason, whose format depends on that
	 * kind; a non-integer field 1 throws NumberFormatException to read.
	 */
	private void setFirstTwoFieldsForGCTypeAndGCReason() throws Exception {
		cmonLog.debugLog(className, "setFirstTwoFields", " ", "",
				"Method called.");
		int GCType = Integer.parseInt(AllFieldsOfCurrentGCLine[1].toString());
		String gcReason = AllFieldsOfCurrentGCLine[2].toString();
		// Type 1 is a scavenge, 2 an old or full GC, 3 and 4 a complete and an incomplete
		// background CMS, 11 an ongoing CMS; any other value is only logged, so no count or pause
		// is recorded.
		switch (GCType) {
		case 1:
			handleScavnegeCase(gcReason);
			break;
		case 2:
			handleOldOrFullGCCase(gcReason);
			break;

		case 3:
			handleCompleteBackGroundCMSGCCase(gcReason);
			break;

		case 4:
			handleIncompleteBackGroundCMSGC(gcReason);
			break;

		case 11:
			handleOnGoingCMSCase(gcReason);
			break;
		default:
			handleNonValidValueFoundCase();
			break;

		}
	}

	/**
	 * Records only the overall pause; no young or tenured count changes.
	 */
	private void handleOnGoingCMSCase(String gcReason) {
		cmonLog.debugLog(className, "handleOnGoingCMSCase", " ", "",
				"Method called.");
		FindTotalGCPause();
	}

	/**
	 * Expects a reason of the form "a.b". Example: "2.3" gives gcTypeForCMS 2 and cmsTypeForCMS 3.
	 * Without a '.', indexOf returns -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private void handleIncompleteBackGroundCMSGC(String gcReason) {
		cmonLog.debugLog(className, "handleIncompleteBackGroundCMSGC", " ", "",
				"Method called.");
		String cmsType = gcReason.substring(gcReason.indexOf(".") + 1);

		int gcTypeForCMS = Integer.parseInt(gcReason.substring(0, gcReason
				.indexOf(".")));
		int cmsTypeForCMS = Integer.parseInt(cmsType);
		boolean ErrorFlag = false;

		// Both switches only log; ErrorFlag records whether either part was out of range.
		switch (gcTypeForCMS) {
		case 1:
			handleOccupancyIsLargerThanInitialOccupancy();
			break;
		case 2:
			handleRecentlyExpandedCase();
			break;
		case 3:
			handleIncrementalCollectionFailCase();
			break;
		case 4:
			handleLinearAllocationFailCase();
			break;
		case 5:
			handleAnticipatedPromotionCase();
			break;
		case 6:
			handleIncrementalCMSCase();
			break;
		default:
			handleNonValidValueFoundCase();
			ErrorFlag = true;
			break;

		}

		switch (cmsTypeForCMS) {
		case 0:
			handleResettingStateCase();
			break;
		case 1:
			handleIdelingCase();
			break;
		case 2:
			handleInitialMarkingCase();
			break;
		case 3:
			handleMarkingCase();
			break;
		case 4:
			handleFinalMarkingCase();
			break;
		case 5:
			handlePrecleaningCase();
			break;
		case 6:
			handleSweepingCase();
			break;
		default:
			handleNonValidValueFoundCase();
			ErrorFlag = true;
			break;

		}
		// When both parts are valid only the overall pause is recorded; no event counter is
		// incremented for this kind.
		if (!ErrorFlag) {
			FindTotalGCPause();
		}

	}

	/**
	 * This and the neighbouring state handlers only write a debug message and change no fields.
	 */
	private void handleSweepingCase() {
		cmonLog.debugLog(
				className,
				"handleIncompleteBackGroundCMSGC",
				" ",
				"CMS Information:-",
				"A complete background CMS GC occured with SweepingState Case.");

	}

	private void handlePrecleaningCase() {
		cmonLog.debugLog(
				className,
				"handleIncompleteBackGroundCMSGC",
				" ",
				"CMS Information:-",
				"A Incomplete background CMS GC occured with PreCleaningState Case.");

	}

	private void handleFinalMarkingCase() {
		cmonLog.debugLog(
				className,
				"handleIncompleteBackGroundCMSGC",
				" ",
				"CMS Information:-",
				"A Incomplete background CMS GC occured with FinalMarkingState Case.");

	}

	private void handleMarkingCase() {
		cmonLog.debugLog(
				className,
				"handleIncompleteBackGroundCMSGC",
				" ",
				"CMS Information:-",
				"A Incomplete background CMS GC occured with MarkingState Case.");

	}

	private void handleInitialMarkingCase() {
		cmonLog.debugLog(
				className,
				"handleIncompleteBackGroundCMSGC",
				" ",
				"CMS Information:-",
				"A Incomplete background CMS GC occured with InitialMarking Case.");
	}

	private void handleIdelingCase() {
		cmonLog.debugLog(
				className,
				"handleIncompleteBackGroundCMSGC",
				" ",
				"CMS Information:-",
				"A Incomplete background CMS GC occured with IdelingState Case.");

	}

	private void handleResettingStateCase() {
		cmonLog.debugLog(
				className,
				"handleIncompleteBackGroundCMSGC",
				" ",
				"CMS Information:-",
				"A Incomplete background CMS GC occured with ResettingState Case.");

	}

	/**
	 * The reason must be a plain integer from 1 to 5; a non-integer reason throws
	 * NumberFormatException to the per-line catch in read.
	 */
	private void handleCompleteBackGroundCMSGCCase(String gcReason) {
		int gcTypeForCMS = Integer.parseInt(gcReason);
		boolean ErrorFlag = false;
		switch (gcTypeForCMS) {
		case 1:
			handleOccupancyIsLargerThanInitialOccupancy();
			break;
		case 2:
			handleRecentlyExpandedCase();
			break;
		case 3:
			handleIncrementalCollectionFailCase();
			break;
		case 4:
			handleLinearAllocationFailCase();
			break;
		case 5:
			handleAnticipatedPromotionCase();
			break;
		default:
			handleNonValidValueFoundCase();
			ErrorFlag = true;
			break;
		}
		// A valid reason counts one tenured and one total GC and adds field 20 to both the tenured
		// and the overall pause statistics.
		if (!ErrorFlag) {
			numOfTenuredGC++;
			numOfTotalGC++;
			findTenuredGCPause();
			FindTotalGCPause();
		}
	}

	/**
	 * Reached only from the incomplete CMS path with reason type 6.
	 */
	private void handleIncrementalCMSCase() {
		cmonLog.debugLog(
				className,
				"handleIncrementalCMSCase",
				" ",
				"CMS Information:-",
				"A complete background CMS GC occured with IncrementalCMS Case.");

	}

	private void handleAnticipatedPromotionCase() {
		cmonLog.debugLog(
				className,
				"handleAnticipatedPromotionCase",
				" ",
				"CMS Information:-",
				"A complete background CMS GC occured with Anticipated promotion Case.");
	}

	private void handleLinearAllocationFailCase() {
		cmonLog.debugLog(
				className,
				"handleLinearAllocationFailCase",
				" ",
				"CMS Information:-",
				"A complete background CMS GC occured with LinearAllocationFail Case.");

	}

	private void handleIncrementalCollectionFailCase() {
		cmonLog.debugLog(
				className,
				"handleIncrementalCollectionFailCase",
				" ",
				"CMS Information:-",
				"A complete background CMS GC occured with IncrementalCollectionFailCase Case.");

	}

	private void handleRecentlyExpandedCase() {
		cmonLog.debugLog(
				className,
				"handleRecentlyExpandedCase",
				" ",
				"CMS Information:-",
				"A complete background CMS GC occured with RecentlyExpanded Case.");

	}

	private void handleOccupancyIsLargerThanInitialOccupancy() {
		cmonLog.debugLog(
				className,
				"handleOccupancyIsLargerThanInitialOccupancy",
				" ",
				"CMS Information:-",
				"A complete background CMS GC occured with larger occupancy than initiatingOccupancy.");
	}

	/**
	 * The reason must be an integer from 1 to 10; each value selects a handler that only logs.
	 */
	private void handleOldOrFullGCCase(String gcReason) {
		cmonLog.debugLog(className, "handleOldOrFullGCCase", " ", "",
				"Method called.");
		int gcTypeForOldOrFullGC = Integer.parseInt(gcReason);
		boolean ErrorFlag = false;
		switch (gcTypeForOldOrFullGC) {
		case 1:
			handleAllocationFailureForScavnegeCase();
			break;
		case 2:
			handleCallingSystemGCCase();
			break;
		case 3:
			handleTenuredGCFullCase();
			break;
		case 4:
			handlePermanentGCFullCase();
			break;
		case 5:
			handleScavengeFollowedByTrainCollectionCase();
			break;
		case 6:
			handleCMSGenerationFullCase();
			break;
		case 7:
			handleOldGenerationExpandedOnLastScavenge();
			break;
		case 8:
			handleOldGenerationTooFullToScavengeCase();
			break;
		case 9:
			handleFullGCAlotCase();
			break;
		case 10:
			handleAllocationProfilerTriggeredCase();
			break;
		default:
			handleNonValidValueFoundCase();
			ErrorFlag = true;
			break;
		}
		// A valid reason increments the tenured, total and perm counters together, then records
		// the pause as both tenured and overall.
		if (!ErrorFlag) {
			numOfTenuredGC++;
			numOfTotalGC++;
			numOfPermGC++;
			findTenuredGCPause();
			FindTotalGCPause();
		}

	}

	/**
	 * Adds field 20 to the tenured pause sum and tracks the min and max. Example: pauses 0.5, 0.2,
	 * 0.9 give sum 1.6, min 0.2 and max 0.9.
	 */
	private void findTenuredGCPause() {
		cmonLog.debugLog(className, "findTenuredGCPause", " ", "",
				"Method called.");
		double currentTenuredGCPause = 0;
		currentTenuredGCPause = Double
				.parseDouble(AllFieldsOfCurrentGCLine[20].toString());
		tenuredGCPause += currentTenuredGCPause;

		// The first sample seeds both bounds, so the comparisons that follow leave them unchanged
		// for that sample.
		if (minMaxTenuredGCTimeFlag == false) {
			tenuredGCMinPause = currentTenuredGCPause;
			tenuredGCMaxPause = currentTenuredGCPause;
			minMaxTenuredGCTimeFlag = true;
		}
		tenuredGCMinPause = currentTenuredGCPause < tenuredGCMinPause ? currentTenuredGCPause
				: tenuredGCMinPause;
		tenuredGCMaxPause = currentTenuredGCPause > tenuredGCMaxPause ? currentTenuredGCPause
				: tenuredGCMaxPause;
	}

	/**
	 * Logs only; callers set their own error flag to skip counting.
	 */
	private void handleNonValidValueFoundCase() {
		cmonLog.errorLog(
				className,
				"handleNonValidValueFoundCase",
				" ",
				"Invalid Field found:-",
				"Method called.Invalid Field Value found");

	}

	private void handleAllocationProfilerTriggeredCase() {
		cmonLog.debugLog(className, "handleAllocationProfilerTriggeredCase",
				" ", "Extra Information AboutGC :-",
				"Allocation ProfilerTriggered.");

	}

	private void handleFullGCAlotCase() {
		cmonLog.debugLog(className, "handleFullGCAlotCase", " ",
				"Extra Information AboutGC :-", "fUllGC alot occured.");
	}

	private void handleOldGenerationTooFullToScavengeCase() {
		cmonLog.debugLog(className,
				"handleOldGenerationTooFullToScavengeCase", " ",
				"Extra Information AboutGC :-",
				"Old Generation TO Scavenge Case Occured.");

	}

	private void handleOldGenerationExpandedOnLastScavenge() {
		cmonLog.debugLog(className,
				"handleOldGenerationTooFullToScavengeCase", " ",
				"Extra Information AboutGC :-",
				"OldGenerationExpandedOnLastScavenge case occured.");

	}

	private void handleCMSGenerationFullCase() {
		cmonLog.debugLog(className,
				"handleOldGenerationTooFullToScavengeCase", " ",
				"Extra Information AboutGC :-", "CMSGenerationFull occured.");
	}

	private void handleScavengeFollowedByTrainCollectionCase() {
		cmonLog.debugLog(className,
				"handleOldGenerationTooFullToScavengeCase", " ",
				"Extra Information AboutGC :-",
				"ScavengeFollowedByTrainCollection occured.");
	}

	private void handlePermanentGCFullCase() {
		cmonLog.debugLog(className,
				"handleOldGenerationTooFullToScavengeCase", " ",
				"Extra Information AboutGC :-", "PermanentGCFull occured.");
	}

	private void handleTenuredGCFullCase() {
		cmonLog.debugLog(className,
				"handleOldGenerationTooFullToScavengeCase", " ",
				"Extra Information AboutGC :-", "TenuredGCFull occured.");
	}

	private void handleCallingSystemGCCase() {
		cmonLog.debugLog(className,
				"handleOldGenerationTooFullToScavengeCase", " ",
				"Extra Information AboutGC :-", "SystemGC call occured.");
	}

	private void handleAllocationFailureForScavnegeCase() {
		cmonLog.debugLog(
				className,
				"handleOldGenerationTooFullToScavengeCase",
				" ",
				"Extra Information AboutGC :-",
				"AllocationFailureForScavnege occured, leading to a full GC.");
	}

	private void handleScavnegeCase(String gcReason) throws Exception {
		cmonLog.debugLog(className, "handleScavnegeCase", " ", "",
				"Method called.");
		// number of parallel scavenge threads; 0 means a serial GC
		int numOfParallelScavengeThread = Integer.parseInt(gcReason);

		// Zero and positive thread counts are counted the same way and differ only in the debug
		// message; a negative count is not counted, but its pause is still added below.
		if (0 == numOfParallelScavengeThread) {
			cmonLog.debugLog(className, "handleScavnegeCase", " ", "",
					"Number of parallel thread found is 0.");
			numOfYoungGC++;
			numOfTotalGC++;
			cmonLog.debugLog(className, "handleScavnegeCase", " ", "",
					"Young GC Occured. Number of Young GC =" + numOfYoungGC
							+ " num Of Total GC=" + numOfTotalGC
							+ " Freed memory by Young GC =" + YoungFreed);
		} else if (0 < numOfParallelScavengeThread) {
			cmonLog.debugLog(className, "handleScavnegeCase", " ", "",
					"Number of parallel scavenge thread found is "
							+ numOfParallelScavengeThread);
			numOfYoungGC++;
			numOfTotalGC++;
			cmonLog.debugLog(className, "handleScavnegeCase", " ", "",
					"Young GC Occured. Number of Young GC =" + numOfYoungGC
							+ " num Of Total GC=" + numOfTotalGC
							+ " Freed memory by Young GC =" + YoungFreed);
		}
		// Pause statistics run for every scavenge line regardless of the thread count.
		findYoungGCPause();
		FindTotalGCPause();
	}

	/**
	 * Mirrors findTenuredGCPause for young collections: field 20 is summed, and the first sample
	 * seeds the min and max.
	 */
	private void findYoungGCPause() {
		cmonLog.debugLog(className, "findYoungGCPause", " ", "",
				"Method called.");
		double currentYoungGCTime = 0;
		currentYoungGCTime = Double
				.parseDouble(AllFieldsOfCurrentGCLine[20].toString());
		YoungGCPause += currentYoungGCTime;

		if (minMaxYoungGCTimeFlag == false) {
			minTimeYoungGC = currentYoungGCTime;
			maxTimeYoungGC = currentYoungGCTime;
			minMaxYoungGCTimeFlag = true;
		}
		minTimeYoungGC = currentYoungGCTime < minTimeYoungGC ? currentYoungGCTime
				: minTimeYoungGC;
		maxTimeYoungGC = currentYoungGCTime > maxTimeYoungGC ? currentYoungGCTime
				: maxTimeYoungGC;
		cmonLog.debugLog(className, "handleScavnegeCase", " ", "",
				"Current time for Young GC=" + currentYoungGCTime
						+ "Total Time found for Young GC =" + YoungGCPause
						+ " for minimum time=" + minTimeYoungGC
						+ " for maximum time=" + maxTimeYoungGC);
	}

	/**
	 * Order matters: eden and survivor must be set before findAndSetYoungGCMemoryInfo sums them,
	 * and young, tenured and permanent before the total is derived.
	 */
	private void set7thTo19thFieldForEdanSurvivorTenuredAndPermanentGCFields()
			throws Exception {
		cmonLog.debugLog(className,
				"set7thTo19thFieldForEdanSurvivorTenuredAndPermanentGCFields",
				" ", "", "Method called.");
		findAndSetEdanSpaceMemoryInfo();
		findAndSetSurvivorSpaceHeapInfo();
		findAndSetTenuredGCInfo();
		findAndSetPermanentGCInfo();
		findAndSetYoungGCMemoryInfo();
		findJvmHeapInfoAndSetTotalGCInfo();
	}

	/**
	 * Fields 8, 9 and 10 are eden used before, used after and size, each divided by 1024. Example:
	 * 2048, 1024, 4096 give 2.0, 1.0 and 4.0, a usage of 50 percent, and 1.0 added to
	 * EdanFreedMemory.
	 */
	private void findAndSetEdanSpaceMemoryInfo() {
		cmonLog.debugLog(className, "findAndSetEdanSpaceMemoryInfo", " ", "",
				"Method called.");
		EdanFootPrint = Double.parseDouble(AllFieldsOfCurrentGCLine[10]
				.toString()) / 1024;
		EdanPreUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[8]
				.toString()) / 1024;
		EdanPostUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[9]
				.toString()) / 1024;
		// A zero size yields Infinity or NaN, since this is double division.
		EdanUsedMemoryPCT = (EdanPreUsed / EdanFootPrint) * 100;
		double freedMemoryForEdanS = Double.parseDouble(AllFieldsOfCurrentGCLine[8]
				.toString()) - Double.parseDouble(AllFieldsOfCurrentGCLine[9]
				.toString());
		// Only a positive drop is added, so growth during the GC leaves the sum unchanged; the
		// test on raw values has the same sign as the scaled difference.
		if (0 < freedMemoryForEdanS) {
			EdanFreedMemory += (EdanPreUsed - EdanPostUsed);
		} else {
			EdanFreedMemory += 0;
		}
	}

	/**
	 * Survivor fields 11, 12 and 13 follow the same used-before, used-after, size layout and
	 * scaling as eden.
	 */
	private void findAndSetSurvivorSpaceHeapInfo() {
		cmonLog.debugLog(className, "findAndSetSurvivorSpaceHeapInfo", " ", "",
				"Method called.");
		sur1FootPrint = Double.parseDouble(AllFieldsOfCurrentGCLine[13]
				.toString()) / 1024;
		sur1PreUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[11]
				.toString()) / 1024;
		sur1PostUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[12]
				.toString()) / 1024;
		Sur1UsedMemoryPCT = (sur1PreUsed / sur1FootPrint) * 100;
		double freedMemoryForSur1 = Double.parseDouble(AllFieldsOfCurrentGCLine[11]
				.toString()) - Double.parseDouble(AllFieldsOfCurrentGCLine[12]
				.toString());
		if (0 < freedMemoryForSur1) {
			sur1FreedMemory += (sur1PreUsed - sur1PostUsed);
		} else {
			sur1FreedMemory += 0;
		}
	}

	/**
	 * Tenured fields 14, 15 and 16 use the same layout; unlike eden and survivor, no usage
	 * percentage is computed.
	 */
	private void findAndSetTenuredGCInfo() {
		cmonLog.debugLog(className, "findAndSetTenuredGCInfo", " ", "",
				"Method called.");
		tenuredGCFootprint = Double.parseDouble(AllFieldsOfCurrentGCLine[16]
				.toString()) / 1024;
		tenuredGCPreUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[14]
				.toString()) / 1024;
		tenuredGCPostUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[15]
				.toString()) / 1024;
		double freedMemoryForTenuredGC = Double.parseDouble(AllFieldsOfCurrentGCLine[14]
				.toString())
				- Double.parseDouble(AllFieldsOfCurrentGCLine[15].toString());
		if (0 < freedMemoryForTenuredGC) {
			tenuredFreed += (tenuredGCPreUsed - tenuredGCPostUsed);
		} else {
			tenuredFreed += 0;
		}
	}

	/**
	 * Permanent fields: 19 is the size, 18 is taken as used before and 17 as used after, the
	 * reverse of the order used for the other spaces.
	 */
	private void findAndSetPermanentGCInfo() {
		cmonLog.debugLog(className, "findAndSetPermanentGCInfo", " ", "",
				"Method called.");
		permanentGCFootprint = Double.parseDouble(AllFieldsOfCurrentGCLine[19]
				.toString()) / 1024;
		permanentGCPreUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[18]
				.toString()) / 1024;
		permanentGCPostUsed = Double.parseDouble(AllFieldsOfCurrentGCLine[17]
				.toString()) / 1024;
		double freedMemoryForPermanentGC = Double.parseDouble(AllFieldsOfCurrentGCLine[18]
				.toString())
				- Double.parseDouble(AllFieldsOfCurrentGCLine[17].toString());
		if (0 < freedMemoryForPermanentGC) {
			permanentFreed += (permanentGCPreUsed - permanentGCPostUsed);
		} else {
			permanentFreed += 0;
		}
	}

	/**
	 * Young values are the sums of this line's eden and survivor values. Example: eden size 4.0
	 * and survivor size 1.0 give a young footprint of 5.0.
	 */
	private void findAndSetYoungGCMemoryInfo() {
		cmonLog.debugLog(className, "findAndSetYoungGCMemoryInfo", " ", "",
				"Method called.");
		youngGCFootprint = EdanFootPrint + sur1FootPrint;
		YoungGCPreUsed = EdanPreUsed + sur1PreUsed;
		YoungGCPostUsed = EdanPostUsed + sur1PostUsed;
		double freedByYoungGC = YoungGCPreUsed - YoungGCPostUsed;
		if (0 < freedByYoungGC) {
			YoungFreed += (YoungGCPreUsed - YoungGCPostUsed);
		} else {
			YoungFreed += 0;
		}
	}

	/**
	 * Totals are the sums of young, tenured and permanent for this line, overwriting any argXmx
	 * header value in TotalGCFootprint.
	 */
	private void findJvmHeapInfoAndSetTotalGCInfo() {
		cmonLog.debugLog(className, "findJvmHeapInfoAndSetTotalGCInfo", " ",
				"", "Method called.");
		TotalGCFootprint = this.youngGCFootprint + this.permanentGCFootprint
				+ this.tenuredGCFootprint;
		TotalGCPreUsed = YoungGCPreUsed + tenuredGCPreUsed
				+ permanentGCPreUsed;
		TotalGCPostUsed = YoungGCPostUsed + tenuredGCPostUsed
				+ permanentGCPostUsed;
		// Only a positive overall drop is accumulated, so a line where one space shrinks and
		// another grows by more adds nothing.
		double freedByTotalGC = TotalGCPreUsed - TotalGCPostUsed;
		if (0 < freedByTotalGC) {
			TotalGCFreed += (TotalGCPreUsed - TotalGCPostUsed);
		} else {
			TotalGCFreed += 0;
		}
	}

	/**
	 * Adds field 20 of the current line to the overall pause sum and keeps the overall min and
	 * max; each recorded GC kind calls it once per line, so young and tenured pauses both feed
	 * these figures.
	 */
	private void FindTotalGCPause() {
		cmonLog.debugLog(className, "FindTotalGCPause", " ", "",
				"Method called.");
		double currentGCPause = 0;
		currentGCPause = Double
				.parseDouble(AllFieldsOfCurrentGCLine[20].toString());
		TotalGCPause += currentGCPause;

		if (minMaxTotalGCTimeFlag == false) {
			minTimeInGC = currentGCPause;
			maxTimeInGC = currentGCPause;
			minMaxTotalGCTimeFlag = true;
		}
		minTimeInGC = currentGCPause < minTimeInGC ? currentGCPause
				: minTimeInGC;
		maxTimeInGC = currentGCPause > maxTimeInGC ? currentGCPause
				: maxTimeInGC;

	}

}
