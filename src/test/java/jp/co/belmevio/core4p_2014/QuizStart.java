/*
 * Launches the activity the manifest names as the launcher entry, then prints its title, its class
 * name and every visible text, marking buttons. print walks the view tree depth first from the
 * decor view, so texts come out in layout order. Button extends TextView, so buttons pass the
 * first check and get the prefix.
 */
package jp.co.belmevio.core4p_2014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric (the Android host here), and prints
 * what its first screen shows. Run: mvn -q test-compile exec:java -Dexec.args=jp.co.belmevio.core4p_2014.QuizStart
 */
@RunWith(RobolectricTestRunner.class)
public class QuizStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String name = launcher.getComponent().getClassName();
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("[" + activity.getTitle() + "] " + name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown also requires every ancestor to be visible, so text inside hidden containers is
		// left out.
		if (view instanceof TextView && view.isShown()) {
			System.out.println((view instanceof android.widget.Button ? "  [ボタン] " : "  ") + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
