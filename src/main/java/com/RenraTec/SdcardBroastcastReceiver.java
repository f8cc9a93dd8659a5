/*
 * Turns storage-media broadcasts into a popup screen. onReceive maps four media actions to a
 * message string resource and hands it to showSdcardStateDialog, which reuses the received intent
 * to start PopupWindowActivity. Other actions show nothing.
 */
package com.RenraTec;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SdcardBroastcastReceiver extends BroadcastReceiver {
	private AlertDialog mmsAlertDialog;// 通知对话框
	String action = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The action is kept in a field and rewritten on every broadcast.
		action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)){
			showSdcardStateDialog(context, intent, R.string.sdcard_unknow_state);
		} else if (action.equals(Intent.ACTION_MEDIA_EJECT)){
			showSdcardStateDialog(context, intent, R.string.sdcard_Exception);
		} else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
			showSdcardStateDialog(context, intent, R.string.sdcard_remove);
		} else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			showSdcardStateDialog(context, intent, R.string.sdcard_break);
		}
	}

	/**
	 * 
	 * Title: showSdcardStateDialog
	 * 
	 * Description: 显示通知对话框
	 */
	private void showSdcardStateDialog(Context context, Intent intent, int strId) {
		// The "action" extra carries a string resource id, not the action name, while the intent
		// keeps its original media action and data.
		intent.putExtra("action", strId);
		intent.setClass(context, PopupWindowActivity.class);
		// A receiver's context is not an activity, so the new-task flag is needed to start one
		// from here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
