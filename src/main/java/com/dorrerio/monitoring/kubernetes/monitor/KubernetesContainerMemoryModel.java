/*
 * Holds memory figures for the host or a container and renders them as one space-separated line.
 * Two groups of fields are filled through setters: sizes and counts that the reader takes from
 * memory.stat, and kB values it takes from meminfo; usedMemPct is also set from outside rather
 * than computed here. printResult converts sizes to MB while formatting, adds the derived total
 * used memory, and chooses a 29-value host layout or a 7-value short layout from metricType.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.text.DecimalFormat;

public class KubernetesContainerMemoryModel implements KubernetesModel{
  
  /**
   * memory.stat values as stored by the reader: the three sizes are bytes that printResult divides
   * by 1048576, while the page-in, page-out and fault counts print unscaled.
   */
  private double cacheMemmorySize;
  private double resedentSetSize;
  private double mappedFileSize;
  private double totalPageIN;
  private double totalPageOUT;
  private double totalPageFault;
  /**
   * Placed between values in printResult; it can be replaced through setSeparator, and every later
   * printResult call uses the new one.
   */
  private String separator = " ";
  
  /**
   * meminfo values in kB as parsed; printResult divides each by 1024 except the two HugePages
   * counts, which print as stored.
   */
  private double memTotal;
  private double memoryFree;
  private double memoryAvailable;
  private double memoryBuffer;
  private double memoryCached;
  private double memorySwapCached;
  private double memoryActive;
  private double memoryInactive;
  private double swapTotal;
  private double swapFree;
  private double dirtyMem;
  private double writeBackMem;
  private double slabMem;
  private double committedAs;
  private double pageTable;
  private double vmAllocateTotal;
  private double vmAllocateUsed;
  private double vmAllocateChunk;
  private double hugePageTable;
  private double hugePageFree;
  private double hugePageSize;
  /**
   * Percentage of MemTotal in use, set by the reader; nothing in this class recomputes it when
   * memTotal or memoryFree change.
   */
  private double usedMemPct;
  /**
   * Null or "host" selects the full layout; any other value drops the individual meminfo fields
   * and the percentage but still prints total used memory.
   */
  private String metricType;
  
  public KubernetesContainerMemoryModel(String metricType) {
    this.metricType = metricType;
  }
  
  public double getMemTotal() {
    return memTotal;
  }

  public void setMemTotal(double memTotal) {
    this.memTotal = memTotal;
  }

  public double getMemoryFree() {
    return memoryFree;
  }

  public void setMemoryFree(double memoryFree) {
    this.memoryFree = memoryFree;
  }

  public double getMemoryAvailable() {
    return memoryAvailable;
  }

  public void setMemoryAvailable(double memoryAvailable) {
    this.memoryAvailable = memoryAvailable;
  }

  public double getMemoryBuffer() {
    return memoryBuffer;
  }

  public void setMemoryBuffer(double memoryBuffer) {
    this.memoryBuffer = memoryBuffer;
  }

  public double getMemoryCached() {
    return memoryCached;
  }

  public void setMemoryCached(double memoryCached) {
    this.memoryCached = memoryCached;
  }

  public double getMemorySwapCached() {
    return memorySwapCached;
  }

  public void setMemorySwapCached(double memorySwapCached) {
    this.memorySwapCached = memorySwapCached;
  }

  public double getMemoryActive() {
    return memoryActive;
  }

  public void setMemoryActive(double memoryActive) {
    this.memoryActive = memoryActive;
  }

  public double getMemoryInactive() {
    return memoryInactive;
  }

  public void setMemoryInactive(double memoryInactive) {
    this.memoryInactive = memoryInactive;
  }

  public double getSwapTotal() {
    return swapTotal;
  }

  public void setSwapTotal(double swapTotal) {
    this.swapTotal = swapTotal;
  }

  public double getSwapFree() {
    return swapFree;
  }

  public void setSwapFree(double swapFree) {
    this.swapFree = swapFree;
  }

  public double getDirtyMem() {
    return dirtyMem;
  }

  public void setDirtyMem(double dirtyMem) {
    this.dirtyMem = dirtyMem;
  }

  public double getWriteBackMem() {
    return writeBackMem;
  }

  public void setWriteBackMem(double writeBackMem) {
    this.writeBackMem = writeBackMem;
  }

  public double getSlabMem() {
    return slabMem;
  }

  public void setSlabMem(double slabMem) {
    this.slabMem = slabMem;
  }

  public double getCommittedAs() {
    return committedAs;
  }

  public void setCommittedAs(double committedAs) {
    this.committedAs = committedAs;
  }

  public double getPageTable() {
    return pageTable;
  }

  public void setPageTable(double pageTable) {
    this.pageTable = pageTable;
  }

  public double getVmAllocateTotal() {
    return vmAllocateTotal;
  }

  public void setVmAllocateTotal(double vmAllocateTotal) {
    this.vmAllocateTotal = vmAllocateTotal;
  }

  public double getVmAllocateUsed() {
    return vmAllocateUsed;
  }

  public void setVmAllocateUsed(double vmAllocateUsed) {
    this.vmAllocateUsed = vmAllocateUsed;
  }

  public double getVmAllocateChunk() {
    return vmAllocateChunk;
  }

  public void setVmAllocateChunk(double vmAllocateChunk) {
    this.vmAllocateChunk = vmAllocateChunk;
  }

  public double getHugePageTable() {
    return hugePageTable;
  }

  public void setHugePageTable(double hugePageTable) {
    this.hugePageTable = hugePageTable;
  }

  public double getHugePageFree() {
    return hugePageFree;
  }

  public void setHugePageFree(double hugePageFree) {
    this.hugePageFree = hugePageFree;
  }

  public double getHugePageSize() {
    return hugePageSize;
  }

  public void setHugePageSize(double hugePageSize) {
    this.hugePageSize = hugePageSize;
  }

  public String getSeparator() {
    return separator;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }
  
  
  public double getCacheMemmorySize() {
    return cacheMemmorySize;
  }

  public void setCacheMemmorySize(double cacheMemmorySize) {
    this.cacheMemmorySize = cacheMemmorySize;
  }

  public double getResedentSetSize() {
    return resedentSetSize;
  }

  public void setResedentSetSize(double resedentSetSize) {
    this.resedentSetSize = resedentSetSize;
  }

  public double getMappedFileSize() {
    return mappedFileSize;
  }

  public void setMappedFileSize(double mappedFileSize) {
    this.mappedFileSize = mappedFileSize;
  }

  public double getTotalPageIN() {
    return totalPageIN;
  }

  public void setTotalPageIN(double totalPageIN) {
    this.totalPageIN = totalPageIN;
  }

  public double getTotalPageOUT() {
    return totalPageOUT;
  }

  public void setTotalPageOUT(double totalPageOUT) {
    this.totalPageOUT = totalPageOUT;
  }

  public double getTotalPageFault() {
    return totalPageFault;
  }

  public void setTotalPageFault(double totalPageFault) {
    this.totalPageFault = totalPageFault;
  }
  
  /**
   * Used memory in kB as MemTotal minus MemFree, e.g. 16384 - 4096 = 12288; with no meminfo data
   * both are 0 and so is the result.
   */
  public double getTotalMemoryUsed(){
    return getMemTotal() - getMemoryFree();
  }
 
  public double getUsedMemPct() {
    return usedMemPct;
  }

  public void setUsedMemPct(double usedMemPct) {
    this.usedMemPct = usedMemPct;
  }
  

  /**
   * Same pattern as the CPU model: at most three fraction digits, no trailing zeros,
   * default-locale decimal symbol, e.g. 1536.0 / 1024 = 1.5 prints "1.5" and 2.0 prints "2".
   */
  public String fmtDouble(double value){
    DecimalFormat format = new DecimalFormat("###.###");
    String val = format.format(value);
    return val;
  }
  
  /**
   * Host order: cache, RSS, total used, mapped file, page-in, page-out, faults, then the meminfo
   * fields in declaration order from MemTotal to Hugepagesize, and last the percentage. For
   * example cache 2097152 bytes prints "2" and MemTotal 16384 kB prints "16".
   */
  @Override
  public String printResult(){
		//memory.stat sizes are in bytes and meminfo values in kB; both are reported in MB
  	if(metricType == null || metricType.equals("host")){
  		// Total used is appended as a plain double after division by 1024 rather than through
  		// fmtDouble, so it uses Java's default double text, e.g. 12288 kB gives "12.0".
  		return fmtDouble(cacheMemmorySize/(1024.0f * 1024.0f)) + separator + fmtDouble(resedentSetSize/(1024.0f * 1024.0f)) + separator + 
      getTotalMemoryUsed()/(1024.0f) + separator + fmtDouble(mappedFileSize/(1024.0f * 1024.0f)) + separator + 
      fmtDouble(totalPageIN)+separator+fmtDouble(totalPageOUT)+separator+fmtDouble(totalPageFault) + separator+
      
      fmtDouble(memTotal/(1024.0f)) + separator +
      fmtDouble(memoryFree/(1024.0f)) + separator +
      fmtDouble(memoryAvailable/(1024.0f)) + separator +
      fmtDouble(memoryBuffer/(1024.0f)) + separator +
      fmtDouble(memoryCached/(1024.0f)) + separator +
      fmtDouble(memorySwapCached/(1024.0f)) + separator +
      fmtDouble(memoryActive/(1024.0f)) + separator +
      fmtDouble(memoryInactive/(1024.0f)) + separator +
      fmtDouble(swapTotal/(1024.0f)) + separator +
      fmtDouble(swapFree/(1024.0f)) + separator +
      fmtDouble(dirtyMem/(1024.0f)) + separator +
      fmtDouble(writeBackMem/(1024.0f)) + separator +
      fmtDouble(slabMem/(1024.0f)) + separator +
      
      fmtDouble(committedAs/(1024.0f)) + separator +
      fmtDouble(pageTable/(1024.0f)) + separator +
      fmtDouble(vmAllocateTotal/(1024.0f)) + separator +
      fmtDouble(vmAllocateUsed/(1024.0f)) + separator +
      fmtDouble(vmAllocateChunk/(1024.0f)) + separator +
      fmtDouble(hugePageTable) + separator +
      fmtDouble(hugePageFree) + separator +
      fmtDouble(hugePageSize/(1024.0f)) + separator +      
      
      fmtDouble(usedMemPct);
  	}else{
  		// The short layout is the first seven values of the host layout in the same order, total
  		// used included.
  		return fmtDouble(cacheMemmorySize/(1024.0f * 1024.0f)) + separator + fmtDouble(resedentSetSize/(1024.0f * 1024.0f)) + separator +
          getTotalMemoryUsed()/(1024.0f) + separator + fmtDouble(mappedFileSize/(1024.0f * 1024.0f)) + separator +
          fmtDouble(totalPageIN)+separator+fmtDouble(totalPageOUT)+separator+fmtDouble(totalPageFault);
  	}
   
  }

  /**
   * Lists raw stored values without scaling; the reader writes this text to its debug log after
   * both files are parsed.
   */
  @Override
  public String toString() {
    return "KubernetesContainerMemoryModel [cacheMemmorySize=" + cacheMemmorySize + ", resedentSetSize=" + resedentSetSize + ", mappedFileSize="
        + mappedFileSize + ", totalPageIN=" + totalPageIN + ", totalPageOUT=" + totalPageOUT + ", totalPageFault=" + totalPageFault + ", separator="
        + separator + ", memTotal=" + memTotal + ", memoryFree=" + memoryFree + ", memoryAvailable=" + memoryAvailable + ", memoryBuffer="
        + memoryBuffer + ", memoryCached=" + memoryCached + ", memorySwapCached=" + memorySwapCached + ", memoryActive=" + memoryActive
        + ", memoryInactive=" + memoryInactive + ", swapTotal=" + swapTotal + ", swapFree=" + swapFree + ", dirtyMem=" + dirtyMem
        + ", writeBackMem=" + writeBackMem + ", slabMem=" + slabMem + ", committedAs=" + committedAs + ", pageTable=" + pageTable
        + ", vmAllocateTotal=" + vmAllocateTotal + ", vmAllocateUsed=" + vmAllocateUsed + ", vmAllocateChunk=" + vmAllocateChunk
        + ", hugePageTable=" + hugePageTable + ", hugePageFree=" + hugePageFree + ", hugePageSize=" + hugePageSize + ", usedMemPct=" + usedMemPct
        + "]";
  }
  
}
