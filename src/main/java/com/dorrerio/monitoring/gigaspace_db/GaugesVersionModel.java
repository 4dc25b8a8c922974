package com.dorrerio.monitoring.gigaspace_db;

import com.dorrerio.monitoring.common.Utils;

/**
 * The gauges of a versioned deployment: SKU price cache hit rate, file storage usage percent,
 * batches in queue, executing batches and offer cache hit rate, printed in that order.
 */
public class GaugesVersionModel implements GigaSpaceDBModel
{
  private double skuPrice = 0;
  private double fileStorageUsegePercentage = 0;
  private double numberOfBatchesInQueue = 0;
  private double numberOfExecutingBatches = 0;
  private double cacheHitRateOffer = 0;
  private String separator = " ";

  public void setSkuPrice(double skuPrice)
  {
    this.skuPrice = skuPrice;
  }

  public void setFileStorageUsegePercentage(double fileStorageUsegePercentage)
  {
    this.fileStorageUsegePercentage = fileStorageUsegePercentage;
  }

  public void setNumberOfBatchesInQueue(double numberOfBatchesInQueue)
  {
    this.numberOfBatchesInQueue = numberOfBatchesInQueue;
  }

  public void setNumberOfExecutingBatches(double numberOfExecutingBatches)
  {
    this.numberOfExecutingBatches = numberOfExecutingBatches;
  }

  public void setCacheHitRateOffer(double cacheHitRateOffer)
  {
    this.cacheHitRateOffer = cacheHitRateOffer;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(skuPrice) + separator + Utils.fmtDouble(fileStorageUsegePercentage) + separator
        + Utils.fmtDouble(numberOfBatchesInQueue) + separator + Utils.fmtDouble(numberOfExecutingBatches)
        + separator + Utils.fmtDouble(cacheHitRateOffer);
  }

  @Override
  public String toString()
  {
    return "GaugesVersionModel [skuPrice=" + skuPrice + ", fileStorageUsegePercentage="
        + fileStorageUsegePercentage + ", numberOfBatchesInQueue=" + numberOfBatchesInQueue
        + ", numberOfExecutingBatches=" + numberOfExecutingBatches + ", cacheHitRateOffer="
        + cacheHitRateOffer + "]";
  }
}
