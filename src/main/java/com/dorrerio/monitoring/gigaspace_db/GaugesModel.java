package com.dorrerio.monitoring.gigaspace_db;

import com.dorrerio.monitoring.common.Utils;

/**
 * The cache gauges: the cache hit rates of promo item sets, SKU prices, SKU promos, stores, store
 * groups and SKUs, then the cached object counts of SKUs, incremental updates, stores, promo item
 * sets, SKU promo sets, SKU price sets and store group to store, printed in that order.
 */
public class GaugesModel implements GigaSpaceDBModel
{
  private double promoItemSet = 0;
  private double skuPrice = 0;
  private double skuPromo = 0;
  private double store = 0;
  private double storeGroup = 0;
  private double sku = 0;
  private double cacheSku = 0;
  private double incrementalUpdate = 0;
  private double cacheStore = 0;
  private double cachePromoItemSet = 0;
  private double skuPromoSet = 0;
  private double skuPriceSet = 0;
  private double storeGroupToStore = 0;
  private String separator = " ";

  public void setPromoItemSet(double promoItemSet)
  {
    this.promoItemSet = promoItemSet;
  }

  public void setSkuPrice(double skuPrice)
  {
    this.skuPrice = skuPrice;
  }

  public void setSkuPromo(double skuPromo)
  {
    this.skuPromo = skuPromo;
  }

  public void setStore(double store)
  {
    this.store = store;
  }

  public void setStoreGroup(double storeGroup)
  {
    this.storeGroup = storeGroup;
  }

  public void setSku(double sku)
  {
    this.sku = sku;
  }

  public void setCacheSku(double cacheSku)
  {
    this.cacheSku = cacheSku;
  }

  public void setIncrementalUpdate(double incrementalUpdate)
  {
    this.incrementalUpdate = incrementalUpdate;
  }

  public void setCacheStore(double cacheStore)
  {
    this.cacheStore = cacheStore;
  }

  public void setCachePromoItemSet(double cachePromoItemSet)
  {
    this.cachePromoItemSet = cachePromoItemSet;
  }

  public void setSkuPromoSet(double skuPromoSet)
  {
    this.skuPromoSet = skuPromoSet;
  }

  public void setSkuPriceSet(double skuPriceSet)
  {
    this.skuPriceSet = skuPriceSet;
  }

  public void setStoreGroupToStore(double storeGroupToStore)
  {
    this.storeGroupToStore = storeGroupToStore;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(promoItemSet) + separator + Utils.fmtDouble(skuPrice) + separator
        + Utils.fmtDouble(skuPromo) + separator + Utils.fmtDouble(store) + separator
        + Utils.fmtDouble(storeGroup) + separator + Utils.fmtDouble(sku) + separator
        + Utils.fmtDouble(cacheSku) + separator + Utils.fmtDouble(incrementalUpdate) + separator
        + Utils.fmtDouble(cacheStore) + separator + Utils.fmtDouble(cachePromoItemSet) + separator
        + Utils.fmtDouble(skuPromoSet) + separator + Utils.fmtDouble(skuPriceSet) + separator
        + Utils.fmtDouble(storeGroupToStore);
  }

  @Override
  public String toString()
  {
    return "GaugesModel [promoItemSet=" + promoItemSet + ", skuPrice=" + skuPrice + ", skuPromo=" + skuPromo
        + ", store=" + store + ", storeGroup=" + storeGroup + ", sku=" + sku + ", cacheSku=" + cacheSku
        + ", incrementalUpdate=" + incrementalUpdate + ", cacheStore=" + cacheStore + ", cachePromoItemSet="
        + cachePromoItemSet + ", skuPromoSet=" + skuPromoSet + ", skuPriceSet=" + skuPriceSet
        + ", storeGroupToStore=" + storeGroupToStore + "]";
  }
}
