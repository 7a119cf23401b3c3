/*
 * Gives radio.net pages empty skin hooks and two view helpers, each of which does nothing when the
 * view it needs is absent.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.view.View;
import android.widget.TextView;

import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.PresetFragment;

/**
 * Base of the radio.net pages: the skin steps the pages fill in, and the empty label and list
 * (ids id_emptylabel and vlist) of pages that have them.
 */
public class RadioNetBaseFragment extends PresetFragment {

    public void applySkin() {
    }

    public void onSkinChanged() {
    }

    /**
     * Searches the view passed in rather than rootView, so any layout that holds the label works.
     */
    protected void showEmptyView(View view, String text) {
        TextView label = (TextView) view.findViewById(R.id.id_emptylabel);
        if (label != null)
            label.setText(text);
    }

    protected void setListVisible(boolean visible) {
        // Before rootView is set there is nothing to change; GONE makes the hidden list take no
        // space.
        View list = rootView == null ? null : rootView.findViewById(R.id.vlist);
        if (list != null)
            list.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
