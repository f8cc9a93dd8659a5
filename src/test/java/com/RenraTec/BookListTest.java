/*
 * Robolectric tests for managing the local book list: adding scanned .txt files, the delete
 * screen, and the long-press remove, delete and rename options. setUp puts two text files in the
 * storage folder, one of them in a subfolder with an upper-case extension, along with an image
 * that the scan has to skip. The helpers press menu items and dialog buttons, then close each
 * screen in the platform's order so that the list reloads before its rows are counted.
 */
package com.RenraTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {
	private File folder;

	@Before
	public void setUp() throws IOException {
		// Statics set by earlier tests would otherwise change what the list and reader do here.
		Books.reset();
		folder = new File(Environment.getExternalStorageDirectory(), "dianzixiaoshuo");
		// The add screen lists two rows (a.txt and sub/b.TXT), which shows the scan goes into
		// subfolders, matches the extension in any case and leaves out cover.jpg.
		new File(folder, "sub").mkdirs();
		write(new File(folder, "a.txt"));
		write(new File(folder, "sub/b.TXT"));
		write(new File(folder, "cover.jpg"));
	}

	private static void write(File file) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write("第一行\n第二行\n");
		writer.close();
	}

	private static void idle() {
		// Dialog results and list reloads are posted to the main looper, so nothing can be checked
		// until it has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog longPress(LocalFileListActivity list, int position, int item) {
		ListView view = list.getListView();
		view.getChildAt(position).performLongClick();
		// Option items used by the tests: 0 removes the book from the list only, 1 removes it
		// along with its file, 2 opens the rename dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		// The dialog returned is the one the chosen option opened, either a confirmation or the
		// rename box.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the add (menu item 0) or delete (1) screen, and waits for the add screen's scan. */
	private static ActivityController<?> openScreen(LocalFileListActivity list, int menuItem)
			throws InterruptedException {
		shadowOf(list).clickMenuItem(menuItem);
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<?> screen = menuItem == 0
				? Robolectric.buildActivity(AddEbookListActivity.class, intent).setup()
				: Robolectric.buildActivity(DeleteEbookListActivity.class, intent).setup();
		ListView rows = ((android.app.ListActivity) screen.get()).getListView();
		// The wait is capped at five seconds by idleUntil, and it ends once an adapter is set.
		Books.idleUntil(() -> rows.getAdapter() != null);
		return screen;
	}

	private static ListView rows(ActivityController<?> screen) {
		return ((android.app.ListActivity) screen.get()).getListView();
	}

	private static void tick(ActivityController<?> screen, int position) {
		shadowOf(rows(screen)).performItemClick(position);
	}

	private static void click(ActivityController<?> screen, int id) {
		screen.get().findViewById(id).performClick();
	}

	/** Closes a screen as the platform does: the list resumes before the screen is destroyed. */
	private static int close(ActivityController<?> screen, ActivityController<LocalFileListActivity> list) {
		// The screen must have finished itself through done or discard; this helper only runs the
		// lifecycle that follows.
		assertTrue(screen.get().isFinishing());
		screen.pause();
		// Resuming the list before the screen is destroyed follows the platform's order, and the
		// list rereads its books on resume.
		list.resume();
		screen.stop().destroy();
		idle();
		// Every close also opens row 0 in the reader, so the reloaded list is checked for a
		// readable first book.
		Books.openBook(list.get(), 0);
		return list.get().getListView().getAdapter().getCount();
	}

	private static ActivityController<LocalFileListActivity> local() {
		return Books.list("com.android.local_file");
	}

	/** The local list with the scanned book at scanRow added to the two built-in ones. */
	private static ActivityController<LocalFileListActivity> localWith(int scanRow) throws InterruptedException {
		ActivityController<LocalFileListActivity> list = local();
		ActivityController<?> add = openScreen(list.get(), 0);
		tick(add, scanRow);
		click(add, R.id.btn_done);
		// The two built-in books plus the one ticked scan row make three.
		assertEquals(3, close(add, list));
		return list;
	}

	@Test
	public void longPressRemovesFromListOrWithItsFile() throws InterruptedException {
		ActivityController<LocalFileListActivity> list = localWith(0);
		// Row 0 is a built-in book that is only taken off the list, so a.txt stays on disk and
		// moves up to row 1.
		ok(longPress(list.get(), 0, 0));
		assertEquals(2, list.get().getListView().getAdapter().getCount());
		assertTrue(new File(folder, "a.txt").exists());
		// Option 1 on a.txt removes the row and deletes the file as well.
		ok(longPress(list.get(), 1, 1));
		assertEquals(1, list.get().getListView().getAdapter().getCount());
		assertFalse(new File(folder, "a.txt").exists());
	}

	@Test
	public void renameMovesTheFileAndRefusesAnEmptyName() throws InterruptedException {
		// Scan row 1 is sub/b.TXT, which becomes list row 2.
		ActivityController<LocalFileListActivity> list = localWith(1);
		AlertDialog rename = longPress(list.get(), 2, 2);
		ok(rename);
		// An empty name leaves the dialog open and shows the no_null toast.
		assertTrue(rename.isShowing());
		assertEquals(list.get().getString(R.string.no_null), ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.new_bookName)).setText("新书");
		ok(rename);
		assertFalse(rename.isShowing());
		// The renamed file ends up directly in the storage folder with a lower-case .txt, and its
		// old place in sub is gone.
		assertTrue(new File(folder, "新书.txt").exists());
		assertFalse(new File(folder, "sub/b.TXT").exists());
		assertEquals("新书.txt", Books.rowText(list.get().getListView(), 2, R.id.bookName));
		// a built-in book keeps its asset, and no file is moved over another book's file
		rename = longPress(list.get(), 0, 2);
		((EditText) rename.findViewById(R.id.new_bookName)).setText("宫");
		ok(rename);
		assertEquals("宫.txt", Books.rowText(list.get().getListView(), 0, R.id.bookName));
		// The built-in book's name changes while its path still names the asset gong1.txt.
		assertEquals("路径：gong1.txt", Books.rowText(list.get().getListView(), 0, R.id.bookPath));
		rename = longPress(list.get(), 2, 2);
		((EditText) rename.findViewById(R.id.new_bookName)).setText("a");
		ok(rename);
		// a.txt already exists in the folder, so renaming the book to "a" leaves 新书.txt where it
		// was.
		assertTrue(new File(folder, "新书.txt").exists());
	}

	@Test
	public void addScreenListsTxtFilesAndSelectAllAddsThem() throws InterruptedException {
		ActivityController<LocalFileListActivity> list = local();
		ActivityController<?> add = openScreen(list.get(), 0);
		// Pausing and resuming during the scan, followed by about 200 ms of idling, must still
		// give two rows and not duplicates.
		add.pause().resume();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(2, rows(add).getAdapter().getCount());
		click(add, R.id.choicedAll);
		click(add, R.id.btn_done);
		// Selecting all and pressing done adds both scanned books to the two built-in ones.
		assertEquals(4, close(add, list));
		add = openScreen(list.get(), 0);
		click(add, R.id.btn_discard);
		// Discard leaves the list as it was.
		assertEquals(4, close(add, list));
		add = openScreen(list.get(), 0);
		tick(add, 0);
		click(add, R.id.btn_done);
		// On a third visit, clicking row 0 and pressing done leaves three books, so one scanned
		// book drops out.
		assertEquals(3, close(add, list));
	}

	@Test
	public void deleteScreenRemovesTickedOrAllBooks() throws InterruptedException {
		ActivityController<LocalFileListActivity> list = local();
		RoboMenu menu = new RoboMenu(list.get());
		list.get().onPrepareOptionsMenu(menu);
		// The delete menu item is offered while the list has books.
		assertNotNull(menu.findItem(1));
		ActivityController<?> delete = openScreen(list.get(), 1);
		// Done stays disabled until a row is ticked, and the ticking at 487 turns it on.
		assertFalse(delete.get().findViewById(R.id.btn_done).isEnabled());
		click(delete, R.id.btn_discard);
		assertEquals(2, close(delete, list));
		delete = openScreen(list.get(), 1);
		tick(delete, 0);
		assertTrue(delete.get().findViewById(R.id.btn_done).isEnabled());
		click(delete, R.id.btn_done);
		// Deleting the one ticked book leaves one of the two.
		assertEquals(1, close(delete, list));
		delete = openScreen(list.get(), 1);
		click(delete, R.id.choicedAll);
		click(delete, R.id.btn_done);
		// close is not used here because it opens row 0, and no row is left.
		delete.pause();
		list.resume();
		assertEquals(0, list.get().getListView().getAdapter().getCount());
		list.get().onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(0));
		// Once the list is empty the options menu drops the delete item and keeps the add item.
		assertNull(menu.findItem(1));
	}
}
