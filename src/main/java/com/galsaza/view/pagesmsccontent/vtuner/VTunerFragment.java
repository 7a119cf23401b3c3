/*
 * Starts browsing at vTuner's top directory. The constructor builds a root item titled "vTuner",
 * whose directory URL comes from VTunerUrls.getRootUrl, and hands it to the inherited browse page
 * before the page is shown.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import com.galsaza.action.vtuner.VTunerUrls;
import com.galsaza.model.vtuner.VTunerDirItem;

/**
 * The vTuner home page: the browse page opened on the service's top directory.
 */
public class VTunerFragment extends VTunerBrowseFragment {

    public VTunerFragment() {
        VTunerDirItem root = new VTunerDirItem();
        root.Title = "vTuner";
        root.UrlDir = VTunerUrls.getRootUrl();
        setBrowseItem(root);
        setArguments(false, true, "", null);
    }
}
