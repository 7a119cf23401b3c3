/*
 * Builds a two-button question dialog whose views are looked up once in the constructor and kept
 * in protected fields, so subclasses can restyle them. A tap goes to the one stored listener, and
 * that listener decides whether to dismiss. With no listener set, either button just dismisses.
 * The setters only change view text or visibility, so they can be called in any order, before or
 * after show().
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.qasplayer.R;

/**
 * A question with a cancel and a confirm button; the listener hears which was tapped and closes
 * the dialog itself. The views exist from construction, so the setters work before show().
 */
public class ConfirmDialog extends Dialog {

    /** Told which button was tapped. */
    public interface ConfirmListener {
        /**
         * Called from the confirm button's click handler; the dialog stays open unless the
         * implementation dismisses it.
         */
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    /**
     * Content root of the layout; only subclasses use it, to swap its background.
     */
    protected View frame;
    protected TextView titleText;
    protected TextView messageText;
    /**
     * This class never writes to it; only subclasses fill and show it.
     */
    protected TextView subMessageText;
    protected Button cancelButton;
    protected Button confirmButton;
    /**
     * Null until setListener is called; while it is null, both buttons fall back to dismiss().
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_confirm);
        frame = findViewById(R.id.vcontent);
        titleText = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        subMessageText = (TextView) findViewById(R.id.subtitle);
        cancelButton = (Button) findViewById(R.id.vcancel);
        confirmButton = (Button) findViewById(R.id.vconfirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the dialog is not dismissed here, so a listener that
                // never calls dismiss() leaves it open.
                if (listener != null) {
                    listener.onCancel(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener; both names write the one field, so the last call wins.
     */
    public void setConfirmListener(ConfirmListener listener) {
        setListener(listener);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
        // Null or empty hides the whole line so no blank gap is left: "" gives GONE, "Delete?"
        // gives VISIBLE.
        titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        // Unlike the title, an empty message keeps its line and its space.
        messageText.setText(message);
    }

    /** The texts of the cancel and the confirm button, in that order. */
    public void setButtonTexts(String cancelText, String confirmText) {
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space either.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmVisible(boolean visible) {
        confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Alias of setCancelVisible.
     */
    public void showCancelButton(boolean show) {
        setCancelVisible(show);
    }

    public void showConfirmButton(boolean show) {
        setConfirmVisible(show);
    }

    /**
     * Passes through to Dialog.setCancelable: false stops back from closing the dialog.
     */
    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    /**
     * Covers only touches outside the window; back is governed by setDialogCancelable.
     */
    public void setDialogCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }
}
