/*
 * Drives the settings screen through its list dialogs and checks both the summaries it shows and
 * their effect on a started test. choose opens a preference's dialog, picks an entry by index and
 * flushes the main looper, so the returned preference's summary is already updated. The second
 * test reuses QuizTestActivityTest's helpers to start real tests with the changed values.
 */
package jp.co.belmevio.core4p_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizPreActivityTest {

	/**
	 * Built per test instance, so each test starts from the screen with its default values.
	 */
	private final QuizPreActivity pre = Robolectric.buildActivity(QuizPreActivity.class).setup().get();

	/** Taps the setting and picks the entry at index in its list dialog, as the user does. */
	private Preference choose(String key, int index) {
		Preference preference = pre.findPreference(key);
		preference.performClick(pre.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, index, 0);
		// ListPreference posts the dialog's dismissal to its window, which the host does not run.
		dialog.dismiss();
		QuizTestActivityTest.idle();
		return preference;
	}

	private String summary(String key) {
		return pre.findPreference(key).getSummary().toString();
	}

	@Test
	public void eachListShowsItsLabelAndTheNewOneAfterAChange() {
		// The defaults are the fifth entry for count and time, the middle one for list_key and the
		// fourth for list_key_space.
		assertEquals("『40問』が設定されています。", summary("test_key"));
		assertEquals("『90秒』が設定されています。", summary("test_time"));
		assertEquals("『中』が設定されています。", summary("list_key"));
		assertEquals("『小』が設定されています。", summary("list_key_space"));

		String[] keys = { "test_key", "test_time", "list_key", "list_key_space" };
		String[][] labels = { { "8問", "16問", "24問", "32問", "40問" }, { "無制限", "60秒", "70秒", "80秒", "90秒" },
				{ "最大", "大", "中", "小", "最小" }, { "最大", "大", "中", "小", "最小" } };
		for (int k = 0; k < keys.length; k++) {
			for (int i = 0; i < 5; i++) {
				assertEquals("『" + labels[k][i] + "』が設定されています。", choose(keys[k], i).getSummary());
			}
		}
		assertTrue(shadowOf(pre).clickMenuItem(QuizPreActivity.CLOSE));
		assertTrue(pre.isFinishing());
	}

	@Test
	public void changedSettingsReachTheTest() throws Exception {
		// Picking index 0 or 1 gives 8問, 60秒 and 最大 for both list settings, which the assertions
		// below check as count, time, text size and line spacing.
		choose("test_key", 0);
		choose("test_time", 1);
		choose("list_key", 0);
		choose("list_key_space", 0);
		QuizTestActivityTest test = new QuizTestActivityTest();
		// Started before the checkbox is tapped, so this run serves as the reference for each
		// question's choice order.
		QuizTestActivity plain = test.start(0);
		Map<String, List<String>> order = new HashMap<String, List<String>>();
		for (Quiz quiz : plain.mQuizList) {
			order.put(quiz.getSequence(), quiz.getChoice());
		}

		pre.findPreference("checkbox_key2").performClick(pre.getPreferenceScreen());
		test.open(0);
		assertEquals("多選択肢二連問形式からランダム順に8問出題されます。\nまた、各問題の解答時間は60秒です。", QuizTestActivityTest.dialogText());
		QuizTestActivity a = test.start(0);
		assertEquals("8問中1問目\n" + a.getQuiz().getDetailno(), a.mTextTitle.getText().toString());
		// 600 for a 60-second limit means ten steps per second.
		assertEquals(600, a.progressBar.getMax());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, pre.getResources().getDisplayMetrics()),
				a.mTextQuestion.getTextSize(), 0.01f);
		assertEquals(1.4f, a.mTextQuestion.getLineSpacingMultiplier(), 0.001f);
		boolean shuffled = false;
		for (Quiz quiz : a.mQuizList) {
			List<String> plainOrder = order.get(quiz.getSequence());
			assertTrue(quiz.getChoice().containsAll(plainOrder));
			// Every question must keep its choices, and at least one must show them in a different
			// order once checkbox_key2 is on.
			shuffled |= !quiz.getChoice().equals(plainOrder);
		}
		assertTrue(shuffled);
		assertFalse(plain.randomKey2);
		test.stopTimers();
	}
}
