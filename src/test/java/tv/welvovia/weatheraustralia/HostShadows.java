/*
 * Robolectric shadows that let the tab screen run its child activities. LocalActivities replaces
 * LocalActivityManager. Its startActivity builds each tab's activity once per id, wires it to the
 * TabActivity as its parent, and drives it through create, start, postCreate and resume. It also
 * records the current id, which getActivity and getCurrentActivity answer from. The empty shadows
 * leave TabActivity, ActivityGroup, TabHost and TabSpec to their real code. WidgetManager turns a
 * provider-wide update into an update of each bound widget id.
 */
package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The two gaps of the host that Robolectric leaves when it stands in for the phone: it never
 * creates a tab's child activity, and its AppWidgetManager drops updates addressed to a provider.
 */
public class HostShadows {

	/** Builds each tab's activity as the phone would, embedded in the TabActivity. */
	@Implements(LocalActivityManager.class)
	public static class LocalActivities {
		/**
		 * The TabActivity handed to the constructor. Its class loader finds the tab classes, and
		 * its window becomes each child's container.
		 */
		private Activity parent;
		/**
		 * Children keyed by tab id; LinkedHashMap keeps them in the order in which they were first
		 * started.
		 */
		private final Map<String, Activity> children = new LinkedHashMap<String, Activity>();
		/**
		 * Null until the first startActivity, so getCurrentActivity returns null before any tab
		 * has been shown.
		 */
		private String currentId;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity child = children.get(id);
			// A second start with the same id reuses the existing child, so switching back to a
			// tab keeps its activity rather than building a new one.
			if (child == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) parent.getClassLoader()
						.loadClass(intent.getComponent().getClassName());
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
				child = controller.get();
				// mParent and mEmbeddedID are set before create, so getParent and the embedded id
				// already hold while the child's onCreate runs.
				ReflectionHelpers.setField(Activity.class, child, "mParent", parent);
				ReflectionHelpers.setField(Activity.class, child, "mEmbeddedID", id);
				Shadows.shadowOf(child).setParent(parent);
				child.getWindow().setContainer(parent.getWindow());
				children.put(id, child);
				// The child is resumed only here, at first start. Because the dispatch methods
				// below do nothing, later tab switches never pause or resume a child.
				controller.create().start().postCreate(null).resume();
			}
			currentId = id;
			return child.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return children.get(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		/**
		 * The group's lifecycle dispatches are no-ops, so children keep running through the
		 * parent's pause and stop. saveInstanceState returns null, so no tab state is saved.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
		}
	}

	/** Empty shadows: the real TabActivity, ActivityGroup, TabHost and TabSpec run. */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** Hands an update for a provider on to every widget id bound to it, as the phone does. */
	@Implements(AppWidgetManager.class)
	public static class WidgetManager extends ShadowAppWidgetManager {
		/**
		 * The provider form is turned into the id-array form through getAppWidgetIds, so the views
		 * reach every widget id bound to that provider.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
