/*
 * Keeps one shared instance that stores data passed between callers: two string maps, three maps
 * from keys to lists, a list of one-entry maps, four strings and a flag. Callers get the instance
 * from getSaveSortContent, then read and write fields through plain getters and setters.
 * setNameValueStr is the only instance method that does more than get or set a field.
 */
package com.evtetec.uker.jasonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveSortContent
{
	/**
	 * Created lazily on the first getSaveSortContent call. Every later call returns this same
	 * object, so values set by one caller are seen by all others until overwritten.
	 */
	private static SaveSortContent saveSortContent = null;

	HashMap<String, String>		hashMapDetail;
	HashMap<String, String>		hashMapDetailTitle;
	HashMap<String, List>		hashMapLevelTwo;
	HashMap<String, List>		hashMapLevelThree;
	HashMap<String, List>		hashMapLevelFour;
	List<HashMap<String, String>> list;
	String						name, url, nextName, lastName;
	boolean						isHaveNextList;

	public static SaveSortContent getSaveSortContent()
	{
		if (saveSortContent == null)
		{
			saveSortContent = new SaveSortContent();
		}

		return saveSortContent;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public HashMap<String, String> getHashMapDetail()
	{
		return hashMapDetail;
	}

	public void setHashMapDetail(HashMap<String, String> hashMapDetail)
	{
		this.hashMapDetail = hashMapDetail;
	}

	public HashMap<String, String> getHashMapDetailTitle()
	{
		return hashMapDetailTitle;
	}

	public void setHashMapDetailTitle(HashMap<String, String> hashMapDetailTitle)
	{
		this.hashMapDetailTitle = hashMapDetailTitle;
	}

	public HashMap<String, List> getHashMapLevelTwo()
	{
		return hashMapLevelTwo;
	}

	public void setHashMapLevelTwo(HashMap<String, List> hashMapLevelTwo)
	{
		this.hashMapLevelTwo = hashMapLevelTwo;
	}

	public HashMap<String, List> getHashMapLevelThree()
	{
		return hashMapLevelThree;
	}

	public void setHashMapLevelThree(HashMap<String, List> hashMapLevelThree)
	{
		this.hashMapLevelThree = hashMapLevelThree;
	}

	public HashMap<String, List> getHashMapLevelFour()
	{
		return hashMapLevelFour;
	}

	public void setHashMapLevelFour(HashMap<String, List> hashMapLevelFour)
	{
		this.hashMapLevelFour = hashMapLevelFour;
	}

	public boolean isHaveNextList()
	{
		return isHaveNextList;
	}

	public void setHaveNextList(boolean isHaveNextList)
	{
		this.isHaveNextList = isHaveNextList;
	}

	/**
	 * Returns a raw List. setList replaces the very list that setNameValueStr inserts into.
	 */
	public List getList()
	{
		return list;
	}

	public void setList(List<HashMap<String, String>> list)
	{
		this.list = list;
	}

	public String getNextName()
	{
		return nextName;
	}

	public void setNextName(String nextName)
	{
		this.nextName = nextName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * Puts a one-entry map at position id of the stored list, making the list on first use.
	 */
	public void setNameValueStr(int id, String name, String value)
	{
		// The list is created only when absent; a list set earlier through setList is reused and
		// added to.
		if (list == null)
		{
			list = new ArrayList<HashMap<String, String>>();
		}
		HashMap<String, String> hashMapSupSort = new HashMap<String, String>();
		hashMapSupSort.put(name, value);
		// add(id, …) inserts and shifts later entries up; id must lie between 0 and the current
		// size, or IndexOutOfBoundsException is thrown. Example: with two entries, id 0 puts the
		// new map first and moves the old ones to positions 1 and 2, while id 2 appends.
		list.add(id, hashMapSupSort);
	}
}
