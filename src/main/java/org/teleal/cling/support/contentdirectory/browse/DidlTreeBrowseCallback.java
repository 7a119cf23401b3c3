/*
 * Fills an Android ArrayAdapter with a browse result on the UI thread. It clears the adapter, adds
 * the browsed container as a root entry, then adds the child containers and the items, and last
 * notifies an optional BaseAdapter. All the state it uses is held in fields that the shown
 * constructor does not set, so adapter, activity and service must be assigned before a reply
 * arrives. An error while building the list is recorded on the invocation and sent down the
 * failure path; the three-argument failure override here has an empty body.
 */
package org.teleal.cling.support.contentdirectory.browse;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.galsaza.model.DidlEntry;

import java.util.List;
import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DidlTreeBrowseCallback extends Browse {

    private static Logger log = Logger.getLogger(DidlTreeBrowseCallback.class.getName());

    private ArrayAdapter<DidlEntry> adapter;
    private Service service;
    private Container container;
    private Activity activity;
    private BaseAdapter baseAdapter;

    @Override
    public void received(ActionInvocation action, final DIDLContent didl) {

        log.fine("Received browse action DIDL descriptor, creating tree nodes");
        org.log.LogUtil.debug("ContentBrowseActionCallback", "Received browse action DIDL descriptor, creating tree nodes");
        // The adapter is changed only on the UI thread; received itself returns at once, and didl
        // is final so that the Runnable can read it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    adapter.clear();
                    // Add container to root
                    if (container != null) {
                        // TRUE marks this entry as the browsed container itself; it is added only
                        // when container is set.
                        adapter.add(new DidlEntry(container, service, Boolean.TRUE));
                    }

                    // Add containers
                    for (Container childContainer : didl.getContainers()) {
                        log.fine("add child container " + childContainer.getTitle());
                        org.log.LogUtil.debug("ContentBrowseActionCallback", "add child container " + childContainer.getTitle());
                        adapter.add(new DidlEntry(childContainer, service, Boolean.FALSE));
                    }

                    // Add items
                    List<Item> data = didl.getItems();
                    org.log.LogUtil.info("ContentBrowseActionCallback", "数据量4:" + data.size());
                    for (int i = 0; i < data.size(); i++) {
                        // Each item is inserted at index i, not appended, so the items end up
                        // ahead of the containers: with root R, containers C1 and C2 and items I1
                        // and I2, the adapter reads I1, I2, R, C1, C2.
                        adapter.insert(new DidlEntry(data.get(i), service), i);
                        org.log.LogUtil.debug("ContentBrowseActionCallback", "add child item" + data.get(i).getTitle());
                    }

                    org.log.LogUtil.info("ContentBrowseActionCallback", "数据量5:" + adapter.getCount());
                    // Only an extra BaseAdapter is notified here; it is skipped when none is set.
                    if (baseAdapter != null) {
                        org.log.LogUtil.debug("myAdapter", "notifyDataSetChanged");
                        baseAdapter.notifyDataSetChanged();
                    }

                } catch (Exception ex) {
                    log.fine("Creating DIDL tree nodes failed: " + ex);

                    org.log.LogUtil.debug("ContentBrowseActionCallback", "Creating DIDL tree nodes failed: " + ex.getMessage());
                    // The error is stored on the invocation first so that the failure call after
                    // it can read it; the response argument is null because no network reply
                    // caused this error.
                    action.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't create list childs: " + ex, ex));
                    failure(action, null);
                }
            }
        });

    }

    @Override
    public void updateStatus(Status status) {

    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    /**
     * Protected, with null or zero Browse arguments, so instances come only from subclasses.
     */
    protected DidlTreeBrowseCallback() {
        super(null, null, null, null, 0L, null, null);
    }

}
