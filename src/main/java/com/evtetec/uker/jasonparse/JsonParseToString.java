/*
 * Sends form-encoded POST requests with Apache HttpClient and turns JSON replies into string maps
 * and lists. getStingWebService returns the reply body on status 200, and otherwise a small JSON
 * object whose only key is "myerror", so failures also come back as JSON text that getHashMap or
 * GetJSONObjectHashMap can parse and JsonBean.backErrorString can inspect. GetList splits a JSON
 * array into one map per element through GetJSONObjectHashMap, and GetJSONObjectArrayList pulls a
 * named array out of an object. The parsers catch their own exceptions and return what they built
 * so far, or null in the case of the array lookup.
 */
package com.evtetec.uker.jasonparse;

import android.app.Activity;

import com.evtetec.uker.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseToString
{
	/**
	 * Timeouts in milliseconds: 10000 to open the connection and 5000 of silence while reading.
	 * Both getStingWebService overloads use them.
	 */
	private static int	timeoutConnection	= 10000;
	private static int	timeoutSocket		= 5000;

	/**
	 * Blocks the calling thread until the reply arrives or fails, and builds a new client on each
	 * call. The activity is used only when the connection attempt times out, to post a message
	 * onto its UI thread.
	 */
	public static String getStingWebService(final Activity activity, String url, HashMap<String, String> hasmapMap)
	{
		// 发送参数
		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpparams, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpparams);

		// 地址
		HttpPost httpRequest = new HttpPost(url);

		// Every map entry becomes one form field, in the HashMap's iteration order; a null map
		// sends an empty body.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 自定义接口参数
		if (hasmapMap != null)
		{
			Iterator<Map.Entry<String, String>> iterator = hasmapMap.entrySet().iterator();

			while (iterator.hasNext())
			{
				Map.Entry<String, String> entry = iterator.next();

				String key = entry.getKey();
				String val = entry.getValue();
				params.add(new BasicNameValuePair(key, val));
			}
		}

		String strResult = "";

		try
		{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
			System.out.println("http request params=" + httpRequest.getURI().toString());

			// 解释响应结果
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// The body of any other status is not read. For example, a 500 reply returns
			// {"myerror":"500"}.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
			else
			{
				strResult = "{\"myerror\":\"" + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}

		}
		catch (ConnectTimeoutException cte)
		{
			cte.printStackTrace();
			// Connect timeouts give the same reply text as every other exception; only this branch
			// also shows a message to the user.
			strResult = "{\"myerror\":\"Exception\"}";
			// 在activity中启动Toast必须在调用的UI线程才能执行
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Utils.showTost(activity, "网络链接不稳定，请重试");
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}

		System.out.println("JsonParseToString,strResult=" + strResult);
		params.clear();
		// 返回结果
		return strResult;
	}

	/**
	 * Same request and reply handling as the overload above, without an Activity, so a connect
	 * timeout is reported only through the returned {"myerror":"Exception"}.
	 */
	public static String getStingWebService(String url, HashMap<String, String> hasmapMap)
	{
		// 发送参数
		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpparams, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpparams);

		// 地址
		HttpPost httpRequest = new HttpPost(url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 自定义接口参数
		if (hasmapMap != null)
		{
			Iterator<Map.Entry<String, String>> iterator = hasmapMap.entrySet().iterator();

			while (iterator.hasNext())
			{
				Map.Entry<String, String> entry = iterator.next();

				String key = entry.getKey();
				String val = entry.getValue();
				params.add(new BasicNameValuePair(key, val));
			}
		}

		String strResult = "";

		try
		{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
			System.out.println("http request params=" + httpRequest.getURI().toString());

			// 解释响应结果
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
			else
			{
				strResult = "{\"myerror\":\"" + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}

		}
		catch (ConnectTimeoutException cte)
		{
			cte.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}

		System.out.println("JsonParseToString,strResult=" + strResult);
		params.clear();
		// 返回结果
		return strResult;
	}

	/**
	 * Each array element is turned back into text and parsed as an object. An element that is not
	 * an object yields an empty map rather than stopping the loop, because GetJSONObjectHashMap
	 * catches its own errors. Text that is not a JSON array gives an empty list. Example:
	 * [{"a":"1"},{"b":"2"}] gives [{a=1},{b=2}].
	 */
	public static List<HashMap<String, String>> GetList(String sre)
	{
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try
		{
			System.out.println("str=" + sre);
			JSONArray jsonArray = new JSONArray(sre);
			for (int i = 0; i < jsonArray.length(); i++)
				// 当把多组字段封装为json的object并将这些object放入arryt中后
				list.add(GetJSONObjectHashMap(jsonArray.get(i).toString()));

		}
		catch (JSONException e)
		{
			e.printStackTrace();

			System.out.println("GetList,exception:" + e.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("GetList,exception:" + e.toString());
		}
		return list;
	}

	/**
	 * Joins entries as key=value with no separator, for example {a=1,b=2} gives "a=1b=2".
	 */
	public static String getError(HashMap<String, String> hashMap)
	{
		// A null map throws NullPointerException here, since nothing catches it. With several
		// entries the joined text follows HashMap iteration order, so it has no fixed order.
		StringBuffer sbuff = new StringBuffer();
		Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
		String str = "";
		while (iterator.hasNext())
		{
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String val = entry.getValue();
			sbuff.append(key);
			sbuff.append("=");
			sbuff.append(val);
		}
		str = sbuff.toString();
		System.out.println("JsonParseToString,str==" + str);

		return str;
	}

	/**
	 * Copies every top-level key of a JSON object into a map of strings. getString hands back
	 * non-string values, nested objects included, as text, so they can be parsed again. If parsing
	 * fails partway, the entries read so far are returned; text that is not an object gives an
	 * empty map.
	 */
	public static HashMap<String, String> GetJSONObjectHashMap(String sre)
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try
		{
			JSONObject jsonObject = new JSONObject(sre);
			Iterator<?> it = jsonObject.keys();// 获取所有的名字
			while (it.hasNext())
			{
				String key = it.next().toString();
				String value = jsonObject.getString(key);
				hashMap.put(key, value);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Returns the array stored under ListName in the object jsonStr. Returns null when jsonStr is
	 * not a JSON object, or when the key is missing or not an array. Each element is logged before
	 * returning.
	 */
	public static JSONArray GetJSONObjectArrayList(String jsonStr, String ListName)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr);

			JSONArray jsonArray = jsonObject.getJSONArray(ListName);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				System.out.println("success>>" + jsonArray.getString(i));
			}
			return jsonArray;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static void showJSONObjectHashMap(HashMap<String, String> hashMap)
	{
		Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String val = entry.getValue();
		}
	}

	/**
	 * Same parsing as GetJSONObjectHashMap, but it logs every key and value, and it returns a raw
	 * HashMap, so callers get no generic type checking.
	 */
	public static HashMap getHashMap(String sre)
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try
		{
			JSONObject jsonObject = new JSONObject(sre);
			Iterator<?> it = jsonObject.keys();// 获取所有的名字
			while (it.hasNext())
			{
				String key = it.next().toString();
				String value = jsonObject.getString(key);
				hashMap.put(key, value);
				System.out.println("JsonParseToString,key=" + key);
				System.out.println("JsonParseToString,value=" + value);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hashMap;
	}
}
