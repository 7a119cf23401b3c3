/*
 * Shows two masked fields prefilled with the saved password, so the entries match until one of
 * them is edited. Confirm compares them and reports the result together with the first entry. The
 * dialog stays open until the listener dismisses it, so a listener can keep it open and show a
 * prompt through setPromptText. Without a listener, either button just dismisses.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.qasplayer.R;

/**
 * Asks for a network password twice for the named speaker (the saved one filled in). Confirm
 * tells the listener whether both entries match, and the password.
 */
public class RepeatPasswordDialog extends Dialog {

    /** Told how the dialog was closed. */
    public interface PasswordDialogListener {
        void onCancel();

        /**
         * confirmed is false when the two entries differ; password is always the first field's
         * text.
         */
        void onConfirm(boolean confirmed, String password);
    }

    private final TextView promptText;
    private final EditText passwordEdit;
    private final EditText repeatEdit;
    private PasswordDialogListener listener;

    public RepeatPasswordDialog(Context context, String savedPassword, String deviceName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_repeat_password);
        ((TextView) findViewById(R.id.title)).setText(deviceName);
        promptText = (TextView) findViewById(R.id.message);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        repeatEdit = (EditText) findViewById(R.id.edit_confirm_password);
        // The text class with the password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setText(savedPassword);
        repeatEdit.setText(savedPassword);
        ((Button) findViewById(R.id.vcancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        ((Button) findViewById(R.id.vconfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordEdit.getText().toString();
                // Exact, case-sensitive comparison: "abc" and "abc " differ, and two empty fields
                // count as matching.
                boolean same = pwd.equals(repeatEdit.getText().toString());
                if (listener != null) {
                    // Reported even when the entries differ; nothing is dismissed here.
                    listener.onConfirm(same, pwd);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setPromptText(String text) {
        promptText.setText(text);
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }
}
