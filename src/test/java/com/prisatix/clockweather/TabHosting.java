package com.prisatix.clockweather;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Host side of MainActivity's tabs under Robolectric: its own TabHost shadow keeps tabs in a list
 * and starts no tab activity, and the framework's LocalActivityManager needs a device's
 * ActivityThread. These shadows leave TabHost as written and run each tab's activity through
 * Robolectric (created once, resumed while its tab is shown), its window's content in the tab.
 */
public class TabHosting {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (current != null) {
				current.pause();
			}
			current = tabs.get(id);
			if (current == null) {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				current = Robolectric.buildActivity(c, intent).create().start().postCreate(null);
				tabs.put(id, current);
			}
			current.resume();
			return current.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
