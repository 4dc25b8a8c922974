/*
 * Holds one snapshot of Jira server metrics as 28 double values and writes them out as a single
 * space-separated line. JiraDataReader makes a new instance on each poll and fills it through the
 * setters as it walks the matching MBeans. It then stores the instance under the key "custom". A
 * metric whose MBean was not seen in that poll keeps its 0.0 default, so it prints as zero rather
 * than being left out. printResult from the Model interface sets the column order that matters;
 * toString lists the db group in a different order and is only a readable dump.
 */
package com.dorrerio.monitoring.jira;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JiraDataModel implements Model{
  
  //metric properties
  private double dashBoardView = 0.0;
  /**
   * Every metric starts at 0.0 and changes only through its setter. A value that the reader never
   * sets still takes up its column in printResult, which keeps the line at a fixed 28 columns.
   */
  private double entityAttachment = 0.0;
  private double entityComponents = 0.0;
  private double entityCustomFields = 0.0;
  private double entityFilters = 0.0;
  private double entityGroups = 0.0;
  private double entityIssues = 0.0;
  private double entityUsers = 0.0;
  private double entityVersions = 0.0;
  private double issueCreated = 0.0;
  private double issueAssigned = 0.0;
  private double issueLink = 0.0;
  private double issueSearch = 0.0;
  private double issueUpdated = 0.0;
  private double issueWorkLogged = 0.0;
  private double licenseCurrentUser = 0.0;
  private double licenseMaxUser = 0.0;
  private double webRequestElapsedTime = 0.0;
  private double webRequestInvocation = 0.0;
  private double quickConcurrentSearch = 0.0;
  private double dbConnectionInvocation = 0.0;
  private double dbConnectionElapsedTime = 0.0;
  private double dbConnectionBorrowed = 0.0;
  private double dbConnectionTimeToBorrow = 0.0;
  private double dbReadsInvocation = 0.0;
  private double dbReadsElapsedTime = 0.0;
  private double dbWritesInvocation = 0.0;
  private double dbWritesTotalElapsedTime = 0.0;
  
  /**
   * The getters return the stored doubles as they are, with no conversion; counts and elapsed
   * times share the same double type because the reader parses every attribute with
   * Double.valueOf.
   */
  public double getDashBoardView() {
    return dashBoardView;
  }
  public double getEntityAttachment() {
    return entityAttachment;
  }
  public double getEntityComponents() {
    return entityComponents;
  }
  public double getEntityCustomFields() {
    return entityCustomFields;
  }
  public double getEntityFilters() {
    return entityFilters;
  }
  public double getEntityGroups() {
    return entityGroups;
  }
  public double getEntityIssues() {
    return entityIssues;
  }
  public double getEntityUsers() {
    return entityUsers;
  }
  public double getEntityVersions() {
    return entityVersions;
  }
  public double getIssueCreated() {
    return issueCreated;
  }
  public double getIssueAssigned() {
    return issueAssigned;
  }
  public double getIssueLink() {
    return issueLink;
  }
  public double getIssueSearch() {
    return issueSearch;
  }
  public double getIssueUpdated() {
    return issueUpdated;
  }
  public double getIssueWorkLogged() {
    return issueWorkLogged;
  }
  public double getLicenseCurrentUser() {
    return licenseCurrentUser;
  }
  public double getLicenseMaxUser() {
    return licenseMaxUser;
  }
  public double getWebRequestElapsedTime() {
    return webRequestElapsedTime;
  }
  public double getWebRequestInvocation() {
    return webRequestInvocation;
  }
  public double getQuickConcurrentSearch() {
    return quickConcurrentSearch;
  }
  public double getDbConnectionInvocation() {
    return dbConnectionInvocation;
  }
  public double getDbConnectionElapsedTime() {
    return dbConnectionElapsedTime;
  }
  public double getDbConnectionBorrowed() {
    return dbConnectionBorrowed;
  }
  public double getDbConnectionTimeToBorrow() {
    return dbConnectionTimeToBorrow;
  }
  public double getDbReadsInvocation() {
    return dbReadsInvocation;
  }
  public double getDbReadsElapsedTime() {
    return dbReadsElapsedTime;
  }
  public double getDbWritesInvocation() {
    return dbWritesInvocation;
  }
  public double getDbWritesTotalElapsedTime() {
    return dbWritesTotalElapsedTime;
  }
  
  //setter method
  public void setDashBoardView(double dashBoardView) {
    // Each setter stores the value as given, with no range check; a negative, NaN or infinite
    // value read from an MBean is kept and printed as it stands.
    this.dashBoardView = dashBoardView;
  }
  public void setEntityAttachment(double entityAttachment) {
    this.entityAttachment = entityAttachment;
  }
  public void setEntityComponents(double entityComponents) {
    this.entityComponents = entityComponents;
  }
  public void setEntityCustomFields(double entityCustomFields) {
    this.entityCustomFields = entityCustomFields;
  }
  public void setEntityFilters(double entityFilters) {
    this.entityFilters = entityFilters;
  }
  public void setEntityGroups(double entityGroups) {
    this.entityGroups = entityGroups;
  }
  public void setEntityIssues(double entityIssues) {
    this.entityIssues = entityIssues;
  }
  public void setEntityUsers(double entityUsers) {
    this.entityUsers = entityUsers;
  }
  public void setEntityVersions(double entityVersions) {
    this.entityVersions = entityVersions;
  }
  public void setIssueCreated(double issueCreated) {
    this.issueCreated = issueCreated;
  }
  public void setIssueAssigned(double issueAssigned) {
    this.issueAssigned = issueAssigned;
  }
  public void setIssueLink(double issueLink) {
    this.issueLink = issueLink;
  }
  public void setIssueSearch(double issueSearch) {
    this.issueSearch = issueSearch;
  }
  public void setIssueUpdated(double issueUpdated) {
    this.issueUpdated = issueUpdated;
  }
  public void setIssueWorkLogged(double issueWorkLogged) {
    this.issueWorkLogged = issueWorkLogged;
  }
  public void setLicenseCurrentUser(double licenseCurrentUser) {
    this.licenseCurrentUser = licenseCurrentUser;
  }
  public void setLicenseMaxUser(double licenseMaxUser) {
    this.licenseMaxUser = licenseMaxUser;
  }
  public void setWebRequestElapsedTime(double webRequestElapsedTime) {
    this.webRequestElapsedTime = webRequestElapsedTime;
  }
  public void setWebRequestInvocation(double webRequestInvocation) {
    this.webRequestInvocation = webRequestInvocation;
  }
  /**
   * Unlike the other setters, this one returns the value it has just stored, because the
   * assignment is used as the return expression; the reader ignores that return value.
   */
  public double setQuickConcurrentSearch(double quickConcurrentSearch) {
    return this.quickConcurrentSearch = quickConcurrentSearch;
  }
  public void setDbConnectionInvocation(double dbConnectionInvocation) {
    this.dbConnectionInvocation = dbConnectionInvocation;
  }
  public void setDbConnectionElapsedTime(double dbConnectionElapsedTime) {
    this.dbConnectionElapsedTime = dbConnectionElapsedTime;
  }
  public void setDbConnectionBorrowed(double dbConnectionBorrowed) {
    this.dbConnectionBorrowed = dbConnectionBorrowed;
  }
  public void setDbConnectionTimeToBorrow(double dbConnectionTimeToBorrow) {
    this.dbConnectionTimeToBorrow = dbConnectionTimeToBorrow;
  }
  public void setDbReadsInvocation(double dbReadsInvocation) {
    this.dbReadsInvocation = dbReadsInvocation;
  }
  public void setDbReadsElapsedTime(double dbReadsElapsedTime) {
    this.dbReadsElapsedTime = dbReadsElapsedTime;
  }
  public void setDbWritesInvocation(double dbWritesInvocation) {
    this.dbWritesInvocation = dbWritesInvocation;
  }
  public void setDbWritesTotalElapsedTime(double dbWritesTotalElapsedTime) {
    this.dbWritesTotalElapsedTime = dbWritesTotalElapsedTime;
  }
   
  @Override
  public String toString() {
    // Gives a labelled dump of all fields for logging. The order of the db fields here (borrowed,
    // elapsed, invocation, time to borrow, reads elapsed before reads invocation) is not the
    // printResult order, so this string must not be used to work out the column positions.
    return "JiraModel [dashBoardView=" + dashBoardView + ", entityAttachment=" + entityAttachment + ", entityComponents=" + entityComponents + ", entityCustomFields=" + entityCustomFields
        + ", entityFilters=" + entityFilters + ", entityGroups=" + entityGroups + ", entityIssues=" + entityIssues + ", entityUsers=" + entityUsers + ", entityVersions=" + entityVersions
        + ", issueCreated=" + issueCreated + ", issueAssigned=" + issueAssigned + ", issueLink=" + issueLink + ", issueSearch=" + issueSearch + ", issueUpdated=" + issueUpdated + ", issueWorkLogged="
        + issueWorkLogged + ", licenseCurrentUser=" + licenseCurrentUser + ", licenseMaxUser=" + licenseMaxUser + ", webRequestElapsedTime=" + webRequestElapsedTime + ", webRequestInvocation="
        + webRequestInvocation + ", quickConcurrentSearch=" + quickConcurrentSearch + ", dbConnectionBorrowed=" + dbConnectionBorrowed + ", dbConnectionElapsedTime=" + dbConnectionElapsedTime
        + ", dbConnectionInvocation=" + dbConnectionInvocation + ", dbConnectionTimeToBorrow=" + dbConnectionTimeToBorrow + ", dbReadsElapsedTime=" + dbReadsElapsedTime + ", dbReadsInvocation="
        + dbReadsInvocation + ", dbWritesInvocation=" + dbWritesInvocation + ", dbWritesTotalElapsedTime=" + dbWritesTotalElapsedTime + "]";
  }
  
  
  /**
   * Builds the output line that the Model interface asks for: 28 values, each formatted by
   * Utils.fmtDouble, separated by single spaces, with a newline at the end and no trailing space.
   * The order of the append calls is the column order, so adding, removing or moving a metric
   * shifts every later column for any consumer that splits the line.
   */
  @Override
  public String printResult() {
    // A fresh builder on each call keeps the method free of side effects, so it can be called
    // again and returns the same text until a setter changes a field.
    StringBuilder strbuf = new StringBuilder();

    // Columns 1 to 9: the dashboard view count and then the eight entity totals, in the same order
    // as the field declarations.
    strbuf.append(Utils.fmtDouble(dashBoardView) + " ");
    strbuf.append(Utils.fmtDouble(entityAttachment) + " ");
    strbuf.append(Utils.fmtDouble(entityComponents) + " ");
    strbuf.append(Utils.fmtDouble(entityCustomFields) + " ");
    strbuf.append(Utils.fmtDouble(entityFilters) + " ");
    strbuf.append(Utils.fmtDouble(entityGroups) + " ");
    strbuf.append(Utils.fmtDouble(entityIssues) + " ");
    strbuf.append(Utils.fmtDouble(entityUsers) + " ");
    strbuf.append(Utils.fmtDouble(entityVersions) + " ");

    // Columns 10 to 15: the issue counters. Note that created comes before assigned here, while
    // the reader checks assigned first; the order of the checks has no effect on the output.
    strbuf.append(Utils.fmtDouble(issueCreated) + " ");
    strbuf.append(Utils.fmtDouble(issueAssigned) + " ");
    strbuf.append(Utils.fmtDouble(issueLink) + " ");
    strbuf.append(Utils.fmtDouble(issueSearch) + " ");
    strbuf.append(Utils.fmtDouble(issueUpdated) + " ");
    strbuf.append(Utils.fmtDouble(issueWorkLogged) + " ");

    // Columns 16 to 20: the license current and max user counts, then web request elapsed time
    // before web request invocation count, then quick concurrent search.
    strbuf.append(Utils.fmtDouble(licenseCurrentUser) + " ");
    strbuf.append(Utils.fmtDouble(licenseMaxUser) + " ");
    strbuf.append(Utils.fmtDouble(webRequestElapsedTime) + " ");
    strbuf.append(Utils.fmtDouble(webRequestInvocation) + " ");
    strbuf.append(Utils.fmtDouble(quickConcurrentSearch) + " ");

    // Columns 21 to 24: db connection invocation count, elapsed time, borrowed count and time to
    // borrow.
    strbuf.append(Utils.fmtDouble(dbConnectionInvocation) + " ");
    strbuf.append(Utils.fmtDouble(dbConnectionElapsedTime) + " ");
    strbuf.append(Utils.fmtDouble(dbConnectionBorrowed) + " ");
    strbuf.append(Utils.fmtDouble(dbConnectionTimeToBorrow) + " ");

    // Columns 25 and 26 give the db reads invocation count and then its elapsed time. The same
    // invocation-then-time order is used for the writes in columns 27 and 28.
    strbuf.append(Utils.fmtDouble(dbReadsInvocation) + " ");
    strbuf.append(Utils.fmtDouble(dbReadsElapsedTime) + " ");

    strbuf.append(Utils.fmtDouble(dbWritesInvocation) + " ");
    // The last column has no space after it, so the line ends straight after the value and before
    // the newline.
    strbuf.append(Utils.fmtDouble(dbWritesTotalElapsedTime));
    // The newline ends the record, so the results of several polls or models can be joined into
    // text with one record per line.
    strbuf.append("\n");
    
    return strbuf.toString();
  }
  
}
