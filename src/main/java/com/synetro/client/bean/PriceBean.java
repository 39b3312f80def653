/*
 * Holds one price row parsed from JSON: a time span, a distance limit, a starting price and
 * optional content, all kept as strings. constractList builds the list that PriceActivity's
 * adapter displays, one bean per array element. Keys missing from an element leave their field
 * null, which the adapter prints as the text null.
 */
package com.synetro.client.bean;

import com.synetro.client.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceBean {

	private String starttime;
	private String endtime;
	private String startkm;
	private String startprice;
	private String content;

	/**
	 * Each field is set only if its key exists, so a partial object still builds.
	 */
	public PriceBean(JSONObject json) throws JSONException {

		if (json.has("starttime")) {
			this.starttime = json.getString("starttime");
		}
		if (json.has("endtime")) {
			this.endtime = json.getString("endtime");
		}
		if (json.has("startkm")) {
			this.startkm = json.getString("startkm");
		}
		if (json.has("startprice")) {
			this.startprice = json.getString("startprice");
		}
		if (json.has("content")) {
			this.content = json.getString("content");
		}
	}

	/**
	 * JSONArray转换成对象列表
	 * 
	 * @param jsonArray
	 * @throws SystemException
	 */
	public static List<PriceBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PriceBean> list = new ArrayList<PriceBean>();
			// Conversion runs in array order and stops at the first bad element, throwing instead
			// of returning a partial list; an empty array yields an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				PriceBean model = new PriceBean(itemJson);
				list.add(model);
			}
			return list;
		} catch (JSONException je) {
			// Rewraps the JSONException as a SystemException, which PriceActivity's task catches
			// with its general Exception handler and reports without a toast.
			throw new SystemException(je.getMessage());
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getStartprice() {
		return startprice;
	}

	public void setStartprice(String startprice) {
		this.startprice = startprice;
	}

	public String getStartkm() {
		return startkm;
	}

	public void setStartkm(String startkm) {
		this.startkm = startkm;
	}

}
