/*
 * Inflates the subclass's layout into rootView and, once the host activity exists, calls
 * initValues, initData and initListener in that order, so each later step can rely on the earlier
 * ones. show and hide drive a progress dialog through ToolUtils.
 */
package com.zentalia.amazonmusic_library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentalia.amazonmusic_library.utils.ToolUtils;

/**
 * Base for the Prime screens: inflates getLayoutId, then runs initValues, initData and
 * initListener in that order once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView is already set here, since onCreateView runs before onActivityCreated.
        initValues();
        initData();
        initListener();
    }

    protected void show(String msg) {
        ToolUtils.showProgDlg(getActivity(), true, msg);
    }

    protected void hide() {
        ToolUtils.showProgDlg(getActivity(), false, "");
    }

    protected abstract int getLayoutId();

    protected abstract void initValues();

    protected abstract void initData();

    protected abstract void initListener();
}
