/*
 * Shows themed message dialogs from static methods that share one MessageDialog slot. Each show
 * method first dismisses the held dialog if it is showing, then creates, shows and fills a new
 * one. Later calls therefore replace earlier ones, and dismissDialog closes whichever was shown
 * last. Button clicks are forwarded to the caller's listener, and a null listener is allowed.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import android.content.Context;
import android.view.View;

import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.MessageDialog;

import config.ThemeColors;

public class DialogHelper {
    /**
     * Holds the most recently created dialog; being static, it is shared by every caller.
     */
    private static MessageDialog dialog;

    /**
     * Shows a single confirm button in the dialog text color. setCancelable(false) also blocks the
     * back key, so closing is left to the confirm handler or dismissDialog.
     */
    public static void showDialog(Context context, String title, String message, String confirmStr, View.OnClickListener clickListener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setConfirmTextAndColor(confirmStr, ThemeColors.dialogTextColor);
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }


    /**
     * Two-button variant with the cancel label in the secondary theme color; outside taps do not
     * cancel it, and setCancelable is not changed here.
     */
    public static void showDialogWithOptions(Context context, String title, String message, String cancelStr, String optionStr, final MessageDialog.MessageDialogListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelTextAndColor(cancelStr, ThemeColors.secondaryColor);
        dialog.setOptionTextAndColor(optionStr, ThemeColors.dialogTextColor);
        dialog.setButtonsVisible(true);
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


    /**
     * Same as showDialogWithOptions, except that the caller supplies the color of the cancel
     * label.
     */
    public static void showDialogWithOptionColor(Context context, String title, String message, String cancelStr, int cancelColor, String optionStr, final MessageDialog.MessageDialogListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelTextAndColor(cancelStr, cancelColor);
        dialog.setOptionTextAndColor(optionStr, ThemeColors.dialogTextColor);
        dialog.setButtonsVisible(true);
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


    public static void dismissDialog() {
        // Does nothing when no dialog is showing; a held but hidden dialog keeps its reference
        // until the next show call replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
