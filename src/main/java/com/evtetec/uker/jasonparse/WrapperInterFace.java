/*
 * Static helpers that build request URLs on BASE_URL, fetch the reply text through
 * JsonParseToString.getStingWebService, and return that text unparsed. Query methods pass null as
 * the field map and put their parameters in the query string. The two form methods pass their
 * fields in a map instead. Some methods take an Activity and use the three-argument overload,
 * while the rest call the two-argument one without it. Where a reply is parsed, it is only so that
 * fields can be printed, and the raw string is returned whether or not parsing succeeds.
 */
package com.evtetec.uker.jasonparse;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrapperInterFace {
	/**
	 * Read once, when the class initialises, from the system property uker.base_url, with a fixed
	 * fallback; setting the property later has no effect. Every URL is built by appending
	 * "index.php?..." directly, so the value must end with a slash.
	 */
	public final static String BASE_URL = System.getProperty("uker.base_url", "http://backend.example/cmstest/api/");
	/**
	 * A fixed prefix that is not derived from BASE_URL, so overriding uker.base_url does not move
	 * it.
	 */
	public final static String REWARD_WINE_PICTURE = "http://backend.example/cmstest/api/RewardWineThumbnail/";

	/**
	 * Returns the raw reply, or null when the fetch returns null; parsing only prints each
	 * element's topTitle.
	 */
	public static String getTopNews(Activity activity) {
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL + "index.php?action=service&ssact=getTopNews";
		// A null map means no fields are sent beyond what the URL already carries.
		result = JsonParseToString.getStingWebService(activity,url, null);

		if (result != null) {
			JSONArray jasonAry;
			try {
				jasonAry = new JSONArray(result);
				for (int i = 0; i < jasonAry.length(); i++) {
					Object object = jasonAry.get(i);
					// Each element is cast to JSONObject; an element of another type raises
					// ClassCastException, which the JSONException handler below does not catch.
					JSONObject jsonObject = (JSONObject) object;
					System.out.println("***top title="
							+ jsonObject.getString("topTitle"));
				}
			} catch (JSONException e) {
				// Bad JSON or a missing topTitle ends the loop at that element and is only
				// printed; result is still returned unchanged.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The arguments are concatenated into the URL as is, with no encoding. For example, maxCount
	 * "10" appends "&maxCount=10", a null argument becomes the literal text "null", and a value
	 * containing & or a space changes the query.
	 */
	public static String getTopNews(Activity activity,String pubFrom,String pubTo,String maxCount){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getTopNews&fromPublishDate="+pubFrom
					+"&toPublishDate="+pubTo+"&maxCount="+maxCount;
		result = JsonParseToString.getStingWebService(activity,url, null);
		return result;
	}
	
	/**
	 * Same range parameters as getTopNews, plus schoolID. The reply is returned without any
	 * parsing.
	 */
	public static String getTopNewsBySchool(Activity activity,String schoolId,
			String pubFrom,String pubTo,String maxCount){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getTopNewsBySchool&schoolID="+schoolId+
					"&fromPublishDate="+pubFrom+
					"&toPublishDate="+pubTo+"&maxCount="+maxCount;
		result = JsonParseToString.getStingWebService(activity,url, null);
		return result;
	}
	
	/**
	 * Reply handling matches getTopNews(Activity), except that each element's imageUrl is printed.
	 */
	public static String getPictureBySchool(Activity activity,String schoolId){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getPictureBySchool&schoolID="+schoolId;
		result = JsonParseToString.getStingWebService(activity,url, null);
		if (result != null) {
			JSONArray jasonAry;
			try {
				jasonAry = new JSONArray(result);
				for (int i = 0; i < jasonAry.length(); i++) {
					Object object = jasonAry.get(i);
					JSONObject jsonObject = (JSONObject) object;
					System.out.println("***image url="
							+ jsonObject.getString("imageUrl"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/*
	 * 免费申请
	 */
	public static String setFreeApply(Activity activity,String userFullName,String userTel,
			String userEmail){
		// Fields travel in parmap rather than in the URL, and the reply is returned raw.
		String result = null;
		HashMap<String, String> parmap = new HashMap<String, String>();
		parmap.put("UserFullname", userFullName);
		parmap.put("UserTel", userTel);
		parmap.put("UserEmail", userEmail);
		// A fixed channel tag sent with every request from this method.
		parmap.put("channel", "DC直申通道-app-Android");
		String url = "";
		url = BASE_URL
			+ "index.php?action=service&ssact=setFreeApply";
		result = JsonParseToString.getStingWebService(activity,url, parmap);
		if(result!=null){
			try {
				System.out.println("****free apply result="+result);
				// The parsed array is discarded. The call only shows, through the printed
				// exception, whether the reply is a JSON array.
				new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Sends the graduation, target-school and contact fields to the setFreeEstimate action. Note
	 * that gpa is sent under the key gra_AvgScore.
	 */
	public static String setFreeEvaluate(Activity activity,String userFullName,String userTel,
			String userEmail,String graSchoolName,
			String graSpecialty,String graTime,String graTimeMonth,String gpa,
			String applySchoolName,String applySchoolId,String applySchoolSpec,
			String userProvince,String userCity){
		String result = null;
		HashMap<String, String> parmap = new HashMap<String, String>();
		parmap.put("gra_SchoolName", graSchoolName);
		parmap.put("gra_Specialty", graSpecialty);
		parmap.put("gra_Time", graTime);
		parmap.put("gra_Time_month", graTimeMonth);
		parmap.put("gra_AvgScore", gpa);
		parmap.put("ApplySchool_Name", applySchoolName);
		parmap.put("ApplySchool_id", applySchoolId);
		parmap.put("ApplySchool_Spec", applySchoolSpec);
		parmap.put("UserFullname", userFullName);
		parmap.put("UserTel", userTel);
		parmap.put("UserEmail", userEmail);
		parmap.put("UserProvince", userProvince);
		parmap.put("UserCity", userCity);
		parmap.put("channel", "免费评估-app-Android");
		String url = "";
		url = BASE_URL
			+ "index.php?action=service&ssact=setFreeEstimate";			
		result = JsonParseToString.getStingWebService(activity,url, parmap);
		if (result != null) {
			JSONArray jasonArray;
			try {
				jasonArray = new JSONArray(result);
				for (int i = 0; i < jasonArray.length(); i++) {
					Object object = jasonArray.get(i);
					JSONObject jsonObject = (JSONObject) object;
					// Both currentNewsTitle and currentNewsImageURL must exist in each element, or
					// a JSONException stops the loop.
					System.out.println("***currenttitle="
							+ jsonObject.getString("currentNewsTitle")+",url="+
							jsonObject.getString("currentNewsImageURL"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Uses the two-argument fetch with no Activity and the message action rather than the service
	 * action.
	 */
	public static String getNotification(){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=message&ssact=getAndroidNotification";
		result = JsonParseToString.getStingWebService(url, null);
		if (result != null) {
			JSONArray jasonAry;
			try {
				jasonAry = new JSONArray(result);
				// Only the first element is read. An empty array makes get(0) throw a
				// JSONException, which is caught and printed.
				Object object = jasonAry.get(0);
				JSONObject jsonObject = (JSONObject) object;
				System.out.println("***message="
						+ jsonObject.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Identical request to getServeVersion() below, but routed through the Activity overload; the
	 * reply is not parsed.
	 */
	public static String getServeVersion(Activity activity){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getAndroidVersion";
		result = JsonParseToString.getStingWebService(activity,url, null);
		return result;
	}

	public static String getServeVersion(){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getAndroidVersion";
		result = JsonParseToString.getStingWebService(url, null);
		return result;
	}
	
	/**
	 * Prints dbVersion and dbUrl from the first element only. As in getNotification, an empty
	 * array or a missing key is caught and printed.
	 */
	public static String getServeDatabaseVersion(Activity activity){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getDBVersion";
		result = JsonParseToString.getStingWebService(activity,url, null);
		if (result != null) {
			JSONArray jasonAry;
			try {
				jasonAry = new JSONArray(result);
				Object object = jasonAry.get(0);
				JSONObject jsonObject = (JSONObject) object;
				System.out.println("***db version="
						+ jsonObject.getString("dbVersion")+",apk url="+
						jsonObject.getString("dbUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Same as the Activity version above, but fetched through the two-argument overload.
	 */
	public static String getServeDatabaseVersion(){
		String result = null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getDBVersion";
		result = JsonParseToString.getStingWebService(url, null);
		if (result != null) {
			JSONArray jasonAry;
			try {
				jasonAry = new JSONArray(result);
				Object object = jasonAry.get(0);
				JSONObject jsonObject = (JSONObject) object;
				System.out.println("***db version="
						+ jsonObject.getString("dbVersion")+",apk url="+
						jsonObject.getString("dbUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * The whole schoolIds string becomes a single schoolID value, so any list format is up to the
	 * caller and the server.
	 */
	public static String getMostTopNewsCount(String schoolIds,String dateFrom,String dateTo){
		String result=null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL+
				"index.php?action=service&ssact=getNewsCountByPublishDateRangeForSchools"+
				"&schoolID="+schoolIds+"&fromPublishDate="+
				dateFrom+"&toPublishDate="+dateTo;
		result = JsonParseToString.getStingWebService(url, null);
		return result;
	}
	
	/**
	 * indexId is appended unencoded as IndexID. The reply is returned as is.
	 */
	public static String getTopNewsByIndexId(Activity activity,String indexId){
		String result=null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getNewsByIndexID&IndexID="
				+ indexId;
		result = JsonParseToString.getStingWebService(activity,url, null);
		return result;
	}
	
	//get message push content
	public static String getPublishMessage(String from,String to,String maxCount){
		// Range and maxCount go unencoded into the query string, as in getTopNews, and the fetch
		// uses no Activity.
		String result=null;
		HashMap<String, String> paramap = new HashMap<String, String>();
		paramap.put("action", "service");
		paramap.put("ssact", "getPastMediaReport");
		String url = BASE_URL
				+ "index.php?action=service&ssact=getPushMessagesByPublishDateRange"+
						"&fromPublishDate="+from+"&toPublishDate="+to+"&maxCount="+
				maxCount;
		result = JsonParseToString.getStingWebService(url, null);
		return result;
	}
}
