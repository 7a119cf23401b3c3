/*
 * Builds a fixed one-button notice from skin strings at construction, with the title hidden, only
 * the confirm button shown, and a tap that dismisses it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;

import com.skin.SkinStrings;

/**
 * Tells the user that the speakers now play as one group; a single button closes it.
 */
public class GroupTipDialog extends ConfirmDialog2 {

    public GroupTipDialog(Context context) {
        super(context);
        setup();
        setMessage(SkinStrings.getString("devicelist_Multi_room_mode_successful"));
        setSingleButtonText(SkinStrings.getString("OK"));
        // Overriding onConfirm replaces the default fan-out, so the tap only dismisses.
        setListener(new DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
