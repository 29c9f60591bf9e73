/*
 * Builds a two-level list of quiz questions grouped by difficulty. The group labels come from the
 * difficulty string array. parse reads assets/quiz.xml with a pull parser and sorts each quiz
 * element into the child list for category "0" or "1". Tapping a question stores its seq in the
 * BOOKMARK_RESULT preferences with TEST_KEY false and then starts QuizActivity, while the menu's
 * close item returns to QuizTopActivity.
 */
package jp.co.belmevio.core4p_2014;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* 
 * クイズ問題リスト画面
 * 
 * QuizExpandableListActivity
 * クイズ問題リスト表示クラス
 * 全てのクイズ問題を取得してリスト表示を行う
 * 選択されたクイズの問題IDを取得してクイズテストへ渡す
 * 呼び出し先：QuizActivity.java、QuizTopActivity.java
 */
public class QuizExpandableListActivity extends Activity {
		
	public static final int CLOSE = Menu.FIRST;
	
	// クイズセットタグ
	public static final String XML_TAG_QUIZSET = "quizset";
	
	// クイズタグ
	public static final String XML_TAG_QUIZ = "quiz";
	
	// 問題タグ
	public static final String XML_TAG_QUESTION = "question";
	
	// シーケンスIDタグ
	public static final String XML_TAG_SEQ = "seq";
	
	// 問題タイトルタグ
	public static final String XML_TAG_TITLE = "title";
	
	// テーマタグ
	public static final String XML_TAG_THEME = "theme";
	
	// 難易度カテゴリタグ
	public static final String XML_TAG_CATEGORY = "category";
	
	public int categoryKey;
	
	private ExpandableListView lv;
	/**
	 * The position of the currently expanded group, with -1 meaning no group is expanded yet; the
	 * expand listener uses it to keep only one group open.
	 */
	private int expandedGroupPosition = -1;
	
	private Quiz quiz;
	private Intent intent;
	
	public boolean categoryCheck;
	
	private String name;
	private String question;
	private String[] arrayCategory;
	
	private Map<String, String> item;
	private List<Map<String, String>> itemList;
	private List<List<Map<String,String>>> allSubItemList;
	private List<Map<String,String>> subItemList_1;
	private List<Map<String,String>> subItemList_2;
	private Map<String,String> subItem_1;
	private Map<String,String> subItem_2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_list_row);
        
	    // リストデータ
        itemList = new ArrayList<Map<String, String>>();
        
        // Group labels pair by index with allSubItemList, where parse adds the category "0" list
        // first and the category "1" list second.
        arrayCategory		= getResources().getStringArray( R.array.difficulty );
		
		for(int i=0; i<arrayCategory.length; i++) {	
			item = new HashMap<String, String>();	
			item.put( "ITEM", arrayCategory[i] );
			itemList.add(item);
		}
		
		allSubItemList = new ArrayList<List<Map<String,String>>>();
        
        try {
			// If opening or reading the asset fails, the error is only printed and the adapter is
			// built from whatever lists were added, possibly none.
			parse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
        
        // Groups show "ITEM" in text1, and children show "SUBITEM" in R.id.question and "DETAIL"
        // in R.id.date; the child's "SEQ" is not displayed but is read on click.
        ExpandableListAdapter adapter = new SimpleExpandableListAdapter(
			this,
			itemList,
			R.layout.expandablelist,
			new String[] { "ITEM" }, 
			new int[] { android.R.id.text1 },
			allSubItemList,
			R.layout.view_list_data,
			new String[] { "SUBITEM", "DETAIL" }, 
			new int[] { R.id.question, R.id.date }
        );
	      
        lv = (ExpandableListView )findViewById(R.id.ExpandableListView );
        
	    lv.setAdapter(adapter);
	    lv.setScrollingCacheEnabled(false);
        
	    // 難易度カテゴリ展開
	    lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        	
        	public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id ) {
        		// Returning false leaves expand and collapse to the default ExpandableListView
        		// handling.
        		return false;
        	}
		});
	    
        // グループを展開した時に発生するリスナー
		lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			public void onGroupExpand(int groupPosition) {
				// For example, expanding group 1 while group 0 is open collapses group 0 and then
				// records 1 as the open group.
				if ( ( expandedGroupPosition != -1 ) && ( expandedGroupPosition != groupPosition ) ) {
					lv.collapseGroup( expandedGroupPosition );
				}
				
				expandedGroupPosition = groupPosition;
			}
		});
		
		// 問題選択時
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				ExpandableListAdapter adapter = parent.getExpandableListAdapter();
				// The child is the HashMap built in parse for this quiz, holding SUBITEM, DETAIL
				// and SEQ.
				Map<String, String> subItem = (Map<String, String>)adapter.getChild(groupPosition, childPosition);
			
				SharedPreferences result = getSharedPreferences("BOOKMARK_RESULT", MODE_PRIVATE);
				SharedPreferences.Editor editor = result.edit();
				
				editor.putString("BOOKMARK_KEY", subItem.get("SEQ"));
				editor.putBoolean("TEST_KEY", false);
				editor.commit();
				
				intent = new Intent( QuizExpandableListActivity.this, QuizActivity.class );
	         	startActivity(intent);
			
				// Returning false marks the click as not consumed.
				return false;
			}
		});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       super.onCreateOptionsMenu(menu);
       
       menu.add( Menu.NONE, CLOSE, Menu.NONE, R.string.button04 );
       
       return true;
    }

    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch (item.getItemId()) {

    		case CLOSE:
    			intent = new Intent(QuizExpandableListActivity.this, QuizTopActivity.class);
    			startActivity(intent);
    			finish();
    			return true;
    	}
    	return super.onMenuItemSelected(featureId, item);
    }
	    
    private void parse() throws IOException, XmlPullParserException {
		
		XmlPullParser parser = Xml.newPullParser();		
		// The quiz data is read from the bundled asset quiz.xml rather than from a database.
		InputStream is = getResources().getAssets().open("quiz.xml");	
		InputStreamReader isr = new InputStreamReader(is);
		parser.setInput(isr);	
		
		//リストの作成
		subItemList_1 = Collections.synchronizedList(new ArrayList<Map<String, String>>());
		subItemList_2 = Collections.synchronizedList(new ArrayList<Map<String, String>>());
		
		boolean done = false;
		
		quiz = null;

		try {
			
			// xmlファイルの解析
			int eventType = parser.getEventType();
			

			// The loop ends at the end of the document or as soon as the closing quizset tag is
			// reached.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {

				name = null;
				question = null;

				switch (eventType) {

				case XmlPullParser.START_TAG:
					
					name = parser.getName();

					if (name.equalsIgnoreCase(XML_TAG_QUIZ)) {
						
						// A new Quiz is started at each opening quiz tag, and the tag's seq,
						// title, theme and category attributes are copied into it.
						quiz = new Quiz();
						quiz.setSequence(parser.getAttributeValue(null, XML_TAG_SEQ));
						quiz.setTitle(parser.getAttributeValue(null, XML_TAG_TITLE));
						quiz.setTheme(parser.getAttributeValue(null, XML_TAG_THEME));
						quiz.setCategory(parser.getAttributeValue(null, XML_TAG_CATEGORY));
					
					} else if (name.equalsIgnoreCase(XML_TAG_QUESTION)) {
						
						// nextText moves the parser to the question's end tag, and the text is
						// stored on the current quiz, so a question element must sit inside a quiz
						// element.
						question = parser.nextText();
						quiz.setText(question);
					}
	
					break;

				case XmlPullParser.END_TAG:

					name = parser.getName();
					
					// 難易度カテゴリ毎のリスト作成
					if (name.equalsIgnoreCase(XML_TAG_QUIZ) && (quiz != null) && quiz.getCategory().equalsIgnoreCase("0")) {
						subItem_1 = new HashMap<String, String>();
						// Keeps only the text between 《 and 》 in markup blocks such as "【img
						// x《label》】", which becomes "label"; this pattern also covers img and a
						// blocks.
						subItem_1.put("SUBITEM", quiz.getText().replaceAll( "【(b|u|i|sup|sub|br|font|img|a)(.*?)《(.*?)》】", "$3" ) );
						subItem_1.put("DETAIL", quiz.getTheme());
						subItem_1.put("SEQ", quiz.getSequence());
						subItemList_1.add(subItem_1);

					} else if (name.equalsIgnoreCase(XML_TAG_QUIZ) && (quiz != null) && quiz.getCategory().equalsIgnoreCase("1")) {
						subItem_2 = new HashMap<String, String>();
						subItem_2.put("SUBITEM", quiz.getText().replaceAll( "【(b|u|i|sup|sub|br|font|img|a)(.*?)《(.*?)》】", "$3" ) );
						subItem_2.put("DETAIL", quiz.getTheme());
						subItem_2.put("SEQ", quiz.getSequence());
						subItemList_2.add(subItem_2);
					
					} else if (name.equalsIgnoreCase(XML_TAG_QUIZSET)) {
						done = true;
					}
						
					break;
				}
				
				eventType = parser.next();
			}
			
			// クイズデータを難易度カテゴリ毎に取り出し
			allSubItemList.add(subItemList_1);
			allSubItemList.add(subItemList_2);
		

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the reader in finally also covers parse errors caught above.
			isr.close();
		}
		
	}
    @Override
	public void onPause() {
		super.onPause();
		System.gc();
	}
    @Override
	public void onDestroy() {
		super.onDestroy();
		arrayCategory = null;
		quiz = null;
		name = null;
		question = null;
		item = null;
		itemList = null;
		subItem_1 = null;
		subItem_2 = null;
		subItemList_1 = null;
		subItemList_2 = null;
		allSubItemList = null;
		System.gc();
	}
}
