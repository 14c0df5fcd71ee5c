/*
 * Decides whether to ask the user to rate the app and shows that dialog, keeping a launch count
 * and a first-launch time in the "apprater" preferences. shouldShowRateDialog returns true when it
 * shows nothing and false right after showing the dialog. It shows the dialog at most once per
 * instance.
 */
package vintage.audio.tools.musicequalizer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateHelper {

	private Context context;
	private SharedPreferences prefs;

	private Boolean shouldShow = true;

	public RateHelper(Context con) {
		context = con;

		prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	public Boolean shouldShowRateDialog() {

		if (!shouldShow)
			return true;

		if (prefs.getBoolean("dontshowagain", false)) {
			return true;
		}

		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		editor.commit();

		// With both thresholds at 0, the launch test below never returns false, since launch_count
		// is at least 1.
		long LAUNCHES_UNTIL_PROMPT = 0;
		long DAYS_UNTIL_PROMPT = 0;

		if (LAUNCHES_UNTIL_PROMPT > launch_count) {
			return false;
		}

		Long date_firstLaunch = prefs.getLong("date_firstlaunch",0);

		// With the default first-launch time of 0 and a wait of 0 days, the test passes on the
		// first call, so the dialog is shown and the stored time restarts the count from now.
		if (launch_count >= 0 && System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {

			showRateDialog(editor);

			editor.putLong("date_firstlaunch", System.currentTimeMillis());
			editor.commit();

			shouldShow = false;

			return false;
		}

		// Reached only when the stored first-launch time lies ahead of the clock.
		return true;
	}

	public void showRateDialog(final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);

		Button rateButton = (Button) dialog.findViewById(R.id.i_love_it);
		
		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// open the app's store page

				try {
					 context.startActivity(new
					 Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" +
					 context.getPackageName())));
				} catch (ActivityNotFoundException ex) {
					// No store app on this device: the dialog still closes.
				}

				SharedPreferences.Editor editor = prefs.edit();

				// Set whether or not a store app opened, so later calls return true without a
				// dialog.
				editor.putBoolean("dontshowagain", true);
				editor.commit();

				dialog.dismiss();

			}
		});
		
		
		Button remindLaterButton = (Button) dialog.findViewById(R.id.maybe_later);
		remindLaterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		Button anotherApp = (Button) dialog.findViewById(R.id.another_cool_app_btn);

		anotherApp.setVisibility(View.GONE);

		dialog.show();

	}

}
