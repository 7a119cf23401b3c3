/*
 * Shows the preset list of the application's last selected device and lets the user play a preset
 * from it. Each resume queries the device status, then its key mapping, and fills a
 * PlayQueueAdapter with the presets cut to the count the status reports. A failed key-mapping
 * request restarts the whole status-then-mapping chain after 800 ms, counted by a retry field that
 * loadDeviceStatus and loadPresets share. Tapping a preset asks the device to play it and reloads
 * the list 200 ms later. One main-thread Handler carries the loading-dialog timeout, the retries
 * and the delayed reload, and it is cleared on destroy.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.PlayQueueAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.DialogTextUtils;

import config.AppConfig;

import config.ThemeColors;
import org.teleal.cling.support.playqueue.callback.keymapping.KeyMappingItem;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeviceContentActivity extends Activity implements Observer {
    private Button backButton = null;
    private TextView titleView = null;
    private ListView listView = null;
    View header;
    private PlayQueueAdapter adapter;
    private final String queueName = "CurrentQueue";
    /**
     * Created during construction on the main thread, so everything posted here runs on the UI
     * thread; removeCallbacksAndMessages(null) cancels the dialog timeout, pending retries and the
     * pending reload all at once.
     */
    Handler handler = new Handler();
    /**
     * Read once in onCreate; its devStatus is overwritten by every status query and read by
     * showPresets.
     */
    DeviceItem device = null;
    RelativeLayout contentLayout;
    /**
     * Counts key-mapping attempts in the current chain; it is reset on resume, on success, and
     * when retries run out.
     */
    private int retryCount = 0;
    /**
     * Stops a failure that arrives after onDestroy from scheduling further retries.
     */
    private boolean destroyed = false;
    private Button moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        device = WAApplication.instance.lastDevice;
        setContentView(R.layout.act_dev_content);
        // Paired with deleteObserver in onDestroy, so the notifier holds no reference to a
        // finished activity.
        MenuSlideNotifier.getInstance().addObserver(this);
        initViews();
        setListeners();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives each return to the foreground the full retry budget.
        retryCount = 0;
        loadDeviceStatus();
    }

    private void loadDeviceStatus() {
        // With no device or no IP, no request is made and no loading dialog is shown.
        if (device == null || StringUtils2.isEmpty(device.IP)) {
            WAApplication.instance.showToast(this, true, SkinStrings.getString("content_Fail"));
            return;
        }

        WAApplication.instance.toggleLoadingDialog(this, true, SkinStrings.getString("devicelist_Please_wait"));
        // Fallback that hides the dialog after 10 seconds if no callback does; when loadPresets
        // succeeds or fails, it clears the handler, which cancels this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(DeviceContentActivity.this, false, null);
            }
        }, 10 * 1000);

        DeviceCommands.queryDeviceProperty(device, null, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String response, DeviceProperty property) {
                AppLogger.log("DEVICE-OPRATION", "get device status = " + response);
                // Stored before chaining on, because showPresets reads devStatus.preset_key.
                device.devStatus = property;
                loadPresets(false);
            }

            @Override
            public void onError(Throwable error) {
                // A status failure ends the chain with a toast and no retry; only key-mapping
                // failures are retried.
                WAApplication.instance.toggleLoadingDialog(DeviceContentActivity.this, false, null);
                WAApplication.instance.showToast(DeviceContentActivity.this, true, SkinStrings.getString("content_Fail"));
            }
        });
    }

    public void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        header = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (ListView) findViewById(R.id.vlist);
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(SkinStrings.getString("devicelist_Preset_Content").toUpperCase());
        // The adapter is created here, so setListeners must run after initViews; otherwise the
        // null check there returns early and no item listener is attached.
        adapter = new PlayQueueAdapter(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        MenuSlideNotifier.getInstance().deleteObserver(this);
        if (handler != null) {
            // Drops the timeout, retry and reload runnables so none of them runs against the
            // destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (adapter == null)
            return;

        adapter.setItemClickListener(new PlayQueueAdapter.PlayQueueItemListener() {
            @Override
            public void onItemClick(int position, KeyMappingItem item) {
                // Slots without a source are ignored, so empty preset rows do nothing when tapped.
                if (item == null || TextUtils.isEmpty(item.source))
                    return;

                // Presets on the device are numbered from 1
                DeviceCommands.playPreset(device, position + 1);
                // The position is kept in a static field, so showPresets restores the selection
                // after the reload.
                PlayQueueAdapter.selectedPosition = position;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPresets(true);
                    }
                }, 200);
            }
        });
    }

    public void init() {
        refreshTheme();
    }

    private void applyTheme() {
        if (header != null)
            header.setBackgroundColor(ThemeColors.headerBackground);
        if (contentLayout != null)
            contentLayout.setBackgroundColor(ThemeColors.contentBackground);
        if (titleView != null)
            titleView.setTextColor(ThemeColors.titleTextColor);

        Resources resources = WAApplication.instance.getResources();
        // The back icon is tinted with a color state list built from the title and pressed text
        // colors.
        Drawable drawable = SkinStrings.tintDrawable(resources.getDrawable(R.drawable.select_icon_menu_back),
                SkinStrings.createColorStateList(ThemeColors.titleTextColor, ThemeColors.pressedTextColor));

        if (drawable != null && backButton != null)
            backButton.setBackground(drawable);
    }

    private void refreshTheme() {
        applyTheme();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                PlayQueueAdapter current = adapter;
            }
        }
    }

    /**
     * retryCount is incremented on every call, including the reload after a tap; a success resets
     * it.
     */
    public void loadPresets(final boolean refresh) {
        retryCount++;
        PlaybackService.QueueListCallback callback = new PlaybackService.QueueListCallback() {
            @Override
            public void onSuccess(final List<KeyMappingItem> keys) {
                retryCount = 0;
                WAApplication.instance.toggleLoadingDialog(DeviceContentActivity.this, false, null);
                if (handler == null)
                    return;
                // Clearing here cancels the 10-second dialog timeout and any retry still pending.
                handler.removeCallbacksAndMessages(null);
                // Posting through the main-thread handler puts the list update on the UI thread,
                // whatever thread delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPresets(refresh, keys);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.toggleLoadingDialog(DeviceContentActivity.this, false, null);
                handler.removeCallbacksAndMessages(null);
                AppLogger.log("DEVICE-OPRATION", "Device Content getKeyMapping error: " + error.getMessage() + "& retry index = " + retryCount);
                // Retry the whole status + key mapping request a limited number of times
                if (retryCount < 8 && !destroyed) {
                    // Attempt k leaves retryCount at k, so attempts 1 to 7 each schedule a retry
                    // and attempt 8 gives up and resets it. Eight key-mapping requests are made at
                    // most, and each is preceded by a new status query.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDeviceStatus();
                        }
                    }, 800);
                } else {
                    retryCount = 0;
                }
            }
        };
        PlaybackService.getKeyMapping(device, callback);
    }

    private void showPresets(boolean refresh, List<KeyMappingItem> keys) {
        int keySize = device.devStatus.preset_key;
        // The reported preset count is capped by the configured maximum. For example, if the
        // status reports 10 and the cap is 6, keySize becomes 6 and the key list is resized to 6
        // entries.
        keySize = keySize > AppConfig.maxPresetCount ? AppConfig.maxPresetCount : keySize;
        List<KeyMappingItem> presets = DialogTextUtils.resizeList(keys, keySize);
        if (adapter == null)
            return;
        adapter.setItems(presets);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.requestFocusFromTouch();
        // Scrolls back to the preset that was last tapped.
        listView.setSelection(PlayQueueAdapter.selectedPosition);
    }
}
