/*
 * Reads Infinispan cache statistics over a JMX connection and turns each matching cache MBean into
 * a cacheDataModel keyed by a cleaned-up vector name. A caller builds the reader with a logger, a
 * stats type and a separator, calls getAndSetData with a live MBeanServerConnection, and then
 * reads the results through getDataMap. Each getAndSetData call clears the shared map before
 * filling it, so the map holds only what the latest call read. The byte returned tells whether
 * data was found (1), nothing was read (0) or the read failed (-1).
 */
package com.dorrerio.monitoring.infinispan;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class InfinispanDataReader {
	private String className = "InfinispanDataReader";
	private CmonLog cmonlog=null;
	private String statsType;
	/**
	 * Default separator; the only constructor replaces it with its argument, so getAndSetData
	 * never sees this value.
	 */
	private String strVectorSeperator = "_";
	/**
	 * Results of the latest read, keyed by vector name, and cleared at the start of each
	 * getAndSetData call.
	 */
	private HashMap<String, Model> dataMap = new HashMap<String, Model>();
	/**
	 * Returns the reader's own map, not a copy, so a later getAndSetData call clears and refills
	 * what the caller holds.
	 */
	public HashMap<String, Model> getDataMap() {
		return dataMap;
	}

	public InfinispanDataReader(CmonLog cmonlog,String statsType, String strVectorSeperator) {
		this.cmonlog = cmonlog;
		this.statsType = statsType;
		this.strVectorSeperator = strVectorSeperator;
	}

	/**
	 * Only the stats type "cache", in any letter case, triggers a query; any other type returns 0
	 * with an empty map. A null stats type or a failed query throws inside the try and comes back
	 * as -1.
	 */
	public byte getAndSetData(MBeanServerConnection con) {
		Set<ObjectName> mbeans = null;
		ObjectName query = null;
		cmonlog.debugLog(className, "getAndSetData", "", "", "Method Called");
		try {
			cmonlog.debugLog(className, "getAndSetData", "", "", "StatsType is: " + statsType);
			// Cleared before the type check, so entries from an earlier call never survive, even
			// when this call finds nothing.
			dataMap.clear();

			if (statsType.equalsIgnoreCase("cache")) {

				// The wildcards match every cache under every cache manager, but only their
				// Statistics component.
				query = new ObjectName("jboss.datagrid-infinispan:type=Cache,name=*,manager=*,component=Statistics");
				mbeans = con.queryNames(query, null);
				if (mbeans.size() > 0) {
					return parseCacheMbeanDataSet(mbeans, con);
				} else
					cmonlog.debugLog(className, "getAndSetData", "", "", "No data is available for StatsType = " + statsType);
			}

		} catch (Exception e) {
			cmonlog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting mbeans data for StatsType = " + statsType, e);
			return -1;
		}

		return 0;
	}

	/**
	 * Reads eighteen attributes from each MBean, one remote getAttribute call apiece, and stores
	 * one model per MBean. A missing attribute, or one whose boxed type differs from the cast,
	 * throws and ends the loop with -1. dataMap then keeps the models of the MBeans already
	 * processed.
	 */
	private byte parseCacheMbeanDataSet(Set<ObjectName> mbeans, MBeanServerConnection con) {
		
		cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Method called");
		try {
			for (ObjectName mbean : mbeans) {
				cacheDataModel cachemodel = new cacheDataModel();

				String name = mbean.getKeyProperty("name");
				
				String manager = mbean.getKeyProperty("manager");
				// Builds the key from the cache and manager names. It drops double underscores,
				// then quotes, then turns each whitespace character into an underscore. For name
				// "\"my cache\"", manager "\"local\"" and separator "_", this gives "\"my
				// cache\"_\"local\"", then "my cache_local", then "my_cache_local". Double
				// underscores are removed before the whitespace step, so two spaces in a row still
				// end up as "__".
				String vName = (name + strVectorSeperator + manager).replaceAll("__","").replaceAll("\"","").replaceAll("\\s","_");
				// A name that starts with whitespace would leave a leading underscore; only the
				// first one is stripped.
				if (vName.startsWith("_")) {
				  vName = vName.replaceFirst("_", "");
				}
				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Vector name = " + vName);

				// Average Read Time
				long averageReadTime = ((Long) con.getAttribute(mbean, "averageReadTime")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Average Read Time =" + averageReadTime);
				cachemodel.setAverageReadTime(averageReadTime);

				// Average Remove Time
				long averageRemoveTime = ((Long) con.getAttribute(mbean, "averageRemoveTime")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Average Remove Time =" + averageRemoveTime);
				cachemodel.setAverageRemoveTime(averageRemoveTime);

				// Average Write Time
				long averageWriteTime = ((Long) con.getAttribute(mbean, "averageWriteTime")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Average Write Time =" + averageWriteTime);
				cachemodel.setAverageWriteTime(averageWriteTime);

				// Elapsed Time
				long elapsedTime = ((Long) con.getAttribute(mbean, "elapsedTime")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Elapsed Time =" + elapsedTime);
				cachemodel.setElapsedTime(elapsedTime);

				// Evictions
				long evictions = ((Long) con.getAttribute(mbean, "evictions")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Evictions =" + evictions);
				cachemodel.setEvictions(evictions);

				// Hit Ratio
				double hitRatio = ((Double) con.getAttribute(mbean, "hitRatio")).doubleValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Hit Ratio =" + hitRatio);
				cachemodel.setHitRatio(hitRatio);

				// hits
				long hits = ((Long) con.getAttribute(mbean, "hits")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "hits = " + hits);
				cachemodel.setHits(hits);

				// misses
				long misses = ((Long) con.getAttribute(mbean, "misses")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "misses = " + misses);
				cachemodel.setMisses(misses);

				// Number of Entries
				int numberOfEntries = ((Integer) con.getAttribute(mbean, "numberOfEntries")).intValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Number of Entries = " + numberOfEntries);
				cachemodel.setNumberOfEntries(numberOfEntries);

				// Number of Entries In memory
				int numberOfEntriesInMemory = ((Integer) con.getAttribute(mbean, "numberOfEntriesInMemory")).intValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Number of Entries In memory= " + numberOfEntriesInMemory);
				cachemodel.setNumberOfEntriesInMemory(numberOfEntriesInMemory);

				// Off heap memory used
				long offHeapMemoryUsed = ((Long) con.getAttribute(mbean, "offHeapMemoryUsed")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Off heap memory used = " + offHeapMemoryUsed);
				// The log shows the raw attribute value, but the model gets it divided by 1024
				// with integer truncation, so 5000 becomes 4.
				cachemodel.setOffHeapMemoryUsed(offHeapMemoryUsed / 1024);// kb

				// Read Write ratio
				double readWriteRatio = ((Double) con.getAttribute(mbean, "readWriteRatio")).doubleValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Read Write ratio = " + readWriteRatio);
				cachemodel.setReadWriteRatio(readWriteRatio);

				// Remove Hits
				long removeHits = ((Long) con.getAttribute(mbean, "removeHits")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Remove Hits = " + removeHits);
				cachemodel.setRemoveHits(removeHits);

				// Remove Misses
				long removeMisses = ((Long) con.getAttribute(mbean, "removeMisses")).longValue();
				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Remove Misses = " + removeMisses);
				cachemodel.setRemoveMisses(removeMisses);

				// Required Minimum Number Of Nodes
				int requiredMinimumNumberOfNodes = ((Integer) con.getAttribute(mbean, "requiredMinimumNumberOfNodes")).intValue();
				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Required Minimum Number Of Nodes = " + requiredMinimumNumberOfNodes);
				cachemodel.setMinimumRequiredNodes(requiredMinimumNumberOfNodes);

				// Stores
				long stores = ((Long) con.getAttribute(mbean, "stores")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Stores = " + stores);
				cachemodel.setStores(stores);

				// Time Since Reset
				long timeSinceReset = ((Long) con.getAttribute(mbean, "timeSinceReset")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Time Since Reset = " + timeSinceReset);
				cachemodel.setTimeSinceReset(timeSinceReset);

				// Time Since Start
				long timeSinceStart = ((Long) con.getAttribute(mbean, "timeSinceStart")).longValue();

				cmonlog.debugLog(className, "parseCacheMbeanDataSet", "", "", "Time Since Start = " + timeSinceStart);
				cachemodel.setTimeSinceStart(timeSinceStart);
				
				// Two MBeans that clean up to the same key overwrite each other, and the one
				// iterated later wins.
				dataMap.put(vName, cachemodel);
			}
			// Reached only after every MBean in the set was read; getAndSetData passes this
			// straight back to its caller.
			return 1;
		} catch (Exception e) {
			cmonlog.errorLog(className, "parseCacheMbeanDataSet", "", "", "Error in getting and parsing data for StatsType [" + statsType + "] - " + e.toString());
			return -1;
		}
	}

}
