/*
 * Looks up its views once and exposes them as public fields, which subclasses and callers change
 * directly. Unlike the confirm dialogs, each button dismisses before the listener is called. A
 * listener therefore cannot keep the dialog open by doing nothing; it would have to show it again.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.qasplayer.R;

/**
 * Asks for one line of text: a title, the text box, a tip line and cancel and confirm buttons.
 * Either button closes the dialog and then tells the listener; confirm hands on the text.
 */
public class InputDialog extends Dialog {

    /** Told how the dialog was closed. */
    public interface InputDialogListener {
        void onCancel();

        void onConfirm(String text);
    }

    /**
     * Public so subclasses and callers can restyle the views directly.
     */
    public TextView titleView;
    public TextView messageView;
    public EditText inputEdit;
    public TextView tipView;
    public Button cancelButton;
    public Button confirmButton;
    private InputDialogListener listener;

    public InputDialog(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView; the layout supplies its own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_input);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        inputEdit = (EditText) findViewById(R.id.et_input);
        tipView = (TextView) findViewById(R.id.tip);
        cancelButton = (Button) findViewById(R.id.vcancel);
        confirmButton = (Button) findViewById(R.id.vconfirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the dialog is already closed by the time onCancel runs.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The raw text, not trimmed; an empty box gives "".
                    listener.onConfirm(inputEdit.getText().toString());
                }
            }
        });
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle so the text lands in the layout's view, because the window
        // title bar is removed.
        titleView.setText(title);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    /** The text typed so far. */
    public String getInputText() {
        return inputEdit.getText().toString();
    }

    /**
     * Same as dismiss; the listener is not told.
     */
    public void close() {
        dismiss();
    }
}
