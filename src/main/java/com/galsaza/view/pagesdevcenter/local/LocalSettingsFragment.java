/*
 * Lets the user pick which music sources appear on the main page. The view is built once and
 * reused. initViews loads the sources from MusicSourceConfig into a LocalMenuItemAdapter, and each
 * item action flips that item's bOpen flag in place. saveSelection writes the flags back through
 * MusicSourceConfig when back is pressed and again when the view is destroyed.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.adapter.localmenu.LocalMenuItemAdapter;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MusicSourceConfig;
import com.galsaza.qasplayer.R;

import java.util.List;

public class LocalSettingsFragment extends Fragment {
    private View rootView;
    TextView subtitleView;
    private Button backButton;
    private TextView titleView;
    private View headerView;
    private ListView listView;
    private LocalMenuItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call, so states toggled in the adapter are not reloaded
        // when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_china_music_edit, null);
            initViews();
            setListeners();
            applyStyle();
        }
        return rootView;
    }

    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        subtitleView = rootView.findViewById(R.id.vgroup);
        if (subtitleView != null)
            subtitleView.setText(SkinStrings.getString("setting_Select_to_display_on_main_"));

        adapter = new LocalMenuItemAdapter(getActivity());
        listView.setAdapter(adapter);
        List<MainItem> items = MusicSourceConfig.loadOpenSourceItems(getActivity());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void setListeners() {
        adapter.setOnItemActionListener(new LocalMenuItemAdapter.ItemActionListener() {
            @Override
            public void onItemAction(int position, List<MainItem> items) {
                final MainItem item = items.get(position);
                // Only the item's flag changes here; nothing is saved until saveSelection runs.
                item.bOpen = !item.bOpen;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is saved before the activity finishes; onDestroyView then saves
                // the same states again.
                saveSelection();
                getActivity().finish();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveSelection();
    }

    private void saveSelection() {
        // Skips saving when the fragment is detached, when the adapter was never created, or when
        // the list is empty, so an empty list never overwrites saved states.
        if (getActivity() == null) return;
        if (adapter == null)return;
        List<MainItem> items = adapter.getItems();
        if (items == null || items.size() == 0)return;
        MusicSourceConfig.saveOpenStates(getActivity(), adapter. getItems());
    }

    public void applyStyle() {
        applyTheme();
    }

    private void applyTheme() {
        // A fully transparent header lets the layout background show through.
        headerView.setBackgroundColor(0x00000000);
        titleView.setText(SkinStrings.getString("More...").toUpperCase());
        // getDimensionPixelSize already returns pixels, so the size is applied in PX units to
        // avoid scaling it twice.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_18));
    }
}
