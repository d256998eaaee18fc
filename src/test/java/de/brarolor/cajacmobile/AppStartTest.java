/*
 * Runs the app's launch as the system would. It starts MainMenu on a fresh install with a test
 * server running, then follows each explicitly started activity until none is left. The texts of
 * the last screen are printed and the screen is drawn into a 480x800 PNG. The test expects the
 * chain to end at FirstStart.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import de.brarolor.cajacmobile.gui.FirstStart;
import de.brarolor.cajacmobile.gui.MainMenu;

/**
 * The app's start as its host does it: MainMenu is launched, each screen it opens is followed,
 * and the screen reached is printed (its texts) and drawn to target/start.png. The server stand-in
 * runs beside it, with the config file that points the app at it in target/standin.caj.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void start() throws Exception {
		// startServer() also wipes the install, so MainMenu starts unconfigured. The config file
		// is written under target/.
		System.out.println("Stand-in server on " + App.startServer().config("host") + ":" + App.server.getPort() + ", config file "
				+ App.server.writeConfigFile(new File("target/standin.caj")).getAbsolutePath());
		Activity screen = Robolectric.buildActivity(MainMenu.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent next;
		// A started intent without a component is implicit and cannot be built as an activity
		// class, so the walk stops there.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			ShadowLooper.idleMainLooper();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// Measuring and laying out by hand fixes the drawn size at 480x800. draw then renders into
		// the bitmap, which relies on the NATIVE graphics mode set on the class.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ if it is missing so the output stream can open.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(FirstStart.class, screen.getClass());
	}

	private static void printTexts(View v) {
		// Views that are INVISIBLE or GONE are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
