package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewConnectNetworkFragment;

/**
 * The older layout's connect-to-network page: same behaviour as NewConnectNetworkFragment.
 */
public class ConnectNetworkFragment extends NewConnectNetworkFragment {
}
