/*
 * Shows, in a single text view, the Douban user name of the account passed to setSourceItem.
 */
package com.galsaza.view.pagesmsccontent.douban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * Douban page of a speaker that is logged in: shows the account it holds.
 */
public class DoubanLoginFragment extends Fragment {

    private SourceItemDouban sourceItem;

    /**
     * Must be called before the view is created, because the name is read only in onCreateView.
     */
    public void setSourceItem(SourceItemDouban sourceItem) {
        this.sourceItem = sourceItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        // With no source item, the text ends right after "Douban: ".
        view.setText("Douban: " + (sourceItem == null ? "" : sourceItem.Login_username));
        return view;
    }
}
