/*
 * Runs the equalizer screen: five vertical sliders, an on/off toggle, a button that cycles through
 * the device's presets, and an ongoing notification while the EQ is on. Every change is written
 * through EqSettings and followed by a start of EqService, which does the audio work. Slider
 * values are offsets from the device's minimum band level, so position 0 is the minimum and the
 * slider maximum is the full range. After a preset change or on resume, LoadPresetsTask waits for
 * the service to set EqSettings.bandLevelsDirty, then moves the sliders to the shared levels.
 */
package vintage.audio.tools.musicequalizer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import support.app.common.flow.FlowManager;

public class MainActivity extends Activity {

	private Vibrator vibrator = null;
	private EqSettings settings = null;
	private Dialog tipsDialog ;
	/**
	 * Index i in both arrays is band i; the seek bar at index i gets tag i so its listener knows
	 * which saved level to change.
	 */
	private int[] seekBarIds = { R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5 };
	private int[] textViewIds = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
	/**
	 * Slot 0 is "Custom" and slot n is device preset n-1, so indexes match settings.presetIndex.
	 */
	private String[] presetNames;
	
	private ImageView displayImageView = null;
	private ImageView presetsImageView = null;
	private TextView presetTextView = null;
	
	private FlowManager flowManager = null;
	private RateHelper rateHelper = null;
	
	
	private void updateNotification() {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (settings.eqEnabled) {
			
      
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	       
            
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	        builder.setSmallIcon(R.drawable.ic_launcher);
	        
	        builder.setLargeIcon(icon);
	        builder.setAutoCancel(false);
	        builder.setOngoing(true);
	        builder.setContentTitle("Music Equalizer");
	        builder.setContentText("EQ enabled");
	        
	        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
	        bigText.bigText("EQ enabled");
	        builder.setStyle(bigText);
	        builder.setDefaults(Notification.DEFAULT_LIGHTS);
	        Intent resultIntent = new Intent(getBaseContext(), StartActivity.class);
	        
	        // Tapping the notification opens StartActivity, which goes through the splash screen
	        // back to this activity.
	        PendingIntent pIntent = PendingIntent.getActivity(this, 0 , resultIntent, 0);
	        
	        builder.setContentIntent(pIntent);

	        Notification noti =  builder.build();

	        notificationManager.notify(710927, noti);

        
		} else {
			// cancelAll removes every notification this app has posted, not only the EQ one.
			notificationManager.cancelAll();
		}
	}
	
	private void startEqService() {
		Intent svc = new Intent(this, EqService.class);
        startService(svc);
	}

	private void initViews() 
	{
		presetsImageView = (ImageView) findViewById(R.id.presetsImageView);
		presetTextView = (TextView) findViewById(R.id.presetTextView);
		displayImageView  = (ImageView) findViewById(R.id.displayImageView);
	

    	// This local instance is only used to read the level range, preset names and band
    	// frequencies, and is released once they are read. If it throws, onCreate treats the EQ as
    	// disabled.
    	Equalizer equalizer = new Equalizer(132, 0);
    	
        // Levels are in millibels; for example, -1500 and 1500 give a slider maximum of 3000.
        short minLevelmB = equalizer.getBandLevelRange()[0];
        short maxLevelmB = equalizer.getBandLevelRange()[1];
		
        final ImageView onOffImageView = (ImageView) findViewById(R.id.onOffImageView);
        
        onOffImageView.setImageResource(settings.eqEnabled ? R.drawable.on : R.drawable.off);
        
        onOffImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
                settings.eqEnabled = !settings.eqEnabled;
                settings.save();
                onOffImageView.setImageResource(settings.eqEnabled ? R.drawable.on : R.drawable.off);
                vibrator.vibrate(30);
                
                refreshUi();
                
                Toast.makeText(MainActivity.this, settings.eqEnabled ? "EQ Enabled" : "EQ Disabled", Toast.LENGTH_SHORT).show();
                if(!settings.eqEnabled){
                	flowManager.onEqDisabled();
                }
                
            }
        });

        short numberOfPresets = equalizer.getNumberOfPresets();
        presetNames = new String[numberOfPresets + 1];
        presetNames[0] = "Custom";
        
        for (short i = 0; i < numberOfPresets; i++) {
            presetNames[i + 1] = equalizer.getPresetName(i);
        }

        
        // Runs before presetIndex is reset below; with the EQ off, refreshUi shows "OFF" and never
        // indexes presetNames.
        refreshUi();

        // Turning the EQ on later starts from custom levels; this index is only stored by the next
        // save call.
        if (!settings.eqEnabled) {
        	settings.presetIndex = 0;
        }


        for (int i = 0; i < EqSettings.NUM_BANDS; i++) 
        {
            // Replace unset saved levels with the level that maps to 0 mB

            if (-1 == settings.savedLevels[i])
            {
            	// With a minimum of -1500 mB the value 1500 is stored, which the service turns
            	// back into 1500 + (-1500) = 0 mB.
            	settings.savedLevels[i] = -minLevelmB;			
            	settings.save();
            }

            SeekBar seekBar = (SeekBar) findViewById(seekBarIds[i]);
            seekBar.setMax(maxLevelmB - minLevelmB);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) 
                {
                    vibrator.vibrate(20);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) 
                {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) 
                {
                    // Calls with fromUser false come from setProgress, as when LoadPresetsTask
                    // moves the bars, and are ignored so that restoring values does not save them.
                    if (fromUser) {

                        if (0 != settings.presetIndex) {
                            // When a preset is active, copy all current values on the first manual adjustment. 
                            for (int j = 0; j < EqSettings.NUM_BANDS; j++) {
                                // The bars show the preset's levels as read back by the service,
                                // so copying them, the dragged bar included, turns the preset into
                                // custom levels that start from what is heard.
                                settings.savedLevels[j] = ((SeekBar) findViewById(seekBarIds[j])).getProgress();
                            }
                            settings.presetIndex = 0;
                            presetTextView.setText( presetNames[0] );
                        }
                        else {
                            // The tag set below gives the band index; it is set before any touch
                            // can reach this listener.
                            settings.savedLevels[(Integer) seekBar.getTag()] = i;
                        }

                        settings.save();

                        // Each change reruns the service's apply pass, so the new level takes
                        // effect while dragging.
                        startEqService();
					}
				}
            });

            seekBar.setTag(i);
        }

        for (short i = 0; i < EqSettings.NUM_BANDS; i++) 
        {
            TextView textView = (TextView) findViewById(textViewIds[i]);
            // getCenterFreq returns milliHertz, so 60000 shows "60 Hz" and 3600000 shows "3 KHz",
            // since the second integer division drops the remainder.
            int centerFreqHz = equalizer.getCenterFreq(i) / 1000;
            textView.setText((1000 > centerFreqHz ) ? centerFreqHz + " Hz" : centerFreqHz / 1000 + " KHz");
        }
        
        presetsImageView.setOnTouchListener(new View.OnTouchListener() {
            
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
                
				case MotionEvent.ACTION_UP: {
					 ((ImageView) v).setImageResource(R.drawable.button_disabled);
                    break;
                }
                
				case MotionEvent.ACTION_DOWN: {
					
					 ((ImageView) v).setImageResource(R.drawable.button_enabled);
					 
					 // Cycles Custom, preset 0, preset 1 and so on; with five device presets the
					 // length is 6, so index 5 steps to 6 and wraps to 0.
					 settings.presetIndex++;
					 
					 if (presetNames.length <= settings.presetIndex) {
						 settings.presetIndex = 0;
					 } 
					 settings.save();

	                 // Cleared before the service starts, so LoadPresetsTask waits until the
	                 // service has applied the new preset and stored its levels.
	                 EqSettings.bandLevelsDirty = false;

	                 startEqService();
	                 
	                 loadPresetsTask();
	                 refreshUi();
	                 
	                 break;
                }
                
                // Other actions return here and so skip the vibration below.
                default: return true;
                
                }
				
				
				vibrator.vibrate(10);
				
				return true;
			}

			
		} ); 
        
        // Reached only when nothing above threw; otherwise the catch in onCreate runs instead.
        equalizer.release();
	}
	
	private void showTipsDialog(){
		// custom dialog
		tipsDialog = new Dialog(this,R.style.CustomAlertDialog);
		tipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipsDialog.setContentView(R.layout.popup_dialog);
	
		TextView txt = (TextView) tipsDialog.findViewById(R.id.textView1);
		txt.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

		// Both buttons end in dismiss, so either one tells FlowManager the screen is ready.
		tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				flowManager.onReady();
				
			}
		});

	
		
		Button gotItButton = (Button) tipsDialog.findViewById(R.id.gotItButton);
		gotItButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	tipsDialog.dismiss();
                
            }
        });
		
		
		Button stopItButton = (Button) tipsDialog.findViewById(R.id.stopItButton);
		stopItButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Persisted so showPopupOrDismiss skips this dialog on later launches.
            	settings.showPopupDialog=false;
            	settings.savePopupSetting();
            	tipsDialog.dismiss();
            	
            }
        });

	}
	
	private void refreshUi() {
		
	
		presetTextView.setText(settings.eqEnabled ?  presetNames[settings.presetIndex] : "OFF");
		
		presetsImageView.setEnabled(settings.eqEnabled);
		
		displayImageView.setAlpha(settings.eqEnabled ? 1.f : .5f);
		
		for (int i = 0; i < EqSettings.NUM_BANDS; i++) {
			((SeekBar) findViewById(seekBarIds[i])).setEnabled(settings.eqEnabled );
		}
		
		updateNotification();
		// The service both applies and disables the equalizer, so starting it after every refresh
		// keeps the audio in line with the flag.
		startEqService();
	}
	
	
	
	private void loadPresetsTask(){
		
		 LoadPresetsTask presetsTask = new LoadPresetsTask();
		 presetsTask.execute();
		
	}
	
	private class LoadPresetsTask extends AsyncTask<Void, Integer, Integer> {
        
		

		/**
		 * Spins off the UI thread until the flag is set, which the service does at the end of
		 * every apply pass and the EqSettings constructor also does.
		 */
		@Override
		protected Integer doInBackground(Void... voids) {
			
				// Wait until the service has applied the settings
				while( !EqSettings.bandLevelsDirty ){
				
				}	
			
			
			return 1;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		
		}
			
		@Override
		protected void onPostExecute(Integer result) {

			for (int i = 0; i < EqSettings.NUM_BANDS; i++) {
				 SeekBar seekBar = (SeekBar) findViewById(seekBarIds[i]);
				 // Runs on the UI thread; VerticalSeekBar.setProgress reports these changes with
				 // fromUser false, so they are not saved back.
				 seekBar.setProgress(EqSettings.bandLevels[i]);
			 }
		}		
	
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

	}
	
	@Override
	public void onBackPressed() {
		
    	// The activity closes only when FlowManager.canExit returns true for the rate helper.
    	if(flowManager.canExit(rateHelper)){
    		super.onBackPressed();
    	}
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		flowManager = new FlowManager(this , new FlowManager.Listener() {
		} );
		
		setContentView(R.layout.activity_main);
		
		rateHelper = new RateHelper(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Built before initViews, which reads and fills its saved levels.
		settings = new EqSettings(this);

		try {
            initViews();
		} 
		catch (Exception ex) 
		{
            // A failure in initViews, such as an Equalizer that cannot be created, only marks the
            // EQ off for this screen; the flag is not saved here.
            settings.eqEnabled = false;
        }
	
		flowManager.init();
		
		showPopupOrDismiss();
		
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onPause() {
		super.onPause();
		flowManager.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		flowManager.onResume();
		// Resyncs the sliders with the shared levels each time the screen returns.
		loadPresetsTask();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	protected void showPopupOrDismiss() {
	
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		
		// With wired headphones on, or the tip turned off, the screen is reported ready after one
		// second without the dialog.
		if(audioManager.isWiredHeadsetOn() || !settings.showPopupDialog){
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					flowManager.onReady();
					
				}
			}, 1000);
			
		}else{
			
			showTipsDialog();
			tipsDialog.show();
			
		}
		
		
	}

	
}
