package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import androidx.fragment.app.Fragment;

/**
 * The first-run guide page of ContainerActivity; nothing opens it with its tag.
 */
public class ZoloFirstGuideFragment extends Fragment {
}
