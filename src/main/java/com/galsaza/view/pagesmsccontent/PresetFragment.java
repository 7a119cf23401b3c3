/*
 * Lets a user store the current queue, album list or stream URL into one of the device's numbered
 * preset slots, and supplies shared helpers for empty-state views, back navigation and loading
 * dialogs. Each save method stores the item in presetItem and builds a fresh presetDialog with a
 * click handler, then calls showPresetPicker. showPresetPicker fetches the slot list and opens the
 * dialog. When a slot is picked, the handler timestamps the queue name and rejects duplicate
 * names. It then overwrites that slot's KeyMappingItem, sends the list to PlaybackService, and
 * either refreshes the dialog or blanks the slot. Results come back through handler2, which also
 * runs the timers that close the loading dialog.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.galsaza.adapter.PresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.DialogTextUtils;
import com.galsaza.view.header.HeaderPageInitializer;
import com.galsaza.view.header.PageInitializer;

import config.ThemeColors;

import org.teleal.cling.support.playqueue.callback.keymapping.KeyMappingItem;
import org.teleal.cling.support.playqueue.callback.model.QueueModel;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes five notifier singletons from onCreate until onDestroy; update is empty here, so
 * subclasses decide what a notification means.
 */
public class PresetFragment extends ProgressFragment implements PageInitializer, Observer {
    private DialogTextUtils presetDialog;
    protected boolean isAlarmMode = false;
    protected String deviceUuid = null;
    /**
     * Created lazily in initPageView, so a subclass may assign its own header initializer before
     * the first call.
     */
    PageInitializer pageViewDelegate = null;
    private Resources resources = null;
    /**
     * Holds the request of the most recent save call; the dialog callbacks read it later, so a
     * second save call replaces what an open dialog will use.
     */
    private PresetModeItem presetItem = null;


    /**
     * 根据头部delegate实例化页面头部
     */
    @Override
    public void initPageView(View contentView) {
        // The default header is built only when no delegate was set, which keeps any
        // subclass-supplied delegate.
        if (pageViewDelegate == null) {
            pageViewDelegate = new HeaderPageInitializer();
        }
        pageViewDelegate.initPageView(contentView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Inside the alarm picker the target is the last used device, elsewhere it is the
        // currently selected one; with no such device deviceUuid is left null.
        if (activity instanceof AlarmMusicSelectActivity) {
            isAlarmMode = true;
            deviceUuid = WAApplication.instance.lastDevice != null ? WAApplication.instance.lastDevice.uuid : null;
        } else {
            isAlarmMode = false;
            deviceUuid = WAApplication.instance.selectedDevice != null ? WAApplication.instance.selectedDevice.uuid : null;
        }
    }

    /**
     * 绑定Header的 左按钮点击事件
     */
    protected void bindBackClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through goBack so subclasses can change the back behaviour in one place.
                goBack();
            }
        });
    }

    /**
     * 点击返回的Action
     */
    protected void goBack() {
        // Inside the pager activity "back" shows the left page instead of closing; any other host
        // activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    protected void onActivityActionF() {
        FragmentActivity ac = getActivity();
        // Does nothing when the fragment is detached or hosted by any activity other than
        // MusicContentPagersActivity.
        if (ac != null) {
            if (ac instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) ac).returnToMenu();
            }
        }
    }

    protected void onActivityActionG() {
        FragmentActivity ac = getActivity();
        // Same guards as onActivityActionF: without an attached MusicContentPagersActivity this is
        // a no-op.
        if (ac != null) {
            if (ac instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) ac).scheduleLoadFailCheck();
            }
        }
    }

    protected void showLoadingTimeout() {
        WAApplication.instance.toggleLoadingDialog(this.getActivity(), true, SkinStrings.getString("content_Please_wait"));
        // Closes the dialog after 5000 ms in case no response arrives; the response handlers in
        // addToQueue and addAlbumsToQueue cancel this timer through removeCallbacksAndMessages.
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 5000);
    }

    /**
     * Saves a queue with its preset list under slot kId and delivers the result to callback on
     * handler2, after clearing everything pending there.
     */
    protected void addToQueue(QueueModel queue, List<KeyMappingItem> items, int kId, final ResponseCallback callback) {
        PlaybackService.savePresetQueue(queue, items, kId, new ResponseCallback() {

            @Override
            public void onSuccess(final Map map) {
                // Once handler2 is null the result is dropped, so callback is never invoked.
                if (handler2 == null) return;
                // Passing null removes every pending runnable and message, which includes the
                // 5-second loading timeout.
                handler2.removeCallbacksAndMessages(null);
                handler2.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSuccess(map);
                    }
                });


            }

            @Override
            public void onFailure(final Throwable t) {
                if (handler2 == null) return;
                handler2.removeCallbacksAndMessages(null);
                handler2.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            // The stack trace is printed only when a callback exists, right before
                            // it is handed the error.
                            t.printStackTrace();
                            callback.onFailure(t);
                        }

                    }
                });
            }
        });

    }

    /**
     * Works like addToQueue but also sends albumlist; the same handler2 rules apply.
     */
    protected void addAlbumsToQueue(QueueModel queue, List<AlbumInfo> albumlist, List<KeyMappingItem> items, int kId, final ResponseCallback callback) {
        PlaybackService.savePresetAlbums(queue, albumlist, items, kId, new ResponseCallback() {
            @Override
            public void onSuccess(final Map map) {
                if (handler2 == null) return;
                handler2.removeCallbacksAndMessages(null);
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSuccess(map);
                    }
                });

            }

            @Override
            public void onFailure(final Throwable t) {
                if (handler2 == null) return;
                handler2.removeCallbacksAndMessages(null);
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            t.printStackTrace();
                            callback.onFailure(t);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every addObserver here has a matching deleteObserver in onDestroy; keep the two lists in
        // step, or a notifier keeps a reference to a destroyed fragment.
        MenuSlideNotifier.getInstance().addObserver(this);
        AlbumInfoNotifier.getInstance().addObserver(this);
        TidalObservable.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);
        QobuzObservable.getInstance().addObserver(this);
        // Read from the application rather than the activity, so it is available before a view
        // exists.
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideNotifier.getInstance().deleteObserver(this);
        AlbumInfoNotifier.getInstance().deleteObserver(this);
        TidalObservable.getInstance().deleteObserver(this);
        RightFragObservable.getInstance().deleteObserver(this);
        QobuzObservable.getInstance().deleteObserver(this);
        // Clears the placeholder that showPresetPicker attaches, in case the fragment dies while
        // the dialog is open.
        FragmentUtils.placeholderDetach(getActivity());
    }

    /**
     * 列表滑动翻页判断 ---没有在此类中使用此接口
     */
    protected void bindScrollListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动停止
                if (scrollState == SCROLL_STATE_IDLE) {
                    int num1 = listView.getFirstVisiblePosition();

                    int num2 = listView.getLastVisiblePosition();
                    int count = listView.getAdapter().getCount();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    protected void setEmptyVisible(boolean isVisible) {
        // Applies to this fragment's root view, so the empty layout must sit under rootView.
        setEmptyLayoutVisible(this.rootView, isVisible);
    }

    /**
     * Sets the text of the emtpy_textview child. A null layout, a missing view or null content
     * makes this a no-op, and with null content the colour is left unchanged as well.
     */
    protected void setEmptyText(View emptyLayout, String content) {
        if (emptyLayout == null)
            return;
        View textView = emptyLayout.findViewById(R.id.emtpy_textview);
        if (textView == null)
            return;
        TextView v = (TextView) textView;
        if (content != null) {
            v.setText(content);
            v.setTextColor(ThemeColors.textColor);
        }
    }

    /**
     * Unlike setEmptyText, changes only the colour and keeps the current text.
     */
    protected void setEmptyTextColor(View emptyLayout, int color) {
        if (emptyLayout == null)
            return;
        View textView = emptyLayout.findViewById(R.id.emtpy_textview);
        if (textView == null)
            return;
        TextView v = (TextView) textView;
        v.setTextColor(color);

    }

    /**
     * The theme background is applied on every call, including when the layout is hidden; GONE
     * also frees the layout's space.
     */
    protected void setEmptyLayoutVisible(View emptyLayout, boolean isVisible) {
        if (emptyLayout == null)
            return;
        View layout = emptyLayout.findViewById(R.id.emtpy_layout);
        if (layout == null)
            return;
        layout.setBackgroundColor(ThemeColors.backgroundColor);
        if (isVisible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 对话框保存预设，连同专辑列表一起保存
     */
    public void savePresetWithAlbums(PresetModeItem PresetModeItem) {
        presetItem = PresetModeItem;
        // A null request leaves presetItem null and shows nothing.
        if (presetItem == null) return;
        presetDialog = new DialogTextUtils(presetItem.activity);
        presetDialog.setTitle(presetItem.title);
        presetDialog.setOnPresetClickListener(new PresetAdapter.OnPresetClickListener() {

            @Override
            public void onItemClick(final int position, final List<KeyMappingItem> keyMappingItems) {
                // The name is stamped before the duplicate check, so the comparison below uses the
                // final stored name.
                initDeezerOptions();
                // Any slot whose name equals the new name blocks the save, except when the chosen
                // slot itself already has that name. For example, saving "Jazz" into slot 2 while
                // slot 4 holds "Jazz" is refused, but saving it into slot 4 again overwrites it.
                for (int i = 0; i < keyMappingItems.size(); i++) {
                    String k1 = presetItem.queueName;
                    String k2 = keyMappingItems.get(i).name;
                    if (k1.equals(k2) && !k1.equals(keyMappingItems.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("mymusic_Songs_already_exists"));
                        return;
                    }
                }
                final QueueModel mQueue = new QueueModel(presetItem.queueName, presetItem.sourceType, presetItem.searchUrl);
                mQueue.loginUsername = presetItem.loginUserName;
                mQueue.setPaging(presetItem.search_page, presetItem.page_count);
                // The slot's old name and image are captured before the overwrite below, so a
                // successful save can show them as the previous preset.
                final String name = keyMappingItems.get(position).name;
                final String picUrl = keyMappingItems.get(position).picUrl;
                // An empty slot replaces nothing and gets ""; an occupied slot passes its old name
                // so the device knows which entry is being replaced.
                if (SourceChecker.isEmptyPreset(keyMappingItems.get(position).source)) {
                    mQueue.setReplaced("");
                } else {
                    mQueue.setReplaced(name);
                }
                // The chosen KeyMappingItem is changed in place before the request is sent,
                // because the whole list is what goes to the device.
                keyMappingItems.get(position).name = presetItem.queueName;
                keyMappingItems.get(position).source = presetItem.sourceType;
                keyMappingItems.get(position).picUrl = presetItem.strImgUrl;
                keyMappingItems.get(position).isRadio = presetItem.isRadio;
                showLoadingTimeout();
                // Slots are 1-based on the device: list position 0 is sent as key 1.
                addAlbumsToQueue(mQueue, presetItem.albumlist, keyMappingItems, position + 1, new ResponseCallback() {

                    @Override
                    public void onSuccess(Map arg0) {
                        WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("preset_Preset_OK"));
                        presetDialog.setPreviousPreset(name, picUrl);
                        presetDialog.updatePreset(keyMappingItems.get(position));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("preset_Fail"));
                        // On failure the slot is blanked rather than put back to its old values,
                        // and the dialog redraws that position.
                        keyMappingItems.get(position).name = "";
                        keyMappingItems.get(position).picUrl = "";
                        keyMappingItems.get(position).source = "";
                        keyMappingItems.get(position).isRadio = false;
                        presetDialog.resetPreset(keyMappingItems.get(position), position);
                    }
                });

            }
        });
        showPresetPicker();
    }

    //-------------------保存预设

    /**
     * 保存预设到设备
     */
    public void savePresetFromList(PresetModeItem qpItem) {
        this.presetItem = qpItem;
        if (this.presetItem == null) return;
        presetDialog = new DialogTextUtils(presetItem.activity);
        presetDialog.setTitle(presetItem.title);
        presetDialog.setOnPresetClickListener(new PresetAdapter.OnPresetClickListener() {

            @Override
            public void onItemClick(final int position, final List<KeyMappingItem> keyMappingItems) {
                initDeezerOptions();
                for (int i = 0; i < keyMappingItems.size(); i++) {
                    String k1 = presetItem.queueName;
                    String k2 = keyMappingItems.get(i).name;
                    if (k1.equals(k2) && !k1.equals(keyMappingItems.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("mymusic_Songs_already_exists"));
                        return;
                    }
                }
                final QueueModel mQueue = new QueueModel(presetItem.queueName, presetItem.sourceType, presetItem.searchUrl);
                mQueue.setPaging(presetItem.search_page, presetItem.page_count);
                final String name = keyMappingItems.get(position).name;
                final String picUrl = keyMappingItems.get(position).picUrl;
                if (SourceChecker.isEmptyPreset(keyMappingItems.get(position).source)) {
                    mQueue.setReplaced("");
                } else {
                    mQueue.setReplaced(name);
                }
                keyMappingItems.get(position).name = presetItem.queueName;
                keyMappingItems.get(position).source = presetItem.sourceType;
                keyMappingItems.get(position).picUrl = presetItem.strImgUrl;
                keyMappingItems.get(position).isRadio = presetItem.isRadio;
                showLoadingTimeout();
                // updatePresetList does not pass through addToQueue, so the success and failure
                // paths below post their dialog updates to handler2 themselves.
                PlaybackService.updatePresetList(keyMappingItems, position + 1, new ResponseCallback() {

                    @Override
                    public void onSuccess(Map arg0) {
                        // The loading dialog is closed before the handler2 null check, so it
                        // closes even when the dialog update is dropped.
                        WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("preset_Preset_OK"));
                        if (handler2 == null) return;
                        handler2.post(new Runnable() {

                            @Override
                            public void run() {
                                presetDialog.setPreviousPreset(name, picUrl);
                                presetDialog.updatePreset(keyMappingItems.get(position));
                            }
                        });

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("preset_Fail"));
                        // With handler2 null the slot is left holding the new values, because the
                        // blanking below is skipped as well.
                        if (handler2 == null) return;
                        keyMappingItems.get(position).name = "";
                        keyMappingItems.get(position).picUrl = "";
                        keyMappingItems.get(position).source = "";
                        keyMappingItems.get(position).isRadio = false;
                        handler2.post(new Runnable() {

                            @Override
                            public void run() {
                                presetDialog.resetPreset(keyMappingItems.get(position), position);
                            }
                        });

                    }
                });

            }
        });
        showPresetPicker();
    }

    /**
     * 保存预设 把播放地址链接一并添加到设备
     */
    public void savePresetWithUrl(PresetModeItem qpItem) {
        this.presetItem = qpItem;
        if (this.presetItem == null) return;
        presetDialog = new DialogTextUtils(presetItem.activity);
        presetDialog.setTitle(presetItem.title);
        presetDialog.setOnPresetClickListener(new PresetAdapter.OnPresetClickListener() {

            @Override
            public void onItemClick(final int position, final List<KeyMappingItem> keyMappingItems) {
                //  前提:将对应的组名转成Preset_Timestamp的格式
                initDeezerOptions();
                for (int i = 0; i < keyMappingItems.size(); i++) {
                    String k1 = presetItem.queueName;
                    String k2 = keyMappingItems.get(i).name;
                    if (k1.equals(k2) && !k1.equals(keyMappingItems.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("mymusic_Songs_already_exists"));
                        return;
                    }
                }
                final QueueModel mQueue = new QueueModel(presetItem.queueName, presetItem.sourceType, presetItem.searchUrl);
                mQueue.setPaging(presetItem.search_page, presetItem.page_count);
                final String name = keyMappingItems.get(position).name;
                final String picUrl = keyMappingItems.get(position).picUrl;
                if (SourceChecker.isEmptyPreset(keyMappingItems.get(position).source)) {
                    mQueue.setReplaced("");
                } else {
                    mQueue.setReplaced(name);
                }
                // url and metadata are set only on this path. The failure handler below blanks
                // name, picUrl, source and isRadio.
                keyMappingItems.get(position).url = presetItem.Url;
                keyMappingItems.get(position).name = presetItem.queueName;
                keyMappingItems.get(position).source = presetItem.sourceType;
                keyMappingItems.get(position).picUrl = presetItem.strImgUrl;
                keyMappingItems.get(position).isRadio = presetItem.isRadio;
                keyMappingItems.get(position).metadata = presetItem.Metadata;

                showLoadingTimeout();
                addToQueue(mQueue, keyMappingItems, position + 1, new ResponseCallback() {

                    @Override
                    public void onSuccess(Map arg0) {
                        WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("preset_Preset_OK"));

                        presetDialog.setPreviousPreset(name, picUrl);
                        presetDialog.updatePreset(keyMappingItems.get(position));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinStrings.getString("preset_Fail"));
                        keyMappingItems.get(position).name = "";
                        keyMappingItems.get(position).picUrl = "";
                        keyMappingItems.get(position).source = "";
                        keyMappingItems.get(position).isRadio = false;
                        presetDialog.resetPreset(keyMappingItems.get(position), position);

                    }
                });

            }
        });
        showPresetPicker();
    }

    /**
     * Makes sure the queue name ends with a local timestamp from
     * PresetModeItem.getLocalFormatTime, so repeated saves of one source get different names; an
     * empty name is left as it is.
     */
    private void initDeezerOptions() {
        if (!TextUtils.isEmpty(presetItem.queueName)) {
            String[] tempStringArray;
            // split takes a regex, but "_#~" has no special characters in it. A trailing empty
            // part is dropped, so "Jazz_#~" gives one part, not two.
            tempStringArray = presetItem.queueName.split("_#~");
            if (tempStringArray.length == 2) {
                // A 19-character suffix that contains both '-' and ':' is treated as an existing
                // timestamp and replaced with the current time, while the prefix before the
                // separator is kept.
                if (tempStringArray[1].length() == 19) {
                    if (tempStringArray[1].indexOf("-") != -1 && tempStringArray[1].indexOf(":") != -1) {
                        presetItem.queueName = tempStringArray[0] + PresetModeItem.getLocalFormatTime();
                    }
                }
            } else {
                // With no "_#~" separator the name gets a timestamp appended, unless the source is
                // Pandora or Douban or the name already holds both '-' and ':'. For example,
                // "Jazz" from another source becomes "Jazz" plus the time, while "Live 20-10:5" is
                // left alone.
                if (!TextUtils.isEmpty(presetItem.sourceType)) {//第三方来源Pandora/Douban除外
                    if (!presetItem.sourceType.equals("Pandora")
                            && !presetItem.sourceType.equals("Douban")
                            && (presetItem.queueName.indexOf("-") == -1
                            || presetItem.queueName.indexOf(":") == -1)) {
                        presetItem.queueName = presetItem.queueName + PresetModeItem.getLocalFormatTime();
                    }
                }
            }

        }
    }

    /**
     * 显示 预设对话框
     */
    void showPresetPicker() {
        // This fetch gets a longer 10-second dismiss timer than the 5 seconds that
        // showLoadingTimeout allows a save.
        WAApplication.instance.toggleLoadingDialog(this.presetItem.activity, true, SkinStrings.getString("content_Please_wait"));
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
            }
        }, 10000);


        PlaybackService.getPresetList(new PlaybackService.QueueListCallback() {

            @Override
            public void onSuccess(final List<KeyMappingItem> data) {
                WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                if (handler2 == null) return;
                // Cancels the 10-second timer and anything else pending on handler2 before the
                // dialog is shown.
                handler2.removeCallbacksAndMessages(null);
                handler2.post(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog opens only when it isn't already showing and a parent view
                        // exists to anchor it; otherwise the fetched list is discarded.
                        if (presetDialog != null && !presetDialog.isShowing()) {
                            if (presetItem.parent == null) return;
                            // A placeholder fragment is attached for as long as the popup is open
                            // and is detached by the dismiss listener below.
                            FragmentUtils.placeholderAttach(getActivity(), PresetFragment.this);
                            presetDialog.setPresetList(data);
                            presetDialog.showAtLocation(presetItem.parent, Gravity.CENTER, 0, 0);
                        }

                    }
                });

            }

            @Override
            public void onFailure(Throwable t) {
                WAApplication.instance.toggleLoadingDialog(presetItem.activity, false, null);
                // On failure no dialog is shown; the loading indicator is closed and the pending
                // timer is dropped.
                handler2.removeCallbacksAndMessages(null);
            }
        });
        // Set on each new presetDialog; onDestroy detaches the placeholder as well, in case the
        // popup is never dismissed.
        presetDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentUtils.placeholderDetach(getActivity());
            }
        });
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

}
