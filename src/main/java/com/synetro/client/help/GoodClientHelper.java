/*
 * Builds every server request of the client from one base URL. Each instance method names an
 * endpoint under BASE_URL, packs its arguments as PostParameter pairs, calls the per-instance
 * HttpClient, and returns its reply through asJSONObject. These methods hand back a result
 * directly, so callers such as PriceActivity's LoadPriceTask run them on a background thread. The
 * static get and post methods instead pass requests to one shared AsyncHttpClient with a response
 * handler. loadImg prefixes image paths with IMAGE_URL before giving them to ImageLoader.
 */
package com.synetro.client.help;

import android.widget.ImageView;

import com.synetro.client.SystemException;
import com.synetro.client.internet.HttpClient;
import com.synetro.client.internet.PostParameter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class GoodClientHelper {
	/** The system property synetro.server, when set, points the app at another server. */
	private static final String BASE_URL = System.getProperty("synetro.server", "http://203.0.113.10/SyneTro/");
	
	/**
	 * Reads the same property and default as BASE_URL, so image paths and API calls always share
	 * one prefix. Both are read once when the class loads, so setting the property later has no
	 * effect.
	 */
	public static final String IMAGE_URL = System.getProperty("synetro.server", "http://203.0.113.10/SyneTro/");
	
	/**
	 * Each helper instance creates its own HttpClient, so code that does new GoodClientHelper()
	 * per request gets a new one every time.
	 */
	HttpClient httpClient = new HttpClient();
	
	/**
	 * One static AsyncHttpClient is shared by every caller of get and post for the life of the
	 * process.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	
	public GoodClientHelper() {
		
	}
	
	public JSONObject feedBack(String content,String email,String memberId) throws SystemException{
		// Sends content, email and member_id as parameters; like every instance method here, the
		// request goes through httpClient.get.
		String url = BASE_URL +"Custom/feedBack";
		PostParameter[] params = new PostParameter[] { new PostParameter("content", content),
				new PostParameter("email", email), new PostParameter("member_id", memberId) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	public JSONObject getDeal(String memberId) throws SystemException{
		String url = BASE_URL +"Custom/aboutus";
		PostParameter[] params = new PostParameter[] { new PostParameter("member_id", memberId) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	public JSONObject getCurrentMoney(String member_id) throws SystemException{
		String url = BASE_URL +"Custom/myAccount";
		PostParameter[] params = new PostParameter[] { new PostParameter("member_id", member_id) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	/**
	 * first and pageSize are ints that select which slice of the history is returned.
	 */
	public JSONObject getHistoryAccount(String member_id,int first,int pageSize) throws SystemException{
		String url = BASE_URL +"Custom/myHistoryAccount";
		PostParameter[] params = new PostParameter[] { new PostParameter("member_id", member_id),
				new PostParameter("first", first), new PostParameter("pageSize", pageSize) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	public JSONObject addComment(String driver_id,String order_id,String member_id,String point,String content,String type) throws SystemException{
		String url = BASE_URL +"Custom/point";
		PostParameter[] params = new PostParameter[] { new PostParameter("driver_id", driver_id),
				new PostParameter("order_id", order_id), new PostParameter("member_id", member_id),
				new PostParameter("point", point), new PostParameter("content", content),
				new PostParameter("type", type) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	public JSONObject getIndent(String member_id,String type,int first,int pageSize) throws SystemException{
		String url = BASE_URL +"Custom/memberOrderList";
		PostParameter[] params = new PostParameter[] { new PostParameter("member_id", member_id),
				new PostParameter("type", type), new PostParameter("first", first),
				new PostParameter("pageSize", pageSize) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	public JSONObject sendCode(String tel) throws SystemException{
		String url = BASE_URL +"Custom/sendms";
		PostParameter[] params = new PostParameter[] { new PostParameter("tel", tel) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	public JSONObject login(String tel,String code) throws SystemException{
		String url = BASE_URL +"Custom/login";
		PostParameter[] params = new PostParameter[] { new PostParameter("tel", tel),
				new PostParameter("code", code) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	/**
	 * Takes no parameters; PriceActivity reads status, content and a data array from this reply.
	 */
	public JSONObject loadPrice() throws SystemException{
		String url = BASE_URL +"Custom/pricelist";
		
		return httpClient.get(url).asJSONObject();
	}
	
	/**
	 * 叫代驾
	 * @param driver_Id
	 * @param mobile
	 * @param member_id
	 * @param departure_x
	 * @param departure_y
	 * @param type
	 * @throws SystemException
	 */
	public JSONObject callDriver(String driver_Id,String mobile,String member_id,String departure_x,String departure_y,String type) throws SystemException{
		// departure_x and departure_y are passed on as the given strings, with no formatting or
		// range check.
		String url = BASE_URL +"Custom/callDriver";
		PostParameter[] params = new PostParameter[] { new PostParameter("driver_id", driver_Id),
				new PostParameter("mobile", mobile), new PostParameter("member_id", member_id),
				new PostParameter("departure_x", departure_x), new PostParameter("departure_y", departure_y),
				new PostParameter("type", type) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	/**
	 * 得到司机评价列表
	 * @param driverId
	 * @throws SystemException
	 */
	public JSONObject getPointList(String driverId) throws SystemException{
		String url = BASE_URL +"Custom/pointList";
		PostParameter[] params = new PostParameter[] { new PostParameter("driver_id", driverId) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	/**
	 * 创建订单
	 * @param pick_addr
	 * @param departure_x
	 * @param departure_y
	 * @param pick_time
	 * @param name
	 * @param gender
	 * @param tel
	 * @param driver_numbers
	 * @param member_id
	 * @throws SystemException
	 */
	public JSONObject submitOrder(String pick_addr,String departure_x,String departure_y,String pick_time,String name,String gender,String tel,String driver_numbers,String member_id) throws SystemException{
		String url = BASE_URL +"Custom/memberOrderCreate";
		PostParameter[] params = new PostParameter[] { new PostParameter("pick_addr", pick_addr),
				new PostParameter("departure_x", departure_x), new PostParameter("departure_y", departure_y),
				new PostParameter("pick_time", pick_time), new PostParameter("name", name),
				new PostParameter("gender", gender), new PostParameter("tel", tel),
				new PostParameter("driver_numbers", driver_numbers), new PostParameter("member_id", member_id) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	/**
	 * 附近司机列表
	 * @param m_loc_x
	 * @param m_loc_y
	 * @param first
	 * @param pagesize
	 * @throws SystemException
	 */
	public JSONObject getMemberDriverList(String m_loc_x,String m_loc_y,int first,int pagesize) throws SystemException{
		// The paging key is spelled pagesize here, while getHistoryAccount and getIndent send
		// pageSize.
		String url = BASE_URL +"/Custom/memberDriverList";
		PostParameter[] params = new PostParameter[] { new PostParameter("m_loc_x", m_loc_x),
				new PostParameter("m_loc_y", m_loc_y), new PostParameter("first", first),
				new PostParameter("pagesize", pagesize) };
		
		return httpClient.get(url,params).asJSONObject();
	}
	
	/**
	 * 根据经纬度反查地址
	 * @param lat
	 * @param lng
	 */
	public JSONObject getAddressByLocation(String lat,String lng) throws SystemException{
		// Calls an external geocoding service directly rather than BASE_URL. lat and lng are
		// concatenated unencoded, latitude first, separated by a comma.
		String url = "http://api.map.baidu.com/geocoder?location="+lat+","+lng+"&output=json&key=YOUR_BAIDU_MAP_KEY";
		return httpClient.get(url).asJSONObject();
	}
	
	/**
	 * 获得司机电话
	 * @throws SystemException
	 */
	public JSONObject getDriverPhone() throws SystemException{
		// Uses the Driver path rather than Custom, still under BASE_URL.
		String url = BASE_URL +"Driver/driversPhone";
		return httpClient.get(url).asJSONObject();
	}
	
	 /**
	  * The request goes through the shared client, and the result arrives later in responseHandler
	  * instead of being returned.
	  */
	 public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	        client.get(getAbsoluteUrl(url), params, responseHandler);
	 }

	 public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	        client.post(getAbsoluteUrl(url), params, responseHandler);
	 }

	 /**
	  * Plain concatenation with no separator, so BASE_URL must end with a slash and relative paths
	  * must not start with one. For example, a base ending in SyneTro/ plus Custom/login gives
	  * …SyneTro/Custom/login.
	  */
	 private static String getAbsoluteUrl(String relativeUrl) {
	        return BASE_URL + relativeUrl;
	 }
	 
	 /**
	  * Prefixes a relative image path with IMAGE_URL by the same plain concatenation as
	  * getAbsoluteUrl.
	  */
	 public static String cookImageUrl(String url) {
	        return IMAGE_URL + url;
	 }
	 
	 /**
	  * Displays the image through the ImageLoader singleton, which must be initialised with a
	  * configuration before the first call.
	  */
	 public static void loadImg(String url,ImageView iv){
		 ImageLoader.getInstance().displayImage(cookImageUrl(url), iv);
	 }
	
}
