package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.views.view.dslv.DragLineView;
import com.views.view.dslv.DragSortController;
import com.views.view.dslv.DragSortListView;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.PrivacyPolicyStatus;
import com.galsaza.action.SlaveDeviceApi;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alexa.AlexaEntry;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.playback.PlaybackMessage;
import com.galsaza.model.playback.PlaybackObservable;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.RightFragEvent;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.AppFlags;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.upgrade.ForcedUpgradeChecker;
import com.galsaza.utils.upgrade.UpdateInfo2;
import com.galsaza.view.dlg.InputDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class MenuContentRightFragment extends PresetFragment implements Observer {
	/**
	 * Prefix for AppLogger messages; doExitGroup declares a local of the same name, so it reaches
	 * this one as MenuContentRightFragment.logTag.
	 */
	private static String logTag = "FragMenuContentRT ";

	/**
	 * 多房间模式包含的master成员
	 */
	public static Map<String, String> masterNames = new HashMap<String, String>();
    /**
     * Group names keyed by master uuid; recordMasterNames fills it only when
     * AppConfig.groupNameEnabled is set.
     */
    public static Map<String, String> groupNames = new HashMap<String, String>();
	public static boolean flagR = false;
	public static boolean flagS = false;
	public static boolean groupOperating = false; // 正在进行挂载操作中
	/** True once the current group operation has ended; until then device reports are checked against it. */
	public static boolean groupOptFinished = false;
	/** True while the user drags a device's volume bar. */
	public static boolean volumeTracking = false;
	/**
	 * doCheckingGroup's slave branch treats the leaving slave as gone only when both this flag and
	 * onlineFromUpnp are true; when it finishes or times out it resets onlineFromUpnp but not this
	 * one.
	 */
	public static boolean slaveRemoved = false; // 组中是否有设备被移除的状态
	public static boolean onlineFromUpnp = false; // 组中设备是否上线的状态
	public static String masterGroupUuid = ""; // 当前要移除的组的master uuid
	/**
	 * Uuid of the slave leaving a group, set by doExitGroup and looked up by doCheckingGroup in
	 * the group manager and the registry.
	 */
	public static String slaveGroupUuid = "";
	private static boolean debugEnabled = true;
	/**
	 * Loaded at most once, on the first setVolumeProgress call for a row that has a volume bar.
	 */
	Drawable fabriqDrawable;
	Drawable fabrDrawable;
	/**
	 * Inflated once and reused by later onCreateView calls, so the views found in getListView
	 * belong to the same tree every time.
	 */
	View rootView17;
	private TextView firstStartKnowView = null;
	private RelativeLayout firstStartLayout = null;
	private RelativeLayout newUpdateLayout = null;
	/**
	 * Draws the line between the dragged row and its target; setPointYs(0, 0) clears it.
	 */
	private DragLineView dragLineView;

	private DragSortListView listView;

	private DragSortController dragController;

	View headerView;
	TextView titleView;
	Button backButton;
	Button moreButton;
	Button addButton;
	TextView pauseAllView;

	DeviceListAdapter adapter;

	/**
	 * Clone of the row being dragged, taken from snapshotItems in startDrag and cleared in
	 * onDestroyFloatView; the drag handlers do nothing while it is null.
	 */
	DeviceItem selectedItem;
	/**
	 * Drag hint texts; updateDragLine and the showGroupStatus methods pick their branch by
	 * comparing against these exact strings, and releaseSyncText is also used as a format string
	 * that takes the target device's name.
	 */
	String dragCancelText;
	String releaseSyncText;
	String singleModeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached resources used for the page background drawable and for the colors in
		// getTextColorState.
		resources10 = WAApplication.instance.getResources();
		dragCancelText = SkinStrings.getString("devicelist_Drag_and_drop_to_cancel");
		releaseSyncText = SkinStrings.getString("devicelist_Release_to_synchronous_play_with");
		singleModeText = SkinStrings.getString("devicelist_Drag_and_drop_to_enter_single_mode");
		// The three notifiers deliver to update() and EventBus delivers to the @Subscribe methods;
		// onDestroy removes each one, so every registration added here needs a matching removal
		// there.
		PlaybackObservable.getInstance().addObserver(this);
		RightFragObservable.getInstance().addObserver(this);
		AlbumInfoNotifier.getInstance().addObserver(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		// A view can have only one parent, so the reused root is detached from its previous
		// container before it is returned again; otherwise adding it would throw
		// IllegalStateException.
		if (rootView17 == null) {
			rootView17 = layoutinflater.inflate(getContentLayoutId(), null);
		} else {
			if (rootView17.getParent() != null) {
				((ViewGroup) rootView17.getParent()).removeView(rootView17);
			}
		}
		// Despite their names, getListView finds and sets up the header and list views and
		// getGridView attaches their listeners, so getListView must run first or the listeners
		// would be set on null fields.
		getListView();
		getGridView();
		refreshTheme();
		return rootView17;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Inverted on purpose: setPlayAllText(true) shows "Play All", while a true isPlayAll flag
		// means the next click pauses everything, so the button must read "Pause All".
		setPlayAllText(!MenuSlideNotifier.getInstance().getDlnaMedium().isPlayAll()); // 这里让按钮显示正确的文字
	}

	@Override
	public void onResume() { // 刷新设备列表ui
		super.onResume();
		// When the application's isInitialized flag is set, the host activity is finished and the
		// application exits; otherwise the device list is rebuilt.
		if (WAApplication.instance.isInitialized) {
			if (getActivity() != null)
				getActivity().finish();
			WAApplication.instance.releaseResources();
			WAApplication.instance.exitApplication();
		} else {
			initDeezerOptions();
		}
	}

	@Override
	public void onDestroy() {
		// Clears the first-run flag so updateFirstStartUi shows the normal list instead of the
		// first-start overlay on the next launch.
		AppFirstTimeSessions.saveAppRunFirstStatus(false);
		PlaybackObservable.getInstance().deleteObserver(this);
		RightFragObservable.getInstance().deleteObserver(this);
		AlbumInfoNotifier.getInstance().deleteObserver(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void getListView() {
		titleView = ((TextView) rootView17.findViewById(R.id.vtitle));
		backButton = ((Button) rootView17.findViewById(R.id.vback));
		headerView = rootView17.findViewById(R.id.vheader);
		newUpdateLayout = (RelativeLayout) rootView17.findViewById(R.id.new_update);
		// The update banner starts hidden; the null check lets layouts without it work.
		if (newUpdateLayout != null)
			newUpdateLayout.setVisibility(View.GONE);
		moreButton = ((Button) rootView17.findViewById(R.id.vmore));
		addButton = ((Button) rootView17.findViewById(R.id.vadd));
		pauseAllView = ((TextView) rootView17.findViewById(R.id.vpauseall));
		// 第一次运行软件
		firstStartKnowView = (TextView) rootView17.findViewById(R.id.vimg_know);
		firstStartLayout = (RelativeLayout) rootView17.findViewById(R.id.vfirst_start_layout);
		pauseAllView.setText(SkinStrings.getString("devicelist_Play_All"));
		pauseAllView.setVisibility(View.VISIBLE);
		pauseAllView.setBackgroundColor(ThemeColors.accentColor);
		String topText = SkinStrings.getString("devicelist_DEVICE_LIST").toUpperCase();
		titleView.setText(topText);
		moreButton.setVisibility(View.VISIBLE);
		// initDragList assigns listView, so it must come before the adapter is attached to it.
		initDragList();
		adapter = new DeviceListAdapter(getActivity(), this);
		listView.setAdapter(adapter);
		// Chooses between the first-start overlay and the list once the buttons and list exist.
		updateFirstStartUi();
		openAlbum();
		DeviceListAdapter listAdapter = adapter;
	}

	private void openAlbum() {
		PrivacyPolicyStatus.getPrivacyPolicyStatus();
	}

	private void updateFirstStartUi() {
		// On first run this disables every header control, enables only the dismiss view, stops
		// pager swiping through the static bScrollLeftRight flag and swaps the list for the
		// overlay; otherwise it reverses each of these. Each view is null-checked because the
		// layout may lack it.
		boolean bFirstStart = AppFirstTimeSessions.getAppRunFirstStatus();
		if (bFirstStart) {
			if (backButton != null) {
				backButton.setEnabled(false);
			}
			if (moreButton != null) {
				moreButton.setEnabled(false);
			}
			if (addButton != null) {
				addButton.setEnabled(false);
			}
			if (pauseAllView != null) {
				pauseAllView.setEnabled(false);
			}
			if (firstStartKnowView != null) {
				firstStartKnowView.setEnabled(true);
			}
			RUDY_ViewPagerCompat.bScrollLeftRight = false;
			if (listView != null)
				listView.setVisibility(View.GONE);
			if (firstStartLayout != null)
				firstStartLayout.setVisibility(View.VISIBLE);
		} else {
			if (backButton != null) {
				backButton.setEnabled(true);
			}
			if (moreButton != null) {
				moreButton.setEnabled(true);
			}
			if (addButton != null) {
				addButton.setEnabled(true);
			}
			if (pauseAllView != null) {
				pauseAllView.setEnabled(true);
			}
			if (firstStartKnowView != null) {
				firstStartKnowView.setEnabled(false);
			}
			RUDY_ViewPagerCompat.bScrollLeftRight = true;
			if (listView != null)
				listView.setVisibility(View.VISIBLE);
			if (firstStartLayout != null)
				firstStartLayout.setVisibility(View.GONE);
		}
	}

	private void setPlayAllText(final boolean isPlayAll) {
		if (handler21 == null)
			return;
		// Posting through handler21 lets observer callbacks on other threads call this; the text
		// change then runs on the thread whose looper the handler was created on.
		handler21.post(new Runnable() {

			@Override
			public void run() {
				if (isPlayAll)
					pauseAllView.setText(SkinStrings.getString("devicelist_Play_All"));
				else
					pauseAllView.setText(SkinStrings.getString("devicelist_Pause_All"));
			}
		});

	}

	@Override
	public void getGridView() {
		firstStartKnowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing the first-start overlay clears the stored flag, then redraws the
				// header and list in their normal state.
				AppFirstTimeSessions.saveAppRunFirstStatus(false);
				updateFirstStartUi();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramAnonymousView) {
				// With no selected device nothing happens. A playing or paused selection opens the
				// middle page and its fragment; otherwise the left page opens. The cast requires
				// the host activity to be MusicContentPagersActivity.
				DeviceItem localDeviceItem = WAApplication.instance.selectedDevice;
				if (localDeviceItem == null)
					return;
				MusicContentPagersActivity localMusicContentPagersActivity = (MusicContentPagersActivity) getActivity();
				if (localDeviceItem.devInfoExt.isStatusPlayingOrPaused()) {
					localMusicContentPagersActivity.showMiddlePage(true);
					localMusicContentPagersActivity.showFragment(true);
					return;
				}
				localMusicContentPagersActivity.showLeftPage(true);
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The refresh button stays disabled for the whole 5000 ms window. The loading
				// dialog's timeout matches it, and hasPendingSync is true until the delayed
				// runnable clears the cache and rebuilds the list.
				moreButton.setEnabled(false);
				WAApplication.instance.showLoadingWithTimeout(getActivity(), true, SkinStrings.getString("devicelist_Please_wait"), 5000);
				WAApplication.hasPendingSync = true;
				WAApplication.instance.serviceManager.startSearch();
				handler21.postDelayed(new Runnable() {

					@Override
					public void run() {
						WAApplication.stringCache.clear();
						WAApplication.hasPendingSync = false;
						initDeezerOptions();
						moreButton.setEnabled(true);
						WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Finished"));
					}
				}, 5000);
			}

		});

		if (addButton != null) {
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent localIntent = new Intent(getActivity(), LinkDeviceAddActivity.class);
					startActivity(localIntent);
				}
			});
		}

		pauseAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// True means the button currently reads "Pause All", so this click pauses every
				// eligible device; false means it plays them.
				boolean isPlayAll = MenuSlideNotifier.getInstance().getDlnaMedium().isPlayAll();

				DeviceItem[] devices = null;
				// With Wi-Fi only master devices get the command; in single mode every registered
				// device does.
				if (WAApplication.instance.wifiAvailable) {
					devices = DeviceRegistry.getInstance().getMasterDevices().toArray(new DeviceItem[0]);
				} else {// 在单独模式中返回列表所有设备
					devices = DeviceRegistry.getInstance().getAllDevices().toArray(new DeviceItem[0]);
				}

				if (devices != null) {
					for (DeviceItem device : devices) {
						// Devices without devInfoExt, or whose status is PLAYING, STOPPED or
						// PAUSED_PLAYBACK, get the command; any other status is skipped, as is a
						// device with no registered DeviceService.
						if (device != null && (device.devInfoExt == null || device.devInfoExt.getDlnaPlayStatus().equals("PLAYING") || device.devInfoExt.getDlnaPlayStatus().equals("STOPPED") || device.devInfoExt.getDlnaPlayStatus().equals("PAUSED_PLAYBACK"))) {
							String uuid = device.uuid;
							DeviceService dService = CallbackRegistry.getInstance().get(uuid);
							if (dService != null) {
								if (isPlayAll) {
									dService.pause();
									// The local status is set at once so the rows show the new
									// state before the device reports it.
									if (device.devInfoExt != null)
										device.devInfoExt.setDlnaPlayStatusByLocal("PAUSED_PLAYBACK");
								} else {
									dService.play();
									if (device.devInfoExt != null)
										device.devInfoExt.setDlnaPlayStatusByLocal("PLAYING");
								}
							}
						}
					}
				}
				// After pausing (isPlayAll true) the button reads "Play All" and the flag flips to
				// false; after playing, the reverse happens.
				setPlayAllText(isPlayAll);
				MenuSlideNotifier.getInstance().getDlnaMedium().setPlayAll(!isPlayAll);

			}
		});

		// The drag listener fires on every move with isDrop false and the drop listener fires once
		// with isDrop true; wifiAvailable picks group mode or single mode for both.
		listView.setDragListener(new DragSortListView.DragListener() {
			@Override
			public void drag(int from, int to) {

				if (WAApplication.instance.wifiAvailable) {
					handleDragMove(from, to, false);
				} else {
					handleDragMoveSingle(from, to, false);
				}
			}
		});
		listView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {

				if (WAApplication.instance.wifiAvailable) {
					handleDragMove(from, to, true);
				} else {
					handleDragMoveSingle(from, to, true);
				}

			}
		});

	}

	@Override
	public void refreshTheme() {
		// handle backgrounds
		applyThemeColors();
	}

	/***
	 * 根据配置文件，更新页面UI
	 * <P>
	 * Update the ui according to the configuration
	 */
	private void applyThemeColors() {
		// One normal/pressed color list is shared by the three header buttons' text and tinted
		// icons.
		ColorStateList cslList = SkinStrings.createColorStateList(ThemeColors.textNormalColor, ThemeColors.textPressedColor);

		if (backButton != null) {
			Drawable backDrawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
			if (backDrawable != null) {
				backButton.setTextColor(cslList);

				Drawable venuebtn = SkinStrings.tintDrawable(backDrawable, cslList);

				backButton.setBackground(venuebtn);
			}
		}

		if (moreButton != null) {
			Drawable faceBook_drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_refresh_dev));
			if (faceBook_drawable != null) {
				Drawable venuebtn = SkinStrings.tintDrawable(faceBook_drawable, cslList);
				moreButton.setTextColor(cslList);
				moreButton.setBackground(venuebtn);
			}
		}

		if (addButton != null) {
			Drawable guide_drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_link_add));
			if (guide_drawable != null) {
				Drawable venuebtn = SkinStrings.tintDrawable(guide_drawable, cslList);
				addButton.setTextColor(cslList);
				addButton.setBackground(venuebtn);
			}
		}

		if (titleView != null) {
			titleView.setTextColor(ThemeColors.textNormalColor);
		}

		if (headerView != null) {
			// AppConfig.useColorBackground chooses between theme colors for the header, and
			// between a plain color and a launch image for the page background.
			if (AppConfig.useColorBackground) {
				headerView.setBackgroundColor(ThemeColors.headerColor);
			} else {
				headerView.setBackgroundColor(ThemeColors.headerAltColor);
			}
		}

		Drawable bgTopDrawable = null;
		if (AppConfig.useColorBackground) {
			bgTopDrawable = new ColorDrawable(ThemeColors.pageBackgroundColor);
		} else {
			bgTopDrawable = resources10.getDrawable(R.drawable.launchflow_launchimage_001_an);
		}
		if (bgTopDrawable != null) {
			rootView17.setBackground(bgTopDrawable);
		}
		if (pauseAllView != null) {
			pauseAllView.setBackgroundColor(ThemeColors.accentColor);
			pauseAllView.setTextColor(ThemeColors.buttonTextColor);
		}
		boolean flag = AppFlags.enabled;
	}

	/**
	 * Decides what a drag means from the dragged row's pendSlave ("slave" or "master") and the
	 * role of the row under the pointer ("slave", "master" or "end release"). Example: master A
	 * dragged onto a slave whose Router is master B gives releaseSyncText with B's Name, and on
	 * drop doJoinGroup(A, B) makes A a slave of B. Synchronized because drag and drop callbacks
	 * can both reach it.
	 */
	private synchronized void handleDragMove(int from, int to, boolean isDrop) {
		try {
			if (selectedItem == null)
				return;
			String text = "";

			String selectUuid = "";
			String targetUuid = "";
			String selectRouter = selectedItem.Router;
			String selectUUID = selectedItem.uuid;
			// Indexed by list position in the snapshot taken at drag start, so positions match the
			// rows as they were when the drag began.
			DeviceItem positionItem = snapshotItems[to];
			String positionUuid = positionItem.uuid;
			String positionRouter = positionItem.Router;

			// Dropping back on its own row cancels and clears operationPending, so
			// onDestroyFloatView refreshes the list.
			if (to == from) {
				text = dragCancelText;
				operationPending = false;
			} else if (selectedItem.pendSlave.equals("slave")) {
				if (positionItem.pendSlave.equals("slave")) {
					// A slave dropped on another slave of the same master stays put; a slave from
					// another group means moving to that slave's master.
					if (positionRouter.equals(selectRouter)) {
						text = dragCancelText;
						operationPending = false;
					} else {
						DeviceItem item = DeviceRegistry.getInstance().findDevice(positionRouter);
						text = releaseSyncText;
						selectUuid = item.Name;
						targetUuid = item.uuid;
						if (isDrop) {
							operationPending = true;
							// The dragged slave's current master comes from its Router and goes to
							// doJoinSlaveGroup along with the new master.
							DeviceItem master = DeviceRegistry.getInstance().findDevice(selectRouter);
							doJoinSlaveGroup(selectedItem, master, item);
						}
					}
				} else if (positionItem.pendSlave.equals("master")) {
					// Dropping a slave on its own master is a cancel.
					if (positionUuid.equals(selectRouter)) {
						text = dragCancelText;
						operationPending = false;
					} else {
						text = releaseSyncText;
						selectUuid = positionItem.Name;
						targetUuid = positionItem.uuid;
						if (isDrop) {
							operationPending = true;
							DeviceItem master = DeviceRegistry.getInstance().findDevice(selectRouter);
							doJoinSlaveGroup(selectedItem, master, positionItem);
						}
					}
				} else if (positionItem.pendSlave.equals("end release")) {
					AppLogger.log("DEVICE-OPRATION", logTag + "解组");
					text = singleModeText;
					if (isDrop) {
						DeviceItem master = DeviceRegistry.getInstance().findDevice(selectRouter);
						// Leaving a group needs the current master; if the registry lacks it, the
						// drop does nothing.
						if (master != null) {
							operationPending = true;
							doExitGroup(false, selectedItem, master);
						}
					}
				}
			} else if (selectedItem.pendSlave.equals("master")) {
				if (positionItem.pendSlave.equals("slave")) {
					// A master dropped on one of its own slaves is a cancel; otherwise it joins
					// the master that owns that slave.
					if (positionRouter.equals(selectUUID)) {
						text = dragCancelText;
						operationPending = false;
					} else {
						DeviceItem item = DeviceRegistry.getInstance().findDevice(positionRouter);
						text = releaseSyncText;
						selectUuid = item.Name;
						targetUuid = item.uuid;
						if (isDrop && item != null) {
							operationPending = true;
							doJoinGroup(selectedItem, item);
						}
					}
				} else if (positionItem.pendSlave.equals("master")) {
					if (positionUuid.equals(selectUUID)) {
						text = dragCancelText;
						operationPending = false;
					} else {
						text = releaseSyncText;
						selectUuid = positionItem.Name;
						targetUuid = positionItem.uuid;
						if (isDrop) {
							operationPending = true;
							doJoinGroup(selectedItem, positionItem);
						}
					}
				} else if (positionItem.pendSlave.equals("end release")) {
					// Dropping a master on the end-release row dismantles its whole group;
					// doExitGroup looks up the slaves itself, so no target is passed.
					text = singleModeText;
					if (isDrop) {
						operationPending = true;
						doExitGroup(true, selectedItem, null);
					}
				}
			}

			// Only moves update the hint and line; a drop has already started its operation above.
			if (!isDrop) {
				if (AppConfig.hideSelectBackground) {
					showGroupStatusSelected(text, selectUuid);
				} else {
					showGroupStatus(text, selectUuid);
				}
				updateDragLine(to, text, selectUuid, targetUuid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param str1
	 *            用于添加的组
	 */
	private void showGroupStatus(String tips, String str1) {
		try {
			if (tips.equals(releaseSyncText)) {
				tips = String.format(tips, str1);
			}

			// 设置文字显示，如果有正在拖动的设备
			if (selectedItem != null) {
				// 找到用于拖动的item
				ViewGroup viewGroup = findItemViewByUuid(selectedItem.uuid);
				if (viewGroup != null) {
					// 文字显示
					if (selectedItem.pendSlave.equals("master") || selectedItem.pendMask.equals("mask")) {
						View linearlayout = viewGroup.getChildAt(0); // 内容部分
						viewGroup.getChildAt(1).setVisibility(View.INVISIBLE); // 选择button
						TextView menu_settting_tv = (TextView) linearlayout.findViewById(R.id.vmenu_setting);
						menu_settting_tv.setText(tips);
						menu_settting_tv.setVisibility(View.VISIBLE);
					} else {
						View linearlayout = ((ViewGroup) viewGroup.getChildAt(0)).getChildAt(0); // 内容部分
						((ViewGroup) viewGroup.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE); // 选择button
						TextView menu_settting_tv = (TextView) linearlayout.findViewById(R.id.vmenu_setting);
						menu_settting_tv.setText(tips);
						menu_settting_tv.setVisibility(View.VISIBLE);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as showGroupStatus, and also hides the row's select-background layer when the layout
	 * has one.
	 */
	private void showGroupStatusSelected(String tips, String str1) {
		try {
			if (tips.equals(releaseSyncText)) {
				tips = String.format(tips, str1);
			}

			// 设置文字显示，如果有正在拖动的设备
			if (selectedItem != null) {
				// 找到用于拖动的item
				ViewGroup viewGroup = findItemViewByUuid(selectedItem.uuid);
				if (viewGroup != null) {
					// 文字显示
					if (selectedItem.pendSlave.equals("master") || selectedItem.pendMask.equals("mask")) {
						View linearlayout = viewGroup.getChildAt(0); // 内容部分
						viewGroup.getChildAt(1).setVisibility(View.INVISIBLE); // 选择button
						RelativeLayout select_bg_layout = (RelativeLayout) viewGroup.findViewById(R.id.sortview_selectbackground);
						if (select_bg_layout != null)
							select_bg_layout.setVisibility(View.INVISIBLE);
						TextView menu_settting_tv = (TextView) linearlayout.findViewById(R.id.vmenu_setting);
						menu_settting_tv.setText(tips);
						menu_settting_tv.setVisibility(View.VISIBLE);
					} else {
						View linearlayout = ((ViewGroup) viewGroup.getChildAt(0)).getChildAt(0); // 内容部分
						((ViewGroup) viewGroup.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE); // 选择button
						RelativeLayout select_bg_layout = (RelativeLayout) viewGroup.findViewById(R.id.sortview_selectbackground);
						if (select_bg_layout != null)
							select_bg_layout.setVisibility(View.INVISIBLE);
						TextView menu_settting_tv = (TextView) linearlayout.findViewById(R.id.vmenu_setting);
						menu_settting_tv.setText(tips);
						menu_settting_tv.setVisibility(View.VISIBLE);
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新拖动时候的连线状态
	 * 
	 * @param to
	 *            拖动的位置
	 * @param text
	 *            连接到
	 * @param selectUuid
	 *            设备名
	 * @param selectUUID
	 *            设备UUID
	 */
	private void updateDragLine(int to, String text, String selectUuid, String selectUUID) {

		try {
			// No float view means no drag is on screen, so the line is left as it is.
			if (listView.getmFloatView() == null) {
				return;
			}

			// 进入单独模式
			if (text.equals(singleModeText)) {
				dragLineView.setPointYs(0, 0);
				return;
			}

			// 离开当前正在拖动的组
			if (text.equals(dragCancelText)) {
				dragLineView.setPointYs(0, 0);
				return;
			}

			if (text.equals(releaseSyncText)) {
				// 连线接口部分
				View view = findItemViewByUuid(selectUUID);
				float dragY = listView.getmFloatLoc().y;
				// When the target row is scrolled out of view, the line starts at the top edge.
				if (view == null) {
					float f0 = dragY + listView.getmFloatViewHeight() / 2;
					dragLineView.setPointYs(0, f0);
				} else {
					int[] location = new int[2];
					view.getLocationInWindow(location);
					float f1 = 0;
					float f2 = 0;
					f1 = location[1] - view.getMeasuredHeight() / 4;
					f2 = dragY + listView.getmFloatViewHeight() / 2;
					if (f1 > f2) {
						float temp = f1;
						f1 = f2;
						f2 = temp;
					}
					dragLineView.setPointYs(f1, f2);
				}
				return;
			}

		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Position where the current drag started; -1 before any drag.
	 */
	int dragFromPosition = -1;

	/**
	 * Clones of the adapter's rows taken at drag start. waitForSlaveJoin and waitForMaskChange
	 * edit these in place to show the expected layout; doExitGroup clones them again first.
	 */
	DeviceItem[] snapshotItems = null;

	/**
	 * fromMaster true means `from` is a master whose slaves all leave; false means slave `from`
	 * leaves targetDevice. It shows the expected layout, sends the exit commands and hands off to
	 * doCheckingGroup to wait for the devices to reappear.
	 */
	private void doExitGroup(boolean fromMaster, final DeviceItem from, final DeviceItem targetDevice) {

		final String logTag = "DEVICE-OPRATION";
		AppLogger.log(logTag, MenuContentRightFragment.logTag + " doExitGroup start, fromMaster:" + fromMaster + ", fromItem:" + (from == null ? "null" : from.ssidName) + ", masterItem:" + (targetDevice == null ? "null" : targetDevice.ssidName));

		if (fromMaster) {
			List<DeviceItem> slaves = DeviceGroupManager.getInstance().getSlaves(from.uuid);
			// A master with no slaves has nothing to split; the pending state is cleared and the
			// list rebuilt without starting a check.
			if (slaves.size() == 0) {
				AppLogger.log(logTag, MenuContentRightFragment.logTag + " doExitGroup 没有子设备，无需进行解组操作");
				operationPending = false;
				initDeezerOptions();
				return;
			}
		}
		// Blocks initDeezerOptions and initIHeartRadioOptions until doCheckingGroup ends, so the
		// expected list is not replaced by stale device state.
		groupOperating = true;

		final List<DeviceItem> childDevices = new ArrayList<DeviceItem>();
		if (fromMaster) {
			childDevices.addAll(DeviceGroupManager.getInstance().getSlaves(from.uuid));
		} else {
			if (targetDevice != null) {
				childDevices.addAll(Arrays.asList(new DeviceItem[] { from }));
			}
		}
		List<DeviceItem> newItems = new ArrayList<DeviceItem>();
		// Cloning again keeps this expected layout out of snapshotItems.
		for (int index = 0; index < snapshotItems.length; index++) {
			newItems.add(snapshotItems[index].cloneVal());
		}
		for (int index = 0; index < childDevices.size(); index++) {
			for (int index2 = 0; index2 < newItems.size(); index2++) {
				DeviceItem item = newItems.get(index2);
				if (item.uuid.equals(childDevices.get(index).uuid)) {
					item.pendSlave = "master";
					// Each freed device becomes a master with a Router made of the current millis
					// plus "pos" and its index (e.g. "…pos3"), so no two freed rows share a Router
					// value when sortForDisplay groups them.
					item.Router = System.currentTimeMillis() + "pos" + index2;
					item.RouterAlias = "RouterAlias" + index2;
				}
			}
		}
		final List<DeviceItem> items = adapter.sortForDisplay(newItems);
		if (handler21 == null)
			return;
		handler21.post(new Runnable() {

			@Override
			public void run() {
				// The freshly built list only updates the master name map; the adapter shows the
				// expected items.
				List<DeviceItem> items2 = adapter.buildDeviceList();
				listView.removeAllViewsInLayout();
				recordMasterNames(items2);
				adapter.updateDevices(items);
				initIHeartRadioOptions();
			}
		});

		// wifiConnected stays false during the operation; doCheckingGroup sets it back on success
		// or timeout.
		WAApplication.instance.wifiConnected = false;
		if (fromMaster) {
			final List<DeviceItem> deleteDevices = DeviceGroupManager.getInstance().getSlaves(from.uuid);
			for (DeviceItem slave : deleteDevices) {
				// Each slave gets an exit command and is removed from the callback registry and
				// the device registry. doCheckingGroup's master branch relies on that removal:
				// finding the uuid in the registry again means the device came back on its own.
				SlaveDeviceApi.exitGroup(from, slave.IP, null); // 让主音箱与从音箱解组
				CallbackRegistry.getInstance().unregister(slave.uuid);
				DeviceRegistry.getInstance().removeDevice(slave.uuid);
				WAApplication.mediaService.refreshDevice(from.uuid);
			}
			doCheckingGroup(deleteDevices, true, targetDevice);
		} else if (targetDevice != null) {
			SlaveDeviceApi.exitGroup(targetDevice, from.IP, null);
			// Recorded so doCheckingGroup can find the slave in the group manager and the
			// registry, and know which master to check.
			masterGroupUuid = targetDevice.uuid;
			slaveGroupUuid = from.uuid;
			AppLogger.log(logTag, MenuContentRightFragment.logTag + " doExitGroup 子设备退组, masterGroupUUID:" + masterGroupUuid + ", slaveGroupUUID:" + slaveGroupUuid);
			doCheckingGroup(Arrays.asList(new DeviceItem[] { from }), false, targetDevice);

		}
	}

	/**
	 * 开始组队动作
	 */
	private void doJoinGroup(final DeviceItem slave, final DeviceItem master) {
		String busyString = SkinStrings.getString("devicelist_Please_wait");
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, busyString);
		SlaveDeviceApi.getWifiSecurity(master, new SlaveDeviceApi.SecureModeCallback() {
			@Override
			public void onSecureMode(String info, String type) {
				master.devStatus.psk = info;
				AppLogger.log("MUZO-UI", "wlanConnectAp WifiChannel: " + master.devStatus.WifiChannel);
				if (master.devStatus.WifiChannel.equals("0")) {
					DeviceCommands.fetchDeviceProperty(master, new DeviceCommands.PropertyCallback() {
						@Override
						public void onResult(String uuid, DeviceProperty devStatus) {
							master.devStatus = devStatus;
							AppLogger.log("MUZO-UI", "主音箱加组1");
							WifiConnector.connectMasterAp(slave, master);
							waitForSlaveJoin(slave, master);
						}

						@Override
						public void onError(Throwable ex) {
							pollBusy = false;
							initDeezerOptions();
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
							WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
							operationPending = false;
							WAApplication.instance.wifiConnected = true;
						}
					});
				} else {
					AppLogger.log("MUZO-UI", "主音箱加组2");
					WifiConnector.connectMasterAp(slave, master);
					waitForSlaveJoin(slave, master);
				}
			}

			@Override
			public void onError(Throwable ex) {
				pollBusy = false;
				initDeezerOptions();
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
				operationPending = false;
				WAApplication.instance.wifiConnected = true;
			}
		});
	}

	/**
	 * 开始组队动作
	 */
	private void doJoinSlaveGroup(final DeviceItem slave, final DeviceItem master, final DeviceItem master2) {
		String busyString = SkinStrings.getString("devicelist_Please_wait");
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, busyString);

		SlaveDeviceApi.getWifiSecurity(master2, new SlaveDeviceApi.SecureModeCallback() {
			@Override
			public void onSecureMode(String info, String type) {
				master2.devStatus.psk = info;
				AppLogger.log("MUZO-UI", "子音箱加组");
				WifiConnector.connectMultiroom(slave, master, master2);
				waitForSlaveJoin(slave, master2);
			}

			@Override
			public void onError(Throwable ex) {
				pollBusy = false;
				initDeezerOptions();
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
				operationPending = false;
				WAApplication.instance.wifiConnected = true;
			}
		});
	}

	/**
	 * Marks the slave in the snapshot as belonging to masterItem and shows that layout, then polls
	 * masterItem's slave list. Polls start at 3 s and repeat every 5 s, at 3, 8, 13, 18, 23, 28
	 * and 33 s; the tick at 38 s is past 35000 ms and ends the wait with a timeout, so at most
	 * seven requests go out.
	 */
	private void waitForSlaveJoin(final DeviceItem slave, final DeviceItem masterItem) {
		String busyString = SkinStrings.getString("devicelist_Please_wait");
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, busyString);
		WAApplication.instance.wifiConnected = false;
		for (int index = 0; index < snapshotItems.length; index++) {
			if (snapshotItems[index].uuid.equals(slave.uuid)) {
				snapshotItems[index].pendSlave = "slave";
				snapshotItems[index].Router = masterItem.uuid;
				snapshotItems[index].RouterAlias = masterItem.Name;
				break;
			}
		}
		final List<DeviceItem> items = adapter.sortForDisplay(Arrays.asList(snapshotItems));
		if (handler21 == null)
			return;
		handler21.post(new Runnable() {

			@Override
			public void run() {
				List<DeviceItem> items2 = adapter.buildDeviceList();
				listView.removeAllViewsInLayout();
				recordMasterNames(items2);
				adapter.updateDevices(items);
				initIHeartRadioOptions();
			}
		});

		final Timer timer = new Timer();
		final long startTime = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Timer ticks run on the Timer's thread; the work is posted to handler21 so the
				// checks and UI changes run on the handler's thread.
				handler21.post(new Runnable() {
					public void run() {
						if (System.currentTimeMillis() - startTime >= 35000) {
							timer.cancel();
							pollBusy = false;
							initDeezerOptions();
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
							WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
							operationPending = false;
							WAApplication.instance.wifiConnected = true;
							return;
						}
						// pollBusy stops a new request while the previous one is unanswered; every
						// callback clears it.
						if (pollBusy)
							return;
						pollBusy = true;
						SlaveDeviceApi.getSlaveList(masterItem, new SlaveDeviceApi.SlaveListCallback() {
							@Override
							public void onSlaveListLoaded(List<DeviceItem> devices) {
								boolean found = false;
								DeviceItem item = null;
								for (int index = 0; index < devices.size(); index++) {
									item = devices.get(index);
									if (item.uuid.equals(slave.uuid)) {
										found = true;
										break;
									}
								}
								if (found) {
									timer.cancel();
									boolean syncVolume = AppConfig.syncGroupVolume;
									// The slave is recorded under the group manager before the
									// device service is told to update and refresh it.
									DeviceGroupManager.getInstance().putSlave(item.uuid, item);
									if (syncVolume){
										// With AppConfig.syncGroupVolume, the master's volume is
										// copied to the slave's local state and then sent to the
										// device by syncVolume.
										item.devInfoExt.setDlnaCurrentVolume(masterItem.devInfoExt.getDlnaCurrentVolume());
									}
									WAApplication.mediaService.updateDevice(item);
									WAApplication.mediaService.refreshDevice(item.uuid);
									if(syncVolume) syncVolume(masterItem, item);
									initDeezerOptions();
									WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
									WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Multi_room_mode_successful"));
									operationPending = false;
									WAApplication.instance.wifiConnected = true;
									// When group names are enabled, the user is asked to name the
									// group after each successful join.
									if (AppConfig.groupNameEnabled)
										showGroupNameDialog(masterItem);
								}
								pollBusy = false;
							}
							@Override
							public void onError(Throwable ex) {
								// A failed request only refreshes the list; polling goes on until
								// the slave appears or the time limit passes.
								initDeezerOptions();
								pollBusy = false;
							}
						});
					}
				});
			}
		}, 3000, 5000);
	}

	/**
	 * Ticks every 2 s after a 3 s delay, and each tick ends with a new search so the registry can
	 * pick up devices that come back. The first tick at or past 50000 ms is at 51 s, which ends
	 * the check with a timeout.
	 */
	private void doCheckingGroup(final List<DeviceItem> deviceItems, final boolean isMaster, final DeviceItem masterItem) {
		AppLogger.log("DEVICE-OPRATION", logTag + " doCheckingGroup start, isMaster:" + isMaster + ", deviceItems.size():" + (deviceItems == null ? "null" : (Object) Integer.valueOf(deviceItems.size())) + ", masterItem:" + (masterItem == null ? "null" : masterItem.ssidName));
		String busyString = SkinStrings.getString("devicelist_Please_wait");
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, busyString);
		AppLogger.log("DEVICE-OPRATION", logTag + " doCheckingGroup 正在重新搜索");
		// Only one completion runnable is posted, even though ticks keep running until it cancels
		// the timer 10 s later.
		checkingScheduled = false;
		final long startTime = System.currentTimeMillis();
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				long roundStart = System.currentTimeMillis();
				long elapsed = roundStart - startTime;
				boolean done = false;
				if (elapsed >= 50000) {
					timer.cancel();
					groupOperating = false;
					onlineFromUpnp = false;
					initDeezerOptions();
					WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
					operationPending = false;
					WAApplication.instance.wifiConnected = true;
					AppLogger.log("DEVICE-OPRATION", logTag + " doCheckingGroup 等待已超时");
					return;
				}
				if (isMaster) {
					// any of the removed slaves has come back as a standalone device
					for (DeviceItem item : deviceItems) {
						if (DeviceRegistry.getInstance().findDevice(item.uuid) != null) {
							done = true;
							break;
						}
					}
				} else {
					AppLogger.log("DEVICE-OPRATION", logTag + " doCheckingGroup removeFromSlaveList:" + slaveRemoved + ", onlineFromUPNP:" + onlineFromUpnp);
					// Slave case: until both flags are set, the slave is marked done after 5000 ms
					// and any copy still in the group manager is turned into a standalone master
					// locally. Ticks at 3 and 5 s are not past 5000 ms; the 7 s tick is, so
					// completion comes about 17 s after the start.
					if (!slaveRemoved || !onlineFromUpnp) {
						if (System.currentTimeMillis() - startTime > 5000) {
							done = true;
						}
						DeviceItem item = DeviceGroupManager.getInstance().findSlave(slaveGroupUuid);
						if (item != null) {
							AppLogger.log("DEVICE-OPRATION", "本地解组，找到子设备，本地更改为主设备");
							item.pendSlave = "master";
							item.Router = "";
							item.RouterAlias = "";
							item.devStatus.setInternet(1);
							item.devStatus.ssid = item.ssidName;
							WAApplication.mediaService.updateDevice(item);
							DeviceGroupManager.getInstance().removeSlave(slaveGroupUuid);
						}
					} else {
						// Both flags set: the slave leaves the group manager and, if the registry
						// lacks it, its entry is filled from the search results. The registry is
						// locked for the lookup and update.
						DeviceGroupManager.getInstance().removeSlave(slaveGroupUuid);
						DeviceRegistry.getInstance().lock();
						if (DeviceRegistry.getInstance().findDevice(slaveGroupUuid) == null) {
							DeviceItem item = deviceItems.get(0);
							DeviceItem searched = DeviceRegistry.searchedDevices.get(item.uuid);
							if (searched != null) {
								item.IP = searched.IP;
								item.pendSlave = "master";
								item.Router = "";
								item.RouterAlias = "";
								item.devStatus.setInternet(1);
								item.IP = searched.devStatus.apcli0;
								item.devStatus.ssid = item.ssidName;
								WAApplication.mediaService.updateDevice(item);
							}
						}
						DeviceRegistry.getInstance().unlock();
						done = true;
					}
				}
				if (done && !checkingScheduled) {
					checkingScheduled = true;
					handler21.postDelayed(new Runnable() {
						@Override
						public void run() {
							groupOperating = false;
							onlineFromUpnp = false;
							timer.cancel();
							initDeezerOptions();
							operationPending = false;
							WAApplication.instance.wifiConnected = true;
							AppLogger.log("DEVICE-OPRATION", logTag + " doCheckingGroup 单独播放成功 size:" + DeviceRegistry.getInstance().getAllDevices().size());
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
							WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Single_room_mode_successful"));
							// After a slave leaves, a master with no slaves left gets
							// exitMultiroom.
							if (!isMaster && masterItem != null) {
								List<DeviceItem> slaves = DeviceGroupManager.getInstance().getSlaves(masterItem.uuid);
								if (slaves == null || slaves.size() == 0) {
									DeviceCommands.exitMultiroom(masterItem, null);
									AppLogger.log("DEVICE-OPRATION", logTag + " doCheckingGroup ,发送DeviceDebugAction.setUnGroup");
								}
							}
						}
					}, 10000);
				}
				WAApplication.instance.serviceManager.startSearch();
				long roundEnd = System.currentTimeMillis();
				// Prints how long the tick took.
				System.out.println("实际耗时(ms) " + (roundEnd - roundStart));
			}
		}, 3000, 2000);
	}

	/**
	 * Sends the master's current volume to the slave through the master.
	 */
	private void syncVolume(DeviceItem master, DeviceItem slave) {
		SlaveDeviceApi.setSlaveVolume(master, slave, master.devInfoExt.getDlnaCurrentVolume());
	}

	/**
	 * 单独模式
	 */
	private void handleDragMoveSingle(int from, int to, boolean isDrop) {

		// Reset on every move; only a drop that starts an operation sets it again, so other drops
		// let onDestroyFloatView refresh the list.
		operationPending = false;
		try {
			if (selectedItem != null && (selectedItem.pendSlave.equals("slave") || !selectedItem.IP.equals("10.10.10.254"))) {
				String selectUuid = selectedItem.Router;
				if (TextUtils.isEmpty(selectUuid)) {
					for (Map.Entry<String, String> temp : DeviceRegistry.ipByUuid.entrySet()) {
						if (temp.getValue() != null) {
							if (temp.getValue().equals("10.10.10.254")) {
								selectUuid = temp.getKey();
								break;
							}
						}
					}
				}

				DeviceItem positionItem = snapshotItems[to];

				DeviceItem item = DeviceRegistry.getInstance().findDevice(selectUuid);
				String selectUuidString = item.Name;
				String selectUUID = item.uuid;

				String text = dragCancelText;
				if (selectedItem.pendMask.equals("mask")) {
					if (positionItem.pendSlave.equals("master")) {
						text = releaseSyncText;
						if (isDrop) {
							operationPending = true;
							maskDevice(selectedItem, item);
						}
					} else if (positionItem.pendSlave.equals("slave") && positionItem.pendMask.equals("unmask")) {
						text = releaseSyncText;
						if (isDrop) {
							operationPending = true;
							maskDevice(selectedItem, item);
						}
					}
				} else if (selectedItem.pendMask.equals("unmask")) {

					if (positionItem.pendSlave.equals("end release")) {
						text = singleModeText;
						if (isDrop) {
							operationPending = true;
							unmaskDevice(selectedItem, item);
						}
					}
				}

				if (!isDrop) {
					if (AppConfig.hideSelectBackground) {
						showGroupStatusSelected(text, selectUuidString);
					} else {
						showGroupStatus(text, selectUuidString);
					}
					updateDragLine(to, text, selectUuidString, selectUUID);
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Sends sendDeviceAction for the device's IP through its master, then waits with isUnmask
	 * true.
	 */
	private void unmaskDevice(DeviceItem selectedItem, DeviceItem master) {

		String masterIP = master.IP;
		SlaveDeviceApi.sendDeviceAction(master, selectedItem.IP, null);
		waitForMaskChange(selectedItem, master, true);
	}

	/**
	 * Sends sendDeviceSetting for the slave's IP through its master, then waits with isUnmask
	 * false.
	 */
	private void maskDevice(DeviceItem slave, DeviceItem master) {
		String masterIP = master.IP;
		SlaveDeviceApi.sendDeviceSetting(master, slave.IP, (SlaveDeviceApi.StringResultCallback) null);
		waitForMaskChange(slave, master, false);
	}

	/**
	 * Flips the row's pendMask in the snapshot ("mask" becomes "unmask" and the reverse) and shows
	 * that layout. It then polls the master's slave list at 1, 4, 7, 10 and 13 s; the tick at 16 s
	 * is past 15000 ms and ends the wait with a timeout toast that matches the direction.
	 */
	private void waitForMaskChange(final DeviceItem slave, final DeviceItem master, final boolean isUnmask) {
		String busyString = SkinStrings.getString("devicelist_Please_wait");
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, busyString);
		WAApplication.instance.wifiConnected = false;
		for (int index = 0; index < snapshotItems.length; index++) {
			if (snapshotItems[index].uuid.equals(slave.uuid)) {
				snapshotItems[index].pendSlave = "slave";
				snapshotItems[index].pendMask = slave.pendMask.equals("mask") ? "unmask" : "mask";
				break;
			}
		}
		final List<DeviceItem> items = adapter.sortForDisplay(Arrays.asList(snapshotItems));
		if (handler21 == null)
			return;
		handler21.post(new Runnable() {

			@Override
			public void run() {
				List<DeviceItem> items2 = adapter.buildDeviceList();
				listView.removeAllViewsInLayout();
				recordMasterNames(items2);
				adapter.updateDevices(items);
				initIHeartRadioOptions();
			}
		});

		final Timer timer = new Timer();
		final long startTime = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler21.post(new Runnable() {
					public void run() {
						if (System.currentTimeMillis() - startTime >= 15000) {
							timer.cancel();

							pollBusy = false;
							initDeezerOptions();
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
							if (isUnmask) {
								WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
							} else {
								WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
							}
							operationPending = false;
							WAApplication.instance.wifiConnected = true;
							return;
						}
						if (pollBusy)
							return;
						pollBusy = true;
						SlaveDeviceApi.getSlaveList(master, new SlaveDeviceApi.SlaveListCallback() {

							@Override
							public void onSlaveListLoaded(List<DeviceItem> devices) {
								boolean found = false;
								DeviceItem item = null;
								for (int index = 0; index < devices.size(); index++) {
									item = devices.get(index);
									// In both directions the awaited pendMask is the opposite of
									// the dragged row's starting value, matching the flip made in
									// the snapshot.
									if (isUnmask) {
										if (item.uuid.equals(slave.uuid) && item.pendMask.equals("mask")) {

											found = true;
											break;
										}
									} else {
										if (item.uuid.equals(slave.uuid) && item.pendMask.equals("unmask")) {

											found = true;
											break;
										}
									}
								}
								if (found) {
									item.Router = master.uuid;
									item.RouterAlias = master.Name;

									timer.cancel();

									DeviceGroupManager.getInstance().putSlave(item.uuid, item);
									DeviceItem deviceItem = DeviceRegistry.getInstance().findDevice(item.uuid);
									if (deviceItem != null)
										deviceItem.pendMask = item.pendMask;
									// Clearing the selection lets initIHeartRadioOptions, reached
									// through initDeezerOptions, pick an eligible master again.
									WAApplication.instance.selectedDevice = null;
									initDeezerOptions();

									WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
									if (isUnmask) {

										WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Single_room_mode_successful"));
									} else {

										WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Multi_room_mode_successful"));
									}
									operationPending = false;
									WAApplication.instance.wifiConnected = true;
								}
								pollBusy = false;
							}

							@Override
							public void onError(Throwable ex) {
								// A failed request only frees the poll slot; the next tick tries
								// again.
								pollBusy = false;
							}
						});
					}
				});
			}
		}, 1000, 3000);
	}

	public void initDeezerOptions() {
		// Main refresh, posted to handler21. It is skipped with no activity, with the app in the
		// background or needsRefresh set, while DeviceRegistry.enabled is set, or during a group
		// operation. Otherwise it rebuilds the rows, records master names, updates the adapter and
		// then re-checks the selection. The forced-upgrade check runs outside the posted runnable.
		if (handler21 == null)
			return;
		handler21.post(new Runnable() {
			public void run() {
				if (getActivity() == null)
					return;
				if (!((WAApplication) getActivity().getApplication()).isAppInForeground() || WAApplication.needsRefresh)
					return;
				if (DeviceRegistry.enabled)
					return;

				if (groupOperating)
					return;
				List<DeviceItem> items = adapter.buildDeviceList();
				listView.removeAllViewsInLayout();
				recordMasterNames(items);
				adapter.updateDevices(items);
				initIHeartRadioOptions();

				if (AppConfig.collectDeviceUuids && items != null && items.size() > 0) {
					String[] uuids = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						DeviceItem deviceItem = items.get(i);
						if (deviceItem != null)
							uuids[i] = deviceItem.uuid;
					}
				}

			}
		});
		if (AppConfig.forceUpgradeCheck) {
			refreshDevicesThrottled();
		}
	}

	long lastUpdateCheckTime = 0;
	ForcedUpgradeChecker updateChecker = null;

	/** check version at most every 5 seconds */
	private void refreshDevicesThrottled() {
		// Example: a check at 10000 ms blocks calls until more than 5000 ms later, so 14000 is
		// skipped and 15001 runs. The time is saved before the empty-registry test, so an empty
		// registry still uses up the window.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastUpdateCheckTime <= 5000)
			return;
		lastUpdateCheckTime = System.currentTimeMillis();
		List<DeviceItem> items = DeviceRegistry.getInstance().getAllDevices();
		if (items == null || items.size() <= 0)
			return;
		else {
			// Created once and kept, so appForceUpgrade can show its dialog.
			if(updateChecker == null)
				updateChecker = new ForcedUpgradeChecker();
			updateChecker.checkForcedUpgrade(getActivity(), items);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void appForceUpgrade(UpdateInfo2 updateInfo) {
		// Delivered on the main thread. The dialog appears only for a non-negative status with
		// needUpdate set, a non-empty url and an existing checker.
		if (updateInfo != null && updateInfo.status >= 0) {
			if (updateInfo.needUpdate && !TextUtils.isEmpty(updateInfo.url)) {
				if (updateChecker != null)
					updateChecker.showUpdateDialog(getActivity(), updateInfo.url);
			}
		}
	}

	/**
	 * Target for every posted UI task in this class; handleMessage also serves the DragUI messages
	 * that update() packs with the ActionType and MessageData keys.
	 */
	Handler handler21 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle == null) {
				return;
			}
			if (bundle.containsKey("ActionType")) {
				String action = bundle.getString("ActionType");
				MessageDataItem msgData = (MessageDataItem) bundle.getSerializable("MessageData");
				handleMessageAction(msgData, action);
			}
		}
	};

	/**
	 * With no devices, the menu's uuid is cleared and a thread checks four times, once a second.
	 * Connected Wi-Fi that is not the device AP opens the add-device screen at once, and any
	 * master appearing ends the check. After four misses the screen opens unless a firmware
	 * update, the setting flow, a paused pager or a background app stops it. With devices but no
	 * selection, the first eligible master row is selected.
	 */
	public void initIHeartRadioOptions() {
		if (groupOperating)
			return;
		if (!DeviceRegistry.getInstance().hasDevices()) {
			MenuSlideNotifier.getInstance().updateUuid((String) null);

			new Thread() {
				@Override
				public void run() {
					int searchTimes = 0;
					while (searchTimes <= 3) {
						searchTimes++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						int size = DeviceRegistry.getInstance().getMasterDevices().size();
						// Checked on every pass, so this branch can open the add-device screen
						// before masters appear.
						if (WifiUtils.isWifiConnected() && !WifiUtils.isDeviceApConnected()) {
							Intent intent;
							intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("LinkLoader", "home oncreated");
							MenuContentRightFragment.this.startActivity(intent);
							return;
						}
						if (size > 0)
							return;
					}
					if (!FirmwareUpdateState.updating && !LinkDeviceAddActivity.inSettingFlow && !MusicContentPagersActivity.paused) {
						// don't show the add device view if app is not in foreground
						if(getActivity() == null)
							return;
						if(!((WAApplication)getActivity().getApplication()).isAppInForeground())
							return;

						AppLogger.log("DEVICE-OPRATION", "No devices");
						Intent intent;
						intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("LinkLoader", "home oncreated");
						MenuContentRightFragment.this.startActivity(intent);
					}
				}
			}.start();
		} else if (WAApplication.instance.selectedDevice == null) {
			if (DeviceRegistry.getInstance().hasDevices()) {
				List<DeviceItem> items = adapter.getDevices();
				if (items != null && items.size() > 0) {
					for (DeviceItem item : items) {
						if (item.pendSlave.equals("master")) {
							DeviceItem device = DeviceRegistry.getInstance().findDevice(item.uuid);
							// A master qualifies only if the registry, the device list manager and
							// the callback registry all know it and it is not in backup firmware.
							if (device != null && device.uuid != null && DeviceListManager.getInstance().findDeviceByUuid(device.uuid) != null && CallbackRegistry.getInstance().get(device.uuid) != null) {
								if(!item.devStatus.isBuildBackup()){
									adapter.selectDevice(device, false, false);
									return;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 初始化拖动listview
	 */
	public DragSortController createDragController(final DragSortListView dragListView) {
		DragSortController dragController = new DragSortController(dragListView) {
			private FrameLayout floatFrame;
			private ImageView floatImage;
			private Bitmap dragBitmap;
			private int backgroundColor = 0xff000000;
			private int shadowColor = 0xAA000000;
			private TextView labelView;
			private ImageView backgroundImage;

			@Override
			public void setBackgroundColor(int color) {
				backgroundColor = color;
			}

			@Override
			public View onCreateFloatView(int position) {

				// Converts an adapter position to a child index. Example: position 5 with one
				// header and first visible position 3 gives child 3; a row out of view gives null
				// and no float view.
				View view = dragListView.getChildAt(position + dragListView.getHeaderViewsCount() - dragListView.getFirstVisiblePosition());
				if (view == null)
					return null;
				view.setPressed(false);
				view.setDrawingCacheEnabled(true);
				// The bitmap is copied before the drawing cache is turned off, since turning it
				// off releases the cached bitmap.
				dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
				view.setDrawingCacheEnabled(false);
				// The frame and its images are built on the first drag and reused by later ones;
				// only floatImage is returned as the float view.
				if (floatFrame == null) {
					floatFrame = new FrameLayout(dragListView.getContext());
					floatImage = new ImageView(getActivity());
					backgroundImage = new ImageView(getActivity());
					floatFrame.addView(backgroundImage);
					floatFrame.addView(floatImage);
					backgroundImage.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);

					floatFrame.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);

				}
				floatImage.setBackgroundColor(backgroundColor);
				floatImage.setPadding(0, 0, 0, 0);
				floatImage.setImageBitmap(dragBitmap);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
				lp.gravity = Gravity.CENTER;
				floatImage.setLayoutParams(lp);
				floatImage.setBackgroundColor(getResources().getColor(R.color.percente_30_white));

				backgroundImage.setLayoutParams(lp);

				floatFrame.setBackgroundColor(backgroundColor);
				floatFrame.setPadding(0, 0, 0, 0);
				floatFrame.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
				return floatImage;
			}

			@Override
			public void onDestroyFloatView(View view) {
				// Frees the row bitmap, drops the selection and clears the line. When no operation
				// is pending, wifiConnected is restored and the list rebuilt, undoing any drag
				// that ended without a group change.
				if (view instanceof FrameLayout) {
					((FrameLayout) view).setBackgroundDrawable(null);
				}
				dragBitmap.recycle();
				dragBitmap = null;

				selectedItem = null;
				dragLineView.setPointYs(0, 0);

				if (!operationPending) {
					WAApplication.instance.wifiConnected = true;
					initDeezerOptions();
				}
			}

			@Override
			public boolean startDrag(int position, int x, int y) {
				// Snapshot clones keep the drag handlers' edits off the adapter's own items.
				DeviceItem[] items = adapter.getDevices().toArray(new DeviceItem[0]);
				snapshotItems = new DeviceItem[items.length];
				for (int b = 0; b < items.length; b++) {

					snapshotItems[b] = items[b].cloneVal();
				}
				selectedItem = snapshotItems[position];
				int count = 0;
				boolean single = false;
				// Counts real rows, skipping the two end-release placeholder uuids, and stops at
				// two; a single device cannot be grouped, so the drag is cancelled.
				for (DeviceItem device : adapter.getDevices()) {
					if (device.uuid.equals("end release first uuid"))
						continue;
					if (device.uuid.equals("end release remain uuid"))
						continue;
					count++;

					if (count >= 2)
						break;
				}
				if (count == 1) {
					single = true;
				}

				if (single) {
					listView.cancelDrag();
					return true;
				} else if(selectedItem != null && selectedItem.devStatus.isBuildBackup()){
					listView.cancelDrag();
					adapter.promptFirmwareRecovery(selectedItem);
					return true;
				} else {
					adapter.updateDragHint();
					dragFromPosition = position;
					// Set before the drag begins so observer events do not rebuild the list under
					// it.
					operationPending = true;
					WAApplication.instance.wifiConnected = false;
					boolean result = super.startDrag(position, x, y);
					return result;
				}
			}

		};

		dragController.setFlingHandleId(R.id.drag_handle_none);
		dragController.setDragHandleId(R.id.drag_handle);
		dragController.setClickRemoveId(R.id.click_remove);
		// These settings come from the public fields at the end of the class, which are set before
		// onCreateView runs.
		dragController.setRemoveEnabled(removeEnabled);
		dragController.setSortEnabled(sortEnabled);
		dragController.setDragInitMode(dragStartMode);
		dragController.setRemoveMode(removeMode);

		dragController.setBackgroundColor(0xff000000);
		// A single tap is forwarded as a click on the row's album view.
		dragController.setOnTapListener(new DragSortController.OnTapListener() {

			@Override
			public void onSingleTap(int position) {
				int startPos = listView.getFirstVisiblePosition();
				View item = listView.getChildAt(position - startPos);
				AppLogger.log("DEVICE-OPRATION", "onSingleTapUp pos..." + position + " view: " + item);
				if (item != null) {
					View playableView = item.findViewById(R.id.vsong_album);
					if (playableView != null) {
						playableView.performClick();
					}
				}
			}

			@Override
			public void onLongPress(int position) {

			}
		});

		return dragController;
	}

	/**
	 * Scans visible children from the end and returns the inner group whose ViewHolder uuid
	 * matches, or null; children without a holder raise exceptions that are ignored.
	 */
	private ViewGroup findItemViewByUuid(String uuid) {
		int startPos = listView.getFirstVisiblePosition();
		int endPos = listView.getLastVisiblePosition() - 1;
		for (int index = endPos; index >= startPos; index--) {
			try {
				ViewGroup offsetview = (ViewGroup) listView.getChildAt(index);
				if (offsetview != null) {
					ViewGroup view = (ViewGroup) offsetview.getChildAt(0);
					if (view != null) {
						DeviceListAdapter.ViewHolder vHolder = (DeviceListAdapter.ViewHolder) view.getTag();
						if (vHolder.uuid.equals(uuid)) {
							// 找到itemView
							return view;
						}
					}
				}

			} catch (Exception e) {

			}

		}
		return null;
	}

	private void initDragList() {

		dragLineView = (DragLineView) rootView17.findViewById(R.id.vdslv_lines);
		listView = (DragSortListView) rootView17.findViewById(R.id.vdslv);

		// AppConfig.dragDisabled turns dragging off; otherwise the controller serves as both float
		// view manager and touch listener.
		if (AppConfig.dragDisabled) {
			listView.setDragEnabled(false);
		} else {
			dragController = createDragController(listView);
			listView.setFloatViewManager(dragController);
			listView.setOnTouchListener(dragController);
			listView.setDragEnabled(dragEnabled);
		}

		listView.setSwitchItemNow(false);
		listView.setPadding(10, 10, 10, 10);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data == null)
			return;

		if (data instanceof AlbumMessage) {
			if (((AlbumMessage) data).getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
				initDeezerOptions();
			}
			return;
		}

		if (data instanceof PlaybackMessage) {
			if (((PlaybackMessage) data).isPlayAll()) {
				setPlayAllText(true);
			} else {
				setPlayAllText(false);
			}
		} else if (data instanceof SkinInstaller.SkinChangeEvent) {
			onPageShown();
		}

		if (data instanceof MessageMenuRightFragObject) {
			MessageMenuRightFragObject menuobj = (MessageMenuRightFragObject) data;
			RightFragEvent event = menuobj.getType();
			if (event.action.equals("Action_Slave_Added")
					|| event.action.equals("Action_Device_Added")) {
				// Skipped while an operation is pending, so device add or remove events do not
				// overwrite the expected layout during a drag or group change.
				if (!operationPending)
					initDeezerOptions();

			} else if (event.action.equals("Action_Slave_Removed")
					|| event.action.equals("Action_Device_Removed")) {
				if (!operationPending)
					initDeezerOptions();
			} else if (event.action.equals("Update_Firmware_Fabriq")
					|| event.action.equals("hide_group_devices_status")
					|| event.action.equalsIgnoreCase("Action_Update_DragUI_Group_Volume")) {

			} else if (event.action.equals("Action_Device__Update_Status")) {
				if (handler21 == null)
					return;
				handler21.post(new Runnable() {
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			} else if (event.action.equals("Action_Update_DragUI_All")
					|| event.action.equals("Action_Update_DragUI_Volume")
					|| event.action.equals("Action_Update_DragUI_Version")
					|| event.action.equals("Action_Update_DragUI_Battery")
					|| event.action.equals("Action_Update_DragUI_AlbumInfo")
					|| event.action.equals("Action_Update_DragUI_Channel")) {
				// The action and its serializable data travel in a Bundle to handler21, which
				// hands them to handleMessageAction.
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				b.putString("ActionType", event.action);
				MessageDataItem msgData = (MessageDataItem) menuobj.getMessage();
				b.putSerializable("MessageData", msgData);
				msg.setData(b);
				handler21.sendMessage(msg);
			}
		}

	}

	/**
	 * Finds the visible row whose holder uuid matches. The device comes from the registry, or from
	 * the slave group manager for slaves, and updateItemView updates it. The scan stops at the
	 * first missing child or match.
	 */
	private void handleMessageAction(final MessageDataItem msgData, String action) {
		if (msgData == null)
			return;
		String deviceUuid = msgData.strDevUUID;
		if (null == deviceUuid || deviceUuid.length() <= 0)
			return;

		int startPos = listView.getFirstVisiblePosition();
		int endPos = listView.getLastVisiblePosition();

		for (int index = 0; index <= endPos - startPos; index++) {
			try {
				ViewGroup offsetView = (ViewGroup) listView.getChildAt(index);
				if (offsetView == null)
					return;
				View view = offsetView.getChildAt(0);
				if (view == null)
					return;
				Object viewHolder = view.getTag();
				if (viewHolder instanceof DeviceListAdapter.ViewHolder) {
					DeviceListAdapter.ViewHolder holder = (DeviceListAdapter.ViewHolder) viewHolder;
					if (holder != null && holder.uuid.equals(deviceUuid)) {
						DeviceItem device = DeviceRegistry.getInstance().findDevice(deviceUuid);
						if (device == null) {
							device = DeviceGroupManager.getInstance().findSlave(deviceUuid);
						}
						if (device != null) {
							updateItemView(msgData, action, index, holder, device);
						}
						return;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps each DragUI action to an adapter update for one row. Volume comes from the device with
	 * Wi-Fi, otherwise from msgData.obj as an Integer. Unknown actions fall back to a full bind
	 * with album info.
	 */
	public void updateItemView(final MessageDataItem msgData, String action, int index, DeviceListAdapter.ViewHolder holder, final DeviceItem device) {
		if (adapter == null)
			return;
		if (action.equals("Action_Update_DragUI_All")) {
			adapter.bindDeviceInfo(holder, device, index, false);
		} else if (action.equals("Action_Update_DragUI_AlbumInfo")) {
			adapter.bindDeviceInfo(holder, device, index, true);
		}else if (action.equals("Action_Update_DragUI_Volume")) {
			if (WAApplication.instance.wifiAvailable) {
				adapter.updateVolumeBar(holder, device, index);
			} else {
				setVolumeProgress(holder, ((Integer) msgData.obj).intValue());
			}

		} else if (action.equals("Action_Update_DragUI_Version")) {
			adapter.updateUpdateBadge(holder, device, index);
		} else if (action.equals("Action_Update_DragUI_Battery")) {
			adapter.updateBatteryView(holder, device, index);
		} else if (action.equals("Action_Update_DragUI_Channel")) {
			adapter.updateChannelRow(holder, device, index);
		} else {
			adapter.bindDeviceInfo(holder, device, index, true);
		}
	}

	private Resources resources10 = null;

	/**
	 * Loads each drawable from the skin only while it is still null.
	 */
	private void loadFabriqDrawables() {
		if (fabriqDrawable == null) {
			fabriqDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "devicemanage_devicelist_fabriq_002");
		}

		if (null == fabrDrawable) {
			fabrDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "devicemanage_devicelist_fabr002");
		}
	}

	public ColorStateList getTextColorState(boolean isPlaying) {
		// The pressed state is listed before the empty state because a ColorStateList uses the
		// first match and the empty state matches everything. Playing is gray in both states; not
		// playing is gray when pressed and white otherwise.
		int normalColor = 0;
		int pressColor = 0;
		if (isPlaying) {
			normalColor = resources10.getColor(R.color.gray);
			pressColor = resources10.getColor(R.color.gray);
		} else {

			normalColor = resources10.getColor(R.color.gray);
			pressColor = resources10.getColor(R.color.white);
		}

		int[] colors = new int[] { normalColor, pressColor };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] {};
		ColorStateList csl = new ColorStateList(states, colors);
		return csl;
	}

	/**
	 * True from drag start until the group operation ends; while set, list rebuilds from drags and
	 * observer events are held off.
	 */
	private boolean operationPending = false;
	/**
	 * Shared by the join and mask polls; true while a slave-list request is unanswered.
	 */
	boolean pollBusy = false;
	/**
	 * Set once doCheckingGroup has posted its completion, so later ticks do not post again.
	 */
	boolean checkingScheduled = false;

	/**
	 * Volume above 0 tints the thumb with the not-playing colors and 0 uses gray; setThumbTintList
	 * needs API 21. Progress is left alone while the user presses the bar.
	 */
	public void setVolumeProgress(DeviceListAdapter.ViewHolder holder, final int volume) {
		if (holder.volumeSeekBar != null) {
			loadFabriqDrawables();

			if (holder.volumeImage != null) {
				if (volume > 0) {
					if (android.os.Build.VERSION.SDK_INT >= 21) {
						ColorStateList csl = getTextColorState(false);
						if (csl != null) {
							holder.volumeSeekBar.setThumbTintList(csl);
						}
					}
				} else {
					if (android.os.Build.VERSION.SDK_INT >= 21) {
						ColorStateList csl = getTextColorState(true);
						if (csl != null) {
							holder.volumeSeekBar.setThumbTintList(csl);
						}
					}
				}
			}
			if (holder.volumeSeekBar.isPressed()) {
				return;
			}
			holder.volumeSeekBar.setProgress(volume);
		}
	}

	/**
	 * Adds or overwrites the name of each real master row, leaving out placeholders and slaves,
	 * plus its group name when enabled; entries are never removed here.
	 */
	public void recordMasterNames(List<DeviceItem> items) {
		if (items != null && items.size() > 0) {
			int size = items.size();

			for (int index = 0; index < size; index++) {
				DeviceItem deviceItem = items.get(index);
				if (deviceItem != null && deviceItem.uuid != null && !deviceItem.uuid.equals("end release remain uuid") && !deviceItem.uuid.equals("end release first uuid") && deviceItem.pendSlave.equals("master")) {
					masterNames.put(deviceItem.uuid, deviceItem.Name);
                    if (AppConfig.groupNameEnabled) {
                        groupNames.put(deviceItem.uuid, deviceItem.getGroupName());
                    }
				}
			}
		}

	}

    /**
     * 弹出输入组名Dialog
     *
     * @param main 主音箱
     */
    private void showGroupNameDialog(final DeviceItem main) {
        // The dialog is shown before its fields are filled, then pre-filled with the current group
        // title. An empty entry closes it without a request; on success the registry copy gets the
        // new name and the list is rebuilt through handler21.
        final InputDialog inputDialog = new InputDialog(getActivity(), R.style.CustomDialog);

        inputDialog.show();
        // 显示现有组名
        String currentGroupName = adapter.getGroupTitle(main);
        if (!(StringUtils2.isEmpty(currentGroupName))) {
            inputDialog.inputEdit.setText(currentGroupName);
            inputDialog.inputEdit.setSelection(currentGroupName.length());
        }
        inputDialog.tipView.setVisibility(View.INVISIBLE);
        inputDialog.cancelButton.setTextColor(ThemeColors.accentColor);
        inputDialog.confirmButton.setTextColor(ThemeColors.accentColor);
        inputDialog.setTitle(SkinStrings.getString("audiopro_Please_enter_the_group_name"));
        inputDialog.setCancelText(SkinStrings.getString("devicelist_Cancel"));
        inputDialog.setConfirmText(SkinStrings.getString("OK"));
        inputDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onCancel() {
                inputDialog.close();
            }

            @Override
            public void onConfirm(final String value) {
                inputDialog.close();
                if (!value.isEmpty()) {
                    DeviceCommands.setGroupName(main, value, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            DeviceItem savedDevice = DeviceRegistry.getInstance().findDevice(main.uuid);
                            if (savedDevice != null) {
                                savedDevice.groupName = value;
                                handler21.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initDeezerOptions();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                        }
                    });
                }
            }
        });

    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAlexaAccountStatus(AlexaEntry entry) {
		// Looks up the device by the entry's value. It checks login only when the device reports
		// an Alexa version and AppConfig.alexaEnabled is set. "not login" opens
		// LinkDeviceAddActivity with ALEXA_ACCOUNT_STATUS false; "login" only records the device
		// as lastDevice.
		if (entry == null)
			return;
		final DeviceItem item = DeviceRegistry.getInstance().findDevice(entry.value);
		if (item == null)
			return;
		if (!StringUtils2.isEmpty(item.devStatus.alexa_ver) && AppConfig.alexaEnabled) {
			WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("devicelist_Please_wait"));
			AlexaLoginAction.requestLoginStatus(item, "ALEXA",
					new AlexaLoginAction.AlexaCallback() {
						@Override
						public void onSuccess(AlexaStatus info) {
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
							WAApplication.instance.lastDevice = item;
							if (info.loginStatus.equals("login")) {

							} else if (info.loginStatus.equals("not login")) {
								Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
								intent.putExtra("ALEXA_ACCOUNT_STATUS", false);
								startActivity(intent);
							}
						}

						@Override
						public void onFailure(int errorId, Exception e) {
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
						}
					});
		}

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.frag_menu_content_right;
	}

	@Override
	public void onPageShown() {
	}

	/**
	 * Drag settings applied by createDragController and initDragList; the mode numbers are passed
	 * to the library unchanged.
	 */
	public int dragStartMode = 2;
	public boolean removeEnabled = false;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

}
