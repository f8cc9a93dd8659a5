/*
 * Checks how the app reacts to SD card events under Robolectric. The first test sends each media
 * broadcast to the manifest's receivers, expects each to start PopupWindowActivity with the
 * matching message, and expects its OK button to close it; a mounted card must start nothing. The
 * second test opens MyReaderActivity with the card removed and expects an alert whose OK button
 * finishes it.
 */
package com.RenraTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdcardTest {
	/**
	 * Delivers a media broadcast as the system would, to each receiver that the manifest declares
	 * for it: Robolectric's own broadcasts drop the manifest filter's data scheme.
	 */
	private Intent broadcast(String action) throws ReflectiveOperationException {
		Application app = RuntimeEnvironment.getApplication();
		// Carrying a file URI lets the receiver query match filters that name a data scheme.
		Intent intent = new Intent(action, Uri.parse("file:///storage/sdcard"));
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
					.getDeclaredConstructor().newInstance();
			receiver.onReceive(app, intent);
		}
		// Runs anything the receivers posted to the main thread before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the next started intent off Robolectric's queue, so each call sees only what its
		// own broadcast started; it gives null when nothing was started, which the mounted check
		// relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void eachMediaBroadcastOpensPopupWithItsMessage() throws ReflectiveOperationException {
		String[] actions = { Intent.ACTION_MEDIA_UNMOUNTABLE, Intent.ACTION_MEDIA_EJECT,
				Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_BAD_REMOVAL };
		// Paired with actions by index: for example, index 1, an eject, must show
		// sdcard_Exception.
		int[] messages = { R.string.sdcard_unknow_state, R.string.sdcard_Exception,
				R.string.sdcard_remove, R.string.sdcard_break };
		for (int i = 0; i < actions.length; i++) {
			Intent started = broadcast(actions[i]);
			assertEquals(PopupWindowActivity.class.getName(), started.getComponent().getClassName());
			// Built from the intent the receiver started, as the system would launch it.
			PopupWindowActivity popup = Robolectric.buildActivity(PopupWindowActivity.class, started).setup().get();
			TextView content = (TextView) popup.findViewById(R.id.dialog_content);
			assertEquals(popup.getString(messages[i]), content.getText().toString());
			popup.findViewById(R.id.ok_btn).performClick();
			assertTrue(popup.isFinishing());
		}
		assertNull(broadcast(Intent.ACTION_MEDIA_MOUNTED));
	}

	@Test
	public void tabsWithoutCardShowDialogWhoseOkCloses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MyReaderActivity tabs = Robolectric.setupActivity(MyReaderActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.sdcard_no_exist_dialog_msg),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());
	}
}
