/*
 * Launches the app as a device does and dumps the first screen for inspection; it asserts nothing.
 * The launcher intent resolves the entry activity from the manifest, the activity is built and the
 * main looper idled, then printTexts walks the visible view tree while snapshot renders the window
 * to a PNG.
 */
package cn.melrevio.enterprise;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: launches the app in its host as a device does (the launcher intent of the manifest), then prints the
 * screen that shows with its texts and writes a PNG of it to target/screen.png.
 * Run: mvn test -Dtest=AppStart (not part of the test suite).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity; with none
		// declared it returns null and the next line throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		// Runs work posted during setup, so the screen is printed in the state it shows after
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Server: " + System.getProperty("melrevio.server"));
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		printTexts(activity.getWindow().getDecorView());
		System.out.println("PNG: " + snapshot(activity, new File("target/screen.png")));
	}

	static void printTexts(View view) {
		// A hidden parent hides its whole subtree, so the recursion stops at any view that is not
		// VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static String snapshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 by hand, since nothing
		// attaches it to a real display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored by compress.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
