/*
 * Plain mutable holder with no checks: both fields start null, and checkLogin treats a blank
 * member id as logged out.
 */
package com.synetro.client.bean;

/**
 * The logged-in member, as saved by SharedPrefUtil.setLoginBean.
 */
public class UserBean {

	private String memberId;
	private String mobile;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
