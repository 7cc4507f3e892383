/*
 * Builds a settings screen in code with a gesture toggle, a turbo step list, a stream cache list
 * and a fit-screen toggle, each persisting under its own key through the PreferenceManager.
 * onCreate loads the saved turbo step, defaulting to "5", into PelmetraLib before building the
 * screen because listTurbo's summary reads it; the cache summary likewise reads
 * PelmetraLib.pref_stream_cache. The change listeners only refresh summaries, and nothing goes
 * into EAGLEEYES_LITE_PREF until onPause.
 */
package pelmetra.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * Preference screen whose values are copied on pause into "EAGLEEYES_LITE_PREF" under separate
 * keys and into PelmetraLib fields.
 */
public class SysConfig extends PreferenceActivity implements TypeDefine
{
    /**
     * Private (mode 0) store opened in onCreate; it must be set before onPause writes to it.
     */
    private SharedPreferences settings;
    CheckBoxPreference toggleGES, toggleSMA, toggleSMV, toggleHVQ, toggleFS;
    ListPreference listTurbo, listCache;
    private CharSequence[] csCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        // An empty result, including a missing key, is replaced by "5".
        PelmetraLib.pref_turbo_step = settings.getString("RTSP_TURBO_STEP", "");
        if( "".equals(PelmetraLib.pref_turbo_step) )
        	PelmetraLib.pref_turbo_step = "5";
        
        setPreferenceScreen(createPreferenceHierarchy());
    }
    
    private PreferenceScreen createPreferenceHierarchy() 
    {
        final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory inlinePrefCat3 = new PreferenceCategory(this);
        inlinePrefCat3.setTitle(R.string.ptzConfig);
        root.addPreference(inlinePrefCat3);
        
        toggleGES = new CheckBoxPreference(this);
        toggleGES.setKey("ges_switch");
        toggleGES.setTitle(R.string.ptzGesture);
        toggleGES.setDefaultValue(true);
        toggleGES.setSummary(R.string.ptzGestStr);
        inlinePrefCat3.addPreference(toggleGES);
        
        // Turbo pan and tilt level
        listTurbo = new ListPreference(this);
        listTurbo.setKey("turbo_list");
        listTurbo.setEntries(R.array.turbo_step);
        listTurbo.setEntryValues(R.array.turbo_step);
        listTurbo.setTitle(R.string.ptzTurbo);
        listTurbo.setSummary(PelmetraLib.pref_turbo_step);
        listTurbo.setDialogTitle(R.string.ptzTurbo);
        // Selects the fifth turbo_step entry each time the screen is built.
        listTurbo.setValueIndex(4);
        
        listTurbo.setOnPreferenceChangeListener(
    		new OnPreferenceChangeListener() {
    			public boolean onPreferenceChange(Preference preference, Object newValue) {
    				listTurbo.setSummary(newValue.toString());
    				// Returning true lets the list store the new value; the summary shows the raw
    				// value, e.g. 5.
    				return true;
    			}
    		});
        inlinePrefCat3.addPreference(listTurbo);
        
        PreferenceCategory inlinePrefCat4 = new PreferenceCategory(this);
        inlinePrefCat4.setTitle(R.string.streamConfig);
        root.addPreference(inlinePrefCat4);
        
        // Stream cache 
        listCache = new ListPreference(this);
        listCache.setKey("cache_list");
        listCache.setEntries(R.array.stream_cache);
        listCache.setEntryValues(R.array.stream_cache_value);
        listCache.setTitle(R.string.streamCache);
        // csCache must be filled before getCacheDesc is first called on the next line.
        csCache = listCache.getEntries();
        listCache.setSummary( getCacheDesc(PelmetraLib.pref_stream_cache));
        listCache.setDialogTitle(R.string.streamCache);
        // Selects the third cache value each time the screen is built.
        listCache.setValueIndex(2);

        listCache.setOnPreferenceChangeListener(
    		new OnPreferenceChangeListener() {
    			public boolean onPreferenceChange(Preference preference, Object newValue) {
    				listCache.setSummary( getCacheDesc(newValue.toString()) );
    				return true;
    			}
    		});
        inlinePrefCat4.addPreference(listCache);
        
        toggleFS = new CheckBoxPreference(this);
        toggleFS.setKey("fitscreen");
        toggleFS.setTitle(R.string.streamFitScreen);
        toggleFS.setDefaultValue(true);
        toggleFS.setSummary(R.string.streamFitScreenStr);
        inlinePrefCat4.addPreference(toggleFS);
        
        return root;
    }
    
    private String getCacheDesc(String strCache)
    {
    	// Maps cache values to display names by position: 50, 100, 200, 350 and 500 give entries 0
    	// to 4, e.g. 200 gives csCache[2], and any other value gives an empty summary. It needs
    	// stream_cache to have at least five entries.
    	return (strCache.equals("50")) ? csCache[0].toString() :
    		(  (strCache.equals("100")) ? csCache[1].toString() :
    			(  (strCache.equals("200")) ? csCache[2].toString() : 
    				(  (strCache.equals("350")) ? csCache[3].toString() : 
    					(  (strCache.equals("500")) ? csCache[4].toString() : "" 
    					) 
    				) 
    			) 
    		);
    }
    
    @Override 
    protected void onPause() 
    {
    	super.onPause();
    	// Booleans and list values are stored as strings, e.g. true or 5, and commit writes them
    	// synchronously before the PelmetraLib fields are updated.
    	settings.edit()
    		.putString("GESTURE_FLAG", ""+toggleGES.isChecked())
    		.putString("RTSP_TURBO_STEP", ""+listTurbo.getValue())
    		.putString("RTSP_STREAM_CACHE", ""+listCache.getValue())
    		.putString("FIT_SCREEN", ""+toggleFS.isChecked())
    		.commit();

    	// Mirror the saved values so code reading PelmetraLib sees them without rereading
    	// preferences.
    	PelmetraLib.pref_turbo_step = listTurbo.getValue();
    	PelmetraLib.pref_stream_cache = listCache.getValue();
    }
}
