/*
 * Fragment base that saves the application context at attach time and offers empty initViews,
 * bindListeners and applyTheme hooks; its onCreateView returns null, so it shows no view unless a
 * subclass supplies one.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseMusicFragment extends BaseParentFragment {
    protected Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    public void initViews() {
    }

    public void bindListeners() {
    }

    public void applyTheme() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }
}
