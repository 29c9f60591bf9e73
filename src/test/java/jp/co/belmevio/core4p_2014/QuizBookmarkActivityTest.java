/*
 * Robolectric tests for the bookmark list. A bookmark arrives through an intent that makes the
 * list activity finish at once, and a bare launch afterwards lists it. Tapping a row opens a
 * QuizQuickAction popup whose three entries open the quiz, delete the bookmark or just close the
 * popup. Robolectric resets app data between tests, so each test starts with no bookmarks and one
 * handoff gives exactly one row.
 */
package jp.co.belmevio.core4p_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizBookmarkActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void bookmark(Intent intent) {
		// A launch carrying a bookmark must finish immediately; the row only shows once the list
		// is opened again.
		assertTrue(Robolectric.buildActivity(QuizBookmarkActivity.class, intent).setup().get().isFinishing());
	}

	/** The list as the top screen's bookmark button opens it. */
	private static QuizBookmarkActivity list() {
		QuizBookmarkActivity list = Robolectric.buildActivity(QuizBookmarkActivity.class).setup().get();
		// Idling the main looper lets anything the list posted during setup run before its rows
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Taps the first row; the popup shows its three items. */
	private PopupWindow tapFirstRow(QuizBookmarkActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		String[] titles = { "開く", "削除", "戻る" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) items.getChildAt(i)).getText().toString());
			// Index 1 of the compound drawables is the top one, where QuizQuickAction puts each
			// icon.
			assertNotNull(((TextView) items.getChildAt(i)).getCompoundDrawables()[1]);
		}
		return popup;
	}

	private static void press(PopupWindow popup, int item) {
		((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
		// The popup closes before the listener runs, so it is hidden whatever the entry does.
		assertFalse(popup.isShowing());
	}

	@Test
	public void questionBookmarkedInTheTestIsListed() throws Exception {
		// This instance is created by hand, so JUnit never runs its @After, and stopTimers is
		// called explicitly below.
		QuizTestActivityTest test = new QuizTestActivityTest();
		QuizTestActivity a = test.load(1);
		// Moving mQuizNo before the main looper is idled makes the first question shown one
		// without 【 markup, which the equality check on the row's question text relies on.
		while (a.mQuizList.get(a.mQuizNo).getText().contains("【")) {
			a.mQuizNo++;
		}
		QuizTestActivityTest.idle();
		a.findViewById(R.id.bookmark).performClick();
		test.stopTimers();
		bookmark(shadowOf(a).getNextStartedActivity());

		ListView lv = (ListView) list().findViewById(R.id.list);
		assertEquals(1, lv.getCount());
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) lv.getItemAtPosition(0);
		Quiz quiz = a.getQuiz();
		assertEquals(quiz.getSequence(), row.get("seq"));
		assertEquals(quiz.getText(), row.get("question"));
		// The row keeps the theme under the key detaleno.
		assertEquals(quiz.getTheme(), row.get("detaleno"));
	}

	@Test
	public void popupOpensTheQuizOrJustCloses() {
		bookmark(new Intent(app, QuizBookmarkActivity.class).putExtra("bookmark", "009＃都道府県・栃木県＃栃木県の県庁所在地はどこか。"));
		QuizBookmarkActivity list = list();
		// Entry 2 closes only the popup; the list stays open.
		press(tapFirstRow(list), 2);
		assertFalse(list.isFinishing());

		press(tapFirstRow(list), 0);
		assertTrue(list.isFinishing());
		QuizTabActivityTest.opened(list, "009", "栃木県の県庁所在地はどこか。");
	}

	@Test
	public void deleteRemovesTheBookmarkAndTheEmptyListSaysSo() {
		bookmark(new Intent(app, QuizBookmarkActivity.class).putExtra("bookmark", "002＃都道府県・北海道＃北海道はどの地方に属するか。"));
		QuizBookmarkActivity list = list();
		press(tapFirstRow(list), 1);
		assertEquals("ブックマークを削除しました。", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());

		Intent again = shadowOf(list).getNextStartedActivity();
		assertEquals(QuizBookmarkActivity.class.getName(), again.getComponent().getClassName());
		Activity empty = Robolectric.buildActivity(QuizBookmarkActivity.class, again).setup().get();
		ViewGroup content = (ViewGroup) empty.findViewById(android.R.id.content);
		assertEquals("ブックマークはありません。", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void closeMenuLeavesTheList() {
		QuizBookmarkActivity list = list();
		assertTrue(shadowOf(list).clickMenuItem(QuizBookmarkActivity.CLOSE));
		assertTrue(list.isFinishing());
	}
}
