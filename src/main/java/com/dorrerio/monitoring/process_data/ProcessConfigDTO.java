/*
 * Holds one process-watch rule and, when the search attribute is set, compiles it into regex
 * patterns according to the search mode, so setSearchMode has to be called first.
 */
package com.dorrerio.monitoring.process_data;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ProcessConfigDTO
{
  /**
   * Created by the first setSearchAttribute call and appended to by later ones, so a second call
   * keeps the earlier patterns. It stays null only if the attribute was never set.
   */
  private ArrayList<Pattern> patternList = null;
  private String processName;
  private int searchMode;
  private String searchAttribute;
  private String occurrence;
  private boolean monitorChild = false;

  public ArrayList<Pattern> getPattern()
  {
    return patternList;
  }
  
  public String getProcessName() 
  {
    return processName;
  }

  public void setProcessName(String processName) 
  {
    this.processName = processName;
  }

  public int getSearchMode() 
  {
    return searchMode;
  }

  public void setSearchMode(int searchMode) 
  {
    this.searchMode = searchMode;
  }

  public String getSearchAttribute() 
  {
    return searchAttribute;
  }

  /**
   * Splits the attribute on '&'. Mode 2 turns each '*' into ".*", so "java*Main&*worker" gives
   * "java.*Main" and ".*worker". Mode 3 compiles each piece as written, and any other mode adds no
   * patterns. An invalid expression makes Pattern.compile throw before the attribute is stored,
   * and a null attribute throws.
   */
  public void setSearchAttribute(String searchAttribute) 
  {
    String[] temp = searchAttribute.split("\\&");
    
    for(String str : temp)
    {
      if(patternList == null)
        patternList = new ArrayList<Pattern>();
      //If search mode we need to use * to search particular pattern in process
      if(this.getSearchMode() == 2)
      {
        patternList.add(Pattern.compile(str.replace("*", ".*")));
      }
      //If regular expression we need to user str as it is to search a particular pattern
      else if(this.getSearchMode() == 3)
      {
        patternList.add(Pattern.compile(str));
      }
    }

    this.searchAttribute = searchAttribute;
  }

  public String getOccurrence() 
  {
    return occurrence;
  }

  public void setOccurrence(String occurrence) 
  {
    this.occurrence = occurrence;
  }

  public boolean getMonitorChild() 
  {
    return monitorChild;
  }

  /**
   * Only "YES", in any letter case, sets true; any other text sets false, and null throws.
   */
  public void setMonitorChild(String monitorChild) 
  {
    if(monitorChild.equalsIgnoreCase("YES"))
      this.monitorChild = true;
    else
      this.monitorChild = false;
  }

  @Override
  public String toString() 
  {
    return "processDataConfigDTO [processName=" + processName + ", searchCriteria=" + searchMode + ", searchAttribute="+ searchAttribute + ", occurrence=" + occurrence + ", monitorChild=" + monitorChild + ", searchEveryNSeconds=]";
  }
}
