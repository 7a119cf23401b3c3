/*
 * Shows a grid of entries fetched through IHeartRadioApi.getPerfectFor and opens a detail fragment
 * for the tapped entry. onCreateView inflates and wires the layout once and then reuses it.
 * getListView binds the grid and adapter, getGridView attaches the tap handler, and refreshTheme
 * applies spacing. onActivityCreated starts a load only while no results are held. ResultsCallback
 * fills the adapter and the results list together, and openItem indexes into that list.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.adapter.iheartradio.ResultGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartRadioEntry;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment2;

import java.util.List;

public class IHeartRadioListFragment extends IHeartRadioBaseFragment {
    private ResultGridAdapter resultAdapter = null;
    private List<IHeartRadioEntry> results = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across calls, so later calls return the same view with its loaded
        // data and skip re-inflating and re-wiring.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            getListView();
            getGridView();
            refreshTheme();
            initPageView(contentView);
        }
        return contentView;
    }

    @Override
    public void getListView() {
        // resources is assigned here because refreshTheme, which onCreateView calls after this,
        // reads its dimensions from it.
        resources = WAApplication.instance.getResources();
        gridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        resultAdapter = new ResultGridAdapter(this);
        gridView.setAdapter(resultAdapter);
    }

    @Override
    public void getGridView() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used as an index into results, which holds the same list
                // that was handed to the adapter.
                openItem(position);
            }
        });
    }

    @Override
    public void refreshTheme() {
        // One width_20 dimension supplies the side padding and both grid spacings; getDimension
        // returns a float, and the int cast truncates it to whole pixels.
        gridView.setPadding(
                (int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(
                (int) resources.getDimension(R.dimen.width_20));
        gridView.getRefreshableView().setHorizontalSpacing(
                (int) resources.getDimension(R.dimen.width_20));
    }

    private void openItem(int index) {
        IHeartRadioDetailFragment frag = new IHeartRadioDetailFragment();
        // The entry comes from results, which ResultsCallback sets at the same time as the adapter
        // items, so grid positions map straight onto it.
        frag.setEntry(results.get(index));
        frag.setItemInfo(itemInfo);
        addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), frag, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the fragment comes back with results already held, no new request or loading
        // message is started.
        if (results == null || results.size() == 0)
            setPullModes(); // fill grid views data
    }

    private void setPullModes() {
        showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10000);

        // The callback is created once and reused by later loads; it hides the loading dialog that
        // was just shown.
        if (resultCallback == null)
            resultCallback = new ResultsCallback();

        IHeartRadioApi.getPerfectFor(resultCallback);
    }

    private void showLoadError() {
        // The failure toast appears only while IHeartRadioFragment2.selectedTab is 2; on any other
        // tab an error shows only the empty view.
        if (IHeartRadioFragment2.selectedTab != 2)
            return;

        String errStr = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail");
        WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, errStr);
    }

    @Override
    protected boolean openArtist() {
        return false;
    }

    @Override
    protected int openAlbum() {
        return 0;
    }

    ResultsCallback resultCallback = null;

    class ResultsCallback implements IHeartRadioApi.ListCallback<IHeartRadioEntry> {

        @Override
        public void onResult(List<IHeartRadioEntry> item, boolean fromCache) {
            // A null or empty reply clears both the adapter and results, shows the "no results"
            // empty view and hides the loading dialog.
            if (item == null || item.size() == 0) {
                resultAdapter.setItems((List<IHeartRadioEntry>) null);
                results = null;
                showEmptyView(contentView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            resultAdapter.setItems(item);
            results = item;
            showEmptyView(contentView, false, null);
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onError(Throwable error) {
            // A failure empties the grid in the same way as an empty reply, and showLoadError may
            // then add a toast.
            resultAdapter.setItems((List<IHeartRadioEntry>) null);
            results = null;
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            showEmptyView(contentView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));

            showLoadError();
        }
    }
}
