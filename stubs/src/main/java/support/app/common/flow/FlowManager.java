/*
 * Stand-in for the app maker's flow library, which shows ads on the splash and in the app and is
 * not rebuilt here. It shows no ad: the splash is told at once that loading is done, and back is
 * allowed only when RateHelper did not just show its rating dialog.
 */
package support.app.common.flow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import vintage.audio.tools.musicequalizer.RateHelper;

public class FlowManager {

	public interface Listener {
	}

	public interface SplashListener {
		void onInteraction();

		void onFinished();

		void onLoaded();
	}

	/**
	 * There is nothing to load, so onLoaded is posted to the main thread; onInteraction and
	 * onFinished are never reported.
	 */
	public static void startSplash(Activity activity, final SplashListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLoaded();
			}
		});
	}

	public static void pauseSplash() {
	}

	public static void resumeSplash() {
	}

	public FlowManager(Activity activity, Listener listener) {
	}

	public void init() {
	}

	public void onReady() {
	}

	public void onEqDisabled() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * False just when this call showed the rating dialog, so the screen stays.
	 */
	public boolean canExit(RateHelper rateHelper) {
		return rateHelper.shouldShowRateDialog();
	}
}
