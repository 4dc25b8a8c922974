package com.dorrerio.monitoring.java.gc;

//=====================================================================================================================
// Holder of the GC cycles to leave out of the statistics (GCInfo.isExcluded). A processor keeps the
// one it is given with setEx; no exclusion is defined yet, so no cycle is excluded.

public class ExclusionManager
{
}
