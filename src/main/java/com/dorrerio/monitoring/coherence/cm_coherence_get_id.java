/*
 * Looks up the numeric Coherence node Id for a named cluster member. Arguments in name=value form
 * are parsed first. The given MBean connection is then queried for every Cluster MBean, and the
 * Members attribute of each match is read into a map sorted by the name key property. Each member
 * string is scanned for its "Id=" and "member:" fields, and the Id of the first member whose name
 * equals -nodeName is returned. The MBeanType, Query and AttributeNames enums are matched to each
 * other by constant name to supply the query pattern and the attribute list.
 */
package com.dorrerio.monitoring.coherence;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class cm_coherence_get_id 
{

    public static final String SEPERATOR = " ";

      /**
       * Needs -mbeanType=Cluster among argv, or Arguments throws; -nodeName picks the member. Any
       * exception along the way, including that one, is printed and turned into a null result, so
       * callers see only null for both "not found" and "failed".
       */
      public String getId(String argv[] ,MBeanServerConnection mbServerConnection) 
      {
            Arguments arguments = null;
            try
            {
              arguments = new Arguments(argv);

              /** Get MBean names */
              Set mbeansObjectNames = getMBeanObjectNames(mbServerConnection, arguments.getMbeanType());
              // The print level defaults to DETAIL, so object names are printed unless
              // -printLevel=DATA or -printLevel=HEADER was passed.
              if( PrintLevel.DETAIL.equals(arguments.printLevel)) printMBeanObjectNames(mbeansObjectNames);

              /** Get MBean Info */
              Map<ObjectName, AttributeList> mbeansInfo = getMBeansInfo(mbServerConnection, arguments.getMbeanType(), mbeansObjectNames);

              /** print data */
              String id = printNodeId(arguments.getMbeanType(), mbeansInfo, arguments.getPrintLevel(),arguments.nodeName);

              return id;
            } 
            catch (Exception e) 
            {
               System.out.println("Error - Exception in getting id for instance - '" + (arguments != null ? arguments.nodeName : null) + "'");
               e.printStackTrace();
               return null;
            }
      }
      /** 
       * Print error message and exit
       */
      
        public void showError(String inErrMsg) 
        {
          System.out.println(inErrMsg);
          System.exit(-1);
        }
  
      /**
       * Get MBean Connection
       * 
       * @return
       * @throws Exception
       */
      private MBeanServerConnection getMBeanServerConnection() throws Exception 
      {
          String connectorURL = "service:jmx:rmi:///jndi/JMXConnector";
          JMXServiceURL url = new JMXServiceURL(connectorURL);
          return JMXConnectorFactory.connect(url, null).getMBeanServerConnection();
      }
  
      
      /**
       * Get MBean names
       * 
       * @return
       * @throws Exception
       */
      private Set<ObjectName> getMBeanObjectNames(MBeanServerConnection mbsc, MBeanType mbeanType) throws Exception 
      {
        // For Cluster this is the pattern "Coherence:type=Cluster,*"; with a null query
        // expression, queryNames returns every registered name that matches, or an empty set,
        // which leads to the not-found path.
        String querystr = mbeanType.getQuery();
        ObjectName queryname = new ObjectName(querystr);
        return mbsc.queryNames(queryname, null);
      }
      
      
      /**
       * Print MBean names
       * 
       * @param inMBeanObjectsName
       * @throws Exception
       */
      private void printMBeanObjectNames(Set<ObjectName> inMBeanObjectsName) throws Exception 
      {
        System.out.println("***************** Start Printing all Object Names *****************");
        Iterator<ObjectName> mbeansObjectNameIterator = inMBeanObjectsName.iterator();
        while(mbeansObjectNameIterator.hasNext()) 
        {
          ObjectName rn = (ObjectName)mbeansObjectNameIterator.next();
          System.out.println(rn);
        }
        System.out.println("***************** End Printing all Object Names *****************");
        System.out.println("");
      }
      
  
    /**
     * Get MBean Information for given attributes
     * 
     * @param mbsc
     * @param mbeanType
     * @param inMBeanObjectsName
     * @throws Exception
     */
    private Map<ObjectName,AttributeList> getMBeansInfo(MBeanServerConnection mbsc, MBeanType mbeanType, Set<ObjectName> inMBeanObjectsName) throws Exception 
    {
      // The comparator orders entries by the name key property and then by the full ObjectName, so
      // the scan in printNodeId visits MBeans in a fixed order and the first match it finds is
      // repeatable.
      SortedMap<ObjectName,AttributeList> allMBeansAttributes = new TreeMap<ObjectName,AttributeList>(new ObjectNameComparator(mbeanType));
      
      String[] attributeNames = mbeanType.getAttributeNames();

      // Get attribute values of members for all mbeans
      Iterator<ObjectName> mbeanIterator = inMBeanObjectsName.iterator();
      while(mbeanIterator.hasNext()) 
      {
        ObjectName rn = (ObjectName)mbeanIterator.next();
        // Requests only the attributes listed for the type, here just Members; getAttributes
        // returns those it could read, so a missing attribute is simply absent from the list.
        AttributeList mbeanAttribute = mbsc.getAttributes(rn, attributeNames);
        allMBeansAttributes.put(rn, mbeanAttribute);
      }
      return allMBeansAttributes;
    }
  

    /**
     * Print Node ID for particular Node 
     * @param mbeanType
     * @param allMBeansAttributes
     * @param printLevel
     * @param nodeName
     */

  
    private String printNodeId(MBeanType mbeanType,Map<ObjectName,AttributeList> allMBeansAttributes, PrintLevel printLevel,String nodeName) 
    {
      // Example: a member string "Member(Id=3, Timestamp=x, member:storage1, Role=y)" has "Id="
      // followed by "3" up to the next comma, and "member:" followed by "storage1" up to its
      // comma. So -nodeName=storage1 returns "3". The first occurrence of each marker is used.
      if (PrintLevel.DETAIL.equals(printLevel)) 
      {          
        System.out.println("printNodeId. nodeName = " + nodeName + ", mbeanType = " + mbeanType.name());
      }
      Iterator<Entry<ObjectName,AttributeList>> allMBeansAttributesIterator = allMBeansAttributes.entrySet().iterator();
      while (allMBeansAttributesIterator.hasNext()) 
      {
        Entry<ObjectName,AttributeList> entry = allMBeansAttributesIterator.next();
        AttributeList mbeanAttribute = entry.getValue();
        
        String nodeAttribute = "Id=";
        String memberAttribute = "member:";
        
		int index1 = 0;
		int index2 = 0;
		int index3 = 0;
		int index4 = 0;

        for (Iterator <Object> it=mbeanAttribute.iterator(); it.hasNext();) 
        {
        	Attribute a = (Attribute)it.next();
      	    String nodeId = "";
      	    String member = "";
      	    if("Members".equalsIgnoreCase(a.getName())) 
      	    {
      	    	// Members is declared as String[] in clusterAttributesNamesTypes, so its value is
      	    	// cast to that array; each element describes one cluster member.
      	    	String[] values = (String[])(String[])a.getValue();
      	    	for(int i= 0;i<values.length;i++)
      	    	{
      	    		//Get the idex of Id from String Id=3, WellKnownAddresses=
               index1 = values[i].indexOf(nodeAttribute);
               //Get the idex of , after the Id= (,WellKnownAddresses =)
               index2 = values[i].indexOf(",", index1);
               //Get the index of member: from String Id=3, WellKnownAddresses=
               index3 = values[i].indexOf(memberAttribute);
               //Get the index of ,
               index4 = values[i].indexOf(",", index3);
           
               // A string lacking either marker, or lacking a comma after either one, is skipped.
               // For example, a string ending in "member:storage1" with no trailing comma gives
               // index4 = -1 and is passed over.
               if(index1 == -1 || index2 == -1 || index3 == -1 || index4 == -1){
                 continue;
               }

               //Extract Id and member from string Id=3, WellKnownAddresses=
               nodeId = values[i].substring(index1+nodeAttribute.length(), index2).trim();
               member = values[i].substring(index3+memberAttribute.length(), index4).trim();

               if (PrintLevel.DETAIL.equals(printLevel)) 
               {
                 System.out.println("printNodeId. nodeName = " + member + ", id = " + nodeId);
               }

               // Both sides are trimmed, and the comparison is case-sensitive. If -nodeName was
               // not supplied, this line throws as soon as any member string parses, and getId
               // returns null.
               if(member.trim().equals(nodeName.trim()))
                 return nodeId;
            }
          }
        }  
      }
      // Reached when no Members entry of any MBean matched, including when the query found no
      // MBeans at all.
      System.out.println("Node Id not found for node - " + nodeName);
      return null;
    }  
  
    /**
     * Only DETAIL produces the diagnostic printing in this class; DATA and HEADER both stay quiet
     * here.
     */
    public enum PrintLevel 
    {
      HEADER,
      DATA,
      DETAIL
    }

    /**
     * Returns the text after the last '-' of the name key property, for example "a-b-c" gives "c";
     * a name without '-' is returned whole.
     */
    public String getCacheName(ObjectName inMBeanName) 
    {
      String cacheName = inMBeanName.getKeyProperty("name");
      if (cacheName.lastIndexOf("-") != -1) cacheName = cacheName.substring(cacheName.lastIndexOf("-") + 1);
      return cacheName;
    }

      /** 
       * Definition of MBean type
       */
      public enum MBeanType 
      {
        /**
         * Sole MBean type; it is linked to its Query and AttributeNames constants by equal names,
         * ignoring case.
         */
        Cluster;
        
        /**
         * Both arrays hold every constant of their enum; getQuery and getAttributeNames scan them
         * for the constant whose name matches this one and return null if there is none.
         */
        private Query[] queries = Query.values();
        private AttributeNames[] mbeanAttributeNames = AttributeNames.values();
        
    	public String getQuery() 
        {
    	    String query = null;
    	    for ( int i=0; i<queries.length; i++ ) 
    	    {
    	      if(queries[i].name().equalsIgnoreCase(this.name()))
    	      {
    	        query = queries[i].query();
    	        break;
    	      }
    	    }
    	    return query;  
    	}

    	public String[] getAttributeNames() 
        {
    	    String[] attributesNames = null;
    	    for ( int i=0; i<mbeanAttributeNames.length; i++ ) 
    	    {
    	      if(mbeanAttributeNames[i].name().equalsIgnoreCase(this.name()))
    	      {
    	        attributesNames = mbeanAttributeNames[i].attributeNames();
    	        break;
    	      }
    	    }
    	    return attributesNames;
      	}
    	
    	/**
    	 * Same name lookup as getAttributeNames, but it returns the {name, type} rows instead of
    	 * the names only.
    	 */
    	public String[][] getAttributeNamesTypes() 
        {
    	    String[][] attributesNames = null;
    	    for ( int i=0; i<mbeanAttributeNames.length; i++ ) 
    	    {
    	       if(mbeanAttributeNames[i].name().equalsIgnoreCase(this.name()))
    	       {
    	         attributesNames = mbeanAttributeNames[i].attributeNamesTypes();
    	         break;
    	       }
    	    }
    	    return attributesNames;
      	} 
      }
      
      /**
       * Stores MBeans ObjectName
       */
      public enum Query 
      {
        Cluster("Coherence:type=Cluster,*");
        
        private String query;
        Query(String query ) 
        {
          this.query = query;
        }
        
        public String query() 
        {
          return this.query;
        }
      } 
  
      /**
       * Stores MBeans Attributes Names
       */
      public enum AttributeNames 
      {
         /**
          * Built from the outer class's table; the constructor below keeps both the full rows and
          * their first column.
          */
         Cluster(clusterAttributesNamesTypes);
        
        private String[][] attributeNamesTypes;
    	private String[] attributeNames;
    	
    	/**
    	 * Copies column 0 of each row, so {{"Members", "String[]"}} yields attributeNames
    	 * {"Members"}, which is the array passed to getAttributes.
    	 */
    	AttributeNames(String[][] inAttributeNamesTypes) 
        {
           this.attributeNamesTypes = inAttributeNamesTypes;
    	   this.attributeNames = new String[inAttributeNamesTypes.length];
    	   for(int i=0; i<inAttributeNamesTypes.length; i++) 
           {
    		  this.attributeNames[i] =  inAttributeNamesTypes[i][0];
    	   }
    	}
    	
    	public String[] attributeNames() 
        {
    		return this.attributeNames;
    	}
    	
        public String[][] attributeNamesTypes() 
        {
          return this.attributeNamesTypes;
        }
  
  
      }

        /**
         * Each row is {attribute name, declared type}; only column 0 is sent to the MBean server.
         */
        public final static String[][] clusterAttributesNamesTypes  = 
        {
           {"Members", "String[]"}
		};      
      
      /** 
       * Stores Arguments information
       *
       */
      private static class Arguments 
      {
        private String nodeIds;
        /**
         * Defaults apply when the argument is absent: print level DETAIL, interval 60, and
         * timePeriod 24 * 60 * 60 = 86400.
         */
        private PrintLevel printLevel = PrintLevel.DETAIL;
        private MBeanType mbeanType;
        private long interval = 60;
        private long timePeriod = 24 * 60 * 60;
        private String prefix;
        private String nodeName;
  
        /** 
         * Arguments of program
         */
        public enum ProgramArguments 
        {
          nodeids,
          nodeName,
          interval,
          timePeriod,
          printLevel,
          mbeanType,
          prefix;
          
          /**
           * Argument keys are the constant names with a leading dash, for example "-nodeName";
           * matching is case-sensitive because Properties lookups are.
           */
          public String arg() 
          {
            return "-" + name();
          }
        }
        
        /** 
         * Arguments Constructor
         * 
         * @param inArgs
         */
        public Arguments(String[] inArgs) 
        {
          // All arguments are collected into a Properties object first, then the known keys are
          // read from it; unknown keys are ignored.
          Properties programProperties = resolveArguments(inArgs);
          
          this.nodeIds = programProperties.getProperty(ProgramArguments.nodeids.arg());
          this.nodeName = programProperties.getProperty(ProgramArguments.nodeName.arg());
          this.prefix = programProperties.getProperty(ProgramArguments.prefix.arg());
          
          // A non-numeric value makes the Long constructor throw NumberFormatException, which
          // getId catches and reports as a null Id.
          if (programProperties.getProperty(ProgramArguments.interval.arg()) != null) this.interval = (new Long(programProperties.getProperty(ProgramArguments.interval.arg()))).longValue();
          if (programProperties.getProperty(ProgramArguments.timePeriod.arg()) != null) this.timePeriod = (new Long(programProperties.getProperty(ProgramArguments.timePeriod.arg()))).longValue();
          
          String printLevelStr = programProperties.getProperty(ProgramArguments.printLevel.arg());        
          // A value other than DATA or HEADER, such as "detail" or a typo, leaves the default
          // DETAIL level in place.
          if ( printLevelStr != null) 
          {
            if (PrintLevel.DATA.name().equalsIgnoreCase(printLevelStr) )
            {
              this.printLevel = PrintLevel.DATA;
            }
            else if(PrintLevel.HEADER.name().equalsIgnoreCase(printLevelStr)) 
            {
              this.printLevel = PrintLevel.HEADER;
            }
          }
      
          String mbeanTypeStr = programProperties.getProperty(ProgramArguments.mbeanType.arg());        
          // Only "Cluster", in any letter case, is accepted; any other value leaves mbeanType null
          // and triggers the exception below.
          if (MBeanType.Cluster.name().equalsIgnoreCase(mbeanTypeStr))
            this.mbeanType = MBeanType.Cluster;
          // check that minimum arguments passed
          if ((this.mbeanType) == null) throw new IllegalArgumentException("Argument" + ProgramArguments.mbeanType + "is mandatory");
          // Since Cluster is the only type that can get past the check above, -nodeids is not
          // required for it.
          if (!MBeanType.Cluster.equals(mbeanType) && (this.nodeIds == null || this.nodeIds.equalsIgnoreCase(""))) throw new IllegalArgumentException("Argument" + ProgramArguments.nodeids + "is mandatory");
          
        }
        
        /**
         * Splits each argument at '=' and keeps the first two tokens. "-nodeName=storage1" maps
         * "-nodeName" to "storage1", "-x" alone maps to "", and "a=b=c" maps "a" to "b". A
         * repeated key keeps its last value.
         */
        private Properties resolveArguments(String[] inArgs) 
        {
          Properties programProperties = new Properties();
          for ( int i=0; i<inArgs.length; i++ ) 
          {
            StringTokenizer st = new StringTokenizer(inArgs[i], "=", false);
            String propertyName = "";
            String propertyValue = "";
            if (st.hasMoreTokens()) propertyName = st.nextToken();
            if (st.hasMoreTokens()) propertyValue = st.nextToken();
            programProperties.setProperty(propertyName, propertyValue);
          }
          return programProperties;
        }
  
        public MBeanType getMbeanType() 
        {
          return this.mbeanType;
        }

        public long getInterval() 
        {
          return this.interval;
        }

        public long getTimePeriod() 
        {
          return this.timePeriod;
        }  
  
        public String getNodeIds() 
        {
          return this.nodeIds;
        } 
        
        public PrintLevel getPrintLevel() 
        {
          return this.printLevel;
        }

            public String getPrefix()
            {
              return this.prefix;
            }
      }

      /**
       * Must never return 0 for two distinct ObjectNames, because the TreeMap using it would merge
       * them into one entry and drop a member list.
       */
      private class ObjectNameComparator implements Comparator<ObjectName>
      {
        private MBeanType mbeanType;
        public ObjectNameComparator(MBeanType inMBeanType)
        {
          this.mbeanType = inMBeanType;
        }

        /**
         * compare method for Comparator interface
         */
        public int compare(ObjectName firstName, ObjectName secondName)
        {
          int result = 0;
          // result is always 0 at this point, so the name comparison always runs first.
          if ( result == 0) result = compareNames(firstName, secondName);
          // The full ObjectName breaks ties between MBeans that share a name key or that both lack
          // one, which keeps them as separate TreeMap entries.
          if ( result == 0) result = firstName.compareTo(secondName);

          return result;
        }

        private int compareNames(ObjectName first, ObjectName second)
        {
          String firstName = (String)first.getKeyProperty("name");
          String secondName = (String)second.getKeyProperty("name");
          return compare(firstName, secondName);
        }

        private int compareCacheNames(ObjectName first, ObjectName second)
        {
          String firstName = (String)getCacheName(first);
          String secondName = (String)getCacheName(second);
          return compare(firstName, secondName);
        }

        private int compareTier(ObjectName first, ObjectName second)
        {
          String firstName = (String)first.getKeyProperty("tier");
          String secondName = (String)second.getKeyProperty("tier");
          return compare(firstName, secondName);
        }

        /**
         * Null sorts after any non-null value; for example, ("a", null) returns -1, and two nulls
         * return 0, leaving the decision to the next tie-breaker.
         */
        private int compare(String firstName, String secondName)
        {
          if (firstName == null && secondName == null) return 0;
          else if (firstName == null) return 1;
          else if (secondName == null) return -1;
          else return ((String)firstName).compareTo((String)secondName);
        }
      }
}
