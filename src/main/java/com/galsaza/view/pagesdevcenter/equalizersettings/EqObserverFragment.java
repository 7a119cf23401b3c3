/*
 * Holds what all these pages share: a root view that is inflated once and a main-thread handler
 * whose pending work is cleared when the fragment is destroyed.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages that send commands to a speaker's MCU and watch its replies: it keeps the
 * page's root view across view recreation and a main-thread handler for delayed sends.
 */
public class EqObserverFragment extends Fragment {
    /** Inflated once by the subclass and reused when the view is created again. */
    protected View rootView;
    /**
     * It is bound to the main looper, so posted runnables run on the UI thread, where they may
     * touch the bars.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delayed sends die with the page.
        handler.removeCallbacksAndMessages(null);
    }
}
