/*
 * Shows confirmation pop-ups through one static dialog slot. Each show call first closes a dialog
 * from this slot if it is still showing, then builds and shows a new one, and dismissDialog can
 * close it from anywhere. Callers' listeners are wrapped, so a null listener is allowed.
 */
package com.galsaza.view.pagesmsccontent.dialog;

import android.content.Context;
import android.view.View;

import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.MessageDialog;

import config.ThemeColors;

public class ConfirmDialogHelper {

	/**
	 * Holds the most recent dialog and, through it, the context it was built with, until it is
	 * replaced or dismissed here.
	 */
	private static MessageDialog dialog = null;

	//弹框 只有确定按钮
	public static void showDialog(Context context, String title, String msg, String option, final View.OnClickListener listener) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// The text and buttons are set after show(), on a dialog that is already on screen.
		dialog = new MessageDialog(context, R.style.CustomDialog);
		dialog.show();
		dialog.setTitleText(title);
		dialog.setMessage(msg);
		dialog.setConfirmTextAndColor(option, ThemeColors.buttonTextColor);
		// The two-button row is hidden. Because cancelable is off, neither the back key nor an
		// outside touch closes this dialog.
		dialog.setButtonsVisible(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onClick(v);
				}
			}
		});
	}

	//弹窗 有两个按钮
	public static void showDialogWithOptions(Context context, String title, String msg, String cancelText, String optionText, final MessageDialog.MessageDialogListener listener) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new MessageDialog(context, R.style.CustomDialog);
		dialog.show();
		dialog.setTitleText(title);
		dialog.setMessage(msg);
		dialog.setCancelText(cancelText);
		dialog.setOptionTextAndColor(optionText, ThemeColors.buttonTextColor);
		dialog.setButtonsVisible(true);
		// Only outside touches are blocked here. The dialog stays cancelable, so the back key can
		// still close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setListener(new MessageDialog.MessageDialogListener() {
			@Override
			public void clickCancel() {
				if (listener != null) {
					listener.clickCancel();
				}
			}

			@Override
			public void clickOption() {
				if (listener != null) {
					listener.clickOption();
				}
			}
		});
	}

	public static void dismissDialog(){
		// The isShowing check leaves a dialog that is already closed alone, and its reference
		// stays until the next show call replaces it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
