package com.dorrerio.monitoring.db.nosql;

/**
 * One entry of the vector array. The file parser requires only query. replace starts as ">" and
 * isHierarchyPart starts as false.
 */
public class VectorName {
	
	private boolean isHierarchyPart = false; //default false
	private String query;
	private String replace = ">"; //default is >
	private String path;

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * @return the isHierarchyPart
	 */
	public boolean isHierarchyPart() {
		return isHierarchyPart;
	}

	/**
	 * @param isHierarchyPart the isHierarchyPart to set
	 */
	public void setHierarchyPart(boolean isHierarchyPart) {	  
		this.isHierarchyPart = isHierarchyPart;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {	
	  return query;
	}
	
	/**
	 * @param query the query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	
	/**
	 * @return the replace
	 */
	public String getReplace() {    
    return replace;
  }
	
	/**
	 * @param replace the string appended to the current replace value
	 */
	public void setReplace(String replace) {
	  // Appends rather than replaces: calls with "a" and then "b" give ">ab". A null argument
	  // leaves the value unchanged.
	  if(replace!=null) {
	    this.replace = this.replace + replace;
	  }	
  }

	@Override
	public String toString() {
		return "VectorName [isHierarchyPart=" + isHierarchyPart + ", query=" + query + ", replace=" + replace + "]";
	}

	

	
}
