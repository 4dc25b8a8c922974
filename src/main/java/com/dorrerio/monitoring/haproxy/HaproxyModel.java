/*
 * Holds one row of HAProxy statistics for a proxy and service as doubles set field by field, and
 * writes them out as space-separated values. The two printResult variants write different column
 * sets: the no-argument one 15 values, the String overload 20 values that add lbtot, econ, eresp,
 * queue, redispatch and retry counts and rtime. Each printNaNResult overload returns the number of
 * values its matching printResult writes, so the two must be changed together.
 */
package com.dorrerio.monitoring.haproxy;

import com.dorrerio.monitoring.common.Utils;

/**
 * Unlike the Hystrix command model it does not implement Model, though it offers printResult
 * methods of its own.
 */
public class HaproxyModel {
	
	private String proxyName;
	private String serviceName;
	private double req_tot = 0; //rate (for Frontend & Backend only stot col) 
	private double lbtot = 0; //lbtot (for only backend)
	private double stot  = 0; //stot (for Frontend & Backend)
	private double scur  = 0; //scur (for Frontend & Backend)
	
	private double ereq = 0; //ereq
	private double dreq = 0; //dreq
	
	private double hrsp_1xx = 0; //hrsp_1xx
	private double hrsp_2xx = 0; //hrsp_2xx
	private double hrsp_3xx = 0; //hrsp_3xx
	private double hrsp_4xx = 0; //hrsp_4xx
	private double hrsp_5xx = 0; //hrsp_5xx
	private double hrsp_others = 0; //hrsp_others
	
	private double bin = 0; //bin
	private double bout = 0; //bout
	
	private double rtime = 0; //rtime
	
	private double econ = 0; //econ
	private double dresp = 0; //dresp
	private double eresp = 0; //eresp
	
	private double qcur = 0; //qcur
	/**
	 * qtime is stored and shown by toString but written by neither printResult variant.
	 */
	private double qtime = 0; //qtime
	
	private double wredis = 0; //wredis
	private double wretr = 0; //wretr
	
	/**
	 * An int, yet printed through fmtDouble like the other columns after widening to double.
	 */
	private int serverStatus = 0; //status
	
	private int proxyType = -1; //Format: 0=FRONTEND, 1=BACKEND, 2=SERVER, 3=SOCKET/LISTENER

	/**
	 * Placed only between values, so the output has no leading or trailing separator.
	 */
	private String separator = " ";

	public String getProxyName() {
		return proxyName;
	}
	public void setProxyName(String proxyName) {
		this.proxyName = proxyName;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}	
	public double getReq_tot() {
		return req_tot;
	}
	public void setReq_tot(double req_tot) {
		this.req_tot = req_tot;
	}
	public double getLbtot() {
		return lbtot;
	}
	public void setLbtot(double lbtot) {
		this.lbtot = lbtot;
	}
	public double getStot() {
		return stot;
	}
	public void setStot(double stot) {
		this.stot = stot;
	}
	public double getScur() {
		return scur;
	}
	public void setScur(double scur) {
		this.scur = scur;
	}
	public double getEreq() {
		return ereq;
	}
	public void setEreq(double ereq) {
		this.ereq = ereq;
	}
	public double getDreq() {
		return dreq;
	}
	public void setDreq(double dreq) {
		this.dreq = dreq;
	}
	public double getHrsp_1xx() {
		return hrsp_1xx;
	}
	public void setHrsp_1xx(double hrsp_1xx) {
		this.hrsp_1xx = hrsp_1xx;
	}
	public double getHrsp_2xx() {
		return hrsp_2xx;
	}
	public void setHrsp_2xx(double hrsp_2xx) {
		this.hrsp_2xx = hrsp_2xx;
	}
	public double getHrsp_3xx() {
		return hrsp_3xx;
	}
	public void setHrsp_3xx(double hrsp_3xx) {
		this.hrsp_3xx = hrsp_3xx;
	}
	public double getHrsp_4xx() {
		return hrsp_4xx;
	}
	public void setHrsp_4xx(double hrsp_4xx) {
		this.hrsp_4xx = hrsp_4xx;
	}
	public double getHrsp_5xx() {
		return hrsp_5xx;
	}
	public void setHrsp_5xx(double hrsp_5xx) {
		this.hrsp_5xx = hrsp_5xx;
	}
	public double getHrsp_others() {
		return hrsp_others;
	}
	public void setHrsp_others(double hrsp_others) {
		this.hrsp_others = hrsp_others;
	}
	
	public double getBin() {
		return bin;
	}
	public void setBin(double bin) {
		this.bin = bin;
	}
	public double getBout() {
		return bout;
	}
	public void setBout(double bout) {
		this.bout = bout;
	}
	public double getRtime() {
		return rtime;
	}
	public void setRtime(double rtime) {
		this.rtime = rtime;
	}
	public double getEcon() {
		return econ;
	}
	public void setEcon(double econ) {
		this.econ = econ;
	}
	public double getDresp() {
		return dresp;
	}
	public void setDresp(double dresp) {
		this.dresp = dresp;
	}
	public double getEresp() {
		return eresp;
	}
	public void setEresp(double eresp) {
		this.eresp = eresp;
	}
	public double getQcur() {
		return qcur;
	}
	public void setQcur(double qcur) {
		this.qcur = qcur;
	}
	public double getQtime() {
		return qtime;
	}
	public void setQtime(double qtime) {
		this.qtime = qtime;
	}
	public double getWredis() {
		return wredis;
	}
	public void setWredis(double wredis) {
		this.wredis = wredis;
	}
	public double getWretr() {
		return wretr;
	}
	public void setWretr(double wretr) {
		this.wretr = wretr;
	}
	public int getServerStatus() {
		return serverStatus;
	}
	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}
	public int getProxyType() {
		return proxyType;
	}
	public void setProxyType(int proxyType) {
		this.proxyType = proxyType;
	}
	
	/**
	 * Leaves out proxyType and separator, so this text alone does not show whether the row is a
	 * frontend, backend or server.
	 */
	@Override
  public String toString() {
	  return "HaproxyModel [proxyName=" + proxyName
	      + ", serviceName=" + serviceName + ", req_tot=" + req_tot + ", lbtot="
	      + lbtot + ", stot=" + stot + ", scur=" + scur + ", ereq=" + ereq
	      + ", dreq=" + dreq + ", hrsp_1xx=" + hrsp_1xx + ", hrsp_2xx="
	      + hrsp_2xx + ", hrsp_3xx=" + hrsp_3xx + ", hrsp_4xx=" + hrsp_4xx
	      + ", hrsp_5xx=" + hrsp_5xx + ", hrsp_others=" + hrsp_others + ", bin="
	      + bin + ", bout=" + bout + ", rtime=" + rtime + ", econ=" + econ
	      + ", dresp=" + dresp + ", eresp=" + eresp + ", qcur=" + qcur
	      + ", qtime=" + qtime + ", wredis=" + wredis + ", wretr=" + wretr
	      + ", serverStatus=" + serverStatus + "]";
  }
	
	/**
	 * Writes 15 values in fixed order: req_tot, stot, scur, ereq, dreq, dresp, the six hrsp
	 * counts, bin, bout and serverStatus. Adding, removing or moving a value changes the output
	 * column layout and must be mirrored in printNaNResult().
	 */
	public String printResult() {
		
		return Utils.fmtDouble(req_tot) + separator + Utils.fmtDouble(stot)+ separator + Utils.fmtDouble(scur) + separator + Utils.fmtDouble(ereq) + separator + Utils.fmtDouble(dreq) + separator + Utils.fmtDouble(dresp) + separator + Utils.fmtDouble(hrsp_1xx) + separator + Utils.fmtDouble(hrsp_2xx) + separator + Utils.fmtDouble(hrsp_3xx) + separator + Utils.fmtDouble(hrsp_4xx) + separator + Utils.fmtDouble(hrsp_5xx) + separator + Utils.fmtDouble(hrsp_others) + separator + Utils.fmtDouble(bin) + separator + Utils.fmtDouble(bout) + separator + Utils.fmtDouble(serverStatus); 
	}
	
	/**
	 * The String argument only selects this overload. It writes 20 values: lbtot, econ and eresp
	 * take the place of req_tot and ereq, qcur, wredis and wretr come before serverStatus, and
	 * rtime comes last.
	 */
	public String printResult(String Nonil) {
    
    return Utils.fmtDouble(lbtot) + separator + Utils.fmtDouble(stot)+ separator + Utils.fmtDouble(scur) + separator + Utils.fmtDouble(econ) + separator +  Utils.fmtDouble(dreq) + separator + Utils.fmtDouble(eresp) + separator + Utils.fmtDouble(dresp) + separator + Utils.fmtDouble(hrsp_1xx) + separator + Utils.fmtDouble(hrsp_2xx) + separator + Utils.fmtDouble(hrsp_3xx) + separator + Utils.fmtDouble(hrsp_4xx) + separator + Utils.fmtDouble(hrsp_5xx) + separator + Utils.fmtDouble(hrsp_others) + separator + Utils.fmtDouble(bin) + separator + Utils.fmtDouble(bout) + separator  + Utils.fmtDouble(qcur) + separator + Utils.fmtDouble(wredis) + separator + Utils.fmtDouble(wretr) + separator + Utils.fmtDouble(serverStatus) + separator + Utils.fmtDouble(rtime);
  }

	
	/**
	 * Must equal the number of values printResult(String) writes, which is 20.
	 */
	public int printNaNResult(String Nonil) {
	  
	  return 20;
	}
	
	/**
	 * Matches the 15 values written by printResult().
	 */
	public int printNaNResult() {
	  
	  return 15;
	}
  
}
