package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;

/**
 * Root of the content fragments that BaseMusicFragment builds on.
 */
public class BaseParentFragment extends Fragment {
}
