/*
 * Provides a dialog with a single text field for entering an alias, plus cancel and confirm
 * actions, and hands the trimmed entry to a ConfirmListener. All views are bound in the
 * constructor, so callers can set the title, button texts, hint and initial text through the
 * setters right after construction. Every close path goes through the overridden dismiss, which
 * first hides the soft keyboard using the input's window token.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.qasplayer.R;
import com.galsaza.utils.ViewUtils2;

public class AliasEditorDialog extends Dialog {

    View contentView;
    TextView titleView;
    EditText aliasInput;
    TextView cancelView;
    TextView confirmView;
    RelativeLayout contentLayout;

    public AliasEditorDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);

        Window win = getWindow();
        // The no-title feature must be requested before setContentView, since Android rejects
        // window features once content is added. The plain ColorDrawable replaces the theme's
        // window background.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setBackgroundDrawable(new ColorDrawable());
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_alias_editor_new, null);
         this.setContentView(contentView);
        ViewUtils2.styleViews((ViewGroup) contentView);
        titleView = ((TextView) contentView.findViewById(R.id.vtitle));
        aliasInput = ((EditText) contentView.findViewById(R.id.valias));
        cancelView = ((TextView) contentView.findViewById(R.id.vcancel));
        confirmView = ((TextView) contentView.findViewById(R.id.vconfirm));
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.content);

        // Plain text with word capitalisation, so the keyboard starts each word with a capital
        // letter.
        aliasInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read and trimmed before dismiss, and the listener runs after the
                // dialog is already closed. An empty field still triggers the call, with an empty
                // string.
                String text = aliasInput.getText().toString().trim();
                dismiss();
                if (listener != null) {
                    listener.onConfirm(AliasEditorDialog.this, text);
                }
            }
        });

        aliasInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        } );
    }

    public void setTitleText(String text) {
        if (titleView != null)
            titleView.setText(text);
    }

    public void setCancelText(String text) {
        if (cancelView != null)
            cancelView.setText(text);
    }

    public void setConfirmText(String text) {
        if (confirmView != null)
            confirmView.setText(text);
    }

    public void setHint(String hint) {
        if (aliasInput != null)
            aliasInput.setHint(hint);
    }

    public void setAliasText(String text) {
        // Null leaves the current text unchanged; an empty string clears the field without moving
        // focus.
        if (text == null)
            return;
        aliasInput.setText(text);
        if (text.length() > 0) {
            // Places the cursor after the last character so typing appends; for "Kitchen" the
            // cursor goes to index 7.
            aliasInput.requestFocus();
            aliasInput.setSelection(text.length());
        }
    }

    public ConfirmListener listener;

    public void setListener(ConfirmListener l) {
        this.listener = l;
    }

    public static interface ConfirmListener {
        void onConfirm(Dialog dlg, String text);
    }

    public void hideKeyboard(Context cs) {
        InputMethodManager imm = (InputMethodManager) cs.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aliasInput.getWindowToken(), 0);
    }

    @Override
    public void dismiss() {
        // Hiding the keyboard first uses aliasInput's window token while the window is still
        // attached.
        hideKeyboard(getContext());
        super.dismiss();
    }

}
