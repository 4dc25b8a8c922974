/*
 * Holds twenty-one values as strings, each set through a plain setter and read back through a
 * matching getter, with no parsing, validation or arithmetic anywhere in the class. Two methods
 * turn the whole set into text: toString gives a labelled, bracketed line for logging, and
 * printResult gives the bare values separated by spaces in a fixed column order of its own. No
 * state is shared beyond the fields, and calls can come in any order, since every field already
 * has a value from construction.
 */
package com.dorrerio.monitoring.yarn;

public class YarnCapacityModel 
{
  /**
   * Every field starts as the string "0", so a value never set still prints as 0 rather than null;
   * the fields have no access modifier, so code in the same package can also write them directly,
   * bypassing the setters.
   */
  String absoluteCapacity = "0";
  String absoluteMaxCapacity = "0";
  String absoluteUsedCapacity = "0";
  String capacity = "0";
  String maxActiveApplications = "0";
  String maxActiveApplicationsPerUser = "0";
  String maxApplications = "0";
  String maxApplicationsPerUser = "0";
  String maxCapacity = "0";
  String numContainers = "0";
  String numPendingApplications = "0";
  String resourcesUsedMemory = "0";
  String resourcesUsedVCores = "0";
  /**
   * State gets the same "0" default as the numeric fields, so an unset state is not told apart
   * from a real value of "0" in either output.
   */
  String state = "0";
  String usedCapacity = "0";
  String usedResourcesMemory = "0";
  String usedResourcesVCores = "0";
  String numActiveApplications = "0";
  String numApplications = "0";
  String userLimit = "0";
  String userLimitFactor = "0";
  public String getAbsoluteCapacity() 
  {
    return absoluteCapacity;
  }
  /**
   * Setters store the argument as given, with no trimming or format check; passing null replaces
   * the "0" default, and both printing methods then show the text null for that field.
   */
  public void setAbsoluteCapacity(String absoluteCapacity) 
  {
    this.absoluteCapacity = absoluteCapacity;
  }
  public String getAbsoluteMaxCapacity() 
  {
    return absoluteMaxCapacity;
  }
  public void setAbsoluteMaxCapacity(String absoluteMaxCapacity) 
  {
    this.absoluteMaxCapacity = absoluteMaxCapacity;
  }
  public String getAbsoluteUsedCapacity() 
  {
    return absoluteUsedCapacity;
  }
  public void setAbsoluteUsedCapacity(String absoluteUsedCapacity) 
  {
    this.absoluteUsedCapacity = absoluteUsedCapacity;
  }
  public String getCapacity() 
  {
    return capacity;
  }
  public void setCapacity(String capacity) 
  {
    this.capacity = capacity;
  }
  public String getMaxActiveApplications() 
  {
    return maxActiveApplications;
  }
  public void setMaxActiveApplications(String maxActiveApplications) 
  {
    this.maxActiveApplications = maxActiveApplications;
  }
  public String getMaxActiveApplicationsPerUser() 
  {
    return maxActiveApplicationsPerUser;
  }
  public void setMaxActiveApplicationsPerUser(String maxActiveApplicationsPerUser) 
  {
    this.maxActiveApplicationsPerUser = maxActiveApplicationsPerUser;
  }
  public String getMaxApplications() 
  {
    return maxApplications;
  }
  public void setMaxApplications(String maxApplications) 
  {
    this.maxApplications = maxApplications;
  }
  public String getMaxApplicationsPerUser() 
  {
    return maxApplicationsPerUser;
  }
  public void setMaxApplicationsPerUser(String maxApplicationsPerUser) 
  {
    this.maxApplicationsPerUser = maxApplicationsPerUser;
  }
  public String getMaxCapacity() 
  {
    return maxCapacity;
  }
  public void setMaxCapacity(String maxCapacity) 
  {
    this.maxCapacity = maxCapacity;
  }
  public String getNumActiveApplications() 
  {
    return numActiveApplications;
  }
  public void setNumActiveApplications(String numActiveApplications) 
  {
    this.numActiveApplications = numActiveApplications;
  }
  public String getNumApplications() 
  {
    return numApplications;
  }
  public void setNumApplications(String numApplications) 
  {
    this.numApplications = numApplications;
  }
  public String getNumContainers() 
  {
    return numContainers;
  }
  public void setNumContainers(String numContainers) 
  {
    this.numContainers = numContainers;
  }
  public String getNumPendingApplications() 
  {
    return numPendingApplications;
  }
  public void setNumPendingApplications(String numPendingApplications) 
  {
    this.numPendingApplications = numPendingApplications;
  }
  public String getResourcesUsedMemory() 
  {
    return resourcesUsedMemory;
  }
  public void setResourcesUsedMemory(String resourcesUsedMemory) 
  {
    this.resourcesUsedMemory = resourcesUsedMemory;
  }
  public String getResourcesUsedVCores() 
  {
    return resourcesUsedVCores;
  }
  public void setResourcesUsedVCores(String resourcesUsedVCores) 
  {
    this.resourcesUsedVCores = resourcesUsedVCores;
  }
  public String getState() 
  {
    return state;
  }
  public void setState(String state) 
  {
    this.state = state;
  }
  public String getUsedCapacity() 
  {
    return usedCapacity;
  }
  public void setUsedCapacity(String usedCapacity) 
  {
    this.usedCapacity = usedCapacity;
  }
  public String getUsedResourcesMemory() 
  {
    return usedResourcesMemory;
  }
  public void setUsedResourcesMemory(String usedResourcesMemory) 
  {
    this.usedResourcesMemory = usedResourcesMemory;
  }
  public String getUsedResourcesVCores() 
  {
    return usedResourcesVCores;
  }
  public void setUsedResourcesVCores(String usedResourcesVCores) 
  {
    this.usedResourcesVCores = usedResourcesVCores;
  }
  public String getUserLimit() 
  {
    return userLimit;
  }
  public void setUserLimit(String userLimit) 
  {
    this.userLimit = userLimit;
  }
  public String getUserLimitFactor() 
  {
    return userLimitFactor;
  }
  public void setUserLimitFactor(String userLimitFactor) 
  {
    this.userLimitFactor = userLimitFactor;
  }
  
  /**
   * Lists every field as name=value in the order of the getters rather than the field
   * declarations, and ends with a newline, so several of these strings can be concatenated into
   * one multi-line log entry.
   */
  @Override
  public String toString()
  {
    return "YarnCapacityModel [absoluteCapacity=" + absoluteCapacity + ", absoluteMaxCapacity=" + absoluteMaxCapacity + ", absoluteUsedCapacity=" + absoluteUsedCapacity + ", "
           + "capacity=" + capacity + ", maxActiveApplications=" + maxActiveApplications + ", maxActiveApplicationsPerUser=" + maxActiveApplicationsPerUser + ", "
           + "maxApplications=" + maxApplications + ", maxApplicationsPerUser=" + maxApplicationsPerUser + ", maxCapacity=" + maxCapacity + ", "
           + "numActiveApplications=" + numActiveApplications + ", numApplications=" + numApplications + ", numContainers=" + numContainers + ", "
           + "numPendingApplications=" + numPendingApplications + ", resourcesUsedMemory=" + resourcesUsedMemory + ", resourcesUsedVCores=" + resourcesUsedVCores + ", "
           + "state=" + state + ", usedCapacity=" + usedCapacity + ", usedResourcesMemory=" + usedResourcesMemory + ", usedResourcesVCores=" + usedResourcesVCores + ", "
           + "userLimit=" + userLimit + ", userLimitFactor=" + userLimitFactor + "]\n";
  }
  
  /**
   * Builds one line of values with no field names, so a reader of the output relies wholly on the
   * column order set below; adding, removing or moving a field here shifts every later column.
   */
  public String printResult()
  {
    StringBuilder builder = new StringBuilder();
    // The first six columns are the capacity values: absolute, absolute maximum, absolute used,
    // then capacity, maximum and used; for example, with only capacity set to 50 the line starts
    // "0 0 0 50 0 0 ".
    builder.append(absoluteCapacity);
    builder.append(" ");
    builder.append(absoluteMaxCapacity);
    builder.append(" ");
    builder.append(absoluteUsedCapacity);
    builder.append(" ");
    builder.append(capacity);
    builder.append(" ");
    builder.append(maxCapacity);
    builder.append(" ");
    builder.append(usedCapacity);
    builder.append(" ");
    // Columns seven to thirteen are the application limits and counts, ending with active, pending
    // and then total applications.
    builder.append(maxActiveApplications);
    builder.append(" ");
    builder.append(maxActiveApplicationsPerUser);
    builder.append(" ");
    builder.append(maxApplications);
    builder.append(" ");
    builder.append(maxApplicationsPerUser);
    builder.append(" ");
    builder.append(numActiveApplications);
    builder.append(" ");
    builder.append(numPendingApplications);
    builder.append(" ");
    builder.append(numApplications);
    builder.append(" ");
    // Columns fourteen to eighteen are the container count and then the four memory and
    // virtual-core resource values, with the two resourcesUsed fields placed before the two
    // usedResources fields.
    builder.append(numContainers);
    builder.append(" ");
    builder.append(resourcesUsedMemory);
    builder.append(" ");
    builder.append(resourcesUsedVCores);
    builder.append(" ");
    builder.append(usedResourcesMemory);
    builder.append(" ");
    builder.append(usedResourcesVCores);
    builder.append(" ");
    // State is column nineteen, followed by the two user-limit values, which close the line as
    // columns twenty and twenty-one.
    builder.append(state);
    builder.append(" ");
    builder.append(userLimit);
    builder.append(" ");
    builder.append(userLimitFactor);
    // A space is also appended after the last value, so the result always ends with a trailing
    // space; callers that split on spaces or compare whole lines have to allow for it.
    builder.append(" ");
    return builder.toString();
  }
}
