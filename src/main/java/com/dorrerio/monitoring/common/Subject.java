package com.dorrerio.monitoring.common;

import java.util.ArrayList;

public class Subject {

	private ArrayList<HierarchyInfo> tags = new ArrayList<HierarchyInfo>();
	/**
	 * @return the tags
	 */
	public ArrayList<HierarchyInfo> getTags() {
		return tags;
	}
	/**
	 * @param tags the tags to set
	 */
	public void setTags(ArrayList<HierarchyInfo> tags) {
		// Keeps the caller's list itself, so later changes to it show here.
		this.tags = tags;
	}

	@Override
	public String toString() {
		return "Subject [tags=" + tags + "]";
	}
}
