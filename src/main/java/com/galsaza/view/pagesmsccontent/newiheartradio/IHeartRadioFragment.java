/*
 * Inflates the Options page and wires its header once. On every view creation it rebuilds the
 * two-row list from the account's current user info, so a changed flag shows when the page is
 * shown again. The first row is the Options header with no value. The second is Explicit Content,
 * showing On, Off, or an empty value for any other flag. Back pops the fragment stack.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pulltorefresh.library.view.PTRListView;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.adapter.iheart.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio Options page: shows whether explicit content is allowed for the speaker's
 * account, as its user info's customRadio flag says ("1" on, "0" off).
 */
public class IHeartRadioFragment extends IHeartRadioBaseFragment {
    private View optionsView;
    private Fragment sourceFragment;
    private boolean subPage = false;

    public void setSourceFragment(Fragment fragment) {
        this.sourceFragment = fragment;
    }

    public void setSubPage(boolean subPage) {
        this.subPage = subPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation inflates the view and wires the title and back button; later
        // calls reuse it.
        if (optionsView == null) {
            optionsView = inflater.inflate(R.layout.frag_iheartradio_settings_layout, null);
            ((TextView) optionsView.findViewById(R.id.vtitle)).setText(
                    SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Options").toUpperCase());
            optionsView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
            ((Button) optionsView.findViewById(R.id.vback)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.popBackStack(getActivity());
                }
            });
        }
        // A new adapter is made on each creation and replaces the one the list held before.
        ContentListAdapter adapter = new ContentListAdapter(getActivity());
        List<IHeartRadioMenuItem> items = new ArrayList<>();
        // The user info for deviceUuid, a field of the base fragment, is read again on each
        // creation, on the main thread.
        String flag = IHeartRadioManager.getInstance().getUserInfo(deviceUuid).customRadio;
        // For example, "1" gives the On label, "0" gives Off, and null or any other text gives an
        // empty value.
        String value = "1".equals(flag) ? SkinStrings.getString("iheartradio_On")
                : "0".equals(flag) ? SkinStrings.getString("iheartradio_Off") : "";
        items.add(new IHeartRadioMenuItem(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Options"), 0, null));
        items.add(new IHeartRadioMenuItem(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Explicit_Content"), 1, value));
        // setItems receives exactly these two rows each time, so entries never pile up.
        adapter.setItems(items);
        ((PTRListView) optionsView.findViewById(R.id.vlist)).setAdapter(adapter);
        return optionsView;
    }
}
