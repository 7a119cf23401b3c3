/*
 * Builds its children in code: a one-line text field that takes all width left over, and a cancel
 * button at its end. The keyboard's search action, or a hardware Enter press, sends the field's
 * current text to the search listener. The button calls the cancel listener. Either listener may
 * be unset, and then its event is dropped. The keyboard helpers show or hide the input method for
 * the field.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search box: a text field that searches on the keyboard's search key, and a cancel button.
 */
public class SearchView extends LinearLayout {

    /** Told the text to search for. */
    public interface OnSearchListener {
        void onSearch(String searchInput);
    }

    /** Told the cancel button was tapped. */
    public interface OnCancelListener {
        void onCancel();
    }

    private final EditText input;
    private final Button cancel;
    private OnSearchListener searchListener;
    private OnCancelListener cancelListener;
    private Object parentContext;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 lets the field fill whatever the button leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cancel = new Button(context);
        cancel.setText("Cancel");
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-down of Enter counts, so one press searches once and not again on
                // key-up.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    if (searchListener != null) {
                        searchListener.onSearch(getInputText());
                    }
                    // The action is consumed even with no listener, so the editor does not also
                    // handle it.
                    return true;
                }
                return false;
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    /** The window or page that holds this box. */
    public void setParentContext(Object parent) {
        parentContext = parent;
    }

    public void setSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
        // Moves the cursor to the end of the new text.
        input.setSelection(input.getText().length());
    }

    public void setEditTextHinterStr(String hint) {
        input.setHint(hint);
    }

    /** Puts the last search in the box, ready to search again or edit. */
    public void setLastSearchText(String text) {
        // A null last search leaves the box as it is.
        if (text != null) {
            setInputText(text);
        }
    }

    public void showSoftKeyboard() {
        // The field must hold focus for showSoftInput to open the keyboard for it.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's window token, so it acts only while the field is attached to a
            // window.
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
