package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.model.GCModel;

import java.io.IOException;

/**
 * A reader of one GC log format: read() parses the data it was given into a GCModel.
 */
public interface DataReader {

	GCModel read() throws IOException;
}
