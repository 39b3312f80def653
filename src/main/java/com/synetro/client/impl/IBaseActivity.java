/*
 * Contract with two hooks: one for locating views and one for filling in their data.
 */
package com.synetro.client.impl;

public interface IBaseActivity {
	/**
	 * 查找view
	 */
	void findView();
	/**
	 * 填充数据
	 */
	void fillData();

}
