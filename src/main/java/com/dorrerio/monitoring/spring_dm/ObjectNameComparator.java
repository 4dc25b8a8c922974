/*
 * Orders JMX object names by their "name" key property in natural string order. Names lacking that
 * property sort after all others and compare equal to each other.
 */
package com.dorrerio.monitoring.spring_dm;

import java.util.Comparator;

import javax.management.ObjectName;

class ObjectNameComparator implements Comparator<ObjectName> {
	@Override
	public int compare(ObjectName o1, ObjectName o2) {

		return compareNames(o1, o2);
	}

	private int compareNames(ObjectName o1, ObjectName o2) {
		String name1 = o1.getKeyProperty("name");
		String name2 = o2.getKeyProperty("name");
		return compare(name1, name2);
	}

	private int compare(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return 0;
		} else if (s1 == null) {
			return 1;
		} else if (s2 == null) {
			return -1;
		}
		return s1.compareTo(s2);

	}
}
