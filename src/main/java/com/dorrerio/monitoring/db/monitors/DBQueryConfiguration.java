/*
 * Collects metric entries and version entries for one query configuration in two lists that start
 * empty. The set methods append instead of replacing, so each call adds one element, and the
 * getters return the live lists.
 */
package com.dorrerio.monitoring.db.monitors;

import java.util.ArrayList;

public class DBQueryConfiguration {

    ArrayList<DBMetricInfo> metricInfo = new ArrayList<DBMetricInfo>();
    ArrayList<DBVersionInfo> versionInfoArr = new ArrayList<DBVersionInfo>();

	public ArrayList<DBMetricInfo> getMetricInfo() {
		return metricInfo;
	}
	public void setMetricInfo(DBMetricInfo metricInfo) {
		this.metricInfo.add(metricInfo);
	}
	public ArrayList<DBVersionInfo> getVersionInfoArr() {
		return versionInfoArr;
	}
	public void setVersionInfoArr(DBVersionInfo versionInfoArr) {
		this.versionInfoArr.add(versionInfoArr);
	}
	@Override
	public String toString() {
		return "DBQueryConfiguration [metricInfo=" + metricInfo + ", versionInfoArr=" + versionInfoArr + "]";
	}


}
