/*
 * Shows the "My Music" menu: a titled list built from a skin string array, where each row's
 * position decides which screen opens. getListView builds the header and the list, and
 * initMenuItems fills the adapter. getGridView then wires the back button, the more button and row
 * clicks, and openMenuItem maps a row index to a fragment. All navigation replaces the content in
 * R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.skin.SkinStrings;
import com.galsaza.adapter.rhapsody.MenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyValueItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyMenuFragment extends BaseRhapsodyFragment {

    private Button backButton;
    private Button moreButton;
    private TextView titleView;

    View headerView;

    /**
     * Each item's value equals its position in the string array, which is also the key used by
     * openMenuItem.
     */
    private List<RhapsodyValueItem> menuItems = null;
    private MenuAdapter menuAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused, so the menu list and listeners are not recreated when the view is
        // requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            getListView();
            getGridView();
            refreshTheme();
        }
        return rootView;
    }

    @Override
    public void getListView() {

        // TopBar
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        backButton = (Button) rootView.findViewById(R.id.vback);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText((SkinStrings.getString(WAApplication.instance, 0, "napster_My_Music")).toUpperCase());

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        ptrListView = (PTRListView) rootView.findViewById(R.id.vlist);
        // A divider height of 0 removes the lines between rows.
        ptrListView.getRefreshableView().setDividerHeight(0);
        initMenuItems();
    }

    private void initMenuItems() {
        menuItems = new ArrayList<RhapsodyValueItem>();
        // Each array entry is a text key resolved through getText, and the array order fixes the
        // mapping. For example, the third entry (i = 2) becomes the row that opens
        // RhapsodyPlaylistFragment.
        String[] items = SkinStrings.getStringArray("napster_mymusic_array");
        for (int i = 0; i < items.length; i++) {
            RhapsodyValueItem item = new RhapsodyValueItem();
            item.value = i;
            item.name = SkinStrings.getText(items[i]);
            menuItems.add(item);
        }

        menuAdapter = new MenuAdapter();
        menuAdapter.setItems(menuItems);
        ptrListView.setAdapter(menuAdapter);
    }

    @Override
    public void getGridView() {
        // Calls the base wiring first, then adds this screen's own listeners.
        super.getGridView();

        backButton.setOnClickListener(clickListener);

        moreButton.setOnClickListener(clickListener);

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // the list has a header row, so positions are shifted by one
                int index = position - 1;
                // Rejects taps that map outside the menu. Position 0, the header, gives index -1.
                // With 7 items, position 8 gives index 7. Both are ignored.
                if (index < 0 || index >= menuItems.size()) return;
                openMenuItem(index);
            }
        });
    }

    /**
     * Row indices are not the list types passed on. Rows 0, 3 and 4 use types 0, 3 and 4, but row
     * 1 uses type 2, row 5 uses type 6 and row 6 uses type 1. Row 2 opens the playlist screen
     * instead of a list.
     */
    private void openMenuItem(int position) {
        switch (position) {
            case 0: {
                RhapsodyListFragment frag = new RhapsodyListFragment();
                frag.setListType(0);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
            case 1: {
                RhapsodyListFragment frag = new RhapsodyListFragment();
                frag.setListType(2);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
            case 2: {
                RhapsodyPlaylistFragment frag = new RhapsodyPlaylistFragment();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
            case 3: {
                RhapsodyListFragment frag = new RhapsodyListFragment();
                frag.setListType(3);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
            case 4: {
                RhapsodyListFragment frag = new RhapsodyListFragment();
                frag.setListType(4);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
            case 5: {
                RhapsodyListFragment frag = new RhapsodyListFragment();
                frag.setListType(6);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
            case 6: {
                RhapsodyListFragment frag = new RhapsodyListFragment();
                frag.setListType(1);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
            // Indices above 6 fall through here, so any extra entry added to the string array
            // would be shown but would open nothing.
            default: {
                break;
            }
        }
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        refreshMenuTheme();
    }

    private void refreshMenuTheme() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops the fragment back stack. More opens RhapsodyMoreFragment with the same
            // replaceFragment call the menu rows use.
            if (v == backButton) {
                FragmentUtils.popBackStack(getActivity());
            } else if (v == moreButton) {

                RhapsodyMoreFragment frag = new RhapsodyMoreFragment();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };
}
