/*
 * Builds its view once from a shared layout and fills in the title, back button, empty text and
 * list through three abstract hooks: pageTitle, createAdapter and openItem. The inflated view is
 * kept in rootView and reused when the fragment's view is created again, so the hooks run only the
 * first time. show stacks a page in the vfrag container and then calls
 * FragmentNavigator.placeholderAttach with this page.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * A Qobuz page that shows one list (albums, artists, the home entries) under a header with a
 * back button; a tap opens the row's own page.
 */
public abstract class QobuzListFragment extends BaseMusicFragment {
    protected ListView list;

    protected abstract String pageTitle();

    protected abstract ListAdapter createAdapter();

    protected abstract void openItem(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept view is first detached from its old parent, because a view can
        // have only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_genres_main, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(pageTitle().toUpperCase());
            rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            initPageView(rootView);
            setEmptyText(rootView, SkinStrings.getString("qobuz_No_Results"));
            list = (ListView) rootView.findViewById(R.id.vlist);
            // createAdapter runs only once per kept view, so a subclass's data must be set before
            // the view is first created.
            list.setAdapter(createAdapter());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openItem(position);
                }
            });
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /** Opens page over this one. */
    protected void show(Fragment page) {
        addFragment(getActivity(), R.id.vfrag, page, true);
        FragmentNavigator.placeholderAttach(getActivity(), this);
    }
}
