/*
 * Holds one order row from a server list answer and turns a JSON array into a list of them. Each
 * field is copied only when its key is present, so a missing key leaves null. constractList keeps
 * the array's order and turns any JSONException, such as an element that is not an object, into a
 * SystemException with the same message, dropping the partly built list. The bean is Serializable;
 * all fields but pay_fee are private with getters only.
 */
package com.synetro.client.bean;

import com.synetro.client.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndentListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String order_sn;
	private String name;
	private String driver_id;
	private String departure_place;
	private String status;
	private String subcribe_time;
	private String point_type;
	/**
	 * Public and without a getter, so callers read the field directly; like the others it stays
	 * null when the key is absent.
	 */
	public String pay_fee;

	public IndentListBean(JSONObject json) throws JSONException {

		if (json.has("id")) {
			this.id = json.getString("id");
		}
		if (json.has("order_sn")) {
			this.order_sn = json.getString("order_sn");
		}
		if (json.has("name")) {
			this.name = json.getString("name");
		}
		if (json.has("driver_id")) {
			this.driver_id = json.getString("driver_id");
		}
		if (json.has("departure_place")) {
			this.departure_place = json.getString("departure_place");
		}
		if (json.has("status")) {
			this.status = json.getString("status");
		}
		if (json.has("subcribe_time")) {
			this.subcribe_time = json.getString("subcribe_time");
		}
		if (json.has("point_type")) {
			this.point_type = json.getString("point_type");
		}
		if (json.has("pay_fee")) {
			this.pay_fee = json.getString("pay_fee");
		}
	}

	/**
	 * JSONArray转换成对象列表
	 * 
	 * @param jsonArray
	 * @throws SystemException
	 */
	public static List<IndentListBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<IndentListBean> list = new ArrayList<IndentListBean>();
			// An empty array gives an empty list, never null.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				IndentListBean model = new IndentListBean(itemJson);
				list.add(model);
			}
			return list;
		} catch (JSONException je) {
			// The message is kept but the JSONException is not attached as the cause.
			throw new SystemException(je.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getName() {
		return name;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public String getDeparture_place() {
		return departure_place;
	}

	public String getStatus() {
		return status;
	}

	public String getSubcribe_time() {
		return subcribe_time;
	}

	public String getPoint_type() {
		return point_type;
	}

}
