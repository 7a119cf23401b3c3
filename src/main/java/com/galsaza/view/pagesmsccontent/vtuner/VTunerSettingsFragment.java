/*
 * Shows which vTuner directory host is in use. It borrows the vTuner main layout and turns its
 * empty label into the host display; the back button pops the page.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.vtuner.VTunerUrls;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * The vTuner settings page: names the directory server in use; back returns to browsing.
 */
public class VTunerSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false is required here: the fragment manager adds the returned view itself, and
        // attaching it twice would fail.
        View view = inflater.inflate(R.layout.frag_tab_vtuner_main, container, false);
        ((TextView) view.findViewById(R.id.vtitle)).setText("vTuner");
        // INVISIBLE rather than GONE keeps the button's space, so the title bar keeps its layout.
        view.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        TextView label = (TextView) view.findViewById(R.id.id_emptylabel);
        label.setText(VTunerUrls.host);
        // The label is forced visible because it is the only place the host appears.
        label.setVisibility(View.VISIBLE);
        view.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(getActivity());
            }
        });
        return view;
    }
}
