/*
 * Shows a single quiz chosen through shared preferences rather than through the intent. onCreate
 * reads the stored question ID, and parse streams quiz.xml from assets until that quiz closes. The
 * screen then fills in the theme, the question and one radio button per choice, or closes at once
 * if parsing failed or no quiz matched. The answer button maps the checked button's position back
 * into the choice list, so the buttons must stay in choice order.
 */
package jp.co.belmevio.core4p_2014;

import android.app.Activity;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* 
 * クイズ問題画面
 * 
 * QuizActivity
 * SharedPreferences「BOOKMARK_RESULT」の「BOOKMARK_KEY」に保存された問題IDのクイズを
 * quiz.xmlから取得し、テーマ・問題文・選択肢を表示して、解答の正誤を知らせる
 * 呼び出し元：QuizExpandableListActivity.java、QuizSearchListActivity.java、QuizBookmarkActivity.java
 */
public class QuizActivity extends Activity {

	public static final String XML_TAG_QUIZ = "quiz";
	public static final String XML_TAG_SEQ = "seq";
	public static final String XML_TAG_THEME = "theme";
	public static final String XML_TAG_ANSWER = "answer";
	public static final String XML_TAG_QUESTION = "question";
	public static final String XML_TAG_CHOICE = "choice";
	public static final String XML_TAG_ID = "id";

	// 書式タグ「【tag…《text》】」をtextだけにする
	private static final String TAG_REGEX = "【(b|u|i|sup|sub|br|font|img|a)(.*?)《(.*?)》】";

	private Quiz quiz;
	private RadioGroup mRadioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz);

		String seq = getSharedPreferences("BOOKMARK_RESULT", MODE_PRIVATE).getString("BOOKMARK_KEY", "");

		try {
			// Both parse failures only print the trace, which leaves quiz null so the check below
			// closes the screen.
			quiz = parse(seq);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// 該当する問題がない時は閉じる
		if (quiz == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.theme)).setText(quiz.getTheme());
		((TextView) findViewById(R.id.question)).setText(quiz.getText().replaceAll(TAG_REGEX, "$3"));

		// Markup is stripped only for display, e.g. 【b《宇都宮市》】 shows as 宇都宮市; the stored choice
		// keeps its markup for the answer check.
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		for (String choice : quiz.getChoice()) {
			RadioButton radio = new RadioButton(this);
			radio.setText(choice.replaceAll(TAG_REGEX, "$3"));
			mRadioGroup.addView(radio);
		}

		// 解答ボタン：選んだ選択肢がquizの解答と一致すれば正解
		findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, the ID lookup finds no view, indexOfChild gives -1 and the
				// answer counts as wrong. Otherwise the index points straight into getChoice,
				// because the buttons were added in list order.
				int checked = mRadioGroup.indexOfChild(findViewById(mRadioGroup.getCheckedRadioButtonId()));
				boolean result = checked != -1 && quiz.getChoice().get(checked).equals(quiz.getAnswer());

				Toast.makeText(QuizActivity.this, result ? R.string.ans_ok : R.string.ans_ng, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// quiz.xmlから問題IDがseqのクイズを取得する（見つからない時はnull）
	private Quiz parse(String seq) throws IOException, XmlPullParserException {

		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader reader = new InputStreamReader(getResources().getAssets().open("quiz.xml"));
		parser.setInput(reader);
		try {
			// Replaced at each <quiz> start, so question and choice tags fill the quiz opened most
			// recently.
			Quiz current = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase(XML_TAG_QUIZ)) {
						current = new Quiz();
						current.setSequence(parser.getAttributeValue(null, XML_TAG_SEQ));
						current.setTheme(parser.getAttributeValue(null, XML_TAG_THEME));
						current.setAnswer(parser.getAttributeValue(null, XML_TAG_ANSWER));
					} else if (name.equalsIgnoreCase(XML_TAG_QUESTION)) {
						current.setText(parser.nextText());
					} else if (name.equalsIgnoreCase(XML_TAG_CHOICE)) {
						// 選択肢のIDは1始まり
						int idx = Integer.parseInt(parser.getAttributeValue(null, XML_TAG_ID)) - 1;
						// Inserting at id - 1 needs each ID to be at most one past the count so
						// far: ids 1, 2, 3 build the list in order, but a first id of 2 asks for
						// index 1 on an empty list and add throws IndexOutOfBoundsException.
						current.addChoice(idx, parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(XML_TAG_QUIZ)
						&& current.getSequence().equals(seq)) {
					// Returning at the matching </quiz> stops the read early; the finally block
					// still closes the reader.
					return current;
				}
				eventType = parser.next();
			}
			return null;
		} finally {
			reader.close();
		}
	}
}
