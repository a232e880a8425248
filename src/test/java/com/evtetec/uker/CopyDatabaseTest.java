/*
 * Robolectric test for the database copy that MainActivity performs at start. Each start waits
 * until the progress dialog closes. The test checks the first copy, that a file marked with the
 * current version is left alone, and that an older version mark brings back the bundled file.
 */
package com.evtetec.uker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CopyDatabaseTest {
	/**
	 * Fixed path in the app's data folder where the test expects uker.db.
	 */
	private static final File DB = new File("/data/data/com.evtetec.uker/databases/uker.db");

	/**
	 * Removes the file so other tests start without a copied database.
	 */
	@After
	public void deleteDatabase() {
		DB.delete();
	}

	@Test
	public void firstStartCopiesTheDatabaseAndAnOlderOneIsReplaced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Removed first so this start follows the first-run path.
		DB.delete();
		start();
		assertEquals(MainActivity.DATABASE_ASSET_VERSION, Utils.getDatabaseVersionCode(app));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT count(*) FROM cmsware_publish_3", null);
		cursor.moveToFirst();
		// At least six rows shows that real bundled content arrived, not an empty file.
		assertTrue(cursor.getInt(0) >= 6);
		cursor.close();
		db.close();
		// Size of the bundled copy, compared again after the replacement at the end.
		long size = DB.length();

		// 同一版本不再复制
		write("same");
		start();
		// Still 4 bytes, so nothing was copied over it.
		assertEquals(4, DB.length());

		// 本地版本较旧时换成程序带的数据库
		Utils.writeDatabaseVersionCode(app, "20130101");
		start();
		assertEquals(size, DB.length());
		assertEquals(MainActivity.DATABASE_ASSET_VERSION, Utils.getDatabaseVersionCode(app));
	}

	private static void write(String text) throws Exception {
		FileOutputStream out = new FileOutputStream(DB);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Starts MainActivity and waits for its CopyDatabaseThread to close the progress dialog. */
	private static void start() throws Exception {
		// Polls for up to 200×50ms = 10s; a dialog that exists but no longer shows means the copy
		// has finished.
		Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && !dialog.isShowing()) {
				// Reset so the next start waits on its own dialog, not this closed one.
				ShadowDialog.reset();
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("CopyDatabaseThread did not finish");
	}
}
