/*
 * Wraps data2.db and its single "data" table, with columns id, date, per, title and text. saveText
 * inserts a row stamped with the current time, loadText returns a cursor over every row, and
 * deleteText removes rows by their date text. Each call opens the writable database through the
 * helper and keeps it in the shared db field.
 */
package jp.co.belmevio.core4p_2014;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// DB管理クラス
class QuizDbTest extends SQLiteOpenHelper {

	/**
	 * Version 2; onUpgrade drops and recreates the table, so existing rows are lost when the
	 * version rises.
	 */
	private static final String DATABASE_NAME = "data2.db";
	private static final int DATABASE_VERSION = 2;

	private SQLiteDatabase db;
	private Cursor cursor;
	private String query;

	private String TABLE_NAME = "data";
	private String ID = "id";
	private String DATE = "date";
	private String PER = "per";
	private String TITLE = "title";
	private String TEXT = "text";

	/**
	 * id is an INTEGER PRIMARY KEY, so SQLite assigns it; the other columns are text.
	 */
	public void onCreate(SQLiteDatabase db) {
		query = "create table " + TABLE_NAME + "(" + ID
				+ " INTEGER PRIMARY KEY," + DATE + " TEXT," + PER
				+ " TEXT," + TITLE + " TEXT," + TEXT + " TEXT);";

		db.execSQL(query);
	}

	QuizDbTest(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public String getTableName() {
		return TABLE_NAME;
	}
	public String getId() {
		return ID;
	}
	public String getDate() {
		return DATE;
	}
	public String getPer() {
		return PER;
	}
	public String getTitle() {
		return TITLE;
	}
	public String getText() {
		return TEXT;
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * The returned cursor stays open and is also kept in the cursor field, so the caller has to
	 * close it after reading.
	 */
	public Cursor loadText() {
		
		db = getWritableDatabase();
		query = "select * from "+ getTableName() + ";";
		cursor = db.rawQuery(query, null);
		
		
		
		return cursor;
	}
	
		
	/**
	 * date gets the Date.toString text, per gets data1, text gets data3, and title gets the
	 * current time formatted by sdf.
	 */
	public void saveText(String data1, String data2, String data3) {
	
		String date = Calendar.getInstance().getTime().toString();
		// kk is the 1–24 hour field, so a save made just after midnight shows 24時 rather than 00時.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy'年'MM'月'dd'日 'kk'時'mm'分'ss'秒'");
		Date today = new Date();
		
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(getDate(), date);
		values.put(getPer(), data1);
		values.put(getTitle(), sdf.format(today));
		values.put(getText(), data3);

		db.insert(getTableName(), null, values);
	}
	
	
	/**
	 * Returns the number of rows whose date text equals delno, which is 0 when none match.
	 */
	public int deleteText(String delno) {
		
		String whereClause = DATE + " = ?";
		String[] whereArgs = new String[] { delno };
		
		db = getWritableDatabase();
		return db.delete(getTableName(), whereClause, whereArgs);
	}
}
