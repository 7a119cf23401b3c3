/*
 * Gives the IoT screens shared header helpers and hooks. The helpers look views up by the fixed
 * ids vheader, vtitle, vback and vmore and skip any that are missing, so layouts without a header
 * still work. Back and more clicks go to onBackAction and onMoreAction. Like the network hooks,
 * these do nothing here; subclasses override them, and AccountLoginActivity calls them for back
 * presses and Wi-Fi broadcasts.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

import config.AppConfig;
import config.ThemeColors;

public class BaseIotFragment extends Fragment {

    public void setHeaderTitle(View root, String title) {
        TextView t = root.findViewById(R.id.vtitle);
        if (t != null) {
            t.setText(title);
        }
    }

    public void bindHeaderButtons(View root) {
        View back = root.findViewById(R.id.vback);
        if (back != null) {
            back.setOnClickListener(this::onBackClicked);
        }
        View more = root.findViewById(R.id.vmore);
        if (more != null) {
            more.setOnClickListener(this::onMoreClicked);
        }
    }

    private void onBackClicked(View root) {
        onBackAction();
    }

    private void onMoreClicked(View root) {
        onMoreAction();
    }

    public void applyHeaderTheme(View root) {
        View header = root.findViewById(R.id.vheader);
        TextView title = root.findViewById(R.id.vtitle);

        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (title != null) {
            title.setTextColor(ThemeColors.headerTitleColor);
        }

        Drawable contentBg = null;
        // AppConfig.useColorBackground picks between a flat theme color and a fixed launch image
        // as the background of the whole root view.
        if (AppConfig.useColorBackground) {
            contentBg = new ColorDrawable(ThemeColors.contentBgColor);
        } else {
            contentBg = WAApplication.instance
                    .getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (contentBg != null) {
            root.setBackground(contentBg);
        }
    }

    public void setMoreVisible(View root, boolean visible) {
        View more = root.findViewById(R.id.vmore);
        setViewVisible(more, visible);
    }

    public void setBackVisible(View root, boolean visible) {
        View back = root.findViewById(R.id.vback);
        setViewVisible(back, visible);
    }

    private void setViewVisible(View v, boolean visible) {
        if (v == null) {
            return;
        }
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the view takes in the layout.
            v.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideKeyboard(EditText edit) {
        if (edit == null) {
            return;
        }
        // The fragment must be attached, since the activity is used without a null check.
        Activity act = getActivity();
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only while the input method is active; HIDE_NOT_ALWAYS leaves a keyboard that was
        // shown with SHOW_FORCED.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onNetworkConnected() {
    }

    public void onNetworkDisconnected() {
    }

    public void onBackAction() {
    }

    public void onMoreAction() {
    }

}
