/*
 * Searches the bundled quiz.xml asset for questions whose plain text contains the entered words,
 * and lists the matches so one can be opened. A search starts from the keyboard action, the search
 * button or a speech result, and each route ends in proDialog. proDialog shows a spinner that
 * cannot be cancelled and starts a thread running run. That thread calls parse, which fills
 * itemList, then posts to handler. handleMessage, on the main thread, dismisses the spinner and
 * binds the list, and shows a notice when a non-empty query matched nothing.
 */
package jp.co.belmevio.core4p_2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

public class QuizSearchListActivity extends Activity implements Runnable{
	
	public static final String XML_TAG_QUIZSET = "quizset";
	public static final String XML_TAG_QUIZ = "quiz";
	public static final String XML_TAG_SEQ = "seq";
	public static final String XML_TAG_THEME = "theme";
	public static final String XML_TAG_TITLE = "title";
	public static final String XML_TAG_QUESTION = "question";
	/**
	 * Request code for the speech recognizer; onActivityResult acts only on results carrying it.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int CLOSE = Menu.FIRST;

	/**
	 * name and question are scratch values that parse resets on every parser event.
	 */
	private String name;
	/**
	 * Replaced by a new list on every parse, filled on the search thread and read by handleMessage
	 * once the message arrives; each map holds QUESTION, TITLE and SEQ.
	 */
	private List<Map<String, String>> itemList;
	private String question;
	private Map<String, String> item;
	private ListView lv;
	private Quiz quiz;
	public Intent intent;
	private EditText searchtext;
	private String preInp = "";
	public LayoutInflater inflater;
    public View layout;
    public ImageView image;
    public TextView text;
    public BitmapDrawable bdrawable;
    public Drawable drawable;
    
	public Thread thread;
	public ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list_row);
		
		lv = (ListView) findViewById(R.id.searchlist);
		searchtext = (EditText)findViewById(R.id.searchtext);
		
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener(){
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // The IME action arrives with a null event, while a hardware Enter sends both a
		        // down and an up event; acting only on null or ACTION_UP starts one search per
		        // press.
		        if (event == null || event.getAction() == KeyEvent.ACTION_UP){
		        	InputMethodManager imm =
		        			(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);

		        	proDialog();
		        }
		        return true;
		    }
		});
		
		searchtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// proDialog turns off focus on the field, so a tap has to make it focusable in
				// touch mode again before the keyboard can be shown.
				searchtext.setFocusableInTouchMode(true);
				searchtext.requestFocus();
				InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(searchtext,0);
			}
		});
		
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, CLOSE, Menu.NONE, R.string.button04);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {

		case CLOSE:
			// Closing opens the top screen explicitly and then finishes this one.
			intent = new Intent(this, QuizTopActivity.class);
			startActivity(intent);
			finish();
	        // メニューイベントを処理しました。
	        return true;

		default:
			return super.onMenuItemSelected(featureId, item);
	    }
		
	}
	
	public void onSearchButton(View v){
		InputMethodManager imm =
    			(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
    	proDialog();
	}
	
	/**
	 * Asks a speech recognizer for free-form input; the answer comes back through onActivityResult
	 * with REQUEST_CODE.
	 */
	public void onSpeechButton(View v){
		try {
			intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "音声を入力してください。");
			startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// 音声認識アプリが無い端末ではその旨を知らせる
			Toast.makeText(this, "音声認識を利用できません。", Toast.LENGTH_SHORT).show();
		}
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String inputString = "";
    	// The field is cleared first, so a cancelled or failed recognition also leaves it empty.
    	searchtext.setText("");
    	
    	super.onActivityResult(requestCode,resultCode,data);
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
			// Because the field was just cleared, preInp is empty here and the new text is only
			// the top candidate, e.g. candidates ["apple", "apply"] give "apple".
			preInp = searchtext.getText().toString();
			ArrayList<String> candidates =
					data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// With no candidates, inputString stays empty and the search still runs. parse adds
			// nothing for empty text, so no notice dialog appears either.
			if(candidates.size()>0) {
				inputString = new StringBuilder(preInp).append(candidates.get(0)).toString();
			}
			if (inputString != null){
				searchtext.setText(inputString);
				searchtext.setSelection(inputString.length());
				proDialog();
			}
		}
	}
    
	public void proDialog(){
    	// Locks the field during the search; its click listener makes it focusable again.
    	searchtext.setFocusable(false);
    	progressDialog = new ProgressDialog(QuizSearchListActivity.this);
     	progressDialog.setTitle("問題を検索中");
     	progressDialog.setMessage("しばらくお待ちください");
     	progressDialog.setIndeterminate(false);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
     	progressDialog.setCancelable(false);
     	// The dialog cannot be cancelled, and this listener also swallows the search key, so a
     	// second search cannot start while one is running.
     	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
     		@Override
     		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
     			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
     				return true ;
     			}
     			return false;
     		}
     	});
    	progressDialog.show();
    	// The search runs on a new thread through run, which keeps the XML scan off the main
    	// thread.
    	thread = new Thread(this);
    	thread.start();
    }
    
    @Override
	public void run() {
    	try {
			// parse always returns 0, so the message only signals that itemList is ready.
			handler.sendEmptyMessage(parse());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * The handler is created along with the activity on the main thread, so handleMessage runs
     * there and may touch views.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		progressDialog.dismiss();
			// Simple Adapter
			SimpleAdapter adapter = new SimpleAdapter(
					QuizSearchListActivity.this,
					itemList,
					R.layout.search_list_data,
					new String[] { "QUESTION", "TITLE" },
					new int[] { R.id.question,R.id.date });
			
			lv.setAdapter(adapter);
			lv.setScrollingCacheEnabled(false);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String,String> map = (Map<String,String>) parent.getItemAtPosition(position);
					// Stores the chosen row's SEQ under BOOKMARK_KEY, with TEST_KEY set to false,
					// in BOOKMARK_RESULT. commit writes synchronously, so both values are saved
					// before the quiz screen starts.
					SharedPreferences preferences = getSharedPreferences("BOOKMARK_RESULT", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("BOOKMARK_KEY", map.get("SEQ"));
					editor.putBoolean("TEST_KEY", false);
					editor.commit();
					intent = new Intent(QuizSearchListActivity.this, QuizActivity.class);
					startActivity(intent);

				}
			});
			// A row highlighted by key or trackball only has its SEQ stored; the quiz opens when
			// the row is pressed, through onItemClick above.
			lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String,String> map = (Map<String,String>) parent.getItemAtPosition(position);
					SharedPreferences preferences = getSharedPreferences("BOOKMARK_RESULT", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("BOOKMARK_KEY", map.get("SEQ"));
					editor.putBoolean("TEST_KEY", false);
					editor.commit();
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
				// 選択されていないときを制御する
			});
			
			// An empty query also gives an empty list, so the length check keeps the notice for
			// searches that really found nothing.
			if(itemList.isEmpty()&&searchtext.getText().length()!=0){
				inflater = LayoutInflater.from(QuizSearchListActivity.this);
				layout = inflater.inflate(R.layout.custom_dialog,(ViewGroup)findViewById(R.id.layout_root));
				text = (TextView)layout.findViewById(R.id.text);
				text.setText("『"+searchtext.getText().toString()+"』に一致する問題は見つかりませんでした。");
				image = (ImageView)layout.findViewById(R.id.image);
				image.setImageResource(R.drawable.search);
				new AlertDialog.Builder(QuizSearchListActivity.this)
				.setView(layout)
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				})
				.setPositiveButton("閉じる",null)
				.show();
			}
		}
    };
    
    private int parse() throws IOException, XmlPullParserException {

		// Reads the asset through a pull parser; the finally block closes the reader even when
		// parsing fails.
		XmlPullParser parser = Xml.newPullParser();
		AssetManager assetManager = getResources().getAssets();
		InputStream is = assetManager.open("quiz.xml");
		InputStreamReader isr = new InputStreamReader(is);
		parser.setInput(isr );
		
		// A fresh list is made each time, so results from an earlier search never mix in.
		itemList= Collections.synchronizedList(new ArrayList<Map<String, String>>());
		
		// quiz holds the quiz element being read and stays null until the first quiz start tag.
		quiz = null;
		try {
			int type = parser.getEventType();
			boolean finish = false;
			
			while (type != XmlPullParser.END_DOCUMENT && !finish) {
				
				name = null;
				question = null;
				
				switch (type) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// A quiz start tag begins a new Quiz from its seq, theme and title attributes.
					// A question tag inside it sets the text, and nextText moves the parser to
					// that question's end tag.
					if (name.equalsIgnoreCase(XML_TAG_QUIZ)) {
						quiz = new Quiz();
						quiz.setSequence(parser.getAttributeValue(null,XML_TAG_SEQ));
						quiz.setTheme(parser.getAttributeValue(null,XML_TAG_THEME));
						quiz.setTitle(parser.getAttributeValue(null,XML_TAG_TITLE));

					} else if (name.equalsIgnoreCase(XML_TAG_QUESTION)) {
						question = parser.nextText();
						quiz.setText(question);

					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// When a quiz closes, each markup token in its text is reduced to the part
					// inside the inner brackets, e.g. "A【b x《word》】B" becomes "AwordB". The quiz
					// is kept when the query occurs in that reduced text. The length check is
					// needed because indexOf of an empty string returns 0, which would list every
					// quiz.
					if (name.equalsIgnoreCase(XML_TAG_QUIZ)&& quiz != null&&quiz.getText().replaceAll("【(b|u|i|sup|sub|br|font|img|a)(.*?)《(.*?)》】","$3").indexOf(searchtext.getText().toString())!=-1
							&&searchtext.getText().length()!=0) {
						item = new HashMap<String, String>();
							// The list shows the same reduced text that was matched.
							item.put("QUESTION", quiz.getText().replaceAll("【(b|u|i|sup|sub|br|font|img|a)(.*?)《(.*?)》】","$3"));
							item.put("TITLE", quiz.getTheme());
							item.put("SEQ", quiz.getSequence());
							itemList.add(item);
					}
					break;
				default:
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isr.close();
		}
		return 0;
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Requests a garbage collection each time the screen goes to the background.
    	System.gc();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Drops the fields filled by parse and by the no-match dialog before requesting a
    	// collection.
    	quiz = null;
    	name = null;
    	question = null;
    	item = null;
    	itemList = null;
    	inflater = null;
    	layout = null;
    	image = null;
    	text = null;
    	bdrawable = null;
    	drawable = null;
    	System.gc();
    }
    
}
