/*
 * Forwards to SplashActivity and finishes at once; the ongoing EQ notification opens this
 * activity.
 */
package vintage.audio.tools.musicequalizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
		Intent intent = new Intent(this,SplashActivity.class);
		startActivity(intent);
		finish();
	}


	
	
}
