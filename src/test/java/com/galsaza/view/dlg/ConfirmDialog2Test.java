package com.galsaza.view.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.Button;

import com.galsaza.qasplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The confirm dialog's first text names the cancel button, and each button's tap reaches the
 * listener under whichever names the caller answers to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialog2Test {

    @Test
    public void buttonsReachEachListenerDialect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder heard = new StringBuilder();
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.prepare();
        dialog.setButtons("ALLOW", "DENY");
        dialog.setActionListener(new ConfirmDialog2.DialogActionListener() {
            @Override
            public void onNegative(Dialog d) {
                heard.append("negative ");
            }

            @Override
            public void onPositive(Dialog d) {
                heard.append("positive ");
            }
        });
        dialog.show();
        Button cancel = (Button) dialog.findViewById(R.id.vcancel);
        Button confirm = (Button) dialog.findViewById(R.id.vconfirm);
        assertEquals("ALLOW", cancel.getText().toString());
        cancel.performClick();
        confirm.performClick();

        dialog.setOnActionListener(new ConfirmDialog2.DialogActionListener() {
            @Override
            public void onConfirm(Dialog d) {
                heard.append("confirm");
                d.dismiss();
            }
        });
        confirm.performClick();

        assertEquals("negative positive confirm", heard.toString());
        assertFalse(dialog.isShowing());
    }
}
