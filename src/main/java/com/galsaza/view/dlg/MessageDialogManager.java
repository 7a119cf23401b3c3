/*
 * Keeps at most one MessageDialog on screen through a static reference. A new request dismisses
 * the showing dialog, then builds a single-button dialog from a MessageDlgItem that cannot be
 * cancelled by back or by an outside touch. The confirm click goes to the caller's listener, which
 * must close the dialog, for example through dismissMessageDialog.
 */
package com.galsaza.view.dlg;

import android.view.View;

import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;

public class MessageDialogManager {

	/**
	 * The one dialog this manager shows; it is replaced on each new request and cleared when
	 * dismissed here.
	 */
	private static MessageDialog currentDialog;
	
	
	public static void showMessageDialog(MessageDlgItem instance, 
											View.OnClickListener listener) {
		
		// A missing item or activity means no dialog is shown and the current one stays.
		if (instance == null) return;
		if (instance.activity == null) return;
		
		// A stored dialog that is no longer showing is simply replaced.
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
			currentDialog = null;
		}

		currentDialog = new MessageDialog(instance.activity, R.style.CustomDialog);
		// show() comes first because MessageDialog binds its views in onCreate, which the first
		// show runs; the setters below need those views.
		currentDialog.show();
		currentDialog.setTitleText(instance.title);
		currentDialog.setMessage(instance.message);
		currentDialog.setConfirmTextAndColor(instance.btnConfimText, instance.btnConfimColor);
		currentDialog.setButtonsVisible(false);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.setCancelable(false);
		
		currentDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog does not close itself on confirm; closing is left to the listener.
				if (listener != null)
					listener.onClick(v);
			}
		});
	}

	public static void dismissMessageDialog(){
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		
	}
}
