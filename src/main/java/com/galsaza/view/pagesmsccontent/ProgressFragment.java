/*
 * Fragment base that wraps a subclass content layout in a frame holding a loading view and a
 * content container, and toggles between the two. onCreateView builds the view tree once and
 * reuses it, then runs initViews, bindListeners and applyTheme on every call. applyLoadingState
 * posts its view changes through a Handler and colors them from ThemeColors, and a skin change
 * event from the observed source re-runs onPageShown.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.Observable;

public class ProgressFragment extends BaseProgressParent {
    protected View contentView2;
    protected View rootView;
    private ViewGroup contentContainer;
    private View progressContainer;
    private TextView progressText;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this fragment, and posted work runs there.
     */
    protected ProgressHandler handler2 = new ProgressHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // First call only: inflate the frame and the content layout, and place the content
            // inside content_container so that it fills it.
            rootView = inflater.inflate(getLayoutId(), null);
            contentView2 = inflater.inflate(getContentLayoutId(), null);
            progressContainer = rootView.findViewById(R.id.progress_container);
            progressText = (TextView) rootView.findViewById(R.id.progress_text);
            contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
            progressText.setText(SkinStrings.getString("playview_Loading____"));
            // Clears anything the frame layout put in content_container so only the subclass
            // content remains.
            contentContainer.removeAllViews();
            contentContainer.addView(contentView2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // The cached rootView may still be attached to the parent from an earlier
            // onCreateView; a view that has a parent cannot be added again, so it is detached
            // first.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // These run on reuse too, so overriding hooks must tolerate being called more than once on
        // the same views.
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    /**
     * Hook for the layout placed in the content container; subclasses return their own layout id
     * here.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    protected int getLayoutId() {
        return R.layout.fragment_custom_progress;
    }

    @Override
    public void applyTheme() {
        initDeezerOptions();
    }

    /**
     * Applies the theme colors to whichever of the three views exist, so it can run before
     * onCreateView without failing.
     */
    private void initDeezerOptions() {
        if (progressText != null) {
            progressText.setTextColor(ThemeColors.textColor);
        }
        if (rootView != null) {
            rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if (progressContainer != null) {
            progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    /**
     * @param state true to show the content, false to show the progress view.
     */
    protected void applyLoadingState(final boolean state) {
        // Posting lets callers on any thread switch states; the fields are read when the runnable
        // runs, not when it is posted.
        handler2.post(new Runnable() {
            @Override
            public void run() {
                // true: content visible and progress gone; false: progress visible and content
                // gone, with the progress text recolored.
                if (state) {
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.backgroundColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    if (progressContainer != null) {
                        progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
                        progressContainer.setVisibility(View.GONE);
                    }
                    if(contentView2 != null) {
                        contentView2.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                    if(rootView != null) {
                        rootView.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                } else {
                    if (progressContainer != null) {
                        progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.backgroundColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    if(contentView2 != null) {
                        contentView2.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                    if(rootView != null) {
                        rootView.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                    if (progressText != null) {
                        progressText.setTextColor(ThemeColors.textColor);
                    }
                    if (progressContainer != null) {
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    if (contentContainer != null) {
                        contentContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only skin change events trigger onPageShown; other notifications go only to the
        // superclass.
        if (data instanceof SkinInstaller.SkinChangeEvent) {
            onPageShown();
        }
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindListeners() {

    }

    static class ProgressHandler extends Handler {

    }
}
