/*
 * Builds a plain list in code, with three skin-translated entries. A tap first pops this menu off
 * the back stack, and then, for the first two entries, adds the chosen page in R.id.vfrag on the
 * back stack.
 */
package com.galsaza.view.pagesmsccontent.customradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;

import config.ThemeColors;

/**
 * The TuneIn pages' "more" menu: the user's own stations and the custom URL page; back closes it.
 */
public class MoreMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(ThemeColors.backgroundColor);
        // Position matters: 0 opens MyStationFragment, 1 opens CustomRadioFragment, and 2 (Cancel)
        // only closes the menu.
        String[] entries = {SkinStrings.getString("tunein_My_Station"), SkinStrings.getString("Custom URL"),
                SkinStrings.getString("devicelist_Cancel")};
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Popped before the new page is added, so the new page takes the menu's place on the
            // back stack. Back from it returns to what was under the menu.
            FragmentNavigator.popBackStack(getActivity());
            if (position == 0) {
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new MyStationFragment(), true);
            } else if (position == 1) {
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new CustomRadioFragment(), true);
            }
        });
        return list;
    }
}
