/*
 * Drives the main activity through Robolectric. Each test makes a share target appear installed,
 * seeds the count of tweets since the last ad, starts the activity, then clicks menu items, dialog
 * buttons and views. The helpers idle the main looper after each action so posted work finishes
 * before the assertions run. Native graphics mode renders views for real, so strokes and colours
 * are checked by reading pixels from a fresh bitmap.
 */
package com.valteto.tweeet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valteto.tweeet.ColorPicker.ColorPickerDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tomorrowapps.com.tweeet.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private MainActivity activity;

	/**
	 * The installed package and the counter are set before the activity is built, so both are in
	 * place when it is created.
	 */
	private void start(String app, int tweetsSinceAd) throws Exception {
		Start.install(app);
		prefs().edit().putInt("numbertweeetsforads", tweetsSinceAd).commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button of the most recently shown alert dialog and returns that dialog, so callers
	 * can check its title.
	 */
	private static AlertDialog click(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are 0 with no meta state; dispatching like a real touch lets
		// the view's own handling run.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A horizontal stroke at height y from x 20 to x 280, passing x 150, where the tests read
	 * pixels.
	 */
	private void stroke(float y) {
		touch(view(R.id.editText), MotionEvent.ACTION_DOWN, 20, y);
		touch(view(R.id.editText), MotionEvent.ACTION_MOVE, 150, y);
		touch(view(R.id.editText), MotionEvent.ACTION_UP, 280, y);
	}

	private int pixel(int id, int x, int y) {
		// Renders the view alone into a new bitmap of its own size, so the coordinates are
		// relative to the view.
		Bitmap bitmap = Bitmap.createBitmap(view(id).getWidth(), view(id).getHeight(), Bitmap.Config.ARGB_8888);
		view(id).draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/**
	 * Draw mode shows the stroke bar and the colour and brush buttons and hides the ad. Outside
	 * draw mode those three are invisible and the ad is visible. A view reading "Write" is
	 * expected only while drawing.
	 */
	private void assertDrawMode(boolean drawing) {
		int controls = drawing ? View.VISIBLE : View.INVISIBLE;
		assertEquals(controls, view(R.id.strokeBar).getVisibility());
		assertEquals(controls, view(R.id.colorButton).getVisibility());
		assertEquals(controls, view(R.id.brushButton).getVisibility());
		assertEquals(drawing ? View.INVISIBLE : View.VISIBLE, view(R.id.adView).getVisibility());
		assertEquals(drawing, ((DrawEditText) view(R.id.editText)).isDrawing());
		ArrayList<View> write = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(write, "Write", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(drawing, !write.isEmpty());
	}

	@Test
	public void startShowsWriteModeAndWarnsWithoutTwitter() throws Exception {
		start("com.example.mail", 0);
		// Without a Twitter app, the start shows the line count and a warning dialog.
		assertEquals("0 / 19 lines", text(R.id.linesText));
		assertDrawMode(false);
		assertEquals("Twitter not installed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Clears the recorded dialogs, so the check after the second start sees only dialogs from
		// that start.
		ShadowAlertDialog.reset();
		start("com.twitter.android", 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void writingCountsTheLinesThatFit() throws Exception {
		start("com.twitter.android", 0);
		((TextView) view(R.id.editText)).setText("one\ntwo\nthree");
		// The editor's line limit is taken as the number of lines that fit; the label shows lines
		// used over that limit, so three lines give "3 / fit lines".
		int fit = ((TextView) view(R.id.editText)).getMaxLines();
		assertTrue(fit > 3 && fit < 30);
		assertEquals("3 / " + fit + " lines", text(R.id.linesText));
	}

	@Test
	public void drawModeTogglesTheControlsAndTheMenuTitle() throws Exception {
		start("com.twitter.android", 0);
		menu(R.id.action_draw);
		assertDrawMode(true);
		menu(R.id.action_draw);
		assertDrawMode(false);
	}

	@Test
	public void strokesPaintOnlyInDrawModeAndTakeTheStrokeBarsWidth() throws Exception {
		start("com.twitter.android", 0);
		stroke(100);
		// Before draw mode the touch draws nothing, so the point stays unpainted.
		assertNotEquals(Color.BLACK, pixel(R.id.editText, 150, 100));
		menu(R.id.action_draw);
		stroke(100);
		assertEquals(Color.BLACK, pixel(R.id.editText, 150, 100));
		// The default 5-pixel stroke at y 100 covers y 100 but not y 108.
		assertNotEquals(Color.BLACK, pixel(R.id.editText, 150, 108));
		((SeekBar) view(R.id.strokeBar)).setProgress(40);
		stroke(200);
		// The wider stroke set by the bar reaches 8 pixels below its centre. The earlier stroke
		// kept its own paint copy and width, so y 108 stays clear.
		assertEquals(Color.BLACK, pixel(R.id.editText, 150, 208));
		assertNotEquals(Color.BLACK, pixel(R.id.editText, 150, 108));
	}

	@Test
	public void brushButtonTogglesTheGradientBrush() throws Exception {
		start("com.twitter.android", 0);
		menu(R.id.action_draw);
		view(R.id.brushButton).performClick();
		stroke(100);
		// With the gradient brush, colour changes along x, so points 110 pixels apart differ.
		assertNotEquals(pixel(R.id.editText, 40, 100), pixel(R.id.editText, 150, 100));
		view(R.id.brushButton).performClick();
		stroke(200);
		// A second click returns to the plain black brush along the whole stroke.
		assertEquals(Color.BLACK, pixel(R.id.editText, 40, 200));
		assertEquals(Color.BLACK, pixel(R.id.editText, 150, 200));
	}

	@Test
	public void colorPickerSetsTheBrushColourOrKeepsIt() throws Exception {
		start("com.twitter.android", 0);
		menu(R.id.action_draw);
		view(R.id.colorButton).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
		// Dismissing without a touch keeps the starting colour, black.
		picker.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		stroke(100);
		assertEquals(Color.BLACK, pixel(R.id.editText, 150, 100));

		view(R.id.colorButton).performClick();
		picker = ShadowDialog.getLatestDialog();
		// The palette view is the only child of the dialog's content frame.
		View palette = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// At x 0 on the middle row, colorAt gives pure red; lifting the finger then closes the
		// dialog.
		touch(palette, MotionEvent.ACTION_DOWN, 0, (palette.getHeight() - 1) / 2f);
		touch(palette, MotionEvent.ACTION_UP, 0, (palette.getHeight() - 1) / 2f);
		assertFalse(picker.isShowing());
		stroke(200);
		assertEquals(Color.RED, pixel(R.id.editText, 150, 200));
		// The colour button's circle takes the chosen colour too; (25, 25) is expected to lie
		// inside it.
		assertEquals(Color.RED, pixel(R.id.colorButton, 25, 25));
	}

	@Test
	public void deleteAsksThenClearsTextAndStrokes() throws Exception {
		start("com.twitter.android", 0);
		((TextView) view(R.id.editText)).setText("hello");
		menu(R.id.action_draw);
		stroke(100);
		menu(R.id.action_delete);
		// The negative button keeps the text and the stroke; the positive one clears both.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("hello", text(R.id.editText));
		assertEquals(Color.BLACK, pixel(R.id.editText, 150, 100));
		menu(R.id.action_delete);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", text(R.id.editText));
		assertNotEquals(Color.BLACK, pixel(R.id.editText, 150, 100));
	}

	@Test
	public void aFreeUsersFirstTweetOffersTheVideoAd() throws Exception {
		start("com.twitter.android", 0);
		// With zero tweets since an ad, tweeting offers a dialog titled "Video ad". Its negative
		// button starts nothing, and its positive button goes on to the share chooser.
		menu(R.id.action_tweeet);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		menu(R.id.action_tweeet);
		assertEquals("Video ad", shadowOf(click(DialogInterface.BUTTON_POSITIVE)).getTitle());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void tweetSharesThePictureAndTextToTwitter() throws Exception {
		// Three tweets since the last ad are expected to skip the ad dialog and open the chooser
		// directly, with request code 1.
		start("com.twitter.android", 3);
		((TextView) view(R.id.editText)).setText("Hi #one @two http://x.org/a");
		menu(R.id.action_tweeet);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " image/jpeg com.twitter.android", share.getAction() + " " + share.getType() + " " + share.getPackage());
		// Only the hashtag, mention and link words are kept, each followed by a space, after
		// "#usingTweeet "; "Hi" is dropped.
		assertEquals("#usingTweeet #one @two http://x.org/a ", share.getStringExtra(Intent.EXTRA_TEXT));
		File picture = new File(Environment.getExternalStorageDirectory(), "tweeet/.tweetlastcapture.jpeg");
		assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		// The shared JPEG is a capture of the tocapture view, so its decoded width equals that
		// view's width.
		assertEquals(view(R.id.tocapture).getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

		// A cancelled share keeps the text and raises the counter from 3 to 4; a completed share
		// clears the text and resets the counter to 0.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hi #one @two http://x.org/a", text(R.id.editText));
		assertEquals(4, prefs().getInt("numbertweeetsforads", -1));
		menu(R.id.action_tweeet);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(R.id.editText));
		assertEquals(0, prefs().getInt("numbertweeetsforads", -1));
	}

	@Test
	public void tweetWithoutATwitterAppShowsTheNotFoundDialog() throws Exception {
		start("com.example.mail", 1);
		menu(R.id.action_tweeet);
		assertEquals("Twitter not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void textIsKeptAcrossPauseAndRestart() throws Exception {
		Start.install("com.twitter.android");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		((TextView) view(R.id.editText)).setText("kept");
		// Pause and resume keep the text in the same instance, and a new activity built after stop
		// must still show it.
		controller.pause().resume();
		assertEquals("kept", text(R.id.editText));
		controller.pause().stop();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("kept", text(R.id.editText));
	}
}
