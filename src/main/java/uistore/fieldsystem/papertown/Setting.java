/*
 * Settings screen for two checkbox preferences, keyed "furu" and "tumoru", stored in the shared
 * preferences file named by Action.SHARED_PREFS_NAME. Each checkbox's title switches between an on
 * string and an off string when its value changes and when window focus changes, so the label
 * matches the stored value. The change listener is registered in onCreate and onResume and removed
 * in onPause.
 */
package uistore.fieldsystem.papertown;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class Setting extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private CheckBoxPreference mycheck0;
	private CheckBoxPreference mycheck1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// The name must be set before addPreferencesFromResource so that the preferences read and
		// write that file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				Action.SHARED_PREFS_NAME);
		
		addPreferencesFromResource(R.xml.settings);
		
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		mycheck0 = (CheckBoxPreference)getPreferenceScreen().
				findPreference("furu");
		mycheck1 = (CheckBoxPreference)getPreferenceScreen().
    				findPreference("tumoru");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// 設定表示メッセージの変更
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key){
		// Other keys are ignored; the checkbox's current state picks the title string.
		if(key.equals("furu")){
			if(mycheck0.isChecked()){
				mycheck0.setTitle(R.string.cb0_summ_on);
			}
			else{
				mycheck0.setTitle(R.string.cb0_summ_off);
			}
		}
		else if(key.equals("tumoru")){
			if(mycheck1.isChecked()){
				mycheck1.setTitle(R.string.cb1_summ_on);
			}
			else{
				mycheck1.setTitle(R.string.cb1_summ_off);
			}
		}
	}
	
	protected void onResume(){
			super.onResume();
      	getPreferenceScreen().getSharedPreferences()
    				.registerOnSharedPreferenceChangeListener(this);
	}
	
    protected void onPause(){
      	super.onPause();
      	getPreferenceScreen()
      			.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
      	// This runs when focus is gained and when it is lost alike, finding both checkboxes again
      	// and setting both titles from their states.
      	mycheck0 = (CheckBoxPreference)getPreferenceScreen().
    				findPreference("furu");
      	mycheck1 = (CheckBoxPreference)getPreferenceScreen().
    				findPreference("tumoru");
      	
      	if(mycheck0.isChecked()){
      		mycheck0.setTitle(R.string.cb0_summ_on);
      	}else{
      		mycheck0.setTitle(R.string.cb0_summ_off);
      	}
      	if(mycheck1.isChecked()){
      		mycheck1.setTitle(R.string.cb1_summ_on);
      	}else{
      		mycheck1.setTitle(R.string.cb1_summ_off);
      	}
    }
}
