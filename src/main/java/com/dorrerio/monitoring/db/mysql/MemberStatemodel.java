/*
 * Holds one group member's host, port and state as strings, each defaulting to empty.
 * getMemberHostPort joins host and port with a hyphen, so the defaults give "-".
 */
package com.dorrerio.monitoring.db.mysql;

public class MemberStatemodel {

	String memeberHost = "";
	String memberPort = "";
	String memberState = "";

	public MemberStatemodel() {

	}

	/**
	 * No trimming or checks are applied, so host "h" and port "3306" give "h-3306".
	 */
	public String getMemberHostPort() {
		return this.memeberHost + "-" + this.memberPort;
	}

	public String getMemberState() {
		return memberState;
	}

	public void setMemberState(String memberState) {
		this.memberState = memberState;
	}

	public String getMemeberHost() {
		return memeberHost;
	}

	public void setMemeberHost(String memeberHost) {
		this.memeberHost = memeberHost;
	}

	public String getMemberPort() {
		return memberPort;
	}

	public void setMemberPort(String memberPort) {
		this.memberPort = memberPort;
	}

}
