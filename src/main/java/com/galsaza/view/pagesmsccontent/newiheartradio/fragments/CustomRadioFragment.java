/*
 * Builds the grid once and asks IHeartRadioApi for the custom-radio genres. Each genre is copied
 * into a CustomGenreItem for the adapter. An empty or failed result shows the No results view.
 * Later creations return the same view without a new request.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pulltorefresh.library.view.PTRGridView;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.adapter.iheartradio.RadioDetailsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.CustomGenreItem;
import com.galsaza.model.newiheartradio.model.SearchItem;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Custom Radio page: the custom-radio genres of iHeartRadio in a grid.
 */
public class CustomRadioFragment extends IHeartRadioBaseFragment {
    private View pageView;
    private RadioDetailsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pageView == null) {
            pageView = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            // gridView is a field of the base fragment, so assigning it here lets the base code
            // reach this grid.
            gridView = (PTRGridView) pageView.findViewById(R.id.vgrid);
            adapter = new RadioDetailsAdapter(this);
            gridView.setAdapter(adapter);
            // The callback ignores its cached flag, so a cached result and a fresh one are shown
            // the same way.
            IHeartRadioApi.getCustomRadioGenres(true, new IHeartRadioApi.ListCallback<SearchItem>() {
                @Override
                public void onResult(List<SearchItem> result, boolean cached) {
                    List<CustomGenreItem> items = new ArrayList<>();
                    // result is iterated without a null check, so the callback must supply a list.
                    for (SearchItem genre : result) {
                        CustomGenreItem item = new CustomGenreItem();
                        item.id = genre.itemId;
                        // title and name both get the genre's title, e.g. a genre titled "Rock"
                        // carries Rock in both fields.
                        item.title = item.name = genre.itemTitle;
                        items.add(item);
                    }
                    adapter.setItems(items);
                    // setItems replaces the rows, so a second callback shows only its own genres.
                    showEmptyView(pageView, items.isEmpty(), SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                }

                @Override
                public void onError(Throwable error) {
                    showEmptyView(pageView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                }
            });
        }
        return pageView;
    }
}
