/*
 * Holds six collection statistics as doubles and prints them as one space-separated line in a
 * fixed column order, each value rounded to at most three decimal places.
 */
package com.dorrerio.monitoring.mongodb;

import java.text.DecimalFormat;

public class MongoDBCollectionModel implements MongoDBModel
{
  private double documentCount;
  private double collectionSize;
  private double avgObjectSize;
  private double docStorageSize;
  private double indexCount;
  private double indexSize;
  private String separator = " ";

  /**
   * A new DecimalFormat is built on each call because DecimalFormat is not thread-safe. The
   * pattern has no grouping and keeps up to three fraction digits with half-even rounding, so 2.0
   * prints as "2" and 0.0048828125 as "0.005".
   */
  public String fmtDouble(double val)
  {
     DecimalFormat df = new DecimalFormat("###.###");
     return df.format(val);
  }
  
  @Override
  public String printResult()
  {
    return fmtDouble(documentCount) + separator + fmtDouble(collectionSize) + separator + fmtDouble(avgObjectSize) + separator + fmtDouble(docStorageSize) + separator + fmtDouble(indexCount) + separator +  fmtDouble(indexSize);
  }

  public double getDocumentCount() 
  {
    return documentCount;
  }

  public void setDocumentCount(double documentCount) 
  {
    this.documentCount = documentCount;
  }

  public double getCollectionSize() 
  {
    return collectionSize;
  }

  public void setCollectionSize(double collectionSize) 
  {
    this.collectionSize = collectionSize;
  }

  public double getAvgObjectSize() 
  {
    return avgObjectSize;
  }

  public void setAvgObjectSize(double avgObjectSize) 
  {
    this.avgObjectSize = avgObjectSize;
  }

  public double getDocStorageSize() 
  {
    return docStorageSize;
  }

  public void setDocStorageSize(double docStorageSize) 
  {
    this.docStorageSize = docStorageSize;
  }

  public double getIndexCount() 
  {
    return indexCount;
  }

  public void setIndexCount(double indexCount) 
  {
    this.indexCount = indexCount;
  }

  public double getIndexSize() 
  {
    return indexSize;
  }

  public void setIndexSize(double indexSize) 
  {
    this.indexSize = indexSize;
  }

  @Override
  public String toString()
  {
    return  "MongoDBCollectionModel [documentCount=" + documentCount + ", collectionSize=" + collectionSize + ", avgObjectSize=" + avgObjectSize + ", docStorageSize=" + docStorageSize + ", indexCount=" + indexCount + ", indexSize=" + indexSize + "]";
  }
}
