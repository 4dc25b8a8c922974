/*
 * Polls Jira MBeans over a JMX connection and turns them into one JiraDataModel stored in dataMap
 * under the key "custom". getAndSetData clears dataMap, checks that statsType is "jira", and
 * queries the com.atlassian.jira domain. It passes the names it finds to parseJiraMbeanDataSet,
 * which reads one or two attributes for each recognised type key and sets the matching model
 * fields. The map is filled only after every MBean has been parsed, so any failure leaves it empty
 * for that poll. Status comes back as a byte: 1 for data stored, 0 for nothing to report, and -1
 * for a caught exception.
 */
package com.dorrerio.monitoring.jira;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class JiraDataReader {
  
  /**
   * Tag passed as the first argument to every CmonLog call, so log lines from this class can be
   * grouped together.
   */
  private String className = "jiraDataReader";

  private CmonLog cmonlog = null;
  /**
   * Chosen at construction and compared against "jira" with equalsIgnoreCase on every poll. Any
   * other value makes getAndSetData return 0 without touching the connection.
   */
  private String statsType;
  
  /**
   * These constants are values of the MBean "type" key property, not attribute names.
   * parseJiraMbeanDataSet compares each queried name's type to them with case-sensitive equals, so
   * a value must match the server's key exactly or that metric stays at 0.0.
   */
  private final  String dashBoardView= "dashboard.view.count";
  private final  String entityAttachment = "entity.attachments.total";
  private final  String entityComponents = "entity.components.total";
  private final  String entityCustomFields = "entity.customfields.total";
  private final  String entityFilters = "entity.filters.total";
  private final  String entityGroups = "entity.groups.total";
  private final  String entityIssues = "entity.issues.total";
  private final  String entityUsers = "entity.users.total";
  private final  String entityVersions = "entity.versions.total";
  private final  String issueCreated = "issue.created.count";
  private final  String issueAssigned = "issue.assigned.count";
  private final  String issueLink = "issue.link.count";
  private final  String issueSearch = "issue.search.count";
  private final  String issueUpdated = "issue.updated.count";
  private final  String issueWorkLogged = "issue.worklogged.count";
  private final  String jiraLicense = "jira.license";
  private final  String webRequest = "web.requests";
  private final  String quickConcurrentSearch = "quicksearch.concurrent.search";
  private final  String dbConnection = "db.conns";
  private final  String dbConnectionBorrowed = "db.conns.borrowed";
  private final  String dbConnectionTimeToBorrow = "db.conns.time.to.borrow";
  private final  String dbReads = "db.reads";
  private final  String dbWrites = "db.writes";
  
  /**
   * Holds at most one entry, keyed "custom", after a successful poll. The getter returns this same
   * live map rather than a copy, so a caller holding it sees it emptied at the start of the next
   * getAndSetData.
   */
  private HashMap<String, Model> dataMap = new HashMap<String, Model>();
  
  public HashMap<String, Model> getDataMap() {
    return dataMap;
  }

  public JiraDataReader(CmonLog cmonlog, String statsType) {
    this.cmonlog = cmonlog;
    this.statsType = statsType;
  }
  
  /**
   * Entry point for each poll. Return values: 0 if statsType is not "jira" or the query finds no
   * MBeans, -1 if anything in the try block throws, and otherwise whatever parseJiraMbeanDataSet
   * returns (1 or -1). A null statsType throws a NullPointerException inside the try block, so it
   * also gives -1.
   */
  public byte getAndSetData(MBeanServerConnection connection) {

    cmonlog.debugLog(className, "getAndSetData", "", "", "Method Called, StatsType is: "+statsType);
    try {

      // Clearing comes before every early return, so a result of 0 or -1 always leaves dataMap
      // empty. This stops a caller from reading the model from a previous poll as if it were
      // current.
      dataMap.clear();
      
      if (!statsType.equalsIgnoreCase("jira"))
        return 0;
      ObjectName objName = null;
      // query all Jira MBeans
      objName = new ObjectName("com.atlassian.jira:type=*");


      // A null query expression means no further filtering, so every name that matches the pattern
      // is returned. This includes types that the parser does not recognise, which it then skips.
      Set<ObjectName> set = connection.queryNames(objName, null);
      if (set.size() > 0) {
        return parseJiraMbeanDataSet(set, connection);
      } else {
        cmonlog.debugLog(className, "getAndSetData", "", "", "No data is available for StatsType = " + statsType);
        return 0;
      }
    } catch (Exception ex) {
      cmonlog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting mbeans data for StatsType = " + statsType, ex);
      return -1;
    }

  }
  
  /**
   * Builds one JiraDataModel from all matched names and publishes it only at the end. If any
   * single attribute fails to read or parse, the exception discards the whole model and the method
   * returns -1. Each type sets its own fields, so the iteration order of the set does not matter,
   * except that a repeated type would leave the value from the last name visited.
   */
  private byte parseJiraMbeanDataSet(Set<ObjectName> set, MBeanServerConnection connection) {
    
    cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Method called");
    try {
      ObjectName name; 
      String type;
      // A new model for each call means metrics missing from this poll read as 0.0 instead of
      // keeping old values.
      JiraDataModel data = new JiraDataModel();

      for(Iterator<ObjectName> itr= set.iterator(); itr.hasNext();) {

        name = itr.next();
        // Used as the dispatch key for the else-if chain below. A type that matches no constant
        // falls through every branch and is skipped.
        type = name.getKeyProperty("type");

        if(type.equals(dashBoardView)) {
          // Single-value MBeans expose their reading as the "Value" attribute. It is turned into
          // text with toString and then parsed with Double.valueOf, so a non-numeric value throws
          // and ends the whole parse with -1.
          String dashboard_view_count = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Dashboard view = " + dashboard_view_count);
          
          data.setDashBoardView(Double.valueOf(dashboard_view_count));
        }
        else if(type.equals(dbConnection)) {
          // Timer-style MBeans give invocation.count and total.elapsed.time. Their text may have a
          // "name=" prefix, so only the part after the first "=" is kept. For example, "count=42"
          // becomes "42". With no "=" present, indexOf gives -1, the substring starts at 0, and
          // the whole string is kept.
          String db_conn_invocation = connection.getAttribute(name, "invocation.count").toString();
          db_conn_invocation = db_conn_invocation.substring(db_conn_invocation.indexOf("=")+1);
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db Connection invocation Count = " + db_conn_invocation);
          
          String db_conn_elapsed_time = connection.getAttribute(name, "total.elapsed.time").toString();
          db_conn_elapsed_time = db_conn_elapsed_time.substring(db_conn_elapsed_time.indexOf("=")+1);
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db Connection elapsed time = " + db_conn_elapsed_time);
          
          
          data.setDbConnectionInvocation(Double.valueOf(db_conn_invocation));
          data.setDbConnectionElapsedTime(Double.valueOf(db_conn_elapsed_time));
        }
        else if(type.equals(dbConnectionBorrowed)) {
          String db_conn_borrowed = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db connection borrowed = " + db_conn_borrowed);
          
          data.setDbConnectionBorrowed(Double.valueOf(db_conn_borrowed));
        }
        else if(type.equals(dbConnectionTimeToBorrow)) {
          String db_conn_time_to_borrow = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db Connection time to borrow = " + db_conn_time_to_borrow);
          
          data.setDbConnectionTimeToBorrow(Double.valueOf(db_conn_time_to_borrow));
        }
        else if(type.equals(dbReads)) {
          // Here the raw attribute text is logged before the "=" prefix is removed, so the debug
          // log shows the full string rather than the number that is parsed. The same holds for
          // the db writes and web request branches.
          String db_reads_invocation = connection.getAttribute(name, "invocation.count").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db Reads invocation count = " + db_reads_invocation);
          
          db_reads_invocation = db_reads_invocation.substring(db_reads_invocation.indexOf("=")+1);
          String db_reads_elapsed_time = connection.getAttribute(name, "total.elapsed.time").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db Reads elapsed time = " + db_reads_elapsed_time);
          
          db_reads_elapsed_time = db_reads_elapsed_time.substring(db_reads_elapsed_time.indexOf("=")+1);
          
          data.setDbReadsInvocation(Double.valueOf(db_reads_invocation));
          data.setDbReadsElapsedTime(Double.valueOf(db_reads_elapsed_time));
        }
        else if(type.equals(dbWrites)) {
          String db_write_invocation = connection.getAttribute(name, "invocation.count").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db writes invocation count = " + db_write_invocation);
          
          db_write_invocation = db_write_invocation.substring(db_write_invocation.indexOf("=")+1);
          String db_write_total_elapsed_time = connection.getAttribute(name, "total.elapsed.time").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Db writes elapsed time = " + db_write_total_elapsed_time);
          
          db_write_total_elapsed_time = db_write_total_elapsed_time.substring(db_write_total_elapsed_time.indexOf("=")+1);
          data.setDbWritesInvocation(Double.valueOf(db_write_invocation));
          data.setDbWritesTotalElapsedTime(Double.valueOf(db_write_total_elapsed_time));
        }
        else if(type.equals(entityAttachment)) {
          String attachment = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity attachment = " + attachment);
          
          data.setEntityAttachment(Double.valueOf(attachment));
        }
        else if(type.equals(entityComponents)) {
          String components = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity components = " + components);
          
          data.setEntityComponents(Double.valueOf(components));
        }
        else if(type.equals(entityCustomFields)) {
          String custom_fields = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity custom fields = " + custom_fields);
          
          data.setEntityCustomFields(Double.valueOf(custom_fields));
        }
        else if(type.equals(entityFilters)) {
          String entity_filters = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity filters = " + entity_filters);
          
          data.setEntityFilters(Double.valueOf(entity_filters));
        }
        else if(type.equals(entityGroups)) {
          String groups = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity groups = " + groups);
          
          data.setEntityGroups(Double.valueOf(groups));
        }
        else if(type.equals(entityIssues)) {
          String issues = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity issues = " + issues);
          
          data.setEntityIssues(Double.valueOf(issues));
        }
        else if(type.equals(entityUsers)) {
          String users = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity users = " + users);
          
          data.setEntityUsers(Double.valueOf(users));
        }
        else if(type.equals(entityVersions)) {
          String versions = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Entity versions = " + versions);
          
          data.setEntityVersions(Double.valueOf(versions));
        }
        else if(type.equals(issueAssigned)) {
          String issue_assigned = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Issue assigned = " + issue_assigned);
          
          data.setIssueAssigned(Double.valueOf(issue_assigned));
        }
        else if(type.equals(issueCreated)) {
          String issue_created = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Issue created = " + issue_created);
          
          data.setIssueCreated(Double.valueOf(issue_created));
        }
        else if(type.equals(issueLink)) {
          String issue_link_count = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Issue link = " + issue_link_count);
          
          data.setIssueLink(Double.valueOf(issue_link_count));
        }
        else if(type.equals(issueSearch)) {
          String issue_search = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Issue search = " + issue_search);
          
          data.setIssueSearch(Double.valueOf(issue_search));
        }
        else if(type.equals(issueUpdated)) {
          String issue_updated = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Issue updated = " + issue_updated);
          
          data.setIssueUpdated(Double.valueOf(issue_updated));
        }
        else if(type.equals(issueWorkLogged)) {
          String issue_worklogged = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Issue work logged = " + issue_worklogged);
          
          data.setIssueWorkLogged(Double.valueOf(issue_worklogged));
        }
        else if(type.equals(jiraLicense)) {

          // The license MBean's attribute names are not fixed, so they are found from the
          // MBeanInfo by suffix rather than by exact name. Any attribute whose name ends in
          // current.user.count or max.user.count is read, and if several match, the last one in
          // the array wins.
          MBeanInfo mbean_info = connection.getMBeanInfo(name);
          MBeanAttributeInfo[] attr_info_arr = mbean_info.getAttributes();

          for(MBeanAttributeInfo info : attr_info_arr) {

            String attr_name = info.getName();
            if(attr_name.endsWith("current.user.count")) {
              String active_user = connection.getAttribute(name, attr_name).toString();
              cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Active user = "  + active_user);
              
              // Uses the same prefix removal as the timer attributes. For example, "x=250" becomes
              // "250" and then 250.0.
              active_user = active_user.substring(active_user.indexOf("=")+1);
              data.setLicenseCurrentUser(Double.valueOf(active_user));
            }
            else if(attr_name.endsWith("max.user.count")) {
              String max_user = connection.getAttribute(name, attr_name).toString();
              cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Max user = " + max_user);
              
              max_user = max_user.substring(max_user.indexOf("=") + 1);
              // For example, text ending in "=-1" parses to -1.0, which the check below replaces
              // with 5000.0. Any other number, including 0, is stored as it is.
              double jira_license_max_user = Double.valueOf(max_user);
              // an unlimited license reports -1; use 5000 as the cap instead
              if(jira_license_max_user == -1.0) {
                
                cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Jira license max user is " + jira_license_max_user + ", so setting value 5000");
                data.setLicenseMaxUser(5000.0);
              }
              else {
                
                data.setLicenseMaxUser(jira_license_max_user);
              }
            }
          }
        }
        else if(type.equals(webRequest)) {
          String web_req_invocation = connection.getAttribute(name, "invocation.count").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "WebRequest invocation count = " + web_req_invocation);
          
          web_req_invocation = web_req_invocation.substring(web_req_invocation.indexOf("=")+1);
          
          String web_req_elapsed_time = connection.getAttribute(name, "total.elapsed.time").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "WebRequest elapsed time = " + web_req_elapsed_time);
          
          web_req_elapsed_time = web_req_elapsed_time.substring(web_req_elapsed_time.indexOf("=")+1);
          data.setWebRequestInvocation(Double.valueOf(web_req_invocation));
          data.setWebRequestElapsedTime(Double.valueOf(web_req_elapsed_time));
        }
        else if(type.equals(quickConcurrentSearch)) {
          String quick_concurrent_search = connection.getAttribute(name, "Value").toString();
          cmonlog.debugLog(className, "parseJiraMbeanDataSet", "", "", "Quick concurrent search = " + quick_concurrent_search);
          
          // The value returned by this setter is ignored, so the branch works like the other
          // single-value branches.
          data.setQuickConcurrentSearch(Double.valueOf(quick_concurrent_search));
        }
      }
      
      // The model is stored only once the loop has finished without an exception, which is why a
      // partial failure leaves dataMap empty. The constant key "custom" means each successful poll
      // replaces the one previous entry.
      dataMap.put("custom", data);
      return 1;
    } catch(Exception e) {
      // The error is logged twice: once as a one-line message that includes statsType, and once
      // with the full stack trace. The method then returns -1, which getAndSetData passes on to
      // its caller unchanged.
      cmonlog.errorLog(className, "parseJiraMbeanDataSet", "", "", "Error in getting and parsing data for StatsType ["+statsType+"], Error = " + e);
      cmonlog.stackTraceLog(className, "parseJiraMbeanDataSet", "", "", "Exception = ",e);
      return -1;
    }
  }
}
