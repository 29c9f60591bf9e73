/*
 * Runs in one of two modes, chosen by whether the launching intent has extras. With a "bookmark"
 * extra it splits the value into seq, detaleno and question, inserts one row into the bookmarkdata
 * table of data1.db, and finishes without showing anything. Without extras it reads every row into
 * myData, lists them, and a tap on a row opens a QuizQuickAction popup. The popup either hands the
 * row's seq to QuizActivity through the BOOKMARK_RESULT preferences, or deletes the row by its
 * date text and restarts this screen. The list listener and the popup share the row index through
 * mSelectedRow.
 */
package jp.co.belmevio.core4p_2014;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 
 * クイズブックマーク画面
 * 
 * クラス構成
 * Private class DatabaseHelper extends SQLiteOpenHelper
 * DB管理クラス
 * 
 * QuizBookmarkActivity
 * ブックマークを追加したクイズデータを取得・削除クラス
 * ブックマークに追加したクイズを取得し、ブックマークリストへ表示する
 * 選択したクイズをリスト表示から開くもしくは、ブックマークから削除する
 * 呼び出し先：QuizActivity.java
 */
public class QuizBookmarkActivity extends Activity {
	
	public static final int CLOSE = Menu.FIRST;
	/**
	 * Intent extra key; its value must have the form "seq＃detaleno＃question", split by saveText.
	 */
	public static final String KEY_BOOKMARK = "bookmark";
	
	/**
	 * Action ids given to the popup items and compared in onItemClick; ID_BACK matches neither
	 * branch there, so choosing it runs no action in this class.
	 */
	private static final int ID_OPEN = 1;
	private static final int ID_DELETE = 2;
	private static final int ID_BACK = 3;
	
	private DatabaseHelper dbhelper;
	private SQLiteDatabase sdb;
	private Cursor cursor;
     
	private ListView lv;
	private List<HashMap<String, String>> myData;
	private Map<String, String> map;
	
	private String bookmarkKey;
	
	/**
	 * Index of the last tapped row, written by the list click listener before the popup is shown
	 * and read by the popup's open and delete actions.
	 */
	private int mSelectedRow  = 0;
	/**
	 * Set by loadText to "0" when the table is empty and to "1" when rows exist; onCreate reads it
	 * to pick the layout.
	 */
	private String bookmark_edit = "";
	

	
	/**
	 * Owns the data1.db schema; onUpgrade drops and recreates bookmarkdata, so stored bookmarks
	 * are discarded whenever DATABASE_VERSION rises.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
	
		private static final String DATABASE_NAME = "data1.db";
		private static final int DATABASE_VERSION = 2;

		private static final String TABLE_NAME = "bookmarkdata";
		private static final String ID = "id";
		private static final String DATE = "date";
		private static final String SEQ = "seq";
		private static final String DETALENO = "detaleno";
		private static final String QUESTION = "question";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Column order is id, date, seq, detaleno, question, which loadText relies on when it
			// reads by index 1 to 4; id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert.
			String query = "create table " + TABLE_NAME + "(" + ID
					+ " INTEGER PRIMARY KEY," + DATE + " TEXT," + SEQ
					+ " TEXT," + DETALENO + " TEXT,"+ QUESTION + " TEXT);";
			db.execSQL(query);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("drop table if exists " + TABLE_NAME);
			onCreate(db);
		}
				
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						
		dbhelper = new DatabaseHelper (this);
		
		Bundle extras = getIntent().getExtras();
		
		// ブックマークへの追加か、リスト表示か判断
		if( extras != null )
		{
			// If extras exist but carry no bookmark key, neither branch sets a layout.
			bookmarkKey = extras.getString( KEY_BOOKMARK );
			
			if( bookmarkKey != null ) {
				// The row is written before finish, so the insert completes while the activity is
				// still alive.
				saveText(bookmarkKey);
				finish();
			}
		} else if( extras == null ) {
			// ブックマークへのリスト表示
			setContentView(R.layout.bookmark_list_row);
			lv = ( ListView )findViewById( R.id.list );
			// loadText must run before the layout choice, because it fills myData and
			// bookmark_edit.
			loadText();
			
			if(bookmark_edit == "0") {
				setContentView(R.layout.bookmark_list_row_no);
			} else {
				// Each row shows its question in R.id.question and its detaleno in R.id.date.
				SimpleAdapter adapter = new SimpleAdapter(this, myData,
						R.layout.bookmark_list_data, 
						new String[] { "question", "detaleno" }, 
						new int[] { R.id.question, R.id.date });
				lv.setAdapter(adapter);
				lv.setScrollingCacheEnabled(false);
			}
			
			final QuizActionItem openItem = new QuizActionItem(ID_OPEN, "開く", getResources().getDrawable(R.drawable.ic_add));

			final QuizActionItem deleteItem = new QuizActionItem(ID_DELETE, "削除", getResources().getDrawable(R.drawable.ic_accept));

			final QuizActionItem backItem = new QuizActionItem(ID_BACK, "戻る", getResources().getDrawable(R.drawable.ic_up));
			
			final QuizQuickAction mQuickAction 	= new QuizQuickAction(this);
			
	        mQuickAction.addActionItem(openItem);
	        mQuickAction.addActionItem(deleteItem);
	        mQuickAction.addActionItem(backItem);
	        
	        //setup the action item click listener
			mQuickAction.setOnActionItemClickListener(new QuizQuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuizQuickAction quickAction, int pos, int actionId) {			
					
					if (actionId == ID_OPEN) {
						// getItemAtPosition returns the HashMap that loadText built for that index
						// in myData.
						Map<String, String> map = (Map<String, String>)lv.getItemAtPosition(mSelectedRow);
						SharedPreferences result = getSharedPreferences("BOOKMARK_RESULT", MODE_PRIVATE);
						SharedPreferences.Editor editor = result.edit();
						
						// Writes the same BOOKMARK_RESULT keys as QuizExpandableListActivity, with
						// the row's seq and TEST_KEY false, before starting QuizActivity.
						editor.putString("BOOKMARK_KEY", map.get("seq"));
						editor.putBoolean("TEST_KEY", false);
						editor.commit();
						
						Intent intent = new Intent(QuizBookmarkActivity.this, QuizActivity.class);
						startActivity(intent);
						finish();
				
				} else if (actionId == ID_DELETE) {
					Map<String, String> map = (Map<String, String>)lv.getItemAtPosition(mSelectedRow);
				
					// Deletes by the stored date text, so every row whose date string is identical
					// is removed together.
					deleteText(map.get( "date" ));
				
				}
			}
		});
			
			
			// ブックマークリストのクイズ選択時
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is stored first so that the popup's actions refer to this row, and the
				// popup is anchored to the tapped view.
				mSelectedRow = position;
					
				mQuickAction.show(view);
	            }
	        });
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
		dbhelper.close();
	    sdb.close();
		map = null;
		myData = null;
		System.gc();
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
    			finish();
    			return true;
    	}
    	return super.onMenuItemSelected(featureId, item);
    }

    // ブックマークに問題IDを保存
    public void saveText(String data) {
    	
    	// The value must contain at least two ＃ separators, or data1[1] or data1[2] is out of
    	// bounds; for example "12＃A＃Q" gives seq "12", detaleno "A" and question "Q".
    	String data1[] = data.split("＃");
		// The Date.toString text of the save time becomes the row's date, which deleteText later
		// uses as the key.
		String date = Calendar.getInstance().getTime().toString();
    	
		sdb = dbhelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("seq", data1[0]);
		values.put("detaleno", data1[1]); 
		values.put("question", data1[2]);

		
		sdb.insert("bookmarkdata", null, values);
	}
    
 // ブックマークに追加したクイズをリスト表示
	public void loadText() {

		// Column indices below follow the create statement: 1 date, 2 seq, 3 detaleno, 4 question.
		sdb = dbhelper.getWritableDatabase();

		String query = "select * from bookmarkdata;";

		cursor = sdb.rawQuery(query, null);

		// On an empty table, myData is not rebuilt and only the flag is set.
		if (cursor.getCount() == 0) {
			bookmark_edit = "0";
		} else if (cursor.moveToFirst()) {
			bookmark_edit = "1";
			myData = new ArrayList<HashMap<String, String>>();
			do {
				map = new HashMap<String, String>();
				
				// The pattern keeps only the text between 《 and 》 in markup such as "【b x《word》】",
				// which becomes "word"; the lazy groups make each markup block match separately.
				map.put( "date", cursor.getString( 1 ).replaceAll( "【(b|u|i|sup|sub|br|font)(.*?)《(.*?)》】", "$3" ) );
				map.put( "seq", cursor.getString( 2 ).replaceAll( "【(b|u|i|sup|sub|br|font)(.*?)《(.*?)》】", "$3" ) );
				map.put( "detaleno", cursor.getString( 3 ).replaceAll( "【(b|u|i|sup|sub|br|font)(.*?)《(.*?)》】", "$3" ).replaceAll( "^.*?　", "") );
				map.put( "question", cursor.getString( 4 ).replaceAll( "【(b|u|i|sup|sub|br|font)(.*?)《(.*?)》】", "$3" ).replaceAll( "^.*?　", "") );
				
				myData.add((HashMap<String, String>) map);
			} while (cursor.moveToNext());
		}
		// The cursor can be closed here because myData holds its own String copies of every row.
		cursor.close();
	}
	
	// ブックマークから問題を削除
	public void deleteText(String delno) {

		String whereClause = DatabaseHelper.DATE + " = ?";
		String[] whereArgs = new String[] { delno };
		
		// delete returns the number of rows removed, so zero matches still reaches the success
		// branch.
		int ret = dbhelper.getWritableDatabase().delete(
				DatabaseHelper.TABLE_NAME, whereClause, whereArgs);
		
		if (ret == -1) {
			
			Toast.makeText(QuizBookmarkActivity.this, "ブックマークの削除に失敗しました。", Toast.LENGTH_SHORT).show();
			
		} else {
			
			Toast.makeText(QuizBookmarkActivity.this, "ブックマークを削除しました。", Toast.LENGTH_SHORT).show();
			
			// Starting a copy of the current intent, which has no extras in list mode, rebuilds
			// the list from the table after the deletion.
			Intent intent = new Intent(getIntent());
			startActivity(intent);
			finish();
		}
	}
}
