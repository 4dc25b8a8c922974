/*
 * Holds the OID configuration that SnmpMetricFetcher walks: lists of subject, tag and metric
 * OIDInfo entries, plus an optional table entry whose presence switches the fetcher from a single
 * GET to a table walk. Each OIDInfo carries its default value and a PatternDataMapping. That
 * mapping holds an ordered list of PatternMapping rules, which the fetcher tries one after
 * another. The nested classes are inner, not static, so each instance is created through an
 * enclosing SnmpOIDConfiguration.
 */
package com.dorrerio.monitoring.snmp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

 public class SnmpOIDConfiguration
{
  /**
   * The three lists start empty. The fetcher checks subjects and tags for null, but not metrics.
   */
  private List<OIDInfo> subjects; 
  private List<OIDInfo> tags;
  private List<OIDInfo> metrics;
  /**
   * null means the fetcher uses a single GET instead of a table walk.
   */
  private OIDInfo table;

  public SnmpOIDConfiguration()
  {
    subjects = new ArrayList<OIDInfo>();
    tags = new ArrayList<OIDInfo>();
    metrics = new ArrayList<OIDInfo>();
    table = null;
  }

  public List<OIDInfo> getSubjects() 
  {
    return subjects;
  }

  public void setSubjects(List<OIDInfo> subjects) 
  {
    this.subjects = subjects;
  }

  public List<OIDInfo> getTags() 
  {
    return tags;
  }

  public void setTags(List<OIDInfo> tags) 
  {
    this.tags = tags;
  }

  public List<OIDInfo> getMetrics()
  {
    return metrics;
  }

  public void setMetrics(List<OIDInfo> metrics) 
  {
    this.metrics = metrics;
  }
  
  public OIDInfo getTable() 
  {
    return table;
  }

  public void setTable(OIDInfo table) 
  {
    this.table = table;
  }

  @Override
  public String toString() 
  { 
    return "snmpOIDConfiguration [subjects=" + subjects + ", tags=" + tags + ", metrics=" + metrics + ", table=" + table + "]";
  }

  /**
   * type defaults to 1; the fetcher treats type 2 metrics as tag placeholders that send "0". mode
   * picks the fallback used by getDefVal.
   */
  public class OIDInfo
  {
    private String name;
    private String OID;
    private int index;
    private int type;
    private int mode;
    private String defVal;
    private boolean merge;
    private PatternDataMapping patternDataMapping;
    
    public OIDInfo() 
    {
      type = 1;
      mode = 0;
      merge = false;
      patternDataMapping = new PatternDataMapping();
    }
    
    public PatternDataMapping getPatternDataMapping()
    {
      return patternDataMapping;
    }

    public void setPatternDataMapping(PatternDataMapping patternDataMapping)
    {
      this.patternDataMapping = patternDataMapping;
    }

    /**
     * With no configured default, mode 0 gives "nan" and mode 1 gives "UnKnown". Any other mode
     * without a configured default returns null.
     */
    public String getDefVal() 
    {
      if(defVal == null && mode == 0)
        return "nan"; //by default it will be nan
      else if(defVal == null && mode == 1)
        return "UnKnown"; //by default it will be UnKnown
      else
        return defVal;
    }

    public void setDefVal(String defVal)
    {
      this.defVal = defVal;
    }

    public boolean isMerge()
    {
      return merge;
    }

    public void setMerge(boolean merge)
    {
      this.merge = merge;
    }

    public int getMode() 
    {
      return mode;
    }

    public void setMode(int mode) 
    {
      this.mode = mode;
    }

    public String getName() 
    {
      return name;
    }
    
    public void setName(String name) 
    {
      this.name = name;
    }

    public String getOID() 
    {
      return OID;
    }

    public void setOID(String OID) 
    {
      this.OID = OID;
    }

    public int getIndex() 
    {
      return index;
    }

    public void setIndex(int index) 
    {
      this.index = index;
    }

    public int getType() 
    {
      return type;
    }

    public void setType(int type) 
    {
      this.type = type;
    }

    @Override
    public String toString() 
    { 
      return "OIDInfo [name=" + name + ", OID=" + OID + ", index=" + index + ", type=" + type + ", mode=" + mode + ", defVal=" + defVal + ", isMerge=" + merge + ", patternDataMapping=" + patternDataMapping + "]";
    }
  }
  
  public class PatternMapping
  {
    private String pValue;
    /**
     * transient so serializers such as Gson skip the compiled Pattern. The fetcher compiles it
     * from pValue on first use and stores it here.
     */
    transient Pattern pattern;
    private String updatedValue;
    private int pickIndex;

    public PatternMapping()
    {
      pattern = null;
      // -1 means a regex match returns updatedValue rather than a capture group.
      pickIndex = -1;
    }
    
    public String getpValue()
    {
      return pValue;
    }
    
    public void setpValue(String pValue)
    {
      this.pValue = pValue;
    }
    
    public Pattern getPattern()
    {
      return pattern;
    }
    
    public void setPattern(Pattern pattern)
    {
      this.pattern = pattern;
    }
    
    public String getUpdatedValue()
    {
      return updatedValue;
    }
    
    public void setUpdatedValue(String updatedValue)
    {
      this.updatedValue = updatedValue;
    }

    public int getPickIndex()
    {
      return pickIndex;
    }

    public void setPickIndex(int pickIndex)
    {
      this.pickIndex = pickIndex;
    }

    @Override
    public String toString()
    {
      return "PatternMapping [pValue=" + pValue + ", updatedValue=" + updatedValue + ", pickIndex=" + pickIndex + "]";
    }
  }


  /**
   * mode 0 applies no mapping, 1 uses regex, 2 equals, 3 starts with and 4 contains; the fetcher
   * dispatches on these values.
   */
  public class PatternDataMapping
  {
    private int mode;
    private String defVal;
    private List<PatternMapping> patternMappingList;

    public PatternDataMapping()
    {
      mode = 0; //None
      // Returned by both fetch methods when no rule matches, so an unmatched value becomes "nan"
      // rather than staying as received.
      defVal = "nan";
      patternMappingList = new ArrayList<PatternMapping>();
    }

    public List<PatternMapping> getPatternMappingList()
    {
      return patternMappingList;
    }

    public void setPatternMappingList(List<PatternMapping> patternMappingList)
    {
      this.patternMappingList = patternMappingList;
    }

    public String getDefVal()
    {
      return defVal;
    }

    public void setDefVal(String defVal)
    {
      this.defVal = defVal;
    }

    public int getMode()
    {
      return mode;
    }

    public void setMode(int mode)
    {
      this.mode = mode;
    }

    @Override
    public String toString()
    {
      return "PatternDataMapping [mode=" + mode + ", defVal=" + defVal + ", patternMappingList=" + patternMappingList + "]";
    }
  }
}
