package jp.co.belmevio.core4p_2014;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

/**
 * Shows the category list and the search screen as two tabs.
 */
public class QuizTabActivity extends TabActivity {

	public static final int CLOSE = Menu.FIRST;
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);
		
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, QuizExpandableListActivity.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("expandableList").setIndicator("カテゴリ別に見る")
             .setContent(intent);
	    tabHost.addTab(spec);		    
	    
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, QuizSearchListActivity.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("searchlist").setIndicator("検索して見る")
             .setContent(intent);
	    tabHost.addTab(spec);
	    
	    // Opens on the category tab.
	    tabHost.setCurrentTab(0);
	    
	    // Indexes 0 and 1 follow the addTab order above. The height is in pixels and is set after
	    // the tabs exist.
	    tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 45;
	    tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 45;
	    
	}
		
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
		    
		// The CLOSE item that the tabs' screens add goes to the top screen and closes the tabs.
		case CLOSE:

			intent = new Intent(this, QuizTopActivity.class);
			startActivity(intent);
			finish();
			
	        // メニューイベントを処理しました。
	        return true;

		default:
			return super.onMenuItemSelected(featureId, item);
	    }
		
	}
	
	
}
