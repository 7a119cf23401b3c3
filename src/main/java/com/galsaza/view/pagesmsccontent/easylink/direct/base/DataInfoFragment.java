/*
 * Base for direct-link pages that carry a DataInfo. onCreate reads it from the arguments,
 * onViewCreated applies the theme and binds the buttons, and back either pops one fragment or
 * finishes the activity, depending on setFromEasylink.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

public class DataInfoFragment extends BaseLinkFragment {
    protected DataInfo dataInfo = null;
    protected boolean initialized = false;

    public boolean isFromEzlink2() {
        return fromEzlink;
    }

    /**
     * False by default, so back finishes the activity unless setFromEasylink(true) was called.
     */
    private boolean fromEzlink = false;

    public void setFromEasylink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("data_info")) {
            // dataInfo stays null when the arguments lack the "data_info" key.
            dataInfo = (DataInfo) bundle.getSerializable("data_info");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(view);
        bindButtons(view);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        Log.d("FRAGSSS", "isFromEzlink()="+isFromEzlink2());
        if (isFromEzlink2()) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
