/*
 * Builds the home activity under Robolectric to check its pager, page titles and first started
 * service, then runs a real search against a local WebServer and prints what the screen shows. The
 * first test sets the activity up and reads three titles from the TitlePageIndicator. It then
 * simulates a tap on the indicator and dumps all visible text through print. The second test fills
 * or picks a song folder, starts the server and types a keyword on the first pager page. It pumps
 * the main looper until the progress dialog closes, then reads each list row through text.
 */
package com.belvodex.fpxbgmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.library.TitlePageIndicator;
import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SilentMp3;
import standin.WebServer;

/** Starts the home screen as the launcher does, and prints what it shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class MainPagerTest {

	@Test
	public void startsWithThreeTitledPagesAndTheStreamingService() {
		// setup runs create, start and resume, so the pager, the indicator and the service start
		// all exist before the checks.
		Main_pager home = Robolectric.buildActivity(Main_pager.class).setup().get();
		TitlePageIndicator indicator = (TitlePageIndicator) home.findViewById(R.id.indicator);
		assertEquals(3, home.pager.getAdapter().getCount());
		StringBuilder titles = new StringBuilder();
		// Joins the three titles with " | " so that one string comparison checks both their order
		// and their text; index 0 gets no separator.
		for (int i = 0; i < 3; i++) titles.append(i == 0 ? "" : " | ").append(indicator.getTitle(i));
		assertEquals("Search | All Songs | More", titles.toString());
		// getNextStartedService returns the earliest recorded start not yet taken, so this checks
		// the first service the activity started.
		assertEquals(StreamingMediaPlaybackService.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());

		// A tap on the right third of the indicator turns to the next page.
		indicator.layout(0, 0, 300, 40);
		// Down time and event time are the same instant; x=290 falls inside the 300-pixel width
		// laid out above, and y=20 is halfway down its 40-pixel height.
		long now = SystemClock.uptimeMillis();
		indicator.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 290, 20, 0));
		assertEquals(1, home.pager.getCurrentItem());
		// Returns to page 0 before the view tree is printed.
		home.pager.setCurrentItem(0);

		System.out.println("Home screen: " + titles);
		// Starting at the decor view walks the whole window, not just the content layout.
		print(home.getWindow().getDecorView(), "  ");
	}

	/**
	 * Runs the stand-in web server on the folder -Dstandin.folder names (else on two silent songs made
	 * here), searches -Dstandin.keyword (else "quiet") on the Search page and prints the rows; on its
	 * own songs and keyword it checks them.
	 */
	@Test
	public void searchesTheStandInWebServer() throws Exception {
		File folder = new File(System.getProperty("standin.folder", ""));
		String keyword = System.getProperty("standin.keyword", "quiet");
		// own is true only when no usable folder was given and the keyword is the default, the one
		// case whose rows are known in advance.
		boolean own = !folder.isDirectory() && keyword.equals("quiet");
		if (!folder.isDirectory()) {
			folder = Files.createTempDirectory("songs").toFile();
			// Both songs carry artist "Quiet Band" and album "Calm", the values the expected rows
			// check; they are 30 and 20 seconds long.
			SilentMp3.write(folder, "night.mp3", "Silent Night", "Quiet Band", "Calm", 30);
			SilentMp3.write(folder, "still.mp3", "Still", "Quiet Band", "Calm", 20);
		}
		WebServer server = new WebServer(folder);
		// start returns the port, which is printed after the loopback address.
		System.out.println("Stand-in web server on 127.0.0.1:" + server.start() + " for " + folder);
		server.useAsProxy();
		// The finally block stops the server even when a step or an assertion fails.
		try {
			Main_pager home = Robolectric.buildActivity(Main_pager.class).setup().get();
			// A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>",
			// so position 0 gives the Search page's view.
			View page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
			((EditText) page.findViewById(R.id.search_edit2)).setText(keyword);
			page.findViewById(R.id.btn_search1).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// Each round idles the main looper so that results posted from the background reach
			// the UI, then sleeps 10 ms; after 20 seconds it gives up without failing here.
			for (long end = System.currentTimeMillis() + 20000; progress.isShowing() && System.currentTimeMillis() < end; Thread.sleep(10))
				shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Search \"" + keyword + "\":");
			ListAdapter rows = ((ListView) page.findViewById(R.id.list)).getAdapter();
			StringBuilder shown = new StringBuilder();
			// Stops one short of getCount, so the adapter's last item is never printed; a null
			// adapter prints nothing.
			for (int i = 0; rows != null && i < rows.getCount() - 1; i++) {
				View row = rows.getView(i, null, null);
				shown.append("  " + text(row, R.id.Num) + " " + text(row, R.id.Song) + " | " + text(row, R.id.Artist)
						+ " | " + text(row, R.id.Album) + "\n");
			}
			System.out.print(shown);
			if (own)
				assertEquals("  1. Silent Night | Quiet Band | Calm\n  2. Still | Quiet Band | Calm\n", shown.toString());
		} finally {
			server.stop();
		}
	}

	/**
	 * Reads the text of one child view of a row by its id.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Walks depth first and prints every non-empty TextView; a view that is not VISIBLE is skipped
	 * together with all of its children. The indent is passed down unchanged, so the output stays
	 * flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
