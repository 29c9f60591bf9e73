/*
 * Checks, under Robolectric, that the app's launch intent opens QuizTopActivity and that each of
 * its five buttons starts the expected screen, which must then set up without finishing.
 */
package jp.co.belmevio.core4p_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizTopActivityTest {

	@Test
	public void launcherOpensTopScreenAndItsButtonsReachEachScreen() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(QuizTopActivity.class.getName(), launcher.getComponent().getClassName());
		QuizTopActivity top = Robolectric.buildActivity(QuizTopActivity.class, launcher).setup().get();

		// buttons and screens are parallel arrays: entry i of one pairs with entry i of the other,
		// so both must keep the same length and order.
		int[] buttons = { R.id.test_button1, R.id.test_button2, R.id.list_button, R.id.bookmark_button, R.id.setting_button };
		Class<?>[] screens = { QuizTestActivity.class, QuizTestActivity.class, QuizTabActivity.class,
				QuizBookmarkActivity.class, QuizPreActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			top.findViewById(buttons[i]).performClick();
			// Each click's started intent is read straight after that click, so every check sees
			// the intent of the current button.
			Intent next = shadowOf(top).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the two test buttons carry category_key, set to their index: test_button1 sends
			// 0 and test_button2 sends 1, while -1 shows the extra is missing.
			if (i < 2) {
				assertEquals(i, next.getIntExtra("category_key", -1));
			}
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
			// A screen that finishes itself during setup fails the test here.
			assertFalse(screen.isFinishing());
		}
	}
}
