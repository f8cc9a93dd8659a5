/*
 * Robolectric tests for the launch screen's two buttons, the help text, the tab host with its
 * three tabs and ad banner, and BookScrollView's check for having scrolled to the bottom. Each
 * launch test builds a fresh activity and inspects the intent it starts, without starting the
 * target. The scroll test inflates the reader layout on its own and lays it out at a fixed size,
 * so it needs no reader activity.
 */
package com.RenraTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void mountCard() {
		// Mounted storage is set before each test, and the tabs test then expects that no dialog
		// was shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private Intent clickAndGetStarted(int buttonId) {
		// A new launch activity for each call means each button is clicked on a screen that has
		// not already started something.
		Activity activity = Robolectric.setupActivity(InitHRReaderActivity.class);
		activity.findViewById(buttonId).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchScreenOpensTabsAndHelp() {
		assertEquals(MyReaderActivity.class.getName(),
				clickAndGetStarted(R.id.start_read).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(),
				clickAndGetStarted(R.id.read_help).getComponent().getClassName());
	}

	@Test
	public void helpScreenShowsHelpText() {
		Activity help = Robolectric.setupActivity(HelpActivity.class);
		TextView text = (TextView) help.findViewById(R.id.help_text);
		assertEquals(help.getString(R.string.help_content), text.getText().toString());
	}

	private Intent tabIntent(TabHost host, String tag) {
		// Reads the intent a tab was given as content without starting that tab.
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	@Test
	public void tabsOpenOnLocalBooksWithAdBanner() {
		MyReaderActivity tabs = Robolectric.setupActivity(MyReaderActivity.class);
		TabHost host = tabs.getTabHost();
		assertEquals("com.android.local_file", tabIntent(host, tabs.getString(R.string.local_file)).getAction());
		// The local and collection tabs are told apart only by intent action, while the online tab
		// names WebDownload by class.
		assertEquals("com.android.frequent_file", tabIntent(host, tabs.getString(R.string.collection)).getAction());
		assertEquals(WebDownload.class.getName(),
				tabIntent(host, tabs.getString(R.string.online_reading)).getComponent().getClassName());
		assertEquals(tabs.getString(R.string.local_file), host.getCurrentTabTag());
		boolean hasAd = false;
		for (int i = 0; i < host.getChildCount(); i++) {
			// The banner is looked for among the TabHost's direct children.
			hasAd |= host.getChildAt(i) instanceof AdView;
		}
		assertTrue(hasAd);
		// Because storage is mounted, opening the tabs must not show a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void bookScrollViewKnowsWhenScrolledToBottom() {
		Activity activity = Robolectric.setupActivity(HelpActivity.class);
		// The help activity only supplies a context for inflating the reader layout.
		View root = activity.getLayoutInflater().inflate(R.layout.ebook_activity, null);
		BookScrollView scroll = (BookScrollView) root.findViewById(R.id.read_book_sroll);
		StringBuilder text = new StringBuilder();
		// 200 lines are much taller than the 400-pixel view, so there is content to scroll.
		for (int i = 0; i < 200; i++) {
			text.append("line ").append(i).append('\n');
		}
		((TextView) root.findViewById(R.id.show_ebook)).setText(text);
		// An exact 320 by 400 measure and layout give the scroll view a real range without
		// attaching it to a window.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 400);
		assertFalse(scroll.isScrollToBottom());
		// Scrolling by the whole vertical range is enough to reach the bottom.
		scroll.scrollTo(0, scroll.getTotalVerticalScrollRange());
		assertTrue(scroll.isScrollToBottom());
	}
}
