/*
 * Holds parsed reply data as plain fields with getters and setters: a string map, a JSON array,
 * several string lists, a list of maps and one string. Nothing here fills the fields itself;
 * callers set them. The static backErrorString reads an error message from a map built from a
 * reply, preferring the key "myerror" and falling back to "error".
 */
package com.evtetec.uker.jasonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class JsonBean
{
	/**
	 * Fields have package access, so classes in this package can read and write them without the
	 * getters.
	 */
	HashMap<String, String>	hashMap;
	JSONArray				jsonArray;
	ArrayList<String>		listName;
	ArrayList<String>		listUrl;
	ArrayList<String>		listbname;
	ArrayList<String>		listbid;
	ArrayList<String>		listcname;
	ArrayList<String>		listcid;
	ArrayList<String>		listPicUrl;						// 图片网址
	List<HashMap<String, String>> list;
	String					strValue;

	
	
	public ArrayList<String> getListPicUrl()
	{
		System.out.println("JsonBean,getListPicUrl（）为空？" + listPicUrl);
		return listPicUrl;
	}

	public void setListPicUrl(ArrayList<String> listPicUrl)
	{
		
		System.out.println("JsonBean,setListPicUrl（）是？" + listPicUrl);
		this.listPicUrl = listPicUrl;
	}

	public List<HashMap<String, String>> getList()
	{
		return list;
	}

	public void setList(List<HashMap<String, String>> list)
	{
		this.list = list;
	}

	public String getStrValue()
	{
		return strValue;
	}

	public void setStrValue(String strValue)
	{
		this.strValue = strValue;
	}

	public HashMap<String, String> getHashMap()
	{
		return hashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap)
	{
		this.hashMap = hashMap;
	}

	public JSONArray getJsonArray()
	{
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray)
	{
		this.jsonArray = jsonArray;
	}

	public JsonBean(HashMap<String, String> hashMap, JSONArray jsonArray)
	{
		this.hashMap = hashMap;
		this.jsonArray = jsonArray;
	}

	public JsonBean(HashMap<String, String> hashMap)
	{
		this.hashMap = hashMap;
	}

	public JsonBean()
	{}

	public ArrayList<String> getListName()
	{
		return listName;
	}

	public void setListName(ArrayList<String> listName)
	{
		this.listName = listName;
	}

	public ArrayList<String> getListUrl()
	{
		return listUrl;
	}

	public void setListUrl(ArrayList<String> listUrl)
	{
		this.listUrl = listUrl;
	}

	public ArrayList<String> listbname()
	{
		return listbname;
	}

	public void setlistbname(ArrayList<String> listbname)
	{
		this.listbname = listbname;
	}

	public ArrayList<String> listbid()
	{
		return listbid;
	}

	public void setlistbid(ArrayList<String> listbid)
	{
		this.listbid = listbid;
	}

	public ArrayList<String> listcname()
	{
		return listcname;
	}

	public void setlistcname(ArrayList<String> listcname)
	{
		this.listcname = listcname;
	}

	public ArrayList<String> listcid()
	{
		return listcid;
	}

	public void setlistcid(ArrayList<String> listcid)
	{
		this.listcid = listcid;
	}

	/**
	 * Worked cases: {myerror=404} gives "404"; {error=bad} gives "bad"; {error=} gives null. A map
	 * with neither key, or a null map, gives the default message because the second try throws
	 * NullPointerException and its catch restores that message.
	 */
	public static String backErrorString(HashMap<String, String> hashMap)
	{
		String strError = "接受数据异常!没有Error项数据";
		try
		{
			// A non-null "myerror" wins outright; it is the key that
			// JsonParseToString.getStingWebService writes into its own replies for HTTP failures
			// and exceptions.
			strError = hashMap.get("myerror");
			if (strError != null)
			{
				return strError;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			strError = hashMap.get("error");
			// An empty "error" value comes back as null; a missing one makes equals throw here,
			// which lands in the catch below.
			strError = strError.equals("") ? null : strError;
		}
		catch (Exception e)
		{
			strError = "接受数据异常!没有Error项数据";

			e.printStackTrace();
		}
		return strError;
	}
}
