package com.evtetec.uker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.uker.server.UkerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start here, with Robolectric as its host (see README): builds MainActivity, the
 * manifest's launcher, through its lifecycle against the server replacement, prints the screen
 * and writes target/screens/N-Name.png; then clicks each view id named in -Dclicks, in order,
 * and follows the activity each click starts (or, when the click closes it, the one before, which
 * gets its result and resumes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		UkerServer.shared();
		// Done before any screen, since clicks may reach tab screens later.
		letActivityThreadLaunchTabs();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// back holds the stopped screens below the current one; requests holds, in the same order,
		// the intent that started each screen above them.
		Deque<ActivityController<? extends Activity>> back = new ArrayDeque<ActivityController<? extends Activity>>();
		Deque<IntentForResult> requests = new ArrayDeque<IntentForResult>();
		int screen = 0;
		show(controller.get(), screen);
		// With no clicks the single empty token is skipped, so only the first screen is shown.
		for (String name : System.getProperty("clicks", "").trim().split("\\s+")) {
			if (name.isEmpty()) {
				continue;
			}
			System.out.println("\n> click " + name);
			Activity activity = controller.get();
			// An unknown name gives id 0, findViewById returns null and the click throws.
			activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
			// Plain starts appear here as well, with a negative requestCode, used when a screen
			// finishes.
			IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			// Only intents that name a component can be built; implicit ones, e.g. a browser link,
			// are only printed.
			if (next != null && next.intent.getComponent() != null) {
				// Paused and stopped before the next screen is built, in the order a device uses.
				back.push(controller.pause().stop());
				requests.push(next);
				controller = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup();
			} else if (next != null) {
				System.out.println("started: " + next.intent);
			} else if (activity.isFinishing() && !back.isEmpty()) {
				// As on a device: the finished screen pauses, the one below gets its result (when
				// it asked for one) and is restarted and resumed, then the finished one is destroyed.
				controller.pause();
				IntentForResult request = requests.pop();
				// Negative: started without asking for a result, so none is delivered.
				if (request.requestCode >= 0) {
					shadowOf(back.peek().get()).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				controller.stop().destroy();
				controller = back.pop().restart().resume();
			}
			// A click that neither starts nor finishes, or finishes the first screen, shows the
			// same activity again.
			show(controller.get(), ++screen);
		}
	}

	/**
	 * The host's part for ActivityGroup tabs (SchoolDetailActivity, MyCollectActivity):
	 * LocalActivityManager launches them through ActivityThread, which asks its system context's
	 * package manager for the SDK sandbox package; Robolectric has neither, so this gives both.
	 */
	public static void letActivityThreadLaunchTabs() {
		Context context = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", context);
		Object pm = ReflectionHelpers.getField(context.getPackageManager(), "mPM");
		ReflectionHelpers.setField(context.getPackageManager(), "mPM", Proxy.newProxyInstance(
				IPackageManager.class.getClassLoader(), new Class<?>[] { IPackageManager.class },
				(proxy, method, args) -> "getSdkSandboxPackageName".equals(method.getName()) ? ""
						: method.invoke(pm, args)));
	}

	/** Lets the app's threads and messages run, the looper's clock with them, then prints the visible texts and writes a PNG. */
	private static void show(Activity activity, int screen) throws Exception {
		// 30 rounds move the looper clock by 3 s, with real sleeps so the app's threads progress
		// too.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		// At least 1×1 because createBitmap rejects zero sizes, e.g. before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(" + png + ")");
	}

	private static void print(View view) {
		// Hidden views and everything inside them are left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views without an id print their text only.
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			System.out.println("  " + id + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
