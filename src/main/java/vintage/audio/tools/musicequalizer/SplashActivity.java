/*
 * Shows the splash layout while FlowManager runs its splash step, then opens MainActivity and
 * finishes. The switch happens when FlowManager reports it is finished, or when launchMainRunnable
 * fires. The runnable fires 15 s after the first resume, 5 s after a resume that follows a pause,
 * or 3 s after FlowManager reports loaded. A reported interaction stops the runnable from moving
 * on.
 */
package vintage.audio.tools.musicequalizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import support.app.common.flow.FlowManager;

public class SplashActivity extends Activity {

	private Handler handler = null;
	private Runnable launchMainRunnable = null;
	private boolean userInteracted = false;
	private int delayMillis = 15000;
	
	/**
	 * Left empty, so back cannot leave the splash.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_layout);
		
		handler = new Handler();
		launchMainRunnable = new Runnable() {

			@Override
			public void run() {

				if (!userInteracted) {
					FlowManager.pauseSplash();
					Intent intent = new Intent(SplashActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
		
		FlowManager.startSplash(this, new FlowManager.SplashListener() {

			@Override
			public void onInteraction() {
				userInteracted = true;
			}

			@Override
			public void onFinished() {
				Intent intent = new Intent(SplashActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onLoaded() {
				handler.removeCallbacks(launchMainRunnable);
				handler.postDelayed(launchMainRunnable, 3000);

			}
		});
		
	}

	@Override
	protected void onPause() {
		delayMillis=5000;
		FlowManager.pauseSplash();
		// The pending runnable is dropped so onResume can post a fresh one without queuing a
		// second.
		handler.removeCallbacks(launchMainRunnable);
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		FlowManager.resumeSplash();
		handler.postDelayed(launchMainRunnable, delayMillis);
		super.onResume();
	}
	
	
	
}
