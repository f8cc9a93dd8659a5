/*
 * Robolectric tests for reading: the built-in books listed on first run and after a database
 * upgrade, the read tab, the first page with its footer and clock, page turns by tapping, the page
 * kept across lifecycle changes and reopening, the night and day menu, and a book whose file is
 * missing. Page position is read as the page factory's byte offset, and drawn text comes from the
 * shadow of the reader's page canvas, so tests compare numbers and strings instead of pixels.
 */
package com.RenraTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Before
	public void setUp() {
		Books.reset();
	}

	private static int pageBegin(ReadEBookActivity reader) {
		// m_mbBufBegin is the byte offset where the shown page starts, so a larger value means a
		// later page.
		return ((BookPageFactory) Books.field(reader, "pagefactory")).m_mbBufBegin;
	}

	private static List<String> drawnText(ReadEBookActivity reader) {
		// The shadow canvas records every drawText in order, and the history keeps growing with
		// each redraw, so its size counts redraws.
		ShadowCanvas canvas = shadowOf((Canvas) Books.field(reader, "mCurPageCanvas"));
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void firstRunListsTheBuiltInBooks() throws Exception {
		ListView list = Books.openLocal().getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("宫锁心玉1.txt", Books.rowText(list, 0, R.id.bookName));
		// The built-in books are small enough that their size prints as 0.0M.
		assertEquals("大小： 0.0M", Books.rowText(list, 0, R.id.bookExt));
		assertEquals("路径：gong2.txt", Books.rowText(list, 1, R.id.bookPath));
		// an update that raises the schema version starts the table afresh
		Constructor<?> make = Class.forName("com.RenraTec.MyReaderDatabases$DatabaseHelper")
				.getDeclaredConstructor(Context.class);
		make.setAccessible(true);
		SQLiteOpenHelper helper = (SQLiteOpenHelper) make.newInstance(list.getContext());
		// Upgrading from version 1 to 2 on a live database must still leave the two built-in books
		// once the list is rebuilt.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();
		Books.reset();
		assertEquals(2, Books.openLocal().getListView().getAdapter().getCount());
	}

	@Test
	public void booksReadTabListsOnlyOpenedBooks() {
		Books.openBook(Books.openLocal(), 1);
		ListView read = Books.openList("com.android.frequent_file").getListView();
		// Opening only row 1 puts just that book in the read tab.
		assertEquals(1, read.getAdapter().getCount());
		assertEquals("宫锁心玉2.txt", Books.rowText(read, 0, R.id.bookName));
	}

	@Test
	public void readerOpensOnFirstPageWithFooter() throws InterruptedException {
		ActivityController<ReadEBookActivity> controller = Books.startBook(Books.openLocal(), 0);
		ReadEBookActivity reader = controller.get();
		// The clock part of the footer is drawn only after showMinute has been set, so the test
		// waits for it.
		Books.idleUntil(() -> ReadEBookActivity.showMinute != null);
		List<String> texts = drawnText(reader);
		assertEquals(0, pageBegin(reader));
		assertTrue(texts.contains("宫锁心玉（上）"));
		// At offset 0 the footer reads 0 * 100 / length, which %.1f prints as 0.0%.
		assertTrue(texts.contains("0.0%"));
		assertTrue(texts.contains("宫锁心玉1.txt"));
		assertTrue(texts.contains(ReadEBookActivity.Hour + ":" + ReadEBookActivity.showMinute));
		// the clock stops redrawing while the reader is paused and starts again on resume
		controller.pause();
		// The short wait lets any redraw already queued finish before the count is taken.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		int drawn = drawnText(reader).size();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		// More than a second while paused adds no drawn text.
		assertEquals(drawn, drawnText(reader).size());
		controller.resume();
		int resumed = drawnText(reader).size();
		Books.idleUntil(() -> drawnText(reader).size() != resumed);
		// After resume the clock draws again, so the text history grows.
		assertTrue(drawnText(reader).size() > resumed);
	}

	@Test
	public void tapsTurnForwardAndBackButNotPastEitherEnd() {
		ReadEBookActivity reader = Books.openBook(Books.openLocal(), 0);
		PageWidget page = (PageWidget) Books.field(reader, "mPageWidget");
		// x = 20 is in the left half, which turns back, and on the first page that leaves the
		// offset at 0.
		Books.tap(page, 20);
		assertEquals(0, pageBegin(reader));
		// x = 300 is in the right half, which turns forward.
		Books.tap(page, 300);
		int second = pageBegin(reader);
		assertTrue(second > 0);
		Books.tap(page, 300);
		Books.tap(page, 20);
		// One page forward and one back returns to the second page's exact offset.
		assertEquals(second, pageBegin(reader));
		int last = -1;
		// Taps forward until the offset stops changing, at most 50 times, and the final tap on the
		// last page must leave it where it was.
		for (int i = 0; i < 50 && last != pageBegin(reader); i++) {
			last = pageBegin(reader);
			Books.tap(page, 300);
		}
		assertEquals(last, pageBegin(reader));
		assertTrue(last > second);
	}

	@Test
	public void reopenedBookReturnsToThePageLeft() {
		LocalFileListActivity list = Books.openLocal();
		ActivityController<ReadEBookActivity> first = Books.startBook(list, 0);
		PageWidget page = (PageWidget) Books.field(first.get(), "mPageWidget");
		Books.tap(page, 300);
		Books.tap(page, 300);
		int left = pageBegin(first.get());
		assertTrue(left > 0);
		first.pause().resume();
		assertEquals(left, pageBegin(first.get()));
		first.pause().stop().restart().start().resume();
		// A stop and restart keep the page, just as a pause and resume do.
		assertEquals(left, pageBegin(first.get()));
		first.pause().stop().destroy();
		ActivityController<ReadEBookActivity> again = Books.startBook(list, 0);
		// A new reader for the same row opens on the page left behind.
		assertEquals(left, pageBegin(again.get()));
		Books.tap((PageWidget) Books.field(again.get(), "mPageWidget"), 10);
		int back = pageBegin(again.get());
		// Turning back is saved as well, and the next open starts there.
		assertTrue(back < left);
		again.pause().resume();
		assertEquals(back, pageBegin(again.get()));
		again.pause().stop().destroy();
		assertEquals(back, pageBegin(Books.openBook(list, 0)));
	}

	@Test
	public void menuSwitchesNightAndDayAndGoesBack() {
		LocalFileListActivity list = Books.openLocal();
		ActivityController<ReadEBookActivity> night = Books.startBook(list, 0);
		RoboMenu menu = new RoboMenu(night.get());
		night.get().onPrepareOptionsMenu(menu);
		// In day mode the menu offers night (item 1) and not day (item 2).
		assertNull(menu.findItem(2));
		shadowOf(night.get()).clickMenuItem(1);
		// Night sets the background to 0xff333333, where red, green and blue add to 0x33 * 3 =
		// 153, at most 382, so the page text turns light gray.
		assertEquals(0xff333333, ReadEBookActivity.m_backColor);
		night.pause().resume();
		assertEquals(0xff333333, ReadEBookActivity.m_backColor);
		night.get().onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(1));
		// In night mode the menu swaps to offering day.
		assertNotNull(menu.findItem(2));
		night.pause().stop().destroy();
		ReadEBookActivity reader = Books.openBook(list, 0);
		// The night colour is static, so a new reader keeps it.
		assertEquals(0xff333333, ReadEBookActivity.m_backColor);
		shadowOf(reader).clickMenuItem(2);
		// Day restores 0xffcae1ff, where the sum 202 + 225 + 255 = 682 is over 382, so the text is
		// drawn black.
		assertEquals(0xffcae1ff, ReadEBookActivity.m_backColor);
		shadowOf(reader).clickMenuItem(0);
		// Item 0 closes the reader.
		assertTrue(reader.isFinishing());
	}

	@Test
	public void bookWhoseFileIsGoneShowsNoEbook() {
		LocalFileListActivity list = Books.openLocal();
		// A row pointing to a path with no file becomes row 2 after the built-in books once the
		// list is reopened.
		new MyReaderDatabases(list).insertData("txt", "/gone/lost.txt", 10, "lost.txt");
		list = Books.openLocal();
		Books.openBook(list, 2);
		// Opening that row shows the no_ebook toast.
		assertEquals(list.getString(R.string.no_ebook), ShadowToast.getTextOfLatestToast());
	}
}
