/*
 * Keeps a global Equalizer on audio session 0 in line with what EqSettings holds in shared
 * preferences. Each start command reloads the settings. When the EQ is on, it applies a preset or
 * the custom levels and sets an alarm that starts the service again ten seconds later, so the
 * levels are reapplied for as long as the EQ stays on. When the EQ is off, it only disables the
 * equalizer. After every pass it sets EqSettings.bandLevelsDirty, the flag MainActivity waits on
 * before copying the shared band levels into its sliders.
 */
package vintage.audio.tools.musicequalizer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import java.util.Calendar;

public class EqService extends Service {

	private Calendar calendar = null;
	private Equalizer equalizer = null;
    private EqSettings settings = null;
    private AlarmManager alarmManager = null;

    @Override
    public void onCreate() {

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        equalizer = this.createEqualizer();
        settings = new EqSettings(this);
        calendar = Calendar.getInstance();
        
    }

    @Override
    public void onStart(Intent intent, int startId) {
        applyEqState();
    }

    @Override
    public void onDestroy() {
        if (null != equalizer) {
            equalizer.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        applyEqState();
        // START_STICKY asks the system to recreate the service after it is killed, so the stored
        // state is applied again.
        return START_STICKY;
    }
    
	/**
	 * Applies the appropriate equalizer settings.
	*/
    private void applyEqState() {

        settings.load();

        try
        {

            if (settings.eqEnabled) {

                scheduleAlarm();

                applyBandLevels();

            } else {

            	// createEqualizer returns null when construction fails, so a missing instance is
            	// retried even just to switch it off.
            	if (null == equalizer)
            	{
            		equalizer = this.createEqualizer();
            	}

                if (null != equalizer) 
                {
	                equalizer.setEnabled(false);
                }
            }
        }
        catch (Exception ex)
        {
    	   // do nothing
        }

        // Set after the try even when an exception was swallowed, so a waiting LoadPresetsTask
        // still stops waiting.
        EqSettings.bandLevelsDirty = true;
    }

    private void scheduleAlarm() {
        // Restarts this service in 10 seconds so the equalizer settings are applied again
        Intent intentToFire = new Intent(getApplicationContext(), EqService.class);
        // The same explicit intent and request code give an equal PendingIntent each time, so each
        // call replaces the pending alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intentToFire, 0);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

	public Equalizer createEqualizer() {
		Equalizer equalizer = null; 
		
		try
		{
	        equalizer = new Equalizer(132, 0);
		}
		catch (Exception ex)
		{
	    	   // do nothing
		}
		
		return equalizer;
	}
	
	public void applyBandLevels() {
		
        if (null == equalizer)
        {
           	equalizer = this.createEqualizer();
        }
		
    	if (null != equalizer) 
        {
            // Index 0 means custom levels and -1 is the unset default. A positive index n selects
            // device preset n-1, matching MainActivity's name list, where slot 0 is "Custom".
            if (0 < settings.presetIndex) {
            	short preset = (short) (settings.presetIndex - 1);
    	        equalizer.usePreset(preset);

                // Read back the preset's band levels relative to the minimum level
                for (int i = 0; i < EqSettings.NUM_BANDS; i++) 
                {
                	short band = (short) i;
                    // Example: a range of -1500 to 1500 mB and a preset level of 300 mB give 1800,
                    // the slider position for that band.
                    EqSettings.bandLevels[i] = equalizer.getBandLevel(band) - equalizer.getBandLevelRange()[0];
                }
            }
            else 
            {

                for (int i = 0; i < EqSettings.NUM_BANDS; i++) 
                {
                	short band = (short) i;
                    equalizer.setBandLevel(band, (short) (settings.savedLevels[i] + equalizer.getBandLevelRange()[0]));
                    EqSettings.bandLevels[i] = settings.savedLevels[i];
                }
            }

            equalizer.setEnabled(true);
        }

	}

}
