/*
 * Groups Robolectric shadows whose empty bodies leave the framework's own TabHost, TabSpec,
 * ActivityGroup and TabActivity code running, plus one static stub for the SDK sandbox check.
 */
package jp.co.belmevio.core4p_2014;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric host configuration (named in robolectric.properties): pass-through shadows that
 * replace Robolectric's fake TabHost and TabActivity shadows, so that the real TabHost and
 * LocalActivityManager start each tab's activity.
 */
public class RealTabHostShadows {

	/**
	 * Extending ShadowViewGroup keeps Robolectric's general view-group handling while adding no
	 * TabHost-specific overrides.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Extends RealActivityGroup because TabActivity is an ActivityGroup subclass, so the shadow
	 * hierarchy mirrors the framework one.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** SDK 35's performLaunchActivity asks this of every embedded activity; none is a sandbox one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false for every intent sends each embedded activity down the ordinary
			// launch path.
			return false;
		}
	}
}
