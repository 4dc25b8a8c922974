package com.fenrerix.perf.gcviewer.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One collection read from a GC log, or one section of it such as "[DefNew: 4416K->512K(4928K),
 * 0.0088 secs]". Sizes are in KB and the pause in seconds. A collection holds its sections as
 * details.
 */
public abstract class AbstractGCEvent {

	/** The part of the heap a collection or section works on; ALL is the whole heap. */
	public enum Generation { YOUNG, TENURED, PERM, ALL }

	/**
	 * Kind of a section, by the name the log gives it. A collection's own name, such as "GC" or
	 * "Full GC (System)", gets its generation from lookup(String).
	 */
	public static class Type {
		public static final Type GC = new Type("GC", Generation.YOUNG);
		public static final Type FULL_GC = new Type("Full GC", Generation.ALL);
		public static final Type DEF_NEW = new Type("DefNew", Generation.YOUNG);
		public static final Type PAR_NEW = new Type("ParNew", Generation.YOUNG);
		public static final Type AS_PAR_NEW = new Type("ASParNew", Generation.YOUNG);
		public static final Type AS_DEF_NEW = new Type("AsDefNew", Generation.YOUNG);
		public static final Type PS_YOUNG_GEN = new Type("PSYoungGen", Generation.YOUNG);
		public static final Type TENURED = new Type("Tenured", Generation.TENURED);
		public static final Type CMS = new Type("CMS", Generation.TENURED);
		public static final Type AS_CMS = new Type("ASCMS", Generation.TENURED);
		public static final Type PS_OLD_GEN = new Type("PSOldGen", Generation.TENURED);
		public static final Type PAR_OLD_GEN = new Type("ParOldGen", Generation.TENURED);
		public static final Type CMS_INITIAL_MARK = new Type("CMS-initial-mark", Generation.TENURED);
		public static final Type CMS_REMARK = new Type("CMS-remark", Generation.TENURED);
		public static final Type PERM = new Type("Perm", Generation.PERM);
		public static final Type PS_PERM_GEN = new Type("PSPermGen", Generation.PERM);
		public static final Type CMS_PERM = new Type("CMS Perm", Generation.PERM);
		public static final Type METASPACE = new Type("Metaspace", Generation.PERM);

		private static final Type[] SECTIONS = {DEF_NEW, PAR_NEW, AS_PAR_NEW, AS_DEF_NEW, PS_YOUNG_GEN, TENURED, CMS, AS_CMS,
				PS_OLD_GEN, PAR_OLD_GEN, CMS_INITIAL_MARK, CMS_REMARK, PERM, PS_PERM_GEN, CMS_PERM, METASPACE};

		private final String name;
		private final Generation generation;

		private Type(String name, Generation generation) {
			this.name = name;
			this.generation = generation;
		}

		public String getName() {
			return name;
		}

		public Generation getGeneration() {
			return generation;
		}

		/**
		 * Type of a section name as written in the log, such as "PSYoungGen", "1 CMS-remark" or
		 * "ParNew (promotion failed)"; null when the name is not a known section.
		 */
		public static Type lookupSection(String sectionName) {
			String s = sectionName.trim();
			// "1 CMS-remark" and "1 CMS-initial-mark" carry a count before the name
			if (s.length() > 0 && Character.isDigit(s.charAt(0)) && s.indexOf(' ') != -1)
				s = s.substring(s.indexOf(' ') + 1);
			// "ParNew (promotion failed)" is a ParNew section
			if (s.indexOf(" (") != -1)
				s = s.substring(0, s.indexOf(" ("));
			for (Type type : SECTIONS) {
				if (type.name.equals(s))
					return type;
			}
			return null;
		}

		/**
		 * Type of a collection's own name: "Full GC ..." is the whole heap, a CMS pause such as
		 * "GC (CMS Final Remark)" the tenured generation, any other "GC ..." the young one.
		 */
		public static Type lookup(String eventName) {
			if (eventName.startsWith(FULL_GC.name))
				return eventName.equals(FULL_GC.name) ? FULL_GC : new Type(eventName, Generation.ALL);
			if (eventName.equals(GC.name))
				return GC;
			return new Type(eventName, eventName.indexOf("CMS") != -1 ? Generation.TENURED : Generation.YOUNG);
		}
	}

	/**
	 * A type as the events carry it. lookup gives one instance per type, so two extended types
	 * can be compared with ==.
	 */
	public static class ExtendedType {
		private static final Map<String, ExtendedType> TYPES = new HashMap<String, ExtendedType>();

		private final Type type;

		private ExtendedType(Type type) {
			this.type = type;
		}

		public static synchronized ExtendedType lookup(Type type) {
			ExtendedType extendedType = TYPES.get(type.getName());
			if (extendedType == null) {
				extendedType = new ExtendedType(type);
				TYPES.put(type.getName(), extendedType);
			}
			return extendedType;
		}

		public String getName() {
			return type.getName();
		}

		public Generation getGeneration() {
			return type.getGeneration();
		}
	}

	private final Type type;
	private final ExtendedType extendedType;
	private final int preUsed;
	private final int postUsed;
	private final int total;
	private final double pause;
	private final List<AbstractGCEvent> details = new ArrayList<AbstractGCEvent>();

	protected AbstractGCEvent(Type type, int preUsed, int postUsed, int total, double pause) {
		this.type = type;
		this.extendedType = ExtendedType.lookup(type);
		this.preUsed = preUsed;
		this.postUsed = postUsed;
		this.total = total;
		this.pause = pause;
	}

	public ExtendedType getExtendedType() {
		return extendedType;
	}

	public Type getType() {
		return type;
	}

	/** Used memory before the collection, in KB. */
	public int getPreUsed() {
		return preUsed;
	}

	/** Used memory after the collection, in KB. */
	public int getPostUsed() {
		return postUsed;
	}

	/** Capacity after the collection, in KB. */
	public int getTotal() {
		return total;
	}

	/** Pause in seconds; 0 for a section that gives no time of its own. */
	public double getPause() {
		return pause;
	}

	public void add(AbstractGCEvent detail) {
		details.add(detail);
	}

	public Iterator details() {
		return details.iterator();
	}
}
