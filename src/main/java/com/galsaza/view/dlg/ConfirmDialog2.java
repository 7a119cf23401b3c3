/*
 * Adds helpers that reset or reshape the parent's buttons, fill the sub message and swap the frame
 * background. It also takes a listener whose default methods fan one tap out to several callback
 * names. All the helpers only change views, and setup() restores the two-button form with the
 * title hidden.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A {@link ConfirmDialog} with a sub message, a frame that can be restyled and the single-button
 * form; its listener may answer under any of the names its callers use.
 */
public class ConfirmDialog2 extends ConfirmDialog {

    /**
     * Told which button was tapped. The confirm button calls onConfirm, which by default hands on
     * to onPositive, onPositiveClick and onConfirmClicked; the cancel button likewise.
     */
    public interface DialogActionListener extends ConfirmListener {
        /**
         * Runs the three positive hooks in this order; an implementation that overrides onConfirm
         * itself replaces the fan-out, and then none of the hooks runs.
         */
        @Override
        default void onConfirm(Dialog dialog) {
            onPositive(dialog);
            onPositiveClick(dialog);
            onConfirmClicked(dialog);
        }

        @Override
        default void onCancel(Dialog dialog) {
            onNegative(dialog);
            onNegativeClick(dialog);
            onCancelClicked(dialog);
        }

        /**
         * Empty by default, so implementers override only the names they use.
         */
        default void onPositive(Dialog dialog) {
        }

        default void onNegative(Dialog dialog) {
        }

        default void onPositiveClick(Dialog dialog) {
        }

        default void onNegativeClick(Dialog dialog) {
        }

        default void onConfirmClicked(Dialog dialog) {
        }

        default void onCancelClicked(Dialog dialog) {
        }
    }

    public ConfirmDialog2(Context context) {
        super(context);
    }

    /** Shows both buttons, the title hidden, as the dialog starts. */
    public void setup() {
        // Touches visibility only; texts set earlier stay.
        hideTitle();
        resetButtons();
    }

    /**
     * Alias of setup, as is prepare.
     */
    public void init() {
        setup();
    }

    public void prepare() {
        setup();
    }

    public void hideTitle() {
        titleText.setVisibility(View.GONE);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    public void setSubMessage(String text) {
        subMessageText.setText(text);
        // Null or empty hides the line; any other text shows it.
        subMessageText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** The texts of the cancel and the confirm button, in that order. */
    public void setButtons(String cancelText, String confirmText) {
        setButtonTexts(cancelText, confirmText);
    }

    /** Shows both buttons again. */
    public void resetButtons() {
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /** Leaves only the confirm button, with this text. */
    public void setSingleButtonText(String text) {
        // Cancel goes GONE but keeps its text; resetButtons or setup brings it back.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(text);
    }

    public void setFrameResource(int resId) {
        // Takes a drawable resource id, applied to the layout's content root.
        frame.setBackgroundResource(resId);
    }

    /**
     * Narrower than setListener: only a DialogActionListener is accepted here, so its fan-out
     * defaults apply.
     */
    public void setActionListener(DialogActionListener listener) {
        setListener(listener);
    }

    public void setOnActionListener(DialogActionListener listener) {
        setListener(listener);
    }

    public void setDialogListener(DialogActionListener listener) {
        setListener(listener);
    }
}
