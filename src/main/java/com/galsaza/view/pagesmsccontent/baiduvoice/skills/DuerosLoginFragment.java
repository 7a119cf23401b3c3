/*
 * Ignores any login result it is given. When its view is created it shows a toast and returns
 * null, so the fragment adds no view to its container.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginResult;

/**
 * Stand-in for the Baidu DuerOS sign-in, a sign-in service that is not part of this project: every
 * sign-in is refused (a toast says so), and it shows no pages of its own.
 */
public class DuerosLoginFragment extends DuerosBaseFragment {

    public void setLoginResult(DuerosLoginResult result) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown each time the view is created, so re-creating the page shows the toast again.
        WAApplication.instance.showToast(getActivity(), true, "DuerOS sign-in is not available");
        return null;
    }
}
