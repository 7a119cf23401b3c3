/*
 * Lists the UPnP media servers known to the app's registry and opens one when tapped. initViews
 * sets up the header and the MediaServerAdapter, and bindListeners wires Back and the row taps.
 * onActivityCreated scans the registry's remote devices, keeps those offering a ContentDirectory
 * service and hands them to the adapter. A tap looks up the row in the adapter's server list by
 * position, then adds a MusicRemoteDetailsFragment for that device, titled with its friendly name.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.adapter.MediaServerAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * The media servers on the home network (those the UPnP registry knows with a ContentDirectory
 * service); a tap browses the server.
 */
public class MusicFolderFragment extends MyMusicBaseFragment {
    /**
     * Set by the caller before the view is built. It is shown upper-cased, and null is shown as an
     * empty title.
     */
    private String folderTitle = "";
    private ListView listView;
    private MediaServerAdapter adapter;

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_music_folder_playing_details;
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.vlist);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(folderTitle == null ? "" : folderTitle.toUpperCase());
        // INVISIBLE rather than GONE, so the button's space in the header stays taken.
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        initPageView(rootView);
        adapter = new MediaServerAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        ((Button) rootView.findViewById(R.id.vback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popBackStack(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into the adapter's server list.
                Device server = adapter.getServers().get(position);
                MusicRemoteDetailsFragment fg = new MusicRemoteDetailsFragment();
                fg.setDevice(server);
                fg.setTitle(server.getDetails().getFriendlyName());
                FragmentUtils.addFragment(getActivity(), R.id.vfrag, fg, true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built fresh on every call, so servers that have left the registry drop out of the list.
        List<Device> servers = new ArrayList<Device>();
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        // With no UPnP service or no registry, the list stays empty and the empty layout is shown.
        if (upnpService != null && upnpService.getRegistry() != null) {
            for (RemoteDevice device : upnpService.getRegistry().getRemoteDevices()) {
                if (device.findService(new UDAServiceType("ContentDirectory")) != null) {
                    servers.add(device);
                }
            }
        }
        adapter.setServers(servers);
        setEmptyLayoutVisible(rootView, servers.isEmpty());
    }
}
