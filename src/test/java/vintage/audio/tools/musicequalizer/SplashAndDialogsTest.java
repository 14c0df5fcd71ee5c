/*
 * Checks the splash timing, the tips popup and rating dialog on the main screen, and the font
 * view, using StartActivityTest.launch to reach MainActivity. Splash time passes on the main
 * looper's clock, and dialogs are found with ShadowDialog.getLatestDialog. The flags the dialogs
 * save are read back from the "VatMusicEqualizer" and "apprater" preferences.
 */
package vintage.audio.tools.musicequalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vintage.audio.tools.musicequalizer.StartActivityTest.launch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashAndDialogsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Lets the splash's time pass, then tells whether it has opened MainActivity. */
	private static boolean openedMainAfter(SplashActivity splash, long millis) {
		// Moves the main looper's clock by millis and runs what falls due; getNextStartedActivity
		// removes the intent it returns, so each call reports only new starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// Any start other than MainActivity fails the test here.
		assertTrue(intent == null || intent.getComponent().getClassName().equals(MainActivity.class.getName()));
		return intent != null;
	}

	@Test
	public void splashIgnoresBackAndOpensMainScreenOnce3sAfterLoadingOr5sAfterPause() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		// Back is ignored, so the splash does not finish.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		// 2999 ms and then 1 ms more puts the start at exactly 3000 ms after setup; the following
		// 20 s bring no second start.
		assertFalse(openedMainAfter(splash, 2999));
		assertTrue(openedMainAfter(splash, 1));
		assertTrue(splash.isFinishing());
		assertFalse(openedMainAfter(splash, 20000));

		controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Runs the load report that setup posted, so the pause comes after loading; after the
		// resume the start needs a full 5000 ms.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		assertFalse(openedMainAfter(controller.get(), 4999));
		assertTrue(openedMainAfter(controller.get(), 1));
	}

	@Test
	public void tipsPopupShowsWithoutHeadsetUntilTurnedOff() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setWiredHeadsetOn(true);
		launch();
		// With a headset plugged in, no dialog at all has been shown in this test.
		assertNull(ShadowDialog.getLatestDialog());

		audio.setWiredHeadsetOn(false);
		launch();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// The tip resource holds HTML; fromHtml drops the markup, leaving the text the view shows.
		String tip = Html.fromHtml(app.getString(R.string.for_maximum_results_2_colors)).toString();
		assertEquals(tip, ((TextView) popup.findViewById(R.id.textView1)).getText().toString());
		// Got it only closes the popup, so the next launch shows it again.
		popup.findViewById(R.id.gotItButton).performClick();
		assertFalse(popup.isShowing());

		launch();
		popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.stopItButton).performClick();
		assertFalse(popup.isShowing());
		// Stop it saves showPopupDialog as false.
		assertFalse(app.getSharedPreferences("VatMusicEqualizer", 0).getBoolean("showPopupDialog", true));
		launch();
		// The next launch makes no new dialog, so the latest is still the closed popup.
		assertSame(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void firstBackAsksForRatingAndNextBackLeaves() throws Exception {
		MainActivity main = launch();
		main.onBackPressed();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertTrue(rating.isShowing());
		// The rating dialog hides the button for another app.
		assertEquals(View.GONE, rating.findViewById(R.id.another_cool_app_btn).getVisibility());
		assertFalse(main.isFinishing());
		// Maybe later closes the dialog, and the next back then finishes the screen.
		rating.findViewById(R.id.maybe_later).performClick();
		assertFalse(rating.isShowing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		main = launch();
		main.onBackPressed();
		rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.i_love_it).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=vintage.audio.tools.musicequalizer", store.getDataString());
		assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));

		main = launch();
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// With no store app, the tap closes the dialog and the app keeps running.
		app.getSharedPreferences("apprater", 0).edit().clear().commit();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for a start that
		// no known activity can handle, which is the case for the market intent here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launch().onBackPressed();
		rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.i_love_it).performClick();
		assertFalse(rating.isShowing());
	}

	@Test
	public void typefacedTextViewLoadsItsAssetFontOrKeepsTheDefault() throws Exception {
		MainActivity main = launch();
		Typeface font = ((TextView) main.findViewById(R.id.presetTextView)).getTypeface();
		assertEquals(Typeface.createFromAsset(main.getAssets(), "DejaVuSansMono-Bold.ttf"), font);
		// Built with no attributes, the view loads no asset font and keeps the default TextView
		// typeface.
		Typeface plain = new TypefacedTextView(main, null).getTypeface();
		assertEquals(new TextView(main).getTypeface(), plain);
		assertNotSame(font, plain);
	}
}
