/*
 * Lets tests make an app appear installed as a JPEG share target. As a test of its own, it starts
 * the main activity with a Twitter package present, saves a PNG of the whole window and prints
 * what is visible, walking the view tree depth first.
 */
package com.valteto.tweeet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Starts the app as a device would, with a Twitter app installed: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	// Plays the part of an installed app whose activity takes ACTION_SEND of image/jpeg
	static void install(String packageName) throws Exception {
		// The activity lives in the given package, so an intent that resolves to it reports that
		// package.
		ComponentName composer = new ComponentName(packageName, packageName + ".Composer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/jpeg");
		// The activity is registered, then given the filter, so a query for ACTION_SEND of
		// image/jpeg resolves to this package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(composer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(composer, filter);
	}

	@Test
	public void start() throws Exception {
		install("com.twitter.android");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target directory must already
		// exist for the stream to open.
		FileOutputStream out = new FileOutputStream("target/start.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/start.png; it shows:");
		print(decor);
	}

	private static void print(View view) {
		// An invisible or gone view ends the walk, including its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with text prints that text; one without text but with an id prints its
		// resource name, like other leaf views. Groups print nothing themselves and only recurse.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text \"" + ((TextView) view).getText() + "\"");
		} else if (view.getId() > 0 && !(view instanceof ViewGroup)) {
			// getId() > 0 leaves out views with no id (-1).
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
