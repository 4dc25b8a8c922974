package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.model.AbstractGCEvent;
import com.fenrerix.perf.gcviewer.model.GCEvent;
import com.fenrerix.perf.gcviewer.model.GCModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

/**
 * Reads the collections of a -XX:+PrintGCDetails log of Java 6 to 8 into GCEvents, one per line
 * such as
 * "[GC (Allocation Failure) [PSYoungGen: 33280K->5104K(38400K)] 33280K->5112K(125952K), 0.0054 secs]".
 * Each bracketed section of a known generation, such as "[PSYoungGen: ...]", becomes a detail of
 * the event. The figures of the sample are worked out from the events by GCViewerStart.
 */
public class DataReaderSun1_6_0 implements DataReader {

	private static String className = "DataReaderSun1_6_0";

	/** "pre->post(total)", or "used(total)" for a section that frees nothing, e.g. "5000K(10000K)" */
	private static final Pattern MEMORY = Pattern.compile("(\\d+)([BKMG])(?:->(\\d+)([BKMG]))?\\((\\d+)([BKMG])\\)");
	/** the pause, e.g. "0.0054 secs" or "0,0054 secs" */
	private static final Pattern PAUSE = Pattern.compile("(\\d+[.,]\\d+) secs");
	/** the first number after the name of an entry */
	private static final Pattern NUMBER = Pattern.compile("\\s\\d");

	private BufferedReader in;
	private boolean countTenuredAsFull;
	private CmonLog cmonLog;

	public DataReaderSun1_6_0(InputStream in, boolean countTenuredAsFull, CmonLog cmonLog) {
		this.in = new BufferedReader(new InputStreamReader(in));
		this.countTenuredAsFull = countTenuredAsFull;
		this.cmonLog = cmonLog;
	}

	/**
	 * Lines that hold no complete "[GC" or "[Full GC" entry are skipped. The stream is closed at
	 * the end.
	 */
	@Override
	public GCModel read() throws IOException {
		cmonLog.debugLog(className, "read", "", "", "Method called.");
		try {
			GCModel model = new GCModel(countTenuredAsFull);
			model.setFormat(GCModel.Format.SUN_X_LOG_GC);
			String line;
			while ((line = in.readLine()) != null) {
				GCEvent event = parseLine(line);
				if (event != null)
					model.add(event);
			}
			return model;
		} finally {
			in.close();
		}
	}

	private GCEvent parseLine(String line) {
		int start = line.indexOf("[GC");
		int full = line.indexOf("[Full GC");
		if (full != -1 && (start == -1 || full < start))
			start = full;
		if (start == -1)
			return null;

		// The text of the entry itself goes to top; each section nested in it goes to its own
		// event. Depth 1 is the entry, depth 2 a section; anything deeper is left out.
		StringBuilder top = new StringBuilder();
		StringBuilder section = null;
		List<GCEvent> sections = new ArrayList<GCEvent>();
		int depth = 0;
		int end = -1;
		for (int i = start; i < line.length() && end == -1; i++) {
			char c = line.charAt(i);
			if (c == '[') {
				depth++;
				if (depth == 2)
					section = new StringBuilder();
			} else if (c == ']') {
				if (depth == 2 && section != null) {
					GCEvent detail = parseSection(section.toString());
					if (detail != null)
						sections.add(detail);
					section = null;
				}
				depth--;
				if (depth == 0)
					end = i;
			} else if (depth == 1) {
				top.append(c);
			} else if (depth == 2 && section != null) {
				section.append(c);
			}
		}
		if (end == -1) {
			cmonLog.debugLog(className, "parseLine", "", "", "Incomplete GC line skipped = " + line);
			return null;
		}

		String text = top.toString();
		Matcher memory = MEMORY.matcher(text);
		if (!memory.find()) {
			cmonLog.debugLog(className, "parseLine", "", "", "No heap sizes in GC line, skipped = " + line);
			return null;
		}
		// The name runs up to the first number, e.g. "GC (Allocation Failure) 151.126: 1619346K..."
		// gives "GC (Allocation Failure)".
		Matcher number = NUMBER.matcher(text);
		String name = (number.find() ? text.substring(0, number.start()) : text).trim();
		GCEvent event = newEvent(AbstractGCEvent.Type.lookup(name), memory, pause(text), line);
		for (GCEvent detail : sections)
			event.add(detail);
		return event;
	}

	/**
	 * A section such as "DefNew: 4416K->512K(4928K), 0.0088 secs"; null for one of no known
	 * generation, such as "Times: ..." or "YG occupancy: ...".
	 */
	private GCEvent parseSection(String text) {
		int colon = text.indexOf(':');
		if (colon == -1)
			return null;
		AbstractGCEvent.Type type = AbstractGCEvent.Type.lookupSection(text.substring(0, colon));
		if (type == null)
			return null;
		Matcher memory = MEMORY.matcher(text);
		if (!memory.find(colon))
			return null;
		return newEvent(type, memory, pause(text), null);
	}

	private GCEvent newEvent(AbstractGCEvent.Type type, Matcher memory, double pause, String line) {
		int preUsed = toKB(memory.group(1), memory.group(2));
		int postUsed = memory.group(3) == null ? preUsed : toKB(memory.group(3), memory.group(4));
		int total = toKB(memory.group(5), memory.group(6));
		return new GCEvent(type, preUsed, postUsed, total, pause, line);
	}

	/** The last pause of the text in seconds, 0 if it gives none. */
	private static double pause(String text) {
		Matcher pause = PAUSE.matcher(text);
		double secs = 0;
		while (pause.find())
			secs = Double.parseDouble(pause.group(1).replace(',', '.'));
		return secs;
	}

	private static int toKB(String value, String unit) {
		long size = Long.parseLong(value);
		switch (unit.charAt(0)) {
		case 'B':
			return (int) (size / 1024);
		case 'M':
			return (int) (size * 1024);
		case 'G':
			return (int) (size * 1024 * 1024);
		default:
			return (int) size;
		}
	}
}
