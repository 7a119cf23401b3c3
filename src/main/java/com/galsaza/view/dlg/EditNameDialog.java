/*
 * Adds a watcher to the parent's input box that passes every text change, with the confirm button,
 * to an optional listener. It also adds setters for the message line, the hint, the tip line and
 * the button colours. Because it reuses the parent's public views and listener, a cancel or
 * confirm tap still dismisses first and then tells the InputDialogListener.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

/**
 * An {@link InputDialog} for a name, with a message line and a hint that can be shown or hidden,
 * coloured buttons and a listener told of every change to the text.
 */
public class EditNameDialog extends InputDialog {

    /** Told the typed text after each change, with the confirm button to enable or not. */
    public interface TextChangeListener {
        /**
         * Fired on each change, so the listener can call setEnabled on btnConfirm, for example
         * disabling it while s is empty.
         */
        void onTextChanged(CharSequence s, Button btnConfirm);
    }

    private TextChangeListener textChangeListener;

    public EditNameDialog(Context context, int theme) {
        super(context, theme);
        // Added once in the constructor, after the parent has looked up inputEdit.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    // Also fires for text set from code, such as by setInputText and clearInput,
                    // since EditText notifies its watchers on setText.
                    textChangeListener.onTextChanged(s, confirmButton);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setInputListener(InputDialogListener listener) {
        setListener(listener);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setDialogTitle(String title) {
        // Goes to InputDialog's overridden setTitle, so it writes the layout's title view rather
        // than the window title.
        setTitle(title);
    }

    public void setDialogMessage(String message) {
        messageView.setText(message);
        // Null or empty hides the line.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
        // Puts the cursor after the last character, so typing appends.
        inputEdit.setSelection(inputEdit.getText().length());
    }

    public void clearInput() {
        setInputText("");
    }

    public void setShowInput(boolean show) {
        inputEdit.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHintVisible(boolean visible) {
        // Shows or hides the separate tip line; it does not touch the box's own hint, which
        // setHintText sets.
        tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHintText(String hint) {
        inputEdit.setHint(hint);
    }

    public void setCancelButton(String text, int color) {
        cancelButton.setText(text);
        // color is a resolved ARGB int, not a resource id.
        cancelButton.setTextColor(color);
    }

    public void setConfirmButton(String text, int color) {
        confirmButton.setText(text);
        confirmButton.setTextColor(color);
    }

    /** Whether back and a touch outside close the dialog. */
    public void setCancelableInput(boolean cancelable) {
        setCancelable(cancelable);
        // One flag for both, whereas Dialog sets back and outside touches separately.
        setCanceledOnTouchOutside(cancelable);
    }
}
