/*
 * Robolectric tests for the tabbed list and search screens and for the QuizActivity they open. tab
 * switches the TabHost and returns the activity embedded in that tab. opened follows the intent
 * that a screen started and checks both the saved question ID and the question shown. search waits
 * for the search thread and flushes the main looper before the results are read.
 */
package jp.co.belmevio.core4p_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizTabActivityTest {

	private QuizTabActivity tabs = Robolectric.buildActivity(QuizTabActivity.class).setup().get();

	private Activity tab(int index) {
		tabs.getTabHost().setCurrentTab(index);
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Follows the started QuizActivity and checks it shows the quiz stored under BOOKMARK_KEY. */
	static QuizActivity opened(Activity from, String seq, String question) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), next.getComponent().getClassName());
		// QuizActivity reads the question ID from these preferences, not from the intent, so this
		// value decides what it shows.
		assertEquals(seq, from.getSharedPreferences("BOOKMARK_RESULT", Activity.MODE_PRIVATE).getString("BOOKMARK_KEY", null));
		QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, next).setup().get();
		assertEquals(question, ((TextView) quiz.findViewById(R.id.question)).getText().toString());
		return quiz;
	}

	private static ListView search(QuizSearchListActivity search) throws InterruptedException {
		// Results come from a worker thread and land through the main looper, so both the join and
		// the idle are needed.
		search.thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) search.findViewById(R.id.searchlist);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int position) {
		return (Map<String, String>) list.getItemAtPosition(position);
	}

	@Test
	public void categoryTabListsBothGroupsAndOpensTheTappedQuiz() {
		Activity list = tab(0);
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.ExpandableListView);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("多選択肢二連問形式", ((Map<?, ?>) adapter.getGroup(0)).get("ITEM"));
		assertEquals("順次解答四連問形式", ((Map<?, ?>) adapter.getGroup(1)).get("ITEM"));
		assertEquals(40, adapter.getChildrenCount(0));
		assertEquals(40, adapter.getChildrenCount(1));
		Map<?, ?> first = (Map<?, ?>) adapter.getChild(0, 0);
		assertEquals("北海道の県庁所在地はどこか。", first.get("SUBITEM"));
		assertEquals("都道府県・北海道", first.get("DETAIL"));

		// With group 0 collapsed, flat position 0 is its header, 1 is group 1's header and 2 is
		// group 1's first child, which getChild(1, 0) reads.
		lv.expandGroup(1);
		lv.performItemClick(null, 2, 0);
		Map<?, ?> tapped = (Map<?, ?>) adapter.getChild(1, 0);
		QuizActivity quiz = opened(list, (String) tapped.get("SEQ"), (String) tapped.get("SUBITEM"));
		assertEquals(tapped.get("DETAIL"), ((TextView) quiz.findViewById(R.id.theme)).getText().toString());
	}

	@Test
	public void quizScreenTellsWhetherTheChoiceIsRight() {
		tab(0);
		// The question ID is stored directly in the preferences a list tap would write, so
		// QuizActivity can be built without an intent.
		tabs.getSharedPreferences("BOOKMARK_RESULT", Activity.MODE_PRIVATE).edit().putString("BOOKMARK_KEY", "009").commit();
		QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
		RadioGroup group = (RadioGroup) quiz.findViewById(R.id.radio_group);
		assertEquals(5, group.getChildCount());
		// seq 009 (栃木県) marks its right choice up as 【b《宇都宮市》】; the screen shows it plain.
		int right = 0;
		while (!((TextView) group.getChildAt(right)).getText().toString().equals("宇都宮市")) {
			right++;
		}
		// Nothing is checked yet, so this first press must count as wrong.
		quiz.findViewById(R.id.answer).performClick();
		assertEquals("不正解", ShadowToast.getTextOfLatestToast());
		// (right + 1) % 5 is a different choice even at the end of the list: right 4 gives 0.
		group.getChildAt((right + 1) % 5).performClick();
		quiz.findViewById(R.id.answer).performClick();
		assertEquals("不正解", ShadowToast.getTextOfLatestToast());
		group.getChildAt(right).performClick();
		quiz.findViewById(R.id.answer).performClick();
		assertEquals("正解", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchTabListsMatchesFromKeyboardAndButtonAndSaysWhenNoneMatch() throws Exception {
		QuizSearchListActivity search = (QuizSearchListActivity) tab(1);
		EditText text = (EditText) search.findViewById(R.id.searchtext);
		text.setText("県庁所在地");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = search(search);
		// 20 questions mention 県庁所在地, and none of the listed texts may keep 【 markup.
		assertEquals(20, list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(row(list, i).get("QUESTION").contains("県庁所在地"));
			assertFalse(row(list, i).get("QUESTION").contains("【"));
		}

		text.setText("余り");
		search.findViewById(R.id.search).performClick();
		list = search(search);
		assertEquals(10, list.getCount());
		Map<String, String> tapped = row(list, 3);
		// Row 3 is read before the tap so its ID and text can be compared with the opened quiz.
		list.performItemClick(null, 3, 0);
		opened(search, tapped.get("SEQ"), tapped.get("QUESTION"));

		text.setText("火星");
		search.findViewById(R.id.search).performClick();
		list = search(search);
		assertEquals(0, list.getCount());
		// No match leaves the list empty and shows a dialog naming the search term.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("『火星』に一致する問題は見つかりませんでした。",
				((TextView) dialog.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void voiceButtonSearchesForTheRecognisedText() throws Exception {
		QuizSearchListActivity search = (QuizSearchListActivity) tab(1);
		search.findViewById(R.id.speech).performClick();
		// The embedded tab starts activities through its parent TabActivity, so the recognizer
		// request is read from tabs.
		Intent request = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("愛知県", "愛媛県")));
		shadowOf(search).receiveResult(request, Activity.RESULT_OK, data);
		// Only the first recognised candidate goes into the field, and its search finds 2
		// questions.
		assertEquals("愛知県", ((EditText) search.findViewById(R.id.searchtext)).getText().toString());
		assertEquals(2, search(search).getCount());
	}

	@Test
	public void eachTabsCloseMenuReturnsToTheTopScreen() {
		for (int i = 0; i < 2; i++) {
			// Rebuilt on each pass so the second tab is checked on a fresh screen, not on one
			// whose tab has already finished.
			tabs = Robolectric.buildActivity(QuizTabActivity.class).setup().get();
			Activity tab = tab(i);
			// Both tabs answer to the same CLOSE ID, taken from QuizExpandableListActivity.
			assertTrue(shadowOf(tab).clickMenuItem(QuizExpandableListActivity.CLOSE));
			assertEquals(QuizTopActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
			assertTrue(tab.isFinishing());
		}
	}
}
