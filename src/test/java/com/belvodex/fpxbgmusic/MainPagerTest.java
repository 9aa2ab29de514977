package com.belvodex.fpxbgmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.library.TitlePageIndicator;
import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the home screen as the launcher does, and prints what it shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class MainPagerTest {

	@Test
	public void startsWithThreeTitledPagesAndTheStreamingService() {
		Main_pager home = Robolectric.buildActivity(Main_pager.class).setup().get();
		TitlePageIndicator indicator = (TitlePageIndicator) home.findViewById(R.id.indicator);
		assertEquals(3, home.pager.getAdapter().getCount());
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < 3; i++) titles.append(i == 0 ? "" : " | ").append(indicator.getTitle(i));
		assertEquals("Search | All Songs | More", titles.toString());
		assertEquals(StreamingMediaPlaybackService.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());

		// A tap on the right third of the indicator turns to the next page.
		indicator.layout(0, 0, 300, 40);
		long now = SystemClock.uptimeMillis();
		indicator.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 290, 20, 0));
		assertEquals(1, home.pager.getCurrentItem());
		home.pager.setCurrentItem(0);

		System.out.println("Home screen: " + titles);
		print(home.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
