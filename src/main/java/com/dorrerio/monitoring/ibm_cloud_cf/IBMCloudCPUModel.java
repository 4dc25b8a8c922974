/*
 * Holds one sample of CPU counters for an app instance and turns two consecutive samples into
 * percentages. printResult takes the previous sample and fills the three percentage fields from
 * the counter differences. It returns seven space-separated values, each rounded by fmtDouble.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import java.text.DecimalFormat;

public class IBMCloudCPUModel implements IBMCloudModel{
	
	/**
	 * NaN marks a counter that was not read, and printResult skips a percentage when either sample
	 * has NaN.
	 */
	private double cpuUsage = Double.NaN;
  private double cpuUser = Double.NaN;
	private double cpuSystem = Double.NaN;
	private double cpuUsagePct = Double.NaN;
  private double cpuUserPct = Double.NaN;
	private double cpuSystemPct = Double.NaN;
	/**
	 * Divisor in every percentage; 0 here would make a result infinite or NaN.
	 */
	private double cpuCore = 1;//default value 1 
	/**
	 * Sixty seconds in milliseconds; printResult uses its own interval argument, not this field.
	 */
	private double interval = 1000 * 60;
	
	private static String separator = " ";
	
	public double getCpuUsage() 
	{
		return cpuUsage;
	}
	
	public void setCpuUsage(double cpuUsage) 
	{
		this.cpuUsage = cpuUsage;
	}


	public double getCpuSystem() 
	{
		return cpuSystem;
	}

	public void setCpuSystem(double cpuSystem) 
	{
		this.cpuSystem = cpuSystem;
	}

	public double getCpuUser() 
	{
		return cpuUser;
	}

	public void setCpuUser(double cpuUser) 
	{
		this.cpuUser = cpuUser;
	}
		
	public double getCpuCore() 
  {
	  return cpuCore;
  }

	public void setCpuCore(double cpuCores)
  {
	  this.cpuCore = cpuCores;
  }

  public double getCpuUsagePct() 
  {
    return cpuUsagePct;
  }

  public void setCpuUsagePct(double cpuUsagePct) 
  {
    this.cpuUsagePct = cpuUsagePct;
  }

  public double getCpuUserPct() 
  {
    return cpuUserPct;
  }

  public void setCpuUserPct(double cpuUserPct) 
  {
    this.cpuUserPct = cpuUserPct;
  }

  public double getCpuSystemPct() 
  {
    return cpuSystemPct;
  }

  public void setCpuSystemPct(double cpuSysytemPct) 
  {
    this.cpuSystemPct = cpuSysytemPct;
  }

  public double getInterval() 
  {
	  return interval;
  }

	public void setInterval(double interval) 
	{
	  this.interval = interval;
  }

	@Override
  public String toString() 
	{
	  return "IBMCloudCPUModel [cpuUsage=" + cpuUsage + ", cpuUser=" + cpuUser + ", cpuSystem=" + cpuSystem + ", cpuUsagePct=" + cpuUsagePct + ", cpuUserPct=" + cpuUserPct + ", cpuSystemPct=" + cpuSystemPct + ", cpuCore=" + cpuCore + ", interval=" + interval + "]";
  }
	
	/**
	 * The previous sample must be an IBMCloudCPUModel or null, or the cast throws. With null, no
	 * percentage is computed, and the raw counters are printed with the percentage fields as they
	 * stand: NaN unless set earlier. Columns are usage, usage%, user, user%, system, system% and
	 * cores. Computed percentages are stored in this object, so later reads see them.
	 */
	@Override
	public String printResult(IBMCloudModel model, long interval)
	{
	  IBMCloudCPUModel prev_model = (IBMCloudCPUModel)model;
	  
	  if(prev_model == null)
      return fmtDouble(cpuUsage)+separator+fmtDouble(cpuUsagePct)+separator+fmtDouble(cpuUser)+separator+fmtDouble(cpuUserPct)+separator+fmtDouble(cpuSystem)+separator+fmtDouble(cpuSystemPct)+separator+fmtDouble(cpuCore);

	  // interval is given in milliseconds, the cgroup counters count nanoseconds
	  double Interval =  interval * 1000000.0;
	  
	  
		// For example, counters 1000 s then 1030 s (in nanoseconds) over 60000 ms on 1 core give
		// 100 * 30 / (1 * 60) = 50. A percentage keeps its old value when either sample is NaN.
		if(!Double.isNaN(cpuUsage) && !Double.isNaN(prev_model.getCpuUsage()))
		{
	    cpuUsagePct = ((100 * (cpuUsage - prev_model.getCpuUsage()))/(getCpuCore() * Interval));
	    setCpuUsagePct(cpuUsagePct);
		}
    
	  if(!Double.isNaN(cpuUser) && !Double.isNaN(prev_model.getCpuUser()))
		{
	    cpuUserPct = ((100 * (cpuUser - prev_model.getCpuUser()))/(getCpuCore() * Interval));
	    setCpuUserPct(cpuUserPct);
		}
    
	  if(!Double.isNaN(cpuSystem) && !Double.isNaN(prev_model.getCpuSystem()))
    {
      cpuSystemPct = ((100 * (cpuSystem - prev_model.getCpuSystem()))/(getCpuCore() * Interval));
      setCpuSystemPct(cpuSystemPct);
    }
    
		return fmtDouble(cpuUsage)+separator+fmtDouble(cpuUsagePct)+separator+fmtDouble(cpuUser)+separator+fmtDouble(cpuUserPct)+separator+fmtDouble(cpuSystem)+separator+fmtDouble(cpuSystemPct)+separator+fmtDouble(cpuCore);
	}

  /**
   * Gives printResult's seven-column layout with every value NaN.
   */
  public static String printNaNResult()
  {
    return Double.NaN+separator+Double.NaN+separator+Double.NaN+separator+Double.NaN+separator+Double.NaN+separator+Double.NaN+separator+Double.NaN;
  }
  
  /**
   * Rounds to at most three decimals, so 12.34567 becomes 12.346 (DecimalFormat rounds half-even).
   * Negative and NaN values pass unchanged. A null value, or formatted text that parseDouble
   * cannot read, such as under a locale with a decimal comma, ends in the catch and returns the
   * input unrounded.
   */
  public static Double fmtDouble(Double value)
  {
    try
    {
      if(value < 0 || value.isNaN())
        return value;
      
      DecimalFormat Formatter = new DecimalFormat("###.###");
      value = Double.parseDouble(Formatter.format(value));
      return value;
    }
    catch(Exception e)
    {
      return value;
    }
  }

}
