/*
 * Robolectric tests for the timed test screen, built from helpers that other test classes reuse.
 * open starts the screen as the top screen does, and load presses the intro dialog's start button
 * and waits for quiz.xml to be parsed. start then flushes the main looper so the first question
 * appears. The gap between load and start lets a test move mQuizNo to the question it needs before
 * anything is shown. Every opened activity is remembered so its countdown can be cancelled after
 * the test.
 */
package jp.co.belmevio.core4p_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizTestActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final List<QuizTestActivity> opened = new ArrayList<QuizTestActivity>();

	@After
	public void stopTimers() {
		for (QuizTestActivity a : opened) {
			// The timer is null while paused or after a time-out, so only running ones are
			// cancelled.
			if (a.timer != null) {
				a.timer.cancel();
			}
		}
	}

	void setting(String key, String value) {
		// The default preferences file is named after the package plus _preferences, so values
		// written here are the ones the settings screen stores.
		app.getSharedPreferences("jp.co.belmevio.core4p_2014_preferences", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText() {
		return ((TextView) dialog().findViewById(R.id.text)).getText().toString();
	}

	static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Opens the test as the top screen does; the intro dialog is showing. */
	QuizTestActivity open(int category) {
		Intent intent = new Intent(app, QuizTestActivity.class).putExtra("category_key", category);
		QuizTestActivity a = Robolectric.buildActivity(QuizTestActivity.class, intent).setup().get();
		opened.add(a);
		return a;
	}

	/** 開始する, then waits for quiz.xml to be parsed; the first question is not shown yet. */
	QuizTestActivity load(int category) throws InterruptedException {
		QuizTestActivity a = open(category);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs only the next queued task, so the parse thread can be joined without the main
		// looper going on to show the first question.
		shadowOf(Looper.getMainLooper()).runOneTask();
		a.thread.join();
		return a;
	}

	QuizTestActivity start(int category) throws InterruptedException {
		QuizTestActivity a = load(category);
		idle();
		return a;
	}

	/** Picks the right choice or a wrong one, then presses the answer button. */
	static void answer(QuizTestActivity a, boolean right) {
		Quiz quiz = a.getQuiz();
		int i = 0;
		// Stops at the first choice whose match with the answer equals right; e.g. right false
		// stops at the first wrong choice.
		while (quiz.getChoice().get(i).equals(quiz.getAnswer()) != right) {
			i++;
		}
		// The answer button stays disabled until a choice is checked.
		assertFalse(a.mAnswer.isEnabled());
		a.mRadio[i].performClick();
		assertTrue(a.mAnswer.isEnabled());
		a.mAnswer.performClick();
		idle();
	}

	@Test
	public void introNamesFormOrderCountAndTime() {
		open(0);
		assertEquals("多選択肢二連問形式からランダム順に40問出題されます。\nまた、各問題の解答時間は90秒です。", dialogText());
		setting("test_key", "8");
		// A time of 0 reads as 無制限 in the intro.
		setting("test_time", "0");
		open(1);
		assertEquals("順次解答四連問形式からランダム順に8問出題されます。\nまた、各問題の解答時間は無制限です。", dialogText());
	}

	@Test
	public void startShowsFirstQuestionOfTheFormAndRunsCountdown() throws Exception {
		for (int category = 0; category < 2; category++) {
			QuizTestActivity a = start(category);
			assertEquals(40, a.mQuizList.size());
			Quiz quiz = a.getQuiz();
			assertEquals(String.valueOf(category), quiz.getCategory());
			assertEquals("40問中1問目\n" + quiz.getDetailno(), a.mTextTitle.getText().toString());
			assertTrue(a.mTextQuestion.getText().toString().contains(quiz.getTheme()));
			assertEquals(quiz.getChoice().size(), a.mRadioGroup.getChildCount());
			assertFalse(a.progressDialog.isShowing());
		}
		QuizTestActivity a = opened.get(1);
		// Waits up to 100 rounds of 100 ms, ten seconds in all, for the second activity's
		// countdown to advance.
		for (int wait = 0; wait < 100 && a.progressBar.getProgress() == 0; wait++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(a.progressBar.getProgress() > 0);
	}

	@Test
	public void rightAnswerCountsAndAnswerViewMarksTheRightChoice() throws Exception {
		QuizTestActivity a = start(0);
		answer(a, true);
		assertEquals("正解", dialogText());
		assertEquals(1, a.ansOk);
		press(DialogInterface.BUTTON_POSITIVE);

		Quiz quiz = a.getQuiz();
		// A question marked in red swaps the marks: the right choice then gets ng_ans and the
		// others ok_ans, while only the right choice stays enabled either way.
		boolean swapped = quiz.getText().contains("color=\"red\"");
		for (int i = 0; i < a.mRadio.length; i++) {
			boolean right = quiz.getChoice().get(i).equals(quiz.getAnswer());
			ImageSpan mark = ((Spanned) a.mRadio[i].getText()).getSpans(0, 1, ImageSpan.class)[0];
			assertEquals(right != swapped ? "ok_ans" : "ng_ans", mark.getSource());
			assertEquals(right, a.mRadio[i].isEnabled());
		}
		// The button turns into 次の問題へ, and pressing it shows question 2.
		assertEquals("次の問題へ", a.mAnswer.getText().toString());
		a.mAnswer.performClick();
		assertEquals("40問中2問目\n" + a.getQuiz().getDetailno(), a.mTextTitle.getText().toString());
	}

	@Test
	public void redQuestionSwapsTheMarks() throws Exception {
		QuizTestActivity a = load(0);
		// Advanced before idling so that the first question shown is one marked red.
		while (!a.mQuizList.get(a.mQuizNo).getText().contains("color=\"red\"")) {
			a.mQuizNo++;
		}
		idle();
		// A wrong pick on a red question still counts as wrong and adds nothing to ansOk; only the
		// marks are swapped.
		answer(a, false);
		assertEquals("不正解", dialogText());
		assertEquals(0, a.ansOk);
		press(DialogInterface.BUTTON_POSITIVE);
		Quiz quiz = a.getQuiz();
		for (int i = 0; i < a.mRadio.length; i++) {
			ImageSpan mark = ((Spanned) a.mRadio[i].getText()).getSpans(0, 1, ImageSpan.class)[0];
			assertEquals(quiz.getChoice().get(i).equals(quiz.getAnswer()) ? "ng_ans" : "ok_ans", mark.getSource());
		}
	}

	@Test
	public void unansweredQuestionTimesOut() throws Exception {
		// A 3-second limit lets the countdown run out within the ten-second wait below.
		setting("test_time", "3");
		QuizTestActivity a = start(1);
		for (int wait = 0; wait < 100 && a.timer != null; wait++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("時間切れ", dialogText());
		assertNull(a.timer);
		// The time-out still writes a record for the question, starting with its sequence and a
		// semicolon.
		assertTrue(a.answerRecord.startsWith(a.getQuiz().getSequence() + ";"));
	}

	@Test
	public void backKeyAndMenuAskToStop() throws Exception {
		QuizTestActivity a = start(0);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Asking to stop pauses the countdown by dropping the timer; the positive button resumes
		// it with a new one.
		assertEquals("中止しますか。", dialogText());
		assertNull(a.timer);
		press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(a.timer);

		shadowOf(a).clickMenuItem(QuizTestActivity.CLOSE);
		assertEquals("中止しますか。", dialogText());
		assertNull(a.timer);
		// The negative button stops the test, finishing this screen and starting QuizTestActivity
		// again.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertEquals(QuizTestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lastQuestionShowsScoreAndStoresResult() throws Exception {
		// Two questions, one answered right and one wrong, give 1 of 2 and 50％.
		setting("test_key", "2");
		QuizTestActivity a = start(1);
		answer(a, true);
		press(DialogInterface.BUTTON_POSITIVE);
		a.mAnswer.performClick();
		answer(a, false);
		press(DialogInterface.BUTTON_POSITIVE);
		// After the last question the button reads 問題終了 instead of 次の問題へ.
		assertEquals("問題終了", a.mAnswer.getText().toString());
		a.mAnswer.performClick();
		assertEquals("2問中1問正解しました\n（正解率：50％）", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// The stored row holds the score line without its line break and the answer record;
		// deleting by its date removes exactly that row and leaves none.
		QuizDbTest db = new QuizDbTest(app);
		Cursor cursor = db.loadText();
		assertTrue(cursor.moveToFirst());
		assertEquals("2問中1問正解しました（正解率：50％）", cursor.getString(cursor.getColumnIndex(db.getPer())));
		assertEquals(a.answerRecord, cursor.getString(cursor.getColumnIndex(db.getText())));
		String date = cursor.getString(cursor.getColumnIndex(db.getDate()));
		cursor.close();
		assertEquals(1, db.deleteText(date));
		cursor = db.loadText();
		assertEquals(0, cursor.getCount());
		cursor.close();
		db.close();
	}

	@Test
	public void bookmarkButtonHandsTheQuestionToTheBookmarks() throws Exception {
		QuizTestActivity a = start(0);
		a.findViewById(R.id.bookmark).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QuizBookmarkActivity.class.getName(), next.getComponent().getClassName());
		Quiz quiz = a.getQuiz();
		// The extra joins sequence, theme and question with a full-width ＃, the form the bookmark
		// list reads back.
		assertEquals(quiz.getSequence() + "＃" + quiz.getTheme() + "＃" + quiz.getText(), next.getStringExtra("bookmark"));
	}

	@Test
	public void tappingAGalleryImageOpensTheZoomDialog() throws Exception {
		QuizTestActivity a = load(0);
		// Moves to the first question with an image before it is shown; that question's gallery
		// has one entry.
		while (a.mQuizList.get(a.mQuizNo).getDrawable().isEmpty()) {
			a.mQuizNo++;
		}
		idle();
		Gallery gallery = (Gallery) a.findViewById(R.id.examplegallery);
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		idle();
		QuizTouchImageView zoom = (QuizTouchImageView) shadowOf(dialog()).getView();
		assertNotNull(zoom.getDrawable());

		// Spreading two fingers tenfold zooms in no further than the 4x the dialog sets.
		float[] fit = new float[9];
		float[] zoomed = new float[9];
		// Read before any pinch, while the view still shows the fitted image.
		zoom.getImageMatrix().getValues(fit);
		zoom.onTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, 100));
		// The second finger's pointer index 1 is packed into the action with
		// ACTION_POINTER_INDEX_SHIFT.
		zoom.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
		zoom.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 300));
		// The fingers go from 200 to 600 and then 6000 pixels apart, thirty times the start, but
		// the clamp holds the zoom at 4, so the scale ratio against the fitted matrix is 4.
		zoom.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 3000));
		zoom.getImageMatrix().getValues(zoomed);
		assertEquals(4f, zoomed[Matrix.MSCALE_X] / fit[Matrix.MSCALE_X], 0.001f);
	}

	/**
	 * Builds an event whose finger pointers lie on the line y = 100, the first at 100 - spread and
	 * the rest at 100 + spread, so two fingers are 2 × spread apart around x = 100.
	 */
	private static MotionEvent pinch(int action, int fingers, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + (i == 0 ? -spread : spread);
			coords[i].y = 100;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
