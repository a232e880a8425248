/*
 * Base for the school tests. Before each test it copies uker.db to where the screens open it, and
 * after each test it deletes the app's data folder and the UKER folder on the sdcard recursively.
 * Its helpers start a screen through its full setup, wait for worker threads by pumping the main
 * looper, and find, read and click list rows by the text a child view shows.
 */
package com.evtetec.uker.school;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.R;
import com.evtetec.uker.Utils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the school tests: uker.db copied where the screens open it, and ways to wait for their threads. */
public abstract class SchoolBaseTest {
	static final String DB = "/data/data/com.evtetec.uker/databases/uker.db";

	@Before
	public void copyDb() throws Exception {
		Utils.copydb(RuntimeEnvironment.getApplication(), R.raw.uker_20131117, DB);
	}

	@After
	public void deleteFiles() {
		delete(new File("/data/data/com.evtetec.uker"));
		delete(new File("/mnt/sdcard/UKER"));
	}

	/**
	 * Children go first because File.delete cannot remove a non-empty directory; listFiles returns
	 * null for a plain file or a missing path, which is then deleted directly.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * setup() runs the screen through create, start, resume and visible before it is returned.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the screen's worker threads have delivered what cond waits for. */
	static void waitFor(BooleanSupplier cond) {
		// Idles the main looper, checks cond, and sleeps 20 ms, failing with "timed out" once 15
		// seconds have passed.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// BooleanSupplier allows no checked exceptions, so an interrupt is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	static int count(AdapterView<?> list) {
		// A list whose adapter is not set yet counts as 0 rows, so waits on it can start before
		// loading.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter rather than reading an on-screen child, so rows
		// scrolled out of view can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The position of the row whose view with that id shows text. */
	static int find(ListView list, int id, String text) {
		ListAdapter adapter = list.getAdapter();
		// Scans every adapter position in order and returns the first match; with no match it
		// throws AssertionError naming the text.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text.equals(text(row(list, i), id))) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	static void click(ListView list, int id, String text) {
		int position = find(list, id, text);
		// The row found is passed as the clicked view, with its position used for both position
		// and id.
		list.performItemClick(row(list, position), position, position);
	}
}
