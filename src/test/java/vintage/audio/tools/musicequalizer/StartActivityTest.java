/*
 * Gives the other test classes their launch helpers and checks the first screen. launch builds
 * StartActivity, then follow keeps building whichever activity the current one started until
 * MainActivity appears. Meanwhile next, await and runStartedServices serve EqService starts and
 * move the main looper. The service controller stays in a static field so tests can reach the live
 * EqService and its equalizer.
 */
package vintage.audio.tools.musicequalizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a user does, with Android's part done here: each started activity is built
 * from its intent, each started EqService is run, and the main looper's time passes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	static ServiceController<EqService> service;
	/**
	 * Grows with every start served, so each startCommand gets a new id.
	 */
	private static int startId = 0;

	/** Runs each EqService start since the last call; as on Android, one instance serves an app's starts. */
	static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// A controller left by an earlier test belongs to that test's application, and
			// Robolectric gives each test a new one, so the service is built again.
			if (service == null || service.get().getApplication() != RuntimeEnvironment.getApplication()) {
				service = Robolectric.buildService(EqService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Lets the app run, services and background tasks included, until done holds: at most 5 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds with a 10 ms sleep each cap the wait at about 5 s of real time; the sleep
		// lets background threads run, and idle then runs what reached the main thread.
		for (int tries = 0; !done.getAsBoolean(); tries++) {
			if (tries == 500) {
				throw new AssertionError("not reached in 5 s");
			}
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Builds the activity that this one starts, letting up to 20 s of the app's time pass. */
	static Activity next(Activity activity) throws ClassNotFoundException {
		// Each round serves started services and takes the next started activity, or else moves
		// the clock 1 s; 20 rounds cover timers such as the splash's.
		for (int second = 0; second < 20; second++) {
			runStartedServices();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// setup takes the new activity through create and resume, so it may start the next
				// one itself.
				return Robolectric.buildActivity(type, intent).setup().get();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		throw new AssertionError(activity + " started no activity");
	}

	/** Follows the app from the given activity until MainActivity shows. */
	static MainActivity follow(Activity activity) throws ClassNotFoundException {
		while (!(activity instanceof MainActivity)) {
			activity = next(activity);
		}
		return (MainActivity) activity;
	}

	static MainActivity launch() throws ClassNotFoundException {
		return follow(Robolectric.buildActivity(StartActivity.class).setup().get());
	}

	@Test
	public void firstStartReachesMainScreenWithBandLabelsAndEqOff() throws Exception {
		MainActivity main = launch();

		int[] labels = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		String[] expected = { "60 Hz", "230 Hz", "910 Hz", "3 KHz", "14 KHz" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(expected[i], ((TextView) main.findViewById(labels[i])).getText().toString());
		}
		assertEquals("OFF", ((TextView) main.findViewById(R.id.presetTextView)).getText().toString());
		// The screen's own equalizer is released; only the service's stays.
		runStartedServices();
		// Exactly one audio effect is still alive: the service's.
		assertEquals(Collections.singletonList(ReflectionHelpers.getField(service.get(), "equalizer")), ShadowAudioEffect.getAudioEffects());
	}
}
