/*
 * Shows one fixed text view saying the speaker has no Douban login. The page holds no state and
 * has no buttons or listeners.
 */
package com.galsaza.view.pagesmsccontent.douban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Douban page of a speaker without a Douban login.
 */
public class DoubanGuestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText("Douban: not logged in");
        return view;
    }
}
