/*
 * Builds and draws the rows of a speaker list in which each master device is followed by the slave
 * devices whose Router field holds its uuid, and ends the list with placeholder rows that carry
 * the drop hint. buildDeviceList and sortForDisplay turn registry data into an ordered list, and
 * updateDevices copies it into deviceItems. getView then inflates one of five row layouts by item
 * type and fills it through shared helpers for album art, track text, volume, channel, battery,
 * play state and selection highlight. Row controls send volume, channel, playback and grouping
 * commands through DeviceService, SlaveDeviceApi and DeviceCommands, and report changes through
 * broadcasts and the shared WAApplication instance. A group edit shows the new layout at once,
 * then polls on a Timer until the registry confirms each device's new role.
 */
package com.galsaza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.SlaveDeviceApi;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.firmware.DeviceNameNormalizer;
import com.galsaza.action.firmwarecheck.FirmwareCheckAction;
import com.galsaza.action.firmwarecheck.FirmwareCheckCallback;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.utils.ConnectionUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.DeviceDragHolderDialog;
import com.galsaza.view.dlg.GroupSelectDialog;
import com.galsaza.view.dlg.GroupTipDialog;
import com.galsaza.view.dlg.dlg_options.DeviceOptionsDialog;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MenuContentRightFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.GroupMemberItem;

import config.AppConfig;

import config.ThemeColors;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class DeviceListAdapter extends SkinnedBaseAdapter {
    /**
     * Used both to inflate rows and as an Activity. selectDevice and expandSlideAndRefresh cast it
     * to MusicContentPagersActivity, and the dialog and image callbacks cast it to Activity, so
     * those paths need such an activity here.
     */
    public Context context;
    /**
     * Supplies the ColorStateList used to tint the volume thumb, with one state for a muted bar
     * and one for an audible bar, in both updateVolumeBar and bindExtInfo.
     */
    public MenuContentRightFragment contentPresenter;
    /**
     * Shared by all instances. It is built with the no-argument constructor, so it posts to the
     * looper of the thread that first loads this class. The background thread, the Timer task and
     * the network callbacks use it to run work back on that thread.
     */
    static Handler mainHandler = new Handler();
    /**
     * Static, so the 8000 ms throttle in sendRightReloadIfDue applies across every adapter
     * instance and not per list.
     */
    public static long lastReloadTime;
    /**
     * Shown beside the volume bar when the volume is 0 or less. While this field is null, the
     * volume image keeps whatever drawable it already had.
     */
    Drawable mutedVolumeIcon;
    Drawable volumeIcon;
    /**
     * Master uuids in the order they first appear in the list given to the sorting helpers,
     * without duplicates. This is input order, not the order the rows end up in.
     */
    String[] uuidOrder;

    /**
     * Backing list for every Adapter callback. updateDevices clears and refills this same
     * instance. getDevices hands out the live list, so callers that keep that reference see later
     * updates.
     */
    public List<DeviceItem> deviceItems = new ArrayList();
    /**
     * TextView of the most recently bound type-3 placeholder row. updateDragHint rewrites its
     * text.
     */
    private TextView dragHintView;
    private String pendingText = "";
    private int pendingChoice = 0;
    private boolean allowRefresh = true;
    private boolean busy = false;
    /**
     * Written by applyGroupChanges: set true when any device is told to leave a group, and false
     * when a joining device's security callback arrives. The Timer reads it to choose between the
     * single-room and multi-room success toast, so whichever write came last decides.
     */
    boolean singleRoomMode = false;
    private int retryCount = 0;

    /**
     * Caches one row's child views in the row's tag. Which fields get filled depends on the layout
     * of the row type, so slave, unknown and placeholder rows leave many of them null. Every
     * helper null-checks the views it touches.
     */
    public final class ViewHolder {
        /**
         * uuid of the device last bound into this row. It is rewritten on each bind because
         * recycled rows move between devices.
         */
        public String uuid;
        public RelativeLayout rootLayout;
        public RelativeLayout songInfoBox;
        public ImageView albumImage;
        public TextView deviceNameText;
        public Button groupButton;
        public TextView titleText;
        public TextView songTitleText;
        public TextView songArtistText;
        public ImageView channelButton;
        public ImageView volumeImage;
        public SeekBar volumeSeekBar;
        public SwipeLayout swipeLayout;
        public TextView settingsText;
        public TextView deviceSettingsText;
        public ImageView favoriteListButton;
        public ImageView updateBadge;
        public ImageView selectedBackground;
        public View selectedForeground;
        public ImageView batteryImage;
        public TextView batteryPercentText;
        public ImageView playButton;
        public TextView dragText;
        public ImageView lightingButton;

        public ViewHolder() {
        }
    }

    static {
        // Set when the class loads, so the first "right reload data" broadcast can go out no
        // sooner than 8 s after that.
        lastReloadTime = System.currentTimeMillis();
    }

    public DeviceListAdapter(Context context, MenuContentRightFragment contentPresenter) {
        this.context = context;
        this.contentPresenter = contentPresenter;
    }

    /**
     * Reads the registry under its lock and returns the display order. With Wi-Fi, each master is
     * followed by its slaves. Without it, a flat role sort is used. Three placeholder rows are
     * then appended. The finally block releases the lock even if sorting throws.
     */
    public List<DeviceItem> buildDeviceList() {
        new ArrayList();
        // lock and unlock wrap every registry read, so the device lists cannot change halfway
        // through the sort.
        DeviceRegistry.getInstance().lock();
        try {
            List<DeviceItem> sorted;
            if (WAApplication.instance.wifiAvailable) {
                // groupSlavesByMaster sorts both lists in place. The slave list is passed as a
                // fresh ArrayList, so that sorting only touches this copy.
                sorted = groupSlavesByMaster(DeviceRegistry.getInstance().getMasterDevices(), new ArrayList(DeviceGroupManager.getInstance().getSlaveDevices()));
            } else {
                sorted = sortMastersFirst(DeviceRegistry.getInstance().getAllDevices());
            }

            // trailing placeholder rows: the drop hint row followed by empty rows
            sorted.add(createPlaceholder("end release first uuid"));
            // Two empty rows follow the first placeholder. getItemViewType maps the "end release
            // first uuid" row to type 3 and these two to type 4.
            for (int i = 0; i < 2; i++) {
                sorted.add(createPlaceholder("end release remain uuid"));
            }
            return sorted;
        } finally {
            DeviceRegistry.getInstance().unlock();
        }
    }

    /**
     * Placeholder rows are marked by pendSlave "end release". The sorting helpers collect them
     * into endItems and put them last, and loadAlbumArt skips both placeholder uuids.
     */
    private DeviceItem createPlaceholder(String uuid) {
        DeviceItem item = new DeviceItem();
        item.pendSlave = "end release";
        item.Name = "split_region";
        item.ssidName = "exit_gp";
        item.uuid = uuid;
        item.clear();
        return item;
    }

    /**
     * Re-sorts a list that already holds placeholders, as showGroupDialog does after a local edit.
     * Both branches keep the "end release" rows at the end, and both overwrite uuidOrder.
     */
    public List<DeviceItem> sortForDisplay(List<DeviceItem> items) {
        if (WAApplication.instance.wifiAvailable) {
            return orderByRouterCount(items);
        }
        return orderByRoleSimple(items);
    }

    /**
     * Orders masters by how many slaves DeviceGroupManager lists for them, most first, with ties
     * broken by speaker name ascending. Slaves are sorted by name, and each master is followed by
     * every slave whose Router equals its uuid. Example: masters A with 1 slave and B with 3
     * slaves give B, B's three slaves, A, A's slave. A slave whose Router matches no master is
     * left out.
     */
    public synchronized List<DeviceItem> groupSlavesByMaster(List<DeviceItem> masters, List<DeviceItem> slaves) {
        List<DeviceItem> merged;

        Collections.sort(masters, new Comparator<DeviceItem>() {
            public int compare(DeviceItem o1, DeviceItem o2) {
                List<DeviceItem> slaves1 = DeviceGroupManager.getInstance().getSlaves(o1.uuid);
                List<DeviceItem> slaves2 = DeviceGroupManager.getInstance().getSlaves(o2.uuid);
                int count1 = slaves1 == null ? 0 : slaves1.size();
                int count2 = slaves2 == null ? 0 : slaves2.size();
                // When the counts differ, count2 - count1 is negative if o1 has more slaves, so
                // larger groups sort first. Example: count1 = 3 and count2 = 1 give -2, and o1
                // comes before o2.
                if (count2 == count1) {
                    return o1.getSpeakerName().compareTo(o2.getSpeakerName());
                }
                return count2 - count1;
            }
        });
        Collections.sort(slaves, new Comparator<DeviceItem>() {
            public int compare(DeviceItem o1, DeviceItem o2) {
                return o1.getSpeakerName().compareTo(o2.getSpeakerName());
            }
        });
        // Each master's block is built in tmp and appended whole, so the order within a block is
        // the master first, then its slaves in name order.
        merged = new ArrayList();
        for (int i = 0; i < masters.size(); i++) {
            DeviceItem master = masters.get(i);
            List<DeviceItem> tmp = new ArrayList();
            tmp.add(master);
            for (int j = 0; j < slaves.size(); j++) {
                DeviceItem slave = slaves.get(j);
                // The inner loop scans every slave for every master. A slave is only placed when
                // its Router matches a master uuid from this list.
                if (slave.Router.equals(master.uuid)) {
                    tmp.add(slave);
                }
            }
            merged.addAll(tmp);
        }
        return merged;
    }

    /**
     * Puts items with pendSlave "master" in one bucket and "slave" items in two more, split by
     * pendMask. Items with any other pendSlave value, including placeholders, are not returned.
     * Output is masters sorted by uuidSortKey, then unmasked slaves by Name, then masked slaves by
     * Name.
     */
    public synchronized List<DeviceItem> sortMastersFirst(List<DeviceItem> items) {
        List<DeviceItem> masters;
        List<DeviceItem> slavesUnmasked;
        List<DeviceItem> slavesMasked;
        List<DeviceItem> mergedItems;
        masters = new ArrayList();
        slavesUnmasked = new ArrayList();
        slavesMasked = new ArrayList();
        mergedItems = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            DeviceItem item = items.get(i);
            if (item.pendSlave.equals("master")) {
                masters.add(item);
            } else if (item.pendSlave.equals("slave")) {
                if (item.pendMask.equals("mask")) {
                    slavesMasked.add(item);
                } else {
                    slavesUnmasked.add(item);
                }
            }
        }
        Collections.sort(masters, new Comparator<DeviceItem>() {
            public int compare(DeviceItem o1, DeviceItem o2) {
                // Ascending by the character sum of the uuid suffix. Example: suffixes "AB" (65 +
                // 66 = 131) and "AC" (132) compare as -1, so the first sorts earlier.
                long l1 = DeviceListAdapter.this.uuidSortKey(o1.uuid);
                return (int) (l1 - DeviceListAdapter.this.uuidSortKey(o2.uuid));
            }
        });
        Collections.sort(slavesMasked, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem arg0, DeviceItem arg1) {
                return arg0.Name.compareTo(arg1.Name);
            }
        });

        Collections.sort(slavesUnmasked, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem arg0, DeviceItem arg1) {
                return arg0.Name.compareTo(arg1.Name);
            }
        });
        mergedItems.addAll(masters);
        mergedItems.addAll(slavesUnmasked);
        mergedItems.addAll(slavesMasked);
        return mergedItems;
    }

    /**
     * Wi-Fi ordering for an already built list. Each master gets the set of all input rows whose
     * Router equals its uuid. Masters are ordered by the size of that set, and each is emitted
     * followed by its members. Placeholders go last. Rows that are neither masters, matched
     * members nor placeholders are dropped.
     */
    private List<DeviceItem> orderByRouterCount(List<DeviceItem> items) {
        List<DeviceItem> masters = new ArrayList();
        List<DeviceItem> slaves = new ArrayList();
        List<DeviceItem> endItems = new ArrayList();
        StringBuffer sBuffer = new StringBuffer();
        LinkedHashMap<String, List<DeviceItem>> map = new LinkedHashMap();
        LinkedHashMap<String, Integer> map2 = new LinkedHashMap();
        List<DeviceItem> mergedItems = new ArrayList();
        LinkedHashMap<String, DeviceItem> map3 = new LinkedHashMap();
        Vector<String> tmpRouters = new Vector();

        for (int i = 0; i < items.size(); i++) {
            DeviceItem item = items.get(i);
            if (item.pendSlave.equals("master")) {
                masters.add(item);
            } else if (item.pendSlave.equals("slave")) {
                slaves.add(item);
            } else if (!item.pendSlave.equals("unkown") && item.pendSlave.equals("end release")) {
                endItems.add(item);
            }
        }

        // appendUniqueUuid runs here in input order, before the count sort, so uuidOrder does not
        // reflect the final row order.
        for (int i = 0; i < masters.size(); i++) {
            DeviceItem item = masters.get(i);
            if (item != null) {
                appendUniqueUuid(item.uuid, sBuffer, tmpRouters);
                List<DeviceItem> tmp = new ArrayList();

                // Matching is by Router against the whole input, not only the slave bucket. Any
                // row pointing at this master becomes one of its members.
                for (int j = 0; j < items.size(); j++) {
                    DeviceItem item2 = items.get(j);
                    if (item2.Router.equals(item.uuid)) {
                        tmp.add(item2);
                    }
                }

                // The three LinkedHashMaps share the same keys in insertion order. This keeps the
                // keySet and values arrays built next aligned index by index.
                map3.put(item.uuid, item);
                map.put(item.uuid, tmp);
                map2.put(item.uuid, tmp.size());
            }
        }
        // routers[k] and cnts[k] describe the same master. The swap loop below keeps them aligned.
        String[] routers = map2.keySet().toArray(new String[0]);
        Integer[] cnts = map2.values().toArray(new Integer[0]);

        // masters with more slaves first, ties broken by the uuid key
        for (int i = 0; i < cnts.length; i++) {
            // For each i, every later j is compared with position i, and the one with more members
            // is swapped in. Example: routers [A, B, C] with counts [1, 3, 2]. At i=0, B swaps in,
            // giving [B, A, C] with counts [3, 1, 2]. At i=1, C swaps in, giving [B, C, A] with
            // counts [3, 2, 1].
            for (int j = i + 1; j < cnts.length; j++) {
                int i1 = cnts[i];
                int i2 = cnts[j];
                String b1 = routers[i];
                String b2 = routers[j];
                if (i1 < i2) {
                    routers[i] = routers[j];
                    routers[j] = b1;
                    cnts[i] = i2;
                    cnts[j] = i1;
                } else if (cnts[i] == cnts[j]) {
                    // On a tie only the router names are exchanged. The two counts are equal, so
                    // cnts needs no change. The router whose uuidSortKey is larger ends up at
                    // position i.
                    long k1 = uuidSortKey(b1);
                    long k2 = uuidSortKey(b2);
                    if (k1 < k2) {
                        routers[i] = routers[j];
                        routers[j] = b1;
                    }
                }
            }
        }

        // Each master is followed by its member list from map. Members keep their input order,
        // since map's lists are filled by scanning the input.
        for (int i = 0; i < routers.length; i++) {
            mergedItems.add(map3.get(routers[i]));
            mergedItems.addAll(map.get(routers[i]));
        }

        // Placeholders always end the list, so the type-3 hint row and the two empty rows stay at
        // the bottom.
        mergedItems.addAll(endItems);

        // Records master uuids for uuidOrder. Duplicates were already filtered by
        // appendUniqueUuid.
        String[] tmpStrings = tmpRouters.toArray(new String[0]);
        setUuidOrder(tmpStrings);
        return mergedItems;
    }

    /**
     * Non-Wi-Fi ordering. Masters come first, then all unmasked slaves and then all masked
     * slaves, when there is a master. The "unknowns" list is collected but never added.
     */
    private List<DeviceItem> orderByRoleSimple(List<DeviceItem> items) {
        List<DeviceItem> masters = new ArrayList();
        List<DeviceItem> slavesUnmasked = new ArrayList();
        List<DeviceItem> slavesMasked = new ArrayList();
        List<DeviceItem> unknowns = new ArrayList();
        List<DeviceItem> endItems = new ArrayList();
        List<DeviceItem> mergedItems = new ArrayList();
        StringBuffer sBuffer = new StringBuffer();


        Vector<String> tmpRouters = new Vector();
        for (int i = 0; i < items.size(); i++) {
            DeviceItem item = items.get(i);
            if (item.pendSlave.equals("master")) {
                masters.add(item);
            } else if (item.pendSlave.equals("slave")) {
                if (item.pendMask.equals("mask")) {
                    slavesMasked.add(item);
                } else {
                    slavesUnmasked.add(item);
                }
            } else if (item.pendSlave.equals("unkown")) {
                unknowns.add(item);
            } else if (item.pendSlave.equals("end release")) {
                endItems.add(item);
            }
        }

        // Masters keep their input order here. Unlike the other helpers, this path sorts nothing.
        for (DeviceItem master : masters) {
            appendUniqueUuid(master.uuid, sBuffer, tmpRouters);
            mergedItems.add(master);
        }
        // The slave lists are added once, after all masters; with no master they are left out.
        if (!masters.isEmpty()) {
            mergedItems.addAll(slavesUnmasked);
            mergedItems.addAll(slavesMasked);
        }

        // Placeholders are appended even when there is no master, so a list with no masters
        // returns only the placeholder rows.
        mergedItems.addAll(endItems);

        String[] tmpStrings = tmpRouters.toArray(new String[0]);
        setUuidOrder(tmpStrings);
        return mergedItems;
    }

    /**
     * Linear search over tmpRouters that appends uuid only when no equal entry exists. Example:
     * calls with A, B, A leave [A, B]. Null entries are skipped during the comparison.
     */
    private void appendUniqueUuid(String uuid, StringBuffer sBuffer, List<String> tmpRouters) {
        boolean last = false;
        for (int i = 0; i < tmpRouters.size(); i++) {
            String t = tmpRouters.get(i);
            if (t != null && t.equals(uuid)) {
                last = true;
                break;
            }
        }
        if (!last) {
            sBuffer.append(uuid);
            sBuffer.append("==>");
            tmpRouters.add(uuid);
        }
    }

    // sum of the characters after the last '-' of the uuid
    private long uuidSortKey(String uuid) {
        // lastIndexOf returns -1 when there is no '-', so substring(0) keeps the whole string.
        // Example: "abc-12" keeps "12" and sums '1' + '2' = 49 + 50 = 99. Suffixes with the same
        // characters in any order get the same key.
        int i = uuid.lastIndexOf("-");
        uuid = uuid.substring(i + 1);
        char[] chars = uuid.toCharArray();
        int size = chars.length;
        long i1 = 0;
        for (int j = 0; j < size; j++) {
            i1 += chars[j];
        }
        return i1;
    }

    private void setUuidOrder(String[] uuidOrder2) {
        this.uuidOrder = uuidOrder2;
    }

    /**
     * Keeps the same list instance and replaces its contents, so references from getDevices stay
     * valid. A null argument leaves the list empty. notifyDataSetChanged makes the ListView call
     * getView again, and showGroupDialog posts its call through mainHandler.
     */
    public void updateDevices(List<DeviceItem> items) {
        this.deviceItems.clear();
        if (items != null) {
            this.deviceItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<DeviceItem> getDevices() {
        return this.deviceItems;
    }

    /**
     * Null-safe, although deviceItems is assigned at construction.
     */
    @Override // android.widget.Adapter
    public int getCount() {
        return this.deviceItems == null ? 0 : this.deviceItems.size();
    }

    /**
     * Returns the position boxed, not the device. Code that needs the row's DeviceItem reads
     * getDevices().get(position).
     */
    @Override // android.widget.Adapter
    public Object getItem(int arg0) {
        return Integer.valueOf(arg0);
    }

    /**
     * Ids are positions, so an id does not follow a device when the list is reordered.
     */
    @Override // android.widget.Adapter
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Runs on a fresh background thread so the sleeps never block the caller. If the bottom panel
     * is collapsed, it waits 220 ms, broadcasts "expand slide" and waits 220 ms more. It then
     * polls every 100 ms until the panel stops moving, and posts the UI refresh broadcasts back
     * through mainHandler.
     */
    private void expandSlideAndRefresh(final DeviceItem item, final boolean refresh) {
        final MusicContentPagersActivity activity = (MusicContentPagersActivity) this.context;
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Lowers this helper thread's scheduling priority, since it only sleeps and polls.
                Process.setThreadPriority(10);
                if (BottomPlayPagerFragment.panelCollapsed) {
                    try {
                        Thread.sleep(220);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    activity.sendBroadcast(new Intent("expand slide"));
                    try {
                        Thread.sleep(220);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                }
                // No timeout: the thread keeps polling for as long as panelTransitioning stays
                // true.
                while (BottomPlayPagerFragment.panelTransitioning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e4) {
                        e4.printStackTrace();
                    }
                }
                // Posted with a 10 ms delay, so the header, play-status and album broadcasts go
                // out before the 180 ms refresh below.
                DeviceListAdapter.mainHandler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        activity.sendBroadcast(new Intent("ct header alias"));
                        activity.sendBroadcast(new Intent("play status update"));
                        activity.sendBroadcast(new Intent("album info update "));
                        activity.sendBroadcast(new Intent("album cover update "));
                    }
                }, 10);
                // The refresh flag comes from selectDevice's showFragment argument, so only
                // selections that open the fragment trigger the status update.
                DeviceListAdapter.mainHandler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (refresh) {
                            RightFragObservable.getInstance().onDeviceStatusUpdated();
                        }
                    }
                }, 180);
                // Runs on the background thread right after both posts are queued, before either
                // has run.
                if (MenuSlideNotifier.getInstance().isUuidChanged()) {
                    MenuSlideNotifier.getInstance().sendLoadPlaceHolder();
                }
            }
        }).start();
    }

    /**
     * Makes device the app-wide selection and switches pages to match its play state. Without a
     * DeviceService for its uuid nothing changes. Playing or paused devices open the middle page
     * when showMiddlePage is set. Other devices open the fragment and, 80 ms later, the left page
     * when showFragment is set. The panel helper then runs whenever the device has a devInfoExt.
     */
    public void selectDevice(DeviceItem device, boolean showMiddlePage, boolean showFragment) {

        final MusicContentPagersActivity activity = (MusicContentPagersActivity) context;
        DeviceService service = CallbackRegistry.getInstance().get(device.uuid);
        if (service == null) {
            return;
        }
        // These globals are written before the devInfoExt check, so a device without devInfoExt
        // still becomes the selection even though no page changes.
        WAApplication.instance.setUartClient(service);
        WAApplication.instance.selectedDevice = device;
        // deviceName holds the uuid that bindSelectionHighlight compares against each row to draw
        // the highlight.
        WAApplication.instance.deviceName = device.uuid;
        MenuSlideNotifier.getInstance().updateUuid(device.uuid);
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item == null || item.devInfoExt == null) {
            return;
        }
        DeviceInfoExt ext = item.devInfoExt;
        if (ext.isStatusPlayingOrPaused()) {
            if (showMiddlePage) {
                activity.showMiddlePage(true);
            }
        } else if (showFragment) {
            activity.showFragment(true);
            // The left page opens 80 ms after showFragment, on the main handler.
            mainHandler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (activity != null) {
                        activity.showLeftPage(true);
                    }
                }
            }, 80);
        }
        expandSlideAndRefresh(device, showFragment);
    }

    /**
     * Called on every getView, so a recycled row's listeners are replaced and always capture the
     * current item, holder and position. Each block is guarded by its view being present, which
     * lets one method serve all five layouts.
     */
    private void bindClickListeners(final ViewHolder holder, final DeviceItem item, final int pos) {
        if (holder.albumImage != null) {
            holder.albumImage.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View arg0) {
                    DeviceListAdapter.this.selectDeviceItem(item);
                }
            });
        }
        if (holder.volumeSeekBar != null) {
            // While the thumb moves, the item's mVolumeDelayedTimer is marked active and its start
            // time reset. The static volumeTracking flag is true between the start and stop
            // callbacks. On release the timer is marked inactive, and two broadcasts let other
            // screens pick up the new volume.
            DelayVolumeListener delayVolumeListener = new DelayVolumeListener() {
                @Override
                public void onVolumeChanged(int volume) {
                    DeviceListAdapter.this.setDeviceVolume(item, volume);
                }

                @Override
                public void onStopTrackingTouch() {
                    MenuContentRightFragment.volumeTracking = false;
                    if (item != null) {
                        item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                        item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                    WAApplication.instance.sendBroadcast(new Intent("volume update "));
                    WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                }

                @Override
                public void onStartTrackingTouch() {
                    MenuContentRightFragment.volumeTracking = true;
                    if (item != null) {
                        item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }

                @Override
                public void onTrackingTouch() {
                    if (item != null) {
                        item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }
            };
            // Only master and slave rows get a seek-bar listener. DelayVolumeSeekBarListener turns
            // seek events into these four callbacks.
            if (item != null && (item.pendSlave.equals("master") || item.pendSlave.equals("slave"))) {
                holder.volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(delayVolumeListener));
            }
        }
        if (holder.channelButton != null) {
            // Cycles the channel 0 → 1 → 2 → 0, sends the new value to the device, and updates the
            // local state and the icon at once without waiting for the device. Example: channel 2
            // becomes 0. A value outside 0 to 2 is sent back unchanged.
            holder.channelButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View arg0) {
                    String uuid = item.uuid;
                    if (item != null) {
                        DeviceInfoExt ext = item.devInfoExt;
                        int nextChannel = ext.getDlnaChannel();
                        if (nextChannel == 0) {
                            nextChannel = 1;
                        } else if (nextChannel == 1) {
                            nextChannel = 2;
                        } else if (nextChannel == 2) {
                            nextChannel = 0;
                        }
                        if (item.pendSlave.equals("master")) {
                            DeviceService service = CallbackRegistry.getInstance().get(uuid);
                            if (service != null) {
                                service.setChannel(nextChannel);
                            }
                        } else if (item.pendSlave.equals("slave")) {
                            // Without Wi-Fi each slave has its own DeviceService. With Wi-Fi the
                            // command goes through the master found by the slave's Router. If that
                            // master is not in the registry nothing is sent, but the local state
                            // below still changes.
                            if (!WAApplication.instance.wifiAvailable) {
                                DeviceService service2 = CallbackRegistry.getInstance().get(uuid);
                                if (service2 != null) {
                                    service2.setChannel(nextChannel);
                                }
                            } else {
                                DeviceItem master = DeviceRegistry.getInstance().findDevice(item.Router);
                                if (master != null) {
                                    SlaveDeviceApi.setSlaveChannel(master, item, nextChannel);
                                }
                            }
                            // Keeps DeviceGroupManager's copy of the slave in step. bindDeviceInfo
                            // reads that copy for unmasked slaves when there is no Wi-Fi.
                            DeviceItem slave = DeviceGroupManager.getInstance().findSlave(item.uuid);
                            if (slave != null) {
                                slave.devInfoExt.setDlnaChannel(nextChannel);
                            }
                        }
                        ext.setDlnaChannel(nextChannel);
                        DeviceListAdapter.this.updateChannelButton(holder, ext);
                        WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                    }
                }
            });
        }
        if (holder.favoriteListButton != null) {
            // lastDevice is set before the null check, so a null item also clears it. The content
            // screen receives the device uuid as the "uuid" extra.
            holder.favoriteListButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View arg0) {
                    WAApplication.instance.lastDevice = item;
                    if (item == null) {
                        return;
                    }
                    Intent intent = new Intent(DeviceListAdapter.this.context, DeviceContentActivity.class);
                    intent.putExtra("uuid", item.uuid);
                    DeviceListAdapter.this.context.startActivity(intent);
                }
            });
        }
        if (holder.deviceSettingsText != null) {
            // showDeviceOptions reads its capability bits from WAApplication.instance.lastDevice,
            // which is set to this row's item just before the call.
            holder.deviceSettingsText.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View arg0) {
                    WAApplication.instance.lastDevice = item;
                    if (item == null) {
                        return;
                    }
                    DeviceListAdapter.this.showDeviceOptions(holder, item);

                }
            });
        }
        if (holder.updateBadge != null) {
            // Looks up the registry's current DeviceItem for the uuid instead of the row copy. A
            // build-backup recovery prompt takes priority, and the update prompt is tried only
            // when no recovery dialog was shown.
            holder.updateBadge.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View arg0) {
                    DeviceItem devItem = DeviceRegistry.getInstance().findDevice(item.uuid);
                    if (DeviceListAdapter.this.promptFirmwareRecovery(devItem)) {
                        return;
                    }
                    DeviceListAdapter.this.promptFirmwareUpdate(devItem);
                }
            });
        }
        // Whole-row taps select the device only when AppConfig.rowClickSelects is set. The album
        // image always does.
        if (AppConfig.rowClickSelects && holder.rootLayout != null) {
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    DeviceListAdapter.this.selectDeviceItem(item);
                }
            });
        }
        if (holder.groupButton != null) {
            holder.groupButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {

                    // The button stays disabled for 500 ms, so a quick second tap cannot open a
                    // second group dialog.
                    holder.groupButton.setEnabled(false);
                    DeviceListAdapter.mainHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            holder.groupButton.setEnabled(true);
                        }
                    }, 500);
                    DeviceListAdapter.this.showGroupDialog(holder.groupButton, item, pos);


                }
            });
        }
        if (holder.playButton != null) {
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View arg0) {
                    WAApplication.instance.lastDevice = item;
                    DeviceInfoExt ext = item.devInfoExt;
                    // togglePlayback sends the command and returns the status the row should show.
                    // That status is written into ext at once, so the icon changes before the
                    // device reports its new state.
                    String newPlayState = DeviceListAdapter.this.togglePlayback(item);
                    ext.setDlnaPlayStatus(newPlayState);
                    DeviceListAdapter.this.updatePlayButton(holder, ext);

                }
            });
        }
        if (AppConfig.lightingEnabled && holder.lightingButton != null) {
            holder.lightingButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View arg0) {
                    WAApplication.instance.lastDevice = item;
                    Intent intent = new Intent(DeviceListAdapter.this.context, ContainerActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "iot_light_settings");
                    DeviceListAdapter.this.context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Slaves open the About screen instead of options. For other devices the options dialog
     * enables entries from capability 21 (or the forced flag), capability 22 (the sleep timer,
     * logged as shutdown support), a non-empty Alexa version, and AppConfig.extraOptionEnabled
     * (the alarm clock), then anchors itself to the row.
     */
    private void showDeviceOptions(ViewHolder holder, DeviceItem item) {
        DeviceOptionsDialog optionsDlg = new DeviceOptionsDialog(context, item);
        if (item == null) {
            return;
        }
        if (item.pendSlave.equals("slave")) {
            Intent intent = new Intent(context, AboutDeviceActivity.class);
            context.startActivity(intent);
            return;
        }

        // Capability bits come from WAApplication.instance.lastDevice, not from item. Callers must
        // set lastDevice to the same device first, as the settings click does.
        int streams = WAApplication.instance.lastDevice.devStatus.streams;
        int plm_support = WAApplication.instance.lastDevice.devStatus.plm_support;
        int capability = WAApplication.instance.lastDevice.devStatus.capability;
        int cap1 = WAApplication.instance.lastDevice.devStatus.cap1;
        CapabilityBits capabilities = new CapabilityBits(capability, plm_support, streams);


        if (AppConfig.capabilityOptionEnabled) {
            if (CapabilityChecker.hasCapability(capabilities, 21)) {
                optionsDlg.setCapabilityOption(true, true);
            } else {
                if (AppConfig.capabilityOptionForced) {
                    optionsDlg.setCapabilityOption(true, true);
                } else {
                    optionsDlg.setCapabilityOption(false, false);
                }
            }
        } else {
            optionsDlg.setCapabilityOption(false, false);
        }
        if (CapabilityChecker.hasCapability(capabilities, 22)) {
            AppLogger.info("MUZO-UI", "Support Shutdown option: " + item.IP + item.ssidName);
            optionsDlg.updateSleepTimer(true, true);
        } else {
            optionsDlg.updateSleepTimer(false, false);
        }
        if (AppConfig.alexaEnabled) {
            if (!StringUtils2.isEmpty(item.devStatus.alexa_ver)) {
                optionsDlg.updateAlexaSetting(true, true);
            } else {
                optionsDlg.updateAlexaSetting(false, false);
            }
        } else {
            optionsDlg.updateAlexaSetting(false, false);
        }
        if (AppConfig.extraOptionEnabled) {
            optionsDlg.updateAlarmClock(true, true);
        } else {
            optionsDlg.updateAlarmClock(false, false);
        }
        optionsDlg.show(holder.rootLayout);
    }

    /**
     * Works on the registry's current DeviceItem, because the row item may be a clone made during
     * a group edit. Devices still loading are ignored, and a build-backup recovery prompt replaces
     * the selection.
     */
    private void selectDeviceItem(DeviceItem item) {
        DeviceItem freshItem = DeviceRegistry.getInstance().findDevice(item.uuid);
        if (freshItem == null) {
            return;
        }
        if (freshItem.needLoading) {
            return;
        }
        if (promptFirmwareRecovery(freshItem)) {
            return;
        }
        selectDevice(freshItem, true, true);
    }

    /**
     * Opens the grouping dialog for a master. Member 0 is the master itself, checked and not
     * selectable. Its current slaves follow, checked. Every other device with no slaves of its own
     * follows, unchecked. Devices that lead a group of their own are not offered.
     */
    private void showGroupDialog(final Button invoker, final DeviceItem item, final int position) {

        final GroupSelectDialog dialog;
        List<DeviceItem> devices = DeviceRegistry.getInstance().getAllDevices();
        // Returns when the list holds fewer than two rows.
        if (deviceItems == null || deviceItems.size() == 0 || deviceItems.size() == 1) {
            return;
        }


        final List<GroupMemberItem> members = new ArrayList<GroupMemberItem>();
        GroupMemberItem groupNameMemberItem = new GroupMemberItem();
        groupNameMemberItem.setChecked(true);
        groupNameMemberItem.setSelectable(false);
        groupNameMemberItem.setDevice(item);
        groupNameMemberItem.setUuid(item.uuid);
        members.add(groupNameMemberItem);
        List<DeviceItem> slaves = DeviceGroupManager.getInstance().getSlaves(item.uuid);
        for (int i = 0; slaves != null && i < slaves.size(); i++) {
            DeviceItem slave = slaves.get(i);
            GroupMemberItem m = new GroupMemberItem();
            m.setUuid(slave.uuid);
            m.setChecked(true);
            m.setDevice(slave);
            members.add(m);
        }
        for (int i = 0; i < devices.size(); i++) {
            DeviceItem dItem = devices.get(i);
            if (!dItem.uuid.equals(item.uuid)) {
                List<DeviceItem> tmpSlaves = DeviceGroupManager.getInstance().getSlaves(dItem.uuid);
                if (tmpSlaves == null || tmpSlaves.isEmpty()) {
                    GroupMemberItem m = new GroupMemberItem();
                    m.setUuid(dItem.uuid);
                    m.setChecked(false);
                    m.setDevice(dItem);
                    members.add(m);
                }
            }
        }
        // The dialog edits copies, so members keeps the check states from before the edit for the
        // comparison in onConfirm.
        List<GroupMemberItem> tmpMembers = new ArrayList<GroupMemberItem>();
        for (int i = 0; i < members.size(); i++) {
            GroupMemberItem copy = new GroupMemberItem();
            GroupMemberItem.copy(copy, members.get(i));
            tmpMembers.add(copy);
        }

        dialog = new GroupSelectDialog(context, tmpMembers);
        dialog.setOnConfirmListener(new GroupSelectDialog.OnConfirmListener() {

            @Override
            public void onConfirm(final List<GroupMemberItem> tmpMembers, final String groupName) {
                dialog.dismiss();
                MenuContentRightFragment.groupOperating = true;

                final List<DeviceItem> addedDevs = new ArrayList<DeviceItem>();
                final List<DeviceItem> removedDevs = new ArrayList<DeviceItem>();
                // Index 0 is the master and is skipped. A member that became checked goes to
                // removedDevs and joins this master. One that became unchecked goes to addedDevs
                // and leaves it. Example: [M, S1 checked, D2 unchecked], and the user unchecks S1
                // and checks D2. Then addedDevs = [S1] and removedDevs = [D2].
                for (int i = 1; i < members.size(); i++) {
                    if (members.get(i).isChecked() != tmpMembers.get(i).isChecked()) {
                        GroupMemberItem mItem = tmpMembers.get(i);
                        DeviceItem dItem = mItem.getDevice();
                        if (mItem.isChecked()) {
                            removedDevs.add(dItem);
                        } else {
                            addedDevs.add(dItem);
                        }
                    }
                }
                // With no membership change only the group name is sent, behind a loading dialog.
                // The row is redrawn on the main handler after the device accepts the name.
                if (addedDevs.isEmpty() && removedDevs.isEmpty()) {
                    String tip2 = SkinStrings.getString("devicelist_Please_wait");
                    WAApplication.instance.toggleLoadingDialog((Activity) context, true, tip2);
                    DeviceCommands.setGroupName(item, groupName, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);

                            item.groupName = groupName;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    AlbumInfoNotifier.getInstance().notifyAliasUpdate();
                                    WAApplication.instance.sendBroadcast(new Intent("album info update "));
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception error) {
                            super.onFailure(error);
                            WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                        }
                    });
                    return;
                } else {
                    // When membership changes, the rename is sent without waiting, and the layout
                    // change and device commands start right away.
                    DeviceCommands.setGroupName(item, groupName, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            item.groupName = groupName;
                            AlbumInfoNotifier.getInstance().notifyAliasUpdate();
                            WAApplication.instance.sendBroadcast(new Intent("album info update "));
                        }

                        @Override
                        public void onFailure(Exception error) {
                            super.onFailure(error);
                        }
                    });
                    // Builds the expected layout from clones, so the live items are not changed
                    // before the devices confirm. Leaving devices become masters with a Router
                    // built from the current time and the row position, such as "<millis>pos2",
                    // which matches no master uuid. Joining devices become slaves under this
                    // master.
                    List<DeviceItem> tmpList = new ArrayList<DeviceItem>();
                    List<DeviceItem> devices = getDevices();
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceItem dt = devices.get(i);
                        tmpList.add(dt.cloneVal());
                    }
                    for (int i = 0; i < tmpList.size(); i++) {
                        DeviceItem dItem = tmpList.get(i);
                        if (addedDevs.size() > 0) {
                            for (int n = 0; n < addedDevs.size(); n++) {
                                if (dItem.uuid.equals(addedDevs.get(n).uuid)) {
                                    dItem.pendSlave = "master";
                                    dItem.Router = System.currentTimeMillis() + "pos" + position;
                                    dItem.RouterAlias = "RouterAlias" + position;
                                    dItem.ssidName = addedDevs.get(n).ssidName;
                                }
                            }
                        }
                        if (removedDevs.size() > 0) {
                            for (int n = 0; n < removedDevs.size(); n++) {
                                if (dItem.uuid.equals(removedDevs.get(n).uuid)) {
                                    dItem.pendSlave = "slave";
                                    dItem.Router = item.uuid;
                                    dItem.RouterAlias = item.Name;
                                    dItem.ssidName = removedDevs.get(n).ssidName;
                                }
                            }
                        }
                    }
                    // sortForDisplay also overwrites uuidOrder with the masters of this expected
                    // layout.
                    final List<DeviceItem> dl = sortForDisplay(tmpList);
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateDevices(dl);
                        }
                    });


                    // Runs after updateDevices is queued. The commands and the polling Timer start
                    // while the list already shows the expected layout.
                    applyGroupChanges(item, addedDevs, removedDevs);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the group commands and waits for them to take effect. Leaving devices get exitGroup
     * through the master, by IP. Each joining device first fetches the master's Wi-Fi security and
     * then connects. Both lists must be non-null. The Timer deletes entries as the registry
     * confirms them, so these lists are changed in place.
     */
    private void applyGroupChanges(DeviceItem item, final List<DeviceItem> addList, final List<DeviceItem> removeList) {
        final DeviceItem currentItem = item;
        boolean hasSlaveNeedUpdate = false;
        if (removeList != null && removeList.size() > 0) {
            hasSlaveNeedUpdate = true;
        }
        List<DeviceItem> signInMasterSlaves = DeviceGroupManager.getInstance().getSlaves(currentItem.uuid);
        boolean needExitGroup = false;
        // needExitGroup is true when nothing joins and as many devices leave as the master has
        // slaves, which means the group is dissolved. The master is then told to leave multiroom
        // after success.
        if ((removeList == null || removeList.size() == 0) && addList != null && signInMasterSlaves != null && addList.size() == signInMasterSlaves.size()) {
            needExitGroup = true;
        }
        if (!addList.isEmpty()) {
            for (int i = 0; i < addList.size(); i++) {
                singleRoomMode = true;
                SlaveDeviceApi.exitGroup(currentItem, addList.get(i).IP, null);
            }
        }
        if (!removeList.isEmpty()) {
            for (int i = 0; i < removeList.size(); i++) {
                final DeviceItem joiningDevice = removeList.get(i);
                // One security request per joining device. onError does nothing, so a failed
                // request leaves that device unconfirmed until the 45 s timeout.
                SlaveDeviceApi.getWifiSecurity(currentItem, new SlaveDeviceApi.SecureModeCallback() {
                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onSecureMode(String psk, String detail) {
                        // The fetched psk is stored on the master's status before the connect
                        // call.
                        currentItem.devStatus.psk = psk;
                        singleRoomMode = false;
                        // A device that is still another master's slave connects through that
                        // master. Any other device connects directly to this master.
                        if (joiningDevice.pendSlave.equals("slave")) {
                            DeviceItem master = DeviceRegistry.getInstance().findDevice(joiningDevice.Router);
                            if (master != null) {
                                WifiConnector.connectMultiroom(joiningDevice, master, currentItem);
                            }
                        } else {
                            WifiConnector.connectMasterAp(joiningDevice, currentItem);
                        }
                    }
                });
            }
        }
        final boolean needAddGroupSlave = hasSlaveNeedUpdate;
        final boolean needExit = needExitGroup;
        // Elapsed time is measured from before scheduling. The first check runs at 3 s.
        final long timeBeforeCheck = System.currentTimeMillis();
        final Timer timer = new Timer();
        String tip = SkinStrings.getString("devicelist_Please_wait");
        WAApplication.instance.toggleLoadingDialog((Activity) context, true, tip);
        // poll every 3 s until every device has reached its new role, giving up after 45 s
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checks run at 3, 6, …, 45 s, and 45000 > 45000 is false. The timeout branch
                // first fires on the 48 s check.
                if (System.currentTimeMillis() - timeBeforeCheck > 45000) {
                    MenuContentRightFragment.groupOperating = false;
                    WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                    WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                    timer.cancel();
                    RightFragObservable.getInstance().onDeviceAdded();
                } else if (!addList.isEmpty() || !removeList.isEmpty()) {
                    if (!addList.isEmpty()) {
                        // Iterates backwards so remove(i) does not shift entries still to be
                        // visited. A leaving device counts as done once DeviceRegistry.findDevice
                        // returns it.
                        for (int i = addList.size() - 1; i >= 0; i--) {
                            if (DeviceRegistry.getInstance().findDevice(addList.get(i).uuid) != null) {
                                addList.remove(i);
                            }
                        }
                    }
                    if (!removeList.isEmpty()) {
                        for (int i = removeList.size() - 1; i >= 0; i--) {
                            DeviceItem deviceItem = DeviceGroupManager.getInstance().findSlave(removeList.get(i).uuid);
                            // A joining device counts as done only when DeviceGroupManager lists
                            // it as a slave whose Router is this master's uuid.
                            if (deviceItem != null && deviceItem.Router.equals(currentItem.uuid)) {
                                removeList.remove(i);
                            }
                        }
                    }
                } else {
                    // Reached on the tick after the lists became empty. Example: if the 3 s check
                    // empties both lists, success is reported at 6 s.
                    MenuContentRightFragment.groupOperating = false;
                    WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                    if (singleRoomMode) {
                        WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Single_room_mode_successful"));
                    } else {
                        WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Multi_room_mode_successful"));
                    }
                    timer.cancel();
                    RightFragObservable.getInstance().onDeviceAdded();
                    // The group tip dialog is posted to the main handler and shown only when at
                    // least one device joined.
                    if (needAddGroupSlave) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                new GroupTipDialog(context).show();
                            }
                        });
                    }
                    if (needExit) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceCommands.exitMultiroom(currentItem, null);
                            }
                        });
                    }
                }
            }
        }, 3000, 3000);
    }

    /**
     * Channels 0, 1 and 2 map to their icons. Any other value gives resId 0, which setChannelIcon
     * ignores, so the previous icon stays. The button is re-enabled each time.
     */
    private void updateChannelButton(ViewHolder holder, DeviceInfoExt ext) {
        int channel = ext.getDlnaChannel();
        int resId = channel == 0 ? R.drawable.ic_sortview_channel0 : channel == 1 ? R.drawable.ic_sortview_channel1 : channel == 2 ? R.drawable.ic_sortview_channel2 : 0;
        setChannelIcon(holder, resId);
        holder.channelButton.setEnabled(true);
    }

    /**
     * Paints the row background from the item's role and the next row, so consecutive slaves draw
     * as one connected block. Masters show a spinner while needLoading. The title falls back to
     * ssidName when Name is empty and prefers masterNames for non-slaves. getView uses this for
     * types 0, 2, 3 and 4.
     */
    private void bindMasterOrSlaveRow(ViewHolder holder, DeviceItem item, DeviceItem nextItem, int position) {
        holder.uuid = item.uuid;
        if (holder.rootLayout != null) {
            if (item.pendSlave.equals("master")) {
                // The master background goes on the first child, not on rootLayout.
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                ViewGroup v = (ViewGroup) holder.rootLayout.findViewById(R.id.rl_loading);
                if (v != null) {
                    v.setBackgroundResource(0);
                    ImageView imageView = (ImageView) v.findViewById(R.id.iv_loading);
                    // The iv_loading background must be an AnimationDrawable. It is started or
                    // stopped only when needed, so repeated binds do not restart it.
                    AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
                    if (item.needLoading) {
                        v.setVisibility(View.VISIBLE);
                        if (drawable != null && !drawable.isRunning()) {
                            drawable.start();
                        }
                    } else {
                        v.setVisibility(View.GONE);
                        if (drawable != null && drawable.isRunning()) {
                            drawable.stop();
                        }
                    }
                }
            } else if (item.pendSlave.equals("slave")) {
                // With Wi-Fi, a slave followed by another slave gets the "start" background and
                // any other slave gets the "end" one. Example: in M, S1, S2, M2, S1 gets start and
                // S2 gets end.
                if (WAApplication.instance.wifiAvailable) {
                    if (nextItem != null) {
                        if (nextItem.pendSlave.equals("slave")) {
                            holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                        } else if (nextItem.pendSlave.equals("master")) {
                            holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        } else {
                            holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        }
                    } else {
                        holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                    }
                    holder.songInfoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
                } else if (item.pendMask.equals("mask")) {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                } else if (nextItem != null) {
                    if (nextItem.pendMask.equals("mask")) {
                        holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                    } else if (nextItem.pendMask.equals("unmask")) {
                        holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                    }
                } else {
                    holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                }
            } else if (item.pendSlave.equals("unkown")) {
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
            } else if (item.pendSlave.equals("end release")) {
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);

            }
        }
        if (holder.titleText != null) {
            String name = item.Name;
            if (StringUtils2.isEmpty(name)) {
                String ssid = item.ssidName;
                holder.titleText.setText(ssid);
            } else if (!item.pendSlave.equals("slave")) {
                // masterNames overrides Name for non-slave rows when it holds a non-empty entry
                // for the uuid.
                String tmpTitle = MenuContentRightFragment.masterNames.get(item.uuid);
                if (TextUtils.isEmpty(tmpTitle)) {
                    holder.titleText.setText(item.Name);
                } else {
                    holder.titleText.setText(tmpTitle);
                }
            } else {
                holder.titleText.setText(name);
            }
        }
        // bTmp is true, so on the no-Wi-Fi path masters and masked slaves always reload album art
        // on bind.
        bindDeviceInfo(holder, item, position, true);
    }

    /**
     * Applies the background choice of bindMasterOrSlaveRow to the type-1 slave layout, using the
     * "_an" drawables on the first child. A masked slave without Wi-Fi paints the first grandchild
     * instead. The title and device info are bound the same way.
     */
    private void bindSlaveRow(ViewHolder holder, DeviceItem item, DeviceItem nextItem, int position) {
        holder.uuid = item.uuid;
        if (holder.rootLayout != null && item.pendSlave.equals("slave")) {
            if (WAApplication.instance.wifiAvailable) {
                if (nextItem != null) {
                    if (nextItem.pendSlave.equals("slave")) {
                        holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
                    } else if (nextItem.pendSlave.equals("master")) {
                        holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                    } else {
                        holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                    }
                } else {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                }
                holder.songInfoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
            } else if (item.pendMask.equals("mask")) {
                ViewGroup v = (ViewGroup) holder.rootLayout.getChildAt(0);
                v.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
            } else if (nextItem != null) {
                if (nextItem.pendMask.equals("mask")) {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                } else if (nextItem.pendMask.equals("unmask")) {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
                }
            } else {
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
            }
        }
        if (holder.titleText != null) {
            String name = item.Name;
            if (StringUtils2.isEmpty(name)) {
                String ssid = item.ssidName;
                holder.titleText.setText(ssid);
            } else if (!item.pendSlave.equals("slave")) {
                String tmpTitle = MenuContentRightFragment.masterNames.get(item.uuid);
                if (TextUtils.isEmpty(tmpTitle)) {
                    holder.titleText.setText(item.Name);
                } else {
                    holder.titleText.setText(tmpTitle);
                }
            } else {
                holder.titleText.setText(name);
            }
        }
        bindDeviceInfo(holder, item, position, true);
    }

    /**
     * With Wi-Fi, every row gets its track info, and album art reloads when the cached title check
     * says so. Without Wi-Fi, masters and masked slaves get both, controlled by bTmp. Unmasked
     * slaves get track info from DeviceGroupManager's copy and no art. The update badge, battery
     * and lighting button are bound in every case.
     */
    public void bindDeviceInfo(ViewHolder holder, DeviceItem item, int position, boolean bTmp) {
        if (WAApplication.instance.wifiAvailable) {
            bindExtInfo(holder, item.devInfoExt);
            // reload the cover only when the track title changed since the last bind
            boolean flag = false;
            // flag also becomes true when the uuid, ext, album info or title is missing, and the
            // cache is then left untouched. Otherwise AppConfig.albumTitleCache, shared by uuid
            // across the app, decides. Example: cached "Song A" with current "Song B" reloads and
            // stores "Song B", while a matching title skips the reload.
            if (TextUtils.isEmpty(item.uuid) || item.devInfoExt == null || item.devInfoExt.albumInfo == null || TextUtils.isEmpty(item.devInfoExt.albumInfo.title)) {
                flag = true;
            }
            if (flag) {
            } else if (AppConfig.albumTitleCache.containsKey(item.uuid)) {
                String tmp = AppConfig.albumTitleCache.get(item.uuid);
                if (!tmp.equals(item.devInfoExt.albumInfo.title)) {
                    flag = true;
                    AppConfig.albumTitleCache.put(item.uuid, item.devInfoExt.albumInfo.title);
                }
            } else {
                AppConfig.albumTitleCache.put(item.uuid, item.devInfoExt.albumInfo.title);
                flag = true;
            }
            if (flag) {
                loadAlbumArt(holder, item, item.devInfoExt, position, true);
            }
        } else if (item.pendSlave.equals("master")) {
            bindExtInfo(holder, item.devInfoExt);
            loadAlbumArt(holder, item, item.devInfoExt, position, bTmp);
        } else if (item.pendSlave.equals("slave")) {
            if (item.pendMask.equals("mask")) {
                bindExtInfo(holder, item.devInfoExt);
                loadAlbumArt(holder, item, item.devInfoExt, position, bTmp);
            } else {
                DeviceItem dt = DeviceGroupManager.getInstance().findSlave(item.uuid);
                if (dt != null) {
                    bindExtInfo(holder, dt.devInfoExt);
                }
            }
        }
        if (holder.updateBadge != null) {
            // A build-backup error wins over an available update. Both use the same badge view
            // with different images.
            if (item.devStatus.isBuildBackup()) {
                holder.updateBadge.setImageResource(R.drawable.icon_build_backup_error);
                holder.updateBadge.setVisibility(View.VISIBLE);
            } else {
                holder.updateBadge.setImageResource(R.drawable.icon_dev_update_new);
                if (item.devInfoExt.getVerUpdateFlag() == 1) {
                    holder.updateBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.updateBadge.setVisibility(View.GONE);
                }
            }
        }
        if (holder.batteryImage != null && holder.batteryPercentText != null) {
            // Zero or negative percentages hide the battery views.
            if (item.devInfoExt.getBatteryPercent() <= 0) {
                holder.batteryImage.setVisibility(View.GONE);
                holder.batteryPercentText.setVisibility(View.GONE);
            } else {
                holder.batteryImage.setVisibility(View.VISIBLE);
                holder.batteryPercentText.setVisibility(View.VISIBLE);
                holder.batteryPercentText.setText(item.devInfoExt.getBatteryPercent() + "%");

                holder.batteryImage.measure(0, 0);
                holder.batteryImage.setScaleType(ImageView.ScaleType.CENTER);
                // A new bitmap is composed on each bind. The CENTER scale type draws it at its own
                // size instead of stretching it.
                Bitmap bitmap = createBatteryBitmap(item);

                holder.batteryImage.setImageBitmap(bitmap);
            }
        }
        if (AppConfig.lightingEnabled && holder.lightingButton != null) {
            // The lighting button shows only when lbcEnabled is set and the device reports
            // lbc_support above 0.
            if (!AppConfig.lbcEnabled || item == null || item.devStatus.lbc_support <= 0) {
                holder.lightingButton.setVisibility(View.GONE);
            } else {
                Drawable drawable = SkinStrings.getDrawable("devicemanage_devicehome_012", ThemeColors.primaryColor);
                if (drawable != null) {
                    holder.lightingButton.setImageDrawable(drawable);
                }
                holder.lightingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lighter refresh than getView for volume only. setThumbTintList exists from API 21, hence the
     * version checks. The progress is not set while the bar is pressed, so a status update cannot
     * pull the thumb away from the user's finger.
     */
    public void updateVolumeBar(ViewHolder holder, DeviceItem item, int position) {
        if (holder.volumeSeekBar != null) {
            DeviceInfoExt ext = item.devInfoExt;
            int volume = ext.getDlnaCurrentVolume();
            if (holder.volumeImage != null) {
                // Volume above 0 uses the audible tint and icon. Zero or below uses the muted
                // ones.
                if (volume > 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        ColorStateList s = this.contentPresenter.getTextColorState(false);
                        if (s != null) {
                            holder.volumeSeekBar.setThumbTintList(s);
                        }
                    }
                    if (this.volumeIcon != null) {
                        holder.volumeImage.setImageDrawable(this.volumeIcon);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        ColorStateList s2 = this.contentPresenter.getTextColorState(true);
                        if (s2 != null) {
                            holder.volumeSeekBar.setThumbTintList(s2);
                        }
                    }
                    holder.volumeSeekBar.invalidate();
                    if (this.mutedVolumeIcon != null) {
                        holder.volumeImage.setImageDrawable(this.mutedVolumeIcon);
                    }
                }
            }
            if (!holder.volumeSeekBar.isPressed()) {
                holder.volumeSeekBar.setProgress(volume);
            }
        }
    }

    /**
     * Refreshes only the channel icon, for rows that have a channel button.
     */
    public void updateChannelRow(ViewHolder holder, DeviceItem item, int position) {
        if (holder.channelButton != null) {
            updateChannelButton(holder, item.devInfoExt);
        }
    }

    /**
     * Same badge rule as bindDeviceInfo, for partial refreshes. A null holder or item is ignored.
     */
    public void updateUpdateBadge(ViewHolder holder, DeviceItem item, int position) {
        if (holder == null || item == null) {
            return;
        }
        if (holder.updateBadge != null) {
            if (item.devStatus.isBuildBackup()) {
                holder.updateBadge.setImageResource(R.drawable.icon_build_backup_error);
                holder.updateBadge.setVisibility(View.VISIBLE);
            } else {
                holder.updateBadge.setImageResource(R.drawable.icon_dev_update_new);
                if (item.devInfoExt.getVerUpdateFlag() == 1) {
                    holder.updateBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.updateBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same battery rule as bindDeviceInfo, with null checks so a partial refresh never touches
     * missing views.
     */
    public void updateBatteryView(ViewHolder holder, DeviceItem item, int position) {
        if (item == null || item.devInfoExt == null || holder == null || holder.batteryImage == null || holder.batteryPercentText == null) {
            return;
        }
        if (item.devInfoExt.getBatteryPercent() <= 0) {
            holder.batteryImage.setVisibility(View.GONE);
            holder.batteryPercentText.setVisibility(View.GONE);
        } else {
            holder.batteryImage.setVisibility(View.VISIBLE);
            holder.batteryPercentText.setVisibility(View.VISIBLE);
            holder.batteryPercentText.setText(item.devInfoExt.getBatteryPercent() + "%");

            holder.batteryImage.measure(0, 0);
            holder.batteryImage.setScaleType(ImageView.ScaleType.CENTER);
            Bitmap bitmap = createBatteryBitmap(item);

            holder.batteryImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Composes a battery icon tinted by level: red at 10 or below, orange from 11 to 29, green at
     * 30 and above. The base icon of the same colour is drawn first, then a fill bar, then a
     * centred charge symbol when getBatteryFlag is 1. The canvas is capped at 500 by 500 pixels,
     * while the icon is drawn at its full size.
     */
    private Bitmap createBatteryBitmap(DeviceItem item) {
        int percent = item.devInfoExt.getBatteryPercent();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Paint percentPaint = new Paint(paint);
        percentPaint.setAntiAlias(true);
        percentPaint.setStyle(Paint.Style.FILL);

        int resId = R.drawable.icon_red;

        if (percent <= 10) {
            percentPaint.setColor(Color.RED);
            resId = R.drawable.icon_red;
        } else if (percent > 10 && percent < 30) {
            percentPaint.setColor(Color.rgb(255, 162, 0));
            resId = R.drawable.icon_orange;
        } else {
            percentPaint.setColor(Color.GREEN);
            resId = R.drawable.icon_green;

        }
        Bitmap batteryBitmap = BitmapFactory.decodeResource(this.context.getResources(), resId);
        Bitmap rechargeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_charge);

        int bitmapWidth = batteryBitmap.getWidth() <= 500 ? batteryBitmap.getWidth() : 500;
        int bitmapHeight = batteryBitmap.getHeight() <= 500 ? batteryBitmap.getHeight() : 500;

        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);

        // The destination rect uses the icon's own size. An icon larger than 500 pixels is clipped
        // by the capped canvas, not scaled.
        Rect rect = new Rect(0, 0, batteryBitmap.getWidth(), batteryBitmap.getHeight());
        canvas.drawBitmap(batteryBitmap, null, rect, percentPaint);

        if (percent != 0) {
            RectF rectF = new RectF();
            // The fill starts 1 pixel inside the icon and spans (width - 1 - (width / 7 - 1)) ×
            // percent / 100. With integer division, a 70 × 30 icon at 50 % gives left = 9 and
            // right = 1 + 60 × 0.5 = 31, with top 1 and bottom 29.
            float left = rect.width() / 7 - 1;

            rectF.left = rect.left + 1;
            rectF.top = rect.top + 1;
            rectF.right = rectF.left + ((rect.width() - 1 - left) * (percent * 1.0f / 100));
            rectF.bottom = rectF.top + (rect.height() - 1 - 1);
            canvas.drawRect(rectF, percentPaint);
        }

        // The charge symbol keeps its width, is centred horizontally, and is stretched to the
        // battery icon's height.
        if (item.devInfoExt.getBatteryFlag() == 1) {
            Rect rectRechargeBitmap = new Rect((rect.width() - rechargeBitmap.getWidth()) / 2, 0,
                    (rect.width() - rechargeBitmap.getWidth()) / 2 + rechargeBitmap.getWidth(), batteryBitmap.getHeight());
            canvas.drawBitmap(rechargeBitmap, null, rectRechargeBitmap, percentPaint);
        }

        return newBitmap;
    }

    /**
     * Throttles the broadcast to one per 8000 ms across all instances. Example: with the last send
     * at T, a call at T + 3 s does nothing and a call at T + 9 s sends and resets the time.
     */
    private void sendRightReloadIfDue() {
        if (System.currentTimeMillis() - lastReloadTime > 8000) {
            WAApplication.instance.sendBroadcast(new Intent("right reload data"));
            lastReloadTime = System.currentTimeMillis();
        }
    }

    /**
     * Fills the track area of a row from one DeviceInfoExt. A Spotify icon is shown while
     * isSpotifyPlay, the device name comes from the registry, and the title is a fixed label for
     * an input source or else the song and artist. The volume bar, channel, play button and
     * playing animation follow. Only the Spotify block allows a null ext; the later blocks read
     * ext directly.
     */
    private void bindExtInfo(ViewHolder holder, DeviceInfoExt ext) {
        if (holder.songTitleText != null && holder.songArtistText != null) {
            boolean playing = false;
            if (ext != null) {
                playing = ext.isSpotifyPlay();
            }
            Drawable[] ds = holder.songTitleText.getCompoundDrawables();
            // The Spotify icon is added only when the right-hand slot is empty, so repeated binds
            // reuse the existing drawable.
            boolean drawing = ds != null && ds.length >= 3 && ds[2] != null;
            if (playing) {
                if (!drawing) {
                    Drawable spotifyIcon = this.context.getResources().getDrawable(R.drawable.sourcemanage_sourcehome_010_selected);
                    spotifyIcon.setBounds(0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.width_17), this.context.getResources().getDimensionPixelSize(R.dimen.width_17));
                    holder.songTitleText.setCompoundDrawables(null, null, spotifyIcon, null);
                }
            } else {
                holder.songTitleText.setCompoundDrawables(null, null, null, null);
            }
        }
        // The device name is looked up by the uuid stored in ext. It is written only when the
        // registry has a non-empty Name, otherwise the old text stays.
        if (holder.deviceNameText != null) {
            DeviceItem dt = DeviceRegistry.getInstance().findDevice(ext.getDeviceUUID());
            if (dt != null) {
                String theTitle = dt.Name;
                if (!StringUtils2.isEmpty(theTitle)) {
                    holder.deviceNameText.setText(theTitle);
                }
            }
        }
        if (holder.songTitleText != null) {
            String medium = ext.getDlnaPlayMedium();
            // Input sources replace the song title with a fixed label. Line-in and Bluetooth also
            // request a throttled reload of the right-hand data.
            if (medium.equalsIgnoreCase("LINE-IN")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("devicelist_Line_In"));
                }
                sendRightReloadIfDue();
            } else if (medium.equalsIgnoreCase("SECORD_LINEIN")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("devicelist_Line_In") + "2");
                }
            } else if (medium.equalsIgnoreCase("OPTICAL")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("devicelist_Optical"));
                }
            } else if (medium.equalsIgnoreCase("BLUETOOTH")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("devicelist_Bluetooth"));
                }
                sendRightReloadIfDue();
            } else if (medium.equalsIgnoreCase("EXTERNAL_USB")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("devicelist_USB_Devices"));
                }
            } else if (medium.equalsIgnoreCase("EXTERNAL_TFCARD")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("mymusic_TF_Card"));
                }
            } else if (medium.equalsIgnoreCase("FM")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("FM"));
                }
            } else if (medium.equalsIgnoreCase("CD")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("CD"));
                }
            } else if (medium.equalsIgnoreCase("HDMI")) {
                if (holder.songTitleText != null) {
                    holder.songTitleText.setText(SkinStrings.getString("HDMI"));
                }
            } else {
                // Title and artist are replaced only when they differ, so unchanged text is not
                // reset on each bind. TuneIn playback with a network connection shows the TuneIn
                // label in place of the artist.
                String theSong = holder.songTitleText.getText().toString();
                holder.songTitleText.setSelected(true);
                if (theSong == null || !theSong.equals(ext.albumInfo.title)) {
                    holder.songTitleText.setText(ext.albumInfo.title);
                }
                String source = ext.getDlnaTrackSource();
                String tmpArtist = ext.albumInfo.artist;
                if (SourceChecker.isTuneIn(source) && ConnectionUtils.isAvailable()) {
                    tmpArtist = SkinStrings.getString("content_TuneIn");
                }
                String theSinger = holder.songArtistText.getText().toString();
                holder.songArtistText.setSelected(true);
                if (theSinger == null || !theSinger.equals(tmpArtist)) {
                    holder.songArtistText.setText(tmpArtist);
                }
                // With both title and artist empty, the texts are cleared and the default album
                // image is shown.
                if (StringUtils2.isEmpty(ext.albumInfo.title) && StringUtils2.isEmpty(tmpArtist)) {
                    holder.songTitleText.setText("");
                    holder.songArtistText.setText("");
                    DeviceRegistry.getInstance().findDevice(ext.getDeviceUUID());
                    holder.albumImage.setImageResource(R.drawable.global_images);
                }
            }
        }
        // Unlike updateVolumeBar, this sets progress even while the bar is pressed, and it
        // rebuilds the bar drawable on every bind.
        if (holder.volumeSeekBar != null) {
            int volume = ext.getDlnaCurrentVolume();
            holder.volumeSeekBar.setProgress(volume);
            setVolumeBarStyle(holder);
            if (volume > 0) {
                if (Build.VERSION.SDK_INT >= 21) {
                    ColorStateList s = this.contentPresenter.getTextColorState(false);
                    if (s != null) {
                        holder.volumeSeekBar.setThumbTintList(s);
                    }
                }
                if (this.volumeIcon != null) {
                    holder.volumeImage.setImageDrawable(this.volumeIcon);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    ColorStateList s2 = this.contentPresenter.getTextColorState(true);
                    if (s2 != null) {
                        holder.volumeSeekBar.setThumbTintList(s2);
                    }
                }
                if (this.mutedVolumeIcon != null) {
                    holder.volumeImage.setImageDrawable(this.mutedVolumeIcon);
                }
            }
        }
        if (holder.channelButton != null) {
            updateChannelButton(holder, ext);
        }
        if (holder.playButton != null) {
            updatePlayButton(holder, ext);
        }
        updatePlayingIcon(holder, ext);
    }

    /**
     * Replaces the progress drawable with three layers: a gray background, a gray secondary layer,
     * and a ScaleDrawable with full width scaling around a theme-colored fill, so the fill's width
     * follows the bar's level. Each layer gets a fixed id in that order.
     */
    private void setVolumeBarStyle(ViewHolder holder) {
        if (holder == null || holder.volumeSeekBar == null) {
            return;
        }
        ColorDrawable background = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        ColorDrawable secProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        int mainClr = ThemeColors.progressColor;
        ColorDrawable progress = new ColorDrawable(mainClr);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secProgress, new ScaleDrawable(progress, 3, 1.0f, -1.0f)});
        layers.setId(0, 16908288);
        layers.setId(1, 16908303);
        layers.setId(2, 16908301);
        // The old drawable's bounds are copied onto the new one, so it draws at the right size
        // before the next layout pass.
        Rect rect = holder.volumeSeekBar.getProgressDrawable().getBounds();
        holder.volumeSeekBar.setProgressDrawable(layers);
        holder.volumeSeekBar.getProgressDrawable().setBounds(rect);
    }

    /**
     * Reloads album art unconditionally, independent of the title cache check in bindDeviceInfo.
     * Unmasked slaves without Wi-Fi get no art.
     */
    private void bindOnlineRow(ViewHolder holder, DeviceItem item, int position) {
        if (WAApplication.instance.wifiAvailable) {
            loadAlbumArt(holder, item, item.devInfoExt, position, true);
        } else if (item.pendSlave.equals("master")) {
            DeviceInfoExt ext = item.devInfoExt;
            loadAlbumArt(holder, item, ext, position, true);
        } else if (item.pendSlave.equals("slave")) {
            if (item.pendMask.equals("mask")) {
                DeviceInfoExt ext = item.devInfoExt;
                loadAlbumArt(holder, item, ext, position, true);
            }
        }
    }

    /**
     * Returns without loading when refresh is false, the item is null or a placeholder, or the row
     * has no album view. Missing or "unknown" URIs show the default image first, but a load is
     * still started with the default image as placeholder and error image. Results are set on the
     * UI thread.
     */
    private synchronized void loadAlbumArt(final ViewHolder holder, final DeviceItem item, DeviceInfoExt devInfoExt, final int position, final boolean refresh) {
        if (!refresh) {
            return;
        }
        if (item == null) {
            return;
        }
        if (item != null && item.uuid != null) {
            if (item.uuid.equals("end release remain uuid") || item.uuid.equals("end release first uuid")) {
                return;
            }
        }
        if (holder.albumImage == null) {
            return;
        }
        DeviceInfoExt ext = devInfoExt;
        String uri = ext.albumInfo.albumArtURI;
        if (uri == null || uri.length() <= 0 || uri.equals("un_known") || uri.equals("unknown")) {
            holder.albumImage.setImageResource(R.drawable.global_images);
        }
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        GlideMgtUtil.loadBitmap(this.context.getApplicationContext(), ext.albumInfo.albumArtURI, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(final Bitmap bitmapX) {
                // The bitmap is applied only while some device is selected. It goes to the holder
                // that started the load, which may have been rebound to another device by then.
                DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                if (item != null && selectedDevice != null) {
                    final Activity activity = (Activity) DeviceListAdapter.this.context;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.albumImage.setImageBitmap(bitmapX);
                            }
                        });
                    }
                }
            }

            // On error the default image is restored only when the selected device and this item
            // both have non-empty uuids.
            @Override
            public void onError() {
                if (WAApplication.instance.selectedDevice == null) {
                } else if (TextUtils.isEmpty(WAApplication.instance.selectedDevice.uuid)) {
                } else if (TextUtils.isEmpty(item.uuid)) {
                } else {
                    ((Activity) DeviceListAdapter.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.albumImage.setImageResource(R.drawable.global_images);
                        }
                    });
                }
            }
        });
    }

    /**
     * A row is highlighted when its uuid equals WAApplication.instance.deviceName, which
     * selectDevice sets. The selected row gets a tinted background and shows selectedBackground.
     * Other rows clear both. Layouts without sortview_selectbackground use the child-index
     * variant.
     */
    private void bindSelectionHighlight(ViewHolder holder, DeviceItem item, DeviceItem nextItem) {
        if (item == null) {
            return;
        }
        if (holder.selectedForeground == null) {
            return;
        }
        RelativeLayout viewRgb = (RelativeLayout) holder.rootLayout.findViewById(R.id.sortview_selectbackground);
        if (viewRgb == null) {
            bindSelectionHighlightChild(holder, item, nextItem);
            return;
        }
        String uuid = WAApplication.instance.deviceName;
        if (uuid != null && uuid.equals(item.uuid)) {
            holder.selectedForeground.setVisibility(View.GONE);
            Drawable selectedDrawable = this.context.getResources().getDrawable(R.drawable.global_012_varo);
            Drawable tinted = SkinStrings.tintDrawable(WAApplication.instance, selectedDrawable, ThemeColors.primaryColor);
            if (tinted != null) {
                viewRgb.setBackground(tinted);
            }
            holder.selectedBackground.setVisibility(View.VISIBLE);
        } else {
            viewRgb.setBackgroundResource(0);
            holder.selectedForeground.setVisibility(View.GONE);
            holder.selectedBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as bindSelectionHighlight, but the tinted background goes on rootLayout's child at
     * index 1.
     */
    private void bindSelectionHighlightChild(ViewHolder holder, DeviceItem item, DeviceItem nextItem) {
        if (item == null) {
            return;
        }
        if (holder.selectedForeground == null) {
            return;
        }
        String uuid = WAApplication.instance.deviceName;

        if (uuid != null && uuid.equals(item.uuid)) {
            holder.selectedForeground.setVisibility(View.GONE);
            Drawable selectedDrawable = this.context.getResources().getDrawable(R.drawable.global_012_varo);
            Drawable tinted = SkinStrings.tintDrawable(WAApplication.instance, selectedDrawable, ThemeColors.primaryColor);
            if (tinted != null) {
                holder.rootLayout.getChildAt(1).setBackground(tinted);
            }
            holder.selectedBackground.setVisibility(View.VISIBLE);
        } else {
            holder.rootLayout.getChildAt(1).setBackgroundResource(0);
            holder.selectedForeground.setVisibility(View.GONE);
            holder.selectedBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false without a build-backup state, so callers carry on. Returns true once the
     * dialog is shown, so callers stop; the real choice happens in the dialog. On confirm, a
     * firmware check opens the upgrade screen when new firmware exists, and otherwise the
     * access-point connect screen.
     */
    public boolean promptFirmwareRecovery(final DeviceItem item) {
        if (item == null || !item.devStatus.isBuildBackup()) {
            return false;
        }
        this.pendingChoice = 0;
        final ConfirmDialog dlg = new ConfirmDialog(this.context);
        this.context.getResources();
        String tips = SkinStrings.getString("devicelist_Firmware_occurs_error__please_upgrade");
        dlg.setMessage(tips);
        dlg.setCancelVisible(true);
        dlg.setConfirmVisible(true);
        dlg.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                FirmwareCheckAction.check(DeviceListAdapter.this.context, item, new FirmwareCheckCallback() {
                    @Override
                    public void onResult(boolean hasNewFirmware) {
                        if (item != null) {
                            Intent intent;
                            // Before opening the upgrade screen, the device is registered with
                            // FirmwareUpdateHelper, the updating flag is set and the lock
                            // exemption is raised.
                            if (hasNewFirmware) {
                                WAApplication.instance.lastDevice = item;
                                FirmwareUpdateState.updating = true;
                                FirmwareUpdateHelper.setUpgradeDevice(item);
                                WAApplication.lockExempt = true;
                                intent = new Intent(DeviceListAdapter.this.context, DeviceUpgradeActivity.class);
                                DeviceListAdapter.this.context.startActivity(intent);
                                return;
                            }
                            WAApplication.instance.lastDevice = item;
                            intent = new Intent(DeviceListAdapter.this.context, DeviceConnectAPActivity.class);
                            intent.addFlags(67108864);
                            DeviceListAdapter.this.context.startActivity(intent);
                        }
                    }
                });
            }
        });
        dlg.show();
        return true;
    }

    /**
     * Shown only when getVerUpdateFlag is 1. The message appends the normalized NewVer and, when
     * present, "." plus the MCU version, with mcu_ver used when mcu_ver_new is empty or "0".
     * Example: if normalize returns "4.2", mcu_ver_new is "0" and mcu_ver is "12", the version
     * reads "4.2.12".
     */
    private boolean promptFirmwareUpdate(final DeviceItem item) {
        if (item.devInfoExt.getVerUpdateFlag() != 1) {
            return false;
        }
        WAApplication.instance.lastDevice = item;
        final ConfirmDialog cdlg = new ConfirmDialog(this.context);
        String firmwareUpdateInFuture = SkinStrings.getString("devicelist_Not_now");
        String str = SkinStrings.getString("devicelist_Upgrade");
        cdlg.setButtonTexts(firmwareUpdateInFuture, str);
        String mcu_ver_new = item.devStatus.mcu_ver_new;
        if (TextUtils.isEmpty(mcu_ver_new) || mcu_ver_new.equals("0")) {
            mcu_ver_new = item.devStatus.mcu_ver;
        }
        cdlg.setMessage(SkinStrings.getString("devicelist_Find_new_version") + "  " + DeviceNameNormalizer.normalize(item.devStatus.NewVer) + (StringUtils2.isEmpty(mcu_ver_new) ? "" : "." + mcu_ver_new));
        this.pendingChoice = 0;
        cdlg.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(Dialog dialog) {
                cdlg.dismiss();
                item.devStatus.setCancelClick(true);
            }

            @Override
            public void onConfirm(Dialog dialog) {
                cdlg.dismiss();
                item.devStatus.setCancelClick(true);
                FirmwareUpdateHelper.setUpgradeDevice(item);
                WAApplication.lockExempt = true;
                Intent intent = new Intent(DeviceListAdapter.this.context, DeviceUpgradeActivity.class);
                DeviceListAdapter.this.context.startActivity(intent);
            }
        });
        cdlg.show();
        return true;
    }

    /**
     * Adds an animated icon on the right of the artist text while the status is "PLAYING", and
     * removes it otherwise. The drawable is replaced only when the slot's state does not match, so
     * a running animation is not restarted on each bind. The resource must be an AnimationDrawable
     * for the start call.
     */
    @SuppressLint({"NewApi"})
    private void updatePlayingIcon(ViewHolder holder, DeviceInfoExt ext) {
        if (holder.songArtistText == null) {
            return;
        }
        String playStatus = ext.getDlnaPlayStatus();
        ext.getDlnaPlayMedium();
        boolean playing = playStatus.equals("PLAYING");
        Drawable[] ds = holder.songArtistText.getCompoundDrawables();
        if (!playing) {
            if (ds == null || ds.length < 4 || ds[2] != null) {
                holder.songArtistText.setCompoundDrawables(null, null, null, null);
            }
        } else if (ds == null || ds.length < 4 || ds[2] == null) {
            Drawable beatDrawable = WAApplication.appResources.getDrawable(R.drawable.anim_play_beat_note_switch);
            beatDrawable.setBounds(0, 0, beatDrawable.getMinimumWidth(), beatDrawable.getMinimumHeight());
            holder.songArtistText.setCompoundDrawablePadding(this.context.getResources().getDimensionPixelSize(R.dimen.width_3));
            holder.songArtistText.setCompoundDrawables(null, null, beatDrawable, null);
            Drawable[] ds2 = holder.songArtistText.getCompoundDrawables();
            if (ds2 != null && ds2.length >= 4 && ds2[2] != null) {
                ((AnimationDrawable) ds2[2]).start();
            }
        }
    }

    /**
     * Must match the five values 0 to 4 that getItemViewType returns. ListView keeps one recycle
     * pool per type, so getView always receives a convertView of the right layout.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * An empty list gives 3. "master" gives 0. "slave" gives 1 with Wi-Fi; without it, masked
     * slaves give 0 and others 1. "unkown" gives 2. The first placeholder gives 3, and every other
     * value, including the remaining placeholders, gives 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.deviceItems == null || this.deviceItems.size() <= 0) {
            return 3;
        }
        DeviceItem item = this.deviceItems.get(position);
        if (item.pendSlave.equals("master")) {
            return 0;
        }
        if (item.pendSlave.equals("slave")) {
            if (WAApplication.instance.wifiAvailable) {
                return 1;
            }
            if (item.pendMask.equals("mask")) {
                return 0;
            }
            return 1;
        } else if (item.pendSlave.equals("unkown")) {
            return 2;
        } else {
            if (item.pendSlave.equals("end release")) {
                if (item.uuid.equals("end release first uuid")) {
                    return 3;
                }
                return 4;
            }
            return 4;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        final DeviceItem item = this.deviceItems.get(position);
        // The next row is passed to the binders so slave rows can choose their start or end
        // background.
        final DeviceItem nextItem = position + 1 < getCount() ? this.deviceItems.get(position + 1) : null;
        int hideHint = 0;
        // A new row is inflated and its views looked up once, then the holder is stored in the
        // tag. Battery views are looked up only when the master or slave battery flag is set, so
        // otherwise they stay null and battery binding is skipped.
        if (convertView == null) {
            switch (type) {
                case 0:
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller, null);
                    holder.rootLayout = (RelativeLayout) convertView;
                    holder.lightingButton = (ImageView) convertView.findViewById(R.id.iv_lightingsettings);
                    holder.songInfoBox = (RelativeLayout) convertView.findViewById(R.id.vsong_info_rbox);
                    holder.titleText = (TextView) convertView.findViewById(R.id.drag_handle_title);
                    holder.channelButton = (ImageView) convertView.findViewById(R.id.vdevice_select_channel_bar);
                    holder.volumeImage = (ImageView) convertView.findViewById(R.id.vdevice_select_volimg);
                    holder.volumeSeekBar = (SeekBar) convertView.findViewById(R.id.vdevice_select_volseeker);
                    holder.albumImage = (ImageView) convertView.findViewById(R.id.vsong_album);
                    holder.songArtistText = (TextView) convertView.findViewById(R.id.vsong_singer);
                    holder.songTitleText = (TextView) convertView.findViewById(R.id.vsong_title);
                    holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) convertView.findViewById(R.id.vmenu_setting);
                    holder.deviceSettingsText = (TextView) convertView.findViewById(R.id.vmenu_setting_device);
                    holder.favoriteListButton = (ImageView) convertView.findViewById(R.id.vdev_fav_list);
                    holder.updateBadge = (ImageView) convertView.findViewById(R.id.vdev_update_new);
                    holder.selectedBackground = (ImageView) convertView.findViewById(R.id.vmenu_setting_bgbox);
                    holder.selectedForeground = convertView.findViewById(R.id.vmenu_setting_fgbox);
                    holder.dragText = (TextView) convertView.findViewById(R.id.txt_drag);
                    if (AppConfig.masterBatteryEnabled) {
                        holder.batteryImage = (ImageView) convertView.findViewById(R.id.vbattery);
                        holder.batteryPercentText = (TextView) convertView.findViewById(R.id.vpercent);
                    }
                    // Only master rows get the skin applied to their seek bar.
                    ViewUtils.applySkin(holder.volumeSeekBar);
                    convertView.setTag(holder);
                    break;
                case 1:
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_new_slave_scroller, null);
                    holder.rootLayout = (RelativeLayout) convertView;
                    holder.songInfoBox = (RelativeLayout) convertView.findViewById(R.id.vsong_info_rbox);
                    holder.titleText = (TextView) convertView.findViewById(R.id.drag_handle_title);
                    holder.channelButton = (ImageView) convertView.findViewById(R.id.vdevice_select_channel_bar);
                    holder.volumeImage = (ImageView) convertView.findViewById(R.id.vdevice_select_volimg);
                    holder.volumeSeekBar = (SeekBar) convertView.findViewById(R.id.vdevice_select_volseeker);
                    holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) convertView.findViewById(R.id.vmenu_setting);
                    holder.deviceSettingsText = (TextView) convertView.findViewById(R.id.vmenu_setting_device);
                    if (AppConfig.slaveBatteryEnabled) {
                        holder.batteryImage = (ImageView) convertView.findViewById(R.id.vbattery);
                        holder.batteryPercentText = (TextView) convertView.findViewById(R.id.vpercent);
                    }
                    convertView.setTag(holder);
                    break;
                case 2:
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_unknown_scroller, null);
                    holder.rootLayout = (RelativeLayout) convertView;
                    holder.titleText = (TextView) convertView.findViewById(R.id.vdev_alias);
                    holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) convertView.findViewById(R.id.vmenu_setting);
                    // Unknown-device rows hide their swipe layout.
                    holder.swipeLayout.setVisibility(View.GONE);
                    convertView.setTag(holder);
                    break;
                case 3:
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_first_scroller, null);
                    TextView tv3 = (TextView) convertView.findViewById(R.id.vendrelease_first_hinter);
                    if (tv3 != null) {
                        String tips3 = SkinStrings.getString("adddevice_Add_Device");
                        tv3.setText(tips3);
                    }
                    convertView.setTag(holder);
                    // Set once at inflation, so the listener stays with the view as it is
                    // recycled. The drag help dialog opens only when masters plus slaves number
                    // more than one.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (DeviceRegistry.getInstance().getDeviceCount() + DeviceGroupManager.getInstance().getSlaveCount() > 1) {
                                new DeviceDragHolderDialog(DeviceListAdapter.this.context).show();
                            }
                        }
                    });
                    break;
                case 4:
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_remain_scroller, null);
                    convertView.setTag(holder);
                    break;
                default:
                    holder = new ViewHolder();
                    break;
            }
        } else {
            // A recycled view already carries its holder in the tag. ListView only hands back
            // views of the same type.
            switch (type) {
                case 0:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 1:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 2:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 3:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 4:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                default:
                    holder = new ViewHolder();
                    break;
            }
        }
        bindVolumeView(holder);
        switch (type) {
            case 0:
                // Texts and colors are reapplied on every bind, because recycled rows may come
                // from another device.
                if (holder.settingsText != null) {
                    String tips4 = SkinStrings.getString("adddevice_Settings");
                    holder.settingsText.setText(tips4);
                }
                holder.songTitleText.setTextColor(this.context.getResources().getColor(R.color.white));
                holder.songArtistText.setTextColor(this.context.getResources().getColor(R.color.dark_gray));
                holder.titleText.setTextColor(this.context.getResources().getColor(R.color.white));
                holder.uuid = item.uuid;
                holder.selectedForeground.setVisibility(View.GONE);
                // Order: listeners, album art, background and title, selection highlight, then the
                // optional group title, which overwrites the title set by bindMasterOrSlaveRow.
                bindClickListeners(holder, item, position);
                bindOnlineRow(holder, item, position);
                bindMasterOrSlaveRow(holder, item, nextItem, position);
                bindSelectionHighlight(holder, item, nextItem);
                if (AppConfig.groupTitleEnabled) {
                    bindGroupTitle(holder, item, nextItem);
                }
                // The drag-handle change below applies only to real masters, not to masked slaves
                // shown in this layout.
                if (!item.pendSlave.equals("master")) {
                    break;
                }
                // a master followed by its slaves gives up its drag handle
                if (nextItem != null && nextItem.pendSlave.equals("slave")) {
                    // Renaming the view to drag_handle_none means R.id.drag_handle no longer finds
                    // it. The first child then gets two layout rules anchored to the renamed view.
                    // When the master has no slave after it, the id is set back to drag_handle.
                    View vDragHandle = convertView.findViewById(R.id.drag_handle);
                    if (vDragHandle != null) {
                        vDragHandle.setId(R.id.drag_handle_none);
                        View vgt = ((ViewGroup) convertView).getChildAt(0);
                        RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) vgt.getLayoutParams();
                        lpt.addRule(6, R.id.drag_handle_none);
                        lpt.addRule(8, R.id.drag_handle_none);
                        vgt.setLayoutParams(lpt);
                        break;
                    }
                } else {
                    View vDragHandle = convertView.findViewById(R.id.drag_handle_none);
                    if (vDragHandle != null) {
                        AppLogger.verbose("MUZO-UI", "vDragHandle.setId(R.id.drag_handle) " + item.Name);
                        vDragHandle.setId(R.id.drag_handle);
                        break;
                    }
                }
                break;
            case 1:
                if (holder.settingsText != null) {
                    String tips5 = SkinStrings.getString("adddevice_Settings");
                    holder.settingsText.setText(tips5);
                }
                holder.titleText.setTextColor(this.context.getResources().getColor(R.color.white));
                holder.uuid = item.uuid;
                bindOnlineRow(holder, item, position);
                bindClickListeners(holder, item, position);
                bindSlaveRow(holder, item, nextItem, position);
                bindSelectionHighlight(holder, item, nextItem);
                break;
            case 2:
                bindClickListeners(holder, item, position);
                bindMasterOrSlaveRow(holder, item, nextItem, position);
                break;
            case 3:
                TextView tv = (TextView) convertView.findViewById(R.id.vendrelease_first_hinter);
                if (tv != null) {
                    String tips = SkinStrings.getString("adddevice_Add_Device");
                    tv.setText(tips);
                }
                // Keeps this row's hint view for updateDragHint.
                this.dragHintView = tv;
                View sperator = convertView.findViewById(R.id.vendrelease_first_sperator_a);
                int masterCount = DeviceRegistry.getInstance().getDeviceCount();
                // a single device without slaves needs no multi-room hint
                if (masterCount != 0 && masterCount == 1) {
                    // Holds the list's lock while scanning for any slave row. The hint is hidden
                    // only when the registry has exactly one device and no row is a slave.
                    // Example: one device alone clears the hint and hides the separator, while two
                    // devices show the multi-mode hint.
                    synchronized (this.deviceItems) {
                        boolean hasSlave = false;
                        Iterator<DeviceItem> iterator = this.deviceItems.iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                if (iterator.next().pendSlave.equals("slave")) {
                                    hasSlave = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        hideHint = !hasSlave ? 1 : 0;
                    }
                }
                if (hideHint != 0) {
                    tv.setText("");
                    sperator.setVisibility(View.INVISIBLE);
                } else {
                    tv.setTextColor(ThemeColors.hintColor);
                    String tips2 = SkinStrings.getString("devicelist_How_to_switch_between_solo_and_multi_mode_");
                    tv.setText(tips2);
                    sperator.setVisibility(View.VISIBLE);
                }
                // Placeholder rows also pass through the shared binders. Their layouts leave most
                // holder views null, so those helpers skip most of their work.
                bindClickListeners(holder, item, position);
                bindMasterOrSlaveRow(holder, item, nextItem, position);
                break;
            case 4:
                bindClickListeners(holder, item, position);
                bindMasterOrSlaveRow(holder, item, nextItem, position);
                break;
        }
        return convertView;
    }

    private void bindVolumeView(ViewHolder holder) {
        ImageView volumeImage = holder.volumeImage;
        bindOverlay(holder);
    }

    private void bindOverlay(ViewHolder holder) {
        ImageView favoriteButton = holder.favoriteListButton;
    }

    /**
     * Sends a new volume and stores it locally first, so the UI reflects it at once. Masters, and
     * slaves without Wi-Fi, use their own DeviceService. Slaves with Wi-Fi go through their
     * master. The slave copy in DeviceGroupManager is updated too, and "volume update " is
     * broadcast even when no command went out.
     */
    private void setDeviceVolume(final DeviceItem item, final int volume) {
        String uuid = item.uuid;
        if (item != null) {
            AppLogger.debug("MUZO-UI", "seekvol entry:" + item);
            if (item.pendSlave.equals("master")) {
                DeviceService service = CallbackRegistry.getInstance().get(uuid);
                if (service != null) {
                    item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    service.setVolume(volume);
                }
            } else if (item.pendSlave.equals("slave")) {
                if (!WAApplication.instance.wifiAvailable) {
                    DeviceService service2 = CallbackRegistry.getInstance().get(uuid);
                    if (service2 != null) {
                        item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                        service2.setVolume(volume);
                    }
                } else {
                    // Posted to the main handler. The master is looked up when the post runs, and
                    // nothing is sent if it is not found.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final DeviceItem masterDev = DeviceRegistry.getInstance().findDevice(item.Router);
                            AppLogger.debug("MUZO-UI", "masterDev=" + masterDev);
                            if (masterDev != null) {
                                item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                                SlaveDeviceApi.setSlaveVolume(masterDev, item, volume);
                            }
                        }
                    });
                }
                DeviceItem dt = DeviceGroupManager.getInstance().findSlave(item.uuid);
                if (dt != null) {
                    dt.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
            }
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
        }
    }

    /**
     * Non-positive resource ids are ignored, leaving the current image.
     */
    private void setChannelIcon(ViewHolder holder, int resId) {
        if (resId <= 0) {
            return;
        }
        Drawable drawable = this.context.getResources().getDrawable(resId);
        if (holder.channelButton != null && drawable != null) {
            holder.channelButton.setImageDrawable(drawable);
        }
    }

    /**
     * A null ext shows the pause icon. "PLAYING" shows the play icon, or a separate icon for live
     * iHeartRadio stations. "STOPPED", "PAUSED_PLAYBACK" and any other status show the pause icon.
     */
    private void updatePlayButton(ViewHolder holder, DeviceInfoExt ext) {
        if (holder.playButton == null) {
            return;
        }
        int resId;
        if (ext == null) {
            resId = R.drawable.select_icon_mymusic_pause;
            holder.playButton.setBackgroundResource(resId);
            return;
        }
        String playstatus = ext.getDlnaPlayStatus();
        if (playstatus.equals("STOPPED")) {
            resId = R.drawable.select_icon_mymusic_pause;
        } else if (playstatus.equals("PLAYING")) {
            String trackSource = ext.getDlnaTrackSource();
            if (trackSource.equals("iHeartRadio")) {
                if (ext.albumInfo instanceof IHeartRadioAlbumInfo) {
                    boolean isLive = false;
                    String stationType = ((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase();
                    if (stationType.equals("LIVE")) {
                        isLive = true;
                    }
                    if (isLive) {
                        resId = R.drawable.select_icon_mymusic_niheartradio_play;
                    } else {
                        resId = R.drawable.select_icon_mymusic_play;
                    }
                } else {
                    resId = R.drawable.select_icon_mymusic_play;
                }
            } else {
                resId = R.drawable.select_icon_mymusic_play;
            }
        } else if (playstatus.equals("PAUSED_PLAYBACK")) {
            resId = R.drawable.select_icon_mymusic_pause;
        } else {
            resId = R.drawable.select_icon_mymusic_pause;
        }
        holder.playButton.setBackgroundResource(resId);
    }

    /**
     * Sends play, pause, stop or queue commands and returns the status to show until the device
     * reports back. A null item, an empty status or a missing service returns "PAUSED_PLAYBACK"
     * with no command. In general, "STOPPED" or "PAUSED_PLAYBACK" plays and returns "PLAYING",
     * "PLAYING" pauses and returns "PAUSED_PLAYBACK", and any other status is returned unchanged.
     */
    private String togglePlayback(DeviceItem item) {
        String status;
        if (item == null) {
            return "PAUSED_PLAYBACK";
        }
        DeviceInfoExt ext = item.devInfoExt;
        String playstatus = ext.getDlnaPlayStatus();
        if (StringUtils2.isEmpty(playstatus)) {
            status = "PAUSED_PLAYBACK";
        } else {
            DeviceService service = CallbackRegistry.getInstance().get(item.uuid);
            if (service == null) {
                status = "PAUSED_PLAYBACK";
            } else {
                String trackSource = ext.getDlnaTrackSource();
                if (trackSource.equals("iHeartRadio")) {
                    if (ext.albumInfo instanceof IHeartRadioAlbumInfo) {
                        boolean isLive = false;
                        String stationType = ((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase();
                        if (stationType.equals("LIVE")) {
                            isLive = true;
                        }
                        // Live iHeartRadio stations are stopped instead of paused. Resuming
                        // replays "CurrentQueue" from index 0 and reports "TRANSITIONING".
                        if (isLive) {
                            if (playstatus.equals("PLAYING")) {
                                service.stopPlayback();
                                status = "STOPPED";
                            } else {
                                service.playQueue("CurrentQueue", 0);
                                status = "TRANSITIONING";
                            }
                        } else if (playstatus.equals("STOPPED")) {
                            boolean shouldResume = false;
                            IHeartRadioAlbumInfo tItem = (IHeartRadioAlbumInfo) ext.albumInfo;
                            String typ = tItem.stationType.toUpperCase();
                            if (typ.equals("LIVE")) {
                                shouldResume = false;
                            } else {
                                // Non-live stations check the stored iHeartRadio user info.
                                // customRadio "0" shows a restriction toast and returns "STOPPED"
                                // without a command. "1" replays the queue. Missing info or any
                                // other value leaves the status unchanged.
                                NIHeartRadioGetUserInfoItem nItem = IHeartRadioManager.getInstance().getUserInfo(item.uuid);
                                if (nItem != null && nItem.customRadio.equals("0")) {
                                    Toast.makeText(this.context, "Explicit Content Restricted", 0).show();
                                    return "STOPPED";
                                }
                                shouldResume = nItem != null && nItem.customRadio.equals("1");
                            }
                            if (shouldResume) {
                                service.playQueue("CurrentQueue", 0);
                                status = "PLAYING";
                            } else {
                                status = playstatus;
                            }
                        } else if (playstatus.equals("PLAYING")) {
                            service.pause();
                            status = "PAUSED_PLAYBACK";
                        } else if (!playstatus.equals("PAUSED_PLAYBACK")) {
                            status = playstatus;
                        } else {
                            // The paused case follows the same user-info rule, but resumes with
                            // play() instead of replaying the queue.
                            boolean shouldResume2 = false;
                            IHeartRadioAlbumInfo tItem2 = (IHeartRadioAlbumInfo) ext.albumInfo;
                            String typ2 = tItem2.stationType.toUpperCase();
                            if (typ2.equals("LIVE")) {
                                shouldResume2 = false;
                            } else {
                                NIHeartRadioGetUserInfoItem nItem2 = IHeartRadioManager.getInstance().getUserInfo(item.uuid);
                                if (nItem2 != null && nItem2.customRadio.equals("0")) {
                                    Toast.makeText(this.context, "Explicit Content Restricted", 0).show();
                                    return "PAUSED_PLAYBACK";
                                }
                                shouldResume2 = nItem2 != null && nItem2.customRadio.equals("1");
                            }
                            if (shouldResume2) {
                                service.play();
                                status = "PLAYING";
                            } else {
                                status = playstatus;
                            }
                        }
                    } else if (playstatus.equals("STOPPED")) {
                        // iHeartRadio playback without IHeartRadioAlbumInfo uses the generic rule.
                        service.play();
                        status = "PLAYING";
                    } else if (playstatus.equals("PLAYING")) {
                        service.pause();
                        status = "PAUSED_PLAYBACK";
                    } else if (playstatus.equals("PAUSED_PLAYBACK")) {
                        service.play();
                        status = "PLAYING";
                    } else {
                        status = playstatus;
                    }
                } else if (playstatus.equals("STOPPED")) {
                    service.play();
                    status = "PLAYING";
                } else if (playstatus.equals("PLAYING")) {
                    service.pause();
                    status = "PAUSED_PLAYBACK";
                } else if (playstatus.equals("PAUSED_PLAYBACK")) {
                    service.play();
                    status = "PLAYING";
                } else {
                    status = playstatus;
                }
            }
        }
        return status;
    }

    /**
     * Replaces the hint text of the last bound type-3 row. The next getView of that row sets its
     * text again.
     */
    public void updateDragHint() {
        if (this.dragHintView != null) {
            String tips = SkinStrings.getString("devicelist_Drop_device_below_this_line_to_cancel_operation");
            this.dragHintView.setText(tips);
        }
    }

    /**
     * A master with slaves gets "group title - display name", with the group-title part styled by
     * a ClickableSpan: primary color, font_18 size, no underline. Example: "Living - Kitchen" with
     * "Living" colored. If either part is empty, the title set earlier is kept. A master without
     * slaves shows the display name.
     */
    private void bindGroupTitle(ViewHolder holder, DeviceItem item, DeviceItem nextItem) {
        if (!item.pendSlave.equals("master")) {
            return;
        }
        if (holder.titleText == null) {
            return;
        }
        List<DeviceItem> slaves = DeviceGroupManager.getInstance().getSlaves(item.uuid);
        String displayName;
        if (slaves != null && slaves.size() > 0) {
            String groupTitle = getGroupTitle(item);
            displayName = getDisplayName(item);
            if (!StringUtils2.isEmpty(groupTitle) && !StringUtils2.isEmpty(displayName)) {
                SpannableString ss = new SpannableString(groupTitle + " - " + displayName);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeColors.primaryColor);
                        ds.setTextSize((float) WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                }, 0, groupTitle.length(), 33);
                holder.titleText.setText(ss);
                // LinkMovementMethod lets the span react to touches. A highlight color of 0 leaves
                // no visible highlight when the span is tapped.
                holder.titleText.setHighlightColor(0);
                holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            displayName = getDisplayName(item);
            holder.titleText.setText(displayName);
        }
    }

    /**
     * Falls back from the item's group name to MenuContentRightFragment.groupNames and then to the
     * display name. With no group name set, a master with slaves can therefore read "Kitchen -
     * Kitchen".
     */
    public String getGroupTitle(DeviceItem item) {
        String groupName = item.getGroupName();
        if (groupName == null || groupName.length() == 0) {
            groupName = MenuContentRightFragment.groupNames.get(item.uuid);
            if (groupName == null || groupName.length() <= 0) {
                groupName = getDisplayName(item);
            }
        }
        return groupName;
    }

    /**
     * Uses the speaker name, falls back to ssidName when it is empty, and otherwise lets a
     * non-empty masterNames entry for the uuid override it.
     */
    private String getDisplayName(DeviceItem item) {
        String displayName = item.getSpeakerName();
        if (StringUtils2.isEmpty(displayName)) {
            displayName = item.ssidName;
        } else {
            String tmpTitle = MenuContentRightFragment.masterNames.get(item.uuid);
            if (!StringUtils2.isEmpty(tmpTitle)) {
                displayName = tmpTitle;
            }
        }
        return displayName;
    }
}
