/*
 * Wraps the "VatMusicEqualizer" preferences. load reads the enabled flag, preset index, popup flag
 * and five band levels into public fields. save writes all of these but the popup flag, which
 * savePopupSetting writes alone. The static bandLevels array and bandLevelsDirty flag are shared
 * by EqService and MainActivity in one process to hand the applied levels to the sliders.
 */
package vintage.audio.tools.musicequalizer;

import android.content.Context;
import android.content.SharedPreferences;

public class EqSettings 
{
	public static final int NUM_BANDS = 5;
	public static volatile boolean bandLevelsDirty;
    public static int[] bandLevels;

    // Preset values
    public int presetIndex;

    // Custom levels
    public int[] savedLevels;
    public boolean showPopupDialog = true;
    // Settings
    public boolean eqEnabled;

	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
    
	public EqSettings(Context context) 
	{
		prefs = context.getSharedPreferences("VatMusicEqualizer", Context.MODE_PRIVATE);
		editor = prefs.edit();
		
        eqEnabled = false;
        presetIndex = -1;
        
        load();

        // Each construction replaces the shared array with the saved levels and sets the flag, so
        // creating the service or the activity resets what the sliders will show.
        bandLevels = new int[NUM_BANDS];
        
        for (int i = 0; i < NUM_BANDS; i++)
        {
            bandLevels[i] = savedLevels[i];
        }
        
        bandLevelsDirty = true;
	}
	
	public void load() 
	{
		showPopupDialog = prefs.getBoolean("showPopupDialog" , showPopupDialog);
		
        eqEnabled = prefs.getBoolean("eqEnabled", eqEnabled);
        presetIndex = prefs.getInt("eqPreset", presetIndex);
        
        savedLevels = new int[NUM_BANDS];
        
        for (int i = 0; i < NUM_BANDS; i++)
        {
            // -1 marks a band that was never saved; MainActivity replaces it with the offset of 0
            // mB.
            savedLevels[i] = prefs.getInt("eqLevel" + i, -1);
        }
	}
	
	public void save() 
	{
        editor.putBoolean("eqEnabled", eqEnabled);
        editor.putInt("eqPreset", presetIndex);
        
        for (int i = 0; i < NUM_BANDS; i++)
        {
            editor.putInt("eqLevel" + i, savedLevels[i]);
        }
        
        editor.commit();
	}
	
	public void savePopupSetting(){
		 editor.putBoolean("showPopupDialog" , showPopupDialog);
		 editor.commit();
	}
}
