/*
 * Base activity for screens that react to device and network status broadcasts and drive a
 * circular volume control. While the receiver is registered (from onResume until onStop), "device
 * losed" and "wifi disconnected" go to overridable hooks. A "firmware upgrade success" broadcast
 * for a known uuid opens a confirm-only dialog that restores the device's factory settings. The
 * volume view's listener calls setVolume, which picks a route from three things: whether the DLNA
 * medium is active, the selected device's pendSlave role, and wifi availability. It records each
 * new volume locally and restarts the device's volume timer. Subclasses feed volume keys through
 * dispatchVolumeKey, which syncs the view to the selected device's stored volume before the view
 * handles the key.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.skin.SkinStrings;
import com.views.view.progress.VolumeProgressView;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.SlaveDeviceApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.dlg.ConfirmDialog2;

import java.util.List;

public class DeviceLoserFragmentActivity extends RUDY_IndicatorFragmentActivity {
	
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used to
     * delay the cleanup after a factory reset.
     */
    public Handler handler = new Handler();

	BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("device losed"))
				onDeviceLost();
			else if (action.equals("wifi disconnected"))
				onWifiDisconnected();
			else if (action.equals("wifi  connected"))
				onWifiConnected();
			else if (action.equals("firmware upgrade success")) {
				// An upgrade broadcast with no uuid, or with a uuid DeviceRegistry does not know,
				// is dropped without a dialog.
				if(!intent.hasExtra("uuid")) return;
				String uuid = intent.getStringExtra("uuid");
				DeviceItem device = DeviceRegistry.getInstance().findDevice(uuid);
				if(device==null) return;
				showResetDialog(device);
			}
		}
	};
	
	/**
	 * Guards both directions: repeated onResume calls don't register twice, and onStop never
	 * unregisters a receiver that isn't registered, which unregisterReceiver would reject with an
	 * exception.
	 */
	private boolean receiverRegistered = false;

	/**
	 * The cancel button is hidden, so the only button the dialog offers starts the reset.
	 */
	private void showResetDialog(final DeviceItem
	        device) {
		ConfirmDialog2 dlg = new ConfirmDialog2(this);
		dlg.init();
		dlg.setMessage(SkinStrings.getString("firmware_force_reset"));
		dlg.setFrameResource(R.drawable.shape_alexalanguage_dlg_frame);
		dlg.showConfirmButton(true);
		dlg.showCancelButton(false);
		dlg.setConfirmText(SkinStrings.getString("reset_firmware"));
		dlg.setDialogListener(new ConfirmDialog2.DialogActionListener() {
			@Override
			public void onConfirm(Dialog dg) {
				dg.dismiss();
				// The confirm dialog is dismissed first; resetDevice then shows the loading dialog
				// in its place.
				resetDevice(device);
			}

			@Override
			public void onCancel(Dialog dg) {
				AppLogger.log("MUZO-UI", device.Name);
			}
		});
		dlg.show();
	}

	/**
	 * Shows a loading dialog and sends restoreFactory. On success, the dialog stays up for another
	 * 5 s (5*1000 ms), after which the device is released from mediaService by uuid and the dialog
	 * is hidden. On failure, the dialog is hidden at once.
	 */
	private void resetDevice(final DeviceItem device) {
		WAApplication.instance.toggleLoadingDialog(DeviceLoserFragmentActivity.this, true, SkinStrings.getString("devicelist_Please_wait"));
		DeviceCommands.restoreFactory(device, new EmptyResultCallback(){

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				DeviceLoserFragmentActivity.this.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.mediaService.releaseDevice(device.uuid);
                        WAApplication.instance.toggleLoadingDialog(DeviceLoserFragmentActivity.this, false, null);
					}
				}, 5*1000);
			}

			@Override
			public void onFailure(Exception ex) {
				super.onFailure(ex);
                WAApplication.instance.toggleLoadingDialog(DeviceLoserFragmentActivity.this, false, null);
			}
		});
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVolumeView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on resume but removal only on stop, so broadcasts are still handled
        // while the activity is paused yet visible.
        if(!receiverRegistered) {
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("device losed");
			mIntentFilter.addAction("wifi disconnected");
			mIntentFilter.addAction("firmware upgrade success");
			registerReceiver(statusReceiver, mIntentFilter);
			receiverRegistered = true;
		}
    }

    @Override
    protected void onStop() {
        super.onStop();
		if(receiverRegistered) {
            unregisterReceiver(statusReceiver);
			receiverRegistered = false;
        }
    }

    @Override
	protected int getTabCount(List<TabInfo> arrTabs) {
		return 0;
	}

	/**
	 * The status hooks do nothing here; subclasses override them to react.
	 */
	protected void onDeviceLost() {

	}
	
	protected void onWifiDisconnected() {
		
	}
	
	protected void onWifiConnected() {
		
	}

    /**
     * Null until onCreate runs initVolumeView, which is why dispatchVolumeKey checks it.
     */
    protected VolumeProgressView volumeView;

    /**
     * Builds the volume view with a white progress arc starting at 270 degrees. Both listener
     * callbacks pass currentVolume as the target and report the change as handled. Direction only
     * matters where the DLNA master branch steps its slaves.
     */
    private void initVolumeView() {
        volumeView =  new VolumeProgressView(this);
        volumeView.initLayout(R.layout.volume_controller, R.id.volumeView);
        volumeView.getProgressView().setProgressColor(WAApplication.instance.getResources().getColor(R.color.white));
        volumeView.getProgressView().setStartAngel(270);
        volumeView.getProgressView().setImageResource(R.drawable.icon_ling);
        volumeView.setVolumeListener(new VolumeProgressView.VolumeProgressListener() {
            @Override
            public boolean onIncrease(int currentVolume, int limit) {
                setVolume(currentVolume, false);
                return true;
            }

            @Override
            public boolean onDecrease(int currentVolume, int limit) {
                setVolume(currentVolume, true);
                return true;
            }
        });
    }

    private void setVolume(int currentVolume, boolean isDecrease) {
        // When the DLNA medium is active, commands go through per-device DeviceService entries in
        // CallbackRegistry. Otherwise they go through the application's current device client.
        if(MenuSlideNotifier.getInstance().getDlnaMedium().isActive()) {
            DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
            if(selectedDevice!=null) {

                String uuid = selectedDevice.uuid;
                AppLogger.d("MUZO-UI", "seekvol entry:"+selectedDevice);
                // The master branch does nothing at all, slaves included, if no DeviceService is
                // registered for the master's uuid.
                if(selectedDevice.pendSlave.equals("master")) {
                    DeviceService mService = CallbackRegistry.getInstance().get(uuid);
                    if(mService!=null) {
                        mService.setVolume(currentVolume);
                        selectedDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                        selectedDevice.devInfoExt.setDlnaCurrentVolumeByLocal(currentVolume);
                        List<DeviceItem> arrSlaves = DeviceGroupManager.getInstance().getSlaves(uuid);

                        // Slaves are not set to currentVolume. Each one moves from its own stored
                        // volume by MusicContentPagersActivity.keyCodeLimit, clamped to 0..100.
                        // For example, with a step of 5, a slave at 97 going up becomes 100, and
                        // one at 3 going down becomes 0.
                        for (int i = 0; i < arrSlaves.size(); i++) {
                            DeviceItem slavedev = arrSlaves.get(i);
                            if(slavedev==null) continue;
                            int vol = slavedev.devInfoExt.getDlnaCurrentVolume();
                            if (true == isDecrease) {
                                if (vol - MusicContentPagersActivity.keyCodeLimit < 0) {
                                    vol = 0;
                                } else {
                                    vol = vol - MusicContentPagersActivity.keyCodeLimit;
                                }
                            } else {
                                if (vol + MusicContentPagersActivity.keyCodeLimit > 100) {
                                    vol = 100;
                                } else {
                                    vol = vol + MusicContentPagersActivity.keyCodeLimit;
                                }
                            }
                            // With wifi, the slave's new volume is sent through the master via
                            // SlaveDeviceApi. Without it, the slave's own DeviceService is used,
                            // and the slave is skipped if it has none.
                            if(WAApplication.instance.wifiAvailable) {
                                slavedev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                SlaveDeviceApi.setSlaveVolume(selectedDevice, slavedev, vol);
                                slavedev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                slavedev.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
                            }else{
                                DeviceService slavemSrv = CallbackRegistry.getInstance().get(slavedev.uuid);
                                if(slavemSrv!=null) {
                                    slavedev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                    slavemSrv.setVolume(vol);
                                    slavedev.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
                                    slavedev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                }
                            }
                        }
                    }
                }else if(selectedDevice.pendSlave.equals("slave")) {
                    // A slave without wifi is set directly through its own service. With wifi, the
                    // command is routed through the master named by its Router field, and no
                    // command is sent if that master is not in DeviceRegistry.
                    if(!WAApplication.instance.wifiAvailable) {
                        DeviceService mService = CallbackRegistry.getInstance().get(uuid);
                        if(mService!=null) {
                            mService.setVolume(currentVolume);
                            selectedDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                            selectedDevice.devInfoExt.setDlnaCurrentVolumeByLocal(currentVolume);
                            selectedDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                        }
                    }else {
                        DeviceItem masterDev = DeviceRegistry.getInstance().findDevice(selectedDevice.Router);
                        AppLogger.d("MUZO-UI", "masterDev="+masterDev);
                        if (masterDev != null) {
                            SlaveDeviceApi.setSlaveVolume(masterDev, selectedDevice, currentVolume);
                        }
                    }

                    // Whether or not a command was sent, currentVolume is recorded on the entry
                    // DeviceGroupManager returns for the selected device's own uuid.
                    DeviceItem masterDev = DeviceGroupManager.getInstance().getDevice(selectedDevice.uuid);
                    if (masterDev != null) {
                        masterDev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                        masterDev.devInfoExt.setDlnaCurrentVolumeByLocal(currentVolume);
                    }
                }
            }
        }else {
            DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
            if(selectedDevice!=null) {
                DeviceService mService = WAApplication.instance.getCurrentDeviceClient();
                // Outside DLNA, a master pushes the same currentVolume to every slave, unstepped,
                // and stores it with setDlnaCurrentVolume rather than the ByLocal variant.
                if(selectedDevice.pendSlave.equals("master")) {
                    List<DeviceItem> arrSlaves = DeviceGroupManager.getInstance().getSlaves(selectedDevice.uuid);
                    for (DeviceItem device:arrSlaves) {
                        SlaveDeviceApi.setSlaveVolume(selectedDevice, device, currentVolume);
                        device.devInfoExt.setDlnaCurrentVolume(currentVolume);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                    if(mService!=null)
                        mService.setVolume(currentVolume);
                    // The local volume record is updated even when there is no client to send the
                    // command to.
                    selectedDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    selectedDevice.devInfoExt.setDlnaCurrentVolumeByLocal(currentVolume);
                }else {
                    if(mService!=null)
                        mService.setVolume(currentVolume);
                    selectedDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    selectedDevice.devInfoExt.setDlnaCurrentVolumeByLocal(currentVolume);
                }
            }
        }
    }

    /**
     * Returns false when no device is selected or the view is not built. Otherwise it seeds the
     * view with the stored volume, so the key steps from the device's value, and returns whether
     * the view handled the key.
     */
    protected boolean dispatchVolumeKey(final int keyCode, final int
            repeatCount, KeyEvent event) {
        DeviceItem dev = WAApplication.instance.selectedDevice;
        if(dev!=null) {
            int vol = dev.devInfoExt.getDlnaCurrentVolume();
            if(volumeView!=null) {
                volumeView.setCurrentVolume(vol);
                return volumeView.handleKeyEvent(keyCode, repeatCount, event);
            }
        }
        return false;
    }
 }
