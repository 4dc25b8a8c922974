package com.dorrerio.monitoring.db.ibm;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One sample of DB2 package, section and catalog cache figures, printed in the order they are set.
 */
public class IBMDB2CacheModel implements Model
{
  private double lookupPerSec = 0.0d;
  private double insertPerSec = 0.0d;
  private double overflowPerSec = 0.0d;
  private double sqlLookupPerSec = 0.0d;
  private double sqlInsertPerSec = 0.0d;
  private double catalogLookuoPerSec = 0.0d;
  private double catalogInsertPerSec = 0.0d;
  private double catalogOverflowPerSec = 0.0d;
  private String separator = " ";

  public void setLookupPerSec(double lookupPerSec)
  {
    this.lookupPerSec = lookupPerSec;
  }

  public void setInsertPerSec(double insertPerSec)
  {
    this.insertPerSec = insertPerSec;
  }

  public void setOverflowPerSec(double overflowPerSec)
  {
    this.overflowPerSec = overflowPerSec;
  }

  public void setSqlLookupPerSec(double sqlLookupPerSec)
  {
    this.sqlLookupPerSec = sqlLookupPerSec;
  }

  public void setSqlInsertPerSec(double sqlInsertPerSec)
  {
    this.sqlInsertPerSec = sqlInsertPerSec;
  }

  public void setCatalogLookuoPerSec(double catalogLookuoPerSec)
  {
    this.catalogLookuoPerSec = catalogLookuoPerSec;
  }

  public void setCatalogInsertPerSec(double catalogInsertPerSec)
  {
    this.catalogInsertPerSec = catalogInsertPerSec;
  }

  public void setCatalogOverflowPerSec(double catalogOverflowPerSec)
  {
    this.catalogOverflowPerSec = catalogOverflowPerSec;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(lookupPerSec) + separator + Utils.fmtDouble(insertPerSec) + separator
        + Utils.fmtDouble(overflowPerSec) + separator + Utils.fmtDouble(sqlLookupPerSec) + separator
        + Utils.fmtDouble(sqlInsertPerSec) + separator + Utils.fmtDouble(catalogLookuoPerSec) + separator
        + Utils.fmtDouble(catalogInsertPerSec) + separator + Utils.fmtDouble(catalogOverflowPerSec);
  }

  @Override
  public String toString()
  {
    return "IBMDB2CacheModel [lookupPerSec=" + lookupPerSec + ", insertPerSec=" + insertPerSec
        + ", overflowPerSec=" + overflowPerSec + ", sqlLookupPerSec=" + sqlLookupPerSec + ", sqlInsertPerSec="
        + sqlInsertPerSec + ", catalogLookuoPerSec=" + catalogLookuoPerSec + ", catalogInsertPerSec="
        + catalogInsertPerSec + ", catalogOverflowPerSec=" + catalogOverflowPerSec + "]";
  }
}
