/*
 * Drives the main equalizer screen with StartActivityTest's helpers: launch walks the app from
 * StartActivity to MainActivity, while runStartedServices and await run EqService and the main
 * looper. The checks then read the "VatMusicEqualizer" preferences, drawables, toasts,
 * notifications and alarms that Robolectric records. Slider progress runs from 0 to 3000, with
 * 1500 at 0 mB, so a band level in mB shows as level + 1500. The expected arrays below all follow
 * from that rule and the device presets in ShadowDeviceEqualizer.
 */
package vintage.audio.tools.musicequalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vintage.audio.tools.musicequalizer.StartActivityTest.await;
import static vintage.audio.tools.musicequalizer.StartActivityTest.follow;
import static vintage.audio.tools.musicequalizer.StartActivityTest.launch;
import static vintage.audio.tools.musicequalizer.StartActivityTest.runStartedServices;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The five band bars in order, so index i pairs with band i and the preference key "eqLevel" +
	 * i, as the drag test shows for seekBar1 and seekBar2.
	 */
	private static final int[] SEEK_BARS = { R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5 };

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Opened under the app's preferences name, so reads here see what MainActivity and EqSettings
	 * save.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("VatMusicEqualizer", Context.MODE_PRIVATE);

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static int imageResource(MainActivity main, int id) {
		// Gives the resource id the image's drawable was made from, so a button's state can be
		// checked without comparing bitmaps.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static boolean touch(View view, int action, float y) {
		// A single event at time 0 with x at 0, so only the action and y vary; the result is
		// whether the view consumed it.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
	}

	private static int[] sliders(MainActivity main) {
		int[] progress = new int[SEEK_BARS.length];
		for (int i = 0; i < SEEK_BARS.length; i++) {
			progress[i] = ((SeekBar) main.findViewById(SEEK_BARS[i])).getProgress();
		}
		return progress;
	}

	/** Turns the EQ on with a click and lets the service run. */
	private static MainActivity launchWithEqOn() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.onOffImageView).performClick();
		// The click queues an EqService start, and each await round runs queued starts, so this
		// returns once that start has been served and the queue is empty.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);
		return main;
	}

	private static void pressPreset(MainActivity main) {
		View presets = main.findViewById(R.id.presetsImageView);
		// The button shows button_enabled while held and button_disabled after release; each full
		// press moves one preset on, as the tests below count presses.
		touch(presets, MotionEvent.ACTION_DOWN, 0);
		assertEquals(R.drawable.button_enabled, imageResource(main, R.id.presetsImageView));
		touch(presets, MotionEvent.ACTION_UP, 0);
		assertEquals(R.drawable.button_disabled, imageResource(main, R.id.presetsImageView));
	}

	@Test
	public void onOffSwitchSavesShowsNotifiesAndStartsService() throws Exception {
		MainActivity main = launch();
		// Runs any start that launch left queued, so the started-service check below can only see
		// the click's own start.
		runStartedServices();
		main.findViewById(R.id.onOffImageView).performClick();

		assertTrue(prefs.getBoolean("eqEnabled", false));
		assertEquals(R.drawable.on, imageResource(main, R.id.onOffImageView));
		assertEquals("EQ Enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.seekBar3).isEnabled());
		assertTrue(main.findViewById(R.id.presetsImageView).isEnabled());
		assertEquals("Custom", text(main, R.id.presetTextView));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Music Equalizer", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("EQ enabled", notification.extras.getString(Notification.EXTRA_TEXT));
		// getNextStartedService also takes the start off Robolectric's queue.
		assertEquals(EqService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		main.findViewById(R.id.onOffImageView).performClick();
		assertFalse(prefs.getBoolean("eqEnabled", true));
		assertEquals("EQ Disabled", ShadowToast.getTextOfLatestToast());
		assertEquals("OFF", text(main, R.id.presetTextView));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void notificationTapLeadsThroughSplashToMainScreen() throws Exception {
		launch().findViewById(R.id.onOffImageView).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric's PendingIntent shadow hands back the wrapped Intent, so the notification
		// tap can be replayed by hand.
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

		assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
		// follow throws if any step starts no activity within 20 s, so reaching MainActivity is
		// itself the check.
		follow(Robolectric.buildActivity(StartActivity.class, tap).setup().get());
	}

	@Test
	public void servicePassAppliesCustomLevelsOrPresetAndRearmsWhileEnabled() throws Exception {
		// Written before launch so the first service pass reads them; presetIndex 0 is Custom,
		// which applies savedLevels.
		EqSettings settings = new EqSettings(app);
		settings.eqEnabled = true;
		settings.presetIndex = 0;
		settings.savedLevels = new int[] { 1800, 1500, 0, 3000, 1500 };
		settings.save();
		launch();
		runStartedServices();

		// The service's private equalizer, read by reflection; the same object is checked again
		// after the later passes.
		Equalizer equalizer = ReflectionHelpers.getField(StartActivityTest.service.get(), "equalizer");
		// Each saved level minus 1500: 1800 gives 300 mB, 0 gives -1500 (the device's floor) and
		// 3000 gives 1500.
		short[] expected = { 300, 0, -1500, 1500, 0 };
		for (short band = 0; band < expected.length; band++) {
			assertEquals(expected[band], equalizer.getBandLevel(band));
		}
		assertTrue(equalizer.getEnabled());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The pass sets an alarm about 10 s ahead; the lower bound leaves up to 1 s for the test's
		// own running time.
		long delay = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue("alarm in 10 s, not " + delay, delay > 9000 && delay <= 10000);
		assertEquals(EqService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Classical, device preset 1, through the alarm's restart.
		settings.presetIndex = 2;
		settings.save();
		// Firing sends the alarm's PendingIntent, which queues another EqService start for
		// runStartedServices to serve.
		shadowOf(alarms).fireAlarm(alarm);
		runStartedServices();
		// Classical's device levels 500, 300, -200, 400, 400 mB plus 1500 give these slider
		// values, read from the static field after the pass.
		assertArrayEquals(new int[] { 2000, 1800, 1300, 1900, 1900 }, EqSettings.bandLevels);

		settings.eqEnabled = false;
		settings.save();
		// With the EQ off, this pass turns the equalizer off and sets no new alarm, so the chain
		// of restarts stops.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		runStartedServices();
		assertFalse(equalizer.getEnabled());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void presetButtonCyclesPresetsAndFillsSliders() throws Exception {
		MainActivity main = launchWithEqOn();

		pressPreset(main);
		assertEquals("Normal", text(main, R.id.presetTextView));
		// Index 1 is Normal and 0 is Custom, which is why the full cycle below ends back at 0.
		assertEquals(1, prefs.getInt("eqPreset", -1));
		// The bars are not filled at once, so the test waits for the first one; Normal's 300, 0,
		// 0, 0, 300 mB plus 1500 give the array.
		await(() -> sliders(main)[0] == 1800);
		assertArrayEquals(new int[] { 1800, 1500, 1500, 1500, 1800 }, sliders(main));

		// Four more presses run through the remaining device presets and then wrap round to
		// Custom.
		for (String name : new String[] { "Classical", "Flat", "Rock", "Custom" }) {
			pressPreset(main);
			assertEquals(name, text(main, R.id.presetTextView));
		}
		assertEquals(0, prefs.getInt("eqPreset", -1));
	}

	@Test
	public void draggedSliderSavesCustomLevelsOnlyWhileEqIsOn() throws Exception {
		MainActivity main = launchWithEqOn();
		View band1 = main.findViewById(R.id.seekBar1);
		View band2 = main.findViewById(R.id.seekBar2);
		// Layout has to run first so the bar has a height to scale the touch against.
		await(() -> band1.getHeight() > 0);

		touch(band1, MotionEvent.ACTION_DOWN, 0);
		// A quarter of the way down gives 3000 × 3/4 = 2250, so the bar's top is 3000 and its
		// bottom 0.
		touch(band1, MotionEvent.ACTION_MOVE, band1.getHeight() / 4f);
		touch(band1, MotionEvent.ACTION_UP, 0);
		assertEquals(2250, prefs.getInt("eqLevel0", -1));
		// Saving the level also starts EqService.
		assertEquals(EqService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// Dragged past either end, the saved level stays in the bar's range.
		touch(band1, MotionEvent.ACTION_MOVE, band1.getHeight() * 2f);
		assertEquals(0, prefs.getInt("eqLevel0", -1));
		touch(band1, MotionEvent.ACTION_MOVE, -band1.getHeight());
		assertEquals(3000, prefs.getInt("eqLevel0", -1));

		// Rock: 500 300 -100 300 500 mB. The first drag keeps all five and switches to Custom.
		for (int press = 0; press < 4; press++) {
			pressPreset(main);
		}
		// Rock's 500 mB first band shows as 2000.
		await(() -> sliders(main)[0] == 2000);
		touch(band2, MotionEvent.ACTION_MOVE, band2.getHeight() / 4f);
		assertEquals("Custom", text(main, R.id.presetTextView));
		assertEquals(0, prefs.getInt("eqPreset", -1));
		int[] saved = new int[SEEK_BARS.length];
		for (int i = 0; i < saved.length; i++) {
			saved[i] = prefs.getInt("eqLevel" + i, -1);
		}
		// Rock's sliders 2000, 1800, 1400, 1800, 2000, with band two replaced by the dragged 2250.
		assertArrayEquals(new int[] { 2000, 2250, 1400, 1800, 2000 }, saved);

		// Once the EQ is off, the bar does not take a drag to y 0, which would otherwise have
		// saved 3000.
		main.findViewById(R.id.onOffImageView).performClick();
		assertFalse(touch(band2, MotionEvent.ACTION_MOVE, 0));
		assertEquals(2250, prefs.getInt("eqLevel1", -1));
	}

	@Test
	public void resumedScreenShowsLastAppliedLevels() throws Exception {
		MainActivity main = launchWithEqOn();
		pressPreset(main);
		// Normal is applied; setProgress then moves only the widget, with no touch.
		await(() -> sliders(main)[0] == 1800);
		((SeekBar) main.findViewById(R.id.seekBar1)).setProgress(0);

		// The pause and resume redraw the bars from the levels last applied, so bar one goes back
		// to 1800 rather than 0.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		await(() -> sliders(main)[0] == 1800);
		assertArrayEquals(new int[] { 1800, 1500, 1500, 1500, 1800 }, sliders(main));
	}
}
