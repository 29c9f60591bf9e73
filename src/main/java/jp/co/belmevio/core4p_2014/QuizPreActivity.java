/*
 * Shows the settings screen loaded from the pre XML resource over a striped background and keeps a
 * readable summary under four list settings. Each list gets its summary from its current entry
 * when the screen opens. Each list also gets a change listener that rewrites the summary from the
 * newly chosen value before that value is stored. One options menu item closes the screen.
 */
package jp.co.belmevio.core4p_2014;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

public class QuizPreActivity extends PreferenceActivity {
	
	/**
	 * Menu item id for the close entry; onMenuItemSelected matches on it.
	 */
	public static final int CLOSE = Menu.FIRST;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.blackstrips);
        addPreferencesFromResource(R.xml.pre);
        
        //出題数設定
        ListPreference pref = (ListPreference) findPreference("test_key");
        // The first summary is built from the entry label of the stored value, so it matches what
        // the list shows before any change is made.
        pref.setSummary("『" + pref.getEntry() + "』が設定されています。");
        // The listener gets the raw stored value, not the entry label, so it maps each allowed
        // value to its own summary text. A value not listed here leaves the summary empty.
        // Returning true lets the preference save the new value.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String str = "";
				if(newValue.equals("8")){
					str="『8問』が設定されています。";
				}
				else if(newValue.equals("16")){
					str="『16問』が設定されています。";
				}
				else if(newValue.equals("24")){
					str="『24問』が設定されています。";
				}
				else if(newValue.equals("32")){
					str="『32問』が設定されています。";
				}
				else if(newValue.equals("40")){
					str="『40問』が設定されています。";
				}
				preference.setSummary(str);
				return true;
			}
        });
        
        //出題間隔設定
        ListPreference pref2 = (ListPreference) findPreference("test_time");
        pref2.setSummary("『" + pref2.getEntry() + "』が設定されています。");
        pref2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
        	@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		String str2 = "";
        		// Values arrive as strings: "0" gets its own unlimited text, and each other value
        		// maps to a seconds label, e.g. "600" shows 60 seconds and "900" shows 90 seconds.
        		if(newValue.equals("0")){
        			str2 = "『無制限』が設定されています。";
        		}
        		else if(newValue.equals("600")){
        			str2 = "『60秒』が設定されています。";
        		}
        		else if(newValue.equals("700")){
        			str2 = "『70秒』が設定されています。";
        		}
        		else if(newValue.equals("800")){
        			str2 = "『80秒』が設定されています。";
        		}
        		else if(newValue.equals("900")){
        			str2 = "『90秒』が設定されています。";
        		}
        		
        		preference.setSummary(str2);
        		return true;
        	}
        });
        
        //フォントサイズ設定
        ListPreference pref3 = (ListPreference) findPreference("list_key");
        pref3.setSummary("『" + pref3.getEntry() + "』が設定されています。");
        pref3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
        	@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		String str3 = "";
        		// Stored values run from "16" down to "12" and are shown as five steps from
        		// largest to smallest.
        		if(newValue.equals("16")){
        			str3 = "『最大』が設定されています。";
        		}
        		else if(newValue.equals("15")){
        			str3 = "『大』が設定されています。";
        		}
        		else if(newValue.equals("14")){
        			str3 = "『中』が設定されています。";
        		}
        		else if(newValue.equals("13")){
        			str3 = "『小』が設定されています。";
        		}
        		else if(newValue.equals("12")){
        			str3 = "『最小』が設定されています。";
        		}
        		
        		preference.setSummary(str3);
        		return true;
        	}
        });
        
        //行間設定
        ListPreference pref4 = (ListPreference) findPreference("list_key_space");
        pref4.setSummary("『" + pref4.getEntry() + "』が設定されています。");
        pref4.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
        	@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		String str4 = "";
        		// The values are compared as exact strings, so "1" matches but "1.0" would not,
        		// and "1.0" would leave the summary empty.
        		if(newValue.equals("1.4")){
        			str4 = "『最大』が設定されています。";
        		}
        		else if(newValue.equals("1.3")){
        			str4 = "『大』が設定されています。";
        		}
        		else if(newValue.equals("1.2")){
        			str4 = "『中』が設定されています。";
        		}
        		else if(newValue.equals("1.1")){
        			str4 = "『小』が設定されています。";
        		}
        		else if(newValue.equals("1")){
        			str4 = "『最小』が設定されています。";
        		}
        		
        		preference.setSummary(str4);
        		return true;
        	}
        });
        
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Adds the single close item, with its label taken from a string resource.
		menu.add(Menu.NONE, CLOSE, Menu.NONE, R.string.button04);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {

		// Closing only finishes this screen; other items fall through to the default handling.
		case CLOSE:
			this.finish();
			
	        // メニューイベントを処理しました。
	        return true;

		default:
			return super.onMenuItemSelected(featureId, item);
	    }
		
	}
	
}
