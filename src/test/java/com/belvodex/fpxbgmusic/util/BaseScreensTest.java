package com.belvodex.fpxbgmusic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The util base screens that no app screen extends, each through a small subclass as a caller would write one. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

	static final int[] TABS = {android.R.id.button1, android.R.id.button2};

	/** Two tabs, each showing one child activity; the views are built in code. */
	public static class Tabs extends AbsActivityGroup {
		@Override
		public void setContentView(int layoutId) {
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			RadioGroup group = new RadioGroup(this);
			group.setId(R.id.activity_group_radioGroup);
			for (int id : TABS) {
				RadioButton tab = new RadioButton(this);
				tab.setId(id);
				group.addView(tab);
			}
			group.check(TABS[0]);
			LinearLayout container = new LinearLayout(this);
			container.setId(R.id.activity_group_container);
			root.addView(group);
			root.addView(container);
			setContentView(root);
		}
		protected int getLayoutId() { return 0; }
		protected int[] getTabIds() { return TABS; }
		protected int[] getTabIcons() { return new int[] {R.drawable.iconaudio, R.drawable.iconfolder}; }
		protected String[] getTabTitles() { return new String[] {"Songs", "Folders"}; }
		public Class[] getTabActivities() { return new Class[] {SongsTab.class, FoldersTab.class}; }
	}

	public static class SongsTab extends Activity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			TextView text = new TextView(this);
			text.setText("songs page");
			setContentView(text);
		}
	}

	public static class FoldersTab extends SongsTab {
	}

	/** A settings screen with no preferences of its own. */
	public static class Settings extends AbsSubPreferenceActivity {
	}

	@Test
	public void activityGroupShowsOneChildPerTabAndSwitchesOnATap() {
		for (Class type : new Class[] {SongsTab.class, FoldersTab.class}) {
			ActivityInfo info = new ActivityInfo();
			info.packageName = RuntimeEnvironment.getApplication().getPackageName();
			info.name = type.getName();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		}
		// LocalActivityManager launches through ActivityThread, which here has no system context and
		// a package manager that cannot name the SDK sandbox: give it both.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		final Object real = ReflectionHelpers.getField(pm, "mPM");
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
				new Class[] {IPackageManager.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						return method.getName().equals("getSdkSandboxPackageName") ? "none" : method.invoke(real, args);
					}
				}));
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
		RadioButton folders = (RadioButton) tabs.findViewById(TABS[1]);
		assertEquals("Folders", folders.getText().toString());
		assertShows(tabs, SongsTab.class);

		folders.performClick();
		assertShows(tabs, FoldersTab.class);
		tabs.findViewById(TABS[0]).performClick();
		assertShows(tabs, SongsTab.class);
		tabs.findViewById(TABS[0]).performClick();
		assertShows(tabs, SongsTab.class);
	}

	/** The tab's child activity is the one shown in the container. */
	static void assertShows(Tabs tabs, Class type) {
		Activity child = tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(type, child.getClass());
		ViewGroup container = (ViewGroup) tabs.findViewById(R.id.activity_group_container);
		assertEquals(1, container.getChildCount());
		assertEquals(child.getWindow().getDecorView(), container.getChildAt(0));
		// Robolectric's ActivityGroup shadow answers getCurrentActivity from a field of its own.
		shadowOf(tabs).setCurrentActivity(child);
	}

	@Test
	public void backAsksExitRatingOrMinimizeAndExitSavesSettingsAndStopsStreaming() {
		Settings settings = pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm exit", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Rating", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Minimize", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertFalse(settings.isFinishing());
		assertFalse(settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		tap(DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		assertEquals(1, AppUtils.playMode);
		assertEquals("0", settings.getSharedPreferences("setting", 0).getString("set_fliter_duration", null));
		assertTrue(new File(settings.getFilesDir(), "ms_list_item").exists());
		assertEquals(StreamingMediaPlaybackService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		settings = pressBack();
		tap(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Could not connect the Play", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		settings = pressBack();
		tap(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(settings.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	static Settings pressBack() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return settings;
	}

	static void tap(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
