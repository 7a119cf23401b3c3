package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import androidx.fragment.app.Fragment;

/**
 * The privacy licence page of ContainerActivity; nothing opens it with its tag.
 */
public class ZoloPrivacyFragment extends Fragment {
}
