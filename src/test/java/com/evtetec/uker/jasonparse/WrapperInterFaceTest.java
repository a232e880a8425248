/*
 * Calls WrapperInterFace's static request methods the way the screens do, with null as the first
 * argument, against the shared UkerServer, and reads the JSON they return. It covers paging top
 * news backwards through a time window, filtering news by a list of school ids, and the form a
 * free evaluation sends. The evaluation test reads back what the server recorded in its stored map
 * rather than the reply.
 */
package com.evtetec.uker.jasonparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtetec.uker.server.UkerServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app's network calls, made as the screens make them, against the replacement server
 * (stubs/server) and its data files (stubs/server/data/news.json).
 */
public class WrapperInterFaceTest {
	private static UkerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Fetched once for the class; the evaluation test needs this reference to read
		// server.stored.
		server = UkerServer.shared();
	}

	/** The topIndexIDs of a news page, in the order given. */
	private static List<String> ids(String result) throws Exception {
		// getJSONArray and getString throw JSONException when the key is missing, so a reply
		// without content fails the test instead of giving an empty list.
		JSONArray content = new JSONObject(result).getJSONArray("content");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < content.length(); i++) {
			ids.add(content.getJSONObject(i).getString("topIndexID"));
		}
		return ids;
	}

	@Test
	public void topNewsPagesBackwardsThroughTheWindowUntilNoRecords() throws Exception {
		// 2014-01-01 .. 2014-03-01 (UTC+8) holds 2004, 2005, 2006, 2007; load-more moves "to" below the last item
		String first = WrapperInterFace.getTopNews(null, "1388505600", "1393603200", "2");
		assertEquals("4", new JSONObject(first).getString("total"));
		assertEquals(List.of("2007", "2006"), ids(first));
		// Only the upper bound changes here; lowering it below the last item shown yields the
		// remaining two, still newest first.
		assertEquals(List.of("2005", "2004"), ids(WrapperInterFace.getTopNews(null, "1388505600", "1392001799", "2")));
		// Once no item is left under the bound, the reply carries a message text instead of a
		// content array.
		assertTrue(WrapperInterFace.getTopNews(null, "1388505600", "1389141899", "2").contains("no records any more"));
	}

	@Test
	public void newsBySchoolIdsHoldsOnlyThoseSchools() throws Exception {
		// School ids go as one comma-separated string; the four ids are asserted in the exact
		// order the reply lists them.
		String result = WrapperInterFace.getTopNewsBySchool(null, "101,103", "0", "1400000000", "20");
		assertEquals(List.of("2009", "2006", "2003", "2002"), ids(result));
		// An id that matches no school gives a reply containing the key spelled messge.
		assertTrue(WrapperInterFace.getTopNewsBySchool(null, "10", "0", "1400000000", "20").contains("messge"));
	}

	@Test
	public void freeEvaluationIsStoredWithItsFields() throws Exception {
		WrapperInterFace.setFreeEvaluate(null, "张三", "13800000000", "a@b.example", "北京大学", "经济学", "2014", "7",
				"3.5", "伦敦大学学院", "103", "金融", "北京", "");
		// stored maps a request name to the forms received under it; the last entry is this
		// call's, so earlier calls in the same run do not disturb the check.
		List<Map<String, String>> stored = server.stored.get("setFreeEstimate");
		Map<String, String> form = stored.get(stored.size() - 1);
		assertEquals("张三", form.get("UserFullname"));
		assertEquals("13800000000", form.get("UserTel"));
		// The year and month arguments arrive as two separate fields, gra_Time and gra_Time_month.
		assertEquals("2014", form.get("gra_Time"));
		assertEquals("7", form.get("gra_Time_month"));
		assertEquals("103", form.get("ApplySchool_id"));
		// channel is not one of the arguments, so the wrapper sets it itself.
		assertEquals("免费评估-app-Android", form.get("channel"));
	}
}
